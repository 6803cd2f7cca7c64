/*
 * Turns a repayment bill into accounting entry rows and marks the bill as posted. ReadyEntryData
 * clears any earlier ENTRY_ARRAY_400 rows for the bill's transaction serial number. It then
 * evaluates each configured entry of transaction code 992001 against the bill's amounts and
 * batches one insert for every entry whose validity expression is true. Its digest sends each row
 * through setFcrPS or setIcsPS, which number rows per kind in the FcrNum and IcsNum fields; the
 * final counts are written back to all the serial number's rows before commit. HandTransScheduler
 * works on a connection the caller supplies and flags the Back_Bill row as posted.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.GjjBusinessInfo;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.TransEntry;
import com.velvora.account.sysconfig.GjjLedgerSubjectConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @模块功能: 公积金还款账务写入操作.<br/>
 */
public class GjjCerterRepayAcc extends WriteAccount {
	
	
	/**
	 *FCR/ICS分录流水序号
	 */
	private int FcrNum=0;
	/**
	 * Per-kind counters shared by the two helpers and ReadyEntryData; each helper increments its
	 * counter first, so the first FCR row and the first ICS row both get Entry_Serial_No "1".
	 */
	private int IcsNum=0;
	
	@Override
	public void ReadyEntryData(LoanObject billObj) throws Exception {

		BackBill bill = (BackBill)billObj;		
		// ReadyEntryData takes its own connection from StringTools.getSqlca rather than a
		// caller's, so it commits and disconnects it itself; on any exception it disconnects
		// without committing and rethrows.
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String SeqNo = bill.getTransSerialNo();
		
		try{
			String TranDate = SystemConfig.getBusinessDate(conn);
			String Currency = bill.getCurrency();
			String AcctNo = bill.getDeductAccNo();
	
			String OrgID = bill.getOrgID();
			
			//需要删除ENTRY_ARRAY_400中的数据，选择性删除。
			String sSql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			// Removing earlier rows for the same serial number first means a rerun for one bill
			// does not leave duplicate entries alongside the new ones.
			PreparedStatement pps = conn.prepareStatement(sSql);
			pps.setString(1, SeqNo);
			pps.execute();
			pps.close();
			
			//将会计分录数据拆入到ENTRY_ARRAY_400表，每条分录一条数据，借方与贷方分别拆入
			String into ="insert" +
					" into ENTRY_ARRAY_400( " +
					"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag," +
					"card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag"+
					")" +
					"  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement pre = conn.prepareStatement(into);
			
			// Reset here because the catch block does not reset the counters, so a failed earlier
			// call could otherwise shift this bill's numbering.
			FcrNum=0;
			IcsNum=0;
			
			double dbActualOverdueCorp = bill.getActualOverdueCorp();
			double dbActualInte = bill.getActualInte();
			double dbInnerInte = bill.getActualInnerInte();
			double dbInnerInteFine = bill.getActualInnerInteFine();
			
			// The business record is loaded by put-out number; an empty business type or currency
			// on it is filled from the bill, so expressions and account lookups below see a value.
			GjjBusinessInfo BI_Obj = GjjBusinessInfo.createGjjBusinessInfo(bill.getPutOutNo(),conn);			
			//取非空值
			if("".equals(DataConvert.toString(BI_Obj.getBusinessType())))
				BI_Obj.setBusinessType(bill.getBusinessType());
			if("".equals(DataConvert.toString(BI_Obj.getCurrency())))
				BI_Obj.setCurrency(bill.getCurrency());		//币种
					
			//业务品种1200090的兑付利息需加上内部利息及内部罚息
			if("1200090".equals(bill.getBusinessType()))
				dbActualInte = dbActualInte + dbInnerInte + dbInnerInteFine;
				
			// For business type 1200090, dbActualInte already includes inner interest and inner
			// fine at this point, e.g. 100 + 20 + 5 = 125, and that sum is what the Actualinte
			// input carries.
			CreateLedger newLedger = new CreateLedger();
			HashMap TransInput = new HashMap();
			// These three inputs are what newLedger.getExpression combines with each entry's
			// validity and amount expressions before they are evaluated.
			TransInput = TransProvider.SetInputPara(TransInput, "ActualOverdueCorp", dbActualOverdueCorp);		
			TransInput = TransProvider.SetInputPara(TransInput, "Actualinte", dbActualInte);
			TransInput = TransProvider.SetInputPara(TransInput, "BusinessType", BI_Obj.getBusinessType());
			
			HashMap TransEntryMap = 
				GjjLedgerSubjectConfig.getTransactionCode("992001").getTransEntryLinkedHashMap();
			
			Iterator iterator = TransEntryMap.keySet().iterator();
			while(iterator.hasNext()){
				String SubjectKey = (String) iterator.next();
				TransEntry te = (TransEntry) TransEntryMap.get(SubjectKey);
				String ValidExpression = te.getValidExpression();
				String tarExpression = newLedger.getExpression(TransInput, ValidExpression);
				
				//------------------ 根据校验表达式结果进行账务写入 ---------------------------			
				Any resValid = Expression.getExpressionValue(tarExpression, null);			
				// Only entries whose validity expression evaluates to true produce a row; the
				// others are skipped without effect on the counters.
				if(resValid.booleanValue() == true){										
					String digest = te.getDigest();
					String Direction = te.getDirection();
					String DcsndBankFlag = "";
					String sAcctNo = "";					
					
					//TeamFlag为201时取扣款账号，否则按科目取机构账号
					if("201".equals(te.getTeamFlag())){
						// Team flag 201 posts to the bill's deduct account; any other flag looks
						// up an account by org, subject, currency and team flag.
						sAcctNo = AcctNo;
					}else
						sAcctNo = OrgInfoConfig.getGjjNo(OrgID,te.getSubjectNo(),BI_Obj.getCurrency(),te.getTeamFlag());
					
					//获取实际发生额
					String TranAmt = newLedger.getExpression(TransInput,te.getAmount());
					// The amount comes from the entry's own expression over the same inputs,
					// evaluated to a double.
					Any res = Expression.getExpressionValue(TranAmt, null);
					double dbamt = res.doubleValue();					
					
					// ICS rows get an empty tran type and Tran_Type_Sdb "2", FCR rows get tran
					// type "2"; any other digest throws before executeBatch, so that call batches
					// no rows into the table.
					if("ICS".equals(digest)){
						setIcsPS(pre, SeqNo, "", TranDate, Currency, Direction,"B", sAcctNo, dbamt,"公积金还款","RCPM03",0,"2");											
					}else if("FCR".equals(digest)){
						setFcrPS(pre, SeqNo, "2", TranDate, Currency, Direction,"B", sAcctNo, dbamt,"公积金还款","RCPM03",0);				
					}else{
						throw new Exception("请正确配置Trans_Entry!");						
					}	
					
				}
			}
			
			// The batch runs only after the loop, when FcrNum and IcsNum hold the final counts
			// needed by the write-back.
			pre.executeBatch();
			pre.close();
			
			//回写ENTRY_ARRAY_400中FCR与ICS的分录条数
			PreparedStatement ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+IcsNum+"'" +
					" where seq_no = ? ");
			// Every row of this serial number gets both counts, replacing the 0 inserted as
			// Entry_Num; e.g. 2 FCR and 2 ICS rows leave all four rows with Entry_Num 2 and
			// Entry_Num_Ics 2.
			ps.setString(1, SeqNo);
			ps.execute();
			ps.close();
			FcrNum=0;
			IcsNum=0;
			
			conn.commit();
			sqlca.disConnect();
			
		}catch(Exception e){
			// Disconnecting here as well ensures the connection opened above is released on
			// failure, not only on success.
			sqlca.disConnect();
			throw e;
		}		

	}

	@Override
	public void HandTransScheduler(LoanObject billObj, Connection conn) throws Exception {
		// Uses the caller's connection and neither commits nor closes it; only business type
		// 1200110 registers scheduler code 2020 before the bill gets status '1', the serial number
		// and the business date.
		BackBill bill = (BackBill)billObj;
		
		//财政专户1200110需登记交易调度
		if("1200110".equals(bill.getBusinessType())){
			TransScheduler ts = new TransScheduler(conn);
			ts.HandTransScheduler("2020",bill.getBillNo(),SystemConfig.getBusinessDate(conn));
		}
		
		String sql = "update Back_Bill set SerialNo=?,BillStatus  = '1',AccDate = ? where BillNo=? ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, bill.getTransSerialNo());
		ps.setString(2, SystemConfig.getBusinessDate(conn));
		ps.setString(3, bill.getBillNo());
		ps.execute();
		ps.close();
	}
	
	/**
	 * Binds the 14 insert parameters in column order and adds one batch row, with the incremented
	 * FcrNum as Entry_Serial_No, an empty Tran_Type_Sdb and a fixed bank flag.
	 */
	private void setFcrPS(PreparedStatement ps,
			String serialNo,String tranType,String tranDate,
			String ccy,String drcrFlag,String redFlag,
			String cardOrAcctNo,double tranAmt,
			String remark1,String remark2,int entryNum
		)throws Exception{
		FcrNum++;
		
		ps.setString(1,serialNo);
		ps.setString(2,tranType);
		ps.setString(3,tranDate);
		ps.setString(4,ccy);
		ps.setString(5,drcrFlag);
		ps.setString(6,redFlag);
		ps.setString(7,cardOrAcctNo);
		ps.setDouble(8,tranAmt);
		ps.setString(9, remark1);
		ps.setString(10,remark2);
		ps.setInt(11, entryNum);
		ps.setString(12, String.valueOf(FcrNum));
		ps.setString(13, "");
		ps.setString(14, "PAB");
		
		ps.addBatch();
	}
	
	
	/**
	 * Same binding as setFcrPS but numbered by IcsNum, with the caller's Tran_Type_Sdb and a
	 * different fixed bank flag.
	 */
	private void setIcsPS(PreparedStatement ps,
			String serialNo,String tranType,String tranDate,
			String ccy,String drcrFlag,String redFlag,
			String cardOrAcctNo,double tranAmt,
			String remark1,String remark2,int entryNum,
			String tranTypeSdb
		)throws Exception{
		IcsNum++;
		
		ps.setString(1,serialNo);
		ps.setString(2,tranType);
		ps.setString(3,tranDate);
		ps.setString(4,ccy);
		ps.setString(5,drcrFlag);
		ps.setString(6,redFlag);
		ps.setString(7,cardOrAcctNo);
		ps.setDouble(8,tranAmt);
		ps.setString(9, remark1);
		ps.setString(10,remark2);
		ps.setInt(11, entryNum);
		ps.setString(12, String.valueOf(IcsNum));
		ps.setString(13,tranTypeSdb);
		ps.setString(14, "SDB");

		ps.addBatch();
	}

}
