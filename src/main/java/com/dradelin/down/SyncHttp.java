/*
 * Performs a blocking HTTP GET, optionally for a byte range, and wraps the open response stream
 * and its length in an HttpEntity. Network errors and status codes of 400 or above are logged and
 * give null.
 */
package com.dradelin.down;

import com.dradelin.util.Debug;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;

public class SyncHttp {
	/**
	 * A GET of url, with a Range header when range is given. Returns the response body with its
	 * length, or null when the request fails or the server answers with an error.
	 */
	public static HttpEntity httpGet(String url, String range) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (range != null) {
				// Must be set before getResponseCode below, because that call sends the request.
				connection.setRequestProperty("Range", range);
			}
			if (connection.getResponseCode() >= 400) {
				Debug.Error("httpGet " + url + " : " + connection.getResponseCode());
				connection.disconnect();
				return null;
			}
			BasicHttpEntity entity = new BasicHttpEntity();
			// The caller owns this stream and must close it. The length is -1 when the server
			// sends none.
			entity.setContent(connection.getInputStream());
			entity.setContentLength(connection.getContentLengthLong());
			return entity;
		} catch (Exception e) {
			Debug.Error("httpGet " + url + " : " + e);
			return null;
		}
	}
}
