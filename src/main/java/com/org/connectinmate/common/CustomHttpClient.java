package com.org.connectinmate.common;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP calls to the web server. Each returns the response body and throws on failure.
 * The bodies are httpclient entities; HttpURLConnection carries them, because the Android
 * framework holds its own older copies of httpclient's SSL classes.
 */
public class CustomHttpClient {

	public static String executePost(String url, ArrayList<NameValuePair> postParameters) throws IOException {
		return execute(url, new UrlEncodedFormEntity(postParameters, "UTF-8"));
	}

	public static String executeGet(String url) throws IOException {
		return execute(url, null);
	}

	public static String executePostImage(String url, MultipartEntity mpEntity) throws IOException {
		return execute(url, mpEntity);
	}

	private static String execute(String url, HttpEntity body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", body.getContentType().getValue());
				OutputStream out = connection.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			boolean failed = connection.getResponseCode() >= 400;
			return EntityUtils.toString(new InputStreamEntity(failed ? connection.getErrorStream()
					: connection.getInputStream()), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
