/*
 * Closed set of outcomes a heartbeat check can yield, as four final classes under one interface.
 * They are success carrying a returned string, an invalid SIP session id, an invalid user, and an
 * unknown error wrapping its cause. Their toString forms are what HeartbeatService logs.
 */
package com.framework.core.sip.heartbeat;

public interface HeartbeatResult
{
    final class UnknownErrorResult implements HeartbeatResult
    {
        /**
         * Either the exception that failed the request or one built by HeartbeatSourceImpl for a
         * reply it could not classify.
         */
        public final Throwable error;

        public UnknownErrorResult(final Throwable error) {
            this.error = error;
        }

        @Override
        public final String toString() {
            return "UnknownError{error=" + this.error + '}';
        }
    }

    final class InvalidSipSessionIdResult implements HeartbeatResult
    {
        @Override
        public final String toString() {
            return "InvalidSipSessionIdError{}";
        }
    }

    final class InvalidUserResult implements HeartbeatResult
    {
        @Override
        public final String toString() {
            return "InvalidUserError{}";
        }
    }

    final class SuccessResult implements HeartbeatResult
    {
        public final String ivrUpdateParam;

        public SuccessResult(final String ivrUpdateParam) {
            this.ivrUpdateParam = ivrUpdateParam;
        }

        @Override
        public final String toString() {
            return "Success{ivrUpdateParam='" + this.ivrUpdateParam + '\'' + '}';
        }
    }
}
