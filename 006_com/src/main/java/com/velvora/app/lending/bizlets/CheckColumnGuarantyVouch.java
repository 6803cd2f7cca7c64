/*
 * Checks the guarantors of a listed applicant. When the matched list entry's type equals the
 * customertype attribute, it reads the applicants of type 020 or 030 recorded on the entry's
 * contract and returns "false" if any of them has a relationship other than 0301 or 0304.
 * Otherwise, including when the types differ, it returns "true". With no matching entry it returns
 * "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 白名单，涉及白名单客户常关人作为保证担保人
 *
 */
public class CheckColumnGuarantyVouch extends Bizlet {

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		//地址可以用的标志
		String sFlag = "true";
		
		String certType = (String) this.getAttribute("certType"); // 证件类型
		String certId = (String) this.getAttribute("certId"); // 证件编号
		String customertype = (String) this.getAttribute("customertype");
		String serialNo= (String) this.getAttribute("serialno"); // 申请流水号
		
		String sCustomerContractserialno="";
		//获取关联的合同
		CheckColumnGetCustomer checkColumnGetCustomer = new CheckColumnGetCustomer();
		String sCustomerTemp = checkColumnGetCustomer.getCustomerColumnContractserialno(Sqlca, serialNo);
		if (!sCustomerTemp.contains("@")) {
			return "false";
		}
		
		// Field 1 is the list type, and field 0 is the contract number the guarantor query is
		// keyed on.
		if (!("").equals(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1))) {
			if(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1).equals(customertype)){
				//查询合同是否存在保证人且关系不为常关人的，不可通过
				ASResultSet rsTemp=Sqlca.getASResultSet("select bap.RELATIONSHIP from business_applicant bap where bap.objecttype='CBContractApply' and bap.applicanttype in('020','030') and bap.objectno='"+escapeLiteral(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 0))+"'");
				while(rsTemp.next()) {
					String RELATIONSHIP =rsTemp.getString("RELATIONSHIP");
					if(!"0301".equals(RELATIONSHIP) && !"0304".equals(RELATIONSHIP)){
						sFlag="false";
						break;
					}
				}
				rsTemp.close();
			}
		}
		return sFlag;
		
	}

}
