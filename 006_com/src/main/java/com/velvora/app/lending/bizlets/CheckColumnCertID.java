/*
 * Returns the certificate number held on the list entry that getCustomerColumnContractserialno
 * matches to the application's serial number, or "false" when it finds none.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckColumnCertID extends Bizlet {
	
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		String serialNo = ""; //流水号
		serialNo = (String) this.getAttribute("serialno"); // 申请流水号
		String certType = (String) this.getAttribute("certType"); // 证件类型
		String certId = (String) this.getAttribute("certId"); // 证件编号
        //serialNo为空时置为空串
		if( (serialNo == null) ){
            serialNo = "";
        }
		
		CheckColumnGetCustomer checkColumnGetCustomer = new CheckColumnGetCustomer();
		String sCustomerTemp = checkColumnGetCustomer.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialNo));
		// Field 4 of the "#@"-joined entry is the certificate number. The failure result "false"
		// carries no "@", which is how it is told apart from an entry.
		if (!sCustomerTemp.contains("@")) {
			return "false";
		}else {
			return CheckColumnGetCustomer.replaceStr(sCustomerTemp, 4);
		}
			
	}
}
