/*
 * Maps each AlertType to the integer code kept in the stored type column, and back. The static
 * block fails class loading if the map and the enum differ in size, so a new AlertType needs a
 * code here. Changing an existing code changes how already stored rows read back.
 */
package com.framework.core.alert2;

import com.framework.core.common.functional.Optional;
import com.framework.core.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public final class AlertTypeMapper {
    private static final Map<Integer, AlertType> typeByCode = new HashMap<>();
    static {
        typeByCode.put(0, AlertType.EXPRESS_MESSAGE);
        typeByCode.put(1, AlertType.INCOMING_CALL);
        typeByCode.put(2, AlertType.REJECTED_CALL);
        typeByCode.put(3, AlertType.MISSED_CALL);

        if (typeByCode.size() != AlertType.values().length) {
            throw new RuntimeException("Mapper is not properly initialized");
        }
    }

    static Optional<AlertType> fromCode(int code) {
        AlertType nullableResult = typeByCode.get(code);
        return Optional.ofNullable(nullableResult);
    }

    public static Integer toCode(AlertType type) {
        return MapUtils.getKeyByValue(typeByCode, type);
    }
}
