/*
 * Writes text to one file through a charset-encoding writer. Callers must call open, then write
 * any number of times, then close. Close releases both streams and resets them to null, so the
 * same instance can be opened again.
 */
package com.velvora.app.pbc.pidr.report.tools;

import com.velvora.are.ARE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 文件写入工具类
 * 
 */
public class FileWriteTool {
	
	private OutputStreamWriter fw = null;
	private FileOutputStream fop = null;

	/**
	 * 初始化，创建文件，构造OutputStreamWriter对象
	 * @param fileName 待生成的文件绝对路径
	 * @param charsetName 文件编码
	 * @throws Exception
	 */
	public void open(String fileName, String charsetName) throws Exception{
		File file = new File(new File(fileName).getParent());
		if (!file.exists()) {
			// A failed mkdirs is only logged at debug level. The FileOutputStream below then fails
			// if the folder is still missing.
			boolean flag = file.mkdirs();
			if(!flag){
				ARE.getLog().debug("创建文件夹失败！");
			}
		}
		// Passing false truncates an existing file instead of appending to it.
		fop = new FileOutputStream(fileName,false);
		fw = new OutputStreamWriter(fop,charsetName);
	}
	

	/**
	 * 文件写入
	 * 
	 * @param aLine 写入一条数据
	 * @throws IOException
	 */
	public void write(String aLine) throws IOException {
		fw.write(aLine);
	}

	/**
	 * 流关闭
	 */
	public void close(){
		try {
			if (fw != null) {
				fw.flush();
				fw.close();
			}
			fw = null;
			if (fop != null) {
				fop.flush();
				fop.close();
			}
			fop = null;
		} catch (IOException e) {
			ARE.getLog().error("写入文件后PrintWriter关闭失败，请查看..." + e);
		}
	}
	
}
