/*
 * Copies a stored file, found by FileId, into a local folder for the day and returns the local
 * path. FileName is Base64 text in GBK; spaces are turned back into '+' before decoding, and only
 * the last path segment is kept, so the file always lands inside that folder. On failure the stack
 * trace is printed and "failed" is returned; spaces in the returned value become "&#32;".
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

public class DownloadAttachFile extends Bizlet{
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sFileID =  DataConvert.toString((String)this.getAttribute("FileId"));
		String sFileName =  DataConvert.toString((String)this.getAttribute("FileName"));
		sFileName = new String(Base64.decodeBase64(sFileName.replace(" ", "+")),"GBK");
		sFileName = new File(sFileName.replace("\\", "/")).getName();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		
		String sLocalFilesPath = "";
		String sSql = "failed";
		try {
			// The folder is the configured ImageDocumentOtherZip root plus /BankMail/ and today's
			// date as yyyy-MM-dd.
			sLocalFilesPath = ASConfigure.getASConfigure().getConfigure("ImageDocumentOtherZip")+"/BankMail/"+sdf.format(new Date());
			File localdir = new File(sLocalFilesPath);
			//如果文件夹不存在，那么创建则文件夹
			if(!localdir.exists()){
				localdir.mkdirs();
				System.out.println("创建文件夹["+sLocalFilesPath+"]成功！");
			}
			sLocalFilesPath = sLocalFilesPath+"/"+sFileName;
			File sLocalFiles = new File(sLocalFilesPath);
			CommonFileStoreDAOStaticImpl.loadFileToLocalFile(sFileID,sLocalFiles);
			sSql = sLocalFilesPath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sSql.replace(" ", "&#32;");
	}

}
