/*
 * File helpers for the feedback tools: reading and writing text in a chosen encoding (UTF-8 by
 * default), converting between files and byte arrays, creating and deleting directories, creating
 * empty files, listing files by suffix and building a dated backup path. Failures are logged
 * through ARE and mostly reported by returning null or false. The class keeps no instance state,
 * so one instance can serve every call.
 */
package com.velvora.app.pbc.pidr.report.feedback.tools;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileProcessHandler {

	/**
	 * Used by the shorter overloads and whenever the caller passes an empty encoding.
	 */
	private static String encodeing = "UTF-8";

	/**
	 * 将文件转换为String
	 * 
	 * @param filePath
	 * @return null:文件没找到，IO异常
	 */
	public String fileToString(String filePath) {
		return fileToString(filePath, encodeing);
	}

	/**
	 * 将文件转换为String
	 * 
	 * @param filePath
	 * @param encodeing
	 *            : 文件字符编码格式
	 * @return null:文件没找到，IO异常
	 */
	public String fileToString(String filePath, String encodeing) {

		// When StringX.isEmpty reports the given encoding empty, the UTF-8 default replaces it.
		if (StringX.isEmpty(encodeing)) {
			encodeing = FileProcessHandler.encodeing;
		}

		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		InputStream input = null;
		try {
			// 读取文件
			input = new FileInputStream(new File(filePath));
			br = new BufferedReader(new InputStreamReader(input, encodeing));
			// Decoded characters are appended one at a time for as long as the reader reports
			// input ready.
			while (br.ready()) {
				sb.append((char) br.read());
			}
		} catch (Exception ex) {
			ARE.getLog().error("获取文件：" + filePath + "内容失败，请查看..." + ex);
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					ARE.getLog().error("BufferedReader关闭失败，请查看..." + e);
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					ARE.getLog().error("InputStream关闭失败，请查看..." + e);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 将字符串输出到指定文件
	 * 
	 * @param content
	 *            字符串内容
	 * @param filePath
	 *            目标文件路径
	 * @param append
	 *            true:表示在原有文件上追加内容
	 */
	public boolean stringToFile(String content, String filePath, boolean append) {
		return stringToFile(content, filePath, encodeing, append);
	}

	/**
	 * 将字符串输出到指定文件
	 * 
	 * @param content
	 *            字符串内容
	 * @param filePath
	 *            目标文件路径
	 * @param encodeing
	 *            编码格式
	 * @param append
	 *            : true:表示在原有文件上追加内容
	 */
	public boolean stringToFile(String content, String filePath,
			String encodeing, boolean append) {

		String parent = new File(filePath).getParent();
		// A bare file name such as "out.txt" has no parent, so nothing is written and false is
		// returned. createDir also returns true when mkdirs fails, in which case opening the
		// stream fails and false is returned.
		if (parent == null || !createDir(parent)) {
			return false;
		}

		OutputStreamWriter pw = null;
		FileOutputStream fos = null;

		try {
			// With append false, an existing file is truncated.
			fos = new FileOutputStream(filePath, append);
			pw = new OutputStreamWriter(fos, encodeing);
			pw.write(content);
			pw.flush();
			// Closing inside the try means a close failure is caught here and turns into a false
			// result.
			pw.close();
		} catch (Exception ex) {
			ARE.getLog().error("文件" + filePath + "生成出现异常，请查看..." + ex);
			return false;
		} finally {
			try {
				if (pw != null) {
					pw.close();
				}
			} catch (IOException e) {
				ARE.getLog().error("写入文件后PrintWriter关闭失败，请查看..." + e);
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				ARE.getLog()
						.error("写入文件后FileOutputStream关闭失败，请查看..." + e);
			}
		}
		return true;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param dir
	 *            目标文件夹
	 */
	public boolean createDir(String dir) {
		File createFile = new File(dir);
		try {
			// Only an exception gives false. A failed mkdirs is logged, and the method still
			// returns true.
			if (!createFile.exists()) {
				if (!createFile.mkdirs()) {
					ARE.getLog().error("创建文件夹：" + dir + "失败！");
				}
			}
			return true;
		} catch (Exception e) {
			ARE.getLog().info("创建文件夹：" + dir + "失败，请查看..." + e);
			return false;
		}
	}

	/**
	 * 删除文件夹
	 * 
	 * @param dir
	 *            待删除的文件夹
	 */
	public boolean deleteDir(String dir) {
		File delFile = new File(dir);
		if (delFile.exists()) {
			// Only direct children are deleted. A non-empty subdirectory cannot be deleted, so the
			// method returns false and leaves the files already removed deleted.
			File[] files = delFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].delete()) {
					return false;
				}
			}
			if (!delFile.delete()) {
				return false;
			}
			// Checks that the directory is really gone after delete reported success.
			if (delFile.exists()) {
				return false;
			}
		} else {
			// A missing directory counts as success.
			ARE.getLog().warn("文件夹：" + dir + "不存在，不需要删除...");
		}
		return true;
	}

	/**
	 * 创建文件
	 * 
	 * @param file
	 *            目标文件路径
	 */
	public boolean createfile(String file) {

		if (null == file || "".equals(file)) {
			return false;
		}

		File fileObj = new File(file);

		// 如果文件不存在则创建
		boolean operateResult = true;
		// An existing file is left as it is and gives true. createNewFile returns false if the
		// file appears in the meantime.
		if (!fileObj.exists()) {
			try {
				operateResult = fileObj.createNewFile();
			} catch (IOException e) {
				ARE.getLog().error("文件生成失败...");
				return false;
			}
		}
		return operateResult;
	}

	/**
	 * 将文件转换成byte数组
	 * 
	 * @param file
	 * @return byte[]
	 */
	public byte[] fileToBytes(File file) {
		byte[] buffer = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			// Both a null argument and an I/O error give null, because buffer stays unassigned.
			if (file == null) {
				return null;
			}
			fis = new FileInputStream(file);
			// Reads 4096-byte chunks until read returns -1 and collects them in memory.
			bos = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			buffer = bos.toByteArray();
		} catch (IOException ioEx) {
			ARE.getLog().error("[getBytesFromFile]发生I/O错误，请查看..." + ioEx);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}

				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				ARE.getLog().error(
						"[关闭FileInputStream或ByteArrayOutputStream]发生I/O错误，请查看..."
								+ e);
			}
		}

		return buffer;
	}

	/**
	 * 将byte 数组转换成文件
	 * 
	 * @param bytes
	 * @param pathFileName
	 */
	public File bytesToFile(byte[] bytes, String pathFileName) {
		// On a write or close error null is returned.
		File imageFile = null;
		BufferedOutputStream bos = null;
		try {
			// 根据实际的路径和文件名称创建File对象
			// 例如 D:\\Temp\\1.png
			imageFile = new File(pathFileName);
			// 创建一个输出流对象
			bos = new BufferedOutputStream(new FileOutputStream(imageFile));
			// 向流中输入字节数组
			bos.write(bytes);
		} catch (Exception e) {
			ARE.getLog().error("[getFileFromBytes]发生错误，请查看..." + e);
			imageFile = null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					ARE.getLog()
							.error(
									"[getFileFromBytes]中BufferedOutputStream关闭发生I/O错误，请查看..."
											+ e);
					imageFile = null;
				}
			}
		}
		return imageFile;
	}

	/**
	 * 获取目录下以指定后缀结尾的文件名
	 * 
	 * @param path
	 *            目录
	 * @param endname
	 *            文件后缀
	 */
	public String[] getFiles(String path, final String endname) {
		File f = new File(path);
		return f.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only the file name is lowercased, so endname ".txt" matches "A.TXT" while ".TXT"
				// matches no name. File.list returns null when path is not a directory.
				if (name.toLowerCase(Locale.ENGLISH).endsWith(endname)) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 获取每日备份目录
	 * 
	 * @param backDir
	 */
	public String getBackPath(String backDir) {
		// 获取日期
		String nowDir = (new SimpleDateFormat("yyyyMMdd")).format(new Date());

		// The yyyyMMdd string is split at positions 4 and 6 into year, month and day folders,
		// giving backDir/yyyy/MM/dd.
		File backDirF = new File(backDir + File.separator
				+ nowDir.substring(0, 4) + File.separator
				+ nowDir.substring(4, 6) + File.separator
				+ nowDir.substring(6, 8));

		if (!backDirF.exists()) {
			// If the dated folder cannot be created, the base backDir is returned, so backups
			// still have a destination.
			if (!backDirF.mkdirs()) {
				ARE.getLog().error("创建备份文件夹失败，将使用默认备份路径！");
				return backDir;
			}
		}
		return backDirF.getPath();
	}
}
