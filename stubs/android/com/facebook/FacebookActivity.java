// Stand-in for the Facebook SDK's FacebookActivity: the sign-in step started by
// LoginManager. There is no sign-in service behind it, so it reports the step as
// cancelled and closes at once. Not the real SDK.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
