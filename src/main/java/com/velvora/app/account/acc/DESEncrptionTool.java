package com.velvora.app.account.acc;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Enumeration;

import javax.crypto.Cipher;

/**
 * DES encryption of the account-system message content with the secret key held in a JCEKS key store file.
 */
public class DESEncrptionTool {

	/** the text (bytes in charset) encrypted with DES/ECB/PKCS5 under the store's first secret key, as Base64. */
	public String encrypt(String text, String charset, String keyStorePassword, String keyStoreFileName) throws Exception {
		KeyStore ks = KeyStore.getInstance("JCEKS");
		FileInputStream in = new FileInputStream(keyStoreFileName);
		try {
			ks.load(in, keyStorePassword.toCharArray());
		} finally {
			in.close();
		}
		Key key = null;
		for (Enumeration<String> e = ks.aliases(); e.hasMoreElements() && key == null;) {
			String alias = e.nextElement();
			if (ks.isKeyEntry(alias)) key = ks.getKey(alias, keyStorePassword.toCharArray());
		}
		if (key == null) throw new Exception("no key in " + keyStoreFileName);
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(charset)));
	}
}
