/*
 * Books one loan transaction found by its serial number, like LoanTransActionAccount but without
 * the receivable status step and without any commit. LoanTransActionAccountSpan calls it for each
 * receivable's transaction on its own connection, so these writes join the caller's unit and are
 * committed by the caller. A non-S core reply rolls back the connection, which also discards what
 * the caller wrote before, and returns fail. Exceptions roll back and are rethrown as a generic
 * error.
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
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 *交易记账，发送交易给核心（不提交事务，由调用方提交）
 * 
 */
public class LoanTransActionAccountSpanInner extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// Kept off so the writes below wait for the caller's commit on the same connection.
		Sqlca.conn.setAutoCommit(false);
		String sSerialNo =  (String)getAttribute("SerialNo"); //流水号
		// 获取账务日期
		String OperateDate = SystemConfig.getBusinessDate(Sqlca.conn);
		String ResultInfo = "";
		try {
			// A missing serial becomes empty. If no transaction row matches, sDocument stays null
			// and the check below throws.
			if (sSerialNo == null)
				sSerialNo = "";
			BizDocument sDocument = null;
			String sTransId = "";
			String sUserID = "";
			String sDocumentNo="";
			// 根据交易流水号查找是放款交易还是入账交易
            PreparedStatement ps = Sqlca.conn.prepareStatement(" SELECT * FROM loan_transaction WHERE SerialNo = ?");
            ps.setString(1, sSerialNo);
            ResultSet rs = ps.executeQuery();
            // Only the first row is used; its DOCUMENTNO also feeds the law case lookup below.
            if(rs.next()){
            	sDocumentNo = rs.getString("DOCUMENTNO");
            	sDocument = InitObject.initBizDocument(sDocumentNo,Sqlca.conn);
            	sTransId = rs.getString("TRANSID");
            }
            rs.close();
            ps.close();
            // Missing document or TRANSID stops here, and the catch rolls back the shared
            // connection.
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
			// Each change-log entry updates its column on the source table, keyed by OBJECTNO, and
			// inserts a change-log row with status '2' dated with the business date.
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
						" VALUES(?,?,?,?,'2',?,?,?,?,?)";
				// For example OBJECTTYPE X, COLNAME Y, NEWVALUE 1 and OBJECTNO 10 run Update X Set
				// Y=? where SerialNo = ? with 1 and 10 bound.
				PreparedStatement psUpdate = Sqlca.conn.prepareStatement(updateSql);
				psUpdate.setString(1, NEWVALUE);
				psUpdate.setString(2, OBJECTNO);
				psUpdate.executeUpdate();
				psUpdate.close();
				PreparedStatement psRecord = Sqlca.conn.prepareStatement(recordSql);
				psRecord.setString(1, serialNo);
				psRecord.setString(2, OBJECTTYPE);
				psRecord.setString(3, OBJECTNO);
				psRecord.setString(4, OperateDate);
				psRecord.setString(5, lt.getTransID());
				psRecord.setString(6, COLNAME);
				psRecord.setString(7, OLDVALUE);
				psRecord.setString(8, NEWVALUE);
				psRecord.setString(9, RELATIVESERIALNO);
				psRecord.executeUpdate();
				psRecord.close();
			}
			//到账记账给移交核心记账
			String sLawCaseNo="";
			// Case number via bill, receivable and lawcase_relative, then the contract's BANKFLAG,
			// both used to build the transaction serial.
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
			// 处理本交易发送给AP系统的信息
			wa.ReadyEntryData(lt,sTransSerialNo);
			//记账
			CompositeData funccd = wa.EntryImmediately(sTransSerialNo,lt,Sqlca);
			// 根据核心返回状态决定结果，失败时回滚
			if(funccd!=null){
				// An "S..." status only sets suc; committing is left to the caller. Any other
				// status rolls back and returns fail, one of the values the caller treats as
				// failure.
				String sRetStatus = (String) FCRESBInstance.getValue(funccd,"RET_STATUS");
				String sRetMsg = (String) FCRESBInstance.getValue(funccd,
						"RET_MSG");
				String sRetInfo = sRetStatus + "@" + sRetMsg;
				if (sRetInfo.startsWith("S")) {
					ResultInfo = "suc";
				}else{
					ResultInfo = "fail";
					Sqlca.conn.rollback();
				}
			}else{
				// No reply object counts as success and is also left for the caller to commit.
				ResultInfo = "suc";
			}
		} catch (Exception e){
			// The rollback reaches the caller's connection, and the rethrown error ends the
			// caller's loop in its catch, so the faile value set here is never returned.
			Sqlca.conn.rollback();
			ResultInfo = "faile";
			e.printStackTrace();
			throw new Exception("交易出错");
		}
		return ResultInfo;
	}
}
