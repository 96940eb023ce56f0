/*
 * Checked exception that carries another exception as its cause.
 */
package com.lorlezo.ultradominoes.crash;

public class ReportException extends Exception {

	public ReportException(Exception e) {
		super(e);
	}
	
}
