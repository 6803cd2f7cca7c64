/*
 * Holds one row of the gjj_File_Mapping table as a serial number plus 120 string columns,
 * ATTRIBUTE1 through ATTRIBUTE120, and loads rows over a JDBC Connection that the caller supplies.
 * Three loaders use the same column-to-setter mapping. One queries by attribute24 and returns a
 * new instance for each matching row. One queries by attribute24 and attribute8 and copies only
 * the first match into this instance. One copies the current row of a ResultSet the caller has
 * already positioned. Every value passes through DataConvert.toString before a setter stores it,
 * and the query methods close what they open but leave the Connection to the caller.
 */
package com.velvora.account.entity;

import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * A mutable value holder with no constructor logic and no synchronization. Every field starts as
 * null and changes only through its setter, either called directly or from one of the three
 * loaders below. Because the loaders overwrite all 121 fields at once, an instance filled by one
 * loader and then by another keeps only the values from the later call. One exception is the
 * single-row query when nothing matches: it leaves the earlier values in place.
 */
public class GjjFileMapping implements GjjObject {
	/**
	 * Filled from the column labelled "serialno" in each loader. JDBC treats column labels
	 * case-insensitively, so the lowercase label still reaches an upper-case SERIALNO column. It
	 * is the only field that is not one of the numbered ATTRIBUTE columns, and no query in this
	 * class filters on it.
	 */
	private String SERIALNO;
	/**
	 * ATTRIBUTE1 through ATTRIBUTE120 map one-to-one, by number, onto table columns of the same
	 * name. Adding, removing or renumbering a column means changing the field, its getter and
	 * setter, and the matching line in each of the three loaders. A mismatch in any one of them
	 * would either throw on an unknown column label or silently store a column's value under the
	 * wrong number.
	 */
	private String ATTRIBUTE1;		/**   字段 1		*/
	private String ATTRIBUTE2;		/**   字段 2		*/
	private String ATTRIBUTE3;		/**   字段 3		*/
	private String ATTRIBUTE4;		/**   字段 4		*/
	private String ATTRIBUTE5;		/**   字段 5		*/
	private String ATTRIBUTE6;		/**   字段 6		*/
	private String ATTRIBUTE7;		/**   字段 7		*/
	/**
	 * ATTRIBUTE8 is the second filter of the two-argument query below. That method binds its boxno
	 * parameter to this column, so the stored value of a loaded row equals the boxno that was
	 * passed, as the database compares them.
	 */
	private String ATTRIBUTE8;		/**   字段 8		*/
	private String ATTRIBUTE9;		/**   字段 9		*/
	private String ATTRIBUTE10;		/**   字段 10   */
	private String ATTRIBUTE11;		/**   字段 11   */
	private String ATTRIBUTE12;		/**   字段 12   */
	private String ATTRIBUTE13;		/**   字段 13   */
	private String ATTRIBUTE14;		/**   字段 14   */
	private String ATTRIBUTE15;		/**   字段 15   */
	private String ATTRIBUTE16;		/**   字段 16   */
	private String ATTRIBUTE17;		/**   字段 17   */
	private String ATTRIBUTE18;		/**   字段 18   */
	private String ATTRIBUTE19;		/**   字段 19   */
	private String ATTRIBUTE20;		/**   字段 20   */
	private String ATTRIBUTE21;		/**   字段 21   */
	private String ATTRIBUTE22;		/**   字段 22   */
	private String ATTRIBUTE23;		/**   字段 23   */
	/**
	 * ATTRIBUTE24 is the column both query methods filter on, bound from their serialno parameter.
	 * This is separate from the SERIALNO field above: a call with serialno "A1" matches rows whose
	 * attribute24 is "A1", and says nothing about their own serialno column.
	 */
	private String ATTRIBUTE24;		/**   字段 24   */
	private String ATTRIBUTE25;		/**   字段 25   */
	private String ATTRIBUTE26;		/**   字段 26   */
	private String ATTRIBUTE27;		/**   字段 27   */
	private String ATTRIBUTE28;		/**   字段 28   */
	private String ATTRIBUTE29;		/**   字段 29   */
	private String ATTRIBUTE30;		/**   字段 30   */
	private String ATTRIBUTE31;		/**   字段 31   */
	private String ATTRIBUTE32;		/**   字段 32   */
	private String ATTRIBUTE33;		/**   字段 33   */
	private String ATTRIBUTE34;		/**   字段 34   */
	private String ATTRIBUTE35;		/**   字段 35   */
	private String ATTRIBUTE36;		/**   字段 36   */
	private String ATTRIBUTE37;		/**   字段 37   */
	private String ATTRIBUTE38;		/**   字段 38   */
	private String ATTRIBUTE39;		/**   字段 39   */
	private String ATTRIBUTE40;		/**   字段 40   */
	private String ATTRIBUTE41;		/**   字段 41   */
	private String ATTRIBUTE42;		/**   字段 42   */
	private String ATTRIBUTE43;		/**   字段 43   */
	private String ATTRIBUTE44;		/**   字段 44   */
	private String ATTRIBUTE45;		/**   字段 45   */
	private String ATTRIBUTE46;		/**   字段 46   */
	private String ATTRIBUTE47;		/**   字段 47   */
	private String ATTRIBUTE48;		/**   字段 48   */
	private String ATTRIBUTE49;		/**   字段 49   */
	private String ATTRIBUTE50;		/**   字段 50   */
	private String ATTRIBUTE51;		/**   字段 51   */
	private String ATTRIBUTE52;		/**   字段 52   */
	private String ATTRIBUTE53;		/**   字段 53   */
	private String ATTRIBUTE54;		/**   字段 54   */
	private String ATTRIBUTE55;		/**   字段 55   */
	private String ATTRIBUTE56;		/**   字段 56   */
	private String ATTRIBUTE57;		/**   字段 57   */
	private String ATTRIBUTE58;		/**   字段 58   */
	private String ATTRIBUTE59;		/**   字段 59   */
	private String ATTRIBUTE60;		/**   字段 60   */
	private String ATTRIBUTE61;		/**   字段 61   */
	private String ATTRIBUTE62;		/**   字段 62   */
	private String ATTRIBUTE63;		/**   字段 63   */
	private String ATTRIBUTE64;		/**   字段 64   */
	private String ATTRIBUTE65;		/**   字段 65   */
	private String ATTRIBUTE66;		/**   字段 66   */
	private String ATTRIBUTE67;		/**   字段 67   */
	private String ATTRIBUTE68;		/**   字段 68   */
	private String ATTRIBUTE69;		/**   字段 69   */
	private String ATTRIBUTE70;		/**   字段 70   */
	private String ATTRIBUTE71;		/**   字段 71   */
	private String ATTRIBUTE72;		/**   字段 72   */
	private String ATTRIBUTE73;		/**   字段 73   */
	private String ATTRIBUTE74;		/**   字段 74   */
	private String ATTRIBUTE75;		/**   字段 75   */
	private String ATTRIBUTE76;		/**   字段 76   */
	private String ATTRIBUTE77;		/**   字段 77   */
	private String ATTRIBUTE78;		/**   字段 78   */
	private String ATTRIBUTE79;		/**   字段 79   */
	private String ATTRIBUTE80;		/**   字段 80   */
	private String ATTRIBUTE81;		/**   字段 81   */
	private String ATTRIBUTE82;		/**   字段 82   */
	private String ATTRIBUTE83;		/**   字段 83   */
	private String ATTRIBUTE84;		/**   字段 84   */
	private String ATTRIBUTE85;		/**   字段 85   */
	private String ATTRIBUTE86;		/**   字段 86   */
	private String ATTRIBUTE87;		/**   字段 87   */
	private String ATTRIBUTE88;		/**   字段 88   */
	private String ATTRIBUTE89;		/**   字段 89   */
	private String ATTRIBUTE90;		/**   字段 90   */
	private String ATTRIBUTE91;		/**   字段 91   */
	private String ATTRIBUTE92;		/**   字段 92   */
	private String ATTRIBUTE93;		/**   字段 93   */
	private String ATTRIBUTE94;		/**   字段 94   */
	private String ATTRIBUTE95;		/**   字段 95   */
	private String ATTRIBUTE96;		/**   字段 96   */
	private String ATTRIBUTE97;		/**   字段 97   */
	private String ATTRIBUTE98;		/**   字段 98   */
	private String ATTRIBUTE99;		/**   字段 99   */
	private String ATTRIBUTE100;	/**   字段 100  */
	private String ATTRIBUTE101;	/**   字段 101  */
	private String ATTRIBUTE102;	/**   字段 102  */
	private String ATTRIBUTE103;	/**   字段 103  */
	private String ATTRIBUTE104;	/**   字段 104  */
	private String ATTRIBUTE105;	/**   字段 105  */
	private String ATTRIBUTE106;	/**   字段 106  */
	private String ATTRIBUTE107;	/**   字段 107  */
	private String ATTRIBUTE108;	/**   字段 108  */
	private String ATTRIBUTE109;	/**   字段 109  */
	private String ATTRIBUTE110;	/**   字段 110  */
	private String ATTRIBUTE111;	/**   字段 111  */
	private String ATTRIBUTE112;	/**   字段 112  */
	private String ATTRIBUTE113;	/**   字段 113  */
	private String ATTRIBUTE114;	/**   字段 114  */
	private String ATTRIBUTE115;	/**   字段 115  */
	private String ATTRIBUTE116;	/**   字段 116  */
	private String ATTRIBUTE117;	/**   字段 117  */
	private String ATTRIBUTE118;	/**   字段 118  */
	private String ATTRIBUTE119;	/**   字段 119  */
	/**
	 * The last numbered column. The loaders read columns up to ATTRIBUTE120 and no further, so a
	 * table column beyond this number would be selected by "select *" and then ignored.
	 */
	private String ATTRIBUTE120;	/**   字段 120  */
	
	/**
	 * Returns whatever the last setter call or loader stored. That is null if nothing has been
	 * loaded yet, or if DataConvert.toString returned null for the column.
	 */
	public String getSERIALNO() {
		return SERIALNO;
	}
	/**
	 * Stores the argument without checking it. The loaders call this with the converted "serialno"
	 * column, so a direct call afterwards replaces the loaded value for this instance only.
	 */
	public void setSERIALNO(String sERIALNO) {
		SERIALNO = sERIALNO;
	}
	/**
	 * Like every numbered getter, this returns the stored reference without copying or converting
	 * it. Strings are immutable, so callers cannot change the held value through the returned
	 * reference.
	 */
	public String getATTRIBUTE1() {
		return ATTRIBUTE1;
	}
	/**
	 * Like every numbered setter, this accepts any value, including null and empty strings, with
	 * no validation. Loaders store exactly what DataConvert.toString returns for the matching
	 * column.
	 */
	public void setATTRIBUTE1(String aTTRIBUTE1) {
		ATTRIBUTE1 = aTTRIBUTE1;
	}
	public String getATTRIBUTE2() {
		return ATTRIBUTE2;
	}
	public void setATTRIBUTE2(String aTTRIBUTE2) {
		ATTRIBUTE2 = aTTRIBUTE2;
	}
	public String getATTRIBUTE3() {
		return ATTRIBUTE3;
	}
	public void setATTRIBUTE3(String aTTRIBUTE3) {
		ATTRIBUTE3 = aTTRIBUTE3;
	}
	public String getATTRIBUTE4() {
		return ATTRIBUTE4;
	}
	public void setATTRIBUTE4(String aTTRIBUTE4) {
		ATTRIBUTE4 = aTTRIBUTE4;
	}
	public String getATTRIBUTE5() {
		return ATTRIBUTE5;
	}
	public void setATTRIBUTE5(String aTTRIBUTE5) {
		ATTRIBUTE5 = aTTRIBUTE5;
	}
	public String getATTRIBUTE6() {
		return ATTRIBUTE6;
	}
	public void setATTRIBUTE6(String aTTRIBUTE6) {
		ATTRIBUTE6 = aTTRIBUTE6;
	}
	public String getATTRIBUTE7() {
		return ATTRIBUTE7;
	}
	public void setATTRIBUTE7(String aTTRIBUTE7) {
		ATTRIBUTE7 = aTTRIBUTE7;
	}
	/**
	 * Returns the value of the column that the two-argument query filters on. After a successful
	 * match there it holds the converted stored value of attribute8 for that row.
	 */
	public String getATTRIBUTE8() {
		return ATTRIBUTE8;
	}
	/**
	 * Setting this by hand does not affect which row a later query finds. Queries take their
	 * filters from method parameters, never from the fields of this instance.
	 */
	public void setATTRIBUTE8(String aTTRIBUTE8) {
		ATTRIBUTE8 = aTTRIBUTE8;
	}
	public String getATTRIBUTE9() {
		return ATTRIBUTE9;
	}
	public void setATTRIBUTE9(String aTTRIBUTE9) {
		ATTRIBUTE9 = aTTRIBUTE9;
	}
	public String getATTRIBUTE10() {
		return ATTRIBUTE10;
	}
	public void setATTRIBUTE10(String aTTRIBUTE10) {
		ATTRIBUTE10 = aTTRIBUTE10;
	}
	public String getATTRIBUTE11() {
		return ATTRIBUTE11;
	}
	public void setATTRIBUTE11(String aTTRIBUTE11) {
		ATTRIBUTE11 = aTTRIBUTE11;
	}
	public String getATTRIBUTE12() {
		return ATTRIBUTE12;
	}
	public void setATTRIBUTE12(String aTTRIBUTE12) {
		ATTRIBUTE12 = aTTRIBUTE12;
	}
	public String getATTRIBUTE13() {
		return ATTRIBUTE13;
	}
	public void setATTRIBUTE13(String aTTRIBUTE13) {
		ATTRIBUTE13 = aTTRIBUTE13;
	}
	public String getATTRIBUTE14() {
		return ATTRIBUTE14;
	}
	public void setATTRIBUTE14(String aTTRIBUTE14) {
		ATTRIBUTE14 = aTTRIBUTE14;
	}
	public String getATTRIBUTE15() {
		return ATTRIBUTE15;
	}
	public void setATTRIBUTE15(String aTTRIBUTE15) {
		ATTRIBUTE15 = aTTRIBUTE15;
	}
	public String getATTRIBUTE16() {
		return ATTRIBUTE16;
	}
	public void setATTRIBUTE16(String aTTRIBUTE16) {
		ATTRIBUTE16 = aTTRIBUTE16;
	}
	public String getATTRIBUTE17() {
		return ATTRIBUTE17;
	}
	public void setATTRIBUTE17(String aTTRIBUTE17) {
		ATTRIBUTE17 = aTTRIBUTE17;
	}
	public String getATTRIBUTE18() {
		return ATTRIBUTE18;
	}
	public void setATTRIBUTE18(String aTTRIBUTE18) {
		ATTRIBUTE18 = aTTRIBUTE18;
	}
	public String getATTRIBUTE19() {
		return ATTRIBUTE19;
	}
	public void setATTRIBUTE19(String aTTRIBUTE19) {
		ATTRIBUTE19 = aTTRIBUTE19;
	}
	public String getATTRIBUTE20() {
		return ATTRIBUTE20;
	}
	public void setATTRIBUTE20(String aTTRIBUTE20) {
		ATTRIBUTE20 = aTTRIBUTE20;
	}
	public String getATTRIBUTE21() {
		return ATTRIBUTE21;
	}
	public void setATTRIBUTE21(String aTTRIBUTE21) {
		ATTRIBUTE21 = aTTRIBUTE21;
	}
	public String getATTRIBUTE22() {
		return ATTRIBUTE22;
	}
	public void setATTRIBUTE22(String aTTRIBUTE22) {
		ATTRIBUTE22 = aTTRIBUTE22;
	}
	public String getATTRIBUTE23() {
		return ATTRIBUTE23;
	}
	public void setATTRIBUTE23(String aTTRIBUTE23) {
		ATTRIBUTE23 = aTTRIBUTE23;
	}
	/**
	 * Returns the value of the column that both query methods filter on. For each instance built
	 * from a query it holds the converted column value of the row that matched the serialno
	 * argument.
	 */
	public String getATTRIBUTE24() {
		return ATTRIBUTE24;
	}
	/**
	 * Changing this field by hand has no effect on later queries. They bind the serialno parameter
	 * directly and never read this field.
	 */
	public void setATTRIBUTE24(String aTTRIBUTE24) {
		ATTRIBUTE24 = aTTRIBUTE24;
	}
	public String getATTRIBUTE25() {
		return ATTRIBUTE25;
	}
	public void setATTRIBUTE25(String aTTRIBUTE25) {
		ATTRIBUTE25 = aTTRIBUTE25;
	}
	public String getATTRIBUTE26() {
		return ATTRIBUTE26;
	}
	public void setATTRIBUTE26(String aTTRIBUTE26) {
		ATTRIBUTE26 = aTTRIBUTE26;
	}
	public String getATTRIBUTE27() {
		return ATTRIBUTE27;
	}
	public void setATTRIBUTE27(String aTTRIBUTE27) {
		ATTRIBUTE27 = aTTRIBUTE27;
	}
	public String getATTRIBUTE28() {
		return ATTRIBUTE28;
	}
	public void setATTRIBUTE28(String aTTRIBUTE28) {
		ATTRIBUTE28 = aTTRIBUTE28;
	}
	public String getATTRIBUTE29() {
		return ATTRIBUTE29;
	}
	public void setATTRIBUTE29(String aTTRIBUTE29) {
		ATTRIBUTE29 = aTTRIBUTE29;
	}
	public String getATTRIBUTE30() {
		return ATTRIBUTE30;
	}
	public void setATTRIBUTE30(String aTTRIBUTE30) {
		ATTRIBUTE30 = aTTRIBUTE30;
	}
	public String getATTRIBUTE31() {
		return ATTRIBUTE31;
	}
	public void setATTRIBUTE31(String aTTRIBUTE31) {
		ATTRIBUTE31 = aTTRIBUTE31;
	}
	public String getATTRIBUTE32() {
		return ATTRIBUTE32;
	}
	public void setATTRIBUTE32(String aTTRIBUTE32) {
		ATTRIBUTE32 = aTTRIBUTE32;
	}
	public String getATTRIBUTE33() {
		return ATTRIBUTE33;
	}
	public void setATTRIBUTE33(String aTTRIBUTE33) {
		ATTRIBUTE33 = aTTRIBUTE33;
	}
	public String getATTRIBUTE34() {
		return ATTRIBUTE34;
	}
	public void setATTRIBUTE34(String aTTRIBUTE34) {
		ATTRIBUTE34 = aTTRIBUTE34;
	}
	public String getATTRIBUTE35() {
		return ATTRIBUTE35;
	}
	public void setATTRIBUTE35(String aTTRIBUTE35) {
		ATTRIBUTE35 = aTTRIBUTE35;
	}
	public String getATTRIBUTE36() {
		return ATTRIBUTE36;
	}
	public void setATTRIBUTE36(String aTTRIBUTE36) {
		ATTRIBUTE36 = aTTRIBUTE36;
	}
	public String getATTRIBUTE37() {
		return ATTRIBUTE37;
	}
	public void setATTRIBUTE37(String aTTRIBUTE37) {
		ATTRIBUTE37 = aTTRIBUTE37;
	}
	public String getATTRIBUTE38() {
		return ATTRIBUTE38;
	}
	public void setATTRIBUTE38(String aTTRIBUTE38) {
		ATTRIBUTE38 = aTTRIBUTE38;
	}
	public String getATTRIBUTE39() {
		return ATTRIBUTE39;
	}
	public void setATTRIBUTE39(String aTTRIBUTE39) {
		ATTRIBUTE39 = aTTRIBUTE39;
	}
	public String getATTRIBUTE40() {
		return ATTRIBUTE40;
	}
	public void setATTRIBUTE40(String aTTRIBUTE40) {
		ATTRIBUTE40 = aTTRIBUTE40;
	}
	public String getATTRIBUTE41() {
		return ATTRIBUTE41;
	}
	public void setATTRIBUTE41(String aTTRIBUTE41) {
		ATTRIBUTE41 = aTTRIBUTE41;
	}
	public String getATTRIBUTE42() {
		return ATTRIBUTE42;
	}
	public void setATTRIBUTE42(String aTTRIBUTE42) {
		ATTRIBUTE42 = aTTRIBUTE42;
	}
	public String getATTRIBUTE43() {
		return ATTRIBUTE43;
	}
	public void setATTRIBUTE43(String aTTRIBUTE43) {
		ATTRIBUTE43 = aTTRIBUTE43;
	}
	public String getATTRIBUTE44() {
		return ATTRIBUTE44;
	}
	public void setATTRIBUTE44(String aTTRIBUTE44) {
		ATTRIBUTE44 = aTTRIBUTE44;
	}
	public String getATTRIBUTE45() {
		return ATTRIBUTE45;
	}
	public void setATTRIBUTE45(String aTTRIBUTE45) {
		ATTRIBUTE45 = aTTRIBUTE45;
	}
	public String getATTRIBUTE46() {
		return ATTRIBUTE46;
	}
	public void setATTRIBUTE46(String aTTRIBUTE46) {
		ATTRIBUTE46 = aTTRIBUTE46;
	}
	public String getATTRIBUTE47() {
		return ATTRIBUTE47;
	}
	public void setATTRIBUTE47(String aTTRIBUTE47) {
		ATTRIBUTE47 = aTTRIBUTE47;
	}
	public String getATTRIBUTE48() {
		return ATTRIBUTE48;
	}
	public void setATTRIBUTE48(String aTTRIBUTE48) {
		ATTRIBUTE48 = aTTRIBUTE48;
	}
	public String getATTRIBUTE49() {
		return ATTRIBUTE49;
	}
	public void setATTRIBUTE49(String aTTRIBUTE49) {
		ATTRIBUTE49 = aTTRIBUTE49;
	}
	public String getATTRIBUTE50() {
		return ATTRIBUTE50;
	}
	public void setATTRIBUTE50(String aTTRIBUTE50) {
		ATTRIBUTE50 = aTTRIBUTE50;
	}
	public String getATTRIBUTE51() {
		return ATTRIBUTE51;
	}
	public void setATTRIBUTE51(String aTTRIBUTE51) {
		ATTRIBUTE51 = aTTRIBUTE51;
	}
	public String getATTRIBUTE52() {
		return ATTRIBUTE52;
	}
	public void setATTRIBUTE52(String aTTRIBUTE52) {
		ATTRIBUTE52 = aTTRIBUTE52;
	}
	public String getATTRIBUTE53() {
		return ATTRIBUTE53;
	}
	public void setATTRIBUTE53(String aTTRIBUTE53) {
		ATTRIBUTE53 = aTTRIBUTE53;
	}
	public String getATTRIBUTE54() {
		return ATTRIBUTE54;
	}
	public void setATTRIBUTE54(String aTTRIBUTE54) {
		ATTRIBUTE54 = aTTRIBUTE54;
	}
	public String getATTRIBUTE55() {
		return ATTRIBUTE55;
	}
	public void setATTRIBUTE55(String aTTRIBUTE55) {
		ATTRIBUTE55 = aTTRIBUTE55;
	}
	public String getATTRIBUTE56() {
		return ATTRIBUTE56;
	}
	public void setATTRIBUTE56(String aTTRIBUTE56) {
		ATTRIBUTE56 = aTTRIBUTE56;
	}
	public String getATTRIBUTE57() {
		return ATTRIBUTE57;
	}
	public void setATTRIBUTE57(String aTTRIBUTE57) {
		ATTRIBUTE57 = aTTRIBUTE57;
	}
	public String getATTRIBUTE58() {
		return ATTRIBUTE58;
	}
	public void setATTRIBUTE58(String aTTRIBUTE58) {
		ATTRIBUTE58 = aTTRIBUTE58;
	}
	public String getATTRIBUTE59() {
		return ATTRIBUTE59;
	}
	public void setATTRIBUTE59(String aTTRIBUTE59) {
		ATTRIBUTE59 = aTTRIBUTE59;
	}
	public String getATTRIBUTE60() {
		return ATTRIBUTE60;
	}
	public void setATTRIBUTE60(String aTTRIBUTE60) {
		ATTRIBUTE60 = aTTRIBUTE60;
	}
	public String getATTRIBUTE61() {
		return ATTRIBUTE61;
	}
	public void setATTRIBUTE61(String aTTRIBUTE61) {
		ATTRIBUTE61 = aTTRIBUTE61;
	}
	public String getATTRIBUTE62() {
		return ATTRIBUTE62;
	}
	public void setATTRIBUTE62(String aTTRIBUTE62) {
		ATTRIBUTE62 = aTTRIBUTE62;
	}
	public String getATTRIBUTE63() {
		return ATTRIBUTE63;
	}
	public void setATTRIBUTE63(String aTTRIBUTE63) {
		ATTRIBUTE63 = aTTRIBUTE63;
	}
	public String getATTRIBUTE64() {
		return ATTRIBUTE64;
	}
	public void setATTRIBUTE64(String aTTRIBUTE64) {
		ATTRIBUTE64 = aTTRIBUTE64;
	}
	public String getATTRIBUTE65() {
		return ATTRIBUTE65;
	}
	public void setATTRIBUTE65(String aTTRIBUTE65) {
		ATTRIBUTE65 = aTTRIBUTE65;
	}
	public String getATTRIBUTE66() {
		return ATTRIBUTE66;
	}
	public void setATTRIBUTE66(String aTTRIBUTE66) {
		ATTRIBUTE66 = aTTRIBUTE66;
	}
	public String getATTRIBUTE67() {
		return ATTRIBUTE67;
	}
	public void setATTRIBUTE67(String aTTRIBUTE67) {
		ATTRIBUTE67 = aTTRIBUTE67;
	}
	public String getATTRIBUTE68() {
		return ATTRIBUTE68;
	}
	public void setATTRIBUTE68(String aTTRIBUTE68) {
		ATTRIBUTE68 = aTTRIBUTE68;
	}
	public String getATTRIBUTE69() {
		return ATTRIBUTE69;
	}
	public void setATTRIBUTE69(String aTTRIBUTE69) {
		ATTRIBUTE69 = aTTRIBUTE69;
	}
	public String getATTRIBUTE70() {
		return ATTRIBUTE70;
	}
	public void setATTRIBUTE70(String aTTRIBUTE70) {
		ATTRIBUTE70 = aTTRIBUTE70;
	}
	public String getATTRIBUTE71() {
		return ATTRIBUTE71;
	}
	public void setATTRIBUTE71(String aTTRIBUTE71) {
		ATTRIBUTE71 = aTTRIBUTE71;
	}
	public String getATTRIBUTE72() {
		return ATTRIBUTE72;
	}
	public void setATTRIBUTE72(String aTTRIBUTE72) {
		ATTRIBUTE72 = aTTRIBUTE72;
	}
	public String getATTRIBUTE73() {
		return ATTRIBUTE73;
	}
	public void setATTRIBUTE73(String aTTRIBUTE73) {
		ATTRIBUTE73 = aTTRIBUTE73;
	}
	public String getATTRIBUTE74() {
		return ATTRIBUTE74;
	}
	public void setATTRIBUTE74(String aTTRIBUTE74) {
		ATTRIBUTE74 = aTTRIBUTE74;
	}
	public String getATTRIBUTE75() {
		return ATTRIBUTE75;
	}
	public void setATTRIBUTE75(String aTTRIBUTE75) {
		ATTRIBUTE75 = aTTRIBUTE75;
	}
	public String getATTRIBUTE76() {
		return ATTRIBUTE76;
	}
	public void setATTRIBUTE76(String aTTRIBUTE76) {
		ATTRIBUTE76 = aTTRIBUTE76;
	}
	public String getATTRIBUTE77() {
		return ATTRIBUTE77;
	}
	public void setATTRIBUTE77(String aTTRIBUTE77) {
		ATTRIBUTE77 = aTTRIBUTE77;
	}
	public String getATTRIBUTE78() {
		return ATTRIBUTE78;
	}
	public void setATTRIBUTE78(String aTTRIBUTE78) {
		ATTRIBUTE78 = aTTRIBUTE78;
	}
	public String getATTRIBUTE79() {
		return ATTRIBUTE79;
	}
	public void setATTRIBUTE79(String aTTRIBUTE79) {
		ATTRIBUTE79 = aTTRIBUTE79;
	}
	public String getATTRIBUTE80() {
		return ATTRIBUTE80;
	}
	public void setATTRIBUTE80(String aTTRIBUTE80) {
		ATTRIBUTE80 = aTTRIBUTE80;
	}
	public String getATTRIBUTE81() {
		return ATTRIBUTE81;
	}
	public void setATTRIBUTE81(String aTTRIBUTE81) {
		ATTRIBUTE81 = aTTRIBUTE81;
	}
	public String getATTRIBUTE82() {
		return ATTRIBUTE82;
	}
	public void setATTRIBUTE82(String aTTRIBUTE82) {
		ATTRIBUTE82 = aTTRIBUTE82;
	}
	public String getATTRIBUTE83() {
		return ATTRIBUTE83;
	}
	public void setATTRIBUTE83(String aTTRIBUTE83) {
		ATTRIBUTE83 = aTTRIBUTE83;
	}
	public String getATTRIBUTE84() {
		return ATTRIBUTE84;
	}
	public void setATTRIBUTE84(String aTTRIBUTE84) {
		ATTRIBUTE84 = aTTRIBUTE84;
	}
	public String getATTRIBUTE85() {
		return ATTRIBUTE85;
	}
	public void setATTRIBUTE85(String aTTRIBUTE85) {
		ATTRIBUTE85 = aTTRIBUTE85;
	}
	public String getATTRIBUTE86() {
		return ATTRIBUTE86;
	}
	public void setATTRIBUTE86(String aTTRIBUTE86) {
		ATTRIBUTE86 = aTTRIBUTE86;
	}
	public String getATTRIBUTE87() {
		return ATTRIBUTE87;
	}
	public void setATTRIBUTE87(String aTTRIBUTE87) {
		ATTRIBUTE87 = aTTRIBUTE87;
	}
	public String getATTRIBUTE88() {
		return ATTRIBUTE88;
	}
	public void setATTRIBUTE88(String aTTRIBUTE88) {
		ATTRIBUTE88 = aTTRIBUTE88;
	}
	public String getATTRIBUTE89() {
		return ATTRIBUTE89;
	}
	public void setATTRIBUTE89(String aTTRIBUTE89) {
		ATTRIBUTE89 = aTTRIBUTE89;
	}
	public String getATTRIBUTE90() {
		return ATTRIBUTE90;
	}
	public void setATTRIBUTE90(String aTTRIBUTE90) {
		ATTRIBUTE90 = aTTRIBUTE90;
	}
	public String getATTRIBUTE91() {
		return ATTRIBUTE91;
	}
	public void setATTRIBUTE91(String aTTRIBUTE91) {
		ATTRIBUTE91 = aTTRIBUTE91;
	}
	public String getATTRIBUTE92() {
		return ATTRIBUTE92;
	}
	public void setATTRIBUTE92(String aTTRIBUTE92) {
		ATTRIBUTE92 = aTTRIBUTE92;
	}
	public String getATTRIBUTE93() {
		return ATTRIBUTE93;
	}
	public void setATTRIBUTE93(String aTTRIBUTE93) {
		ATTRIBUTE93 = aTTRIBUTE93;
	}
	public String getATTRIBUTE94() {
		return ATTRIBUTE94;
	}
	public void setATTRIBUTE94(String aTTRIBUTE94) {
		ATTRIBUTE94 = aTTRIBUTE94;
	}
	public String getATTRIBUTE95() {
		return ATTRIBUTE95;
	}
	public void setATTRIBUTE95(String aTTRIBUTE95) {
		ATTRIBUTE95 = aTTRIBUTE95;
	}
	public String getATTRIBUTE96() {
		return ATTRIBUTE96;
	}
	public void setATTRIBUTE96(String aTTRIBUTE96) {
		ATTRIBUTE96 = aTTRIBUTE96;
	}
	public String getATTRIBUTE97() {
		return ATTRIBUTE97;
	}
	public void setATTRIBUTE97(String aTTRIBUTE97) {
		ATTRIBUTE97 = aTTRIBUTE97;
	}
	public String getATTRIBUTE98() {
		return ATTRIBUTE98;
	}
	public void setATTRIBUTE98(String aTTRIBUTE98) {
		ATTRIBUTE98 = aTTRIBUTE98;
	}
	public String getATTRIBUTE99() {
		return ATTRIBUTE99;
	}
	public void setATTRIBUTE99(String aTTRIBUTE99) {
		ATTRIBUTE99 = aTTRIBUTE99;
	}
	public String getATTRIBUTE100() {
		return ATTRIBUTE100;
	}
	public void setATTRIBUTE100(String aTTRIBUTE100) {
		ATTRIBUTE100 = aTTRIBUTE100;
	}
	public String getATTRIBUTE101() {
		return ATTRIBUTE101;
	}
	public void setATTRIBUTE101(String aTTRIBUTE101) {
		ATTRIBUTE101 = aTTRIBUTE101;
	}
	public String getATTRIBUTE102() {
		return ATTRIBUTE102;
	}
	public void setATTRIBUTE102(String aTTRIBUTE102) {
		ATTRIBUTE102 = aTTRIBUTE102;
	}
	public String getATTRIBUTE103() {
		return ATTRIBUTE103;
	}
	public void setATTRIBUTE103(String aTTRIBUTE103) {
		ATTRIBUTE103 = aTTRIBUTE103;
	}
	public String getATTRIBUTE104() {
		return ATTRIBUTE104;
	}
	public void setATTRIBUTE104(String aTTRIBUTE104) {
		ATTRIBUTE104 = aTTRIBUTE104;
	}
	public String getATTRIBUTE105() {
		return ATTRIBUTE105;
	}
	public void setATTRIBUTE105(String aTTRIBUTE105) {
		ATTRIBUTE105 = aTTRIBUTE105;
	}
	public String getATTRIBUTE106() {
		return ATTRIBUTE106;
	}
	public void setATTRIBUTE106(String aTTRIBUTE106) {
		ATTRIBUTE106 = aTTRIBUTE106;
	}
	public String getATTRIBUTE107() {
		return ATTRIBUTE107;
	}
	public void setATTRIBUTE107(String aTTRIBUTE107) {
		ATTRIBUTE107 = aTTRIBUTE107;
	}
	public String getATTRIBUTE108() {
		return ATTRIBUTE108;
	}
	public void setATTRIBUTE108(String aTTRIBUTE108) {
		ATTRIBUTE108 = aTTRIBUTE108;
	}
	public String getATTRIBUTE109() {
		return ATTRIBUTE109;
	}
	public void setATTRIBUTE109(String aTTRIBUTE109) {
		ATTRIBUTE109 = aTTRIBUTE109;
	}
	public String getATTRIBUTE110() {
		return ATTRIBUTE110;
	}
	public void setATTRIBUTE110(String aTTRIBUTE110) {
		ATTRIBUTE110 = aTTRIBUTE110;
	}
	public String getATTRIBUTE111() {
		return ATTRIBUTE111;
	}
	public void setATTRIBUTE111(String aTTRIBUTE111) {
		ATTRIBUTE111 = aTTRIBUTE111;
	}
	public String getATTRIBUTE112() {
		return ATTRIBUTE112;
	}
	public void setATTRIBUTE112(String aTTRIBUTE112) {
		ATTRIBUTE112 = aTTRIBUTE112;
	}
	public String getATTRIBUTE113() {
		return ATTRIBUTE113;
	}
	public void setATTRIBUTE113(String aTTRIBUTE113) {
		ATTRIBUTE113 = aTTRIBUTE113;
	}
	public String getATTRIBUTE114() {
		return ATTRIBUTE114;
	}
	public void setATTRIBUTE114(String aTTRIBUTE114) {
		ATTRIBUTE114 = aTTRIBUTE114;
	}
	public String getATTRIBUTE115() {
		return ATTRIBUTE115;
	}
	public void setATTRIBUTE115(String aTTRIBUTE115) {
		ATTRIBUTE115 = aTTRIBUTE115;
	}
	public String getATTRIBUTE116() {
		return ATTRIBUTE116;
	}
	public void setATTRIBUTE116(String aTTRIBUTE116) {
		ATTRIBUTE116 = aTTRIBUTE116;
	}
	public String getATTRIBUTE117() {
		return ATTRIBUTE117;
	}
	public void setATTRIBUTE117(String aTTRIBUTE117) {
		ATTRIBUTE117 = aTTRIBUTE117;
	}
	public String getATTRIBUTE118() {
		return ATTRIBUTE118;
	}
	public void setATTRIBUTE118(String aTTRIBUTE118) {
		ATTRIBUTE118 = aTTRIBUTE118;
	}
	public String getATTRIBUTE119() {
		return ATTRIBUTE119;
	}
	public void setATTRIBUTE119(String aTTRIBUTE119) {
		ATTRIBUTE119 = aTTRIBUTE119;
	}
	/**
	 * Returns the last numbered column, filled by each loader's final setter call, or null before
	 * any load.
	 */
	public String getATTRIBUTE120() {
		return ATTRIBUTE120;
	}
	/**
	 * The last of the 121 plain setters. Each loader calls it last, after the other 120, so once a
	 * loader returns normally every field of the target instance has been written from the current
	 * row.
	 */
	public void setATTRIBUTE120(String aTTRIBUTE120) {
		ATTRIBUTE120 = aTTRIBUTE120;
	}
	
	/**
	 * Runs a query for every gjj_File_Mapping row whose attribute24 equals serialno, and returns
	 * them as a list of new instances in the order the database returns them. No ORDER BY is
	 * given, so that order is up to the database. This instance is not read or modified; it only
	 * serves as the object the method is called on. With no matching row the result is an empty
	 * list, not null. For example, three rows with attribute24 "A1" give a list of three distinct
	 * objects.
	 */
	public ArrayList<GjjFileMapping> setGjjFileMapping(String serialno,Connection conn) throws Exception {
		// The result list is created before the query runs, so the method returns this list,
		// empty, if no rows match. The only way out other than this return is the exception path.
		ArrayList<GjjFileMapping> vGjjFileMapping = new ArrayList<GjjFileMapping>();
		
		// "select *" fetches every column of the table. The loop then reads only serialno and
		// ATTRIBUTE1 through ATTRIBUTE120 by label, so extra columns are ignored. If one of those
		// 121 labels is missing from the table, getString throws an SQLException.
		String sql="select * from gjj_File_Mapping where attribute24=?";
		// The statement is created from the caller's Connection and is closed by this method on
		// both the normal and the exception path. The Connection itself is never closed here; its
		// lifetime and any transaction around this read belong to the caller.
		PreparedStatement ps = conn.prepareStatement(sql);
		// The value is bound as a parameter rather than joined into the SQL text, so quotes or
		// other characters in serialno are compared literally. A null serialno is passed to the
		// driver as-is, and under SQL comparison rules "attribute24 = NULL" matches no rows.
		ps.setString(1, serialno);
		// The ResultSet is opened here, before the try block. The try that follows covers
		// iterating over the rows and closing on the normal path.
		ResultSet rs = ps.executeQuery();
		try {
			// Each call to next advances one row. The loop ends when the result set is exhausted,
			// so every matching row is turned into exactly one list element.
			while (rs.next()) {
				// A fresh instance is created for every row. Reusing one object across iterations
				// would leave the list holding the same reference several times, all showing the
				// values of the last row.
				GjjFileMapping vGjjFileMapping2 = new GjjFileMapping();
				// The serial number comes first. Each following line copies one numbered column
				// into the setter of the same number through DataConvert.toString, so all fields
				// of the new object come from the current row.
				vGjjFileMapping2.setSERIALNO(DataConvert.toString(rs.getString("serialno")));
				// Column labels here must match the table exactly apart from case. The number in
				// each label must equal the number in the setter name, or values land in the wrong
				// field without any error.
				vGjjFileMapping2.setATTRIBUTE1(DataConvert.toString(rs.getString("ATTRIBUTE1")));
				vGjjFileMapping2.setATTRIBUTE2(DataConvert.toString(rs.getString("ATTRIBUTE2")));
				vGjjFileMapping2.setATTRIBUTE3(DataConvert.toString(rs.getString("ATTRIBUTE3")));
				vGjjFileMapping2.setATTRIBUTE4(DataConvert.toString(rs.getString("ATTRIBUTE4")));
				vGjjFileMapping2.setATTRIBUTE5(DataConvert.toString(rs.getString("ATTRIBUTE5")));
				vGjjFileMapping2.setATTRIBUTE6(DataConvert.toString(rs.getString("ATTRIBUTE6")));
				vGjjFileMapping2.setATTRIBUTE7(DataConvert.toString(rs.getString("ATTRIBUTE7")));
				// This is the attribute8 value that the two-argument overload filters on. Rows in
				// this list can carry different attribute8 values, because this query does not
				// filter on it.
				vGjjFileMapping2.setATTRIBUTE8(DataConvert.toString(rs.getString("ATTRIBUTE8")));
				vGjjFileMapping2.setATTRIBUTE9(DataConvert.toString(rs.getString("ATTRIBUTE9")));
				vGjjFileMapping2.setATTRIBUTE10(DataConvert.toString(rs.getString("ATTRIBUTE10")));
				vGjjFileMapping2.setATTRIBUTE11(DataConvert.toString(rs.getString("ATTRIBUTE11")));
				vGjjFileMapping2.setATTRIBUTE12(DataConvert.toString(rs.getString("ATTRIBUTE12")));
				vGjjFileMapping2.setATTRIBUTE13(DataConvert.toString(rs.getString("ATTRIBUTE13")));
				vGjjFileMapping2.setATTRIBUTE14(DataConvert.toString(rs.getString("ATTRIBUTE14")));
				vGjjFileMapping2.setATTRIBUTE15(DataConvert.toString(rs.getString("ATTRIBUTE15")));
				vGjjFileMapping2.setATTRIBUTE16(DataConvert.toString(rs.getString("ATTRIBUTE16")));
				vGjjFileMapping2.setATTRIBUTE17(DataConvert.toString(rs.getString("ATTRIBUTE17")));
				vGjjFileMapping2.setATTRIBUTE18(DataConvert.toString(rs.getString("ATTRIBUTE18")));
				vGjjFileMapping2.setATTRIBUTE19(DataConvert.toString(rs.getString("ATTRIBUTE19")));
				vGjjFileMapping2.setATTRIBUTE20(DataConvert.toString(rs.getString("ATTRIBUTE20")));
				vGjjFileMapping2.setATTRIBUTE21(DataConvert.toString(rs.getString("ATTRIBUTE21")));
				vGjjFileMapping2.setATTRIBUTE22(DataConvert.toString(rs.getString("ATTRIBUTE22")));
				vGjjFileMapping2.setATTRIBUTE23(DataConvert.toString(rs.getString("ATTRIBUTE23")));
				// ATTRIBUTE24 here always equals the serialno argument as the database compared
				// it, because that is the filter of this query. Any difference would come only
				// from how DataConvert.toString converts the string.
				vGjjFileMapping2.setATTRIBUTE24(DataConvert.toString(rs.getString("ATTRIBUTE24")));
				vGjjFileMapping2.setATTRIBUTE25(DataConvert.toString(rs.getString("ATTRIBUTE25")));
				vGjjFileMapping2.setATTRIBUTE26(DataConvert.toString(rs.getString("ATTRIBUTE26")));
				vGjjFileMapping2.setATTRIBUTE27(DataConvert.toString(rs.getString("ATTRIBUTE27")));
				vGjjFileMapping2.setATTRIBUTE28(DataConvert.toString(rs.getString("ATTRIBUTE28")));
				vGjjFileMapping2.setATTRIBUTE29(DataConvert.toString(rs.getString("ATTRIBUTE29")));
				vGjjFileMapping2.setATTRIBUTE30(DataConvert.toString(rs.getString("ATTRIBUTE30")));
				vGjjFileMapping2.setATTRIBUTE31(DataConvert.toString(rs.getString("ATTRIBUTE31")));
				vGjjFileMapping2.setATTRIBUTE32(DataConvert.toString(rs.getString("ATTRIBUTE32")));
				vGjjFileMapping2.setATTRIBUTE33(DataConvert.toString(rs.getString("ATTRIBUTE33")));
				vGjjFileMapping2.setATTRIBUTE34(DataConvert.toString(rs.getString("ATTRIBUTE34")));
				vGjjFileMapping2.setATTRIBUTE35(DataConvert.toString(rs.getString("ATTRIBUTE35")));
				vGjjFileMapping2.setATTRIBUTE36(DataConvert.toString(rs.getString("ATTRIBUTE36")));
				vGjjFileMapping2.setATTRIBUTE37(DataConvert.toString(rs.getString("ATTRIBUTE37")));
				vGjjFileMapping2.setATTRIBUTE38(DataConvert.toString(rs.getString("ATTRIBUTE38")));
				vGjjFileMapping2.setATTRIBUTE39(DataConvert.toString(rs.getString("ATTRIBUTE39")));
				vGjjFileMapping2.setATTRIBUTE40(DataConvert.toString(rs.getString("ATTRIBUTE40")));
				vGjjFileMapping2.setATTRIBUTE41(DataConvert.toString(rs.getString("ATTRIBUTE41")));
				vGjjFileMapping2.setATTRIBUTE42(DataConvert.toString(rs.getString("ATTRIBUTE42")));
				vGjjFileMapping2.setATTRIBUTE43(DataConvert.toString(rs.getString("ATTRIBUTE43")));
				vGjjFileMapping2.setATTRIBUTE44(DataConvert.toString(rs.getString("ATTRIBUTE44")));
				vGjjFileMapping2.setATTRIBUTE45(DataConvert.toString(rs.getString("ATTRIBUTE45")));
				vGjjFileMapping2.setATTRIBUTE46(DataConvert.toString(rs.getString("ATTRIBUTE46")));
				vGjjFileMapping2.setATTRIBUTE47(DataConvert.toString(rs.getString("ATTRIBUTE47")));
				vGjjFileMapping2.setATTRIBUTE48(DataConvert.toString(rs.getString("ATTRIBUTE48")));
				vGjjFileMapping2.setATTRIBUTE49(DataConvert.toString(rs.getString("ATTRIBUTE49")));
				vGjjFileMapping2.setATTRIBUTE50(DataConvert.toString(rs.getString("ATTRIBUTE50")));
				vGjjFileMapping2.setATTRIBUTE51(DataConvert.toString(rs.getString("ATTRIBUTE51")));
				vGjjFileMapping2.setATTRIBUTE52(DataConvert.toString(rs.getString("ATTRIBUTE52")));
				vGjjFileMapping2.setATTRIBUTE53(DataConvert.toString(rs.getString("ATTRIBUTE53")));
				vGjjFileMapping2.setATTRIBUTE54(DataConvert.toString(rs.getString("ATTRIBUTE54")));
				vGjjFileMapping2.setATTRIBUTE55(DataConvert.toString(rs.getString("ATTRIBUTE55")));
				vGjjFileMapping2.setATTRIBUTE56(DataConvert.toString(rs.getString("ATTRIBUTE56")));
				vGjjFileMapping2.setATTRIBUTE57(DataConvert.toString(rs.getString("ATTRIBUTE57")));
				vGjjFileMapping2.setATTRIBUTE58(DataConvert.toString(rs.getString("ATTRIBUTE58")));
				vGjjFileMapping2.setATTRIBUTE59(DataConvert.toString(rs.getString("ATTRIBUTE59")));
				vGjjFileMapping2.setATTRIBUTE60(DataConvert.toString(rs.getString("ATTRIBUTE60")));
				vGjjFileMapping2.setATTRIBUTE61(DataConvert.toString(rs.getString("ATTRIBUTE61")));
				vGjjFileMapping2.setATTRIBUTE62(DataConvert.toString(rs.getString("ATTRIBUTE62")));
				vGjjFileMapping2.setATTRIBUTE63(DataConvert.toString(rs.getString("ATTRIBUTE63")));
				vGjjFileMapping2.setATTRIBUTE64(DataConvert.toString(rs.getString("ATTRIBUTE64")));
				vGjjFileMapping2.setATTRIBUTE65(DataConvert.toString(rs.getString("ATTRIBUTE65")));
				vGjjFileMapping2.setATTRIBUTE66(DataConvert.toString(rs.getString("ATTRIBUTE66")));
				vGjjFileMapping2.setATTRIBUTE67(DataConvert.toString(rs.getString("ATTRIBUTE67")));
				vGjjFileMapping2.setATTRIBUTE68(DataConvert.toString(rs.getString("ATTRIBUTE68")));
				vGjjFileMapping2.setATTRIBUTE69(DataConvert.toString(rs.getString("ATTRIBUTE69")));
				vGjjFileMapping2.setATTRIBUTE70(DataConvert.toString(rs.getString("ATTRIBUTE70")));
				vGjjFileMapping2.setATTRIBUTE71(DataConvert.toString(rs.getString("ATTRIBUTE71")));
				vGjjFileMapping2.setATTRIBUTE72(DataConvert.toString(rs.getString("ATTRIBUTE72")));
				vGjjFileMapping2.setATTRIBUTE73(DataConvert.toString(rs.getString("ATTRIBUTE73")));
				vGjjFileMapping2.setATTRIBUTE74(DataConvert.toString(rs.getString("ATTRIBUTE74")));
				vGjjFileMapping2.setATTRIBUTE75(DataConvert.toString(rs.getString("ATTRIBUTE75")));
				vGjjFileMapping2.setATTRIBUTE76(DataConvert.toString(rs.getString("ATTRIBUTE76")));
				vGjjFileMapping2.setATTRIBUTE77(DataConvert.toString(rs.getString("ATTRIBUTE77")));
				vGjjFileMapping2.setATTRIBUTE78(DataConvert.toString(rs.getString("ATTRIBUTE78")));
				vGjjFileMapping2.setATTRIBUTE79(DataConvert.toString(rs.getString("ATTRIBUTE79")));
				vGjjFileMapping2.setATTRIBUTE80(DataConvert.toString(rs.getString("ATTRIBUTE80")));
				vGjjFileMapping2.setATTRIBUTE81(DataConvert.toString(rs.getString("ATTRIBUTE81")));
				vGjjFileMapping2.setATTRIBUTE82(DataConvert.toString(rs.getString("ATTRIBUTE82")));
				vGjjFileMapping2.setATTRIBUTE83(DataConvert.toString(rs.getString("ATTRIBUTE83")));
				vGjjFileMapping2.setATTRIBUTE84(DataConvert.toString(rs.getString("ATTRIBUTE84")));
				vGjjFileMapping2.setATTRIBUTE85(DataConvert.toString(rs.getString("ATTRIBUTE85")));
				vGjjFileMapping2.setATTRIBUTE86(DataConvert.toString(rs.getString("ATTRIBUTE86")));
				vGjjFileMapping2.setATTRIBUTE87(DataConvert.toString(rs.getString("ATTRIBUTE87")));
				vGjjFileMapping2.setATTRIBUTE88(DataConvert.toString(rs.getString("ATTRIBUTE88")));
				vGjjFileMapping2.setATTRIBUTE89(DataConvert.toString(rs.getString("ATTRIBUTE89")));
				vGjjFileMapping2.setATTRIBUTE90(DataConvert.toString(rs.getString("ATTRIBUTE90")));
				vGjjFileMapping2.setATTRIBUTE91(DataConvert.toString(rs.getString("ATTRIBUTE91")));
				vGjjFileMapping2.setATTRIBUTE92(DataConvert.toString(rs.getString("ATTRIBUTE92")));
				vGjjFileMapping2.setATTRIBUTE93(DataConvert.toString(rs.getString("ATTRIBUTE93")));
				vGjjFileMapping2.setATTRIBUTE94(DataConvert.toString(rs.getString("ATTRIBUTE94")));
				vGjjFileMapping2.setATTRIBUTE95(DataConvert.toString(rs.getString("ATTRIBUTE95")));
				vGjjFileMapping2.setATTRIBUTE96(DataConvert.toString(rs.getString("ATTRIBUTE96")));
				vGjjFileMapping2.setATTRIBUTE97(DataConvert.toString(rs.getString("ATTRIBUTE97")));
				vGjjFileMapping2.setATTRIBUTE98(DataConvert.toString(rs.getString("ATTRIBUTE98")));
				vGjjFileMapping2.setATTRIBUTE99(DataConvert.toString(rs.getString("ATTRIBUTE99")));
				vGjjFileMapping2.setATTRIBUTE100(DataConvert.toString(rs.getString("ATTRIBUTE100")));
				vGjjFileMapping2.setATTRIBUTE101(DataConvert.toString(rs.getString("ATTRIBUTE101")));
				vGjjFileMapping2.setATTRIBUTE102(DataConvert.toString(rs.getString("ATTRIBUTE102")));
				vGjjFileMapping2.setATTRIBUTE103(DataConvert.toString(rs.getString("ATTRIBUTE103")));
				vGjjFileMapping2.setATTRIBUTE104(DataConvert.toString(rs.getString("ATTRIBUTE104")));
				vGjjFileMapping2.setATTRIBUTE105(DataConvert.toString(rs.getString("ATTRIBUTE105")));
				vGjjFileMapping2.setATTRIBUTE106(DataConvert.toString(rs.getString("ATTRIBUTE106")));
				vGjjFileMapping2.setATTRIBUTE107(DataConvert.toString(rs.getString("ATTRIBUTE107")));
				vGjjFileMapping2.setATTRIBUTE108(DataConvert.toString(rs.getString("ATTRIBUTE108")));
				vGjjFileMapping2.setATTRIBUTE109(DataConvert.toString(rs.getString("ATTRIBUTE109")));
				vGjjFileMapping2.setATTRIBUTE110(DataConvert.toString(rs.getString("ATTRIBUTE110")));
				vGjjFileMapping2.setATTRIBUTE111(DataConvert.toString(rs.getString("ATTRIBUTE111")));
				vGjjFileMapping2.setATTRIBUTE112(DataConvert.toString(rs.getString("ATTRIBUTE112")));
				vGjjFileMapping2.setATTRIBUTE113(DataConvert.toString(rs.getString("ATTRIBUTE113")));
				vGjjFileMapping2.setATTRIBUTE114(DataConvert.toString(rs.getString("ATTRIBUTE114")));
				vGjjFileMapping2.setATTRIBUTE115(DataConvert.toString(rs.getString("ATTRIBUTE115")));
				vGjjFileMapping2.setATTRIBUTE116(DataConvert.toString(rs.getString("ATTRIBUTE116")));
				vGjjFileMapping2.setATTRIBUTE117(DataConvert.toString(rs.getString("ATTRIBUTE117")));
				vGjjFileMapping2.setATTRIBUTE118(DataConvert.toString(rs.getString("ATTRIBUTE118")));
				vGjjFileMapping2.setATTRIBUTE119(DataConvert.toString(rs.getString("ATTRIBUTE119")));
				// After the last numbered column is set the object is complete. Nothing else is
				// added to it before it joins the list.
				vGjjFileMapping2.setATTRIBUTE120(DataConvert.toString(rs.getString("ATTRIBUTE120")));
				// The row is added only after all 121 setters have run. If any getString call
				// throws partway through a row, that partial object is never added, and the
				// exception ends the whole method.
				vGjjFileMapping.add(vGjjFileMapping2);
			}
			// The normal path closes the result set before its statement. Each is closed once
			// here, and the catch block below is not reached when the loop finishes without an
			// exception.
			rs.close();
			ps.close();
		} catch (Exception ex) {
			// In the catch block rs was assigned before the try began, so it is never null here.
			// The null check is a guard only. Closing it releases the cursor before the exception
			// is rethrown.
			if (rs != null) {
				rs.close();
			}
			// The statement is closed after the result set, mirroring the normal path. If either
			// close throws, that new exception replaces the original one, which is then lost.
			if (ps != null) {
				ps.close();
			}
			// The original exception is rethrown unchanged, so the caller sees the JDBC failure
			// itself. The partly built list is discarded and nothing is returned.
			throw ex;
		}
		// Reached only when the loop and both closes succeeded. The list holds one object per
		// matching row and may be empty.
		return vGjjFileMapping;
	}
	/**
	 * Loads the first row whose attribute24 equals serialno and whose attribute8 equals boxno into
	 * this instance, and returns nothing. If several rows match, only the first one the database
	 * returns is copied, and the rest are ignored. If none match, every field keeps its previous
	 * value. For example, an instance already holding ATTRIBUTE1 "x" still holds "x" after a call
	 * that finds no row. The caller cannot tell the two outcomes apart from the return value.
	 */
	public void setGjjFileMapping(String serialno,String boxno,Connection conn) throws Exception {
		
		// Both conditions must hold at once. A row matching serialno but with a different
		// attribute8 is not selected. "select *" again brings every column, and only the 121
		// labelled columns are read.
		String sql="select * from gjj_File_Mapping where attribute24=? and attribute8=?";
		PreparedStatement ps = conn.prepareStatement(sql);
		// The first placeholder binds attribute24. The positions follow the order of the question
		// marks in the SQL, so swapping the two conditions in the text would also require swapping
		// these two indexes.
		ps.setString(1, serialno);
		// The second placeholder binds attribute8 to boxno. A null boxno matches no rows under SQL
		// comparison rules, so the call leaves this instance unchanged.
		ps.setString(2, boxno);
		// The result set is opened before the try, just like the list version. From here on,
		// closing on both paths is handled inside the try and catch below.
		ResultSet rs = ps.executeQuery();
		try {
			// The method uses if, not while, so at most one row is read. Unlike the list version,
			// it writes into this instance through its own setters and creates no new object.
			if (rs.next()) {
				// Each setter call overwrites the field it names. A match therefore replaces every
				// value from an earlier load. Fields already set by hand are lost too, unless they
				// happen to equal the stored column.
				setSERIALNO(DataConvert.toString(rs.getString("serialno")));
				setATTRIBUTE1(DataConvert.toString(rs.getString("ATTRIBUTE1")));
				setATTRIBUTE2(DataConvert.toString(rs.getString("ATTRIBUTE2")));
				setATTRIBUTE3(DataConvert.toString(rs.getString("ATTRIBUTE3")));
				setATTRIBUTE4(DataConvert.toString(rs.getString("ATTRIBUTE4")));
				setATTRIBUTE5(DataConvert.toString(rs.getString("ATTRIBUTE5")));
				setATTRIBUTE6(DataConvert.toString(rs.getString("ATTRIBUTE6")));
				setATTRIBUTE7(DataConvert.toString(rs.getString("ATTRIBUTE7")));
				// attribute8 of the matched row is stored here. Since it was a filter, it holds
				// the boxno argument as the database compared it, after conversion.
				setATTRIBUTE8(DataConvert.toString(rs.getString("ATTRIBUTE8")));
				setATTRIBUTE9(DataConvert.toString(rs.getString("ATTRIBUTE9")));
				setATTRIBUTE10(DataConvert.toString(rs.getString("ATTRIBUTE10")));
				setATTRIBUTE11(DataConvert.toString(rs.getString("ATTRIBUTE11")));
				setATTRIBUTE12(DataConvert.toString(rs.getString("ATTRIBUTE12")));
				setATTRIBUTE13(DataConvert.toString(rs.getString("ATTRIBUTE13")));
				setATTRIBUTE14(DataConvert.toString(rs.getString("ATTRIBUTE14")));
				setATTRIBUTE15(DataConvert.toString(rs.getString("ATTRIBUTE15")));
				setATTRIBUTE16(DataConvert.toString(rs.getString("ATTRIBUTE16")));
				setATTRIBUTE17(DataConvert.toString(rs.getString("ATTRIBUTE17")));
				setATTRIBUTE18(DataConvert.toString(rs.getString("ATTRIBUTE18")));
				setATTRIBUTE19(DataConvert.toString(rs.getString("ATTRIBUTE19")));
				setATTRIBUTE20(DataConvert.toString(rs.getString("ATTRIBUTE20")));
				setATTRIBUTE21(DataConvert.toString(rs.getString("ATTRIBUTE21")));
				setATTRIBUTE22(DataConvert.toString(rs.getString("ATTRIBUTE22")));
				setATTRIBUTE23(DataConvert.toString(rs.getString("ATTRIBUTE23")));
				// attribute24 of the matched row is stored here. It equals the serialno argument
				// in the same way that ATTRIBUTE8 equals boxno.
				setATTRIBUTE24(DataConvert.toString(rs.getString("ATTRIBUTE24")));
				setATTRIBUTE25(DataConvert.toString(rs.getString("ATTRIBUTE25")));
				setATTRIBUTE26(DataConvert.toString(rs.getString("ATTRIBUTE26")));
				setATTRIBUTE27(DataConvert.toString(rs.getString("ATTRIBUTE27")));
				setATTRIBUTE28(DataConvert.toString(rs.getString("ATTRIBUTE28")));
				setATTRIBUTE29(DataConvert.toString(rs.getString("ATTRIBUTE29")));
				setATTRIBUTE30(DataConvert.toString(rs.getString("ATTRIBUTE30")));
				setATTRIBUTE31(DataConvert.toString(rs.getString("ATTRIBUTE31")));
				setATTRIBUTE32(DataConvert.toString(rs.getString("ATTRIBUTE32")));
				setATTRIBUTE33(DataConvert.toString(rs.getString("ATTRIBUTE33")));
				setATTRIBUTE34(DataConvert.toString(rs.getString("ATTRIBUTE34")));
				setATTRIBUTE35(DataConvert.toString(rs.getString("ATTRIBUTE35")));
				setATTRIBUTE36(DataConvert.toString(rs.getString("ATTRIBUTE36")));
				setATTRIBUTE37(DataConvert.toString(rs.getString("ATTRIBUTE37")));
				setATTRIBUTE38(DataConvert.toString(rs.getString("ATTRIBUTE38")));
				setATTRIBUTE39(DataConvert.toString(rs.getString("ATTRIBUTE39")));
				setATTRIBUTE40(DataConvert.toString(rs.getString("ATTRIBUTE40")));
				setATTRIBUTE41(DataConvert.toString(rs.getString("ATTRIBUTE41")));
				setATTRIBUTE42(DataConvert.toString(rs.getString("ATTRIBUTE42")));
				setATTRIBUTE43(DataConvert.toString(rs.getString("ATTRIBUTE43")));
				setATTRIBUTE44(DataConvert.toString(rs.getString("ATTRIBUTE44")));
				setATTRIBUTE45(DataConvert.toString(rs.getString("ATTRIBUTE45")));
				setATTRIBUTE46(DataConvert.toString(rs.getString("ATTRIBUTE46")));
				setATTRIBUTE47(DataConvert.toString(rs.getString("ATTRIBUTE47")));
				setATTRIBUTE48(DataConvert.toString(rs.getString("ATTRIBUTE48")));
				setATTRIBUTE49(DataConvert.toString(rs.getString("ATTRIBUTE49")));
				setATTRIBUTE50(DataConvert.toString(rs.getString("ATTRIBUTE50")));
				setATTRIBUTE51(DataConvert.toString(rs.getString("ATTRIBUTE51")));
				setATTRIBUTE52(DataConvert.toString(rs.getString("ATTRIBUTE52")));
				setATTRIBUTE53(DataConvert.toString(rs.getString("ATTRIBUTE53")));
				setATTRIBUTE54(DataConvert.toString(rs.getString("ATTRIBUTE54")));
				setATTRIBUTE55(DataConvert.toString(rs.getString("ATTRIBUTE55")));
				setATTRIBUTE56(DataConvert.toString(rs.getString("ATTRIBUTE56")));
				setATTRIBUTE57(DataConvert.toString(rs.getString("ATTRIBUTE57")));
				setATTRIBUTE58(DataConvert.toString(rs.getString("ATTRIBUTE58")));
				setATTRIBUTE59(DataConvert.toString(rs.getString("ATTRIBUTE59")));
				setATTRIBUTE60(DataConvert.toString(rs.getString("ATTRIBUTE60")));
				setATTRIBUTE61(DataConvert.toString(rs.getString("ATTRIBUTE61")));
				setATTRIBUTE62(DataConvert.toString(rs.getString("ATTRIBUTE62")));
				setATTRIBUTE63(DataConvert.toString(rs.getString("ATTRIBUTE63")));
				setATTRIBUTE64(DataConvert.toString(rs.getString("ATTRIBUTE64")));
				setATTRIBUTE65(DataConvert.toString(rs.getString("ATTRIBUTE65")));
				setATTRIBUTE66(DataConvert.toString(rs.getString("ATTRIBUTE66")));
				setATTRIBUTE67(DataConvert.toString(rs.getString("ATTRIBUTE67")));
				setATTRIBUTE68(DataConvert.toString(rs.getString("ATTRIBUTE68")));
				setATTRIBUTE69(DataConvert.toString(rs.getString("ATTRIBUTE69")));
				setATTRIBUTE70(DataConvert.toString(rs.getString("ATTRIBUTE70")));
				setATTRIBUTE71(DataConvert.toString(rs.getString("ATTRIBUTE71")));
				setATTRIBUTE72(DataConvert.toString(rs.getString("ATTRIBUTE72")));
				setATTRIBUTE73(DataConvert.toString(rs.getString("ATTRIBUTE73")));
				setATTRIBUTE74(DataConvert.toString(rs.getString("ATTRIBUTE74")));
				setATTRIBUTE75(DataConvert.toString(rs.getString("ATTRIBUTE75")));
				setATTRIBUTE76(DataConvert.toString(rs.getString("ATTRIBUTE76")));
				setATTRIBUTE77(DataConvert.toString(rs.getString("ATTRIBUTE77")));
				setATTRIBUTE78(DataConvert.toString(rs.getString("ATTRIBUTE78")));
				setATTRIBUTE79(DataConvert.toString(rs.getString("ATTRIBUTE79")));
				setATTRIBUTE80(DataConvert.toString(rs.getString("ATTRIBUTE80")));
				setATTRIBUTE81(DataConvert.toString(rs.getString("ATTRIBUTE81")));
				setATTRIBUTE82(DataConvert.toString(rs.getString("ATTRIBUTE82")));
				setATTRIBUTE83(DataConvert.toString(rs.getString("ATTRIBUTE83")));
				setATTRIBUTE84(DataConvert.toString(rs.getString("ATTRIBUTE84")));
				setATTRIBUTE85(DataConvert.toString(rs.getString("ATTRIBUTE85")));
				setATTRIBUTE86(DataConvert.toString(rs.getString("ATTRIBUTE86")));
				setATTRIBUTE87(DataConvert.toString(rs.getString("ATTRIBUTE87")));
				setATTRIBUTE88(DataConvert.toString(rs.getString("ATTRIBUTE88")));
				setATTRIBUTE89(DataConvert.toString(rs.getString("ATTRIBUTE89")));
				setATTRIBUTE90(DataConvert.toString(rs.getString("ATTRIBUTE90")));
				setATTRIBUTE91(DataConvert.toString(rs.getString("ATTRIBUTE91")));
				setATTRIBUTE92(DataConvert.toString(rs.getString("ATTRIBUTE92")));
				setATTRIBUTE93(DataConvert.toString(rs.getString("ATTRIBUTE93")));
				setATTRIBUTE94(DataConvert.toString(rs.getString("ATTRIBUTE94")));
				setATTRIBUTE95(DataConvert.toString(rs.getString("ATTRIBUTE95")));
				setATTRIBUTE96(DataConvert.toString(rs.getString("ATTRIBUTE96")));
				setATTRIBUTE97(DataConvert.toString(rs.getString("ATTRIBUTE97")));
				setATTRIBUTE98(DataConvert.toString(rs.getString("ATTRIBUTE98")));
				setATTRIBUTE99(DataConvert.toString(rs.getString("ATTRIBUTE99")));
				setATTRIBUTE100(DataConvert.toString(rs.getString("ATTRIBUTE100")));
				setATTRIBUTE101(DataConvert.toString(rs.getString("ATTRIBUTE101")));
				setATTRIBUTE102(DataConvert.toString(rs.getString("ATTRIBUTE102")));
				setATTRIBUTE103(DataConvert.toString(rs.getString("ATTRIBUTE103")));
				setATTRIBUTE104(DataConvert.toString(rs.getString("ATTRIBUTE104")));
				setATTRIBUTE105(DataConvert.toString(rs.getString("ATTRIBUTE105")));
				setATTRIBUTE106(DataConvert.toString(rs.getString("ATTRIBUTE106")));
				setATTRIBUTE107(DataConvert.toString(rs.getString("ATTRIBUTE107")));
				setATTRIBUTE108(DataConvert.toString(rs.getString("ATTRIBUTE108")));
				setATTRIBUTE109(DataConvert.toString(rs.getString("ATTRIBUTE109")));
				setATTRIBUTE110(DataConvert.toString(rs.getString("ATTRIBUTE110")));
				setATTRIBUTE111(DataConvert.toString(rs.getString("ATTRIBUTE111")));
				setATTRIBUTE112(DataConvert.toString(rs.getString("ATTRIBUTE112")));
				setATTRIBUTE113(DataConvert.toString(rs.getString("ATTRIBUTE113")));
				setATTRIBUTE114(DataConvert.toString(rs.getString("ATTRIBUTE114")));
				setATTRIBUTE115(DataConvert.toString(rs.getString("ATTRIBUTE115")));
				setATTRIBUTE116(DataConvert.toString(rs.getString("ATTRIBUTE116")));
				setATTRIBUTE117(DataConvert.toString(rs.getString("ATTRIBUTE117")));
				setATTRIBUTE118(DataConvert.toString(rs.getString("ATTRIBUTE118")));
				setATTRIBUTE119(DataConvert.toString(rs.getString("ATTRIBUTE119")));
				// If getString throws on any earlier column, the fields before that point have
				// already been overwritten and those after it have not. The instance is then left
				// mixing the new row and older values when the exception reaches the caller.
				setATTRIBUTE120(DataConvert.toString(rs.getString("ATTRIBUTE120")));
			}
			// On the normal path rs is always non-null here, so the check never skips the close.
			// The result set is closed whether or not a row matched.
			if (rs != null) {
				rs.close();
			}
			// The statement is closed after its result set. The caller's Connection is still left
			// open, as in the list version.
			if (ps != null) {
				ps.close();
			}
		} catch (Exception ex) {
			// The catch path closes the result set and then the statement, the same order as the
			// normal path. This runs before the exception is rethrown, whether it came from
			// reading a column or from a close on the normal path.
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			// The exception is rethrown as caught, after the cleanup. Any fields set before the
			// failure stay set on this instance.
			throw ex;
		}
	}
	
	/**
	 * Copies the current row of a ResultSet the caller already holds into this instance, using the
	 * same labels and conversion as the query methods. It never calls next, so the caller must
	 * position the cursor on a row first; otherwise the driver throws on the first getString. It
	 * neither advances nor closes the result set, so the caller can keep iterating and remains
	 * responsible for closing it.
	 */
	public void setGjjFile(ResultSet rs) throws Exception{
		// The result set must contain a column labelled serialno and every label from ATTRIBUTE1
		// through ATTRIBUTE120. A caller's query that selects fewer columns fails with an
		// SQLException at the first missing label, and the fields set before it stay overwritten.
		setSERIALNO(DataConvert.toString(rs.getString("serialno")));
		setATTRIBUTE1(DataConvert.toString(rs.getString("ATTRIBUTE1")));
		setATTRIBUTE2(DataConvert.toString(rs.getString("ATTRIBUTE2")));
		setATTRIBUTE3(DataConvert.toString(rs.getString("ATTRIBUTE3")));
		setATTRIBUTE4(DataConvert.toString(rs.getString("ATTRIBUTE4")));
		setATTRIBUTE5(DataConvert.toString(rs.getString("ATTRIBUTE5")));
		setATTRIBUTE6(DataConvert.toString(rs.getString("ATTRIBUTE6")));
		setATTRIBUTE7(DataConvert.toString(rs.getString("ATTRIBUTE7")));
		// ATTRIBUTE8 is copied from whatever the caller's row holds. This method applies no
		// filter, so it may differ from any boxno the caller has in mind.
		setATTRIBUTE8(DataConvert.toString(rs.getString("ATTRIBUTE8")));
		setATTRIBUTE9(DataConvert.toString(rs.getString("ATTRIBUTE9")));
		setATTRIBUTE10(DataConvert.toString(rs.getString("ATTRIBUTE10")));
		setATTRIBUTE11(DataConvert.toString(rs.getString("ATTRIBUTE11")));
		setATTRIBUTE12(DataConvert.toString(rs.getString("ATTRIBUTE12")));
		setATTRIBUTE13(DataConvert.toString(rs.getString("ATTRIBUTE13")));
		setATTRIBUTE14(DataConvert.toString(rs.getString("ATTRIBUTE14")));
		setATTRIBUTE15(DataConvert.toString(rs.getString("ATTRIBUTE15")));
		setATTRIBUTE16(DataConvert.toString(rs.getString("ATTRIBUTE16")));
		setATTRIBUTE17(DataConvert.toString(rs.getString("ATTRIBUTE17")));
		setATTRIBUTE18(DataConvert.toString(rs.getString("ATTRIBUTE18")));
		setATTRIBUTE19(DataConvert.toString(rs.getString("ATTRIBUTE19")));
		setATTRIBUTE20(DataConvert.toString(rs.getString("ATTRIBUTE20")));
		setATTRIBUTE21(DataConvert.toString(rs.getString("ATTRIBUTE21")));
		setATTRIBUTE22(DataConvert.toString(rs.getString("ATTRIBUTE22")));
		setATTRIBUTE23(DataConvert.toString(rs.getString("ATTRIBUTE23")));
		// ATTRIBUTE24 is likewise taken as-is from the caller's row. This method reads it and does
		// not compare it to anything.
		setATTRIBUTE24(DataConvert.toString(rs.getString("ATTRIBUTE24")));
		setATTRIBUTE25(DataConvert.toString(rs.getString("ATTRIBUTE25")));
		setATTRIBUTE26(DataConvert.toString(rs.getString("ATTRIBUTE26")));
		setATTRIBUTE27(DataConvert.toString(rs.getString("ATTRIBUTE27")));
		setATTRIBUTE28(DataConvert.toString(rs.getString("ATTRIBUTE28")));
		setATTRIBUTE29(DataConvert.toString(rs.getString("ATTRIBUTE29")));
		setATTRIBUTE30(DataConvert.toString(rs.getString("ATTRIBUTE30")));
		setATTRIBUTE31(DataConvert.toString(rs.getString("ATTRIBUTE31")));
		setATTRIBUTE32(DataConvert.toString(rs.getString("ATTRIBUTE32")));
		setATTRIBUTE33(DataConvert.toString(rs.getString("ATTRIBUTE33")));
		setATTRIBUTE34(DataConvert.toString(rs.getString("ATTRIBUTE34")));
		setATTRIBUTE35(DataConvert.toString(rs.getString("ATTRIBUTE35")));
		setATTRIBUTE36(DataConvert.toString(rs.getString("ATTRIBUTE36")));
		setATTRIBUTE37(DataConvert.toString(rs.getString("ATTRIBUTE37")));
		setATTRIBUTE38(DataConvert.toString(rs.getString("ATTRIBUTE38")));
		setATTRIBUTE39(DataConvert.toString(rs.getString("ATTRIBUTE39")));
		setATTRIBUTE40(DataConvert.toString(rs.getString("ATTRIBUTE40")));
		setATTRIBUTE41(DataConvert.toString(rs.getString("ATTRIBUTE41")));
		setATTRIBUTE42(DataConvert.toString(rs.getString("ATTRIBUTE42")));
		setATTRIBUTE43(DataConvert.toString(rs.getString("ATTRIBUTE43")));
		setATTRIBUTE44(DataConvert.toString(rs.getString("ATTRIBUTE44")));
		setATTRIBUTE45(DataConvert.toString(rs.getString("ATTRIBUTE45")));
		setATTRIBUTE46(DataConvert.toString(rs.getString("ATTRIBUTE46")));
		setATTRIBUTE47(DataConvert.toString(rs.getString("ATTRIBUTE47")));
		setATTRIBUTE48(DataConvert.toString(rs.getString("ATTRIBUTE48")));
		setATTRIBUTE49(DataConvert.toString(rs.getString("ATTRIBUTE49")));
		setATTRIBUTE50(DataConvert.toString(rs.getString("ATTRIBUTE50")));
		setATTRIBUTE51(DataConvert.toString(rs.getString("ATTRIBUTE51")));
		setATTRIBUTE52(DataConvert.toString(rs.getString("ATTRIBUTE52")));
		setATTRIBUTE53(DataConvert.toString(rs.getString("ATTRIBUTE53")));
		setATTRIBUTE54(DataConvert.toString(rs.getString("ATTRIBUTE54")));
		setATTRIBUTE55(DataConvert.toString(rs.getString("ATTRIBUTE55")));
		setATTRIBUTE56(DataConvert.toString(rs.getString("ATTRIBUTE56")));
		setATTRIBUTE57(DataConvert.toString(rs.getString("ATTRIBUTE57")));
		setATTRIBUTE58(DataConvert.toString(rs.getString("ATTRIBUTE58")));
		setATTRIBUTE59(DataConvert.toString(rs.getString("ATTRIBUTE59")));
		setATTRIBUTE60(DataConvert.toString(rs.getString("ATTRIBUTE60")));
		setATTRIBUTE61(DataConvert.toString(rs.getString("ATTRIBUTE61")));
		setATTRIBUTE62(DataConvert.toString(rs.getString("ATTRIBUTE62")));
		setATTRIBUTE63(DataConvert.toString(rs.getString("ATTRIBUTE63")));
		setATTRIBUTE64(DataConvert.toString(rs.getString("ATTRIBUTE64")));
		setATTRIBUTE65(DataConvert.toString(rs.getString("ATTRIBUTE65")));
		setATTRIBUTE66(DataConvert.toString(rs.getString("ATTRIBUTE66")));
		setATTRIBUTE67(DataConvert.toString(rs.getString("ATTRIBUTE67")));
		setATTRIBUTE68(DataConvert.toString(rs.getString("ATTRIBUTE68")));
		setATTRIBUTE69(DataConvert.toString(rs.getString("ATTRIBUTE69")));
		setATTRIBUTE70(DataConvert.toString(rs.getString("ATTRIBUTE70")));
		setATTRIBUTE71(DataConvert.toString(rs.getString("ATTRIBUTE71")));
		setATTRIBUTE72(DataConvert.toString(rs.getString("ATTRIBUTE72")));
		setATTRIBUTE73(DataConvert.toString(rs.getString("ATTRIBUTE73")));
		setATTRIBUTE74(DataConvert.toString(rs.getString("ATTRIBUTE74")));
		setATTRIBUTE75(DataConvert.toString(rs.getString("ATTRIBUTE75")));
		setATTRIBUTE76(DataConvert.toString(rs.getString("ATTRIBUTE76")));
		setATTRIBUTE77(DataConvert.toString(rs.getString("ATTRIBUTE77")));
		setATTRIBUTE78(DataConvert.toString(rs.getString("ATTRIBUTE78")));
		setATTRIBUTE79(DataConvert.toString(rs.getString("ATTRIBUTE79")));
		setATTRIBUTE80(DataConvert.toString(rs.getString("ATTRIBUTE80")));
		setATTRIBUTE81(DataConvert.toString(rs.getString("ATTRIBUTE81")));
		setATTRIBUTE82(DataConvert.toString(rs.getString("ATTRIBUTE82")));
		setATTRIBUTE83(DataConvert.toString(rs.getString("ATTRIBUTE83")));
		setATTRIBUTE84(DataConvert.toString(rs.getString("ATTRIBUTE84")));
		setATTRIBUTE85(DataConvert.toString(rs.getString("ATTRIBUTE85")));
		setATTRIBUTE86(DataConvert.toString(rs.getString("ATTRIBUTE86")));
		setATTRIBUTE87(DataConvert.toString(rs.getString("ATTRIBUTE87")));
		setATTRIBUTE88(DataConvert.toString(rs.getString("ATTRIBUTE88")));
		setATTRIBUTE89(DataConvert.toString(rs.getString("ATTRIBUTE89")));
		setATTRIBUTE90(DataConvert.toString(rs.getString("ATTRIBUTE90")));
		setATTRIBUTE91(DataConvert.toString(rs.getString("ATTRIBUTE91")));
		setATTRIBUTE92(DataConvert.toString(rs.getString("ATTRIBUTE92")));
		setATTRIBUTE93(DataConvert.toString(rs.getString("ATTRIBUTE93")));
		setATTRIBUTE94(DataConvert.toString(rs.getString("ATTRIBUTE94")));
		setATTRIBUTE95(DataConvert.toString(rs.getString("ATTRIBUTE95")));
		setATTRIBUTE96(DataConvert.toString(rs.getString("ATTRIBUTE96")));
		setATTRIBUTE97(DataConvert.toString(rs.getString("ATTRIBUTE97")));
		setATTRIBUTE98(DataConvert.toString(rs.getString("ATTRIBUTE98")));
		setATTRIBUTE99(DataConvert.toString(rs.getString("ATTRIBUTE99")));
		setATTRIBUTE100(DataConvert.toString(rs.getString("ATTRIBUTE100")));
		setATTRIBUTE101(DataConvert.toString(rs.getString("ATTRIBUTE101")));
		setATTRIBUTE102(DataConvert.toString(rs.getString("ATTRIBUTE102")));
		setATTRIBUTE103(DataConvert.toString(rs.getString("ATTRIBUTE103")));
		setATTRIBUTE104(DataConvert.toString(rs.getString("ATTRIBUTE104")));
		setATTRIBUTE105(DataConvert.toString(rs.getString("ATTRIBUTE105")));
		setATTRIBUTE106(DataConvert.toString(rs.getString("ATTRIBUTE106")));
		setATTRIBUTE107(DataConvert.toString(rs.getString("ATTRIBUTE107")));
		setATTRIBUTE108(DataConvert.toString(rs.getString("ATTRIBUTE108")));
		setATTRIBUTE109(DataConvert.toString(rs.getString("ATTRIBUTE109")));
		setATTRIBUTE110(DataConvert.toString(rs.getString("ATTRIBUTE110")));
		setATTRIBUTE111(DataConvert.toString(rs.getString("ATTRIBUTE111")));
		setATTRIBUTE112(DataConvert.toString(rs.getString("ATTRIBUTE112")));
		setATTRIBUTE113(DataConvert.toString(rs.getString("ATTRIBUTE113")));
		setATTRIBUTE114(DataConvert.toString(rs.getString("ATTRIBUTE114")));
		setATTRIBUTE115(DataConvert.toString(rs.getString("ATTRIBUTE115")));
		setATTRIBUTE116(DataConvert.toString(rs.getString("ATTRIBUTE116")));
		setATTRIBUTE117(DataConvert.toString(rs.getString("ATTRIBUTE117")));
		setATTRIBUTE118(DataConvert.toString(rs.getString("ATTRIBUTE118")));
		setATTRIBUTE119(DataConvert.toString(rs.getString("ATTRIBUTE119")));
		// Once this last setter runs, all 121 fields reflect the current row. The cursor stays on
		// that same row, so calling this method twice without next copies identical values twice.
		setATTRIBUTE120(DataConvert.toString(rs.getString("ATTRIBUTE120")));
	}
}
