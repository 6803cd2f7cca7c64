/*
 * Packs every file under a configured source directory into one archive, fileName.zip, in
 * zipFilePath, and returns 1 on success or 2 on any failure. execute deletes any earlier archive,
 * checks that the source exists and lists entries, then opens the zip stream and hands the
 * directory to the recursive fileToZip. fileToZip logs per-file errors and sets the shared
 * zipFailed flag instead of throwing; execute reads that flag after the walk, which is why it
 * resets the flag at the start of each run.
 */
package com.velvora.app.pbc.pidr.report;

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

	private String sourceFilePath;
	private String zipFilePath;
	private String fileName; 
	private boolean zipFailed;

	public int execute() {
		
		logger = ARE.getLog();
		logger.info("开始压缩报文...");
		
		int status=1;
		zipFailed = false;
		ZipOutputStream outputStream=null;
        File sourceFile = null;
		// The old archive is deleted before the source is checked, so a missing or empty source
		// leaves no zip behind at all.
		File file = new File(zipFilePath + "/" + fileName + ".zip");
		
		if (file.exists() ) {
			logger.info(zipFilePath + "目录下存在名称为：" + fileName + ".zip的压缩文件");
			if(!file.delete() ){
				logger.debug("文件删除失败！");
			}
		}
		
		try {
			
			sourceFile = new File(sourceFilePath); 
			
			if (sourceFile.exists() == false) {
				logger.info("待压缩的文件目录：" + sourceFilePath + "不存在！");
				status=0;
			}else{
				File[] sourceFiles = sourceFile.listFiles(); 
				
				// listFiles returns null when the path is not a directory, so a plain file given
				// as the source is treated like an empty directory.
				if (null == sourceFiles || sourceFiles.length < 1) {
					logger.info("待压缩的文件目录：" + sourceFilePath + "里不存在文件，无需压缩");
					status=0;
				} else {
					outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
					fileToZip(sourceFile, "", outputStream);	
					// fileToZip keeps going after a failing file, so the archive may still hold
					// the other files while the unit reports failure.
					if (zipFailed) {
						status=0;
					}
				}				
			}
			
		} catch (FileNotFoundException e) {
			logger.error("创建ZIP文件失败",e); 
			status=0;
		} catch (IOException e) {
			logger.error("创建ZIP文件失败",e);
			status=0;
		}finally{
			
			try {
				if(outputStream!=null){
					outputStream.close();
				}
			     
			} catch (IOException e) {
				logger.error("创建ZIP文件失败",e);
				status=0;
			}
		}
		
        // Internally 0 means failure; it is mapped to the unit result 2, and any other status to
        // 1.
        if (status==0) {   
        	logger.info("压缩报文失败！");
            return 2;   
        } else {   
        	logger.info("压缩报文成功 ");   
            return 1;   
        }  
	}
	
	
	@SuppressWarnings("resource")
	private void fileToZip(File sourceFile, String parentPath,ZipOutputStream zos)
	{
		if (sourceFile.exists()) {
			// Entry names start with the source directory's own name, because the first call
			// passes that directory with an empty parent path. For a source "out" holding "a.txt",
			// the entry is "out" + separator + "a.txt". Empty directories add no entry.
			if (sourceFile.isDirectory()) {
				String filePath = parentPath + sourceFile.getName()  + File.separator;
				File[] files = sourceFile.listFiles();
				if (files.length != 0) {
					for (File f : files) {
						fileToZip(f, filePath, zos);
					}
				}
			} else {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(sourceFile);
					zos.putNextEntry(new ZipEntry(parentPath + sourceFile.getName()));
					byte[] bufs = new byte[EXPECTED_BUFFER_DATA];
					int count =0;
					while (fis!=null &&(count = fis.read(bufs)) != -1) {
						zos.write(bufs, 0, count);
						zos.flush();
					}
				} catch (FileNotFoundException e) {
					ARE.getLog().error("创建FileInputStream失败", e);
					zipFailed = true;
				} catch (IOException e) {
					ARE.getLog().error("创建ZipEntry失败", e);
					zipFailed = true;
				}finally{
					
					try {
						if(fis!=null){
							fis.close();
						}
					} catch (IOException e) {
						ARE.getLog().error("关闭FileInputStream失败", e);					
					}
				}
			}
		}
	}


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


	private static final int EXPECTED_BUFFER_DATA = 1024;  
 
}
