/*
 * Stand-in for the outside file store that com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl calls over HTTP
 * (ARE FileStoreURL, or a unit's EnvironUrl): served in the web app under /DSPM/filestore/api/*.do. Files are kept in
 * the folder of the init-param "root" (web.xml; default target/filestore), each as <fileId>.<extensionName>.
 * init.do; newFile.do?storageTime&extensionName (answers the new fileId); getFileInfo.do?fileId (JSON fileId,
 * fullPath, auth, effectDate, shareFile; empty when unknown or expired); loadFileData.do?fileId (base64 content);
 * saveFileData.do (POST fileId, dataString base64); shareFile.do?fileId&shareSeconed&auth (answers a key that the
 * other calls take in place of the fileId until shareSeconed seconds have passed, with that auth).
 */
package com.seldetia.filestore.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;

import com.alibaba.fastjson.JSONObject;

public class FileStoreStandIn extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/** share key -> {fileId, auth, expiry millis} */
	private final Map<String, String[]> shares = new ConcurrentHashMap<String, String[]>();
	private File root;

	public void init() {
		String r = getInitParameter("root");
		root = new File(r == null || r.length() == 0 ? "target/filestore" : r);
		root.mkdirs();
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/plain;charset=UTF-8");
		String call = request.getPathInfo() == null ? "" : request.getPathInfo();
		String answer = "";
		if (call.endsWith("/init.do")) {
			root.mkdirs();
			answer = "ok";
		} else if (call.endsWith("/newFile.do")) {
			String ext = request.getParameter("extensionName");
			answer = UUID.randomUUID().toString().replace("-", "");
			new File(root, answer + "." + (ext == null ? "" : ext.replace("/", "").replace("\\", ""))).createNewFile();
		} else if (call.endsWith("/shareFile.do")) {
			String[] file = find(request.getParameter("fileId"));
			if (file == null) {
				response.sendError(404, "no file " + request.getParameter("fileId"));
				return;
			}
			long seconds = Long.parseLong(request.getParameter("shareSeconed"));
			String auth = request.getParameter("auth");
			answer = "S" + UUID.randomUUID().toString().replace("-", "");
			shares.put(answer, new String[] { file[0], auth == null ? "r" : auth, String.valueOf(System.currentTimeMillis() + seconds * 1000) });
		} else {
			String[] file = find(request.getParameter("fileId"));
			if (call.endsWith("/getFileInfo.do")) {
				if (file != null) {
					JSONObject info = new JSONObject();
					info.put("fileId", request.getParameter("fileId"));
					info.put("fullPath", file[1]);
					info.put("auth", file[2]);
					info.put("shareFile", file[3] != null);
					if (file[3] != null) info.put("effectDate", new Date(Long.parseLong(file[3])));
					answer = info.toJSONString();
				}
			} else if (file == null) {
				response.sendError(404, "no file " + request.getParameter("fileId"));
				return;
			} else if (call.endsWith("/loadFileData.do") && file[2].indexOf('r') >= 0) {
				answer = DatatypeConverter.printBase64Binary(Files.readAllBytes(new File(file[1]).toPath()));
			} else if (call.endsWith("/saveFileData.do") && file[2].indexOf('w') >= 0) {
				// the client posts the base64 text unescaped: a form decoder has turned its '+' into ' '
				String data = request.getParameter("dataString");
				Files.write(new File(file[1]).toPath(), DatatypeConverter.parseBase64Binary(data == null ? "" : data.replace(' ', '+')));
				answer = "ok";
			} else {
				response.sendError(403, call + " not allowed on " + request.getParameter("fileId"));
				return;
			}
		}
		response.getWriter().write(answer);
	}

	/** {fileId, full path, auth, expiry or null} of a fileId or a live share key; null when none. */
	private String[] find(String id) {
		if (id == null || id.length() == 0) return null;
		String auth = "rw", expiry = null;
		String[] share = shares.get(id);
		if (share != null) {
			if (Long.parseLong(share[2]) < System.currentTimeMillis()) {
				shares.remove(id);
				return null;
			}
			id = share[0];
			auth = share[1];
			expiry = share[2];
		}
		File[] files = root.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().startsWith(id + ".")) return new String[] { id, files[i].getAbsolutePath(), auth, expiry };
		}
		return null;
	}
}
