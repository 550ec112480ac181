/*
 * Fetches a URL on its own thread, either saving the body to a file with progress callbacks or
 * reading it as text. run picks the path: with a callback it calls downloadFile, which writes to
 * mFilePath plus FILE_NAME_TEMP and renames the file only once the byte count reaches the
 * Content-Length, then reports completion; without a callback it calls download and drops the
 * string it returns. The static isDownloading flag is shared by every instance and is set only
 * while downloadFile runs.
 */
package com.seltetra.http;

import android.text.TextUtils;

import com.seltetra.config.Constant;
import com.seltetra.util.FileUtil;
import com.seltetra.util.LogUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader extends Thread {

	/**
	 * Used in milliseconds for both the connect and the read timeout, by both connection helpers.
	 */
	private static final int HTTP_TIMEOUT = 10 * 1000;
	
	public static final String FILE_NAME_TEMP = ".temp";

	/**
	 * 下载地址
	 */
	public String mDownloadUrl;
	
	/**
	 * 文件目录+名字
	 */
	public String mFilePath;
	
	/**
	 * Set from Content-Length in downloadFile; it starts at 0 and is -1 when the server sends no
	 * length.
	 */
	public long mTotalSize;

	public DownloadCallBack mCallBack;

	/**
	 * 是否正在下载
	 */
	public static boolean isDownloading = false;

	public void run() {
		super.run();
		if (mCallBack != null) {
			mCallBack.onStart();
		}
		if (TextUtils.isEmpty(mDownloadUrl)) {
			if (mCallBack != null) {
				mCallBack.onError();
			}
		} else {
			if (mCallBack == null) {
				// Without a callback the text result of download is discarded, so this path only
				// fetches.
				download();
			} else {
				final long totalSize = downloadFile();
				// onComplete needs a nonzero expected size. A non-200 reply returns before
				// mTotalSize is set, and a broken transfer clears it, so neither completes.
				if (totalSize >= mTotalSize && mTotalSize!=0) {
					mCallBack.onComplete();
				}
			}
		}
	}

	public HttpDownloader(String downloadUrl, String filePath, DownloadCallBack callBack) {
		this.mDownloadUrl = downloadUrl;
		this.mFilePath = filePath;
		this.mCallBack = callBack;
	}
	
	public HttpDownloader(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}
	
	/**
	 * 下载文件到 mFilePath（先写入临时文件，下载完整后再改名）
	 * 
	 * @return 已下载的字节数
	 */
	public long downloadFile() {

		isDownloading = true;

		// This check runs before the try, so it must clear isDownloading itself; the returns
		// inside the try pass through the finally, which clears it for them.
		if(TextUtils.isEmpty(mDownloadUrl)){
			isDownloading = false;
			mCallBack.onError();
			return 0;
		}
		
		long downLoadedSize = 0;
		InputStream is = null;
		FileOutputStream fos = null;
		File tempF = null;
		try {
			URL url = new URL(mDownloadUrl);
			HttpURLConnection urlCon;
			urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setConnectTimeout(HTTP_TIMEOUT);
			urlCon.setReadTimeout(HTTP_TIMEOUT);
			urlCon.setUseCaches(false);
			urlCon.connect();
			int code = urlCon.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				mCallBack.onError();
				return 0;
			}
			is = urlCon.getInputStream();
			if (is == null) {
				mCallBack.onError();
				return 0;
			}
			mTotalSize =  urlCon.getContentLength(); 
			FileUtil.createSDDir(Constant.IMAGECACHE_PATH);
			FileUtil.createSDDir(Constant.TUBEMATE_SDPATH);
			tempF = FileUtil.createSDFile(mFilePath + FILE_NAME_TEMP);
			if (tempF.exists()) {
				tempF.delete();
			}
			fos = new FileOutputStream(tempF);
			byte buf[] = new byte[8 * 1024];
			int numread;
			long lastProgress = 0;
			while ((numread = is.read(buf)) != -1) {
				downLoadedSize += numread;
				fos.write(buf, 0, numread);
				// A report is sent once more than 1 MiB has arrived since the last one; e.g. for a
				// 10,000,000-byte body read in full 8 KiB chunks, the first report comes at
				// 1,056,768 bytes with progress 100*1,056,768/10,000,000 = 10.
				if (downLoadedSize - lastProgress > 1024 * 1024) {
					lastProgress = downLoadedSize;
					int progress = (int) (100 * downLoadedSize / mTotalSize);
					mCallBack.onProgress(progress);
				}
			}
			// The temp file replaces the target only when at least Content-Length bytes arrived;
			// otherwise it stays under the temp name.
			if (downLoadedSize >= mTotalSize) {
				tempF.renameTo(new File(mFilePath));
			}
		} catch (Exception e) {
			// Without a Content-Length mTotalSize is -1, which any byte count would reach.
			mTotalSize = 0;
			mCallBack.onError();
			LogUtil.e(e);
		} finally {
			close(fos);
			close(is);
			isDownloading = false;
		}
		return downLoadedSize;
	}

	/**
	 * Returns the response stream only for a 200 reply; an empty URL, another status or a
	 * connection error yields null, with any exception logged.
	 */
	private InputStream getInputStream(String requestUrl) {
		InputStream urlStream = null;
		if(!TextUtils.isEmpty (requestUrl)){
			try {
				URL url = new URL(requestUrl);
				HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
				urlCon.setConnectTimeout(HTTP_TIMEOUT);
				urlCon.setReadTimeout(HTTP_TIMEOUT);
				urlCon.setUseCaches(false);
				urlCon.connect();
				int responseCode = urlCon.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					urlStream = urlCon.getInputStream();
				}
			} catch (MalformedURLException e) {
				LogUtil.e( e);
			} catch (IOException e) {
				LogUtil.e( e);
			}
		}
		return urlStream;
	}

	/**
	 * 下载内容并以字符串返回
	 * 
	 * @return 下载到的内容，地址为空或连接失败时为null
	 */
	public String download() {
		String result = null;
		if(!TextUtils.isEmpty(mDownloadUrl)){
			InputStream is = getInputStream(mDownloadUrl);
			if (is != null) {
				StringBuffer sb = new StringBuffer();
				String line = "";
				BufferedReader br = null;
				try {
					br = new BufferedReader(new InputStreamReader(is));
					// readLine strips line terminators and the lines are appended with nothing
					// between them, so the result holds the body without its line breaks.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException e) {
					LogUtil.e( e);
				} finally {
					close(is);
					close(br);
				}
				// Also reached after a read failure, so the text may be only what arrived before
				// it.
				result = sb.toString();
			}
		}
		return result;
	}

	/**
	 * Null is ignored and a failing close is only logged, so the finally blocks can close each
	 * stream in turn.
	 */
	public void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtil.e( e);
			}
		}
	}

	/**
	 * 下载回调接口
	 * 
	 */
	public interface DownloadCallBack {

		/**
		 * The int results of these callbacks are not read anywhere in this class.
		 */
		int onProgress(int progress);

		int onStart();

		int onComplete();

		int onError();

	}
}
