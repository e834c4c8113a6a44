/*
 * List row that marks where one channel's contacts begin in the message boards list.
 */
package com.framework.ui.message_boards.model;

import com.framework.core.messageboards.model.MessageBoardType;

public final class ChannelHeaderItem implements ListItem {
    public final MessageBoardType channel;

    public ChannelHeaderItem(MessageBoardType channel) {
        this.channel = channel;
    }
}
