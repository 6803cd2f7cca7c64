/*
 * Encrypts and decrypts UTF-8 text with RSA, exchanging ciphertext as Base64 strings. The key is
 * read once, when initialize creates the single instance, by deserializing a Key object from a
 * fixed file path into the static PublicKey field that both public methods use.
 */
package com.velvora.impl.szpab.interfaces;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.Key;

import javax.crypto.Cipher;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * <dl>
 * <dt>RSAEncryption.java</dt>
 * 
 * <dd>Description: RSA 公钥加密算法</dd>
 * 
 */
public class RSAEncryption {

	private static RSAEncryption rsaEncrypt = null;

	private static final String ALGORITHM = "RSA";
	
	private static final String PUBLIC_KEY_FILE = "D:\\PublicKey.crt";

	private static Key PublicKey;
	
	private RSAEncryption() {
		try {	
			
			ObjectInputStream inputStream = new ObjectInputStream(
				new FileInputStream(PUBLIC_KEY_FILE));
			// If reading the file fails the error is printed and PublicKey stays null, so every
			// later encrypt or decrypt returns null.
			PublicKey = (Key) inputStream.readObject();
			inputStream.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 双重检查的单例模式
	 * 
	 * @return RSAEncryption
	 */
	public static RSAEncryption initialize() {
		if (rsaEncrypt == null) {
			synchronized (RSAEncryption.class) { // 锁定类级别的锁
				if (rsaEncrypt == null) // 加锁后再次判定
					rsaEncrypt = new RSAEncryption();
			}
		}
		return rsaEncrypt;
	}

	public static String PublicEncrypt(String src) {

		// initialize() runs before the PublicKey argument is evaluated, so the key is already
		// loaded when it is passed.
		return initialize().doEncrypt(src, PublicKey);
	}

	public static String PublicDecrypt(String encryText) {
		return initialize().doDecrypt(encryText, PublicKey);
	}

	private String doEncrypt(String src, Key key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encryText = cipher.doFinal(src.getBytes("UTF-8"));
			return (new BASE64Encoder()).encode(encryText);
		} catch (Exception ex) {
			// Any cipher, key or encoding failure yields null rather than an exception.
			return null;
		}
	}

	private String doDecrypt(String encryText, Key key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decryBytes = (new BASE64Decoder()).decodeBuffer(encryText);
			return new String(cipher.doFinal(decryBytes), "UTF-8");
		} catch (Exception ex) {
			return null;
		}
	}
}
