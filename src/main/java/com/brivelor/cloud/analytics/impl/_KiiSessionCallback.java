package com.brivelor.cloud.analytics.impl;

import com.brivelor.cloud.analytics.KiiEvent;

/**
 * Told by _KiiSession, on its own thread, when a session starts, ends and has its event sent.
 */
public interface _KiiSessionCallback {
	void onSessionStart(long startedTime);

	void onSessionEnd(long endTime);

	/**
	 * Receives the event that was sent for the session.
	 */
	void onSessionEventSent(KiiEvent event);
}
