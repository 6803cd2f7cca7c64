/* Stand-in for the platform's settings decryption (com.velvora.are.security.DESEncrypt): DES (ECB, PKCS5) of hex text
 * with the 8-byte key of the ARE property DESEncryptKey. The shipped settings carry plain values (encrypt="false"). */
package com.velvora.are.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.velvora.are.ARE;

public class DESEncrypt {
	public static String decrypt(String hex) throws Exception {
		String key = ARE.getProperty("DESEncryptKey");
		if (key == null || key.length() < 8) throw new Exception("DESEncryptKey is not set in etc/are.xml");
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(c.doFinal(in), StandardCharsets.UTF_8);
	}
}
