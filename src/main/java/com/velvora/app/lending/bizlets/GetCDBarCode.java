/*
 * Builds an image bar code for the latest flow task at phase "0020" of an application, using the
 * application's bar code number and a fixed partner code; with no such task it returns an empty
 * string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 	该接口主要是获取二维码。
 * 说明：由于提供多处调用，根据调用场景不同会有几个参数为空。
 */
public class GetCDBarCode extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectType = (String)getAttribute("ObjectType");//对象类型
		String sSerialNo = (String)getAttribute("SerialNo");//业务合同流水号或者银行业务申请流水号
		String sObjectNo = (String)getAttribute("ObjectNo");//业务合同流水号或者银行业务申请流水号
		if(sObjectNo == null) sObjectNo = "";
		
		
		//获取流程编号
		String sFlowSerialNo = Sqlca.getString(" select max(SerialNo) from Flow_Task where"+
				" ObjectNo = '"+escapeSql(sObjectNo)+"' "+
				" and relativeserialno='"+escapeSql(sSerialNo)+"' "+
				" and  objecttype='"+escapeSql(sObjectType)+"' "+
				" and phaseNo='0020'");
		
		String sProjectBarNo = Sqlca.getString(" select Bar_Code_No from BUSINESS_APPLY where SerialNo = '"+escapeSql(sObjectNo)+"' ");
		// A missing application or null bar code falls back to a fixed default.
		if(sProjectBarNo == null) sProjectBarNo = "KB000000000000";  	//项目条码，没有时使用默认值

		//合作方编号 
		String sCoopCode = "KB80";

		//生成二维码参数
		String sBarCodeNo = "";
		if(sFlowSerialNo != null && sFlowSerialNo.length() != 0)
			sBarCodeNo = BarCode.getImgBarCode(Sqlca, sFlowSerialNo, "CBFlowApply", sCoopCode, sProjectBarNo);
		
		return sBarCodeNo;
	}
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
}
