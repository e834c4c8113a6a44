/*
 * Carries a list of participant entries together with a hasMore flag, both public.
 */
package com.chat.wrapper;

import com.chat.model.ParticipantInfo;

import java.util.List;

public final class ChatFilterHolder {
    public boolean hasMore;
    public List<ParticipantInfo> filters;

    public ChatFilterHolder(List<ParticipantInfo> filters, boolean hasMore) {
        this.filters = filters;
        this.hasMore = hasMore;
    }
}
