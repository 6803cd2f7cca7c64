/*
 * Stand-in for the UMS payment SDK's signer (com.gnete.security.crypt.Crypt): sign(text, pfxFile, password) signs the
 * text (in the given charset) with the first private key of the PKCS#12 file, SHA1withRSA, and answers the signature
 * in hex.
 */
package com.gnete.security.crypt;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

public class Crypt {
	private final String charset;

	public Crypt(String charset) {
		this.charset = charset;
	}

	public String sign(String text, String pfxFile, String password) throws CryptException {
		try (InputStream in = new FileInputStream(pfxFile)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, password.toCharArray());
			PrivateKey key = null;
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements() && key == null;) {
				String alias = e.nextElement();
				if (ks.isKeyEntry(alias)) key = (PrivateKey) ks.getKey(alias, password.toCharArray());
			}
			if (key == null) throw new CryptException("no private key in " + pfxFile, null);
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(key);
			s.update(text.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : s.sign()) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (CryptException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptException("signing failed: " + e.getMessage(), e);
		}
	}
}
