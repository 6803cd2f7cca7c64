/*
 * Holds a serial number and a digest algorithm name, and turns the serial number into its
 * upper-case hex digest when getEncryptSerialNo is called.
 */
package com.velvora.app.util;

import com.velvora.are.security.MessageDigest;

import java.security.NoSuchAlgorithmException;

public class EncryptSerialNo {
	
	private String encryptionType;
	
	private String serialNo;
	
	
	public String getEncryptSerialNo() throws NoSuchAlgorithmException{
		try {
			// The digest overwrites serialNo, so getSerialNo afterwards returns the hashed value
			// and a second call hashes the hash.
			serialNo = MessageDigest.getDigestAsUpperHexString(encryptionType,this.serialNo);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return serialNo;
	}
	
	
	
	public String getEncryptionType() {
		return encryptionType;
	}

	/**
	 * 设置加密校验类型
	 * @param encryptionType 摘要算法名称
	 */
	public void setEncryptionType(String encryptionType) {
		this.encryptionType = encryptionType;
	}
	
	public String getSerialNo() {
		return serialNo;
	}
	
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	
	
}
