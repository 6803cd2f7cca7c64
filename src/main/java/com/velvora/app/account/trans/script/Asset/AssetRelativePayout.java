/*
 * Transaction script whose init reads the document's rows from putout_account. It copies their
 * transfer-out and transfer-in account numbers into the related master account's deduct-account
 * map, and run then builds the entries. Check returns null, and save defers to the shared ledger
 * update.
 */
package com.velvora.app.account.trans.script.Asset;

import com.velvora.account.util.StringTools;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.transaction.DeductAccountInfo;
import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.script.AbstractTransferScript;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关联支出账户交易
 */
public class AssetRelativePayout extends AbstractTransferScript {

	@Override
	public ArrayList<String> check(LoanTransaction lt) throws Exception {
		return null;
	}

	@Override
	public void init(LoanTransaction lt) throws Exception {
		String sActType = ""; // 出账分账类型
		Transaction sqlca = null;
		try{
			// A dedicated connection is opened for this query and released in the finally block,
			// whether the query succeeds or fails.
			sqlca = StringTools.getSqlca();
			//获取单据编号
			String DocumentID = lt.getBizDocument().getDocumentID();
			System.out.println("单据编号为："+DocumentID);
			//单引号转义，防止SQL注入
			String sDocumentID = String.valueOf(DocumentID).replace("'", "''");
			ASResultSet rs1 = sqlca.getASResultSet(" SELECT * FROM putout_account "
			+ "  where objectno = '"+sDocumentID+"' AND objecttype = 'OtherApply'" +
			" and relativeserialno = 'AssetInfo'");
			while(rs1.next()){
				String loanInFlag = DataConvert.toString(rs1.getString("AccountInFlag"));
				String loanOutFlag = DataConvert.toString(rs1.getString("AccountOutFlag"));
				// Only rows with both AccountInFlag and AccountOutFlag equal to "1" are used;
				// because both map keys are fixed, a later qualifying row replaces the account
				// numbers put by an earlier one.
				if(loanInFlag.equals("1") && loanOutFlag.equals("1"))
				{
					sActType = DataConvert.toString(rs1.getString("AccountType"));
					String sAccountOutNo = DataConvert.toString(rs1.getString("AccountOutNo"));//转出账号
					String sAccountInNo = DataConvert.toString(rs1.getString("AccountInNo"));//转入账号
					BusinessObject bo = lt.getBizDocument().getRelativeBusinessObject();
					HashMap<String,DeductAccountInfo> mapDAI = ((MasterAccount)bo).getDeductAccountInfoMap();
					
					DeductAccountInfo objectInfo2 = new DeductAccountInfo("RelativeAccNo", sAccountOutNo);
					mapDAI.put("RelativeAccNo",objectInfo2);
					DeductAccountInfo objectInfo3 = new DeductAccountInfo("DeductAccNo", sAccountInNo);
					mapDAI.put("DeductAccNo",objectInfo3);
				}
			}
			rs1.close();
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("初始化异常！");
		}finally{
			if(sqlca!= null){
				sqlca.disConnect();
			}
		}
	}

	@Override
	public void run(LoanTransaction lt) throws Exception {
		lt.createAccountingEntryList();
		
	}

	@Override
	public void saveLoanTransaction(LoanTransaction t) throws Exception {
		super.saveLoanTransaction(t);
	}
}
