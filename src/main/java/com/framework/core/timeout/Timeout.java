/*
 * Two kinds of timeout. Infinite has no data, and any two Infinite instances are equal. Timed
 * holds a value and a TimeUnit, and two Timed instances are equal only when both fields match
 * exactly. For example, 60 SECONDS and 1 MINUTES are not equal even though they are the same
 * duration.
 */
package com.framework.core.timeout;

import java.util.concurrent.TimeUnit;

public interface Timeout {
    public static final class Infinite implements Timeout {
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            return obj instanceof Timeout.Infinite;
        }

        public final int hashCode() {
            // The hash comes from the class, so every Infinite has the same hash code, which keeps
            // it consistent with equals.
            return Timeout.Infinite.class.hashCode();
        }
    }

    public static final class Timed implements Timeout {
        public final TimeUnit timeUnit;
        public final long value;

        public Timed(long value, TimeUnit timeUnit) {
            this.value = value;
            this.timeUnit = timeUnit;
        }

        /**
         * The text is labelled "Real" rather than "Timed", for example "Real{value=5,
         * timeUnit=MINUTES}".
         */
        public final String toString() {
            return "Real{value=" + this.value + ", timeUnit=" + this.timeUnit + "}";
        }

        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof Timeout.Timed) {
                Timeout.Timed timed = (Timeout.Timed) obj;
                if (this.value != timed.value || !this.timeUnit.equals(timed.timeUnit)) {
                    return false;
                }
                return true;
            }
            return false;
        }

        public final int hashCode() {
            // Folds the 64-bit value into 32 bits the way Long.hashCode does, then mixes in the
            // unit. For example, value 5 gives 5 * 31 plus the unit's hash, and a null unit adds
            // 0.
            int result = (int) (this.value ^ (this.value >>> 32));
            return result * 31 + (this.timeUnit == null ? 0 : this.timeUnit.hashCode());
        }
    }
}
