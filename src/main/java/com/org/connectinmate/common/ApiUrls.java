/*
 * Builds the full addresses of the server's API calls and web pages by appending a fixed path to
 * one base address. The base is looked up again on every call, so changing the system property
 * affects the next address that is asked for. Test setup relies on this to point the app at a port
 * chosen for each test.
 */
package com.org.connectinmate.common;

/**
 * Addresses of the web server's calls. All are built on one base address, read from the system
 * property "connectinmate.server.url" (default: the stand-in server on this machine).
 */
public class ApiUrls {

	private static String getBaseUrl() {
		// Read fresh each time rather than cached in a field. The value must end with "/" because
		// every path is appended directly; without it the port and the path would run together, as
		// in "…8080api/login".
		return System.getProperty("connectinmate.server.url", "http://localhost:8080/");
	}

	public static String getLoginAPI() {
		return getBaseUrl() + "api/login";
	}

	public static String getFbLoginApi() {
		return getBaseUrl() + "api/fb_login";
	}

	public static String getRegisterApi() {
		return getBaseUrl() + "api/register";
	}

	public static String getForgetPassApi() {
		return getBaseUrl() + "api/forget_password";
	}

	public static String getHelpUrl() {
		return getBaseUrl() + "pages/help.html";
	}

	public static String getPricing() {
		return getBaseUrl() + "pages/pricing.html";
	}

	public static String getWhyUs() {
		return getBaseUrl() + "pages/why_us.html";
	}

	public static String getTermsConditions() {
		return getBaseUrl() + "pages/terms.html";
	}

	public static String getWebsite() {
		return getBaseUrl() + "pages/index.html";
	}

	public static String getGetProfile() {
		return getBaseUrl() + "api/get_profile";
	}

	public static String getUpdateProfile() {
		return getBaseUrl() + "api/update_profile";
	}

	public static String getCreateLetter() {
		return getBaseUrl() + "api/create_letter";
	}

	public static String getListLetters() {
		return getBaseUrl() + "api/list_letters";
	}

	public static String getListInmates() {
		return getBaseUrl() + "api/list_inmates";
	}

	public static String getUploadImage() {
		return getBaseUrl() + "api/upload_image";
	}

	public static String getUploadPdf() {
		return getBaseUrl() + "api/upload_pdf";
	}

	public static String getImagesEmail() {
		return getBaseUrl() + "api/images_email";
	}

	public static String getConfigApi() {
		return getBaseUrl() + "api/config";
	}

	public static String getPromoUrl() {
		return getBaseUrl() + "api/promo";
	}

	// String.format fills in the order total
	public static String getPaymentUrl() {
		// The whole string goes through the format, base address included, so the base must not
		// contain a "%" sign. String.format(getPaymentUrl(), "25") ends in
		// "payments/pay?total=25".
		return getBaseUrl() + "payments/pay?total=%s";
	}
}
