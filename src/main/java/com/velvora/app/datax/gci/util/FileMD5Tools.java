/*
 * Computes MD5 digests as 32-character uppercase hexadecimal text, either of a file's bytes or of
 * a string's bytes. The file method makes a new MessageDigest on each call. The string method
 * reuses one static digest that is created when the class loads.
 */
package com.velvora.app.datax.gci.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class FileMD5Tools {
	
	/**
	 * Shared by every encryptPWD call; its state runs from reset to digest, so calls from several
	 * threads at once need outside synchronization.
	 */
	static MessageDigest md = null;  
	  static {  
	      try {  
	      md = MessageDigest.getInstance("MD5");  
	      } catch(NoSuchAlgorithmException ex) {  
	          throw new RuntimeException(ex);  
	      }  
	  } 
	  

	/**
	 * Returns "" when f is not a regular file or when reading fails; errors are printed, not
	 * thrown. The file is read in 1024-byte chunks, so it is never held in memory whole.
	 */
	public static String getFileMD5String(File f) {
		String ret = "";
		FileInputStream is = null;
		try {
			if(f.isFile()){
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				is = new FileInputStream(f);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer, 0, 1024)) != -1) {
					md5.update(buffer, 0, len);
				}
				ret = new String(Hex.encodeHex(md5.digest())).toUpperCase();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	  /**
	   * Hashes the string's bytes in the platform default charset. Any byte below 16 gets a
	   * leading "0", so 0x0A becomes "0A" and the result stays at 32 characters. A null input
	   * throws from getBytes.
	   */
	  public static String encryptPWD(String az_pwd) {
	        String ls_password = "";  
	        byte s[]=az_pwd.getBytes();  
	          md.reset();  
	        md.update(s);  
	        byte tmp[]=md.digest();  
	        int temp;  
	        for (int i=0; i<tmp.length; i++) {  
	            temp = tmp[i] & 0xff;  
	            if(temp < 16) ls_password += "0";  
	            ls_password += Integer.toString(temp, 16).toUpperCase();  
	        }  
	        return ls_password;  
	    }	

}
