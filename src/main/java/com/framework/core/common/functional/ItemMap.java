/*
 * Holds one of two values, a left or a right, and lets callers transform the right or branch on
 * which side is held. The side is decided only by whether left is non-null. So left(null) behaves
 * as a right holding null in isLeft, mapRight and fold. Equality and hashing use both fields.
 */
package com.framework.core.common.functional;

import com.framework.core.function.Consumer;
import com.framework.core.function.Transformer;

import java.util.Objects;

public final class ItemMap<Left, Right> {
    public final Left left;
    public final Right right;

    public static <Left, Right> ItemMap<Left, Right> left(Left left) {
        return new ItemMap<>(left, null);
    }

    public static <Left, Right> ItemMap<Left, Right> right(Right right) {
        return new ItemMap<>(null, right);
    }

    private ItemMap(Left left, Right right) {
        this.left = left;
        this.right = right;
    }

    public boolean isLeft() {
        return left != null;
    }

    /**
     * A left passes through unchanged with only its right type parameter changed. A right is
     * rebuilt from the transformer's result.
     */
    public <To> ItemMap<Left, To> mapRight(Transformer<Right, To> transformer) {
        if (isLeft()) {
            return ItemMap.left(left);
        } else {
            return ItemMap.right(transformer.transform(right));
        }
    }

    /**
     * Calls exactly one consumer: leftConsumer when left is non-null, otherwise rightConsumer.
     */
    public void fold(Consumer<Left> leftConsumer, Consumer<Right> rightConsumer) {
        if (isLeft()) {
            leftConsumer.execute(left);
        } else {
            rightConsumer.execute(right);
        }
    }

    /**
     * The name the help menu calls fold by.
     */
    public void load(Consumer<Left> leftConsumer, Consumer<Right> rightConsumer) {
        fold(leftConsumer, rightConsumer);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (object instanceof ItemMap) {
            ItemMap other = ((ItemMap) object);
            // A left and a right holding equal values are not equal, because the other field is
            // null on each.
            return Objects.equals(other.left, left) && Objects.equals(other.right, right);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }

    @Override
    public String toString() {
        return "Either{" +
                "left=" + left +
                ", right=" + right +
                '}';
    }
}
