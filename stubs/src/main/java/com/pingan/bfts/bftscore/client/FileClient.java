/*
 * Stand-in for the BFTS file-transfer client SDK (com.pingan.bfts.bftscore.client.FileClient): copy moves one file
 * between this machine and the file server named in the settings (host, port, user, password); a server side is
 * written "ftps://host:port/path" and is reached over FTP (binary) through the JDK's ftp: URL handler. A target that
 * is a directory (a local one, or either ending in "/") receives the file under its own name; a local one is made.
 */
package com.pingan.bfts.bftscore.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
