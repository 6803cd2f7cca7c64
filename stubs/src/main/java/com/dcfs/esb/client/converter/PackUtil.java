/* Stand-in for the ESB client SDK's message converter (com.dcfs.esb.client.converter.PackUtil): a CompositeData
 * packs to and unpacks from the stand-in wire form, the XML of com.dc.eai.data.CompositeData (UTF-8). */
package com.dcfs.esb.client.converter;

import java.nio.charset.StandardCharsets;

import com.dc.eai.data.CompositeData;

public class PackUtil {
	public static byte[] pack(CompositeData data) {
		return data.toXml().getBytes(StandardCharsets.UTF_8);
	}

	public static CompositeData unpack(byte[] bytes) {
		try {
			return CompositeData.fromXml(bytes);
		} catch (Exception e) {
			throw new IllegalArgumentException("not an ESB message: " + e.getMessage(), e);
		}
	}
}
