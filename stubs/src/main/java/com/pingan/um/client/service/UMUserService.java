/* Stand-in for the user directory SDK's user queries (com.pingan.um.client.service.UMUserService): asks the directory
 * at the search address (GET ?userId=&vUserId=&vUserPassword=); HTTP 404 means no such user, a found user's answer is
 * one "TYPE=name" principal a line. */
package com.pingan.um.client.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.pingan.um.client.dto.UMPrincipal;
import com.pingan.um.client.exception.UMException;

public class UMUserService {
	private final ServiceConfig config;

	UMUserService(ServiceConfig config) {
		this.config = config;
	}

	public UMUser queryUserById(String userId) throws UMException {
		try {
			String q = "?userId=" + URLEncoder.encode(userId, "UTF-8") + "&vUserId=" + URLEncoder.encode(String.valueOf(config.vUserID), "UTF-8")
					+ "&vUserPassword=" + URLEncoder.encode(String.valueOf(config.vUserPassword), "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(config.searchUrl + q).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() == 404) return null;
			if (conn.getResponseCode() != 200) throw new UMException("user directory answered HTTP " + conn.getResponseCode());
			UMUser user = new UMUser(userId);
			BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				for (String line; (line = r.readLine()) != null;) {
					int i = line.indexOf('=');
					if (i > 0) user.getUMSubject().addPrincipal(new UMPrincipal(line.substring(0, i).trim(), line.substring(i + 1).trim()));
				}
			} finally {
				r.close();
			}
			return user;
		} catch (UMException e) {
			throw e;
		} catch (Exception e) {
			throw new UMException(e.getMessage());
		}
	}
}
