/*
 * Returns "true" when the business_apply row for ObjectNo has a businesssum of at least 70000,
 * otherwise "false".
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class IsOverBusinessSum extends Bizlet{
  /**
   * 判断申请金额是否大于等于70000。
   */
    @Override
    public Object run(Transaction Sqlca) throws Exception {
    	String sObjectNo = (String)getAttribute("ObjectNo");//申请流水号
        if(sObjectNo == null) sObjectNo = "";
        
        //单引号转义为两个单引号，防止SQL注入
        double  BusinessSum= Sqlca.getDouble("select businesssum from business_apply where SerialNo='"+sObjectNo.replace("'", "''")+"'");
        
        // The bound is inclusive: 70000 gives "true" and 69999.99 gives "false".
        if(BusinessSum>=70000){
        	return "true";
        }else{
        	return "false";
        }

    }

}
