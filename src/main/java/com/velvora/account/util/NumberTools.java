package com.velvora.account.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * 文件名：NumberTools.java
 */

/**
 * 数值工具类，提供一些关于数值方面的基本工具方法。
 */
public class NumberTools {
	/**
	 * 构造函数。
	 */
	public NumberTools() {
	}

	/**
	 * 取得最大号码
	 * @param TableName 表名
	 * @param ColumnName 字段名
	 * @param ColumnValue 字段值
	 * @param Len 流水号位数
	 * @param con 连接
	 * @return
	 * @throws Exception
	 */
	public static int getMaxNo(String TableName, String ColumnName,
			String ColumnValue, int Len, Connection con) throws Exception {
		int iMaxNo = 0;
		// 申请变量
		ResultSet rs = null;

		String sTmp = "";
		sTmp = " Select Max(To_Number(SubStr(" + ColumnName + ",Length(?)+1))) as MaxNo From " + TableName
				+ " Where " + ColumnName + " Like ?";
		PreparedStatement ps = con.prepareStatement(sTmp);
		ps.setString(1, ColumnValue);
		ps.setString(2, ColumnValue + "%");
		// 查询运行
		rs = ps.executeQuery();
		if (rs.next()) {
			iMaxNo = rs.getInt("MaxNo");
		}
		rs.close();
		ps.close();
		return iMaxNo;
	}

	/**
	 * 取最大序列号
	 * @param TableName 表名
	 * @param ColumnName 字段名
	 * @param ColumnValue 字段值
	 * @param con 连接
	 * @return
	 * @throws Exception
	 */
	public static int getMaxNo(String TableName, String ColumnName,
			String ColumnValue, Connection con) throws Exception {
		int iMaxNo = 0;
		double dMaxSerialNo = 0;
		// 申请变量
		ResultSet rs = null;

		String sTmp = "";
		sTmp = " Select Max(" + ColumnName + ") as MaxNo From " + TableName
				+ " " + ColumnValue;
		PreparedStatement ps = con.prepareStatement(sTmp);
		// 查询运行
		rs = ps.executeQuery();
		if (rs.next()) {
			iMaxNo = rs.getInt("MaxNo");
		}
		rs.close();
		ps.close();

		return iMaxNo;

	}

	/**
	 * 左侧填补
	 * @param aNumber 数字值
	 * @param aLen 填补长度
	 * @param aPadCh 填充字符
	 * @return
	 * @throws Exception
	 */
	public static String lPad(int aNumber, int aLen, char aPadCh)
			throws Exception {
		int i = 0;
		String sMask = "";

		for (i = 0; i < aLen; i++) {
		    sMask = aPadCh + sMask;
		}

		// Formatting
		DecimalFormat df = new DecimalFormat(sMask);
		return df.format(aNumber);
	}

	/**
	 * 左侧填补
	 * @param aNumber 数字值
	 * @param aLen 填补长度
	 * @param aPadCh 填充字符
	 * @return
	 * @throws Exception
	 */
	public static String lPad(double aNumber, int aLen, char aPadCh)
			throws Exception {
		int i = 0;
		String sMask = "";

		for (i = 0; i < aLen; i++)
			sMask = aPadCh + sMask;

		// Formatting
		DecimalFormat df = new DecimalFormat(sMask);
		return df.format(aNumber);
	}

	/**
	 * 右侧填补
	 * @param aNumber 数字值
	 * @param aLen 填补长度
	 * @param aPadCh 填充字符
	 * @return
	 * @throws Exception
	 */
	public static String rPad(int aNumber, int aLen, char aPadCh)
			throws Exception {
		int i = 0;
		String sMask = "";

		for (i = 0; i < aLen; i++)
			sMask = sMask + aPadCh;

		// Formatting
		DecimalFormat df = new DecimalFormat(sMask);
		return df.format(aNumber);
	}

	/**
	 * 四舍五入。
	 * 
	 * @param d
	 *            double 要进行四舍五入的数字。
	 * @param len
	 *            int 四舍五入的位数。
	 * @return double 四舍五入后的结果。
	 */
	public static double round(double d, int len) {
		// 1*10的len次方
		double multipNum = 1.0 * Math.pow(10, len);
		// 四舍五入
		Double double1 = Math.round(d * multipNum) / multipNum;
		return double1.doubleValue();
	}

	/**
	 * numberFormat：数字格式化<BR>
	 * 整数的位数不够时，在数字前补0；小数位数不够时，在数字后补0<BR>
	 * 整数补齐和小数补齐各自独立进行，即两者不会相互挤占；使用四舍五入方式进行截尾。
	 * 
	 * @param dNumber
	 *            double 源数字
	 * @param nIntLeng
	 *            int 整数补齐后的长度
	 * @param nDecLeng
	 *            int 小数补齐后的长度
	 * @return String 目标数字字符串
	 */
	public static String numberFormat(double dNumber, int nIntLeng, int nDecLeng) {
		int i = 0;
		String s = "";
		if (nDecLeng > 0) {
			s = s + ".0";
			for (i = 0; i < nDecLeng - 1; i++)
				s = s + "0";
		}
		for (i = 0; i < nIntLeng; i++)
			s = "0" + s;

		// Formatting,format method will truncate by round function !
		DecimalFormat df = new DecimalFormat(s);
		return df.format(dNumber);
	}

	/**
	 * 将数字型转换为货币型格式(最后两位为小数,前面为整数部分)
	 * 
	 * @param CashNo
	 * @return
	 */
	public static String toCash(String CashNo) {
		String cash = "0.00";// 初始值
		int i = 0;
		int iFlag = 0;
		CashNo = CashNo.trim();
		int len = CashNo.length();
		String sTmp = "";
		// 计算多少个0
		for (i = 0; i < len; i++) {
			if (CashNo.substring(i, i + 1).compareTo("0") != 0) {
				break;
			}
			iFlag++;
		}
		if (iFlag == len) {
			cash = "0.00";
			return cash;
		}
		// 计算需要加几个0
		if (len - iFlag == 1) {
			sTmp = "0.0" + CashNo.substring(iFlag, len);
		} else if (len - iFlag == 2) {
			sTmp = "0." + CashNo.substring(iFlag, len);
		} else {
			cash = CashNo.substring(iFlag, len - 2);
			sTmp = cash + "."
					+ CashNo.substring(len - 2, len);
		}
		cash = sTmp;
		return cash;
	}
	
	public static double toDouble(Double a){
		return a == null ? 0D :a.doubleValue(); 
	}
	
	/**
	 * @param args
	 * @throws ParseException 
	 */
	public static void main(String[] args) throws ParseException {
		System.out.println(Math.floor(3.99999));
		System.out.println(Math.ceil(2.000001));
	}
}
