/*
 * Sends a form-encoded UTF-8 POST and returns the body as a UTF-8 string only on HTTP 200. Any
 * other status, and any exception, yields null, so callers need only a null check.
 */
package com.belriria.gpsmanager.util;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * POST 表单请求，成功返回内容，失败返回 null
 */
public class HttpRequestUtil {
	public static String httpRequestPost(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// A new client is made on every call, so no connection state is shared between
			// requests.
			HttpClient client = new DefaultHttpClient();
			// Ten-second connect and read timeouts cap how long the calling thread blocks. The
			// request runs on that thread, so call it off the main thread.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
