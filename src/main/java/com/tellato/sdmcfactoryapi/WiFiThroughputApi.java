/*
 * Measures Wi-Fi throughput by downloading a URL, or uploading a file as a multipart POST, on a
 * background thread for a fixed test time while counting the bytes moved. A Handler paces the
 * test: about once a second it reports the bytes moved since its last report. A delayed finish
 * message, sent mTestTime ms after the first successful connection, sets a volatile flag that
 * stops the transfer loops, and the listener is told 50 ms later. Finished transfers restart so
 * that data keeps flowing until the flag is set. Throughput is the byte count in MiB over the test
 * time in seconds, rounded to two places; a listener must be set before a test starts.
 */
package com.tellato.sdmcfactoryapi;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

@SuppressLint({ "SdCardPath", "HandlerLeak" })
public class WiFiThroughputApi {
	private static final String TAG = "WiFiThroughputApi";
	
	// Made once when the class loads, so every instance and every upload shares one boundary.
	private static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成  
    private static final String PREFIX = "--";  
    private static final String LINE_END = "\r\n";  
    private static final String CONTENT_TYPE = "multipart/form-data"; // 内容类型  
    private static final String CHARSET = "utf-8";
	private static final int TIMEOUT_READ = 15 * 1000;
	private static final int TIMEOUT_CONNET = 15 * 1000;
	
	// Each finish code is followed 50 ms later by its notify code.
	private static final int MSG_DOWALOAD_PROGRESS = 1;
	private static final int MSG_UPLOAD_PROGRESS = 2;
	private static final int MSG_DOWALOAD_FINISH = 3;
	private static final int MSG_NOTIFY_DOWALOADFINISH = 4;
	private static final int MSG_UPLOAD_FINISH = 5;
	private static final int MSG_NOTIFY_UPLOADFINISH = 6;
	
	// Bytes already reported to the listener; each progress message reports only the growth past
	// this mark.
	private long mLastTempDownloadSize = 0;
	private long mLastTempUploadSize = 0;
	
	private long mNetFileSize;
	// Written by the transfer threads and read on the Handler's thread, hence volatile.
	private volatile long mDownloadSize;
	private volatile long mUploadSize;
	private long mTestTime;
	// These make the progress loop and finish timer start once per instance, even when transfers
	// restart; they are never reset, so an instance measures at most one download and one upload.
	private boolean mIsFirstDownload = true;
	private boolean mIsFirstUpload = true;
	private volatile boolean mIsUploadFinfished = false;
	private volatile boolean mIsDownloadFinished = false;
	
	private LoadCompleteListener mListener;
	
	public void setLoadCompleteListener(LoadCompleteListener listener) {
		mListener = listener;
	}
	// testTime is in milliseconds and serves as both the finish delay and the divisor. With zero,
	// the throughput is infinite or NaN, and BigDecimal then throws NumberFormatException.
	public WiFiThroughputApi(int testTime){
		mTestTime = testTime;
	}
	
	// Returns at once. The size probe runs first on the new thread because downloadFile compares
	// bytes read against it to notice that one full copy has arrived.
	public void statDownload(final String downloadURl) {
		Log.i(TAG, "statDownload");
		new Thread(new Runnable() {
			@Override
			public void run() {
				mNetFileSize = getNetFileSize(downloadURl);
				downloadFile(downloadURl);
			}
		}).start();
	}
	
	public float getDownloadThroughput() {
		Log.i(TAG, "mDownloadSize = " + mDownloadSize);
		// Bytes are converted to MiB and divided by the test time in seconds. For example,
		// 52428800 bytes over 10000 ms gives 50 / 10 = 5.00, and over 1500 ms 50 / 1.5 = 33.33.
		float throughput = mDownloadSize/1.0f/1024/1024/(mTestTime/1000f);
		return getDigital(throughput);
	}

	// When the path names no existing file, nothing starts and the listener hears nothing.
	public void statUpLoad(final String filePath, final String fileKey,
			final String RequestURL, final Map<String, String> param) {
		Log.i(TAG, "statUpLoad");
		final File file = new File(filePath);
		if (file != null && file.exists()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					toUploadFile(file, fileKey, RequestURL, param);
				}
			}).start();
		} 
	}
	
	public float getUpLoadThroughput() {
		Log.i(TAG, "mUploadSize = " + mUploadSize);
		// For example, 10485760 bytes over 5000 ms gives 10 / 5 = 2.00.
		float throughput = mUploadSize/1.0f/1024/1024/(mTestTime/1000f);
		return getDigital(throughput);
	}

	// Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	// the instance; that thread must have one, and every message below runs there.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_DOWALOAD_PROGRESS) {
				handleDownloadProgressMsg();
			} else if (msg.what == MSG_UPLOAD_PROGRESS) {
				handleUpProgressMsg();
			} else if (msg.what == MSG_DOWALOAD_FINISH) {
				// The flag is set before the listener is told, so the read loop stops at its next
				// check.
				mIsDownloadFinished = true;
				mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_DOWALOADFINISH, 50);
			} else if (msg.what == MSG_UPLOAD_FINISH) {
				mIsUploadFinfished = true;
				mHandler.sendEmptyMessageDelayed(MSG_NOTIFY_UPLOADFINISH, 50);
			} else if (msg.what == MSG_NOTIFY_DOWALOADFINISH) {
				mListener.onDownloadFinish();
			} else if (msg.what == MSG_NOTIFY_UPLOADFINISH) {
				mListener.onUploadFinish();
			}
		};
	};
	/**
	 * 下载测试
	 * @param uri
	 */
	private void downloadFile(String uri) {
		
		Log.i(TAG, "downloadFile");

		HttpURLConnection httpConnect = null;
		
		// A failure to build the URL or to connect reports false to the listener and ends the
		// download with no bytes counted.
		try {
			URL url = new URL(uri);
			httpConnect = (HttpURLConnection) url.openConnection();
			httpConnect.setConnectTimeout(TIMEOUT_CONNET);
			httpConnect.setReadTimeout(TIMEOUT_READ);
			httpConnect.setRequestMethod("GET");
			httpConnect.setRequestProperty("User-Agent", "NetFox"); // 设置User-Agent:  
			httpConnect.connect();
		} catch (MalformedURLException e) {
			mListener.onDownloadConnectStatus(false);
			e.printStackTrace();
			return;
		} catch (IOException e) {
			mListener.onDownloadConnectStatus(false);
			e.printStackTrace();
			return;
		} catch (Exception e) {
			mListener.onDownloadConnectStatus(false);
			e.printStackTrace();
			return;
		}

		InputStream in = null;
		int response;
		// Counts only this response, unlike mDownloadSize, which grows across restarts.
		long dowmloadSizeTemp = 0;
		try {
			response = httpConnect.getResponseCode();
			Log.i(TAG, "response = " + response);
			if (response == HttpURLConnection.HTTP_OK) {
				mListener.onDownloadConnectStatus(true);
				// Only the first 200 response starts the timers, so restarts never push the finish
				// time back; with a test time of 10000, the finish comes 10 s after that first
				// response.
				if (mIsFirstDownload) {
					sendMsg(MSG_DOWALOAD_PROGRESS);
					mHandler.sendEmptyMessageDelayed(MSG_DOWALOAD_FINISH, mTestTime);
					mIsFirstDownload = false;
				}

				in = httpConnect.getInputStream();
				byte[] buffer = new byte[8192];
				int count = 0;
				// The read happens before the flag is checked, so a chunk read after the flag is
				// set is not counted.
				while (((count = in.read(buffer)) != -1) && (!mIsDownloadFinished)) {
					mDownloadSize += count;
					dowmloadSizeTemp += count;
			
					if (!mIsDownloadFinished) {
						// After one whole copy, the stream is closed and a new download starts on
						// this same thread. If the probe gave -1 (unknown length) or 0 (probe
						// failed), this never matches, and the loop ends with the stream.
						if (dowmloadSizeTemp == mNetFileSize) {
							in.close();
							httpConnect.disconnect();
							downloadFile(uri);
							break;
						}
					}
				}
				
				in.close();
				httpConnect.disconnect();
				Log.i(TAG, "download test finish");
			}else{
				mListener.onDownloadConnectStatus(false);
			}
		} catch (Exception e) {
			mListener.onDownloadConnectStatus(false);
			httpConnect.disconnect();
			e.printStackTrace();
		}

	}

	/**
	 * 上传服务器
	 * 
	 * @param file
	 */
	private void toUploadFile(File file, String fileKey, String RequestURL, Map<String, String> param) {

		// Sends one multipart body: a part for each param, then the file as a binary part, then
		// the closing boundary.
		Log.i(TAG, "toUploadFile");
		String result = null;
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIMEOUT_READ);
			conn.setConnectTimeout(TIMEOUT_CONNET);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);
			// Chunked mode streams the body as it is written, rather than buffering it to learn
			// its length; the argument sets the chunk length.
			conn.setChunkedStreamingMode((int)(file.length() * 6L));

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuffer sb = null;
			String params = "";
			// For example, key "id" with value "7" becomes a boundary line, then
			// Content-Disposition with name="id", a blank line, and "7" followed by CRLF.
			if (param != null && param.size() > 0) {
				Iterator<String> it = param.keySet().iterator();
				while (it.hasNext()) {
					sb = null;
					sb = new StringBuffer();
					String key = it.next();
					String value = param.get(key);
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(key)
							.append("\"").append(LINE_END).append(LINE_END);
					sb.append(value).append(LINE_END);
					params = sb.toString();
					Log.i(TAG, key + "=" + params + "##");
					dos.write(params.getBytes());
				}
			}

			sb = null;
			params = null;
			sb = new StringBuffer();
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition:form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\""+ LINE_END);
			sb.append("Content-Type:application/octet-stream" + LINE_END); //application/octet-stream;application/octet-stream二进制流数据（最常见的文件下载）；
			sb.append(LINE_END);
			params = sb.toString();
			sb = null;
			Log.i(TAG, "toUploadFile: ************----------------------->>>     "+file.getName() + "=" + params + "##");
			dos.write(params.getBytes());

			// Reported once the headers and fields are written, before any server reply; failures
			// to connect throw earlier and report false below.
			mListener.onUploadConnectStatus(true);
			// As with the download, only the first upload starts the timers.
			if (mIsFirstUpload) {
				sendMsg(MSG_UPLOAD_PROGRESS);
				mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FINISH, mTestTime);
				mIsFirstUpload = false;
			}
			
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[8192];
			int len = 0;
			// A chunk read after the flag is set is neither counted nor sent.
			while (((len = is.read(bytes)) != -1) && (!mIsUploadFinfished)) {
				mUploadSize += len;
				dos.write(bytes, 0, len);
			}

			is.close();
			dos.write(LINE_END.getBytes());// 发送Line
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
			dos.write(end_data);// 这里的写法一定要和服务器一样，否则写错了也传不了值的
			dos.flush();
			dos.close();
			
			// Once the test time has passed, the reply is not read and the connection is dropped.
			if (!mIsUploadFinfished) {
	
				int res = conn.getResponseCode();
				Log.e(TAG, "response code:" + res);
				if (res != HttpURLConnection.HTTP_OK) {
					mListener.onUploadConnectStatus(false);
					Log.e(TAG, "request error");
					conn.disconnect();
					return;
				}
	
				InputStream input = conn.getInputStream();
				int ss;
				StringBuffer sb1 = new StringBuffer();
				// Each byte becomes one char, which is enough to compare the ASCII reply with
				// "Success".
				while ((ss = input.read()) != -1) {
					sb1.append((char) ss);
				}
				input.close();
				result = sb1.toString();
				// A reply of exactly "Success" restarts the upload on this thread, so uploads
				// repeat until the flag is set; any other reply ends the upload without a status
				// callback.
				if (result.equals("Success")) {
					Log.i(TAG, "reupload");
					conn.disconnect();
					toUploadFile(file, fileKey, RequestURL, param);
					return;
				}
			}

			conn.disconnect();
			return;
		} catch (MalformedURLException e) {
			mListener.onUploadConnectStatus(false);
			e.printStackTrace();
		} catch (IOException e) {
			mListener.onUploadConnectStatus(false);
			e.printStackTrace();
		} catch (Exception e) {
			mListener.onUploadConnectStatus(false);
			e.printStackTrace();
		}
	}
	
	// Opens a separate connection only to read Content-Length. The result is -1 when the server
	// gives no length, and 0 when the URL is malformed or opening fails.
	private long getNetFileSize(String fileUri) {
		
		long size = 0;
		try {
			URL url = new URL(fileUri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			size = conn.getContentLength();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return size;
	}

	// Rounds half up to two places from the float's exact binary value; for example 33.333332f
	// becomes 33.33.
	private Float getDigital(float numbler) {
		BigDecimal df = new BigDecimal(numbler);
    	return df.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	// Returns 0 for a missing file, otherwise its length in bytes.
	private long getFileSize(File file) {
		long size = 0;
		if (file.exists()) {
			size = file.length();
		}

		return size;
	}

	// Schedules the code for 1000 ms later; this delay sets the one-second progress interval.
	private void sendMsg(int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		mHandler.sendEmptyMessageDelayed(what, 1000);
	}

	// For example, counts of 8192 and then 24576 give reports of 8192 and then 16384. Rescheduling
	// stops once the finish flag is set.
	private void handleDownloadProgressMsg() {
		long progress = mDownloadSize - mLastTempDownloadSize;
		mListener.onDownloadProgress(progress);
		mLastTempDownloadSize += progress;
		if (!mIsDownloadFinished) {
			sendMsg(MSG_DOWALOAD_PROGRESS);
		}
	}

	private void handleUpProgressMsg() {
		long progress = mUploadSize - mLastTempUploadSize;
		mListener.onUploadProgress(progress);
		mLastTempUploadSize += progress;
		if (!mIsUploadFinfished) {
			sendMsg(MSG_UPLOAD_PROGRESS);
		}
	}

	// Progress and finish callbacks run on the Handler's thread; connect-status callbacks run on
	// the transfer thread.
	public interface LoadCompleteListener{
		public void onUploadFinish();
		public void onDownloadFinish();
		public void onDownloadProgress(long progress);
		public void onUploadProgress(long progress);
		public void onDownloadConnectStatus(boolean status);
		public void onUploadConnectStatus(boolean status);
	}
}
