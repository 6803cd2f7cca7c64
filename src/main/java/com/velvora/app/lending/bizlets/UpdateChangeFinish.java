/*
 * Completes a contract-change approval. It finds the contract behind the change, and returns
 * "false" while any guaranty linked to that contract under ObjectType CBContractApply has an
 * AppFlag that is null, a single space, or '2'. Otherwise it runs DealArchives for the change,
 * sets the change's ApproveFlag to '020', and returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述: 合同变更申请审批----更新合同变更状态为完成态
 * 
 * 
 */
public class UpdateChangeFinish extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// 合同变更流水号
		String sChangeSerialNo = (String) this.getAttribute("ChangeSerialNo");
		if (sChangeSerialNo == null)
			sChangeSerialNo = "";
		// 合同编号
		String sContractSerialNo = Sqlca
				.getString(" select ContractSerialNo from Loan_ChangeApply where ChangeSerialNo = '"
						+ sChangeSerialNo + "' ");
		if (sContractSerialNo == null)
			sContractSerialNo = "";
		
		// Only existence matters here, so the query selects a constant; a single returned row is
		// enough to block completion.
		ASResultSet rs = Sqlca
				.getASResultSet(" select 'X' from GUARANTY_INFO GI,GUARANTY_RELATIVE GR where GR.GuarantyID = GI.GuarantyID and GR.ObjectNo = '"
						+ sContractSerialNo
						+ "' and GR.ObjectType = 'CBContractApply' and (GI.AppFlag is null or GI.AppFlag = ' ' or GI.AppFlag = '2') ");
		// 若存在与该合同关联且审批状态为空或者已回退的抵质押物，则不能完成
		if (rs.next()) {
			return "false";
		}
		rs.close();
	
		//操作机构
		String sOperateOrgID = Sqlca.getString("select OperateOrgID from Business_Contract where SerialNo = '"+sContractSerialNo+"' ");
		
		//处理合同卷审信息
		Bizlet bizletDeal = new DealArchives();
		// DealArchives receives the change serial number, not the contract number. Because it runs
		// before the flag update, an exception from it leaves ApproveFlag unchanged.
		bizletDeal.setAttribute("ObjectType", "CHANGE_ARCHIVES");
		bizletDeal.setAttribute("ObjectNo", sChangeSerialNo);
		bizletDeal.setAttribute("OrgID", sOperateOrgID);
		bizletDeal.setAttribute("Type", "02");
		bizletDeal.run(Sqlca);
		
		// 最后更新合同变更状态为完成态
		String sSql = " update Loan_ChangeApply set ApproveFlag = '020' where ChangeSerialNo = '"
				+ sChangeSerialNo + "' ";
		Sqlca.executeSQL(sSql);
		return "true";
	}
}
