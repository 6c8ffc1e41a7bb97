/*
 * Wraps one shared AsyncHttpClient for file downloads and multipart uploads, and reports each
 * outcome through ProgressHandler callbacks. init must run first: it creates the client and picks
 * the download root, and downloadFile and uploadImpl silently do nothing while the client is null.
 * A download is written to a timestamped temporary file, then either renamed into place or,
 * without mounted external storage, copied into app-private storage. All three upload overloads
 * build RequestParams and pass them to uploadImpl, which posts them and hands the response body
 * back as a string.
 */
package com.torvilia.unityplugin;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AsynchronousHttpClient {
	/**
	 * getAbsoluteUrl joins relative paths to this prefix by plain concatenation, so the trailing
	 * slash here is the only separator between them.
	 */
	static public String BASE_URL = "http://files.example/";
	/**
	 * Empty until init runs; afterwards it is the app files directory, or a subfolder of the
	 * public Downloads directory when external storage is mounted.
	 */
	static public String s_downloadDirectory = "";
	static private AsyncHttpClient s_Client = null;
	public static Context CONTEXT;
	
	/**
	 * Callbacks for one transfer. Failures found before a request is sent report status 0 with an
	 * empty message; downloads pass the final File to onSuccess, while uploads pass null and the
	 * response body. onFinish, onRetry and onStart are not called anywhere in this class.
	 */
	public abstract static class ProgressHandler {
		public abstract void onFailure(int statusCode, String response);
		public abstract void onFinish();
		public abstract void onProgress(long uploadProgress, long total);
		public abstract void onRetry();
		public abstract void onStart();
		public abstract void onSuccess(int statusCode, File file, String response);
	}
	
	/**
	 * Returns false and changes nothing on a null context; calling it again replaces the client
	 * and recomputes the directory.
	 */
	public static boolean init(Context context) {
		if (context == null) return false;
		
		CONTEXT = context;
		s_Client = new AsyncHttpClient();
		s_downloadDirectory = context.getFilesDir().getAbsolutePath();
		if (isExternalStorageExist()) {
			s_downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "wdgame";
		}
		File downloadDir = new File(s_downloadDirectory);
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		
		return true;
	}
	
	/**
	 * directory is used as given, or as a path relative to s_downloadDirectory when inDownloads is
	 * true. If init has not run, nothing happens and the handler is not told.
	 */
	public static void downloadFile(String url, boolean useBaseUrl, String directory, boolean inDownloads,
			final String fileName, final ProgressHandler handler) {
		if (s_Client == null) return;
		
		if (useBaseUrl) url = getAbsoluteUrl(url);
		if (inDownloads) directory = s_downloadDirectory + File.separator + directory;
		final File destDir = new File(directory);
		// Canonical-path checks reject a directory that leaves the download root and a fileName
		// that leaves destDir, e.g. directory "../x" with inDownloads, or fileName "../a.txt"; the
		// handler then gets onFailure(0, "") and no request is made.
		if ((inDownloads && !isInside(new File(s_downloadDirectory), destDir))
				|| !isInside(destDir, new File(destDir, fileName))) {
			if (handler != null) {
				handler.onFailure(0, "");
			}
			return;
		}
		if (!destDir.exists()) destDir.mkdirs();
		// The current millisecond count is appended to the name, so the partial download never
		// lands on the final name; e.g. "a.png" is first written as "a.png" followed by that
		// number.
		final File destFile = new File(destDir + File.separator + fileName + Long.toString(System.currentTimeMillis()));
		s_Client.get(url, new FileAsyncHttpResponseHandler(destFile) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				if (handler != null) {
					handler.onFailure(statusCode, "");
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				File newFile = null;
				// External storage state is checked again on completion; when it is mounted, the
				// temp file is renamed to the final name in destDir.
				if (isExternalStorageExist()) {
					newFile = new File(destDir + File.separator + fileName);
					file.renameTo(newFile);
				} else {
					// Otherwise the bytes are read into memory, the temp file is deleted, and the
					// data is written under fileName in the app-private files directory, replacing
					// any file with that name; destDir plays no part in the final location.
					try {
						FileInputStream fis = new FileInputStream(file);  
						// available() is taken as the whole file length and a single read() is
						// assumed to fill the buffer; on any exception onFailure fires instead.
						byte[] data = new byte[fis.available()];  
						fis.read(data);
						fis.close();
						file.delete();
						FileOutputStream fos = CONTEXT.openFileOutput(fileName, Context.MODE_PRIVATE);  
						fos.write(data);
						fos.close();
						newFile = new File(CONTEXT.getFilesDir(), fileName);
					}catch (Exception e) {
						e.printStackTrace();
						if (handler != null) {
							handler.onFailure(0, "");
						}
						return;
					}
				}
				
				if (handler != null) {
					handler.onSuccess(statusCode, newFile, "");
				}
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if (handler != null) {
					handler.onProgress(bytesWritten, totalSize);
				}
			}
		});
	}
	
	/**
	 * Unlike the stream overload, this one sends no separate fileName field; a file that cannot be
	 * opened is reported as onFailure(0, "").
	 */
	@Deprecated
	public static void upload(String url, String fileName, boolean useBaseUrl, File file, final ProgressHandler handler) {
		RequestParams param = new RequestParams();
		try {
			param.put("file", file, fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (handler != null) {
				handler.onFailure(0, "");
			}
			return;
		}
		uploadImpl(url, useBaseUrl, param, handler);
	}
	
	public static void upload(String url, String fileName, boolean useBaseUrl, InputStream stream, final ProgressHandler handler) {
		// A null stream returns without calling the handler.
		if (stream == null) return;
		
		RequestParams param = new RequestParams();
		param.put("file", stream, fileName);
		param.put("fileName", fileName);
		uploadImpl(url, useBaseUrl, param, handler);
	}
	
	/**
	 * A null array throws from the ByteArrayInputStream constructor before the handler is reached.
	 */
	public static void upload(String url, String fileName, boolean useBaseUrl, byte[] data, final ProgressHandler handler) {
		RequestParams param = new RequestParams();
		InputStream stream = new ByteArrayInputStream(data);
		param.put("file", stream, fileName);
		uploadImpl(url, useBaseUrl, param, handler);
	}
	
	/**
	 * Response bodies are decoded with the platform default charset, and a null body becomes an
	 * empty string.
	 */
	private static void uploadImpl(String url, boolean useBaseUrl, RequestParams param, final ProgressHandler handler) {
		if (s_Client == null) return;
		
		if (useBaseUrl) {
			url = getAbsoluteUrl(url);
		}
		s_Client.post(url, param, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				if (handler != null) {
					handler.onFailure(statusCode, responseBody == null ? "" : new String(responseBody));
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (handler != null) {
					handler.onSuccess(statusCode, null, responseBody == null ? "" : new String(responseBody));
				}
			}
		});
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
	
	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. Adding a separator to the
	 * base stops a sibling such as /data/files2 from matching base /data/files; a target equal to
	 * the base counts as inside, and any IOException counts as outside.
	 */
	private static boolean isInside(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private static boolean isExternalStorageExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
