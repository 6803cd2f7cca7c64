/*
 * A minimal SMTP receiver for tests: the constructor binds the port and starts a daemon thread
 * that serves one connection at a time. Every command is answered 250 except DATA, whose body
 * lines are kept in messages, and QUIT, which ends the connection. close stops the loop.
 */
package com.velvora.app.TimerTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: an SMTP receiver on the port of etc/are.xml (MAIL_SERVERPORT) keeping each message's DATA text. */
public class SmtpSink implements AutoCloseable {
	/**
	 * A copy-on-write list, because the listener thread adds to it while the test thread reads it.
	 */
	public final List<String> messages = new CopyOnWriteArrayList<String>();
	private final ServerSocket server;
	private final Thread listener;

	public SmtpSink(int port) throws Exception {
		server = new ServerSocket(port);
		Thread t = listener = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					out.print("220 sink\r\n"); out.flush();
					// A null line means the client closed the connection; the loop then goes back
					// to accept.
					for (String line; (line = in.readLine()) != null;) {
						String cmd = line.toUpperCase();
						if (cmd.startsWith("DATA")) {
							out.print("354 go\r\n"); out.flush();
							StringBuilder data = new StringBuilder();
							// Body lines are read up to a line that is a lone "." and stored
							// without that terminator; a dot doubled at the start of a line is
							// kept as received.
							for (String l; (l = in.readLine()) != null && !l.equals(".");) data.append(l).append('\n');
							messages.add(data.toString());
							out.print("250 ok\r\n");
						} else if (cmd.startsWith("QUIT")) {
							out.print("221 bye\r\n"); out.flush();
							break;
						} else out.print("250 ok\r\n");
						out.flush();
					}
				} catch (Exception e) {
					// closed
				}
			}
		});
		// Daemon, so a sink that is never closed does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	public void close() throws Exception {
		// Closing the socket makes the blocked accept throw; the catch swallows it and isClosed
		// ends the loop.
		server.close();
		listener.join(2000); // the port is free once the accept loop has left
	}
}
