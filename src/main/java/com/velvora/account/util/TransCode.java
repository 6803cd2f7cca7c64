/*
 * Holds sixty-eight transaction codes as public static final six-digit strings, and callers read
 * them directly by name. Because each value is a compile-time constant, the compiler copies it
 * into every class that uses it. A changed value therefore reaches those classes only after they
 * are recompiled as well.
 */
package com.velvora.account.util;

/**
 * 交易码
 */
public class TransCode {
	/**
	 * Values are String, not numbers, so compare incoming codes with equals. Within each
	 * blank-line group the last two digits count up from 01 while the first four stay fixed.
	 */
	public static final String TransCode_01 = "100101";
	public static final String TransCode_02 = "100102";
	
	public static final String TransCode_03 = "100201";
	public static final String TransCode_04 = "100202";
	
	public static final String TransCode_05 = "200101";
	public static final String TransCode_06 = "200102";
	public static final String TransCode_07 = "200201";
	public static final String TransCode_08 = "200202";
	public static final String TransCode_09 = "200203";
	public static final String TransCode_10 = "200204";
	public static final String TransCode_11 = "200205";
	
	public static final String TransCode_12 = "200301";
	public static final String TransCode_13 = "200302";
	public static final String TransCode_14 = "200303";
	public static final String TransCode_15 = "200304";
	public static final String TransCode_16 = "200305";
	
	public static final String TransCode_17 = "200401";
	public static final String TransCode_18 = "200402";
	public static final String TransCode_19 = "200403";
	public static final String TransCode_20 = "200404";
	public static final String TransCode_21 = "200405";
	
	public static final String TransCode_22 = "200501";
	public static final String TransCode_23 = "200502";
	public static final String TransCode_24 = "200503";
	public static final String TransCode_25 = "200504";
	public static final String TransCode_26 = "200505";
	
	public static final String TransCode_27 = "200601";
	public static final String TransCode_28 = "200602";
	public static final String TransCode_29 = "200603";
	public static final String TransCode_30 = "200604";
	public static final String TransCode_31 = "200605";
	
	/**
	 * Groups can skip prefixes: 2006xx is followed by 2301xx, and after 2401xx the next code is
	 * 250201, with no 2501xx entry.
	 */
	public static final String TransCode_32 = "230101";
	public static final String TransCode_33 = "230102";
	
	public static final String TransCode_34 = "230201";
	
	public static final String TransCode_35 = "240101";
	public static final String TransCode_36 = "240102";
	
	public static final String TransCode_37 = "250201";
	
	public static final String TransCode_38 = "250301";
	
	public static final String TransCode_39 = "250401";
	
	public static final String TransCode_40 = "250501";
	
	public static final String TransCode_41 = "260101";
	public static final String TransCode_42 = "260102";
	public static final String TransCode_43 = "260103";
	public static final String TransCode_44 = "260104";
	
	public static final String TransCode_45 = "270101";
	public static final String TransCode_46 = "270102";
	public static final String TransCode_47 = "270103";
	public static final String TransCode_48 = "270104";
	
	public static final String TransCode_49 = "280101";
	public static final String TransCode_50 = "280102";
	
	/**
	 * Only a blank line separates TransCode_51 from its group; its value 280103 still continues
	 * the 2801 sequence after 280102.
	 */
	public static final String TransCode_51 = "280103";

	public static final String TransCode_52 = "290101";
	
	public static final String TransCode_53 = "300101";
	
	public static final String TransCode_54 = "400101";
	public static final String TransCode_55 = "400201";
	
	public static final String TransCode_56 = "500101";
	
	public static final String TransCode_57 = "500201";
	
	public static final String TransCode_58 = "500301";
	
	public static final String TransCode_59 = "500401";
	
	public static final String TransCode_60 = "500501";
	
	public static final String TransCode_61 = "600101";
	
	public static final String TransCode_62 = "600201";
	
	public static final String TransCode_63 = "700101";
	public static final String TransCode_64 = "700201";
	public static final String TransCode_65 = "700301";
	public static final String TransCode_66 = "700302";
	public static final String TransCode_67 = "700303";
	
	/**
	 * The last constant, 999901, has the largest value and is the only code that begins with 9.
	 */
	public static final String TransCode_68 = "999901";
	
}
