/*
 * Turns a BackBill into accounting entry rows in ENTRY_ARRAY_400, and separately marks the bill as
 * processed. ReadyEntryData opens its own connection and clears any rows already stored under the
 * bill's transaction serial number. It then evaluates each entry configured for transaction code
 * 993001 against the bill's amounts and batches one insert per qualifying entry through setFcrPS
 * or setIcsPS. Those helpers share the FcrNum and IcsNum counters with ReadyEntryData, which uses
 * them as per-kind serial numbers and then writes the totals back onto every row of the serial.
 * HandTransScheduler works on a connection supplied by the caller and does not commit.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.TransEntry;
import com.velvora.account.sysconfig.GjjLedgerSubjectConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 公积金撤销放款状态返还
 */
public class GjjCerterCalAcc extends WriteAccount {
	
	/**
	 * 普通账FCR笔数 
	 */
	private int FcrNum=0;
	
	/**
	 * 共享账ICS笔数 
	 */
	private int IcsNum=0;

	/**
	 * 贷款还款数据
	 * @throws Exception 
	 */
	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception{
		// The cast throws ClassCastException for any LoanObject that is not a BackBill.
		BackBill bill = (BackBill) loan;
		// The connection comes from StringTools, not from the caller. It is committed and
		// disconnected at the end of this method, and on any exception it is disconnected before
		// the exception is rethrown.
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn=Sqlca.conn;
		String sSql = "";
		PreparedStatement ps=null;
		
		String sSeqNo = bill.getTransSerialNo();
		
		try{
			String sTranDate = SystemConfig.getBusinessDate(conn);
			String sCCY = bill.getCurrency();
			//机构代码
			String orgId = bill.getOrgID();
			
			//1.先删除存在的 记录
			sSql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			// Removing earlier rows for the same serial number lets the method be rerun for one
			// bill without duplicating entries. The count update at the end also depends on only
			// this run's rows carrying the serial.
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sSeqNo);
			ps.execute();
			ps.close();
			
			sSql = " insert into ENTRY_ARRAY_400( "+
					"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag) "+
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			ps = conn.prepareStatement(sSql);
			
			//2.计算各会计要素的数额
			FcrNum=0;
			// Both counters are reset before any row is added because they are instance state and
			// must number only this serial's rows.
			IcsNum=0;
			//贷款账户
			double dLoanBalance = bill.getLoanBalance(); 
			//欠款本金（清算时的本金余额）
			double dOverdueCorp =bill.getActualOverdueCorp();
			//欠款利息
			double dInte =bill.getActualInte();
			double dInnerInte =bill.getActualInnerInte();
			double dInnerInteFine =bill.getActualInnerInteFine();
			//1200090业务的利息包含内部利息及内部罚息
			if("1200090".equals(bill.getBusinessType())){
				// For business type 1200090 the interest seen by the expressions is a sum: 100
				// actual plus 20 inner plus 5 inner fine gives Actualinte 125.
				dInte = dInte + dInnerInte + dInnerInteFine;
			}
			//出账号码 
			String sAccUsr = bill.getAccUser();
			//出账的用户ID
			String sBankIdValue = null;
			// Looks up the account that replaces the configured one for team flag 201 entries of
			// business type 1200130. If no code_library row matches the AccUser value,
			// sBankIdValue stays null when it reaches DataConvert.toString.
			PreparedStatement psBank = conn.prepareStatement("select itemDescribe from code_library where codeno = 'GJJCenter201Account' and itemno = ?");
			psBank.setString(1, sAccUsr);
			ResultSet rsBank = psBank.executeQuery();
			if(rsBank.next()){
				sBankIdValue = rsBank.getString(1);
			}
			rsBank.close();
			psBank.close();
			String sBankId = DataConvert.toString(sBankIdValue);
			
			//放款表达式
			CreateLedger createLedger = new CreateLedger();
			HashMap aHashMap =new HashMap();
			// PutOutSum and ActualOverdueCorp both carry the overdue principal, so configured
			// expressions written with either name see the same value.
			aHashMap=TransProvider.SetInputPara(aHashMap,"PutOutSum",dOverdueCorp);
			aHashMap=TransProvider.SetInputPara(aHashMap,"ActualOverdueCorp",dOverdueCorp); //实际欠本金额
			aHashMap=TransProvider.SetInputPara(aHashMap,"Actualinte",dInte); //实际欠利息
			aHashMap=TransProvider.SetInputPara(aHashMap,"BusinessType",bill.getBusinessType());
			
			//交易码993001对应的分录
			HashMap lhmTransEntry = GjjLedgerSubjectConfig.getTransactionCode("993001").getTransEntryLinkedHashMap();
			Set s = lhmTransEntry.keySet();
			String sItem = null;
			for(Iterator it = s.iterator();it.hasNext();){
				sItem = (String)it.next();
				TransEntry entry=(TransEntry)lhmTransEntry.get(sItem);
				String sAmount = null;
				// Each entry's ValidExpression is evaluated against aHashMap first, and an entry
				// whose expression is false produces no row.
				Boolean sFlag= Expression.getExpressionValue(createLedger.getExpression(aHashMap,entry.getValidExpression()),null).booleanValue();
				if(sFlag){
					String sBusinessFlag = entry.getDigest();
					String sDRCR = entry.getDirection();
					String sProductId = "";  //账号
					//判断是否是中收相关账户
					if("1200130".equals(bill.getBusinessType())
							&& "201".equals( entry.getTeamFlag()))
						sProductId = sBankId;
					 else
						 sProductId=OrgInfoConfig.getGjjNo(orgId, entry.getSubjectNo(),bill.getCurrency(),entry.getTeamFlag());
					
					 // The amount string is itself an expression over aHashMap. A result of
					 // exactly 0 skips the entry, so no zero-amount row is written or counted.
					 sAmount = entry.getAmount();
					 
					 //金额根据表达式重新计算
					 double dTranAmt = Expression.getExpressionValue(createLedger.getExpression(aHashMap,sAmount),null).doubleValue();
					 //金额不能为0，为0跳过该分录
					 if(dTranAmt == 0) continue;
					 
					 // The entry's digest decides where the row goes. ICS rows go through setIcsPS
					 // with tran_type empty and Tran_Type_Sdb 2, and FCR rows go through setFcrPS
					 // with tran_type 2. Any other digest throws before the batch runs.
					 if("ICS".equals(sBusinessFlag)){ //公积金 共享账户
							 setIcsPS(ps,sSeqNo,"",sTranDate,sCCY,sDRCR,"B", sProductId,dTranAmt,"公积金清算", "RCPM03", 0,"2");
					 }else if("FCR".equals(sBusinessFlag)){ //公积金 普通账户
							 setFcrPS(ps,sSeqNo,"2",sTranDate,sCCY,sDRCR,"B", sProductId,dTranAmt,"公积金清算","RCPM03",0);
					 }else{
							throw new Exception("请正确配置Trans_Entry!");
					 }
				 }
			}

			// The batch must run before the update below, because that update only reaches rows
			// already inserted.
			ps.executeBatch(); //批量执行完成后 
			ps.close();
			
			// The totals are known only after the loop, so they are written afterwards onto every
			// row of the serial. With two FCR rows and one ICS row, all three get Entry_Num '2'
			// and Entry_Num_Ics '1', while their Entry_Serial_No values are 1, 2 and 1.
			String sDBSQL = " update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+IcsNum+"' where seq_no = ? ";
			ps = conn.prepareStatement(sDBSQL);
			ps.setString(1, sSeqNo);
			ps.execute();
			ps.close();
			
			FcrNum=0;
			IcsNum=0;
			
			conn.commit();	
			Sqlca.disConnect();
		}catch(Exception e){
			Sqlca.disConnect();
			throw e;
		}
	}

	/**
	 * 还款单状态更新
	 * @throws Exception 
	 */
	@Override
	public void HandTransScheduler(LoanObject loan,Connection conn ) throws Exception {
		BackBill bill = (BackBill) loan;
		//调用联机回删处理
		if("1200130@1200090".indexOf(bill.getBusinessType()) > -1){
			TransScheduler tTransScheduler = new TransScheduler(conn);
			tTransScheduler.HandTransScheduler("2030",bill.getBillNo(), SystemConfig.getBusinessDate(conn));		
		}
		//将相应的状态 到业务状态表中
		String sSql = "update Back_Bill set SerialNo=?,BillStatus " +
				" = '1' where BillNo=? ";
		// Records this run's serial number on the bill and sets BillStatus to 1. The statement
		// runs on the caller's connection and is not committed here.
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, bill.getTransSerialNo());
		ps.setString(2, bill.getBillNo());
		ps.execute();
		ps.close();
		
	}

	/**
	 * 设置FCR ENTRY_ARRAY_400
	 * @param ps 预处理语句
	 * @param sTS_NO 流水号
	 * @param sTran_type 交易码
	 * @param sTran_date 交易日期
	 * @param sSubjectNo 币种
	 * @param sDirection 方向
	 * @param sRedFlag 红蓝字
	 * @param sOrgId 账号
	 * @param dAmount 金额
	 * @param sDigest 摘要
	 * @param sEntryNum 备注2
	 * @param sEntryNO 条数
	 * @throws Exception 
	 */
	private void setFcrPS(PreparedStatement ps, String sTS_NO,
			String sTran_type, String sTran_date, String sSubjectNo,String sDirection,
			String sRedFlag, String sOrgId, double dAmount, String sDigest, String sEntryNum,int sEntryNO) throws Exception {
        // The counter is incremented before it is written, so FCR rows are numbered from 1 in
        // insert order, independently of ICS rows.
        FcrNum++;
        // Values are bound in the insert's column order: sSubjectNo fills ccy, sOrgId fills
        // card_or_acct_no, sDigest fills Remark1, sEntryNum fills Remark2 and sEntryNO fills the
        // provisional Entry_Num. Tran_Type_Sdb is left empty and BankFlag is PAB.
        ps.setString(1, sTS_NO);
        ps.setString(2, sTran_type);
        ps.setString(3, sTran_date);
        ps.setString(4, sSubjectNo);
        ps.setString(5, sDirection);
        ps.setString(6, sRedFlag);
        ps.setString(7, sOrgId);
        ps.setDouble(8, dAmount);
        ps.setString(9, sDigest);
        ps.setString(10, sEntryNum);
        ps.setInt(11, sEntryNO);
        ps.setString(12, String.valueOf(FcrNum));
        ps.setString(13, "");
        ps.setString(14, "PAB");
        ps.addBatch();
	}
	/**
	 * 设置ICS ENTRY_ARRAY_400
	 * @param ps 预处理语句
	 * @param sTS_NO 流水号
	 * @param sTran_type 交易码
	 * @param sTran_date 交易日期
	 * @param sSubjectNo 币种
	 * @param sDirection 方向
	 * @param sRedFlag 红蓝字
	 * @param sOrgId 账号
	 * @param dAmount 金额
	 * @param sDigest 摘要
	 * @param sEntryNum 备注2
	 * @param sEntryNO 条数
	 * @param sTranTypeSdb SDB交易类型
	 * @throws Exception 
	 */
	private void setIcsPS(PreparedStatement ps, String sTS_NO,
			String sTran_type, String sTran_date, String sSubjectNo,String sDirection,
			String sRedFlag, String sOrgId, double dAmount, String sDigest, String sEntryNum, int sEntryNO, String sTranTypeSdb) throws Exception {
		// Binding matches setFcrPS except that rows are numbered by IcsNum, Tran_Type_Sdb comes
		// from sTranTypeSdb and BankFlag is SDB.
		IcsNum++;
        ps.setString(1, sTS_NO);
        ps.setString(2, sTran_type);
        ps.setString(3, sTran_date);
        ps.setString(4, sSubjectNo);
        ps.setString(5, sDirection);
        ps.setString(6, sRedFlag);
        ps.setString(7, sOrgId);
        ps.setDouble(8, dAmount);
        ps.setString(9, sDigest);
        ps.setString(10, sEntryNum);
        ps.setInt(11, sEntryNO);
        ps.setString(12, String.valueOf(IcsNum));
        ps.setString(13, sTranTypeSdb);
        ps.setString(14, "SDB");
        ps.addBatch();
	}
}
