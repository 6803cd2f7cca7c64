/*
 * Turns a raw text value into its report form according to a type name from Constant. Text,
 * numeric and date values map null to an empty string, decimals map null to "0.00", num returns
 * the input unchanged, and any other type is logged and rejected.
 */
package com.velvora.app.pbc.pidr.report.tools;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.are.ARE;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 加工数据类型转换
 * */
public class DataFormat {  
	
	private static SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy/MM/dd");
	private static SimpleDateFormat sDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * 按照type格式化data
	 * */
	public static String format(String data,String type) throws Exception{
		String sData = data;
		if(Constant.CHECK_TEXT.equals(type)){
			//字符型
			if(sData == null){
				sData = "";
			}
		}else if(Constant.CHECK_NUMERIC.equals(type)){
			//数值型
			if(sData == null){
				sData = "";
			}else{
				 // Non-numeric text, including an empty string, makes this constructor throw
				 // NumberFormatException. HALF_UP rounds ties away from zero, so "2.5" gives "3"
				 // and "-0.5" gives "-1". Negative values never reach the round-up branch.
				 BigDecimal bd = new BigDecimal(sData);
				 // 0与1之间的值一律进位为1，其余四舍五入到个位
				 if(bd.compareTo(new BigDecimal(1)) == -1 &&
						 bd.compareTo(new BigDecimal(0)) == 1)
					 sData = new BigDecimal(0.4256).setScale(0,BigDecimal.ROUND_UP).toString();
				 else
					 sData = bd.setScale(0,BigDecimal.ROUND_HALF_UP).toString();
			}
		}else if(Constant.CHECK_ISODATE.equals(type)){
			//日期型
			if(sData == null){
				sData = "";
			}else{
				try {
					// Parsing and formatting with the same pattern zero-pads month and day.
					// Lenient parsing rolls an out-of-range part over instead of failing.
					sData = sDateFormat2.format(sDateFormat2.parse(sData));
				} catch (ParseException e) {
					ARE.getLog().error("日期字段转换出现错误，请查看..." + e);
					throw e;
				}
			}
		}else if(Constant.CHECK_DOUBLE.equals(type)){
			//小数形
			if(sData == null){
				sData = "0.00";
			}else{
				BigDecimal bd = new BigDecimal(sData);
				// Without a rounding mode, "1.5" is padded to "1.50", but "1.234" throws
				// ArithmeticException because it would need rounding.
				sData = bd.setScale(2).toString(); //保留两位小数
			}
		}else if(Constant.CHECK_NUM.equals(type)){
			//数字型
		}else{
			ARE.getLog().error("未定义的数据项类型,type:" + type + "，请检查...");
			// A null type also ends up here, because every comparison is written as
			// constant.equals(type).
			throw new PIDRException("未定义的数据项类型,type:" + type + "，请检查...");
		}
		return sData;
	}
	
}
