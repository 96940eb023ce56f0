// Stand-in for the game's lobby server, which is not part of this project. It speaks just enough
// of the game's wire format for tests and local runs: the game writes each message as raw bytes
// with no terminator, and reads replies that each end with '@'.
package com.lorlezo.ultradominoes.lobby;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on 127.0.0.1 and serves one client at a time; a newly accepted client replaces (and
 * closes) the previous one, so the game can reconnect. Each read() chunk from the client counts
 * as one message: it is recorded, and answered by the rule with the longest prefix it starts
 * with, if any.
 */
public class LobbyServer implements AutoCloseable
{
	private static final Charset CHARSET = Charset.defaultCharset();

	private final ServerSocket serverSocket;
	private final Thread acceptThread;
	private final Object lock = new Object();
	private final List<String> messages = new ArrayList<String>();
	private final Map<String, String[]> rules = new LinkedHashMap<String, String[]>();
	private Socket client;
	private volatile boolean closed;
	private volatile PrintStream echo;

	/** Binds 127.0.0.1:port (SO_REUSEADDR) and starts accepting clients. */
	public LobbyServer(int port) throws IOException
	{
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		acceptThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				acceptLoop();
			}
		}, "LobbyServer-accept-" + port);
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/**
	 * Whenever a received message starts with receivedPrefix, sends each reply followed by '@'.
	 * Registering the same prefix again replaces its replies; no replies means no answer. When
	 * several prefixes match, the longest wins.
	 */
	public void on(String receivedPrefix, String... replies)
	{
		synchronized (rules)
		{
			rules.put(receivedPrefix, replies.clone());
		}
	}

	/** Sends one unsolicited message, followed by '@', to the current client. */
	public boolean send(String message)
	{
		final Socket target;
		synchronized (lock)
		{
			target = client;
		}
		return target != null && write(target, new String[]{message});
	}

	/** A copy of every message received so far, oldest first. */
	public List<String> received()
	{
		synchronized (lock)
		{
			return new ArrayList<String>(messages);
		}
	}

	/** Forgets the messages received so far. */
	public void clearReceived()
	{
		synchronized (lock)
		{
			messages.clear();
		}
	}

	/**
	 * Returns the first received message (already received or arriving within timeoutMillis) that
	 * starts with prefix, or null if none does in time.
	 */
	public String awaitMessage(String prefix, long timeoutMillis) throws InterruptedException
	{
		final long deadline = System.currentTimeMillis() + timeoutMillis;
		synchronized (lock)
		{
			while (true)
			{
				for (String message : messages)
				{
					if (message.startsWith(prefix))
						return message;
				}
				final long left = deadline - System.currentTimeMillis();
				if (left <= 0 || closed)
					return null;
				lock.wait(left);
			}
		}
	}

	/** Waits up to timeoutMillis for a client to be connected; true if one is. */
	public boolean awaitClient(long timeoutMillis) throws InterruptedException
	{
		final long deadline = System.currentTimeMillis() + timeoutMillis;
		synchronized (lock)
		{
			while (client == null)
			{
				final long left = deadline - System.currentTimeMillis();
				if (left <= 0 || closed)
					return false;
				lock.wait(left);
			}
			return true;
		}
	}

	/** Closes the current client's socket, as a lost connection. */
	public void dropClient()
	{
		final Socket target;
		synchronized (lock)
		{
			target = client;
			client = null;
			lock.notifyAll();
		}
		closeQuietly(target);
	}

	/** Stops the server and frees the port. */
	@Override
	public void close()
	{
		closed = true;
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
		}
		dropClient();
		try
		{
			acceptThread.join(2000);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}

	private void acceptLoop()
	{
		while (!closed)
		{
			final Socket socket;
			try
			{
				socket = serverSocket.accept();
			}
			catch (IOException e)
			{
				// Closed by close(), or a failed accept; either way the loop checks closed.
				continue;
			}
			final Socket previous;
			synchronized (lock)
			{
				if (closed)
				{
					closeQuietly(socket);
					return;
				}
				previous = client;
				client = socket;
				lock.notifyAll();
			}
			closeQuietly(previous);
			final Thread reader = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					readLoop(socket);
				}
			}, "LobbyServer-client");
			reader.setDaemon(true);
			reader.start();
		}
	}

	private void readLoop(Socket socket)
	{
		final byte[] buffer = new byte[4096];
		try
		{
			final InputStream input = socket.getInputStream();
			while (true)
			{
				final int read = input.read(buffer);
				if (read < 0)
					break;
				if (read == 0)
					continue;
				final String message = new String(buffer, 0, read, CHARSET);
				synchronized (lock)
				{
					messages.add(message);
					lock.notifyAll();
				}
				final PrintStream out = echo;
				if (out != null)
					out.println("<< " + message);
				final String[] replies = repliesFor(message);
				if (replies != null && replies.length > 0)
					write(socket, replies);
			}
		}
		catch (IOException e)
		{
			// The client went away or was dropped.
		}
		finally
		{
			synchronized (lock)
			{
				if (client == socket)
					client = null;
				lock.notifyAll();
			}
			closeQuietly(socket);
			final PrintStream out = echo;
			if (out != null)
				out.println("-- client disconnected");
		}
	}

	private String[] repliesFor(String message)
	{
		synchronized (rules)
		{
			String best = null;
			for (String prefix : rules.keySet())
			{
				if (message.startsWith(prefix) && (best == null || prefix.length() > best.length()))
					best = prefix;
			}
			return best == null ? null : rules.get(best);
		}
	}

	/** Writes each message followed by '@', in one write. */
	private boolean write(Socket socket, String[] replies)
	{
		final StringBuilder text = new StringBuilder();
		for (String reply : replies)
			text.append(reply).append('@');
		try
		{
			synchronized (socket)
			{
				final OutputStream output = socket.getOutputStream();
				output.write(text.toString().getBytes(CHARSET));
				output.flush();
			}
			final PrintStream out = echo;
			if (out != null)
				out.println(">> " + text);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static void closeQuietly(Socket socket)
	{
		if (socket == null)
			return;
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Runs the server standalone: args[0] is a script file, one rule per line as
	 * "PREFIX => REPLY1@REPLY2@" (lines starting with # and blank lines are ignored); args[1] is
	 * the port, 8088 if absent. Each received and sent message is printed.
	 */
	public static void main(String[] args) throws IOException
	{
		if (args.length < 1)
		{
			System.err.println("usage: LobbyServer SCRIPT [PORT]");
			System.exit(2);
		}
		final int port = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
		final LobbyServer server = new LobbyServer(port);
		for (String line : Files.readAllLines(Paths.get(args[0]), CHARSET))
		{
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			final int arrow = line.indexOf("=>");
			if (arrow < 0)
			{
				System.err.println("ignored script line: " + line);
				continue;
			}
			final String prefix = line.substring(0, arrow).trim();
			final List<String> replies = new ArrayList<String>();
			for (String reply : line.substring(arrow + 2).trim().split("@"))
			{
				if (!reply.isEmpty())
					replies.add(reply);
			}
			server.on(prefix, replies.toArray(new String[0]));
			System.out.println("rule: " + prefix + " => " + replies);
		}
		server.echo = System.out;
		System.out.println("lobby server listening on 127.0.0.1:" + port);
		// Serves until the process is stopped.
		try
		{
			server.acceptThread.join();
		}
		catch (InterruptedException e)
		{
		}
		server.close();
	}
}
