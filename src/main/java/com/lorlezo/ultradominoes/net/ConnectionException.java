/*
 * Checked exception that carries only a message string.
 */
package com.lorlezo.ultradominoes.net;

public class ConnectionException extends Exception {
	public ConnectionException(String msg) {
		super(msg);
	}
}
