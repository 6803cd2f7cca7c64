/*
 * Provides static file-store operations (create, overwrite, read and share files) backed by a
 * remote HTTP file service, and routes every call through the shared isWin flag to either Impl or
 * DevImpl. Impl asks the service for a file's record, checks its auth string, then reads or writes
 * the reported full path directly on this machine's file system. DevImpl instead downloads the
 * file content as base64 text into a copy under devTempPath, works on that copy, and uploads it
 * again as base64 after each write. FileStoreSAO builds the service request paths and performs GET
 * and POST calls against fileStoreURL, while FileCopyUtils does all stream and file copying. init
 * creates the temp directory that DevImpl writes into and calls the service's init endpoint.
 */
package com.seldetia.filestore.impl;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

public class CommonFileStoreDAOStaticImpl {

	/**
	 * Defaults to true, so every dispatcher below routes to DevImpl unless getInstance(false, ...)
	 * or a direct assignment changes it; the flag is read again on each call, so changing it
	 * switches backends for later calls.
	 */
	public static boolean isWin=true;
	
	/**
	 * Base URL that FileStoreSAO prefixes to every service path; the property value wins, and the
	 * built-in default applies only when the property is absent.
	 */
	public static String fileStoreURL = com.velvora.are.ARE.getProperty("FileStoreURL", "http://10.1.112.108:8080");
	/**
	 * HttpURLConnection takes milliseconds, so 300000 allows five minutes to connect and five
	 * minutes for each read.
	 */
	public static int connectTimeout=300000;
	public static int readTimeout=300000;
	
	/**
	 * Relative path, resolved against the process working directory; DevImpl places every local
	 * copy directly in it.
	 */
	public static String devTempPath="./tmp/";

	/**
	 * The directory is created only in dev mode, because only DevImpl writes local copies; the
	 * service init call then throws a RuntimeException if the request fails.
	 */
	public static void init(){
		if(isWin){
			File f=new File(devTempPath);
			if(!f.exists()||!f.isDirectory()){
				f.mkdirs();
			}
		}
		FileStoreSAO.init();
	}
	
	/**
	 * Created lazily by getInstance; it holds no state of its own, since the static fields carry
	 * all settings.
	 */
	private static CommonFileStoreDAOStaticImpl instance;
	/** For callers that reach the static methods through an instance; the store settings stay as they are. */
	public CommonFileStoreDAOStaticImpl(){
	}
	/**
	 * Writes the static fields, so creating this instance changes the backend and service URL for
	 * every static method, not just for this object.
	 */
	private CommonFileStoreDAOStaticImpl(boolean iswin,String url){
		isWin=iswin;
		fileStoreURL=url;
	}

	public static SHARE_AUTH returnEnum() {
		return SHARE_AUTH.r;
	}

	/**
	 * Only the first call's arguments take effect; later calls return the same object and ignore
	 * iswin and url, leaving any values assigned since then in place.
	 */
	public static CommonFileStoreDAOStaticImpl getInstance(boolean iswin,String url) {
		if (null == instance) {
			instance = new CommonFileStoreDAOStaticImpl(iswin,url);
		}
		return instance;
	}
	
	/**
	 * 创建一个文件，并返回其ID。
	 */
	public static String newFile(String storageTime,String extensionName) {
		// Each public static operation below follows this same pattern, delegating unchanged to
		// DevImpl when isWin is true and to Impl otherwise.
		if(isWin){
			return DevImpl.newFile(storageTime, extensionName);
		}else{
			return Impl.newFile(storageTime, extensionName);
		}
	}
	
	/**
	 * 创建一个文件，并返回其ID。
	 */
	public static String newFile(String extensionName) {
		if(isWin){
			return DevImpl.newFile(extensionName);
		}else{
			return Impl.newFile(extensionName);
		}
	}

	/**
	 * 直接修改文件。
	 */
	public static void modifyFile(String fileId, File file) {
		if(isWin){
			DevImpl.modifyFile(fileId, file);
		}else{
			Impl.modifyFile(fileId, file);
		}
	}

	/**
	 * 直接修改文件。
	 */
	public static void modifyFile(String fileId, byte[] bytes) {
		if(isWin){
			DevImpl.modifyFile(fileId, bytes);
		}else{
			Impl.modifyFile(fileId, bytes);
		}
	}

	/**
	 * 直接修改文件。
	 */
	public static void modifyFile(String fileId, InputStream in) {
		if(isWin){
			DevImpl.modifyFile(fileId, in);
		}else{
			Impl.modifyFile(fileId, in);
		}
	}

	/**
	 * 直接修改文件。返回的outputStream请调用者自行释放资源
	 */
	public static OutputStream modifyFile(String fileId) {
		// In dev mode the returned stream uploads the file to the service only when closed, so a
		// caller that never closes it leaves the stored file unchanged.
		if(isWin){
			return DevImpl.modifyFile(fileId);
		}else{
			return Impl.modifyFile(fileId);
		}
	}

	/**
	 * 复制文件到本地文件，fileId的文件必须存在。
	 */
	public static void loadFileToLocalFile(String fileId, File file) {
		if(isWin){
			DevImpl.loadFileToLocalFile(fileId, file);
		}else{
			Impl.loadFileToLocalFile(fileId, file);
		}
	}

	/**
	 * 复制文件内容到byte数组，fileId的文件必须存在。
	 */
	public static byte[] loadFileAsbyteArray(String fileId) {
		if(isWin){
			return DevImpl.loadFileAsbyteArray(fileId);
		}else{
			return Impl.loadFileAsbyteArray(fileId);
		}
	}
	
	/**
	 * 获取文件的inputStream，fileId的文件必须存在。返回的InputStream请调用者自行释放资源
	 */
	public static InputStream loadFileAsInputStream(String fileId) {
		if(isWin){
			return DevImpl.loadFileAsInputStream(fileId);
		}else{
			return Impl.loadFileAsInputStream(fileId);
		}
	}
	


	/**
	 * shareFile maps these values to the auth strings "r", "w" and "rw" sent to the service.
	 */
	public static enum SHARE_AUTH {
		r, w, rw;
	}

	public static enum SHARE_NET {
		i, o;
	}

	/**
	 * 根据权限分享文件,返回的key是用于访问文件的key，有效期为shareSeconed秒。
	 */
	public static String shareFile(String fileId, int shareSeconed,
			SHARE_AUTH auth) {
		if(isWin){
			return DevImpl.shareFile(fileId,shareSeconed, auth);
		}else{
			return Impl.shareFile(fileId, shareSeconed, auth);
		}
	}

	/**
	 * 以SHARE_AUTH.r权限分享文件,返回的key是用于访问文件的key，有效期为十秒。
	 */
	public static String shareFile(String fileId) {
		if(isWin){
			return DevImpl.shareFile(fileId);
		}else{
			return Impl.shareFile(fileId);
		}
	}

	public static String shareFileByURL(String fileId, int shareSeconed,
			String contentType, SHARE_NET net) {
		if(isWin){
			return DevImpl.shareFileByURL(fileId, shareSeconed, contentType, net);
		}else{
			return Impl.shareFileByURL(fileId, shareSeconed, contentType, net);
		}
	}

	/**
	 * Uses the full path from the service record as a path on the local file system, so it works
	 * only where that path is reachable from this process.
	 */
	public static class Impl {
		/**
		 * 创建一个文件，并返回其ID。
		 */
		public static String newFile(String storageTime,String extensionName) {
			return FileStoreSAO.newFile(storageTime, extensionName);
		}
		
		/**
		 * 创建一个文件，并返回其ID。
		 */
		public static String newFile(String extensionName) {
			// "10m" is passed to the service unchanged as the storage time.
			return newFile("10m", extensionName);
		}

		/**
		 * Fails when the service returns no record; the auth check looks for the letter 'r'
		 * anywhere in the string, so both "r" and "rw" pass.
		 */
		protected static FileInfo getAndcheckIfFileCanRead(String fileId) {
			FileInfo fi = FileStoreSAO.getFileInfo(fileId);
			if (fi == null)
				throw new RuntimeException(
						"the file is not exist or the file has been invalid!");

			if (fi.getAuth().indexOf('r') < 0)
				throw new RuntimeException("the file can not be write!");

			return fi;
		}

		protected static FileInfo getAndcheckIfFileCanWrite(String fileId) {
			FileInfo fi = FileStoreSAO.getFileInfo(fileId);
			if (fi == null)
				throw new RuntimeException(
						"the file is not exist or the file has been invalid!");

			// Looks for 'w' anywhere in the auth string, so "w" and "rw" both pass.
			if (fi.getAuth().indexOf('w') < 0)
				throw new RuntimeException("the file can not be write!");
			return fi;
		}

		/**
		 * 直接修改文件。
		 */
		public static void modifyFile(String fileId, File file) {
			FileInfo fi = getAndcheckIfFileCanWrite(fileId);
			try {
				// FileOutputStream truncates the target, so the stored file is replaced as a
				// whole; copy closes both streams when it finishes.
				FileCopyUtils.copy(file, new File(fi.getFullPath()));
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.modifyFile.exception", e);
			}
		}

		/**
		 * 直接修改文件。
		 */
		public static void modifyFile(String fileId, byte[] bytes) {
			FileInfo fi = getAndcheckIfFileCanWrite(fileId);
			try {
				FileCopyUtils.copy(bytes, new File(fi.getFullPath()));
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.modifyFile.exception", e);
			}
		}

		/**
		 * 直接修改文件。
		 */
		public static void modifyFile(String fileId, InputStream in) {
			FileInfo fi = getAndcheckIfFileCanWrite(fileId);
			try {
				// copy(InputStream, OutputStream) closes both streams, so the caller's stream is
				// closed once this returns.
				FileCopyUtils.copy(in, new FileOutputStream(new File(
						fi.getFullPath())));
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.modifyFile.exception", e);
			}
		}

		/**
		 * 直接修改文件。返回的outputStream请调用者自行释放资源
		 */
		public static OutputStream modifyFile(String fileId) {
			FileInfo fi = getAndcheckIfFileCanWrite(fileId);
			try {
				// Opening truncates the stored file at once; written bytes reach it only on flush
				// or close, and the caller owns closing.
				return new BufferedOutputStream(new FileOutputStream(new File(
						fi.getFullPath())));
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.modifyFile.exception", e);
			}
		}

		/**
		 * 复制文件到本地文件，fileId的文件必须存在。
		 */
		public static void loadFileToLocalFile(String fileId, File file) {
			FileInfo fi = getAndcheckIfFileCanRead(fileId);
			try {
				FileCopyUtils.copy(new File(fi.getFullPath()), file);
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.loadFileToLocalFile.exception",
						e);
			}
		}

		/**
		 * 复制文件内容到byte数组，fileId的文件必须存在。
		 */
		public static byte[] loadFileAsbyteArray(String fileId) {
			FileInfo fi = getAndcheckIfFileCanRead(fileId);
			try {
				File file = new File(fi.getFullPath());
				byte[] bs = new byte[(int) file.length()];
				// Reads the whole file into memory, so the array is as large as the file.
				return FileCopyUtils.copyToByteArray(file);
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.loadFileAsbyteArray.exception",
						e);
			}
		}
		
		/**
		 * 获取文件的inputStream，fileId的文件必须存在。返回的InputStream请调用者自行释放资源
		 */
		public static InputStream loadFileAsInputStream(String fileId) {
			FileInfo fi = getAndcheckIfFileCanRead(fileId);
			try {
				// Opened only after the read check passes; the caller owns closing it.
				return new BufferedInputStream(new FileInputStream(new File(fi.getFullPath()))); 
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.loadFileAsbyteArray.exception",
						e);
			}
		}
		

		/**
		 * 根据权限分享文件,返回的key是用于访问文件的key，有效期为shareSeconed秒。
		 */
		public static String shareFile(String fileId, int shareSeconed,
				SHARE_AUTH auth) {
			FileInfo fi = null;
			String authString = null;
			// A null auth fails both comparisons and falls through to "rw".
			if (auth == SHARE_AUTH.r) {
				authString = "r";
			} else if (auth == SHARE_AUTH.w) {
				authString = "w";
			} else {
				authString = "rw";
			}
			// The service's response body, with line breaks removed by httpGet, is returned as the
			// share key.
			return FileStoreSAO.shareFile(fileId, shareSeconed, authString);
		}

		/**
		 * 以SHARE_AUTH.r权限分享文件,返回的key是用于访问文件的key，有效期为十秒。
		 */
		public static String shareFile(String fileId) {
			return shareFile(fileId, 10, SHARE_AUTH.r);
		}

		public static String shareFileByURL(String fileId, int shareSeconed,
				String contentType, SHARE_NET net) {
			throw new RuntimeException("该方法还未实现！");
		}
	}

	/**
	 * Works on a local copy under devTempPath that is synced with the store as base64 data.
	 */
	private static class DevImpl {
		/**
		 * 创建一个文件，并返回其ID。
		 */
		public static String newFile(String storageTime,String extensionName) {
			return FileStoreSAO.newFile(storageTime, extensionName);
		}
		
		/**
		 * 创建一个文件，并返回其ID。
		 */
		public static String newFile(String extensionName) {
			return newFile("10m", extensionName);
		}

		/**
		 * Cuts after the last '/' or '\\', whichever comes later: for "a/b\\c.txt" the indexes are
		 * 1 and 3, max is 3, giving "c.txt"; with no separator the whole string is returned.
		 */
		public static String getFileNameWithoutPath(String fullname) {
			int index = Math.max(fullname.lastIndexOf("/"),
					fullname.lastIndexOf("\\"));
			if (index == -1)
				return fullname;
			else
				return fullname.substring(index + 1);
		}

		/**
		 * Fetches the content as base64 text and rewrites fi's fullPath to devTempPath plus the
		 * bare file name, so every later step in the same call, including copyToNasFile, uses the
		 * local copy.
		 */
		protected static void copyToLocalTmpFile(FileInfo fi) {
			String data = FileStoreSAO.loadFileData(fi.getFileId());
			fi.setFullPath(devTempPath + getFileNameWithoutPath(fi.getFullPath()));
			File file = new File(fi.getFullPath());
			try {
				// A null or empty response takes the createNewFile branch instead of base64
				// decoding.
				if (data == null || data.length() == 0) {
					file.createNewFile();
				} else {
					FileCopyUtils.copy(DatatypeConverter.parseBase64Binary(data), file);
				}
			} catch (IOException e) {
				throw new RuntimeException("copy file fail!", e);
			}
		}

		/**
		 * Reads the local copy whole, encodes it as base64 and posts it to the service; it must
		 * run only after the local write is closed, or the upload could miss bytes.
		 */
		protected static void copyToNasFile(FileInfo fi) {
			File file = new File(fi.getFullPath());
			try {
				byte[] bytes = FileCopyUtils.copyToByteArray(file);
				String data = DatatypeConverter.printBase64Binary(bytes);
				FileStoreSAO.saveFileData(fi.getFileId(), data);
			} catch (IOException e) {
				throw new RuntimeException("copy file fail!", e);
			}
		}

		protected static FileInfo getAndcheckIfFileCanRead(String fileId) {
			FileInfo fi = FileStoreSAO.getFileInfo(fileId);
			if (fi == null)
				throw new RuntimeException(
						"the file is not exist or the file has been invalid!");

			if (fi.getAuth().indexOf('r') < 0)
				throw new RuntimeException("the file can not be write!");

			// The download happens before the record is returned, so read operations work on fresh
			// local content.
			copyToLocalTmpFile(fi);
			return fi;
		}

		protected static FileInfo getAndcheckIfFileCanWrite(String fileId) {
			FileInfo fi = FileStoreSAO.getFileInfo(fileId);
			if (fi == null)
				throw new RuntimeException(
						"the file is not exist or the file has been invalid!");

			if (fi.getAuth().indexOf('w') < 0)
				throw new RuntimeException("the file can not be write!");
			// Downloads even for writes, because this call is what points fi's fullPath at the
			// local copy the write will target.
			copyToLocalTmpFile(fi);
			return fi;
		}

		/**
		 * 直接修改文件。
		 */
		public static void modifyFile(String fileId, File file) {
			FileInfo fi = getAndcheckIfFileCanWrite(fileId);
			try {
				FileCopyUtils.copy(file, new File(fi.getFullPath()));
				// Runs after copy returns, since copy has already flushed and closed the local
				// file.
				copyToNasFile(fi);
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.modifyFile.exception", e);
			}
		}

		/**
		 * 直接修改文件。
		 */
		public static void modifyFile(String fileId, byte[] bytes) {
			FileInfo fi = getAndcheckIfFileCanWrite(fileId);
			try {
				FileCopyUtils.copy(bytes, new File(fi.getFullPath()));
				copyToNasFile(fi);
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.modifyFile.exception", e);
			}
		}

		/**
		 * 直接修改文件。
		 */
		public static void modifyFile(String fileId, InputStream in) {
			FileInfo fi = getAndcheckIfFileCanWrite(fileId);
			try {
				FileCopyUtils.copy(in, new FileOutputStream(new File(
						fi.getFullPath())));
				copyToNasFile(fi);
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.modifyFile.exception", e);
			}
		}

		/**
		 * Lets the stream-based modifyFile reach the service: the upload happens in close instead
		 * of in the method that opened the stream.
		 */
		protected static class AutoCopyToNasFileOutputStream extends
				FileOutputStream {
			protected FileInfo fi = null;

			public AutoCopyToNasFileOutputStream(FileInfo fi)
					throws FileNotFoundException {
				super(fi.getFullPath());
				this.fi = fi;
			}

			@Override
			public void close() throws IOException {
				// The file is closed first so every byte is on disk before copyToNasFile reads it
				// back.
				super.close();
				copyToNasFile(fi);
			}
		}

		public static OutputStream modifyFile(String fileId) {
			FileInfo fi = getAndcheckIfFileCanWrite(fileId);
			try {
				// Closing the BufferedOutputStream flushes into this stream and then closes it,
				// which triggers the upload.
				return new BufferedOutputStream(
						new AutoCopyToNasFileOutputStream(fi));
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.modifyFile.exception", e);
			}
		}

		public static void loadFileToLocalFile(String fileId, File file) {
			FileInfo fi = getAndcheckIfFileCanRead(fileId);
			try {
				// Copies from the local copy that getAndcheckIfFileCanRead has just downloaded.
				FileCopyUtils.copy(new File(fi.getFullPath()), file);
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.loadFileToLocalFile.exception",
						e);
			}
		}

		public static byte[] loadFileAsbyteArray(String fileId) {
			FileInfo fi = getAndcheckIfFileCanRead(fileId);
			try {
				File file = new File(fi.getFullPath());
				return FileCopyUtils.copyToByteArray(file);
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.loadFileAsbyteArray.exception",
						e);
			}
		}
		

		/**
		 * 获取文件的inputStream，fileId的文件必须存在。返回的InputStream请调用者自行释放资源
		 */
		public static InputStream loadFileAsInputStream(String fileId) {
			FileInfo fi = getAndcheckIfFileCanRead(fileId);
			try {
				return new BufferedInputStream(new FileInputStream(new File(fi.getFullPath()))); 
			} catch (IOException e) {
				throw new RuntimeException(
						"CommonFileStoreDAOImpl.loadFileAsbyteArray.exception",
						e);
			}
		}

		/**
		 * Sharing needs no local copy, so this goes straight to the service, with the same
		 * enum-to-string mapping as Impl.
		 */
		public static String shareFile(String fileId, int shareSeconed,
				SHARE_AUTH auth) {
			FileInfo fi = null;
			String authString = null;
			if (auth == SHARE_AUTH.r) {
				authString = "r";
			} else if (auth == SHARE_AUTH.w) {
				authString = "w";
			} else {
				authString = "rw";
			}
			return FileStoreSAO.shareFile(fileId, shareSeconed, authString);
		}

		/**
		 * 以SHARE_AUTH.r权限分享文件,返回的key是用于访问文件的key，有效期为十秒。
		 */
		public static String shareFile(String fileId) {
			return shareFile(fileId, 10, SHARE_AUTH.r);
		}

		public static String shareFileByURL(String fileId, int shareSeconed,
				String contentType, SHARE_NET net) {
			throw new RuntimeException("该方法还未实现！");
		}
	}

	/**
	 * Filled by fastjson from the getFileInfo JSON through the setters; DevImpl also rewrites
	 * fullPath to point at its local copy.
	 */
	private static class FileInfo {
		private String fullPath = null;
		private String fileId = null;
		private String auth = null;
		private Date effectDate = null;
		private boolean isShareFile = false;

		public String getFullPath() {
			return fullPath;
		}

		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}

		public String getFileId() {
			return fileId;
		}

		public void setFileId(String fileId) {
			this.fileId = fileId;
		}

		public String getAuth() {
			return auth;
		}

		public void setAuth(String auth) {
			this.auth = auth;
		}

		public Date getEffectDate() {
			return effectDate;
		}

		public void setEffectDate(Date effectDate) {
			this.effectDate = effectDate;
		}

		public boolean isShareFile() {
			return isShareFile;
		}

		public void setShareFile(boolean isShareFile) {
			this.isShareFile = isShareFile;
		}
	}

	/**
	 * Every call goes through httpGet or httpPost, which prefix fileStoreURL to the path and, on
	 * any exception, print the stack trace and rethrow it wrapped in a RuntimeException.
	 */
	private static class FileStoreSAO {
		
		public static String httpGet(String path){
			try {
				String url = fileStoreURL + path;
				HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
				httpURLConnection.setConnectTimeout(connectTimeout);
				httpURLConnection.setReadTimeout(readTimeout);
				// The same fixed caller header is added to every GET and POST request.
				httpURLConnection.addRequestProperty("DSF-caller", "DSPM");

				StringBuffer sb = new StringBuffer();
				String str = null;
				BufferedReader reader = null;
				try {
					// Lines are joined without separators, so line breaks in the response are
					// dropped: a body "a\nb" comes back as "ab".
					reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
					while ((str = reader.readLine()) != null) {
						sb.append(str);
					}
					reader.close();

					return sb.toString();
				} finally {
					if (reader != null)
						reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
				
		public static String httpPost(String path,String message){
			try {
				HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
						fileStoreURL + path).openConnection();
				// setDoOutput must be set before getOutputStream to allow a request body.
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setConnectTimeout(connectTimeout);
				httpURLConnection.setReadTimeout(readTimeout);
				
				httpURLConnection.addRequestProperty("DSF-caller", "DSPM");

				httpURLConnection.setDoOutput(true);
				httpURLConnection.setDoInput(true);
				
				OutputStream out=httpURLConnection.getOutputStream();
				out.write(message.getBytes("UTF-8"));
				
				StringBuffer sb = new StringBuffer();
				String str = null;
				BufferedReader reader = null;
				try {
					// getInputStream sends the request and throws an IOException on an error
					// status, which ends up wrapped in a RuntimeException.
					reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
					while ((str = reader.readLine()) != null) {
						sb.append(str);
					}
					reader.close();

					return sb.toString();
				} finally {
					if (reader != null)
						reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		
		public static String newFile(String storageTime, String extensionName){
			// Parameters are appended as given: storageTime "10m" and extension "pdf" give
			// "/api/newFile.do?storageTime=10m&extensionName=pdf".
			return httpGet(new StringBuilder().append("/api/newFile.do?storageTime=").append(storageTime).append("&extensionName=").append(extensionName).toString());
		}
		
		public static FileInfo getFileInfo(String fileId){
			String result = httpGet(new StringBuilder().append("/api/getFileInfo.do?fileId=").append(fileId).toString());
			// The JSON body is mapped onto FileInfo through its setters.
			return JSONObject.parseObject(result, FileInfo.class);
		}
		
		public static String shareFile(String fileId,int shareSeconed,String auth){
			return httpGet(new StringBuilder().append("/api/shareFile.do?fileId=").append(fileId).append("&shareSeconed=").append(shareSeconed).append("&auth=").append(auth).toString());
		}
		
		public static String shareFileByURL(String fileId,int shareSeconed,String contentType,String net){
			return httpGet(new StringBuilder().append("/api/shareFileByURL.do?fileId=").append(fileId).append("&shareSeconed=").append(shareSeconed).append("&contentType=").append(contentType).append("&net=").append(net).toString());
		}
		
		public static void init(){
			httpGet("/api/init.do");
		}
		
		public static String loadFileData(String fileId){
			return httpGet(new StringBuilder().append("/api/loadFileData.do?fileId=").append(fileId).toString());
		}
		public static void saveFileData(String fileId,String dataString){
			// Sends the base64 content in a form-style body, "fileId=<id>&dataString=<base64>".
			httpPost(new StringBuilder().append("/api/saveFileData.do").toString(),new StringBuilder().append("fileId=").append(fileId).append("&dataString=").append(dataString).toString());
		}
	}

	/**
	 * copy and copyToByteArray close the streams they are given, while copyS leaves them open.
	 */
	private static class FileCopyUtils {
		public static final int BUFFER_SIZE = 4096;

		/**
		 * Copy the contents of the given input File to the given output File.
		 * 
		 * @param in
		 *            the file to copy from
		 * @param out
		 *            the file to copy to
		 * @return the number of bytes copied
		 * @throws IOException
		 *             in case of I/O errors
		 */
		public static int copy(File in, File out) throws IOException {
			return copy(
					new BufferedInputStream(new FileInputStream(in)),
					new BufferedOutputStream(new FileOutputStream(out)));
		}

		/**
		 * Copy the contents of the given byte array to the given output File.
		 * 
		 * @param in
		 *            the byte array to copy from
		 * @param out
		 *            the output File to copy to
		 * @throws IOException
		 *             in case of I/O errors
		 */
		public static void copy(byte[] in, File out) throws IOException {
			copy(new ByteArrayInputStream(in), new BufferedOutputStream(
					new FileOutputStream(out)));
		}

		/**
		 * Copy the contents of the given input File into a new byte array.
		 * 
		 * @param in
		 *            the file to copy from
		 * @return the new byte array that has been copied to
		 * @throws IOException
		 *             in case of I/O errors
		 */
		public static byte[] copyToByteArray(File in) throws IOException {
			return copyToByteArray(new BufferedInputStream(new FileInputStream(
					in)));
		}

		/**
		 * Copy the contents of the given InputStream to the given OutputStream.
		 * Leaves both streams open.
		 * 
		 * @param in
		 *            the stream to copy from
		 * @param out
		 *            the stream to copy to
		 * @return the number of bytes copied
		 * @throws IOException
		 *             in case of I/O errors
		 */
		public static int copyS(InputStream in, OutputStream out)
				throws IOException {
			int byteCount = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			// Reads up to 4096 bytes per pass: a 10000-byte input is read as 4096, 4096 and 1808
			// bytes, then -1 ends the loop, and 10000 is returned.
			for (int bytesRead = -1; (bytesRead = in.read(buffer)) != -1;) {
				out.write(buffer, 0, bytesRead);
				byteCount += bytesRead;
			}
			// Flushes so buffered bytes reach the target even when the caller closes nothing.
			out.flush();
			return byteCount;
		}

		/**
		 * Copy the contents of the given InputStream to the given OutputStream.
		 * Closes both streams when done.
		 * 
		 * @param in
		 *            the stream to copy from
		 * @param out
		 *            the stream to copy to
		 * @return the number of bytes copied
		 * @throws IOException
		 *             in case of I/O errors
		 */
		public static int copy(InputStream in, OutputStream out)
				throws IOException {
			try {
				return copyS(in, out);
			} finally {
				try {
					// Close failures are swallowed so they cannot hide the copy result or an
					// exception thrown during the copy.
					in.close();
				} catch (IOException ex) {
				}
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}

		/**
		 * Copy the contents of the given InputStream into a new byte array.
		 * Closes the stream when done.
		 * 
		 * @param in
		 *            the stream to copy from
		 * @return the new byte array that has been copied to
		 * @throws IOException
		 *             in case of I/O errors
		 */
		public static byte[] copyToByteArray(InputStream in) throws IOException {
			// 4096 is only the starting capacity; the array grows to fit the whole input.
			ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
			copy(in, out);
			return out.toByteArray();
		}
	}

	/** 文件扩展名：文件库中该文件全路径最后一个"."之后的部分 (h006app: SftpUtil.uploadFilebyFileId) */
	public static String getFileExtensionName(String fileId) {
		// Uses the service's stored path, so the result is the same in both modes; text after the
		// last '.' is returned, as in "/d/report.pdf" giving "pdf", and a path without a dot gives
		// lastIndexOf -1, so the whole path comes back.
		String fullPath = FileStoreSAO.getFileInfo(fileId).getFullPath();
		return fullPath.substring(fullPath.lastIndexOf(".") + 1);
	}
}
