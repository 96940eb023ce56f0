/*
 * Posts the stack trace of any uncaught exception to a crash-report endpoint as a form, then
 * passes the exception to the handler that was the default when this object was built. That
 * handler is captured at construction, so the object has to be created before it is installed as
 * the default.
 */
package com.lorlezo.ultradominoes.crash;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler = 
		Thread.getDefaultUncaughtExceptionHandler();

	//The host is stored reversed and restored at runtime
	private final String reportUrl = new StringBuilder("elpmaxe.hsarc//:sptth").reverse().toString() + "/ultradominoes/crash.php";
	
	private boolean sendReport(String stackTrace) {
		try {
			URL url = new URL(reportUrl);
			StringBuilder postData = new StringBuilder();
			// The URL-encoded body is pure ASCII, so its byte count matches what writeBytes sends
			// at one byte per char.
			postData.append("stacktrace=" + URLEncoder.encode(stackTrace, "UTF-8"));
			byte[] postDataBytes = postData.toString().getBytes();
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setInstanceFollowRedirects(false);
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        conn.setRequestProperty("charset", "utf-8");
	        conn.setRequestProperty("Content-Length", "" + Integer.toString(postDataBytes.length));
	        conn.setUseCaches(false);
	        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
	        wr.writeBytes(postData.toString());
	        wr.flush();
	        wr.close();
	        //Read the response
	        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        String line = rd.readLine();
	        while (line != null) {
	            postData.append(line);
	            line = rd.readLine();
	        }
	        rd.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable exception) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		String stackTrace = "1.29\n\n" + sw.toString();
		pw.close();
		// The upload runs on the crashing thread and must finish or fail before the exception is
		// passed on.
		sendReport(stackTrace);
		defaultHandler.uncaughtException(t, exception);
	}
	
}
