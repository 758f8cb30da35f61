/*
 * Signs request parameters and sends them as form-encoded POST requests. getSig normalizes the
 * parameters and hashes them with a secret, and httpPost returns the response body as text.
 */
package org.cocos2dx.lua;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TorlenorUtils {
	private TorlenorUtils() {

	}

	/**
	 * Sorts keys in natural String order and joins name=value pairs with no separator, leaving out
	 * the entry named key. For example, {time=5, format=json, sig=x} with key "sig" gives
	 * "format=jsontime=5".
	 */
	public static final String generateNormalizedString(
			Map<String, String> paramMap, String key) {
		Set<String> set = paramMap.keySet();
		List<String> sortList = new ArrayList<String>(set);
		Collections.sort(sortList);
		StringBuilder sb = new StringBuilder();
		for (String name : sortList) {
			if (!name.equals(key)) {
				sb.append(name).append('=').append(paramMap.get(name));
			}
		}
		return sb.toString();
	}

	/**
	 * Appends the secret to the text, takes the MD5 digest and returns it as 32 lowercase hex
	 * characters.
	 */
	public static final String generateSignature(String str, String secretKey) {
		return new String(Hex.encodeHex(DigestUtils.md5(str + secretKey)))
				.toLowerCase(Locale.ENGLISH);
	}

	public static String getSig(Map<String, String> paramMap, String secretKey) {
		// Excludes any existing sig entry, so the signature never covers itself.
		String str = generateNormalizedString(paramMap, "sig");
		return generateSignature(str, secretKey);
	}

	public static String httpPost(String url, List<NameValuePair> paramList) {
		String result = null;

		// Creates a new client for each call; its connection manager is shut down in finally,
		// whether or not the request succeeded.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost request = null;
		try {
			HttpResponse response;
			request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			response = httpClient.execute(request);

			int resCode = response.getStatusLine().getStatusCode();
			// Only status 200 yields a body; any other status, and every caught exception, returns
			// null.
			if (resCode != 200) {
				Log.e("httpPost", "resCode=" + resCode);
			} else {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.i("httpPost", "result = " + result);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	public static String httpPost(String url, Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The order of the map does not matter here, because the signature is computed over sorted
		// keys.
		for (String key : params.keySet()) {
			String value = params.get(key);
			pairs.add(new BasicNameValuePair(key, value));
		}

		return httpPost(url, pairs);
	}
}
