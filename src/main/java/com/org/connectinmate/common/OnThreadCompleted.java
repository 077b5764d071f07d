/*
 * Callback that receives a background request's response text and the id its caller gave it.
 */
package com.org.connectinmate.common;

public interface OnThreadCompleted {
	void onThreadCompleted(String json, int threadId);
}
