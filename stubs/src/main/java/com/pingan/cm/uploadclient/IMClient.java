/* Stand-in for the content server SDK's client (com.pingan.cm.uploadclient.IMClient): the download address of a
 * stored file's page, on the content server of the setting IM.DownloadURL in SZPAB_EI_ENV.properties (this machine). */
package com.pingan.cm.uploadclient;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Properties;

import com.paic.im.digestservice.biz.service.ejb.IMDigestServiceEJB;
import com.pingan.cm.CMFileIndexDTO;
import com.pingan.cm.exception.UploadException;

public class IMClient implements IMDigestServiceEJB {
	public String download(CMFileIndexDTO dto) throws UploadException {
		if (dto.getUniqueFileId() == null || dto.getUniqueFileId().length() == 0) throw new UploadException("no file id");
		try {
			Properties p = new Properties();
			InputStream in = IMClient.class.getClassLoader().getResourceAsStream("SZPAB_EI_ENV.properties");
			if (in != null) {
				try { p.load(in); } finally { in.close(); }
			}
			String base = p.getProperty("IM.DownloadURL");
			if (base == null || base.length() == 0) throw new UploadException("IM.DownloadURL is not set in SZPAB_EI_ENV.properties");
			StringBuilder url = new StringBuilder(base).append("?uniqueFileId=").append(URLEncoder.encode(dto.getUniqueFileId(), "UTF-8"))
					.append("&pageId=").append(dto.getPageid());
			if (dto.getDocName() != null) url.append("&docName=").append(URLEncoder.encode(dto.getDocName(), "UTF-8"));
			if (dto.getAppName() != null) url.append("&appName=").append(URLEncoder.encode(dto.getAppName(), "UTF-8"));
			if (dto.getAttachment() != null) url.append("&disposition=").append(URLEncoder.encode(dto.getAttachment(), "UTF-8"));
			return url.toString();
		} catch (UploadException e) {
			throw e;
		} catch (Exception e) {
			throw new UploadException(e.getMessage());
		}
	}
}
