/*
 * Packs the contents of the sourceFilePath directory into zipFilePath/fileName.zip and returns 1
 * on success or 2 on failure. execute removes any existing archive of that name and checks that
 * the source exists and has at least one entry. It then opens the zip stream and passes the
 * directory to fileToZip, which recurses through it and writes one entry per regular file. The
 * three paths must be set through the setters before execute runs.
 */
package com.velvora.app.pbc.ecr.report;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileToZip extends ExecuteUnit{
	
	protected Log logger;

	private String sourceFilePath;  // 源文件路径
	private String zipFilePath;		// zip包所在路径
	private String fileName;		// zip包名称

	public int execute(){
		logger = ARE.getLog();
		logger.info("开始压缩报文...");
		// 生成的压缩文件
		ZipOutputStream out = null;
		boolean bool = true;
		// For example, zipFilePath "/data/out" and fileName "R01" give /data/out/R01.zip.
		File zipFile = new File(zipFilePath + "/" + fileName+ ".zip");
		if (zipFile.exists()) {
			logger.info(zipFilePath+"目录下存在名称为："+fileName+ ".zip"+"的压缩文件");
			// Removing the old archive first means the new one replaces it rather than adding to
			// it.
			zipFile.delete();
		}
		try {
			File sourceFile = new File(sourceFilePath);
			// 源文件不存在时记录日志并标记失败
			if(!sourceFile.exists()){
				logger.info("待压缩的文件目录："+sourceFilePath+"不存在！");
				bool = false;
			}else{
				// 获取需要进行压缩的文件集合
				File[] listFiles = sourceFile.listFiles();
				// 如果文件集合为null，即未读取到文件，或者文件数量为0，都不压缩并标记失败
				if(listFiles != null && listFiles.length >= 1){
					FileOutputStream fos = new FileOutputStream(zipFile);
					out = new ZipOutputStream(new BufferedOutputStream(fos));
					// An empty parent path makes the source directory's own name the top folder
					// inside the archive; on a system where File.separator is "/", source
					// /data/rpt containing a.txt gives the entry "rpt/a.txt".
					fileToZip(sourceFile, "", out);
				}else{
					logger.info("待压缩的文件目录："+sourceFilePath+"里不存在文件，无需压缩");
					bool = false;
				}
			}
		} catch (FileNotFoundException e) {
			logger.error("创建ZIP文件失败",e);
			bool = false;
		} catch (IOException e) {
			logger.error("创建ZIP文件失败",e);
			bool = false;
		} finally {
			// Closing the zip stream writes the archive's final directory, so a failure here also
			// marks the run as failed.
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				logger.error("创建ZIP文件失败",e);
				bool = false;
			}
		}
		if(bool){
			logger.info("压缩报文成功 ");
			return 1;
		}
		logger.info("压缩报文失败！");
		return  2;
	}
	/**
	 * An entry's name is parentPath plus the file name. A directory adds its name and
	 * File.separator to the prefix and recurses into its children but gets no entry of its own, so
	 * empty directories are not stored. Files are copied in 1024-byte chunks.
	 */
	private void fileToZip(File sourceFile, String parentPath,ZipOutputStream out) throws IOException {
	       if(sourceFile.exists()){
			 if(sourceFile.isDirectory()){
				// 当前目录在压缩包内的路径
				 String filePath = parentPath + sourceFile.getName() + File.separator;
				 // 递归写到压缩包
				 File[] files = sourceFile.listFiles();
				 if(files.length != 0){
					for(File file : files){
						fileToZip(file,filePath,out);
					}
				}
			 } else {
				 FileInputStream in = new FileInputStream(sourceFile);
				 ZipEntry entry = new ZipEntry(parentPath+sourceFile.getName());
				 out.putNextEntry(entry);	 
				 int len = 0;
				 byte[] bs = new byte[1024];
				 while ((len = in.read(bs)) != -1) {
					 out.write(bs,0,len);
					 out.flush();
				 }
				 if (in != null)
					 in.close();
			}
	     }
	 }
	//Get And Set
	public String getSourceFilePath() {
		return sourceFilePath;
	}
	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}
	public String getZipFilePath() {
		return zipFilePath;
	}
	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
