/*
 * Bridges a native SIP stack to Java. The constructor loads the crypto, ssl and pjsip native
 * libraries, and the native declarations expose account, call, media, messaging and recording
 * operations. The plain Java methods turn event data into event objects and push them onto
 * subjects of one PjsuaSipService. That service sits in a static field shared by every instance,
 * so it must be set through setSipCommunicator before any event method that uses it runs, or those
 * methods fail with a NullPointerException.
 */
package com.obmerex.android.pjsua;

import com.framework.core.logging.Log;
import com.framework.core.sip.CallEvent;
import com.framework.core.sip.ChatStatusEvent;
import com.framework.core.sip.IncomingCallEvent;
import com.framework.core.sip.SessionParams;
import com.framework.core.sip2.PjsuaSipService;

public class pjsua {
	
	/**
	 * Static, so one service is shared by all instances; because an instance method sets it, the
	 * last call to setSipCommunicator on any instance wins.
	 */
	private static PjsuaSipService sipCommunicator;

	public void setSipCommunicator(PjsuaSipService sipCom) {
	    sipCommunicator = sipCom;
	    }
	public pjsua(){
		
		try {
			System.loadLibrary("crypto");
		} catch (Exception lerr) {
		}

		try {
			System.loadLibrary("ssl");
		} catch (Exception lerr) {
		}

		try {
			System.loadLibrary("pjsip");
		} catch (Exception lerr) {
		}
	}
	
	/**
	 * Native entry points whose bodies live in the loaded libraries; JNI binds each one by a
	 * symbol name built from package, class and method name, so renaming or moving any of them
	 * breaks the binding.
	 */
	public native int init(String options);
	public native void destroy();
	public native int add_account(String sipsever, String sipuser, String sippwd,String servertimetolive,String keepalivetime);
	public native int delete_accId(int accid);
	public native int acc_get_default();
	public native int make_call(int accId, String number);
	public native int answer_call(int callId);
	public native int reject_call(int callId);
	public native int bridgemycall(int callId);
	public native int hangup_call(int callId);
	public native int hold_call(int callId);
	public native int unhold_call(int callId, int accId);
	public native void Reregister(int AcctId);
	public native void Unregister(int AcctId);
	public native void hangupall();
	public native int ToggleSpeaker(int argis_on);
	public native void callTobroadcastMode(boolean val);
	public native void checkBroadcastMode(int line);
	public native void enablesrtp(int isEnable, int isforceEnable,
			int securitylevel);
	public native boolean MuteMicReceiver(int val);
	public native boolean UnMuteMicReceiver(int val);
	public native boolean checkMediaAlive(int checkmedia);
	public native int MuteMic(int val);
	public native int UnMuteMic(int val);
	public native boolean holdSession(int index);
	public native boolean unHoldSession(int index);
	public native int pjsip_make_call(int accId,
			String toUri, int AudolineId, String AudoId, String autof, int val);
	public native void sendresponsemessage(String message, int dttm);
	public native void sendmessage(String csta);
	public native int createMusicPlayer(String path);
	public native int destroyMusicPlayer();
	public native int closeTransport(int index);
	public native int sendDTMFDigit(int callId, String key);
	public native int SwapLines(int callId, int color, int disableholdMode,
			int disableMuteMode, int pickupMode);
	public native void SwapIndividualLine(int readLineIdx, int writeLineIdx);
	public native void sendmessagetoreferBuddy(String toReferCSTA, String fromRefer, int referCallerCallId);
	public native void setpriority(int[]  priorities);
	public native void setwhispermodeforcallid(int arg1,int arg2);
	public native void setfiletorecord(String arg1, int arg2);
	public native void startrecording(int agrs);
	public native void stoprecording();
	public native void toggleDeviceMicMute(boolean args);
	public native void pjsip_ring_stop(int agrs);
	

	/**
	 * Left empty, so media status changes are accepted and dropped.
	 */
	public void on_call_media(int callstatus) {}

	public void on_incoming_call(int accountId, String data1, String data2)
	{
		Log.getInstance().error("pjsua", "pjsua -> on_pager ---------------- incoming call -------------");
		String TAG = "pjsua";
		Log.getInstance().error(TAG, "pjsua -> on_pager call_id = "+ accountId);
		// Publishes on stateSubject with the raw strings unchanged; accountId becomes the event's
		// first value.
		sipCommunicator.stateSubject.onNext(new IncomingCallEvent(accountId, data1, data2));
	}

	public void on_pager(int accountId, String data1, String data2, String data3, String data4)
	{
		Log.getInstance().error("pjsua", "pjsua -> on_pager ---------------- incoming message -------------");
		// A message without its fourth field is dropped without notice; the other fields may still
		// be null and are passed through as they are.
		if(data4 != null) {
			sipCommunicator.callEventSubject.onNext(new CallEvent(accountId, data1, data2, data3, data4));
		}

	}

	public void on_pager_status(int data1, String data2, String data3, int data4)
	{
		// Only logs the status and user data; nothing is published to the service.
		Log.getInstance().error("pjsua", "pjsua -> on_pager_status ---------------- incoming message status-------------");
		Log.getInstance().error("pjsua", "pjsua -> on_pager_status status = " + data1 +" userData = "+ data4);
	}
	public void notifyRegistration(int acc_id, boolean hasRegistration, boolean active, int satus_code, String status_text ) {
	    // The flag is only ever set to true here; a later event with hasRegistration false leaves
	    // it true, though that event is still published below.
	    if (hasRegistration) {
	    	Log.getInstance().error("SipCommunicator", "SipCommunicator -> notifyRegistration, hasActiveSession = true");
	        sipCommunicator.accountActive = true;
	    }
	    sipCommunicator.registrationSubject.onNext(new ChatStatusEvent(acc_id, hasRegistration, active, satus_code, status_text));
	}
	public void didReceiveOnCallState(String mobile_num, String email_id, int call_id, int duration, int call_action) {
		// Packs the call-state values into SessionParams in the same argument order and publishes
		// them on messageSubject.
		sipCommunicator.messageSubject.onNext(new SessionParams(mobile_num, email_id, call_id, duration, call_action));
	}
	
	/**
	 * Transport-state changes are accepted and ignored, as are refer messages below.
	 */
	public void notifyTransportState(int data1)
	{
	}
	public void  on_refermessagereceived(int callstatus, String fromReferCSTA) {}
	
}
