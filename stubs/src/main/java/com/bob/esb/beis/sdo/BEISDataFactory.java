/* Stand-in for the BEIS SDK's data factory (com.bob.esb.beis.sdo.BEISDataFactory): a new empty data object of a type. */
package com.bob.esb.beis.sdo;

public class BEISDataFactory {
	public static final BEISDataFactory INSTANCE = new BEISDataFactory();

	public BEISDataObject create(String type) {
		return new BEISDataObject(type);
	}
}
