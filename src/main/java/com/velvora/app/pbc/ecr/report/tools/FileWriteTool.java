/*
 * Holds one writer over a file: open creates missing parent directories and truncates the file,
 * write sends text through the given charset, and close flushes and releases it, so calls must run
 * open, write, close.
 */
package com.velvora.app.pbc.ecr.report.tools;

import com.velvora.are.ARE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 写入文件
 */
public class FileWriteTool {
	private OutputStreamWriter fw= null;
	/**
	 * 打开文件
	 * @param filePath 文件路径
	 * @param charset 字符集
	 */
	public void open(String filePath,String charset) throws Exception{
		String parent=new File(filePath).getParent();
		if(parent!=null){
			File file=new File(parent);
			if(!file.exists()){
				file.mkdirs();
			}
		}
		FileOutputStream fosFile=new FileOutputStream(filePath,false);
		fw=new OutputStreamWriter(fosFile,charset);
	}
	/**
	 * 写入文件
	 * @param content 文件内容
	 */
	public void write(String content)throws Exception{
		fw.write(content);
	}
	
	/**
	 * 关闭文件
	 */
	public void close(){
		try {
			if(fw!=null){
				fw.flush();
				fw.close();
			}
			// Reset so a repeated close is a no-op.
			fw = null;
		} catch (IOException e) {
			ARE.getLog().error("写入文件后PrintWriter关闭失败，请查看..."+e);
		}
	}
}
