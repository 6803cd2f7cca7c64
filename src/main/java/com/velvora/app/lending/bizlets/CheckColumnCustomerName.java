/*
 * Returns the customer name held on the list entry matched to the application's serial number, or
 * "false" when getCustomerColumnContractserialno finds no single entry.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckColumnCustomerName extends Bizlet {
	
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		String serialNo = ""; //流水号
		String CertType = ""; //证件类型
		String CertId = ""; //证件号码
		serialNo = (String) this.getAttribute("serialno"); // 申请流水号
		CertType = (String) this.getAttribute("certType"); // 证件类型
		CertId = (String) this.getAttribute("certId"); // 证件编号
        //serialNo为空时置为空串
		if( (serialNo == null) ){
            serialNo = "";
        }

		CheckColumnGetCustomer checkColumnGetCustomer = new CheckColumnGetCustomer();
		String sCustomerTemp = checkColumnGetCustomer.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialNo));
		// Field 2 of the "#@"-joined entry is the customer name. The failure result "false" has no
		// "@".
		if (!sCustomerTemp.contains("@")) {
			return "false";
		}else {
			return CheckColumnGetCustomer.replaceStr(sCustomerTemp, 2);
		}
			
	}

}
