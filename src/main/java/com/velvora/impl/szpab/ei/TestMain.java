/*
 * Small test harness. main runs testServer1, whose body is empty. readFile loads a file's bytes
 * from an absolute path.
 */
package com.velvora.impl.szpab.ei;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class TestMain {
	static int allCount = 0;
	static int errCount = 0;

	public static byte[] readFile(String filepath) {
		// 根据文件的绝对路径获取该文件的字节流
		try {

			File file = new File(filepath);
			// Returns null when the file does not exist. It also returns null on any exception.
			if (!file.exists())
				return null;
			FileInputStream in = new FileInputStream(filepath);
			BufferedInputStream bis = new BufferedInputStream(in);
			// The buffer is sized from available() on the freshly opened stream.
			byte[] b = new byte[bis.available()];
			for (int i = 0; i < b.length; i++)
				bis.read(b);
			bis.close();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void testServer1() {		
	}

	public static void testServer2() {

	}
	
	public static void testServer3() {

	}

	/**
	 * Only testServer1 is called here. testServer2 and testServer3 are not run.
	 */
	public static void main(String[] args) throws Exception {
		testServer1();
	}
}
