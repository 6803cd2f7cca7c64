/*
 * Reads the serial number, object type, barcode type and requested barcode from the bizlet
 * attributes and returns whatever BarCode.getPutBarCode derives from them within the caller's
 * transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取单证条码编号
 *
 */
public class GetBarCodeNo extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		String sBarCode = "";
		String sSerialNo = (String)this.getAttribute("SerialNo"); //业务流水号
		String sObjectType = (String)this.getAttribute("ObjectType"); //对象类型
		String sBarCodeType = (String)this.getAttribute("BarCodeType"); //条码类型
		String sApplyBarCode = (String)this.getAttribute("ApplyBarCode"); //申请条码

		sBarCode = BarCode.getPutBarCode(Sqlca,sSerialNo,sObjectType,sBarCodeType,sApplyBarCode);

				
	    return sBarCode;
	}
}
