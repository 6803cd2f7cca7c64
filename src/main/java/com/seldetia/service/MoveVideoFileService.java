/*
 * Reads local path, remote path and loan number from attributes, then starts a background thread
 * and returns the empty string at once, before any copying is done. The fields are written before
 * the thread starts and are read from inside it. The thread copies each matching file with
 * FileChannel.transferTo.
 */
package com.seldetia.service;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 在后台线程中将当天本地目录下匹配放款编号的录像文件复制到远程目录
 */
public class MoveVideoFileService extends Bizlet {

	/**
	 * Holds the base path plus a slash and today's date in yyyy-MM-dd form, set on each run.
	 */
	private String localPath = "";
	private String remotePath = "";
	private String putoutNo = "";
	@Override
    public String run(Transaction Sqlca) throws Exception {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.localPath = DataConvert.toString((String)getAttribute("localPath")) + "/" + simpleDateFormat.format(new Date());
		this.remotePath = DataConvert.toString((String)getAttribute("remotePath"));
		this.putoutNo = DataConvert.toString((String)getAttribute("putoutNo"));
		
		Thread copyThread = new Thread(){
			@Override
			public void run() {
				System.out.println("********** 线程："+Thread.currentThread().getName() + "开始复制文件······ **********");
				File localFile = new File(localPath);
				if(localFile.isDirectory()){
					File[] files = localFile.listFiles();
					for(File file : files){
						// Plain substring matching: an empty putoutNo matches every file in the
						// folder.
						if(file.getName().contains(putoutNo)){
							System.out.println("********** 开始复制["+file.getAbsolutePath()+"]······ **********");
							FileInputStream in = null;
							FileOutputStream out = null;
							FileChannel inChannel = null;
							FileChannel outChannel = null;
							
							try {
								in = new FileInputStream(file.getAbsolutePath());
								out = new FileOutputStream(remotePath + "/" + file.getName());
								inChannel = in.getChannel();
								outChannel = out.getChannel();
								long position = 0;
								long size = inChannel.size();
								// transferTo may move fewer bytes than requested, so the loop
								// continues from the new position. A zero or negative count stops
								// it and avoids an endless loop.
								while (position < size) {
									long count = inChannel.transferTo(position, size - position, outChannel);
									if (count <= 0) break;
									position += count;
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally{
								try {
									if (in != null) in.close();
									if (out != null) out.close();
									if (inChannel != null) inChannel.close();
									if (outChannel != null) outChannel.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							System.out.println("********** 复制["+file.getAbsolutePath()+"]完成！ **********\n");
						}
				    }
					// files.length counts every entry in the folder, matched or not.
					System.out.println("********** 共复制" + files.length +"个文件！ **********");
				}
				System.out.println("********** 线程："+Thread.currentThread().getName() + "复制文件完成！ **********");
			};
		};
		// The caller gets no signal of success or failure; results appear only in the printed
		// output.
		copyThread.start();
		
		return "";
	}
}
