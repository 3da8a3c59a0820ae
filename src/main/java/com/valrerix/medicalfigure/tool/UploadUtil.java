package com.valrerix.medicalfigure.tool;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 以multipart/form-data方式上传文件，上传过程和结果在主线程回调
 */
public class UploadUtil {

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message, JSONObject result);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static final String CHARSET = "UTF-8";

	private static UploadUtil uploadUtil;
	private static int requestTime;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(
			OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * 上次上传所用的秒数
	 */
	public static int getRequestTime() {
		return requestTime;
	}

	public void uploadFile(final String filePath, final String fileKey,
			final String requestURL, final Map<String, String> param) {
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(filePath, fileKey, requestURL, param, listener);
			}
		}).start();
	}

	private void toUploadFile(String filePath, String fileKey,
			String requestURL, Map<String, String> param,
			OnUploadProcessListener listener) {
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.isFile()) {
			sendDone(listener, -1, "文件不存在", null);
			return;
		}
		long start = System.currentTimeMillis();
		sendInit(listener, (int) file.length());
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		int code = -1;
		try {
			StringBuilder head = new StringBuilder();
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					head.append(PREFIX).append(boundary).append(LINE_END);
					head.append("Content-Disposition: form-data; name=\"")
							.append(entry.getKey()).append("\"")
							.append(LINE_END);
					head.append("Content-Type: text/plain; charset=")
							.append(CHARSET).append(LINE_END);
					head.append(LINE_END);
					head.append(entry.getValue()).append(LINE_END);
				}
			}
			head.append(PREFIX).append(boundary).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"")
					.append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream")
					.append(LINE_END);
			head.append(LINE_END);
			byte[] headBytes = head.toString().getBytes(CHARSET);
			byte[] tailBytes = (LINE_END + PREFIX + boundary + PREFIX + LINE_END)
					.getBytes(CHARSET);

			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(headBytes.length + file.length()
					+ tailBytes.length);
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			out.write(headBytes);

			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			int sent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				sent += len;
				sendProcess(listener, sent);
			}
			in.close();
			out.write(tailBytes);
			out.flush();
			out.close();

			code = conn.getResponseCode();
			requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
			if (code != HttpURLConnection.HTTP_OK) {
				sendDone(listener, code, "上传失败：code=" + code, null);
				return;
			}
			InputStream replyIn = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			while ((len = replyIn.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			replyIn.close();
			String body = reply.toString(CHARSET);
			sendDone(listener, code, body, new JSONObject(body));
		} catch (Exception e) {
			e.printStackTrace();
			requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
			sendDone(listener, code, "上传失败：" + e.getMessage(), null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendInit(final OnUploadProcessListener listener,
			final int fileSize) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.initUpload(fileSize);
			}
		});
	}

	private void sendProcess(final OnUploadProcessListener listener,
			final int uploadSize) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUploadProcess(uploadSize);
			}
		});
	}

	private void sendDone(final OnUploadProcessListener listener,
			final int responseCode, final String message,
			final JSONObject result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onUploadDone(responseCode, message, result);
			}
		});
	}
}
