/*
 * Returns "Y" when the business_apply row for ObjectNo has VERIFY_CONTACTS exactly "Y", and "N"
 * for any other value, including null.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

//---------------贷卡联系人审查---------------

public class LoanCardCheck extends Bizlet{
	
    @Override
    public Object run(Transaction Sqlca) throws Exception {
    	
    	//需要处理业务流水号
    	String sObjectNo = (String)this.getAttribute("ObjectNo"); //业务流水号
    	String sObjectType = (String)this.getAttribute("ObjectType"); //流水类型
    	//将空值转化为空字符串
    	if(sObjectType==null) sObjectType="";
    	if(sObjectNo==null) sObjectNo="";
    	
    	//定义变量
    	String sReturnValue = "N";
		String sSql = "";
    	String sVerifyContacts = "";  //联系人验证标识
		
		//校验，单引号转义为两个单引号，防止SQL注入
		sSql = "select VERIFY_CONTACTS from business_apply where serialno = '"+sObjectNo.replace("'", "''")+"'";
		sVerifyContacts = Sqlca.getString(sSql);
		// Calling equals on the constant keeps a null result from throwing, and a lowercase "y"
		// gives "N".
		if(("Y").equals(sVerifyContacts)){
			sReturnValue = "Y";
		}else{
			sReturnValue = "N";
		}
    	return sReturnValue;
    }
}
