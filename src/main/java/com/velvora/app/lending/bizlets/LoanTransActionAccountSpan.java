/*
 * Books a law case's legal-fee transactions and then opens its putout accounts. First, for each
 * receivable whose ObjectNo is the law serial, the AR1010 transaction found through loan_bill is
 * booked by LoanTransActionAccountSpanInner on the shared connection without a commit. Then the
 * case's Law_Case bill goes through the same script, change-log, ledger and core-entry steps. A
 * core status starting with S commits, then deletePutoutAccount clears rows and the bank transfer
 * service is called once per account not yet flagged 1 on both sides. A failing reply or any
 * exception rolls back, deletes those rows and commits that deletion.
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

/**
 *放款交易到账， 个贷落档直接调用银联开户，发送交易给核心
 * 
 */
public class LoanTransActionAccountSpan  extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// With auto-commit off, the inner bookings and the case booking form one unit. This method
		// first commits after the core reply.
		Sqlca.conn.setAutoCommit(false);
		String sLawSerialNo  = (String)this.getAttribute("LawSerialNo");  //法律意见书流水号
		if(sLawSerialNo == null) sLawSerialNo = "";
		// Every space is removed, not only those at the ends, so "12 34" becomes "1234".
		sLawSerialNo = sLawSerialNo.replaceAll(" ", "");  //去除空格
		String sAccountInFlag  = (String)this.getAttribute("AccountInFlag");  //个贷到账标志
		if(sAccountInFlag == null) sAccountInFlag = "";
        // Spaces are stripped the same way; only the value 0 changes behaviour later, when the
        // entry flag is set.
        sAccountInFlag = sAccountInFlag.replaceAll(" ", "");  //去除空格
		// 获取账务日期
		String OperateDate = SystemConfig.getBusinessDate(Sqlca.conn);
		String ObjectType = "";
		String sectSql = "";
		String sDocumentNo =  "";
		String ResultInfo = "";
		try {
			 sectSql ="SELECT SerialNo,amount FROM account_receivable WHERE ObjectNo = ?";//放款交易
				PreparedStatement psAr = Sqlca.conn.prepareStatement(sectSql);
				psAr.setString(1, sLawSerialNo);
				ResultSet rs = psAr.executeQuery();
				while(rs.next()){
					//应收账款编号（非手工办理贷款填写的是费用对象编号）
					String sObjectNo = rs.getString("SerialNo");
					// Finds the AR1010 transaction whose bill points at this receivable; only the
					// first match is booked.
					String sql =" SELECT lt.serialno FROM loan_bill lb,loan_transaction lt WHERE  lb.billno = lt.documentno AND  lb.objectNo = '"+sObjectNo+"' AND lb.ObjectType = 'Account_Receivable' AND lb.transid = 'AR1010'";
					//查询交易流水号
					ASResultSet rSet = Sqlca.getASResultSet(sql);
					if(rSet.next()){
						String sTransSerialNo = rSet.getString("serialno");
						//按交易流水号执行个贷记账
						LoanTransActionAccountSpanInner ltc = new LoanTransActionAccountSpanInner();
						ltc.setAttribute("SerialNo", sTransSerialNo);
						// The inner bizlet books that transaction and leaves the commit to this
						// method. A result of null, empty, faile or fail rolls back everything
						// done so far, including receivables booked in earlier iterations, and
						// goes to the outer catch.
						String result  = (String)ltc.run(Sqlca);
						if(result == null || "".equals(result) || "faile".equals(result) || "fail".equals(result)){
							Sqlca.conn.rollback();
							throw new Exception("个贷记账失败");
						}
					}
					rSet.close();
				}
				rs.close();
				psAr.close();
			//从单据表中取出交易有关的信息
			sectSql = "SELECT BillNo FROM loan_bill WHERE ObjectType = 'Law_Case' AND ObjectNo = ?";
			// The case's own bill is the Law_Case bill whose ObjectNo is the law serial; only the
			// first one is used.
			PreparedStatement psBill = Sqlca.conn.prepareStatement(sectSql);
			psBill.setString(1, sLawSerialNo);
			rs = psBill.executeQuery();
			if(rs.next()){
			sDocumentNo = rs.getString(1);
			}
			rs.close();
			psBill.close();
			// No bill leaves sDocumentNo empty and stops the run. The catch still rolls back the
			// inner bookings and deletes the putout rows.
			if(sDocumentNo.equals("") || sDocumentNo.length()==0){
				throw new Exception("没有找到单据，请制单");
			}
			BizDocument sDocument = null;
			String sTransId = "";
            // Unlike the inner bizlet, the transaction is found by document number rather than by
            // its serial.
            ASResultSet rs1 = Sqlca.getASResultSet("  SELECT * FROM loan_transaction WHERE DocumentNo = '" + sDocumentNo + "'");
            if(rs1.next()){
            	sDocument = InitObject.initBizDocument(rs1.getString("DOCUMENTNO"),Sqlca.conn);
            	sTransId = rs1.getString("TRANSID");
            }
            rs1.close();
            if (sDocument == null || sTransId == null || sTransId.length() ==0) {
				 throw new Exception("单据信息不全");
			 }
	        //实例化交易脚本
			LoanTransaction lt = LoanTransaction.createLoanTransaction(sTransId, sDocument);
			ITransactionScript tt = lt.getScriptClass();
			//数据校验
			tt.check(lt);
			//执行交易 ：初始化交易次级对象、生成贷款账户、借据、还款计划等必要对象。
			tt.run(lt);
			//保存交易次级对象
			tt.saveLoanTransaction(lt);
			// 更新单据状态，以及交易数据的更新。
			String updateSql = "";	
			String recordSql ="";
			ArrayList<BusinessChangeLog> changeLogList = lt.getChangeLogList();
			// Same per-entry update plus change-log insert as in the other bizlets, with every row
			// dated with the business date and carrying status '2'.
			for(int i=0; i < changeLogList.size(); i++) {
				BusinessChangeLog changeLog = changeLogList.get(i);
				String COLNAME = changeLog.getAttributeStringValue("COLNAME");  //字段名称
				String OLDVALUE = changeLog.getAttributeStringValue("OLDVALUE");// 旧值
				String NEWVALUE = changeLog.getAttributeStringValue("NEWVALUE");//新值
				String OBJECTTYPE = changeLog.getAttributeStringValue("OBJECTTYPE");//最小单元表名
				String OBJECTNO = changeLog.getAttributeStringValue("OBJECTNO");   //代表一个业务对象所引用
				String RELATIVESERIALNO = changeLog.getAttributeStringValue("RELATIVESERIALNO");//关联流水号
				String STATUS = changeLog.getAttributeStringValue("STATUS");
				//更新，源表数据
				updateSql = "Update "+OBJECTTYPE+" Set "+COLNAME+"=? where SerialNo = ?";
				//生成BUSINESS_CHANGE_LOG记录
				String serialNo = DBFunction.getSerialNo("BUSINESS_CHANGE_LOG", "SerialNo", Sqlca);
				//生成BUSINESS_CHANGE_LOG记录
				recordSql = " INSERT INTO BUSINESS_CHANGE_LOG"+
						"(SERIALNO,OBJECTTYPE,OBJECTNO,CHANGEDATE,STATUS,TRANSID,COLNAME,OLDVALUE,NEWVALUE,RELATIVESERIALNO) " +
						" VALUES(?,?,?,?,'2',?,"+
						" ?,?,?,?)";
				// For example OBJECTTYPE X, COLNAME Y, NEWVALUE 1 and OBJECTNO 10 run Update X Set
				// Y=? where SerialNo = ? with 1 and 10 bound.
				PreparedStatement psUpd = Sqlca.conn.prepareStatement(updateSql);
				psUpd.setString(1, NEWVALUE);
				psUpd.setString(2, OBJECTNO);
				psUpd.executeUpdate();
				psUpd.close();
				PreparedStatement psRec = Sqlca.conn.prepareStatement(recordSql);
				psRec.setString(1, serialNo);
				psRec.setString(2, OBJECTTYPE);
				psRec.setString(3, OBJECTNO);
				psRec.setString(4, OperateDate);
				psRec.setString(5, lt.getTransID());
				psRec.setString(6, COLNAME);
				psRec.setString(7, OLDVALUE);
				psRec.setString(8, NEWVALUE);
				psRec.setString(9, RELATIVESERIALNO);
				psRec.executeUpdate();
				psRec.close();
			}
			//到账记账给移交核心记账
			String sLawCaseNo="";
			// Case number via bill, receivable and lawcase_relative, then BANKFLAG of the contract
			// with that serial, both feeding the transaction serial below.
			String lawCaseSql=" select objectno  From lawcase_relative where relativeserialno =" +
							"(select objectno from account_receivable where serialno =" +
							"(select objectno  From loan_bill lb where lb.billno = '"+sDocumentNo+"')) ";
			sLawCaseNo=Sqlca.getString(lawCaseSql);
		    String sBankFlag="";//判断是否是智能银行项目
		    String sSql1 = "SELECT BANKFLAG FROM BUSINESS_CONTRACT WHERE SERIALNO='"+sLawCaseNo+"'";
			sBankFlag = Sqlca.getString(sSql1);
			String sTransSerialNo = DBTransSerialNo.getTransRelative(lt.getBizDocument().getDocumentID(),//计算流水号
					lt.getBizDocument().getObjectType(), 
					lt.getTransID(), OperateDate, lt.getBizDocument().getAttributeStringValue("OPERATEUSERID"),sBankFlag);// 动态传参生成流水号
			lt.setAttributeValue("TransSerialNo", sTransSerialNo);
			NewWriteAccount wa = new NewWriteAccount();
			// 保证总账的记账
			wa.dealLedgerGeneral(lt, Sqlca);
			// 明细记账
			wa.insertLedgerDetail(lt,Sqlca);
			// 个贷到账标志为0时，设置入账标志
			if("0".equals(sAccountInFlag)){
				// Only an AccountInFlag of 0, after space removal, sets the writer's entry flag to
				// Y, and this happens before ReadyEntryData prepares the data for the core.
				wa.setsAccInFlag("Y");
			}
			// 处理本交易发送给AP系统的信息
			wa.ReadyEntryData(lt,sTransSerialNo);
			//记账
			CompositeData funccd = wa.EntryImmediately(sTransSerialNo,lt,Sqlca);
			// 获取核心返回状态
			String sRetStatus = (String) FCRESBInstance.getValue(funccd,"RET_STATUS");
			String sRetMsg = (String) FCRESBInstance.getValue(funccd,"RET_MSG");
			
			//构造返回接口信息
			if (sRetStatus.startsWith("S")) {
				ResultInfo = "suc";
				// The booking is committed before any account work, so later failures in the bank
				// calls cannot undo it.
				Sqlca.conn.commit();
				//银联开户
				String accIn =	"SELECT AccountInFlag,AccountOutFlag FROM putout_account WHERE ObjectNo = ? AND ObjectType = 'Law_Case' AND RelativeSerialno = 'legalFare'"; 
				PreparedStatement psAcc = Sqlca.conn.prepareStatement(accIn);
				psAcc.setString(1, sLawSerialNo);
				ResultSet rsAcc = psAcc.executeQuery();
				while(rsAcc.next()){
					String sAccIn = rsAcc.getString("AccountInFlag");
					String sAccOut = rsAcc.getString("AccountOutFlag");
					// Rows with both flags 1 are skipped. The first row with either flag not 1
					// starts one pass over all such accounts, and the break after it ends this
					// loop, so the pass runs at most once.
					if(!("1".equals(sAccIn)&&"1".equals(sAccOut))){
					//银联系统调用接口获取流水号
					try{
						if (sRetStatus.startsWith("S")) {
							// Rows matched by deletePutoutAccount are removed, and that removal is
							// committed before any transfer is called.
							deletePutoutAccount(Sqlca, sLawSerialNo);
							Sqlca.conn.commit();
							// 根据法律意见书的流水号查询到账的信息
							//同个案件下可能多个账户，未调用成功，前几笔调用成功过的账户会重复调用，添加条件状态
							String sqlStr = " select SerialNo from PUTOUT_ACCOUNT where RelativeSerialNo = 'legalFare' and objectno = ? "+
									" and objecttype = 'Law_Case' and (AccountInFlag <> '1' or AccountOutFlag <> '1') ";
							// Only accounts not yet flagged 1 on both sides are selected, so
							// accounts that already succeeded in an earlier run are not sent
							// again.
							PreparedStatement psStet = Sqlca.conn.prepareStatement(sqlStr);
							psStet.setString(1, sLawSerialNo);
							ResultSet stet = psStet.executeQuery();
							while (stet.next()) {
								String sRequestNo = DataConvert.toString(stet.getString(1));//流水号
								ESBInstance esbi = new ESBInstance();
								//银联流转调用
								String sOrgID1 = lt.getBizDocument().getAttributeStringValue("ORGID");
								String sUserID1 = lt.getBizDocument().getAttributeStringValue("OPERATEUSERID");
								// One transfer call is made per account, using the document's
								// ORGID and OPERATEUSERID and the account's SerialNo as the
								// request number.
								CompositeData CompositeData = esbi.strideBankTransfer(sOrgID1, sUserID1, sRequestNo);
								// 获取返回值
								String sRetStatus1 = (String) ESBInstance.getValue(CompositeData, "RET_STATUS");
								String sRetMsg1 = (String) ESBInstance.getValue(CompositeData, "RET_MSG");
								String sRetInfo1 = sRetStatus1 + "@" + sRetMsg1;
								// A status starting with S leaves ResultInfo as suc. Any other
								// status overwrites it with status@message, so the last failing
								// account wins; for example S, F, S returns F@message.
								if (sRetInfo1.startsWith("S")) {
								}else{
									ResultInfo = sRetInfo1;
								}
							}
							stet.close();
							psStet.close();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
				
				}
				rsAcc.close();
				psAcc.close();
			}else{
				// A non-S reply rolls back the bookings, deletes the putout rows and commits only
				// that deletion. It then returns faile without throwing.
				ResultInfo = "faile";
				Sqlca.conn.rollback();                                 
				deletePutoutAccount(Sqlca, sLawSerialNo);
				Sqlca.conn.commit();
			}
			
		} catch (Exception e){
			// Rollback, deletion and its commit happen before the generic error is thrown. If the
			// deletion itself throws, that exception is the one that propagates.
			Sqlca.conn.rollback();
			ResultInfo = "faile";
			deletePutoutAccount(Sqlca, sLawSerialNo);
			Sqlca.conn.commit();
			e.printStackTrace();
			throw new Exception("交易出错");
		}
		// Returns suc, faile, or the status@message of the last failing transfer.
		return ResultInfo;
	}

	/**
	 * Deletes this case's legalFare rows of type Law_Case whose SerialNo starts with KH. The
	 * statement is closed even when the update throws. It does not commit; each caller commits
	 * right after.
	 */
	private void deletePutoutAccount(Transaction Sqlca, String sLawSerialNo) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(" delete from PUTOUT_ACCOUNT where SerialNo like 'KH%' and RelativeSerialNo = 'legalFare' and objectno = ? and objecttype = 'Law_Case'");
		try {
			ps.setString(1, sLawSerialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
