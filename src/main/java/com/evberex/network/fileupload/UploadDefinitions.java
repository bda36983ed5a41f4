package com.evberex.network.fileupload;

public class UploadDefinitions {
    
		public static String UPLOAD_ENDPOINT = "http://www.backend.example/placedive/mws/uploader.php"; //Where your backend is

}
