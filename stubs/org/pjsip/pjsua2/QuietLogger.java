/*
 * Implements JAIN-SIP's StackLogger and ServerLogger so that only exceptions, errors and fatal
 * errors reach standard error, each prefixed with "jain-sip: ". Debug, trace, info, warning and
 * every SIP message record are dropped.
 */
package org.pjsip.pjsua2;

import gov.nist.core.ServerLogger;
import gov.nist.core.StackLogger;
import gov.nist.javax.sip.message.SIPMessage;

import java.util.Properties;

import javax.sip.SipStack;

/**
 * pjsua2 stand-in (not a pjsua2 class): the JAIN-SIP stack and message logger of the stand-in
 * user agent and the SIP stand-in server. Only errors are printed, to standard error.
 */
public final class QuietLogger implements StackLogger, ServerLogger {

    @Override
    public void logStackTrace() {
    }

    @Override
    public void logStackTrace(int traceLevel) {
    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public void logException(Throwable ex) {
        System.err.println("jain-sip: " + ex);
    }

    @Override
    public void logDebug(String message) {
    }

    @Override
    public void logDebug(String message, Exception ex) {
    }

    @Override
    public void logTrace(String message) {
    }

    @Override
    public void logFatalError(String message) {
        System.err.println("jain-sip: " + message);
    }

    @Override
    public void logError(String message) {
        System.err.println("jain-sip: " + message);
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    public boolean isLoggingEnabled(int logLevel) {
        // Only levels at or below TRACE_ERROR count as enabled, which in JAIN-SIP means error,
        // fatal and none.
        return logLevel <= TRACE_ERROR;
    }

    @Override
    public void logError(String message, Exception ex) {
        System.err.println("jain-sip: " + message + " " + ex);
    }

    @Override
    public void logWarning(String message) {
    }

    @Override
    public void logInfo(String message) {
    }

    @Override
    public void disableLogging() {
    }

    @Override
    public void enableLogging() {
    }

    @Override
    public void setBuildTimeStamp(String buildTimeStamp) {
    }

    @Override
    public void setStackProperties(Properties properties) {
    }

    @Override
    public String getLoggerName() {
        return "quiet";
    }

    @Override
    public void closeLogFile() {
    }

    @Override
    public void logMessage(SIPMessage message, String from, String to, boolean sender, long time) {
    }

    @Override
    public void logMessage(SIPMessage message, String from, String to, String status, boolean sender, long time) {
    }

    @Override
    public void logMessage(SIPMessage message, String from, String to, String status, boolean sender) {
    }

    @Override
    public void logException(Exception ex) {
        System.err.println("jain-sip: " + ex);
    }

    @Override
    public void setSipStack(SipStack sipStack) {
    }
}
