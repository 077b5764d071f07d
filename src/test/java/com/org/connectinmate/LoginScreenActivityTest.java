package com.org.connectinmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginScreenActivityTest extends AppTestBase {

	@Test
	public void launcherShowsSignInScreen() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
		assertEquals(LoginScreenActivity.class.getName(), launcher.activityInfo.name);

		LoginScreenActivity activity = start(LoginScreenActivity.class, launch);
		for (int id : new int[] { R.id.edittext_username, R.id.edittext_user_password, R.id.btn_login,
				R.id.btn_fb_login, R.id.textView_forget_pass, R.id.textView_regster_here, R.id.textView_help }) {
			assertNotNull(activity.findViewById(id));
		}
	}
}
