/*
 * Passes four attributes unchanged to BarCode.getPutBarCode and returns its result.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 说明:返回影像采集条形码 参数：SerialNo-当前业务流水号
 *      ObjectType-业务流水号对应类型 BarCodeType-条形码类型 ApplyBarCode-申请条形码
 */
public class GetBarCodeNo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sBarCodeType = (String) this.getAttribute("BarCodeType");
		String sApplyBarCode = (String) this.getAttribute("ApplyBarCode");

		// No null defaulting or quote escaping happens here; the raw attribute values are passed
		// as given.
		String sBarCode = BarCode.getPutBarCode(Sqlca, sSerialNo, sObjectType,
				sBarCodeType, sApplyBarCode);

		return sBarCode;
	}
}
