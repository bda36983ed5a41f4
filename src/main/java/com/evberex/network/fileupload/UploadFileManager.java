/*
 * Splits a file into fixed-size chunks and uploads them, one UploadFile thread per chunk, with at
 * most five running at once in a shared thread group. Every chunk in the list except the last runs
 * in parallel. The last chunk starts only after the group is idle, and upload blocks until it
 * finishes. Passing a list of chunk indexes limits the upload to those chunks, and every chunk of
 * one manager carries the same random key.
 */
package com.evberex.network.fileupload;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadFileManager {

	
    private int CHUNK_SIZE = 512 * 1024;
    private int N_THREADS = 5;
    
    String path;
    String fname;

    public String uploadKey;

    ThreadGroup workerThreads;
    
    IUploadEventHandler eventHandler;
    
    private HashMap<String, String> moreGetVars;
    
    private ArrayList<Integer> failedChunks;
    
    
	public UploadFileManager(String path, String fname, IUploadEventHandler eventHandler, HashMap<String, String> moreGetVars){
		init(path, fname, eventHandler, moreGetVars, null);		
	}
    
    public UploadFileManager(String path, String fname, IUploadEventHandler eventHandler, HashMap<String, String> moreGetVars, ArrayList<Integer> failedChunks){
    	init(path, fname, eventHandler, moreGetVars, failedChunks);
    }
    
    private void init(String path, String fname, IUploadEventHandler eventHandler, HashMap<String, String> moreGetVars, ArrayList<Integer> failedChunks){
    	 this.path = path;
    	 this.fname = fname;
    	 // Random key from 0 to 999999, fixed for the manager's lifetime and shared by every chunk
    	 // thread it starts.
    	 this.uploadKey = Integer.toString((int)(Math.random() * 1000000));
    	 this.eventHandler = eventHandler;
    	 this.workerThreads = new ThreadGroup("Upload: " + path + fname);
    	 this.failedChunks = failedChunks;
    	 this.moreGetVars = moreGetVars;
    }
    
    public void upload(){
        Integer lastChunk = 0;
        try {
	        File file = new File(path + fname);
	        
	        // For example, 1300000 bytes with 524288-byte chunks gives ceil(2.48) = 3 chunks:
	        // chunks 0 and 1 run in parallel, then chunk 2 runs.
	        long len = file.length();
	
	        // An empty file is sent as one empty chunk
	        int nChunks = Math.max(1, (int) Math.ceil((double)len / (double)CHUNK_SIZE));
	     
	        //Upload all chunks but the last, at most N_THREADS at a time
	        ArrayList<Integer> chunks = getChunks(nChunks);
	        // The list can be empty only when an empty chunk list was passed in; otherwise it
	        // holds at least one index.
	        if (chunks.isEmpty())
	        	return;
	        for (int i = 0; i < chunks.size() - 1 ; i++) {
	        	
	        	// Waits until at most four threads are active, so starting one more keeps at most
	        	// five running.
	        	waitForNThreads(N_THREADS - 1);
	        	UploadFile chunkUpload = new UploadFile(eventHandler, moreGetVars, workerThreads, path, fname, uploadKey, chunks.get(i), nChunks, CHUNK_SIZE);
	        	chunkUpload.start();
	        	Log.e("Upload", "New upload thread...");
	        }
	        
	        //The last chunk is sent only after all others have finished, and is waited for
	        waitForNThreads(0);
			
	
	        lastChunk = chunks.get(chunks.size() - 1);
	        UploadFile chunkUpload = new UploadFile(eventHandler, moreGetVars, workerThreads, path, fname, uploadKey, lastChunk, nChunks, CHUNK_SIZE);
	    	chunkUpload.start();
	    	chunkUpload.join();
		}
		catch (Exception e) {
			  // lastChunk is still 0 unless the failure came after the last chunk was picked.
			  if(eventHandler != null){
				  eventHandler.handleUploadInterruption(lastChunk);
		      }
		}

    }
    
 
    private ArrayList<Integer> getChunks(int chunkNumber){
    	// Builds the full index list only when none was given; a given list is returned as is, in
    	// its own order.
    	if(failedChunks == null){
        	failedChunks = new ArrayList<Integer>();
    		for(int i=0; i< chunkNumber; i++){
            	failedChunks.add(i);
            }
        }

    	return failedChunks;
    }
    
    
    private void waitForNThreads(int number){
    	 // Polls every 100 ms; an interrupt is printed and the wait goes on.
    	 while (workerThreads.activeCount() > number) {
 			try {
 				Thread.sleep(100);
 			} catch (InterruptedException e) {
 				e.printStackTrace();
 			}
         }
    }
}
