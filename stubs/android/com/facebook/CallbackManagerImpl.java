// Stand-in for the Facebook SDK's CallbackManager implementation: a map from
// request code to result handler. Not the real SDK.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

	/** Receives the activity result for one request code. */
	public interface ResultHandler {
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

	public void registerCallback(int requestCode, ResultHandler handler) {
		handlers.put(requestCode, handler);
	}

	public void unregisterCallback(int requestCode) {
		handlers.remove(requestCode);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler handler = handlers.get(requestCode);
		if (handler == null) return false;
		return handler.onActivityResult(resultCode, data);
	}
}
