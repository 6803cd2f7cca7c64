/*
 * Static helpers for document attachments. One path packs the files of selected attachments into a
 * zip and registers it as a business file. Another finds an attachment's file on disk, preferring
 * the stored full path and otherwise joining the configured save path with the relative path. The
 * deletion helpers remove physical files first and then delete the database rows through the Bos
 * classes, using the caller's transaction.
 */
package com.velvora.app.awe.doc.comp;

import com.velvora.app.awe.doc.bos.DocAttachmentBos;
import com.velvora.app.awe.doc.bos.DocLibraryBos;
import com.velvora.app.awe.doc.bos.DocRelativeBos;
import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.awe.Configure;
import com.velvora.awe.common.BizFileComp;
import com.velvora.awe.util.RandomTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DocumentComp {

	/**
	 * 导出多个附件
	 * 	将附件打包压缩，并返回压缩包编号。
	 * @param parms
	 * @return	压缩包编号
	 * @throws IOException
	 */
	public static String downloadMultiAttachments(Json parms) throws IOException {

		// The name is built from a time string, and a relative name like this is created in the
		// process's working directory.
		String zipFileName = "压缩文件_"+RandomTools.getTimeString()+".zip";
		try (ZipOutputStream os = new ZipOutputStream(new FileOutputStream(zipFileName))) {
			BizObject bo;
			String sFileName;
			Json p;
			String fileFullPath;
			// Each element is expected to be an object carrying DocNo and AttachmentNo.
			for (JsonElement element : parms.elementList()) {// 遍历普通json数组
				p = element.getJson();
				bo = getAttachment(p.getString("DocNo"),p.getString("AttachmentNo"));
				sFileName = bo.getString("FileName");
				fileFullPath = getRealFullPath(bo.getString("FullPath"),bo.getString("FilePath"),sFileName);
				// An attachment whose file cannot be found on disk is left out, and the archive
				// goes on without it.
				if(fileFullPath == null) continue;
				try (FileInputStream fs = new FileInputStream(fileFullPath)) {
					try {
						// Entries are named by the bare stored file name, so two attachments with
						// the same name make putNextEntry throw ZipException, which ends the whole
						// export.
						ZipEntry ze = new ZipEntry(sFileName);
						ze.setMethod(ZipEntry.DEFLATED);
						os.putNextEntry(ze);
						byte[] buff = new byte[1024];
						int n = 0;
						while ((n = fs.read(buff, 0, buff.length)) > 0) {
							os.write(buff, 0, n);
						}
					} finally {
						// Closes the entry even when copying fails, before the exception leaves
						// the loop.
						if (os != null) os.closeEntry();
					}
				}
			}
		}
		// Keeps the file name as the result in case registering the record fails below.
		String zipFileNo = zipFileName;
		try {
			// The request parameters are stored with the record as encoded JSON.
			zipFileNo = BizFileComp.createOrUpdateRecord(zipFileName, "导出多个附件", Json.encode(parms), "true");
		} catch (SQLException e) {
			ARE.getLog(DocumentComp.class).error("BizFileComp createOrUpdateRecord error！", e);
		}
		return zipFileNo;
	}

	/**
	 * Returns a path only if that file exists, otherwise null. A non-empty stored full path is
	 * checked as it is and never falls back to the base path. An empty one becomes base + "/" +
	 * FilePath, e.g. "/data/files" and "doc/a.doc" give "/data/files/doc/a.doc".
	 */
	public static String getRealFullPath(String sFullPath,String FilePath,String sFileName) throws IOException{
		File dFile=null;
		String sNewFullPath=sFullPath;
		if(sFullPath==null || sFullPath.equals("")) sNewFullPath=null;
		
		if(sNewFullPath!=null){
			dFile=new File(sNewFullPath);
			if(!dFile.exists()) {
				ARE.getLog(DocumentComp.class).warn("Attachment 文件 ["+sNewFullPath+"]不存在！！！");
			    sNewFullPath=null;
			}
		}else{
			Configure CurConfig=Configure.getInstance();
			if(CurConfig==null){
				// A missing configuration is an error here, not a null result.
				throw new RuntimeException("读取配置文件错误！请检查配置文件。");
			}
			String sBasePath=CurConfig.getFileSavePath();
			dFile=new File(sBasePath);
			if(!dFile.exists()){
				ARE.getLog(DocumentComp.class).warn("Attachment FileSavePath ["+sBasePath+"]不存在！！！");
				sBasePath=null;
			}
			
			if(sBasePath!=null) {
				sNewFullPath=sBasePath+"/"+FilePath;
				dFile=new File(sNewFullPath);
				if(!dFile.exists()) {
					ARE.getLog(DocumentComp.class).warn("Attachment File FullName...["+sNewFullPath+"] Not Exist!");
					sNewFullPath=null;
				}else{
					ARE.getLog(DocumentComp.class).warn("Attachment File FullName...["+sNewFullPath+"]");
				}
			}
		}
		return sNewFullPath;
	}
	
	
	/**
	 * 根据文档编号和附件编号，删除对应的物理文件
	 * @param docNo
	 * @param attachmentNo
	 */
	public static void delDocAttachFile(String docNo,String attachmentNo){
		try{
			String sFullPath="";
			QueryResult list=new DocAttachmentBos().getAttachmentList(null,docNo,attachmentNo);
			for(BizObject bo:list){
				sFullPath=bo.getAttribute("fullpath").getString();
				// A null path becomes "", whose delete returns false and is logged as a failed
				// deletion.
				if(sFullPath==null) sFullPath="";
				File file = new File(sFullPath);
				if(!file.delete()) ARE.getLog(DocumentComp.class).warn("delete["+sFullPath+"] failed");				
		   	}
		}catch(JBOException e){
			ARE.getLog(DocumentComp.class).warn("delete DocAttachFile failed");	
		}
	}
	
	
	/**
	 * 根据文档编号,附件编号,取得Attachment对象
	 * @param docNo
	 * @param attachmentNo
	 */
	public static BizObject getAttachment(String docNo,String attachmentNo){
		// A lookup failure is logged at debug level and gives null.
		try{
			return new DocAttachmentBos().getAttachment(null,docNo,attachmentNo);

		}catch(JBOException e){
			ARE.getLog(DocumentComp.class).debug("获取失败！");	
		}
		return null;
	}
	
	/**
	 * 根据文档编号,附件编号,删除附件
	 * @param docNo
	 * @param attachmentNo
	 */
	public static String deleteAttachment(JBOTransaction tx, String docNo,String attachmentNo){
		try{
			// Files are removed before the rows and outside tx, so rolling back tx does not bring
			// them back.
			delDocAttachFile(docNo,attachmentNo);//删除文档附件的同时,同时删除物理文件;
			new DocAttachmentBos().deleteAttachments(tx, docNo,attachmentNo);
			return "SUCCESS";

		}catch(JBOException e){
			ARE.getLog(DocumentComp.class).debug("删除失败！");	
		}
		// Reached only after a JBOException; the caller must check the returned string, because no
		// exception is thrown.
		return "FAILED";
	}
	
	
	/**
	 * 根据文档编号,取得DocLibrary对象
	 * @param docNo
	 */
	public static BizObject getDocLibrary(String docNo) throws Exception{
		return new DocLibraryBos().getDocLibrary(null, docNo);
	}
	
	
	/**
	 * 根据文档编号,删除对应的关系,文档,附件
	 * @param tx
	 * @param docNo
	 */
	public static void delDocAll(JBOTransaction tx,String docNo) throws Exception{
		
		// Order: physical files, then relation rows, then attachment rows, then the library row;
		// any exception from the Bos calls propagates.
		delDocAttachFile(docNo,null);
		new  DocRelativeBos().deleteObject(tx,docNo);
		new  DocAttachmentBos().deleteAttachments(tx,docNo);
		new  DocLibraryBos().deleteObject(tx,docNo);
	}
	
	
	public static void delDocRelative(String docNo) throws Exception{		
		// Runs with no transaction, so the deletion is not tied to any caller's unit of work.
		new  DocRelativeBos().deleteObject(JBOTransaction.NO_TRANSACTION,docNo);
	}
	
	
	public static void addDocRelative(String sDocNo,String sObjectType,String sObjectNo) throws Exception{
		// Passes a null transaction to the Bos call.
		new  DocRelativeBos().addDocRelative(null, sDocNo,sObjectType,sObjectNo);
	}

}
