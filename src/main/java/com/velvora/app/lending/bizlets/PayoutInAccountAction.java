/*
 * Posts a loan transaction to the ledger, then may run a follow-up bank transfer step. The
 * transaction is loaded by serial number and run through its script, and its change logs are
 * applied to business tables. A transaction serial number is then generated, and the ledger
 * entries are sent for immediate posting. All work shares one manually committed connection:
 * posting success commits, while failure or any exception rolls back and clears the temporary "KH"
 * putout rows.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.InitObject;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.app.account.jbo.BusinessChangeLog;
import com.velvora.app.account.jbo.bizDocument.BizDocument;
import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.ITransactionScript;
import com.velvora.app.account.trans.NewWriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class PayoutInAccountAction extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		// Autocommit is off so the script results, change-log updates and ledger work stay in one
		// transaction until the explicit commit or rollback below.
		Sqlca.conn.setAutoCommit(false);
		String strSerialNo = (String) this.getAttribute("SerialNo");
		String businessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		String strBillNo = "";
		try {
			if (strSerialNo == null)
				strSerialNo = "";
			LoanTransaction lt = null;
			BizDocument bd = null;
			LoanTransaction.loanTransConfig(Sqlca.conn);
			//查询出借据信息
			String strSql = " SELECT * FROM loan_transaction WHERE SerialNo = ?";

			String strTransID = "";

			PreparedStatement ps = Sqlca.conn.prepareStatement(strSql);
			ps.setString(1, strSerialNo);
			ResultSet rs = ps.executeQuery();
			// Only the first row is used. With no row, bd stays null and the check below throws.
			if (rs.next()) {
				strBillNo = rs.getString("DOCUMENTNO");
				bd = InitObject.initBizDocument(strBillNo, Sqlca.conn);
				strTransID = rs.getString("TRANSID");
			}
			rs.close();
			ps.close();

			if (bd == null || strTransID == null || strTransID.length() == 0) {
				throw new Exception("单据信息不全");
			}
			// The script must run in this order: check, run, then save.
			lt = LoanTransaction.createLoanTransaction(strTransID, bd);
			ITransactionScript script = lt.getScriptClass();
			script.check(lt);
			script.run(lt);
			script.saveLoanTransaction(lt);
			String strColName = "";
			String strOldValue = "";
			String strNewValue = "";
			String strObjectType = "";
			String strObjectNo = "";
			String strRelativeSerialNo = "";
			String strStatus = "";
			ArrayList aList = lt.getChangeLogList();
			// Each change log is applied as a direct column update on its object and recorded in
			// BUSINESS_CHANGE_LOG with status '2'.
			for (int i = 0; i < aList.size(); i++) {
				BusinessChangeLog log = (BusinessChangeLog) aList.get(i);

				strColName = log.getAttributeStringValue("COLNAME");
				strOldValue = log.getAttributeStringValue("OLDVALUE");
				strNewValue = log.getAttributeStringValue("NEWVALUE");
				strObjectType = log.getAttributeStringValue("OBJECTTYPE");
				strObjectNo = log.getAttributeStringValue("OBJECTNO");
				strRelativeSerialNo = log
						.getAttributeStringValue("RELATIVESERIALNO");
				strStatus = log.getAttributeStringValue("STATUS");

				System.out.println("ColName :" + strColName);
				System.out.println("OldValue :" + strOldValue);
				System.out.println("NewValue :" + strNewValue);
				System.out.println("ObjectType :" + strObjectType);
				System.out.println("ObjectNo :" + strObjectNo);
				System.out
						.println("RelativeSerialNo :" + strRelativeSerialNo);
				System.out.println("Status :" + strStatus);

				// For example, ObjectType "loan_bill", ColName "Status", NewValue "2" and ObjectNo
				// "X" give: Update loan_bill Set Status='2' where SerialNo = 'X'.
				String strUpdateBizSql = "Update " + strObjectType + " Set "
						+ strColName + "='" + strNewValue
						+ "' where SerialNo = '" + strObjectNo + "'";

				// 生成变更日志的流水号
				String strSeqKey = "BUSINESS_CHANGE_LOG";
				String strLogSerialNo = DBFunction.getSerialNo(strSeqKey,
						"SerialNo", Sqlca);

				String strInsertLogSql = " INSERT INTO BUSINESS_CHANGE_LOG(SERIALNO,OBJECTTYPE,OBJECTNO,CHANGEDATE,STATUS,TRANSID,COLNAME,OLDVALUE,NEWVALUE,RELATIVESERIALNO) "
						+ " VALUES('"
						+ strLogSerialNo
						+ "','"
						+ strObjectType
						+ "','"
						+ strObjectNo
						+ "','"
						+ businessDate
						+ "','2','"
						+ lt.getTransID()
						+ "',"
						+ " '"
						+ strColName
						+ "','"
						+ strOldValue
						+ "','"
						+ strNewValue + "','" + strRelativeSerialNo + "')";
				// The update and its log row go into the same uncommitted transaction, so a later
				// rollback removes both.
				Sqlca.executeSQL(strUpdateBizSql);
				Sqlca.executeSQL(strInsertLogSql);
			}
			//取关联合同编号
			String strAccountBillNo = Sqlca
					.getString(" select objectno  From lawcase_relative where relativeserialno =(select objectno from account_receivable where serialno =(select objectno  From loan_bill lb where lb.billno = '"
							+ strBillNo + "')) ");
			//取银企直联标志
			String strBankFlag = Sqlca
					.getString("SELECT BANKFLAG FROM BUSINESS_CONTRACT WHERE SERIALNO='"
							+ strAccountBillNo + "'");

			//数据库产生交易流水号
			String strTransSerialNo = DBTransSerialNo.getTransRelative(lt
					.getBizDocument().getDocumentID(), lt.getBizDocument()
					.getObjectType(), lt.getTransID(), businessDate, lt
					.getBizDocument().getAttributeStringValue("OPERATEUSERID"),
					strBankFlag);
			lt.setAttributeValue("TransSerialNo", strTransSerialNo);
			// 进行台账操作及入账；
			String returnString = "";
			// Ledger handling runs first, then detail rows, then entry preparation.
			// EntryImmediately posts the entries and returns the response whose status is checked
			// next.
			NewWriteAccount acct = new NewWriteAccount();
			acct.dealLedgerGeneral(lt, Sqlca);
			acct.insertLedgerDetail(lt, Sqlca);
			acct.ReadyEntryData(lt, strTransSerialNo);
			CompositeData compositeData = acct.EntryImmediately(
					strTransSerialNo, lt, Sqlca);
			String RET_STATUS = (String) FCRESBInstance.getValue(compositeData,
					"RET_STATUS");
			String RET_MSG = (String) FCRESBInstance.getValue(compositeData,
					"RET_MSG");
			// A status beginning with "S" counts as success, and all work so far is committed
			// before the transfer step.
			if (RET_STATUS.startsWith("S")) {// 成功
				//提交
				Sqlca.conn.commit();
				returnString = "success";
				//*****************绿色通道部分****************//
				//出账标志都为1的记录不进入绿色通道
				ASResultSet rs3 = Sqlca.getASResultSet("SELECT AccountInFlag,AccountOutFlag FROM putout_account WHERE ObjectNo = '"+lt.getBizDocument().getAttributeStringValue("BILLNO")+"' AND ObjectType = 'OtherApply' AND RelativeSerialno = 'AssetInfo'");
				while(rs3.next()){
					String sAccInFlag = rs3.getString("AccountInFlag");
					String sAccOutFlag = rs3.getString("AccountOutFlag");
					if("1".equals(sAccInFlag)&&"1".equals(sAccOutFlag)){
						continue;
					}
					//******************绿色通道放款开始**********//
					try {
						if (RET_STATUS.startsWith("S")) {// 成功
							// Temporary "KH" rows are deleted and committed before transfers. The
							// query below then picks the rows that are still not fully posted.
							Sqlca
									.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' "
											+ "And RelativeSerialNo = 'AssetInfo' and objectno ='"
											+ lt.getBizDocument().getAttributeStringValue("BILLNO")
											+ "' and objecttype = 'OtherApply'");
							Sqlca.conn.commit();
							ASResultSet rn = Sqlca
									.getASResultSet(" select SerialNo from PUTOUT_ACCOUNT where RelativeSerialNo = 'AssetInfo' and objectno ='"
											+ lt.getBizDocument().getAttributeStringValue("BILLNO")
											+ "' "
											+ " and objecttype = 'OtherApply' and (AccountInFlag <> '1' or AccountOutFlag <> '1') ");
							// Each remaining row triggers one transfer. A status not starting with
							// "S" sets the result to "STATUS@MSG", so the last failing row's
							// message wins. Successful transfers leave "success".
							while (rn.next()) {
								String strBankJNo = DataConvert.toString(rn
										.getString(1));
								//银企直联合作银行 经办柜员信息
								//组织机构代码
								com.velvora.impl.szpab.esb.ESBInstance esbi = new ESBInstance();
								CompositeData compositeData2 = esbi
										.strideBankTransfer(lt.getBizDocument()
												.getAttributeStringValue("ORGID"),
												lt.getBizDocument().getAttributeStringValue("OPERATEUSERID"),
												strBankJNo);
								//获取结果 返回成功或失败
								String RET_STATUS2 = (String) ESBInstance.getValue(
										compositeData2, "RET_STATUS");
								String RET_MSG2 = (String) ESBInstance.getValue(
										compositeData2, "RET_MSG");
								//返回成功或失败
								String strReturnFlag = RET_STATUS2 + "@"
										+ RET_MSG2;
								if (!strReturnFlag.startsWith("S")) {
									returnString = strReturnFlag;
								}
							}
							rn.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					//******************绿色通道放款结束**********//
					break;
				}
				rs3.close();
				return returnString;
			}
			// 失败
			//回滚
			Sqlca.conn.rollback();
			Sqlca
					.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' "
							+ "And RelativeSerialNo = 'AssetInfo' and objectno ='"
							+ lt.getBizDocument().getAttributeStringValue("BILLNO")
							+ "' and objecttype = 'OtherApply'");
			Sqlca.conn.commit();
			return "faile";
		} catch (Exception e) {
			Sqlca.conn.rollback();
			String returnString = "faile";
			Sqlca.executeSQL(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' And RelativeSerialNo = 'AssetInfo' and objectno ='"
							+ strBillNo + "' and objecttype = 'OtherApply'");
			Sqlca.conn.commit();
			e.printStackTrace();
			throw new Exception("交易出错！");
		} 
	}

}
