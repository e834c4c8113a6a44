/*
 * Maps each message board type to the string resource used as its channel title, and keeps a
 * context through which views resolve those ids.
 */
package com.framework.ui.message_boards.labels;

import android.content.Context;

import com.framework.core.messageboards.model.MessageBoardType;
import com.obmerex.nmdirect.R;

import java.util.EnumMap;
import java.util.Map;

public final class ChannelLabels {
    public static final Map<MessageBoardType, Integer> channelLabelIds = new EnumMap<>(MessageBoardType.class);

    static {
        channelLabelIds.put(MessageBoardType.CUSTOMER_SUPPORT, R.string.direct_cc);
        channelLabelIds.put(MessageBoardType.IVR, R.string.direct_IVRapp);
        channelLabelIds.put(MessageBoardType.SHARED, R.string.direct_SMB);

        // Class initialisation fails if any MessageBoardType lacks a label; adding a fourth enum
        // value without a put leaves the size at 3 against 4 and throws.
        if (channelLabelIds.size() != MessageBoardType.values().length) {
            throw new RuntimeException("Mapper is not properly initialized");
        }
    }

    public final Context context;

    public ChannelLabels(Context context) {
        this.context = context;
    }
}
