/*
 * Produces uppercase hexadecimal MD5 digests of files and strings. getFileMD5String makes its own
 * MessageDigest on each call. encryptPWD shares the single static digest and locks on it,
 * resetting it before each use.
 */
package com.velvora.impl.szpab.ei;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class FileMD5Tools {

		static MessageDigest md = null;
		static {
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException ex) {
				throw new RuntimeException(ex);
			}
		}

	public static String getFileMD5String(File f) {
		FileInputStream in = null;
		String md5Str = "";
		try {

			// Returns an empty string for a path that is not a regular file. It does the same when
			// reading fails, because the catch leaves md5Str unchanged.
			if (!f.isFile()) {
				return md5Str;
			}
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(f);
			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}

			md5Str = new String(Hex.encodeHex(digest.digest())).toUpperCase();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return md5Str;
	}

	public static String encryptPWD(String pwd)
	{				 	
		byte digest[];
		// The string is encoded with the platform default charset before hashing.
		byte b[] = pwd.getBytes();
		synchronized (md) {
			md.reset();
			md.update(b);
			digest = md.digest();
		}
		String ret = "";
		for (int i = 0; i < digest.length; i++)
		{
			int value = digest[i] & 0x0ff;
			// Each byte is padded to two hex digits. Example: the value 10 becomes "0A", not "A".
			if (value < 16)
				ret = ret + "0";
			ret = ret + Integer.toString(value, 16).toUpperCase();
		}

		return ret;
	}
}
