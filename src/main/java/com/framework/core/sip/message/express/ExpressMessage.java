/*
 * Value-style SIP message whose equality and hash code cover all seven fields, so two instances
 * with the same content compare equal and match as map or set keys. toString quotes the string
 * fields and prints the numbers and the flag unquoted.
 */
package com.framework.core.sip.message.express;

import com.framework.core.sip.message.SipMessage;

import java.util.Arrays;

public class ExpressMessage implements SipMessage {

    public String sipMessageId;
    public boolean needVanish;
    public long smi;
    public long transactionId;
    public String caller;
    public String messageContent;
    public String subject;

    @Override
    public String toString() {
        return "ExpressMessage{" +
                "sipMessageId='" + sipMessageId + '\'' +
                ", needVanish=" + needVanish +
                ", smi=" + smi +
                ", transactionId=" + transactionId +
                ", caller='" + caller + '\'' +
                ", messageContent='" + messageContent + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // The identity check returns early, before any field is compared.
        if (obj == this) {
            return true;
        }
        if (obj instanceof ExpressMessage) {
            ExpressMessage other = (ExpressMessage) obj;
            // Strings compare by content, and null is equal only to null. The long and boolean
            // fields compare by value.
            return objectsEqual(sipMessageId, other.sipMessageId)
                    && needVanish == other.needVanish
                    && smi == other.smi
                    && transactionId == other.transactionId
                    && objectsEqual(caller, other.caller)
                    && objectsEqual(messageContent, other.messageContent)
                    && objectsEqual(subject, other.subject);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Boxes the primitives into an array with the strings. This stays consistent with equals
        // because it covers the same seven fields and treats null the same way.
        return Arrays.hashCode(new Object[] {sipMessageId, needVanish, smi, transactionId, caller, messageContent, subject});
    }

    /**
     * Behaves like Objects.equals: it is true for two nulls and false for null against a value.
     */
    private static boolean objectsEqual(Object a, Object b) {
        return (a == null && b == null) || (a != null && a.equals(b));
    }
}
