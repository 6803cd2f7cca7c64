/* Stand-in for the BEIS SDK's message factory (com.bob.esb.beis.msg.BEISMessageFactory): a message around a data
 * object to send, or one read from the bytes of a reply. */
package com.bob.esb.beis.msg;

import com.bob.esb.beis.sdo.BEISDataObject;

public class BEISMessageFactory {
	public static final BEISMessageFactory INSTANCE = new BEISMessageFactory();

	public BEISMessage createBEISMessage(BEISDataObject dataObject) {
		return new BEISMessage(dataObject);
	}

	public BEISMessage createBEISMessage(byte[] bytes) throws Exception {
		return new BEISMessage(bytes);
	}
}
