/*
 * Turns one report field value into its output text by a type code: text nulls become empty,
 * integers are rounded to whole numbers, dates are reparsed as yyyy-MM-dd, decimals get two
 * places, and one type passes through unchanged; any other type is logged and raised as
 * ECRException.
 */
package com.velvora.app.pbc.ecr.report.tools;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.are.ARE;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 格式化报文明细
 */
public class DataFormat {
	
	private static SimpleDateFormat sDateFormat1=new SimpleDateFormat("yyyy/MM/dd");
	private static SimpleDateFormat sDateFormat2=new SimpleDateFormat("yyyy-MM-dd");
	public static String format(String lsValue,String type) throws Exception {
		if(Constant.CHECK_TEXT.equals(type)){//字符
			if(lsValue==null)lsValue="";
		}else if(Constant.CHECK_NUMERIC.equals(type)){//整数
			if(lsValue==null){
				lsValue="";
			}else{
				// Non-numeric text throws NumberFormatException here.
				BigDecimal amt=new BigDecimal(lsValue);
				//0和1之间的值统一输出为1
				if(amt.compareTo(new BigDecimal(1))==-1&&amt.compareTo(new BigDecimal(0))==1){
					// Rounding up a positive fraction gives 1, so 0.3 yields "1".
					lsValue=(new BigDecimal(0.4256)).setScale(0,BigDecimal.ROUND_UP).toString();
				}else{
					// HALF_UP: 2.5 becomes "3", -1.5 becomes "-2".
					lsValue=amt.setScale(0,BigDecimal.ROUND_HALF_UP).toString();
				}
			}
		}else if(Constant.CHECK_ISODATE.equals(type)){//日期
			if(lsValue==null){
				lsValue="";
			}else{
				try{
					lsValue=sDateFormat2.format(sDateFormat2.parse(lsValue));
				}catch (ParseException e) {
					ARE.getLog().error("日期字段转换出现错误，请查看..."+e);
					throw e;
				}
			}
		}else if(Constant.CHECK_DOUBLE.equals(type)){//小数
			if(lsValue==null){
				lsValue="0.00";
			}else{
				// Without a rounding mode, inputs needing more than two decimals, such as 1.234,
				// throw ArithmeticException.
				lsValue=new BigDecimal(lsValue).setScale(2).toString();
			}
		}else if(Constant.CHECK_NUM.equals(type)){//原样返回
		}else{
			ARE.getLog().error("未定义的数据项类型,type:"+type+"，请检查...");
			throw new ECRException("未定义的数据项类型,type:"+type+"，请检查...");
		}
		return lsValue;
	}
}
