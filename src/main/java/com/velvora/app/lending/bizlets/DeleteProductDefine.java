/*
 * Deletes a financial product's definition, fee template rows and fee-rate rows by type number. It
 * commits only if all three deletes succeed and rolls back otherwise, returning true or false.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteProductDefine extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sTypeNo = (String)this.getAttribute("TypeNo");
		if(sTypeNo == null) sTypeNo = "";
		String sReturn = "false";
		try{
			//删除  金融产品定义 
			FlowPAMethod.executeUpdate(" delete from Acct_Business_Define where TypeNo = ?",Sqlca.getConnection(),sTypeNo);
			//删除  金融产品费用模板库
			FlowPAMethod.executeUpdate(" delete from Acct_Business_Fee_Library where TypeNo = ?",Sqlca.getConnection(),sTypeNo);
			//删除 费率维护
			FlowPAMethod.executeUpdate(" delete from FeeRate_Maintenance where BusinessType = ?",Sqlca.getConnection(),sTypeNo);
			sReturn = "true";
		}catch(Exception e){
			sReturn = "false";
			e.printStackTrace();
		}finally{
			// A failure in any delete leaves sReturn as false, so this block also rolls back the
			// earlier deletes.
			if("true".equals(sReturn)){
				Sqlca.commit();
			}else{
				Sqlca.rollback();
			}
		}
		return sReturn;
	}
}
