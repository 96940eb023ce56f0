/*
 * Sends each message to the Android debug log under one tag and also adds it to a buffer that
 * getText returns. Plain messages get a date prefix and a newline. Exceptions add their full stack
 * trace with no date. The buffer grows until clear replaces it.
 */
package com.lorlezo.ultradominoes.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class LogBuffer {
	private StringBuffer buffer;
	
	public LogBuffer() {
		buffer = new StringBuffer();
	}
	
	public void clear() {
		buffer = new StringBuffer();
	}
	
	public String getText() {
		return buffer.toString();
	}
	
	public void logException(Exception e) {
		Log.d("UltraDominoes", e.getMessage(), e);
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		e.printStackTrace(writer);
		buffer.append(stringWriter.toString());		
	}
	
	public void log(String text) {
		Log.d("UltraDominoes", text);	
		buffer.append(new Date() + ": " + text + "\n");
	}
}
