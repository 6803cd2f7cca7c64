/* Stand-in for the BEIS SDK's socket link (com.bob.esb.beis.helper.communication.CommunicationHelper): writes the
 * message to host:port (settings BJURL/BJPORT; a URL there gives its host), then reads the reply until the peer closes.
 * interval is not used by this stand-in. */
package com.bob.esb.beis.helper.communication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class CommunicationHelper {
	public static byte[] sendMessage(byte[] message, String host, int port, int interval, int timeout, int bufferSize)
			throws Exception {
		if (host != null && host.contains("://")) host = URI.create(host).getHost();
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), timeout);
			s.setSoTimeout(timeout);
			s.getOutputStream().write(message);
			s.getOutputStream().flush();
			s.shutdownOutput();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[bufferSize];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.size() == 0 ? null : out.toByteArray();
		}
	}
}
