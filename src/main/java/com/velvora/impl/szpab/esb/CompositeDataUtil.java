/*
 * Builds and reads messages in the com.dc.eai.data model. Helpers add typed fields with a declared
 * length and scale to a CompositeData and read them back. Another turns a table of repayment rows
 * into an array of structs, and pack and unpack convert a whole message to and from UTF-8 XML
 * bytes. Strings added through addFieldstring are first narrowed from full-width to half-width
 * characters by ToBJString. getReqSerialno combines FormatDate stamps into a request serial
 * number.
 */
package com.velvora.impl.szpab.esb;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;

public class CompositeDataUtil {

	/**
	 * Reads the first num rows of values, and each row needs at least three columns. Column 0
	 * becomes REPAY_COUNT_SERIAL_NO (string, length 3), column 1 becomes DATE (string, length 8)
	 * and column 2 becomes AMT (double, length 17, scale 2). The amount is parsed with
	 * Double.parseDouble, so a non-numeric entry throws NumberFormatException. A num larger than
	 * values.length throws ArrayIndexOutOfBoundsException.
	 */
	public static void addFieldarray(CompositeData cd, String key, String[][] values, int num) {
		Array array = new Array();
		for (int i = 0; i < num; i++) {
			CompositeData cdetail = new CompositeData();
			for (int j = 0; j < 3; j++) {
				if (j == 0) {
					FieldType xseno = FieldType.getEnum("string");
					FieldAttr detailseno = new FieldAttr(xseno, 3, 0);
					Field seno = new Field(detailseno);
					seno.setValue(values[i][j]);
					cdetail.addField("REPAY_COUNT_SERIAL_NO", seno);
				}
				if (j == 1) {
					FieldType bdate = FieldType.getEnum("string");
					FieldAttr detailbdate = new FieldAttr(bdate, 8, 0);
					Field date = new Field(detailbdate);
					date.setValue(values[i][j]);
					cdetail.addField("DATE", date);
				}
				if (j == 2) {
					FieldType dam = FieldType.getEnum("double");
					FieldAttr detaildam = new FieldAttr(dam, 17, 2);
					Field famt = new Field(detaildam);
					famt.setValue(Double.parseDouble(values[i][j]));
					cdetail.addField("AMT", famt);
				}
			}

			array.addStruct(cdetail);
		}

		cd.addArray(key, array);
	}

	public static void addFieldstring(CompositeData cd, String key, String value, int length, int scale) {
		FieldType type1 = FieldType.getEnum("string");
		FieldAttr at1 = new FieldAttr(type1, length, scale);
		Field field1 = new Field(at1);
		// Full-width letters, digits and spaces are converted to half-width first, and a null
		// value is stored as an empty string.
		field1.setValue(ToBJString(value));
		cd.addField(key, field1);
	}

	public static void addFieldbyte(CompositeData cd, String key, byte value, int length, int scale) {
		FieldType type1 = FieldType.getEnum("byte");
		FieldAttr at1 = new FieldAttr(type1, length, scale);
		Field field1 = new Field(at1);
		field1.setValue(value);
		cd.addField(key, field1);
	}

	public static void addFieldshort(CompositeData cd, String key, short value, int length, int scale) {
		FieldType type1 = FieldType.getEnum("short");
		FieldAttr at1 = new FieldAttr(type1, length, scale);
		Field field1 = new Field(at1);
		field1.setValue(value);
		cd.addField(key, field1);
	}

	public static void addFieldint(CompositeData cd, String key, int value, int length, int scale) {
		FieldType type1 = FieldType.getEnum("int");
		FieldAttr at1 = new FieldAttr(type1, length, scale);
		Field field1 = new Field(at1);
		field1.setValue(value);
		cd.addField(key, field1);
	}

	public static void addFieldlong(CompositeData cd, String key, long value, int length, int scale) {
		FieldType type1 = FieldType.getEnum("long");
		FieldAttr at1 = new FieldAttr(type1, length, scale);
		Field field1 = new Field(at1);
		field1.setValue(value);
		cd.addField(key, field1);
	}

	public static void addFieldfloat(CompositeData cd, String key, float value, int length, int scale) {
		FieldType type1 = FieldType.getEnum("float");
		FieldAttr at1 = new FieldAttr(type1, length, scale);
		Field field1 = new Field(at1);
		field1.setValue(value);
		cd.addField(key, field1);
	}

	public static void addFielddouble(CompositeData cd, String key, double value, int length, int scale) {
		FieldType type1 = FieldType.getEnum("double");
		FieldAttr at1 = new FieldAttr(type1, length, scale);
		Field field1 = new Field(at1);
		field1.setValue(value);
		cd.addField(key, field1);
	}

	public static String getFieldstring(CompositeData cd, String key) {
		// A missing field yields the four-character text "null", not a null reference. Present
		// values are trimmed of surrounding whitespace.
		String value = cd.getField(key) == null ? "null" : cd.getField(key).strValue();
		if (value != null && value.length() > 0)
			value = value.trim();
		return value;
	}

	public static byte getFieldbyte(CompositeData cd, String key) {
		// Unlike getFieldstring and getFielddouble, this reader and the other numeric readers do
		// not check for a missing field, so they throw NullPointerException when the key is
		// absent.
		return cd.getField(key).byteValue();
	}

	public static short getFieldshort(CompositeData cd, String key) {
		return cd.getField(key).shortValue();
	}

	public static int getFieldint(CompositeData cd, String key) {
		return cd.getField(key).intValue();
	}

	public static long getFieldlong(CompositeData cd, String key) {
		return cd.getField(key).longValue();
	}

	public static float getFieldfloat(CompositeData cd, String key) {
		return cd.getField(key).floatValue();
	}

	public static double getFielddouble(CompositeData cd, String key) {
		// A missing field reads as 0.
		return cd.getField(key) == null ? 0 : cd.getField(key).doubleValue();
	}

	public static void delField(CompositeData cd, String key) {
		cd.removeObject(key);
	}

	public static void alterField(CompositeData cd, String key, String value) {
		// The field must already exist, otherwise setValue throws NullPointerException. It is
		// re-added under the same key after its value changes.
		Field field = cd.getField(key);
		field.setValue(value);
		cd.addField(key, field);
	}

	public static String getReqSerialno() {
		// The result joins the eight-digit date, the nine-digit time with milliseconds, and three
		// characters (indexes 10 to 12) of the string form of the current millis plus a random
		// value below 10.
		return FormatDate.toLen8() + FormatDate.toTimes9() + String.valueOf(Math.random() * 10 + System.currentTimeMillis()).substring(10, 13);
	}

	public static byte[] pack(CompositeData compositedata) {
		return compositedata.toXml().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public static CompositeData unpack(byte BA[]) {
		try {
			return CompositeData.fromXml(BA);
		} catch (Exception e) {
			// Any parse failure is rethrown unchecked, with the original exception as its cause.
			throw new IllegalArgumentException(e);
		}
	}

	public static String ToBJString(String input) {
		if (input == null || input.equals(""))
			return "";

		char c[] = input.toCharArray();
		// The ideographic space U+3000 becomes an ASCII space, and characters U+FF01 to U+FF5E are
		// shifted down by 65248 (0xFEE0) to their ASCII counterparts. For example, full-width 'Ａ'
		// (U+FF21) becomes 'A' (U+0041).
		for (int i = 0; i < c.length; i++)
			if (c[i] == '\u3000')
				c[i] = ' ';
			else if (c[i] > '\uFF00' && c[i] < '\uFF5F')
				c[i] -= 65248;

		return new String(c);
	}

	public static String ToQJString(String input) {
		if (input == null || input.equals(""))
			return "";

		char c[] = input.toCharArray();
		// This is the reverse mapping: an ASCII space becomes U+3000, and every other character
		// below 127 is shifted up by 65248. For example, 'A' becomes U+FF21.
		for (int i = 0; i < c.length; i++)
			if (c[i] == ' ')
				c[i] = '\u3000';
			else if (c[i] < '\177')
				c[i] += 65248;

		return new String(c);
	}
}
