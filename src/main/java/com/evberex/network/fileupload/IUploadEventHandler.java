/*
 * Callbacks a chunked file upload uses to report server replies, progress and failures.
 */
package com.evberex.network.fileupload;

public interface IUploadEventHandler {
	
	public void handleResponseMessage(String m);
	
	public void handleFileNotFound();
	
	public void handleUploadInterruption(int chunk_id);
	
	public void updateProgress(int progress, int goal);

}
