package com.velvora.app.accounting.persistence;

import com.velvora.app.accounting.util.NumberTools;

/**
 * Serial numbers for new business objects whose single key column is generated ("Seq").
 */
public class SerialnoGenerator {

	/** a new unique serial number for a row of the given table. */
	public static String getSerialno(String table) {
		return NumberTools.getSerialNo();
	}
}
