/*
 * Uploads one fixed-size slice of a file on its own thread, as one part of a chunked upload driven
 * by UploadFileManager. run reads the slice that starts at index times the chunk size and decides
 * whether it is the final slice. It then hands the bytes to send, which posts them and passes the
 * server's reply to the event handler. Progress is reported after a successful send, and an
 * exception from reading or from the network is reported as an interruption of this chunk index.
 */
package com.evberex.network.fileupload;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

public class UploadFile extends Thread{
	
	/**
	 * Default only; the constructor always overwrites it with the manager's chunk size.
	 */
	public int CHUNK_SIZE = 512 * 1024;



	
	public int index; 
	
	/**
	 * Set by run before send, and sent as the end query parameter.
	 */
	public String end;
	
	public String uploadKey;
	
	public String path;
	public String fname;
	private int chunkCount;
	private IUploadEventHandler eventHandler;
	 
	private HashMap<String, String> moreGetVars;

	UploadFile(IUploadEventHandler eventHandler, HashMap<String, String> moreGetVars, ThreadGroup threadGroup, String path, String fname, String uploadKey, int index, int chunkCount, int chunkSize) {
		super(threadGroup, "");
		this.uploadKey = uploadKey;
		this.index = index;
	    this.CHUNK_SIZE = chunkSize;
	    this.path = path;
	    this.fname = fname;
	    this.eventHandler = eventHandler;
	    this.chunkCount = chunkCount;
	    this.moreGetVars = moreGetVars;
	}

	
	
	// Sends one chunk as the raw request body; chunk metadata goes in the query string
	void send(byte[] buffer, String fname) throws IOException {
		// Extra variables come first, each followed by '&', then the file name, key, chunk index
		// and end flag; only the file name and the extra values are URL-encoded.
		String urlStr = "?" + stringifyMoreGetVars() + "fname=" + URLEncoder.encode(fname, "UTF-8") + "&key=" + uploadKey + "&id=" + index + "&end=" + end;
		
		
		URL url = new URL(UploadDefinitions.UPLOAD_ENDPOINT + urlStr);
		
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches (false);
		
		conn.addRequestProperty("Content-Type", "application/octet-stream");
		conn.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
		
		Log.e("Upload Host", conn.getURL().getHost());
		
		try (OutputStream wr = conn.getOutputStream()) {
			wr.write(buffer);
			wr.flush();
		}

		// Lines of the reply are joined without separators before being passed to the handler.
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
			String line;
			String response = "";
			while ( (line = rd.readLine()) != null) {
				response += line;
			}
		
			if (eventHandler != null ){
				eventHandler.handleResponseMessage(response);
			}
		}
	}
	
	public void run() {

		int offset = index * CHUNK_SIZE;
		File file = new File(path + fname);
		
		try (FileInputStream fis = new FileInputStream(file);
			 BufferedInputStream bis = new BufferedInputStream(fis);
			 DataInputStream dis = new DataInputStream(bis)) {
			
			// Bytes left from this chunk's offset, as reported by available(). For example, index
			// 2 with 524288-byte chunks and 1200000 available gives 151424, so this is the last
			// chunk and the buffer is 151424 bytes.
			int leftOver = dis.available() - (index * CHUNK_SIZE);
			if(leftOver <= CHUNK_SIZE) //is this the last chunk?
				end = "TRUE";
			else
				end = "FALSE";
	
			int siz = Math.min(CHUNK_SIZE, leftOver);
			byte[] buff = new byte[siz];
	
			dis.skip(offset);
			dis.read(buff, 0, buff.length); 
			send(buff, fname);
			
			if(eventHandler != null){
				eventHandler.updateProgress(index, chunkCount);
			}
		}
		catch (Exception e) {
			if(eventHandler != null){
				eventHandler.handleUploadInterruption(index);
			}
		}

	}
	
	private String stringifyMoreGetVars() throws IOException {
		String res = "";
		if(moreGetVars != null){
			Iterator<String> it = moreGetVars.keySet().iterator();
			while (it.hasNext()){
				String key = it.next();
				String value = moreGetVars.get(key);
				res += key + "=" + URLEncoder.encode(value, "UTF-8") +"&";
			}
		}
		return res;
	}
	

}
