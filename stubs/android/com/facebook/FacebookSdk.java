// Stand-in for the Facebook SDK's FacebookSdk: initialisation is a no-op here,
// as there is no SDK to set up. Not the real SDK.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	public static void sdkInitialize(Context context) {
		// Nothing to initialise.
	}
}
