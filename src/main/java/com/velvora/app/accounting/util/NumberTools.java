/*
 * Static helpers for serial numbers, numeric formatting and column maxima. getSerialNo wraps a
 * random UUID, and the two getMaxNo overloads concatenate the table and field names into one SQL
 * query, read a single value and close the statement before returning. trunc and round cut or
 * round doubles to a number of decimal places, and lPad, rPad and numberFormat build DecimalFormat
 * patterns. toCash turns a zero-padded digit string into a decimal amount.
 */
package com.velvora.app.accounting.util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * NumberTools 转换工具类。
 */
public class NumberTools {
	
	/**
	 * 生成去掉连字符的UUID流水号
	 * @return 流水号
	 */
	public static String getSerialNo(){
		String serialNo = UUID.randomUUID().toString();
		// The 36-character UUID text loses its four hyphens, leaving 32 hex characters.
		serialNo = serialNo.replace("-", "");
		return serialNo;
	}
	
	/**
     * 功能：取动态表指定字段中以指定前缀开头的记录，去掉前缀后数值部分的最大值
     * input:  sTable        表名
     *         sField        字段名称
     *         sPreSerialNo  流水号前缀
     *         iBit          未使用
     *         Conn          数据库连接
     * output: 最大值，未取到时为0
     *
     * @Exception
     */
	public static int getMaxNo(String sTable, String sField,
			String sPreSerialNo, int iBit, Connection Conn) throws Exception {
		int iMaxNo = 0;
		// The prefix is bound to Length(?) and removed with SubStr before To_Number, so with
		// prefix AB and rows AB0007 and AB0012 the maximum is 12.
		PreparedStatement psGetMaxNo = Conn
				.prepareStatement(" Select Max(To_Number(SubStr("
						+ sField
						+ ",Length(?)+1))) as MaxNo From "
						+ sTable
						+ " Where "
						+ sField
						+ " Like ?");
		psGetMaxNo.setString(1, sPreSerialNo);
		psGetMaxNo.setString(2, sPreSerialNo + "%");
		ResultSet rs = psGetMaxNo.executeQuery();
		if (rs.next()) {
			// When no row matches, Max yields SQL NULL and getInt returns 0 for it, which gives
			// the documented 0.
			iMaxNo = rs.getInt("MaxNo");
		}
		// 关闭SQL
		rs.close();
		psGetMaxNo.close();
		return iMaxNo;
	}
	
	public static double trunc(double d,int num){
		// The long cast drops the fraction toward zero: trunc(2.789, 2) scales to about 278.9,
		// keeps 278 and returns 2.78.
		double dNum = 1*Math.pow(10,num);
		return ((long)(d*dNum))/dNum;
	}
	
    /**
      * 功能：根据动态条件，取动态表指定字段的最大值
      * input:  sTable       表名
      *         sField       字段名称
      *         sWhereCause  条件，例：where bankcardid like '1234567890%'
      *         Conn         数据库连接
      * output: 最大值，未取到时为0
      *
      * @Exception
      */
    public static int getMaxNo(String sTable, String sField,
      String sWhereCause, Connection Conn) throws Exception {
		int iMaxNo = 0;
		PreparedStatement psGetMaxNo = null;	
		// sWhereCause is appended verbatim after the table name, so it must carry its own where
		// keyword.
		psGetMaxNo = Conn.prepareStatement(" Select Max("+sField+") as MaxNo From "+sTable+" "+sWhereCause);
		ResultSet rs = psGetMaxNo.executeQuery();
		if (rs.next()) {
			iMaxNo = rs.getInt("MaxNo");
		}
		//关闭SQL
		rs.close();
		psGetMaxNo.close();
        return iMaxNo;
    }
    
    /**
     * 功能：对一个数字进行最高－＞最低的补位
     *
     * @param sSeqNo int
     * @param iDigit int
     * @param sFillChar char
     * @throws Exception
     * @return String
     */
  public static String lPad(int sSeqNo, int iDigit, char sFillChar) throws Exception {
      String sTempSeqNo = "";

      for (int i = 0; i < iDigit; i++) {
          sTempSeqNo= sFillChar + sTempSeqNo;
      }
      // With fill '0' and iDigit 5 the pattern is 00000, so 42 formats as 00042.
      DecimalFormat df=new DecimalFormat(sTempSeqNo);
      return df.format(sSeqNo);
  }
  
  /**
   * 功能：对一个数字进行最低－＞最高的补位
   *
   * @param sSeqNo int
   * @param iDigit int
   * @param sFillChar char
   * @throws Exception
   * @return String
   */
public static String rPad(int sSeqNo, int iDigit, char sFillChar) throws Exception {
    String sTempSeqNo = "";

    for (int i = 0; i < iDigit; i++) {
        sTempSeqNo= sTempSeqNo + sFillChar;
    }
    DecimalFormat df=new DecimalFormat(sTempSeqNo);
    return df.format(sSeqNo);
}

 //功能：保留num位小数，并四舍五入
public static double round(double d,int num) 
{ 
	// Double.toString gives the shortest decimal text, so 3607.625 enters BigDecimal as exactly
	// 3607.625.
	BigDecimal b = new BigDecimal(Double.toString(d));
	BigDecimal one = new BigDecimal("1");
	// r, e and s are d at num, num+1 and num+5 places; when s and e agree within 10^-(num+5), r is
	// re-rounded from s. For round(3607.625, 2), e and s are both 3607.625, so r becomes 3607.63.
	BigDecimal r = b.divide(one,num,BigDecimal.ROUND_HALF_UP);
	BigDecimal e = b.divide(one,num+1,BigDecimal.ROUND_HALF_UP);
	BigDecimal s = b.divide(one,num+5,BigDecimal.ROUND_HALF_UP);
	if(Math.abs(s.doubleValue()-e.doubleValue()) < Math.pow(0.1,num+5)){
		r = s.divide(one,num,BigDecimal.ROUND_HALF_UP);
	}
	return r.doubleValue();
}

public static void main(String[] args){
	double value = 3607.625d;
	System.out.println(value+" "+round(value,2));
}

/**
 * 将输入的double转换为指定整数位数和小数位数的字符型数字
 * @param d double型数字
 * @param integerDigits 整数部分最少显示的位数
 * @param fractionDigits 保留小数的位数
 * @return String 格式化后的字符型数字
 */

public static String numberFormat(double d, int integerDigits, int fractionDigits) {
	String sTemp = "";	//第一个为零一定显示即#应该写成0
	// With integerDigits 0 and d between -1 and 1, one integer digit is forced, so 0.5 with two
	// fraction digits uses pattern 0.00 and prints 0.50.
	if(-1.0<d&&d<1.0){
		if(integerDigits==0){
			integerDigits = 1;
		}
	}
	
	if(fractionDigits > 0){
		sTemp += ".0";
		for(int i = 0; i < fractionDigits-1; i++){
			sTemp += "0";
		}
	}
	for(int i = 0; i < integerDigits; i++){
		sTemp = "0" + sTemp;
	}
	DecimalFormat df=new DecimalFormat(sTemp);
	return df.format(d);
}
/**
  * 将形如"0000001200"这样的字符串转换成形如"12.00"这样的字符串。
  *
  */
  public static String toCash(String p_String)
  {
    int l ;
    int i = 0;
    int beginPos = 0;
    p_String = p_String.trim();
    l = p_String.length();
    String s = "";
    while (i < l && p_String.substring(i, i + 1).compareTo("0") == 0) {
      ++i;
      ++beginPos;
    }
    if (i == l)
      s = "0.00";
    else
    {
      // j counts the digits after the leading zeros, and the last two become the cents:
      // "0000001200" gives 12.00, "0005" gives 0.05, and an all-zero string gives 0.00.
      int j = l - beginPos;
      if (j == 1)
        s = "0.0" + p_String.substring(beginPos, l);
      else if (j == 2)
        s = "0." + p_String.substring(beginPos, l);
      else {
        s = p_String.substring(beginPos, l - 2);
        s= s+"."+p_String.substring(l - 2, l);
      }
    }
    return s;
  }
  
}
