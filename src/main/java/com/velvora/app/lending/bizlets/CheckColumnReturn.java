/*
 * Applies to a listed applicant whose entry type equals the customertype attribute. It requires
 * the returntype attribute to equal the main return type stored on the application, and returns
 * "false" when they differ. A missing list entry also gives "false", and differing list types give
 * "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 白名单，还款方式
 *
 */
public class CheckColumnReturn extends Bizlet {

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		String sFlag = "true";//地址可以用的标志
		
		String serialNo= ""; 
		String certType = "";
		String certId = "";
		String customertype = "";
		String returntype = "";
		serialNo = (String) this.getAttribute("serialno"); // 申请流水号
		certType = (String) this.getAttribute("certType"); // 证件类型
		certId = (String) this.getAttribute("certId"); // 证件编号
		customertype = (String) this.getAttribute("customertype");
		returntype = (String) this.getAttribute("returntype");
			
		CheckColumnGetCustomer checkColumnGetCustomer = new CheckColumnGetCustomer();
		String sCustomerTemp = checkColumnGetCustomer.getCustomerColumnContractserialno(Sqlca, DataConvert.toString(serialNo));
		if (!sCustomerTemp.contains("@")) {
			return "false";
		}

      	//字符串长度大于0且关联客户名单类型等于已选的客户名单类型，且还款方式不等于已选还款方式
      if (!"".equals(CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1))
      			&& CheckColumnGetCustomer.replaceStr(sCustomerTemp, 1).equals(customertype)
      			&& !returntype.equals(Sqlca.getString("select ba.mainreturntype from business_apply ba where ba.serialno='"+escapeLiteral(serialNo)+"'"))) {
      		//条件true，必须是还款方式必须是白名单所属的还款方式
      		sFlag="false"; 
      	}
      
		return sFlag;
		
	}

}
