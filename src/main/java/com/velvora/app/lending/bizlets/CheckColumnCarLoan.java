/*
 * Applies to a listed applicant whose entry type equals the customertype attribute. It compares
 * the sum stored on the application with the businesssumapply attribute and returns "false" when
 * the stored sum is larger. A missing list entry gives "false", and differing types give "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 白名单，车贷业务间存在互斥
 */
public class CheckColumnCarLoan extends Bizlet {

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		String sFlag = "true";//地址可以用的标志
		
		String serialNo= ""; 
		String certType = "";
		String certId = "";
		String customertype = "";
		serialNo = (String) this.getAttribute("serialno"); // 申请流水号
		certType = (String) this.getAttribute("certType"); // 证件类型
		certId = (String) this.getAttribute("certId"); // 证件编号
		customertype = (String) this.getAttribute("customertype");
		
		String sBusinessSum = (String) this.getAttribute("businesssumapply");
		double businesssum = 0.0;
		
		CheckColumnGetCustomer checkColumnGetCustomer = new CheckColumnGetCustomer();
		String sCustomerTemp = checkColumnGetCustomer.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialNo));
		//条件为false，没有在白名单中
		if(!sCustomerTemp.contains("@")){
			return "false";
		}
		//字符串长度大于0且关联客户名单类型等于已选的客户名单类型
		if (!"".equals(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1))
				&& CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1).equals(customertype)) {
			//校验 当前的金额不允许大于 可用的额度
			businesssum = Sqlca
				.getDouble("select businesssum from business_apply ba where ba.serialno='"
					+ escapeLiteral(serialNo) + "'");
			// businesssumapply must be a parseable number, since Double.parseDouble throws on null
			// or other text. For example, a stored 120000 against 100000 gives "false", and
			// against 150000 gives "true".
			if (businesssum > Double.parseDouble(sBusinessSum)) {
				sFlag = "false";
			}
		}
		return sFlag;
		
	}

}
