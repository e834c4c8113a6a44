package com.framework.core.json;

import com.framework.core.logging.Logger;

/**
 * Maps server responses with the JSON serializer and parser it is built with. The core builds one
 * and hands it on; no caller calls a member of it.
 */
public final class ResponseMapper {
    public final JsonSerializer serializer;
    public final JsonParser parser;
    public final Logger logger;

    public ResponseMapper(JsonSerializer serializer, JsonParser parser, Logger logger) {
        this.serializer = serializer;
        this.parser = parser;
        this.logger = logger;
    }

    /**
     * True for a chat message that parsed whole: it has its chat and its sender with an endpoint.
     * ChatManager drops the others before it stores anything.
     */
    public boolean isValid(com.framework.core.sip.message.call.CallMessage message) {
        return message != null && message.chatCall != null && message.chatCall.chatId != null
                && message.member != null && message.member.number != null;
    }

    /**
     * True for a participant call state that names its chat and its participant (ChatCallManager).
     */
    public boolean isValid(com.framework.core.sip.chat.ChatItem item) {
        return item != null && item.chatId != null && item.name != null;
    }

    /**
     * True for a set of participant call states that names its chat and has its states
     * (ChatCallManager).
     */
    public boolean isValid(com.framework.core.sip.chat.ChatStates states) {
        return states != null && states.chatId != null && states.states != null;
    }
}
