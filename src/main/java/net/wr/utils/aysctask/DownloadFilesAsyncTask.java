/*
 * Downloads one URL to a local path on a background thread and then passes the path, wrapped in a
 * one-element list, to a listener on the main thread. The listener has to be set before the task
 * finishes, because onPostExecute reads it only then. The path is passed back whether or not the
 * download worked, so callers check the file itself.
 */
package net.wr.utils.aysctask;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件到本地路径，完成后在主线程回调本地路径（下载失败时文件不存在）
 */
public class DownloadFilesAsyncTask extends AsyncTask<Void, Void, List<String>> {
	private String url;
	private String localPath;
	private FinishListener listener;

	public DownloadFilesAsyncTask(String url, String localPath) {
		this.url = url;
		this.localPath = localPath;
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		File file = new File(localPath);
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(15 * 1000);
			// Any status other than 200 writes nothing, so no file is created unless one was
			// already there.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();// 不留下残缺的文件
		}
		List<String> localPaths = new ArrayList<String>();
		localPaths.add(localPath);
		return localPaths;
	}

	@Override
	protected void onPostExecute(List<String> localPaths) {
		if (listener != null) {
			listener.finish(localPaths);
		}
	}

	public void setFinishListener(FinishListener listener) {
		this.listener = listener;
	}

	public interface FinishListener {
		void finish(List<String> localPaths);
	}
}
