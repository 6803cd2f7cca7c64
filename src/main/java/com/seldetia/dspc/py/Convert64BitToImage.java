/*
 * Decodes a Base64 string with Commons Codec and writes the bytes to a file path, reporting
 * success as a boolean.
 */
package com.seldetia.dspc.py;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * @Info Base64字符串还原为图片文件
 */
public class Convert64BitToImage {

	/**
	 * @param imgStr Base64图片数据
	 * @param imgFilePath 图片保存路径
	 * @return 写出成功返回true
	 */
	public static boolean GenerateImage(String imgStr, String imgFilePath) {
		// A null string returns false before any file is opened or created.
		if (imgStr == null) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(imgFilePath)) {
			out.write(Base64.decodeBase64(imgStr));
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
