package com.valrerix.medicalfigure.tool;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 以POST方式向服务器提交参数，返回结果解析为JSON后回调；连接失败时回调null
 */
public class ConnectWebAsyncTask extends AsyncTask<String, Void, JSONObject> {

	public interface ConnectWebResult {
		void onReturnConnectWebResult(JSONObject result);
	}

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private String url;
	private HashMap<String, String> params;
	private ConnectWebResult connectWebResult;

	public ConnectWebAsyncTask(Context context, String url,
			HashMap<String, String> params, ConnectWebResult connectWebResult) {
		this.url = url;
		this.params = params;
		this.connectWebResult = connectWebResult;
	}

	@Override
	protected JSONObject doInBackground(String... args) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					body.append('=');
					String value = entry.getValue();
					body.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		connectWebResult.onReturnConnectWebResult(result);
	}
}
