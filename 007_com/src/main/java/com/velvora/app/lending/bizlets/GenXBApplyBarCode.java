/*
 * Returns the bar code stored on the xb_business row whose guarantyid equals the SerialNo
 * attribute. When that column is null or empty, it asks BarCode for a new apply bar code and
 * writes it back to the same row before returning it.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 小贷业务条形码
 */
public class GenXBApplyBarCode extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");
		//检索条形码
		String sBarCode = Sqlca.getString("SELECT bar_code_no FROM xb_business " +
				"WHERE guarantyid='"+escapeQuotes(sSerialNo)+"' ");
		
		//若没有生成条形码则生成
		if(sBarCode == null || "".equals(sBarCode)) {
			sBarCode = BarCode.getApplyBarCode(Sqlca, sSerialNo, "XBCreditApply", "KB03");
			Sqlca.executeSQL("UPDATE xb_business xb SET xb.bar_code_no='"+escapeQuotes(sBarCode)+"' "
					+"WHERE xb.guarantyid='"+escapeQuotes(sSerialNo)+"'");
		}
		
		return sBarCode;
	}

	/**
	 * Doubles every single quote so the value can sit inside a quoted SQL literal; null passes
	 * through as null.
	 */
	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
