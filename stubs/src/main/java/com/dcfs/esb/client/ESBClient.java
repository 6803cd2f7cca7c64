/* Stand-in for the ESB client SDK (com.dcfs.esb.client.ESBClient): posts the packed request to the service bus
 * address of the setting ESBClient.URL in SZPAB_EI_ENV.properties (on this machine) and unpacks the reply. */
package com.dcfs.esb.client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import com.dc.eai.data.CompositeData;
import com.dcfs.esb.client.converter.PackUtil;

public class ESBClient {
	public static CompositeData request(CompositeData request) throws Exception {
		Properties p = new Properties();
		InputStream in = ESBClient.class.getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties");
		if (in != null) {
			try { p.load(in); } finally { in.close(); }
		}
		String url = p.getProperty("ESBClient.URL");
		if (url == null || url.length() == 0) throw new Exception("ESBClient.URL is not set in SZPAB_EI_ENV.properties");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try { out.write(PackUtil.pack(request)); } finally { out.close(); }
		if (conn.getResponseCode() != 200) throw new Exception("ESB answered HTTP " + conn.getResponseCode());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream rin = conn.getInputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = rin.read(buf)) > 0;) body.write(buf, 0, n);
		} finally { rin.close(); }
		return PackUtil.unpack(body.toByteArray());
	}
}
