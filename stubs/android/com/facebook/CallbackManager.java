// Stand-in for the Facebook SDK's CallbackManager: routes an activity result to
// the callback registered for its request code. Not the real SDK.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	/**
	 * Hands the result to the handler registered for requestCode.
	 * Returns false when no handler is registered for it.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
