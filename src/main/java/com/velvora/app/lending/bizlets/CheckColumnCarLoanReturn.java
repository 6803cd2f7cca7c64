/*
 * Unlike the other list checks, this one reads customer_column directly by the certType and certId
 * attributes instead of going through the application. It returns "true" only when the list type
 * found equals the customertype attribute and the application's main return type is "1". Every
 * other case, including no entry, stays "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 白名单，还款方式
 *
 */
public class CheckColumnCarLoanReturn extends Bizlet{

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传输过来的数据转化成 String类型的参数
		String sFlag = "false";//地址可以用的标志
		
		String serialNo= ""; 
		String certType = "";
		String certId = "";
		String customertype = "";
		ASResultSet rsTemp=null;//存储临时结果集
		serialNo = (String) this.getAttribute("serialno"); // 申请流水号
		certType = (String) this.getAttribute("certType"); // 证件类型
		certId = (String) this.getAttribute("certId"); // 证件编号
		customertype = (String) this.getAttribute("customertype");
		//serialNo为空时置为空串
		if( (serialNo == null) ){
            serialNo = "";
        }
		
		String sCustomerContractserialno="";//合同
		String scCustomertype="";//客户类型
		
		//给字段赋值
		rsTemp=Sqlca.getASResultSet("select cc.contractserialno,customertype from customer_column cc where cc.certtype='" + escapeLiteral(certType) + "' and cc.certid='" + escapeLiteral(certId)
							 + "'");
         // With several entries for one certificate, only the last row read is kept.
         while(rsTemp.next()) {
        	sCustomerContractserialno= rsTemp.getString("contractserialno"); // 关联合同
        	scCustomertype = rsTemp.getString("customertype"); // 关联客户类型
         }
		
      //清理资源
         if(rsTemp!=null)rsTemp.close();
         //为空指定空值
         if(sCustomerContractserialno==null) sCustomerContractserialno="";
         // Null columns become empty strings so the comparisons below cannot throw, and an empty
         // list type never matches.
         if(scCustomertype==null) scCustomertype="";
         
         //给字符串赋值
         String sqlTemp="select ba.mainreturntype from business_apply ba where ba.serialno='"+escapeLiteral(serialNo)+"'";
         
         //指定还款方式的值
         String sreturnType="1";
         
         // The return type query runs only when the type test passes, since && stops early.
         if (!"".equals(scCustomertype) && scCustomertype.equals(customertype)
     			 && sreturnType.equals(Sqlca.getString(sqlTemp))) {
     		//条件为true，在名单中
         	sFlag="true"; 
     	}
         
		return sFlag;
		
	}
	
}
