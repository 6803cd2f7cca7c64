/*
 * Stand-in for the BFTS file-transfer client SDK (com.pingan.bfts.bftscore.client.FileClient): copy moves one file
 * between this machine and the file server named in the settings (host, port, user, password); a server side is
 * written "ftps://host:port/path" and is reached over FTP (binary) through the JDK's ftp: URL handler. A target that
 * is a directory (a local one, or either ending in "/") receives the file under its own name; a local one is made, and
 * so are a server target's folders (MKD, as the transfer makes them).
 */
package com.pingan.bfts.bftscore.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FileClient implements IAccess {
	private final FileAccessConfig config;

	private FileClient(FileAccessConfig config) {
		this.config = config;
	}

	public static IAccess createFileClient(FileAccessConfig config) {
		return new FileClient(config);
	}

	public void open() {
		log("open " + config.host + ":" + config.port);
	}

	public Reply copy(String source, String target) throws Exception {
		boolean remoteSource = isRemote(source);
		if (!remoteSource && target.endsWith("/")) target += new File(source).getName();
		File local = new File(remoteSource ? target : source);
		if (remoteSource && target.endsWith("/")) local.mkdirs();
		if (remoteSource && local.isDirectory()) local = new File(local, new File(path(source)).getName());
		if (!remoteSource && isRemote(target)) makeFolders(path(target));
		try (InputStream in = remoteSource ? connect(source).getInputStream() : new FileInputStream(local);
				OutputStream out = remoteSource ? new FileOutputStream(local) : isRemote(target) ? connect(target).getOutputStream() : new FileOutputStream(target)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		}
		log("copied " + source + " -> " + target);
		return new Reply(true, "OK");
	}

	public void close() {
		log("close " + config.host + ":" + config.port);
	}

	private static boolean isRemote(String url) {
		return url.startsWith("ftps://") || url.startsWith("ftp://");
	}

	private static String path(String url) {
		String rest = url.substring(url.indexOf("://") + 3);
		int slash = rest.indexOf('/');
		return slash < 0 ? "" : rest.substring(slash + 1);
	}

	/** Makes the folders of a server path one by one over the FTP control connection (one already there is refused and kept). */
	private void makeFolders(String path) throws Exception {
		if (path.lastIndexOf('/') <= 0) return;
		try (Socket s = new Socket(config.host, config.port); BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			reply(in);
			for (String c : new String[] { "USER " + config.user, "PASS " + config.password }) command(in, out, c);
			for (int i = path.indexOf('/', 1); i > 0; i = path.indexOf('/', i + 1)) command(in, out, "MKD " + path.substring(0, i));
			command(in, out, "QUIT");
		}
	}

	private static void command(BufferedReader in, PrintWriter out, String line) throws Exception {
		out.print(line + "\r\n");
		out.flush();
		reply(in);
	}

	/** One FTP reply (a multi-line one ends with its code and a space). */
	private static void reply(BufferedReader in) throws Exception {
		String line = in.readLine();
		if (line != null && line.length() > 3 && line.charAt(3) == '-') for (String end = line.substring(0, 3) + " "; !in.readLine().startsWith(end););
	}

	private URLConnection connect(String url) throws Exception {
		String u = "ftp://" + URLEncoder.encode(config.user, "UTF-8") + ":" + URLEncoder.encode(config.password, "UTF-8") + "@"
				+ config.host + ":" + config.port + "/" + path(url) + ";type=i";
		URLConnection c = new URL(u).openConnection();
		c.setConnectTimeout(30000);
		return c;
	}

	private void log(String s) {
		if (config.logAdapter != null) config.logAdapter.info(s);
	}
}
