/*
 * Applies to a listed applicant whose entry type equals the customertype attribute. It looks for a
 * loan in status 0, 1, 4 or 5 on the entry's contract; when one exists, the application passes
 * only if the guaranty linked to that contract has subtype "10". No matching entry gives "false",
 * and differing types or no such loan give "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 白名单，涉及白名单,抵押物手续完整后才可以勾选时间确认申请
 */
public class CheckColumnGuarantyHouse extends Bizlet {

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
		String sCustomerCustomertype="";
		
		CheckColumnGetCustomer checkColumnGetCustomer = new CheckColumnGetCustomer();
		String sCustomerTemp = checkColumnGetCustomer.getCustomerColumnContractserialno(Sqlca, serialNo);
		if (!sCustomerTemp.contains("@")) {
			return "false";
		}
		
		if (!("").equals(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1))) {//在客户列表中
			//判断为白名单及是地址存在
			if(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1).equals(customertype)){
				//判断关联合同是否存在贷款
				String sqls="select lb.contractserialno from loan_balance lb where lb.contractserialno='"+escapeLiteral(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 0))+"' and loanstatus in('0','1','4','5')";
				String scontractSerialnos = DataConvert.toString(Sqlca.getString(sqls));
				if (!("").equals(scontractSerialnos)) {
					String sql="select GuarantySubType from GUARANTY_INFO gi,guaranty_relative gr where gi.guarantyid=gr.guarantyid and gr.objectno='"+escapeLiteral(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 0))+"' and gr.objecttype='CBContractApply'";
					String sGuarantySubType = Sqlca.getString(sql);
					//存在贷款且抵押物类型不为住宅时，不可申请
					if(!"10".equals(sGuarantySubType)){
						sFlag="false"; 
					}
				}
			}
		}

		return sFlag;
		
	}
	
}
