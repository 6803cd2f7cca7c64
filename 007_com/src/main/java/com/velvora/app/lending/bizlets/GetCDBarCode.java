/*
 * Takes the highest Flow_Task serial in phase 0020 for the given object, relative serial and type.
 * It reads the apply bar code from BUSINESS_APPLY and passes both to BarCode.getImgBarCode. It
 * returns an empty string when no task matches.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 按最近一条流程任务生成影像条形码
 */
public class GetCDBarCode extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
	
		String ObjectType = (String)this.getAttribute("ObjectType");
		String SerialNo = (String)this.getAttribute("SerialNo");
		String ObjectNo = (String)this.getAttribute("ObjectNo");
		
		// Only ObjectNo is defaulted to empty; a null ObjectType or SerialNo stays null after
		// escaping and becomes the text null inside the query.
		if(ObjectNo == null) ObjectNo = "";
		ObjectType = escapeQuotes(ObjectType);
		SerialNo = escapeQuotes(SerialNo);
		ObjectNo = escapeQuotes(ObjectNo);
		
		//检索流程任务流水号
		String sFTSerialNo = Sqlca.getString(" select max(SerialNo) from Flow_Task where ObjectNo = '"+ObjectNo+"'  and relativeserialno='"+SerialNo+"'  and  objecttype='"+ObjectType+"'  and phaseNo='0020'");
		//检索申请条形码
		String sApplyBarCodeNo = Sqlca.getString(" select Bar_Code_No from BUSINESS_APPLY where SerialNo = '"+ObjectNo+"' ");
		// With no stored apply bar code, a fixed default code is passed instead.
		if(sApplyBarCodeNo == null){
			sApplyBarCodeNo = "KB000000000000";
		}
		String sBarCode = "";
		
		if(sFTSerialNo != null && sFTSerialNo.length() != 0){
			sBarCode = BarCode.getImgBarCode(Sqlca, sFTSerialNo,"CBFlowApply", "KB80",sApplyBarCodeNo);
		}
		
		return sBarCode;
	}

	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
