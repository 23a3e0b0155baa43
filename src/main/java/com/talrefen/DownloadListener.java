/*
 * Callbacks for a download's start, each progress update, and its end with path, name and success.
 */
package com.talrefen;

public interface DownloadListener {

	public void onDownloadStarted();

	public void onDownloadUpdate(int progress);
	
	public void onDownloadFinished(String destination_path, String file_name, boolean download_completed);
}
