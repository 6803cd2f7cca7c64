/*
 * Stand-in for the KFT payment gateway SDK's signer (com.lycheepay.gateway.client.security.KeystoreSignProvider):
 * loads the merchant key store (type, file, store password; the private key under alias, or the first key when alias
 * is null) and signs request text SHA1withRSA, Base64.
 */
package com.lycheepay.gateway.client.security;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Enumeration;

public class KeystoreSignProvider {
	private final PrivateKey key;

	public KeystoreSignProvider(String keyStoreType, String keyStorePath, char[] keyStorePassword, String alias,
			char[] keyPassword) throws Exception {
		KeyStore ks = KeyStore.getInstance(keyStoreType);
		try (InputStream in = new FileInputStream(keyStorePath)) {
			ks.load(in, keyStorePassword);
		}
		PrivateKey k = null;
		if (alias != null) {
			k = (PrivateKey) ks.getKey(alias, keyPassword);
		} else {
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements() && k == null;) {
				String a = e.nextElement();
				if (ks.isKeyEntry(a)) k = (PrivateKey) ks.getKey(a, keyPassword);
			}
		}
		if (k == null) throw new Exception("no private key in " + keyStorePath);
		this.key = k;
	}

	public String sign(String text, String charset) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(key);
		s.update(text.getBytes(charset));
		return Base64.getEncoder().encodeToString(s.sign());
	}
}
