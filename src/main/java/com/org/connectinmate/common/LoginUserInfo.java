/*
 * Keeps the signed-in user's profile in one private SharedPreferences file, held in a static field
 * that every method fills lazily from the first Context it is given. processUserInfo copies
 * whichever fields a server JSON reply contains into it through the setters, logoutUser blanks
 * them, and the getters read them back, returning null when a key was never written. Each setter
 * commits on its own, so the store is updated field by field rather than as one transaction.
 */
package com.org.connectinmate.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class LoginUserInfo {
	/**
	 * Shared by every method; once set it is reused for the life of the process, so the Context
	 * passed to later calls is ignored. While it is still null, a null Context makes the getters
	 * and setters throw NullPointerException.
	 */
	private static SharedPreferences inamteByPrefs;

	/**
	 * Saves, reads and clears the logged-in user's info. Saved in preferences
	 * "INMATE_DATA_PREFERENCE" with keys , "user_id_intimate", "user_f_name",
	 * "user_L_name", "login_user_email", "user_street", "login_user_city",
	 * "user_state", "user_zip", "user_fb_id"
	 * 
	 * @param context
	 */
	private static void intialzeSharedPreferecnes(Context context) {
		// MODE_PRIVATE limits the file to this app.
		inamteByPrefs = context.getSharedPreferences("INMATE_DATA_PREFERENCE", Context.MODE_PRIVATE);
	}

	/**
	 * Writes only the JSON fields that are present, so a partial reply updates those and leaves
	 * the rest as stored. The JSON names differ from the preference keys, e.g. strAddress goes to
	 * user_street and zipCode to user_zip. getString coerces non-string values, so a numeric
	 * user_id of 42 is stored as "42".
	 */
	public static void processUserInfo(JSONObject jsonObject, Context context) {
		// Any exception, including one from a null jsonObject or Context, stops the copy silently;
		// fields committed before it stay written.
		try {
			if (inamteByPrefs == null) {
				intialzeSharedPreferecnes(context);
			}
			if (inamteByPrefs != null) {
				if (jsonObject.has("user_id")) {
					setLogUserID(jsonObject.getString("user_id"), context);
				}
				if (jsonObject.has("fb_id")) {
					setLogUserFBID(jsonObject.getString("fb_id"), context);
				}
				if (jsonObject.has("first_name")) {
					setLogUserFName(jsonObject.getString("first_name"), context);
				}
				if (jsonObject.has("last_name")) {
					setLogUserLName(jsonObject.getString("last_name"), context);
				}
				if (jsonObject.has("email")) {
					setLogUserEmail(jsonObject.getString("email"), context);
				}
				if (jsonObject.has("strAddress")) {
					setLoginUserStreet(jsonObject.getString("strAddress"), context);
				}
				if (jsonObject.has("city")) {
					setLoginUserCity(jsonObject.getString("city"), context);
				}
				if (jsonObject.has("state")) {
					setLoginUserState(jsonObject.getString("state"), context);
				}
				if (jsonObject.has("zipCode")) {
					setLoginUserZip(jsonObject.getString("zipCode"), context);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * After this the ID, fb_id and email getters return null as if never set, while the name and
	 * address getters return empty strings. Exceptions are swallowed, as in processUserInfo.
	 */
	public static void logoutUser(Context context) {
		try {
			if (inamteByPrefs == null) {
				intialzeSharedPreferecnes(context);
			}
			if (inamteByPrefs != null) {
				setLogUserID(null, context);
				setLogUserFBID(null, context);
				setLogUserFName("", context);
				setLogUserLName("", context);
				setLogUserEmail(null, context);
				setLoginUserStreet("", context);
				setLoginUserCity("", context);
				setLoginUserState("", context);
				setLoginUserZip("", context);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Null here means either no ID was ever saved or logoutUser has run.
	 */
	public static String getLoginUserID(Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		return inamteByPrefs != null ? inamteByPrefs.getString("user_id_intimate", null) : null;
	}

	/**
	 * commit() writes to disk synchronously on the calling thread. Passing null removes the key,
	 * so the getter falls back to its null default.
	 */
	public static void setLogUserID(String userID, Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		if (inamteByPrefs != null) {
			inamteByPrefs.edit().putString("user_id_intimate", userID).commit();
		}
	}

	public static String getLoginUserFBID(Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		return inamteByPrefs != null ? inamteByPrefs.getString("user_fb_id", null) : null;
	}

	public static void setLogUserFBID(String userID, Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		if (inamteByPrefs != null) {
			inamteByPrefs.edit().putString("user_fb_id", userID).commit();
		}
	}

	public static String getLoginUserFName(Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		return inamteByPrefs != null ? inamteByPrefs.getString("user_f_name", null) : null;
	}

	public static void setLogUserFName(String userID, Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		if (inamteByPrefs != null) {
			inamteByPrefs.edit().putString("user_f_name", userID).commit();
		}
	}

	public static String getLoginUserLName(Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		return inamteByPrefs != null ? inamteByPrefs.getString("user_L_name", null) : null;
	}

	public static void setLogUserLName(String userID, Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		if (inamteByPrefs != null) {
			inamteByPrefs.edit().putString("user_L_name", userID).commit();
		}
	}

	public static String getLoginUserEmail(Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		return inamteByPrefs != null ? inamteByPrefs.getString("login_user_email", null) : null;
	}

	/**
	 * Null removes the key, which is how logoutUser makes getLoginUserEmail return null.
	 */
	public static void setLogUserEmail(String email, Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		if (inamteByPrefs != null) {
			inamteByPrefs.edit().putString("login_user_email", email).commit();
		}
	}

	public static String getLoginUserStreet(Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		return inamteByPrefs != null ? inamteByPrefs.getString("user_street", null) : null;
	}

	public static void setLoginUserStreet(String street, Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		if (inamteByPrefs != null) {
			inamteByPrefs.edit().putString("user_street", street).commit();
		}
	}

	public static String getLoginUserCity(Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		return inamteByPrefs != null ? inamteByPrefs.getString("login_user_city", null) : null;
	}

	public static void setLoginUserCity(String city, Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		if (inamteByPrefs != null) {
			inamteByPrefs.edit().putString("login_user_city", city).commit();
		}
	}

	public static String getLoginUserState(Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		return inamteByPrefs != null ? inamteByPrefs.getString("user_state", null) : null;
	}

	public static void setLoginUserState(String state, Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		if (inamteByPrefs != null) {
			inamteByPrefs.edit().putString("user_state", state).commit();
		}
	}

	/**
	 * Returns the zip as stored text, e.g. "" after logoutUser, or null if never set.
	 */
	public static String getLoginUserZip(Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		return inamteByPrefs != null ? inamteByPrefs.getString("user_zip", null) : null;
	}

	public static void setLoginUserZip(String zipCode, Context context) {
		if (inamteByPrefs == null) {
			intialzeSharedPreferecnes(context);
		}
		if (inamteByPrefs != null) {
			inamteByPrefs.edit().putString("user_zip", zipCode).commit();
		}
	}

}
