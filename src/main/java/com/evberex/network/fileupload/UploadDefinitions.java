/*
 * Holds the upload endpoint URL, derived from the application's server address.
 */
package com.evberex.network.fileupload;

import com.evberex.EvbeRexApplication;

public class UploadDefinitions {
    
		public static String UPLOAD_ENDPOINT = EvbeRexApplication.SERVER_ADDRESS + "/uploader.php"; //Where your backend is

}
