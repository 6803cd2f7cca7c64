/*
 * Produces the next item number for a code table. It takes the largest ItemNo of that codeno cast
 * to int, adds one, and pads with zeros to at least two digits. When the current maximum has 3 to
 * 6 digits, it pads to that length instead. Examples: no rows gives "01", "5" gives "06", and
 * "123" gives "124".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

/**
 * 功能描述：获取代码表下一个项目编号
 */
public class GetPrimaryIndustryInfoItemNo extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
    	//接收参数
		String sCodeNo  			= (String)this.getAttribute("CodeNo");//配表的名字

		//参数处理，将空值转化为空字符串
		if(sCodeNo==null) sCodeNo = "";

		String sMaxItemNo = "0";//最大 项目编号
		String sReturnItemNo = "";//返回的编号
		
		sMaxItemNo 	= 	DataConvert.toString(Sqlca.getString("select max(cast(ItemNo as int)) from    "
				        + "Code_Library  where   codeno='"+sCodeNo.replace("'", "''")+"'"));

		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(0);
		formatter.setMinimumIntegerDigits(2);
		System.out.println("-----sMaxItemNo---------------"+sMaxItemNo);
		// An empty result means the code table has no items yet, so numbering starts at "01".
		if("".equals(sMaxItemNo)){
			sReturnItemNo = "01";
		}else{
			   if(sMaxItemNo.length()==3){
	        	   formatter.setMinimumIntegerDigits(3);
	           }else if(sMaxItemNo.length()==4){
	        	   formatter.setMinimumIntegerDigits(4);
	           }else if(sMaxItemNo.length()==5){
	        	   formatter.setMinimumIntegerDigits(5);
	           }else if(sMaxItemNo.length()==6){
	        	   formatter.setMinimumIntegerDigits(6);
	           }
			    // The substring spans the whole string; the padding length comes from the old
			    // maximum. Example: "99" pads to 2 and still prints "100".
			    sReturnItemNo = formatter.format(Integer.parseInt(sMaxItemNo.substring(0,sMaxItemNo.length()))+1);
		}
		// The formatter groups digits by the default locale, so a comma separator is stripped.
		// Example: 1234 plus one formats as "1,235" and becomes "1235".
		sReturnItemNo = sReturnItemNo.replaceAll(",", "");
		System.out.println("-----sReturnItemNo---------------"+sReturnItemNo);
		//返回结果
		return sReturnItemNo;
	}
}
