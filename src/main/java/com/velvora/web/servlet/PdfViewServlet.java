/*
 * Serves a document fetched from a remote file store to the browser. service first checks the
 * session, then turns the urlCode parameter into a download request. The download returns a
 * location string, which is opened as a URL and whose bytes are copied to the response under the
 * requested content type, PDF by default. When no location comes back, or any step throws, a short
 * GBK text message is written instead.
 */
package com.velvora.web.servlet;

import com.velvora.are.util.DataConvert;
import com.pingan.cm.CMFileIndexDTO;
import com.pingan.cm.uploadclient.IMClientFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PdfViewServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final String sContentType = "application/pdf";

	/**
	 * Any exception ends in the catch block, including the one thrown when the session check
	 * fails. That block switches the response to text/html and writes the failure text followed by
	 * the exception message.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			
			HttpSession session = request.getSession(true);
			if(session == null || session.getAttributeNames() == null) {
				throw new Exception("------Timeout------");
			}

			request.setCharacterEncoding("GBK");
			response.setContentType(sContentType+";charset=GBK");
			// An absent or empty ContentType parameter falls back to application/pdf; the chosen
			// type is applied only when a file is actually streamed.
			String sFileContentType = DataConvert.toString(request.getParameter("ContentType"));
			if ("".equals(sFileContentType)) {
				sFileContentType = sContentType;
			}

			String sUrlCode = DataConvert.toString(request.getParameter("urlCode"));
			System.out.println("[PdfViewServlet]"+sFileContentType+":"+sUrlCode);
			String sLocalFile = "";
			
			// With no urlCode the download is skipped, sLocalFile stays empty and the not-found
			// branch below runs.
			if (!"".equals(sUrlCode)) {
				// Only the unique file id varies per request; page 1, the document name,
				// application name and attachment type are fixed.
				CMFileIndexDTO fileIndexDTO = new CMFileIndexDTO();
				fileIndexDTO.setUniqueFileId(sUrlCode);//登记的uniqueFileId
				fileIndexDTO.setPageid(1);
				fileIndexDTO.setDocName("电子保单.pdf");//上传的文档名称
				fileIndexDTO.setAppName("trust");//应用名称
				fileIndexDTO.setAttachment("attachment");//文档类型
				sLocalFile=IMClientFactory.getInstance().getIMClient().download(fileIndexDTO);
			}
			System.out.println("电子保单路径：============"+sLocalFile);
			if(!"".equals(sLocalFile)){

				// The string returned by download must be a URL the server can open; a malformed
				// value throws and reaches the catch block.
				URL url = new URL(sLocalFile);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				DataInputStream dis = new DataInputStream(conn.getInputStream());
				response.setContentType(sFileContentType + ";charset=GBK");
				response.setHeader("X-Content-Type-Options", "nosniff");
				ServletOutputStream out = response.getOutputStream();
				// 缓冲区
				byte[] buffer = new byte[10240];
				int numofbytes = 0;
				// read returns -1 at end of stream, ending the loop, and each pass forwards at
				// most 10240 bytes, so a 25000-byte file takes writes of 10240, 10240 and 4480
				// bytes.
				while ((numofbytes = dis.read(buffer)) > 0) {
					out.write(buffer, 0, numofbytes);
				}
				out.flush();
				out.close();
				
			}else{
				response.setContentType("text/html;charset=GBK");
				System.out.println("文件不存在！");
				String saErrorMessage = "文件不存在！";

				PrintWriter out = response.getWriter();

				out.println(saErrorMessage);
				out.close();
	
			}
		} catch (Exception e) {
			System.out.println("[PdfViewServlet-ERR]" + e.toString());
			e.printStackTrace();
			response.setContentType("text/html;charset=GBK");
			String saErrorMessage = "获取文件失败！";

			PrintWriter out = response.getWriter();

			out.println(saErrorMessage + e.getMessage());
			out.close();

		}
	}

	public String getServletInfo() {
		return "This is a PDFfile save servlet!";
	}

}
