/*
 * Returns a download URL for a recorded audio file. The telephone-list record with the given
 * serial number is joined to its attachment to find a file id, which is then passed to the
 * image-management client for page 1.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.pingan.cm.CMFileIndexDTO;
import com.pingan.cm.uploadclient.IMClient;
import com.pingan.cm.uploadclient.IMClientFactory;

public class AudioUrl extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//1.获取参数
		String serialNo = (String) this.getAttribute("serialNo");
		//2.SQL语句
		String sql = "select att.fileid from icr_tellist tel";
		sql += " inner join IMSLRCSDATA.document_url_attach att on tel.phseriano = to_char(att.seq) where tel.serialno='${serialNo}'";
		// The ${serialNo} placeholder is replaced with the quote-escaped serial before the query
		// runs.
		sql = sql.replace("${serialNo}",escapeLiteral(serialNo));
		//3.执行SQL,获取对应的fileId
		String fileid = null;
		fileid = Sqlca.getString(sql);
		//4.调用IMClient的方法获取音频文件url
		String imageUrl = getImageUrl(fileid, 1);
		//5.返回音频文件url
		return imageUrl;
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 获取音频文件的URL
	 * @param fileId fileid
	 * @param pageId 页码
	 * @return 音频文件的URL，fileId为空时返回空串
	 * @throws Exception 
	 */
	private String getImageUrl(String fileId, int pageId) throws Exception {
		// A null or empty id returns an empty string without creating a client. Otherwise a
		// CMFileIndexDTO naming the file id, the page and a fixed document name is passed to
		// download, and its result is returned.
		String url = "";
		if (fileId == null || "".equals(fileId)) {
			return "";
		}
		try {
			// 获取IMClient
			IMClient imclient = null;
			IMClientFactory imf = IMClientFactory.getInstance();
			imclient = imf.getIMClient();

			// 构建文件索引
			CMFileIndexDTO fileIndexDTO = new CMFileIndexDTO();
			fileIndexDTO.setUniqueFileId(fileId);
			fileIndexDTO.setPageid(pageId);
			fileIndexDTO.setDocName("音频文件");
			url = imclient.download(fileIndexDTO);
		} catch (Exception e) {
			throw e;
		}

		return url;
	}
}
