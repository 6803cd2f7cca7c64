/*
 * Reads and writes files as text or bytes, creates and deletes directories, copies files and lists
 * names by suffix. Failures are logged through the ARE log and reported as a null or false result;
 * copyFile is the one method that rethrows. Text methods fall back to the JVM's file.encoding
 * property when no encoding is given.
 */
package com.velvora.app.crqs2.tool;

import com.velvora.are.ARE;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件操作公共类
 * */
public class FileProcessHandler{
	/**
	 * Read once when the class loads and used whenever no encoding is passed, so the result
	 * depends on the JVM's default charset setting.
	 */
	private static String encodeing=System.getProperty("file.encoding");
	
	/**
	 * 文件字符化（系统默认编码）
	 * @param String filepath 文件路径
	 * @return String 文件中的内容
	 * */
	public String fileToString(String filepath){
		return fileToString(filepath,encodeing);
	}

	/**
	 * 文件字符化
	 * @param String filepath 文件路径
	 * @param String enCode 编码方式
	 * @return String 文件中的内容
	 * */
	public String fileToString(String filepath ,String enCode){
		//判断字符编码格式是否存在
		if(enCode==null || enCode.equals("")){
			// A null or empty encoding falls back to the default instead of failing in
			// InputStreamReader.
			enCode=encodeing;
		}
		StringBuffer sb = new StringBuffer();  
		BufferedReader bf=null;
		try {  
			InputStream is = new FileInputStream(new File(filepath));  
			bf = new BufferedReader(new InputStreamReader(is, enCode));
			// Reads one char at a time while ready() reports input available.
			while (bf.ready()) {  
				sb.append((char) bf.read()); 
			}
		} catch (Exception e) {
			// Any failure, including a missing file or an unknown encoding name, yields null
			// instead of partial content or an exception.
			ARE.getLog().error("获取文件："+filepath+"内容失败，请查看..."+e);     
			return null;  
		} finally{
				//BufferedReader关闭
				if(bf!=null){
					try {
						bf.close();
					} catch (IOException e) {
						ARE.getLog().error("BufferedReader关闭失败，请查看..."+e);
					}	
				}
		}
		return sb.toString();
	}
	
	/**
	 * 字符写入文件（系统默认编码）
	 * @param String strContent 文件内容
	 * @param String filepath 文件路径
	 * @param boolean append 是否追加写入
	 * @return boolean 是否创建成功
	 * */
	public boolean stringToFile(String strContent ,String filepath,boolean append){
		return stringToFile(strContent,filepath,encodeing,append);
	}

	/**
	 * 字符写入文件
	 * @param String strContent 文件内容
	 * @param String filepath 文件路径
	 * @param String encodeing 写入时使用的字符方式
	 * @param boolean append 是否追加写入
	 * @return boolean 是否创建成功
	 * */
	public boolean stringToFile(String strContent ,
			String filepath, 
			String encodeing, 
			boolean append){
		//判断目录是否存在
		if(createDir(new File(filepath).getAbsoluteFile().getParent())){
			// Reached only when the parent directory exists or was just created; otherwise nothing
			// is written and false is returned.
			OutputStreamWriter  fw = null;
			//写入文件
			try {
				// append true adds to the end of an existing file, and false replaces its content.
				FileOutputStream fop = new FileOutputStream(filepath,append);
				fw = new OutputStreamWriter(fop,encodeing);
				fw.write(strContent); 
				fw.flush();
				//写入到文件后，关闭写入流
					fw.close();
			} catch (Exception e) {
				ARE.getLog().error("文件"+filepath+ "生成出现异常，请查看..."+e);
				// Write failures are logged and reported as false, and the finally block still
				// closes the writer.
				return false;
			}finally{
				try {
					if(fw!=null){
						fw.close();
					}	
				} catch (IOException e) {
					ARE.getLog().error("写入文件后PrintWriter关闭失败，请查看..."+e);
				}
			}
		}else{
			return false;
		}
		return true;
	}

	/**
	 * 创建目录
	 * @param String filepath 目录路径
	 * @return boolean 是否创建成功
	 * */
	public boolean createDir(String filepath){
		// mkdirs also creates any missing parent directories, and an exception from the file
		// system is logged and reported as false.
		File file=new File(filepath);
		try {
			//判断目录是否已存在
			if(!file.exists()){
				//创建目录，如果上层不存在也创建
				if(file.mkdirs()){
					return true;
				}else{
					ARE.getLog().error("创建文件夹："+filepath+"失败！");
				}
			}
		} catch (Exception e) {
			ARE.getLog().info("创建文件夹："+filepath+"失败，请查看..."+e);
			return false;
		}
		return true;
		
	}
	
	/**
	 * 删除目录
	 * @param String filepath 目录路径
	 * @return boolean 是否删除成功
	 * */
	public boolean deleteDir(String filepath){
		// Deletes only the entries directly inside the folder. delete() fails on a non-empty
		// subdirectory, which then keeps the folder itself, and the final exists() check turns
		// that into false.
		File file=new File(filepath);
		//判断目录是否已存在
		if(file.exists()){
			//删除（文件夹中的文件）
			File[] delfile=file.listFiles();
			for(int i=0; i< delfile.length;i++){
				delfile[i].delete();
			}
			//删除文件夹
			file.delete();
			if(file.exists()){
				return false;
			}else{
				return true;
			}
		}else{
			ARE.getLog().warn("文件夹："+filepath+"不存在，不需要删除...");
			// A folder that does not exist counts as already deleted.
			return true;
		}
	}
	
	/**
	 * 创建文件
	 * @param String path:文件路径
	 * @return boolean 是否创建成功
	 * */
	public boolean createfile(String path){
		// A null or empty path returns false, and an existing file returns true without being
		// touched.
		if(path==null || "".equals(path)){
			return false;
		}
		File file=new File(path);
		boolean flag=true;
		//判断文件是否已存在
		 if(!file.exists()){
			 //创建文件
		     try {
		    	 // createNewFile returns false if the file exists by the time it is called.
		    	 flag=file.createNewFile();
			} catch (IOException e) {
				ARE.getLog().error("文件生成失败...");
				return false;
			}
		 }
		return flag;
	}

	/**
	 * 复制文件到指定目录 
	 * 
	 * @param srcFiles 原文件
	 * @param targetFolder 目标路径
	 */
	public void copyFile(File srcFiles,String targetFolder) throws Exception {
		// Copies line by line through default-charset readers and writers, so every line in the
		// copy ends with \n, including a last line that had no newline. The copy keeps the source
		// file name inside targetFolder.
		FileReader reader=null;
		FileWriter writer=null;
		BufferedReader br=null;
		BufferedWriter bw=null;
		String newFile=null;
		try {
			reader=new FileReader(srcFiles);
			br = new BufferedReader(reader);
			newFile=targetFolder + File.separator + srcFiles.getName();
			writer = new FileWriter(newFile);
			bw = new BufferedWriter(writer);
			String strTemp;
			strTemp = br.readLine();
			while (strTemp != null) {
				bw.write(strTemp+"\n");
				strTemp = br.readLine();
			}
		}catch(Exception e){
			ARE.getLog().error("复制"+srcFiles+"文件操作出错，请查看..."+e);
			// The error is logged and then rethrown wrapped, so the caller still sees the failure.
			throw new Exception(e);
		} finally {
			try {
				if (bw != null) {
					// The buffered writer is flushed and closed first, so its content reaches the
					// file before the underlying writer is closed.
					bw.flush();
					bw.close();
				}
				bw = null;
				if (reader != null) {
					reader.close();
				}
				reader = null;
				if (writer != null) {
					writer.close();
				}
				writer = null;
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				ARE.getLog().error("复制请求文件出现IO流操作异常!不过对象已经销毁..."+e);
				throw new Exception(e);
			}
			br=null;
		}
	}
	
	
	/**
	 * 文件转byte[]类型
	 */
	public byte[] fileToBytes(File file) {
		// Returns null for a null file or on any I/O error; otherwise it returns the whole
		// content, read in 4096-byte chunks.
		byte[] ret = null;

		try {
			if (file == null) {
				return null;
			}
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			ret = out.toByteArray();
		} catch (IOException e) {
			ARE.getLog().error("[getBytesFromFile]发生I/O错误，请查看..."+e);
		}
		return ret;
	}
 

	/**
	 * 字节写入文件
	 */
	public File bytesToFile(byte[] b, String outputFile) {
		// The File is created before the stream is opened, so it is returned whether or not the
		// write succeeded; errors only go to the log.
		File ret = null;
		BufferedOutputStream stream = null;
		try {
			ret = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(ret);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			ARE.getLog().error("[getFileFromBytes]发生错误，请查看..."+e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					ARE.getLog().error("[getFileFromBytes]中BufferedOutputStream关闭发生I/O错误，请查看..."+e);
				}
			}
		}
		return ret;
	}
	
	/**
	 * 批量获取文件名称集合
	 * @param folder 文件目录
	 * @param endstr 文件后缀名
	 * */
	public String[] getFiles(String folder, final String endstr) {
		String[] fileArr = null;
		final String endname = endstr;
		File file = new File(folder);
		//匿名内部类
		fileArr = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Matching ignores case, so an endstr of .XML also matches a.xml.
				if (name.toLowerCase().endsWith(endname.toLowerCase())) {
					return true;
				} else {
					return false;
				}
			}
		});
		// File.list returns null when folder is not a directory or cannot be read.
		return fileArr;
	}
	
	
}
