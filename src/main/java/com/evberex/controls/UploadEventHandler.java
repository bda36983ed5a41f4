/*
 * Upload callback that logs events, records the ids of interrupted chunks and prints progress as
 * the share of distinct steps reported.
 */
package com.evberex.controls;

import android.util.Log;

import com.evberex.network.fileupload.IUploadEventHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadEventHandler implements IUploadEventHandler  {
	HashMap<Integer,	Integer> steps = new HashMap<Integer, Integer>();
	ArrayList<Integer> failed_chunks = new ArrayList<Integer>();
	
	public UploadEventHandler(){
		
	}
	public void handleFileNotFound(){
		
	}
	
	public void handleUploadInterruption(int chunkId){
		Log.e("Upload", Integer.toString(chunkId));
		failed_chunks.add(chunkId);
	}
	
	public void updateProgress(int step, int slots){
		Log.e("Upload", Integer.toString(step) + " out of " + Integer.toString(slots));
		
		// The map is keyed by step, so a repeated step counts only once. For example, 3 distinct
		// steps of 8 slots give 300/8 = 37 by integer division, and a slots value of 0 throws
		// ArithmeticException.
		steps.put(step,step);
		int completed_steps = steps.size();
		int percentage = completed_steps*100/slots;
		
		System.out.println(percentage + "%");
	}
	
	public void handleResponseMessage(String message){
		Log.e("Upload", message);

		System.out.println("Response: " + message);
	}
}
