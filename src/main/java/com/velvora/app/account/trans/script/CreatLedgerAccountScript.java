/*
 * Transaction script whose run creates one new ledger account from the document's attributes and
 * attaches it to the document, keyed by SubjectNo. The serial number comes from the SEQ_CLEAN
 * sequence, and the external subject comes from the shared subject mapping list. A missing
 * external subject stops the run with an exception.
 */
package com.velvora.app.account.trans.script;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.bizDocument.BizDocument;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.jbo.transaction.SubjectMapped;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatLedgerAccountScript extends AbstractTransferScript {

	public ArrayList<String> check(LoanTransaction tx) throws Exception {
		return null;
	}

	public void init(LoanTransaction tx) throws Exception {
		
	}

	public void run(LoanTransaction tx) throws Exception {
		BizDocument doc = tx.getBizDocument();
		//属性表信息
		HashMap<String, String> mapAttributes = new HashMap<String, String>();
		//账户关联信息
		HashMap<String, LedgerAccount> mapLedgerAccounts = new HashMap<String, LedgerAccount>();
		String sSubjectNo = doc.getAttributeStringValue("SubjectNo");
		String sOrgID = doc.getAttributeStringValue("OrgID");//会计机构
		LedgerAccount ledgerAccount = new LedgerAccount();
		String sObjectType = doc.getAttributeStringValue("ObjectType");//关联对象账户类型
		String sObjectNo = doc.getAttributeStringValue("ObjectNo");//关联对象账户编号
		//注：ACCOUNTNO---贷款系统借据号     SUBJECTNO-------清分贷款科目    OBJECTNO-------案件号
		String clAccount = getAccountNo(sSubjectNo,sOrgID,sObjectType,sObjectNo);
		ledgerAccount.setAccountNo(sSubjectNo);//贷款系统借据号
		ledgerAccount.setAlterFlag("1");
		/***科目和借据编号使用相同的值***/
		
		ledgerAccount.setObjectNo(sObjectNo);//案件编号
		ledgerAccount.setObjectType(sObjectType);
		String wSubjectNo = getWSubjectNo(sSubjectNo,doc.getRelativeBusinessObject());//通过借据获取科目
		if(wSubjectNo == null || wSubjectNo.length() == 0)
			throw new Exception(sSubjectNo+"外部科目没定义，请检查科目映射表");
		mapAttributes.put("SERIALNO", clAccount);//清分流水
		mapAttributes.put("ACCOUNTNO", sSubjectNo);//贷款借据号
		mapAttributes.put("SUBJECTNO", wSubjectNo);//清分贷款外部科目
		mapAttributes.put("STATUS","1");//贷款状态（清分口径）
		mapAttributes.put("ORGID", sOrgID);//会计机构
		mapAttributes.put("CURRENCY",doc .getAttributeStringValue("CURRENCY"));// 清分币种
		mapAttributes.put("DIRECTION", LoanTransaction.getDirection(sSubjectNo));//贷款借据科目在清分的”出入账方向“特殊
		mapAttributes.put("PAYDATE", doc.getAttributeStringValue("PAYDATE"));// 贷款表的发放日期
		mapAttributes.put("CREATEDATE", SystemConfig.getBusinessDate());//贷款创建时间 
		
		
		ledgerAccount.setAttributes(mapAttributes);
		mapLedgerAccounts.put(sSubjectNo, ledgerAccount);
		doc.setRelativeAccount(mapLedgerAccounts);
	}
	private String getAccountNo(String sSubjectNo, String sOrgID,
			String sObjectType, String sObjectNo) throws Exception {
		Transaction sqlca = null;
		try{
			// Opens its own connection just to draw the next SEQ_CLEAN value and releases it in
			// finally; failures are printed and rethrown unchanged.
			sqlca = StringTools.getSqlca();
			String newAccttNo = StringTools.getSequence(sqlca.conn, "SEQ_CLEAN");
			return newAccttNo;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			if(sqlca != null){
				sqlca.disConnect();
			}
		}
	}
	
	/**
	 * Scans the mapping list in order for entries whose internal subject equals subjectNo,
	 * ignoring case. Fare type and business type match by prefix and asset type by exact text; a
	 * mapping value of "all" or a null attribute matches anything, so fare type 0102 matches a
	 * mapping of 01. The first match with a nonempty external subject ends the scan.
	 */
	private String getWSubjectNo(String subjectNo,BusinessObject bo){
		String wSubjectNo = "";
		for (int i = 0; i < LoanTransaction.getSubjectMappedList().size(); i++) {
			SubjectMapped sm = LoanTransaction.getSubjectMappedList().get(i);
			if(subjectNo.equalsIgnoreCase(sm.getNSubjectNo())){
				//判断产品大类,业务品种匹配
				String fareType = "";
				String businessType ="";
				String assetSubjectType ="";
				// If reading the attributes fails, for instance because the object is not a
				// MasterAccount, the values stay empty and match only "all" or an empty mapping
				// value.
				try{
					fareType = ((MasterAccount)bo).getAttributeStringValue("FareType");
					businessType = ((MasterAccount)bo).getAttributeStringValue("BusinessType");
					assetSubjectType = ((MasterAccount)bo).getAttributeStringValue("ASSETSUBJECTTYPE");
				}catch(Exception e){
					
				}
				if((sm.getFareType().equalsIgnoreCase("all") || fareType == null || fareType.startsWith(sm.getFareType())) //产品大类
					&& (sm.getBusinessType().equalsIgnoreCase("all") || businessType == null || businessType.startsWith(sm.getBusinessType())) //业务品种
					&& (sm.getAssetType().equalsIgnoreCase("all") || assetSubjectType == null || assetSubjectType.equalsIgnoreCase(sm.getAssetType())) //资产风险分类
					){
					// A match with an empty or null external subject is still returned if no later
					// entry matches; run rejects both.
					wSubjectNo = sm.getWSubjectNo();
					if(wSubjectNo != null && wSubjectNo.length()>0){
						break;
					}
				}
				 
			}
		}
		return wSubjectNo;
	}
}
