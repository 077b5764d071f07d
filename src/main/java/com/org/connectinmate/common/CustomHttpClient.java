package com.org.connectinmate.common;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP calls to the web server. Each returns the response body and throws on failure.
 */
public class CustomHttpClient {

	public static String executePost(String url, ArrayList<NameValuePair> postParameters) throws IOException {
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
		return execute(request);
	}

	public static String executeGet(String url) throws IOException {
		return execute(new HttpGet(url));
	}

	public static String executePostImage(String url, MultipartEntity mpEntity) throws IOException {
		HttpPost request = new HttpPost(url);
		request.setEntity(mpEntity);
		return execute(request);
	}

	private static String execute(HttpUriRequest request) throws IOException {
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpResponse response = client.execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}
	}
}
