/*
 * Static helpers for empty checks, decimal-exact add, subtract and divide, and two-decimal
 * formatting, plus a lazily created single instance that holds no state.
 */
package com.velvora.app.TimerTask;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Decision {

	private static Decision decision = null;

	private Decision() {
	}
	
	public static Decision getInstance() {
		if (decision == null) {
			decision = new Decision();
		}
		return decision;
	}
	
	/**
	 * 检测输入字符串不为空，null和""被认为是空字符串
	 * @param text 要检查的内容
	 * @return	字符串非空则为true，否则为false
	 */
	public static boolean isNotEmpty(Object text) {
		if (text != null && text.toString().length() != 0) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 检测输入字符串为空，null和""被认为是空字符串
	 * @param obj 要检查的内容
	 * @return	字符串为空则为true，否则为false
	 */
	public static boolean isEmpty(Object obj) {
		// Only a String equal to "" counts as empty here; any other non-null object does not,
		// whatever its toString returns.
		if (obj == null || "".equals(obj)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * double相减
	 */
	public static double sub(double d1, double d2) {
		// Going through Double.toString keeps the short decimal form, so sub(0.3, 0.1) gives 0.2
		// rather than 0.19999999999999998.
		BigDecimal bd1 = new BigDecimal(Double.toString(d1));
		BigDecimal bd2 = new BigDecimal(Double.toString(d2));
		return bd1.subtract(bd2).doubleValue();
	}
	
	/**
	 * 两个Double数相除
	 * @param scale 四舍五入,保留位数
	 * @return Double
	 */
	public static double div(double v1, double v2, int scale) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// Rounds half up to scale places, e.g. div(2, 3, 2) is 0.67; a divisor of 0 throws
		// ArithmeticException.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 两个double数相加
	 * @return Double
	 */
	public static double sum(double d1, double d2) {
		BigDecimal bd1 = new BigDecimal(Double.toString(d1));
		BigDecimal bd2 = new BigDecimal(Double.toString(d2));
		return bd1.add(bd2).doubleValue();
	}
	
	/**
	 * 三个double数相加
	 */
	public static double sumThree(double d1, double d2, double d3) {
		double sum12 = Decision.sum(d1, d2);
		return Decision.sum(sum12, d3);
	}
	
	/**
	 * double数保留两位小数
	 */
	public static String doubleToString(double d1) {
		// Always prints two decimals, e.g. 3 becomes "3.00".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(d1);
	}
}
