/*
 * Converts stored ChatMessage rows back into AlertMessage2 values, one alert per row; a null list
 * yields an empty one. The column pairing here must stay the exact inverse of insertAlert in
 * AlertRepository, or alerts change meaning on a round trip.
 */
package com.framework.core.alert2;

import com.framework.core.alert.AlertMessage2;
import com.framework.core.db.room.models.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public final class AlertMapper {
    private final AlertTypeMapper typeMapper;

    public AlertMapper(AlertTypeMapper typeMapper) {
        this.typeMapper = typeMapper;
    }

    static List<AlertMessage2> toModels(List<ChatMessage> entities) {
        List<AlertMessage2> models = new ArrayList<>();

        if (entities != null) {
            for (ChatMessage entity : entities) {
                models.add(toModel(entity));
            }
        }

        return models;
    }

    /**
     * Alert fields live in reused chat columns. smi is in dateCreated, transactionId in
     * messageTimestamp, the viewed flag in isSent, and needVanish in isViewed. Call data is in
     * xml, mediaUrl and text. The numeric type column is turned back into an AlertType by
     * AlertTypeMapper.
     */
    static AlertMessage2 toModel(ChatMessage entity) {
        AlertMessage2.Builder builder = AlertMessage2.builder()
                .setId(entity.id)
                .setType(AlertTypeMapper.fromCode(entity.type).value);
        builder.sipId = entity.chatId;
        builder = builder
                .setSmi(entity.dateCreated)
                .setTransactionId(entity.messageTimestamp)
                .setSender(entity.userId);
        builder.message = entity.sender;
        builder = builder
                .setSubject(entity.sipMessageId)
                .setNeedVanish(entity.isViewed)
                .setViewed(entity.isSent);
        builder.dialNumber = entity.xml;
        builder.callDuration = entity.mediaUrl;
        builder.callOptionType = entity.text;
        return builder
                .setTimestamp(entity.sentDate)
                .build();
    }
}
