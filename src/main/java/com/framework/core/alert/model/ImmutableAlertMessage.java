/*
 * Holds one alert as a value object whose fourteen fields are public, final and set once by the
 * constructor, and equals, hashCode and toString cover all of them. The nested Builder collects
 * values and uses a bitmask to track which of the nine required attributes are still unset; it
 * refuses to build until all are set. The five strings sipId, message, dialNumber, callDuration
 * and callOptionType are optional and may stay null. from returns an instance that is already of
 * this class as it is, and copies any other AlertMessage through copyFrom and build.
 */
package com.framework.core.alert.model;

import com.framework.core.alert.AlertMessage2;
import com.framework.core.alert2.AlertType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImmutableAlertMessage extends AlertMessage {
    public final long id;
    public final AlertType type;
    public final String sipId;
    public final long smi;
    public final long transactionId;
    public final String sender;
    public final boolean needVanish;
    public final boolean isViewed;
    public final String subject;
    public final String message;
    public final String dialNumber;
    public final String callDuration;
    public final String callOptionType;
    /**
     * The Date is kept as the reference passed in, so a caller that later changes that Date object
     * also changes this alert's timestamp.
     */
    public final Date timestamp;

    /**
     * Takes values as given with no null checks. Only the Builder makes sure type, sender, subject
     * and timestamp are non-null, and equals and hashCode rely on that.
     */
    public ImmutableAlertMessage(long id, AlertType type, String sipId, long smi, long transactionId, String sender, boolean needVanish, boolean isViewed, String subject, String message, String dialNumber, String callDuration, String callOptionType, Date timestamp) {
        this.id = id;
        this.type = type;
        this.sipId = sipId;
        this.smi = smi;
        this.transactionId = transactionId;
        this.sender = sender;
        this.needVanish = needVanish;
        this.isViewed = isViewed;
        this.subject = subject;
        this.message = message;
        this.dialNumber = dialNumber;
        this.callDuration = callDuration;
        this.callOptionType = callOptionType;
        this.timestamp = timestamp;
    }

    @Override
    public final long getId() {
        return this.id;
    }

    @Override
    public final AlertType getType() {
        return this.type;
    }

    @Override
    public final String getSipId() {
        return this.sipId;
    }

    @Override
    public final long getSmi() {
        return this.smi;
    }

    @Override
    public final long getTransactionId() {
        return this.transactionId;
    }

    @Override
    public final String getSender() {
        return this.sender;
    }

    @Override
    public final boolean getNeedVanish() {
        return this.needVanish;
    }

    @Override
    public final boolean getIsViewed() {
        return this.isViewed;
    }

    @Override
    public final String getSubject() {
        return this.subject;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }

    @Override
    public final String getDialNumber() {
        return this.dialNumber;
    }

    @Override
    public final String getCallDuration() {
        return this.callDuration;
    }

    @Override
    public final String getCallOptionType() {
        return this.callOptionType;
    }

    @Override
    public final Date getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        // Fields the Builder requires to be non-null are compared with equals directly, while the
        // five optional strings go through valuesEqual so that two nulls count as equal.
        if (obj == this) {
            return true;
        }

        if (obj instanceof ImmutableAlertMessage) {
            ImmutableAlertMessage that = (ImmutableAlertMessage) obj;
            return (this.id == that.id)
                    && (this.type.equals(that.type))
                    && (valuesEqual(this.sipId, that.sipId))
                    && (this.smi == that.smi)
                    && (this.transactionId == that.transactionId)
                    && (this.sender.equals(that.sender))
                    && (this.needVanish == that.needVanish)
                    && (this.isViewed == that.isViewed)
                    && (this.subject.equals(that.subject))
                    && (valuesEqual(this.message, that.message))
                    && (valuesEqual(this.dialNumber, that.dialNumber))
                    && (valuesEqual(this.callDuration, that.callDuration))
                    && (valuesEqual(this.callOptionType, that.callOptionType))
                    && (this.timestamp.equals(that.timestamp));
        }
        return false;
    }

    private static boolean valuesEqual(Object a, Object b) {
        // Two nulls or the same reference match; a null against a non-null value never matches,
        // because equals is called only on a non-null a.
        return (a == b) || ((a != null) && a.equals(b));
    }

    @Override
    public final int hashCode() {
        // Each step computes h = h * 33 + field hash, since h << 5 adds 32 * h to h; from 5381
        // with id 1 the first step gives 5381 * 33 + 1 = 177574. Overflow simply wraps around.
        int h = 5381;
        // Long fields are folded to an int by XOR-ing their high and low halves, the same value
        // Long.hashCode returns, so id 1 contributes 1.
        h += (h << 5) + (int) (this.id ^ (this.id >>> 32));
        h += (h << 5) + this.type.hashCode();
        // Optional strings contribute 0 when null, through hashOf, while required ones call
        // hashCode directly.
        h += (h << 5) + hashOf(this.sipId);
        h += (h << 5) + (int) (this.smi ^ (this.smi >>> 32));
        h += (h << 5) + (int) (this.transactionId ^ (this.transactionId >>> 32));
        h += (h << 5) + this.sender.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h += (h << 5) + (this.needVanish ? 1231 : 1237);
        h += (h << 5) + (this.isViewed ? 1231 : 1237);
        h += (h << 5) + this.subject.hashCode();
        h += (h << 5) + hashOf(this.message);
        h += (h << 5) + hashOf(this.dialNumber);
        h += (h << 5) + hashOf(this.callDuration);
        h += (h << 5) + hashOf(this.callOptionType);
        h += (h << 5) + this.timestamp.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        // Prints the prefix AlertMessage rather than the class name, and null optional strings
        // appear as the text null.
        return "AlertMessage"
                + "{id=" + this.id
                + ", type=" + this.type
                + ", sipId=" + this.sipId
                + ", smi=" + this.smi
                + ", transactionId=" + this.transactionId
                + ", sender=" + this.sender
                + ", needVanish=" + this.needVanish
                + ", isViewed=" + this.isViewed
                + ", subject=" + this.subject
                + ", message=" + this.message
                + ", dialNumber=" + this.dialNumber
                + ", callDuration=" + this.callDuration
                + ", callOptionType=" + this.callOptionType
                + ", timestamp=" + this.timestamp
                + "}";
    }

    /**
     * An instance of this class is returned itself, with no copy, since its fields are final.
     * Anything else is rebuilt, so a null source, or a source whose type, sender, subject or
     * timestamp is null, makes copyFrom throw NullPointerException.
     */
    public static ImmutableAlertMessage from(AlertMessage instance) {
        if (instance instanceof ImmutableAlertMessage) {
            return (ImmutableAlertMessage) instance;
        } else {
            Builder builder = builder();
            builder.copyFrom(instance);
            return builder.build();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private static int hashOf(Object obj) {
        return obj != null ? obj.hashCode() : 0;
    }

    /**
     * Collects values for a new alert. Its constructor is private, so it is reached through
     * builder() or from, and each setter returns the builder for chaining.
     */
    public static final class Builder {
        private long id;
        private AlertType type;
        public String sipId;
        private long smi;
        private long transactionId;
        private String sender;
        private boolean needVanish;
        private boolean isViewed;
        private String subject;
        public String message;
        public String dialNumber;
        public String callDuration;
        public String callOptionType;
        private Date timestamp;

        // One bit per required attribute that has not been set yet
        private long missingFields = 511;

        private Builder() {
        }

        /**
         * Required values go through the setters, so they clear their bits and reject nulls.
         * Optional strings are assigned only when the source has one, so a null in the source
         * leaves any value already on this builder in place.
         */
        public final Builder copyFrom(AlertMessage instance) {
            if (instance == null) {
                throw new NullPointerException("instance");
            }
            this.setId(instance.getId());
            this.setType(instance.getType());
            String sipId = instance.getSipId();
            if (sipId != null) {
                this.sipId = sipId;
            }
            this.setSmi(instance.getSmi());
            this.setTransactionId(instance.getTransactionId());
            this.setSender(instance.getSender());
            this.setNeedVanish(instance.getNeedVanish());
            this.setViewed(instance.getIsViewed());
            this.setSubject(instance.getSubject());
            String message = instance.getMessage();
            if (message != null) {
                this.message = message;
            }
            String dialNumber = instance.getDialNumber();
            if (dialNumber != null) {
                this.dialNumber = dialNumber;
            }
            String callDuration = instance.getCallDuration();
            if (callDuration != null) {
                this.callDuration = callDuration;
            }
            String callOptionType = instance.getCallOptionType();
            if (callOptionType != null) {
                this.callOptionType = callOptionType;
            }
            this.setTimestamp(instance.getTimestamp());
            return this;
        }

        /**
         * Bits in order: 0x1 id, 0x2 type, 0x4 smi, 0x8 transactionId, 0x10 sender, 0x20
         * needVanish, 0x40 isViewed, 0x80 subject, 0x100 timestamp; 511 has all nine set. Setting
         * a value twice just overwrites it and clears an already clear bit.
         */
        public final Builder setId(long id) {
            this.id = id;
            this.missingFields &= ~0x1;
            return this;
        }

        public final Builder setType(AlertType type) {
            // The null check runs before the bit is cleared, so a rejected null leaves the
            // attribute counted as missing.
            if (type == null) {
                throw new NullPointerException("type");
            }
            this.type = type;
            this.missingFields &= ~0x2;
            return this;
        }

        public final Builder setSmi(long smi) {
            this.smi = smi;
            this.missingFields &= ~0x4;
            return this;
        }

        public final Builder setTransactionId(long transactionId) {
            this.transactionId = transactionId;
            this.missingFields &= ~0x8;
            return this;
        }

        public final Builder setSender(String sender) {
            if (sender == null) {
                throw new NullPointerException("sender");
            }
            this.sender = sender;
            this.missingFields &= ~0x10;
            return this;
        }

        /**
         * The boolean flags must still be set explicitly, because their default false does not
         * clear the bit.
         */
        public final Builder setNeedVanish(boolean needVanish) {
            this.needVanish = needVanish;
            this.missingFields &= ~0x20;
            return this;
        }

        public final Builder setViewed(boolean viewed) {
            this.isViewed = viewed;
            this.missingFields &= ~0x40;
            return this;
        }

        public final Builder setSubject(String subject) {
            if (subject == null) {
                throw new NullPointerException("subject");
            }
            this.subject = subject;
            this.missingFields &= ~0x80;
            return this;
        }

        public final Builder setTimestamp(Date timestamp) {
            if (timestamp == null) {
                throw new NullPointerException("timestamp");
            }
            this.timestamp = timestamp;
            this.missingFields &= ~0x100;
            return this;
        }

        public final AlertMessage2 build() {
            // Any bit left means at least one required attribute is unset. The optional strings
            // are never checked and may be null.
            if (this.missingFields != 0) {
                throw new IllegalStateException(missingFieldsMessage());
            }
            return new AlertMessage2(this.id, this.type, this.sipId, this.smi, this.transactionId, this.sender, this.needVanish, this.isViewed, this.subject, this.message, this.dialNumber, this.callDuration, this.callOptionType, this.timestamp);
        }

        /**
         * Lists unset attributes in bit order. For example, with only id and subject set, the mask
         * is 511 with 0x1 and 0x80 cleared, which is 0x17E, giving [type, smi, transactionId,
         * sender, needVanish, isViewed, timestamp].
         */
        private String missingFieldsMessage() {
            List<String> attributes = new ArrayList<String>();
            if ((this.missingFields & 0x1) != 0) {
                attributes.add("id");
            }
            if ((this.missingFields & 0x2) != 0) {
                attributes.add("type");
            }
            if ((this.missingFields & 0x4) != 0) {
                attributes.add("smi");
            }
            if ((this.missingFields & 0x8) != 0) {
                attributes.add("transactionId");
            }
            if ((this.missingFields & 0x10) != 0) {
                attributes.add("sender");
            }
            if ((this.missingFields & 0x20) != 0) {
                attributes.add("needVanish");
            }
            if ((this.missingFields & 0x40) != 0) {
                attributes.add("isViewed");
            }
            if ((this.missingFields & 0x80) != 0) {
                attributes.add("subject");
            }
            if ((this.missingFields & 0x100) != 0) {
                attributes.add("timestamp");
            }
            return "Cannot build AlertMessage, some of required attributes are not set " + attributes;
        }
    }
}
