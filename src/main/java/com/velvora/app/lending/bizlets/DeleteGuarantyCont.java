/*
 * Removes one guaranty contract from an object: the link row in the catalog's relative table and
 * the GUARANTY_CONTRACT row with the given SerialNo. Both deletes run in one manual transaction.
 * It returns "true" after commit or "false" after rollback, and the connection's earlier
 * auto-commit mode is restored in both cases.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	程序目的：
		删除担保信息
	输入参数：
		ObjectType：对象类型
		ObjectNo：对象编号
		SerialNo：担保合同ID
*/
public class DeleteGuarantyCont extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//获得页面参数	
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo   = (String)this.getAttribute("ObjectNo");
		String sSerialNo = (String)this.getAttribute("SerialNo");
		
		// Null parameters become empty strings, and quotes are otherwise doubled so each value
		// stays one SQL literal.
		if(sObjectType == null) sObjectType = ""; else sObjectType = sObjectType.replace("'", "''");
		if(sObjectNo == null) sObjectNo = ""; else sObjectNo = sObjectNo.replace("'", "''");
		if(sSerialNo == null) sSerialNo = ""; else sSerialNo = sSerialNo.replace("'", "''");
		
	    String sSql = "";
	    String sCount ="";
        
	    String sRelativeTable = "";
	     
	  //处理返回的错误信息
	    String sFalseInfo = "false";
	    String sTrueInfo = "true";
		
	    //获得担保关联关系表
        sRelativeTable = Sqlca.getString("SELECT relativetable FROM objecttype_catalog where objecttype = '"+sObjectType+"'");
        
		// The auto-commit mode is saved before it is switched off, so both deletes succeed or fail
		// together.
		boolean bOldFlag = Sqlca.conn.getAutoCommit();	
		try {	
			Sqlca.conn.setAutoCommit(false);
			
			String sNewObjectType = "GuarantyContract";
			// Joint credit links carry their own type; every other type is linked as
			// GuarantyContract.
			if("JointCreditApply".equals(sObjectType)){
				sNewObjectType = "JointCreditApply";
			}
			
			//删除信贷系统的对象和合同关联关系
			sSql = 	" delete from "+sRelativeTable+" where SerialNo = '"+sObjectNo+"' and ObjectType = '"+sNewObjectType+"' and ObjectNo = '"+sSerialNo+"' ";	
			Sqlca.executeSQL(sSql);
			//删除信贷系统的担保合同
			sSql =  " delete from GUARANTY_CONTRACT where SerialNo = '"+sSerialNo+"' ";
			Sqlca.executeSQL(sSql);
			
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(bOldFlag);
			return sTrueInfo ;
		} catch (Exception e) {
			Sqlca.conn.rollback();
	        Sqlca.conn.setAutoCommit(bOldFlag);
			return sFalseInfo ;
		}
	}

}
