/*
 * Downloads a file from a Version's URL into the "upgrade" cache folder and reports progress,
 * completion or failure through a DownloadCallback. startDownload empties that folder, builds a
 * DownloadEntry holding the target file and hands it to a DownloadThread. Each update from that
 * thread goes through postEntryUpdate to a main-looper handler.
 */
package com.ellelor.findme.ui.match2;

import android.os.Handler;
import android.os.Looper;

import com.ellelor.findme.repo.AppSession;
import com.ellelor.findme.util.DownloadThread;
import com.ellelor.findme.util.StorageUtils2;
import com.ellelor.findme.model.DownloadEntry;
import com.ellelor.findme.model.Version;

import java.io.File;

public class DownloadManager {

	private Handler handler;
	private DownloadCallback callback;
	private DownloadEntry downloadEntry;

	public interface DownloadCallback {
		void onProgress(int progress);
		void onComplete(File downloadFile);
		void onError();
	}

	public DownloadManager(DownloadCallback callback) {
		this.callback = callback;
		// Bound to the main looper, so callbacks run on the UI thread whatever thread the download
		// reports from.
		handler = new Handler(Looper.getMainLooper());
	}

	private void reportError() {
		callback.onError();
	}

	private void postEntryUpdate(DownloadEntry entry) {
		// 1: 下载中; 2: 下载完成; 3: 下载失败
		handler.post(() -> {
			if (entry.state == 1) {
				callback.onProgress(new Long(entry.progress).intValue());
			} else if (entry.state == 2) {
				onDownloadComplete(entry);
			} else if (entry.state == 3) {
				reportError();
			}
		});
	}

	public void onDownloadComplete(DownloadEntry entry){
		// Completion counts only if the file exists on disk; otherwise onError is called.
		if (entry.downloadFile != null && entry.downloadFile.exists()) {
			callback.onComplete(entry.downloadFile);
			return;
		}
		callback.onError();
	}

	public void startDownload(Version apkUpdate) {
		String url = apkUpdate.getUrl();
		// The file name is the text after the last '/': for ".../a/b.apk" the pre-increment skips
		// the slash, giving "b.apk"; with no slash, -1 becomes 0 and the whole URL is used.
		int index = url.lastIndexOf("/");

		File dir = StorageUtils2.getCacheFile(AppSession.getAppContext(), "upgrade");

		// Deletes every file in the folder, so only the new download remains there.
		if (dir.isDirectory()) {
			for (File file: dir.listFiles()) {
				file.delete();
			}
		}

		downloadEntry = new DownloadEntry();
		downloadEntry.downloadFile= new File(dir, url.substring(++index));
		DownloadThread task = new DownloadThread(url, downloadEntry, entry -> postEntryUpdate(entry));
		task.startDownload();
	}
}
