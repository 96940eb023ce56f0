/*
 * Talks to a game server over one TCP socket with a text protocol. A request is a numeric code,
 * optionally followed by colon-separated fields, and replies arrive as text blocks ending in '@'.
 * readResponse splits incoming bytes into whole replies, queuing extras and holding any trailing
 * partial block until the rest arrives. Request methods send, then block for one reply and parse
 * it as a number. Any I/O or parse failure closes the socket, drops queued replies and yields a
 * fixed default. connect must run before anything is sent, because it creates the streams.
 */
package com.lorlezo.ultradominoes.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import com.lorlezo.ultradominoes.util.LogBuffer;

public class GameServerConnection {
	private static final String HOST = "lobby.example";
	private static final int PORT = 8088;
	private Socket socket;
	private DataInputStream input;
	private DataOutputStream output;
	/**
	 * Trailing text of a read that did not end in '@'; it is joined to the front of the next
	 * complete block.
	 */
	private String pendingFragment;
	private final LogBuffer log;
	private final byte[] readBuffer;
	/**
	 * Complete replies not yet returned; guarded by their own lock and cleared on close, so
	 * replies from a closed socket are never returned later.
	 */
	private final List<String> responses;

	public GameServerConnection(LogBuffer log) {
		this.log = log;
		readBuffer = new byte[256];
		responses = new ArrayList<String>(10);
	}

	private synchronized void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		socket = null;
		synchronized (responses) {
			responses.clear();
		}
	}

	// Returns the next '@'-terminated response, reading from the socket until one is complete.
	private String readResponse() throws IOException {
		synchronized (responses) {
			if (responses.isEmpty() == false) {
				return responses.remove(0);
			}
			while (responses.isEmpty()) {
				int read = 0;
				// Repeats until read yields data or -1 for end of stream.
				while (read == 0) {
					read = input.read(readBuffer);
				}
				if (read == -1) {
					throw new IOException("Disconnected");
				}
				// Trimming drops surrounding whitespace, so a block ending in '@' followed by a
				// newline still counts as complete.
				String data = new String(readBuffer, 0, read).trim();
				boolean oddData = false;
				if (data.endsWith("@") == false) {
					//The last block is incomplete and is kept for the next read.
					oddData = true;
					log.log("Incomplete data detected");
				}
				// Limit -1 keeps trailing empty strings: "12@OK" gives ["12","OK"], storing "12"
				// and keeping "OK"; a later "5@" gives ["5",""] and stores "OK5". The last element
				// is never stored directly.
				String[] blocks = data.split("@", -1);
				int maxIndex = blocks.length-1;
				for (int i = 0; i < maxIndex; i++) {
					if (pendingFragment != null) {
						log.log("Adding incomplete data " + pendingFragment + "to command " + blocks[i]);
						responses.add(pendingFragment + blocks[i]);
						pendingFragment = null;
						continue;
					}
					responses.add(blocks[i]);
				}
				// A read with no '@' at all joins the fragment whole, and the loop reads again.
				if (oddData) {
					if (pendingFragment == null) {
						pendingFragment = blocks[blocks.length-1];
					} else {
						pendingFragment += blocks[blocks.length-1];
					}
					log.log("Incomplete data is " + pendingFragment);
				}
			}
			return responses.remove(0);
		}
	}

	public void disconnect() {
		closeSocket();
	}

	public void connect() {
		// Returns at once while the current socket is still open, so repeated calls keep one
		// connection.
		if (socket != null && socket.isConnected() && socket.isBound() && socket.isClosed() == false) {
			return;
		}
		boolean connected = false;
		try {
			// Retries until a socket reports connected; a thrown IOException ends the loop and
			// closes, leaving socket null.
			while (connected == false) {
				socket = new Socket(HOST, PORT);
				if (socket.isConnected() && socket.isBound() && socket.isClosed() == false) {
					connected = true;
				}
			}
			// A fragment from an earlier connection must not be joined to this stream's first
			// reply.
			pendingFragment = null;
			input = new DataInputStream(socket.getInputStream());
			output = new DataOutputStream(socket.getOutputStream());
		} catch (IOException ex) {
			ex.printStackTrace();
			closeSocket();
		}
	}

	public int createPrivateGame(String playerName, String gameName, int gameType, int playerCount) {
		try {
			// Code 22 with player, game name, type and player count; the reply is read as an
			// integer, and 0 is returned on failure.
			sendRaw("22:" + playerName + ":" + gameName + ":" + gameType + ":" + playerCount);
			return Integer.parseInt(readResponse());
		} catch (NumberFormatException ex) {
			closeSocket();
		} catch (IOException ex) {
			ex.printStackTrace();
			closeSocket();
		}
		return 0;
	}

	public void sendPing() {
		sendCode(9);
	}

	public String readMessage() {
		String message = null;
		try {
			message = readResponse();
		} catch (IOException ex) {
			ex.printStackTrace();
			closeSocket();
		}
		return message;
	}

	/**
	 * Same as readMessage but prints no stack trace; both return null after a failure.
	 */
	public String readMessageQuietly() {
		String message = null;
		try {
			message = readResponse();
		} catch (IOException ex) {
			closeSocket();
		}
		return message;
	}

	public boolean isConnected() {
		return (socket != null && socket.isConnected() && socket.isBound() && socket.isClosed() == false);
	}

	public int joinPublicGame(String playerName, int gameType) {
		try {
			// Code 21 with player and game type; unlike the private-game calls it returns 2 on
			// failure.
			sendRaw("21:" + playerName + ":" + gameType);
			return Integer.parseInt(readResponse());
		} catch (NumberFormatException ex) {
			closeSocket();
		} catch (IOException ex) {
			ex.printStackTrace();
			closeSocket();
		}
		return 2;
	}

	public int joinPrivateGame(String playerName, String gameName) {
		try {
			// Code 23 with player and game name; returns 0 on failure.
			sendRaw("23:" + playerName + ":" + gameName);
			return Integer.parseInt(readResponse());
		} catch (NumberFormatException ex) {
			closeSocket();
		} catch (IOException ex) {
			ex.printStackTrace();
			closeSocket();
		}
		return 0;
	}

	public void sendMove(int dominoId, int targetId) {
		sendRaw("4:" + dominoId + ":" + targetId);
	}

	public void sendCode(int op) {
		sendRaw(String.valueOf(op));
	}

	public void sendRaw(String block) {
		try {
			log.log("Sending " + block);
			// Bytes use the platform default charset, and no '@' or other terminator is appended.
			output.write(block.getBytes());
			output.flush();
		} catch (IOException ex) {
			// A write failure only closes the socket; callers see it through isConnected or a
			// failed read.
			closeSocket();
		}
	}

	public void requestGameState() {
		sendCode(11);
	}
}
