/*
 * Creates and checks MD5withRSA signatures over a byte array or over a file's contents. Signing
 * takes a private key from a JKS keystore file, unlocked with one password for both the store and
 * the key entry; verification takes the public key from an X.509 certificate file. Each method
 * catches every exception, prints it and returns null or false. Data fed to Signature in parts
 * signs the same as all at once, so a file signed by sigFile verifies with veriSig over that
 * file's bytes.
 */
package com.velvora.bis.middle;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class MD5WithRSA {

	// 数字签名，密钥是私钥
	public static byte[] sigFile(String filename, String keyStoreAlias,
			String propertyPasswd, String keyFille) {
		KeyStore keyStore;
		PrivateKey priKey;
		Signature signet;
		byte[] temp = null;
		InputStream in = null;
		try {
			keyStore = KeyStore.getInstance("JKS");
			FileInputStream is = new FileInputStream(keyFille);
			BufferedInputStream bis = new BufferedInputStream(is);
			// The password becomes a char array, the form that KeyStore.load and getKey take. The
			// same array opens both the store and the entry under keyStoreAlias.
			char[] pwArray = new char[propertyPasswd.length()];
			for (int i = 0; i < propertyPasswd.length(); i++) {
				pwArray[i] = propertyPasswd.charAt(i);
			}
			keyStore.load(bis, pwArray);
			priKey = (PrivateKey) keyStore.getKey(keyStoreAlias, pwArray);
			signet = Signature.getInstance("MD5withRSA");
			signet.initSign(priKey);
			
			int len = 0; 
			byte buf[] = new byte[1024]; 
			byte[] result = null;

			in = new FileInputStream(filename);
			// Reads up to 1024 bytes per pass. A short read is copied into an array of exactly len
			// bytes, so leftover bytes from the previous pass are not signed; for example, a
			// 2500-byte file is fed as 1024, 1024 and 452 bytes.
			while ((len = in.read(buf)) != -1) {
				
				if (buf.length != len) {
					result = new byte[len];
					for (int i = 0; i < len; i++) {
						result[i] = buf[i];
					}
				}
				else{
					result = buf;
				}
				
				signet.update(result);
			}
			temp = signet.sign();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when any step above failed.
		return temp;
	}
	
	// 数字签名，密钥是私钥
	public static byte[] sig(byte[] Bytes, String keyStoreAlias,
			String propertyPasswd, String keyFille) {
		KeyStore keyStore;
		PrivateKey priKey;
		Signature signet;
		byte[] temp = null;
		try {
			keyStore = KeyStore.getInstance("JKS");
			FileInputStream is = new FileInputStream(keyFille);
			BufferedInputStream bis = new BufferedInputStream(is);
			char[] pwArray = new char[propertyPasswd.length()];
			for (int i = 0; i < propertyPasswd.length(); i++) {
				pwArray[i] = propertyPasswd.charAt(i);
			}
			keyStore.load(bis, pwArray);
			priKey = (PrivateKey) keyStore.getKey(keyStoreAlias, pwArray);
			signet = Signature.getInstance("MD5withRSA");
			signet.initSign(priKey);
			signet.update(Bytes);
			temp = signet.sign();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	// 数字验证签名，密钥是公钥
	public static boolean veriSig(byte[] Bytes, byte[] Sign, String cerKey) {
		// cerKey 证书地址
		boolean result = false;
		try {
			// cerKey is a certificate file path. A missing file, an unreadable certificate or a
			// malformed signature all end in false.
			InputStream inStream = new FileInputStream(cerKey);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(inStream);
			PublicKey pk = cert.getPublicKey();
			Signature signet = Signature.getInstance("MD5withRSA");
			signet.initVerify(pk);
			signet.update(Bytes);
			result = signet.verify(Sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean veriSigFile(String filename, byte[] Sign,
			String cerKey) {
		// cerKey 证书地址
		boolean result = false;
		InputStream inStream = null;
		try {

			InputStream inStream1 = new FileInputStream(cerKey);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(inStream1);
			PublicKey pk = cert.getPublicKey();
			Signature signet = Signature.getInstance("MD5withRSA");
			signet.initVerify(pk);
			
			int len = 0; 
			byte buf[] = new byte[100]; 
			byte[] result1 = null;
			
			inStream = new FileInputStream(filename);
			// Uses the same chunked feed as sigFile but with 100-byte reads, which leaves the
			// result unchanged.
			while ((len = inStream.read(buf)) != -1) {
				
				if (buf.length != len) {
					result1 = new byte[len];
					for (int i = 0; i < len; i++) {
						result1[i] = buf[i];
					}
				}
				else{
					result1 = buf;
				}
				
				signet.update(result1);
			}
			
			result = signet.verify(Sign);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
