/*
 * Sets a credit-line contract's freeze flag in Business_Contract and in the CL_INFO rows linked to
 * it by Bcserialno, then logs the change through the InsertSystemLog bizlet. The UserID attribute
 * is loaded as an ASUser so the log records that user and the organization the user belongs to.
 * "TRUE" comes back only when the log bizlet returns "success"; the two updates are issued before
 * that check and are not undone here when it fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
 * 更新额度合同和台账 表中的 冻结状态 ，并记录日志
 * 
 * */
public class UpdateCreditLineFreezeFlag extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo = (String)this.getAttribute("SerialNo");//取出额度合同流水号
		String sOldFreezeFlag = (String)this.getAttribute("OldFreezeFlag"); //原合同状态
		String sFreezeFlag = (String)this.getAttribute("FreezeFlag");    // 修改后合同状态
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));//取出当前用户
		ASUser user = new ASUser(sUserID, Sqlca);
		ASOrg org = user.BelongOrg;

		if (sSerialNo == null)
			sSerialNo = "";
		if (sFreezeFlag == null)
			sFreezeFlag = "";		
		String sSql = "",sCustomerName = "";
	
		try {
			sSql = " update Business_Contract bc set bc.FreezeFlag = '" + sFreezeFlag.replace("'", "''") + "'" + " where SerialNo= '" + sSerialNo.replace("'", "''")
					+ "'";
			Sqlca.executeSQL(sSql);

			sSql = " update CL_INFO CI set CI.FreezeFlag = '" + sFreezeFlag.replace("'", "''") + "'"
					+ " where CI.Bcserialno= '" + sSerialNo.replace("'", "''") + "'";
			Sqlca.executeSQL(sSql);
			
			Bizlet bizlet=new InsertSystemLog();
			bizlet.setAttribute("RelativeNo",sSerialNo);
			bizlet.setAttribute("EventType","CreditLineFreeFlag");
			bizlet.setAttribute("LastStatus",sOldFreezeFlag);
			bizlet.setAttribute("ModifiedStatus",sFreezeFlag);
			bizlet.setAttribute("UserID",user.UserID);
			bizlet.setAttribute("OrgID",org.OrgID);
			bizlet.setAttribute("EventDescribe","调整前额度合同状态为："+sOldFreezeFlag+"，调整后额度合同状态为："+sFreezeFlag+"，"+"关联额度CL_INFO状态一致");
			String sStatus = (String)bizlet.run(Sqlca);
			// equals is called on the log result, so InsertSystemLog must return a non-null String
			// or this line throws.
			if(sStatus.equals("success")){
				return "TRUE";
			}else{
				return "FALSE";
			}
			
		} catch (Exception e) {
			throw e;
		}
		
	}
}
