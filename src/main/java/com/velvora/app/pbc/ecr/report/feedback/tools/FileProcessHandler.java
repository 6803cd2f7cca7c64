/*
 * File helpers for the feedback flow. They read and write text in a chosen charset (UTF-8 by
 * default), copy bytes to and from files, create and delete directories, list files by suffix and
 * build a date-based backup path. Most failures are logged and reported as null or false rather
 * than thrown. The class keeps no state apart from its static default charset.
 */
package com.velvora.app.pbc.ecr.report.feedback.tools;

import com.velvora.are.ARE;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileProcessHandler {
	/**
	 * Default charset used when a caller passes none or an empty one.
	 */
	private static String encodeing = "UTF-8";
	
	/**
	 * 获取文件内容，以默认编码方式读取文件
	 * @param fileName 完整文件路径
	 * @return
	 */
	public String fileToString(String fileName) {
		return fileToString(fileName, encodeing);
	}
	/**
	 * 获取文件内容
	 * @param fileName
	 * @param charset
	 * @return
	 */
	public String fileToString(String fileName,String charset) {
		if (charset == null || charset.equals("")) {
			charset = encodeing;
		}
		
		StringBuffer sb = new StringBuffer();
		BufferedReader cb = null;
		
		try {
			FileInputStream fi = new FileInputStream(new File(fileName));
			cb = new BufferedReader(new InputStreamReader(fi, charset));
		
			// Reads one char at a time for as long as the reader reports ready; any failure
			// discards the partial text and returns null.
			while(cb.ready()) {
				sb.append((char)cb.read());
			}
		} catch(Exception e) {
			ARE.getLog().error("获取文件：" + fileName + "内容失败，请查看..." + e);
			return null;
		} finally {
			if (cb != null) {
				try {
					cb.close();
				} catch (IOException e) {
					ARE.getLog().error("BufferedReader关闭失败，请查看..." + e);
				}
			}
		}
		
		return sb.toString();
	}
	/**
	 * 将字符串写入文件默认编码
	 * @param fileContentStr，写入文件内容
	 * @param fileName，文件名
	 * @param append，是否追加
	 * @return 生成成功返回true,否则返回false
	 */
	public boolean stringToFile(String fileContentStr,String fileName,boolean append) {
		return stringToFile(fileContentStr, fileName, encodeing, append);
	}
	/**
	 * 将字符串写入文件
	 * @param fileContent，写入文件串内容
	 * @param fileName，文件名
	 * @param charset，文件编码方式
	 * @param append，是否追加模式
	 * @return 生成成功返回true,否则返回false
	 */
	public boolean stringToFile(String fileContent, String fileName, String charset, boolean append) {
		// A bare name such as "out.txt" has no parent, so nothing is written and false is
		// returned; "dir/out.txt" first creates "dir".
		String filePath = new File(fileName).getParent();
		
		if (filePath != null && createDir(filePath)) {
			OutputStreamWriter pw = null;
			
			try {
				// With append false any existing content is replaced; with true the text goes
				// after it.
				FileOutputStream fo = new FileOutputStream(fileName, append);
				pw = new OutputStreamWriter(fo, charset);
				pw.write(fileContent);
				pw.flush();
				pw.close();
			} catch (Exception e) {
				ARE.getLog().error("文件" + fileName + "生成出现异常，请查看..." + e);
				return false;
			} finally {
				try {
					if (pw != null) {
						pw.close();
					}
				} catch (IOException e) {
					ARE.getLog().error("写入文件后PrintWriter关闭失败，请查看..." + e);
				}
			}
        } else {
        	return false;
        }
		
		return true;
	}
	/**
	 * 创建文件夹
	 * @param filePath 文件夹路径
	 * @return 
	 */
	public boolean createDir(String filePath) {
		File file = new File(filePath);
		
		try {
			if (!file.exists()){
			    // A failed mkdirs is only logged and the method still returns true; only an
			    // exception gives false.
			    if (!file.mkdirs()) {
			    	ARE.getLog().error("创建文件夹：" + filePath + "失败！");
			    }
			}
		} catch (Exception e) {
			ARE.getLog().info("创建文件夹：" + filePath + "失败，请查看..." + e);
			return false;
		}

		return true;
	}
	/**
	 * 删除文件夹
	 * @param filePath 
	 * @return 
	 */
	public boolean deleteDir(String filePath) {
        File file = new File(filePath);
        
        if (file.exists()) {//判断文件是否存在
        	// Only direct children are deleted, so a non-empty subdirectory stays and the final
        	// check returns false.
        	File[] files = file.listFiles();
        	
        	for (int i = 0; i < files.length; i++) {
            	files[i].delete();//删除文件
            }
        	
            file.delete();//删除目录本身
            
            if (file.exists()) {//如果文件夹删除失败
            	return false;
            }
        } else {
            // A missing directory counts as success.
            ARE.getLog().warn("文件夹：" + filePath + "不存在，不需要删除...");
        }
        
        return true;
	}
	/**
	 * 文件是否已经存在，不存在则生成，存在则忽略
	 * @param filePath 完整路径
	 * @return 成功true，失败false
	 */
	public boolean createfile(String filePath) {
		if (filePath == null || "".equals(filePath)) {
        	return false;
        }
		
		boolean flag = true;
		File fp = new File(filePath);
       
        // An existing file returns true unchanged; otherwise the result of createNewFile decides.
        if (!fp.exists()) {
        	try {
        		flag = fp.createNewFile();
        	} catch(IOException e) {     		
        		ARE.getLog().error("文件生成失败...");      		
        		return false;
        	}
        }
       
        return flag;
	}
	/**
	 * 获取文件：输入file对象，返回二进制文件对象
	 * @param file 文件对象
	 * @return 二进制文件
	 */
	public byte[] fileToBytes(File file) {
		byte[] buffer = null;
		
		try {
			if (file == null) {
				return null;
			}
			
			FileInputStream fin = new FileInputStream(file);
			// Copies in 4096-byte chunks until read returns -1; on an I/O error the method returns
			// null after logging.
			ByteArrayOutputStream bout = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n;
			
			while ((n = fin.read(b)) != -1) {
				bout.write(b, 0, n);
			}
			
			fin.close();
			bout.close();
			buffer = bout.toByteArray();
		} catch (IOException e) {
			ARE.getLog().error("[getBytesFromFile]发生I/O错误，请查看..." + e);
		}
		
		return buffer;
	}
	/**
	 * 写文件：输入二进制文件及完整文件路径，生成文件
	 * @param buf 二进制流
	 * @param filePath 要生成的路径
	 * @return
	 */
	public File bytesToFile(byte[] buf, String filePath) {
		File file = null;
		BufferedOutputStream bw = null;

		try {
			file = new File(filePath);
			// Opening the stream truncates any existing file at this path.
			FileOutputStream fout = new FileOutputStream(file);
			bw = new BufferedOutputStream(fout);
			bw.write(buf);
		} catch (Exception e) {
			// On a write or close error null is returned.
			ARE.getLog().error("[getFileFromBytes]发生错误，请查看..." + e);
			file = null;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					ARE.getLog().error("[getFileFromBytes]中BufferedOutputStream关闭发生I/O错误，请查看..." + e);
					file = null;
				}
			}
		}
		
		return file;
	}
	/**
	 * 获取路径下的所有指定后缀名文件
	 * @param dirPath 完整路径
	 * @param endname 文件后缀 
	 * @return
	 */
	public String[] getFiles(String dirPath,final String endname) {
		File file = new File(dirPath);

		return file.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only the file name is lowercased, so endname must be given in lower case: ".TXT"
				// matches nothing. If dirPath is not a directory, list returns null.
				if(name.toLowerCase().endsWith(endname)){
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * 获取按日期划分的备份目录路径：basePath/yyyy/MM/dd，创建失败时返回basePath
	 * @param basePath 基本路径
	 * @return
	 */
	public String getBackPath(String basePath) {
		String now = (new SimpleDateFormat("yyyyMMdd")).format(new Date());
		// The yyyyMMdd string is cut at 0-4, 4-6 and 6-8 into year, month and day directories
		// nested under basePath.
		File fpath = new File(basePath + File.separator + now.substring(0, 4) + File.separator + now.substring(4, 6) + File.separator + now.substring(6, 8));
		
		if (!fpath.exists()) {
			if (!fpath.mkdirs()) {
				ARE.getLog().error("创建备份文件夹失败，将使用默认备份路径！");  
				return basePath;
			}
		}
		
		return fpath.getPath();
	}
}
