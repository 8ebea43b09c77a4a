/*
 * Measures app usage sessions shared by several callers, each marked by an int ID, and pushes one
 * analytics event per session. startSession and endSession, synchronized on the class, update a
 * shared ID set and post messages to a handler on its own background HandlerThread. There a state
 * machine moves from idle to started to ending. When the last ID ends, the end time is recorded
 * and a send is posted continueDuration later; a start in between returns the state to started,
 * and the pending send then does nothing.
 */
package com.brivelor.cloud.analytics.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.brivelor.cloud.analytics.KiiAnalytics;
import com.brivelor.cloud.analytics.KiiEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

public class _KiiSession {
	private static final String SESSION_EVENT_TYPE = "KiiSession";
	private static final long DEFAULT_CONTINUE_DURATION = 10 * 1000;
	private static final String KII_SDK_PLATFORM = "Android";

	/**
	 * Time in milliseconds a session is kept open after it ends; a start
	 * within this time continues the current session.
	 */
	public static long continueDuration = DEFAULT_CONTINUE_DURATION;

	/**
	 * These fields are read when prepareSessionEvent builds the event at send time, not at session
	 * start, so a change made while a send is pending shows in that event.
	 */
	public static String resolution;
	public static String packageName;
	public static String deviceModel;
	public static String locale;
	public static String osVersion;
	public static String appVersion;

	static class SessionEventHandler extends Handler {
		public SessionEventHandler(Looper looper){
			super(looper);
		}
		private static final int MSG_START = 0;
		private static final int MSG_END = 1;
		private static final int MSG_SEND_EVENT = 2;

		private static final int IDLE = 0;
		private static final int STARTED = 1;
		private static final int ENDING = 2;

		private long startedTime;
		private long endTime;

		/**
		 * Read and written only inside handleMessage, so its transitions follow the order of the
		 * handler's messages.
		 */
		private int sessionState = IDLE;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_START:
				if (sessionState == IDLE) {
					// start new event
					startedTime = System.currentTimeMillis();
					sessionState = STARTED;
				} else if (sessionState == STARTED) {
					// already started do nothing
				} else if (sessionState == ENDING) {
					// started again before the event was sent, continue current
					// session
					sessionState = STARTED;
				}
				// Fires on every start message, also when the session was already running or was
				// continued, and always passes the first start time of the session.
				if (callback != null) {
					callback.onSessionStart(startedTime);
				}
				break;
			case MSG_END:
				// Only the end of the last open ID ends the session; with IDs 1 and 2 open, ending
				// 1 leaves the set non-empty and nothing happens.
				if (IDSet.isEmpty()) {
					sessionState = ENDING;
					// start stopping
					endTime = System.currentTimeMillis();
					// create msg to send event
					Message sendEventMessage = this.obtainMessage(MSG_SEND_EVENT);
					// The times travel with the message, so each queued send carries the start and
					// end that were current when it was posted.
					HashMap<String, Long> obj = new HashMap<String, Long>();
					obj.put("startedTime", startedTime);
					obj.put("endTime", endTime);
					sendEventMessage.obj = obj;
					// post this message after continueDuration
					this.sendMessageDelayed(sendEventMessage, continueDuration);
					if (callback != null) {
						callback.onSessionEnd(endTime);
					}
				}
				break;
			case MSG_SEND_EVENT:
				long currentTime = System.currentTimeMillis();
				if (sessionState != STARTED && IDSet.isEmpty()) {
					// endTime holds the latest end, so an earlier send is dropped if a later end
					// reset it: with 10 s, end at 0 s, start at 3 s, end at 5 s, the send at 10 s
					// sees 5 s elapsed and skips, and the one at 15 s sends from the first start
					// to 5 s.
					if ((currentTime - endTime) >= continueDuration) {
						HashMap<String, Long> vals = (HashMap<String, Long>) msg.obj;
						long sessionStartedTime = vals.get("startedTime");
						long sessionEndTime = vals.get("endTime");
						KiiEvent sessionEvent = prepareSessionEvent(sessionStartedTime, sessionEndTime);
						try {
							sessionEvent.push();
						} catch (IOException e) {
						}
						sessionState = IDLE;
						if(callback != null){
							callback.onSessionEventSent(sessionEvent);
						}
					}
				}
				break;
			}
		}

		KiiEvent prepareSessionEvent(long startTime, long endTime) {
			KiiEvent sessionEvent = KiiAnalytics.event(SESSION_EVENT_TYPE);
			// Length in milliseconds, as both times come from System.currentTimeMillis.
			long sessionLength = endTime - startTime;
			sessionEvent.set("sessionStart", startTime);
			sessionEvent.set("sessionLength", sessionLength);
			sessionEvent.set("packageName", packageName);
			sessionEvent.set("deviceModel", deviceModel);
			sessionEvent.set("resolution", resolution);
			sessionEvent.set("locale", locale);
			sessionEvent.set("platform", KII_SDK_PLATFORM);
			sessionEvent.set("osVersion", osVersion);
			sessionEvent.set("appVersion", appVersion);
			return sessionEvent;
		}
	}

	static {
		// The thread starts when the class loads and the handler runs on its Looper, so every
		// message is handled on this one thread in posting order.
		HandlerThread ht = new HandlerThread(_KiiSession.class.getName());
		ht.start();
		Looper lp = ht.getLooper();
		handler = new SessionEventHandler(lp);
		IDSet = new HashSet<Integer>();
	}
	private static SessionEventHandler handler;

	private static HashSet<Integer> IDSet;
	private static _KiiSessionCallback callback;

	public static void setSessionCallback(_KiiSessionCallback cb){
		callback = cb;
	}

	public static synchronized void endSession(int objectID) {
		// Only an ID that was open posts an end message; ending an unknown or already ended ID is
		// ignored.
		boolean removed = IDSet.remove(objectID);
		if (removed) {
			Message endMessage = handler
					.obtainMessage(SessionEventHandler.MSG_END);
			handler.sendMessage(endMessage);
		}
	}

	public static synchronized void startSession(int objectID) {
		// A repeated ID is stored once, so one end closes it however many starts it had; a start
		// message is posted either way.
		IDSet.add(objectID);
		Message startMessage = handler
				.obtainMessage(SessionEventHandler.MSG_START);
		handler.sendMessage(startMessage);
	}
}
