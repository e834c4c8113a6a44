/*
 * Immutable board value with a name, dialing number, display order and type. create is the only
 * way to build one, and it rejects a null name, number or type with a NullPointerException that
 * names the field. Equality and hash use all four fields, which the mapper's membership check and
 * the repository's repeat suppression depend on.
 */
package com.framework.core.messageboards.model;

public final class MessageBoard extends MessageBoardValue {
    public final String name;
    public final String dialingNumber;
    public final int displayOrder;
    public final MessageBoardType type;

    private MessageBoard(
            String name,
            String dialingNumber,
            int displayOrder,
            MessageBoardType type) {
        this.name = checkNotNull(name, "name");
        this.dialingNumber = checkNotNull(dialingNumber, "dialingNumber");
        this.displayOrder = displayOrder;
        this.type = checkNotNull(type, "type");
    }

    @Override
    public final boolean equals(Object another) {
        if (this == another) return true;
        if (!(another instanceof MessageBoard)) return false;
        MessageBoard other = (MessageBoard) another;
        return name.equals(other.name)
                && dialingNumber.equals(other.dialingNumber)
                && displayOrder == other.displayOrder
                && type.equals(other.type);
    }

    @Override
    public final int hashCode() {
        // Each step computes h = 33 * h + value, starting from 5381; int overflow wraps around.
        int h = 5381;
        h += (h << 5) + name.hashCode();
        h += (h << 5) + dialingNumber.hashCode();
        h += (h << 5) + displayOrder;
        h += (h << 5) + type.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "MessageBoard{"
                + "name=" + name
                + ", dialingNumber=" + dialingNumber
                + ", displayOrder=" + displayOrder
                + ", type=" + type
                + "}";
    }

    public static MessageBoard create(
            String name,
            String dialingNumber,
            int displayOrder,
            MessageBoardType type) {
        return new MessageBoard(name, dialingNumber, displayOrder, type);
    }

    /**
     * Returns the value unchanged, so the check and the assignment fit in one expression.
     */
    private static <T> T checkNotNull(T reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name);
        }
        return reference;
    }
}
