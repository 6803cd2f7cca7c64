/*
 * Converters that XlsBatchImport calls by name through reflection; each takes a cell value and a
 * configured argument and returns an empty string for null or empty input. The date and time
 * converters strip double quotes, parse with the given pattern and reformat.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;

public class XlsReflectCallMethod
{
	XlsReflectCallMethod(){
	}
	
	
	public String getDateFormat(String sSource,String sFormatFrom) throws Exception{
		return (sSource!=null && sSource.length()!=0)?DateTools.getDateTime(DateTools.getFormatDate(sSource.replace("\"", ""),sFormatFrom), "yyyy/MM/dd"):"";
	}
	
	public String getTimeFormat(String sSource,String sFormatFrom) throws Exception{
		 return (sSource!=null && sSource.length()!=0)? DateTools.getDateTime(DateTools.getFormatDate(sSource.replace("\"", ""),sFormatFrom), "HH:mm:ss"):"";
	}
	
	/**
	 * Commas are stripped and the absolute value comes back through Double.toString, so '-1,200.5'
	 * becomes '1200.5'.
	 */
	public String getAbsValue(String sSource,String sFlag) {
		return (sSource!=null && sSource.length()!=0)? (Double.valueOf(Math.abs(Double.parseDouble(sSource.replace(",", "")) ) ).toString() ):"";
	}

}
