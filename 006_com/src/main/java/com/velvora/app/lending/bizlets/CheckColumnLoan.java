/*
 * Applies to a listed applicant whose entry type equals the customertype attribute. The
 * application is allowed only when the customer has no loans in status 0, 1, 4 or 5, or when the
 * application's related contract number appears among those loans' contracts. It returns "false"
 * when no list entry matches, and "true" whenever the types differ.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 白名单，涉及到一般授信名单，如贷款为往来贷款，则会带出原合同，其他业务可申请
 *
 */
public class CheckColumnLoan extends Bizlet{

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		String sFlag = "true";//地址可以用的标志
		
		String custId = (String) this.getAttribute("customerid"); // 客户编号
		String certType = (String) this.getAttribute("certType"); // 证件类型
		String certId = (String) this.getAttribute("certId"); // 证件编号
		String serialNo= (String) this.getAttribute("serialno"); // 申请流水号
		String customertype = (String) this.getAttribute("customertype");
		
		String sCustomerContractserialno="";
		String scontractSerialnos="";
		CheckColumnGetCustomer checkColumnGetCustomer = new CheckColumnGetCustomer();
		String sCustomerTemp = checkColumnGetCustomer.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialNo));
		if (!sCustomerTemp.contains("@")) {
			return "false";
		}
		
		if (!("").equals(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1))) {
			if(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1).equals(customertype)){
				String contract_serialno = "select NRELATIVECONTRACTNO from business_apply ba where ba.serialno='"+escapeLiteral(serialNo)+"'";
				contract_serialno=DataConvert.toString(Sqlca.getString(contract_serialno));
				ASResultSet rs = Sqlca
						.getASResultSet("select lb.contractserialno from loan_balance lb where lb.customerid='" + escapeLiteral(custId)
								+ "' and loanstatus in('0','1','4','5')");
				while (rs.next()) {
					// Builds an "@"-terminated list such as C1@C2@, which is later searched by
					// text containment for the related contract.
					scontractSerialnos = scontractSerialnos + rs.getString("contractserialno")+"@";
				}
				if (rs != null)	rs.close();
				
				//客户是否存在贷款,存在提醒，不存在继续向下执行校验
				String sqls="select count(1) from loan_balance lb where lb.customerid='"+escapeLiteral(custId)+"' and loanstatus in('0','1','4','5')";
				// The count uses the same filter as the list above, so it is positive exactly when
				// the list is non-empty. For example, loans on C1 and C2 with related contract C3
				// give "false", and an empty related contract also gives "false".
				if(DataConvert.toInt(Sqlca.getString(sqls))>0){
					//条件为true，存在贷款，非关联合同不可通过
					if(("").equals(contract_serialno) || !scontractSerialnos.contains(contract_serialno)){
						sFlag="false";
					}
				}
			}
		}
		return sFlag;
		
	}

}
