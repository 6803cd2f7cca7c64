/*
 * Builds the accounting entries for one BackBill. It clears earlier ENTRY_ARRAY_400 rows for the
 * transaction serial, then tests each entry configured for transaction 997001 against the bill's
 * overdue amount and business type. Each applicable entry with a non-zero amount becomes one
 * batched row through setFcrPS or setIcsPS. Those helpers count their rows in FcrNum and IcsNum,
 * which number the rows and are then written as totals onto every row of the serial before a
 * single commit. HandTransScheduler then marks the bill on the caller's connection without
 * committing.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.AttributeField;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 公积金委存销委贷入账实现
 */
public class GJJWeiCunXiaoWeiDaiAcc extends WriteAccount {
	/**
	 * Running counts per target, reset at the start and end of ReadyEntryData; each new row takes
	 * the incremented count as its Entry_Serial_No.
	 */
	private int FcrNum = 0;//FCR标识
	private int IcsNum = 0;//ICS标识

	@Override
	public void ReadyEntryData(LoanObject object) throws Exception {
		BackBill LoanBill = (BackBill) object;
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		String TransSerialNo = LoanBill.getTransSerialNo();
		PreparedStatement ps = null;
		try {						
			String InputDate = SystemConfig.getBusinessDate(conn);//会计日期
			String ccy = LoanBill.getCurrency();
			String orgID = LoanBill.getOrgID();
			// Deleting first lets a rerun for the same serial replace its rows instead of adding
			// to them.
			ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, TransSerialNo);
			ps.execute();
			ps.close();
			
			ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag," +
			"Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag)  " +
			"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			FcrNum = 0;
			IcsNum = 0;
			double overdue = LoanBill.getActualOverdueCorp();
			LoanBill.getAccUser();
			CreateLedger bo = new CreateLedger();
			
			/* 设置表达式变量 */			
			HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
			// These two variables are the only values the configured validity and amount
			// expressions can refer to.
			inputPara = TransProvider.SetInputPara(inputPara, "ActualOverdueCorp", overdue);
			inputPara = TransProvider.SetInputPara(inputPara, "BusinessType", LoanBill.getBusinessType());
			
			//取得997001交易的分录配置
			HashMap afLs = GjjLedgerSubjectConfig.getTransactionCode("997001").getTransEntryLinkedHashMap();			
			Iterator afIt = afLs.keySet().iterator();
			TransEntry afTransEntry = null;
			String afExpress = null;	
		    while(afIt.hasNext()) {
		    	String tmpString =(String) afIt.next();
				
		    	afTransEntry = (TransEntry) afLs.get(tmpString);
		    	afExpress = null;		    	
		    	afExpress = bo.getExpression(inputPara,afTransEntry.getValidExpression());	
			
		    	/* 进行表达式求值 */			    	
		    	if(Expression.getExpressionValue(afExpress,null).booleanValue()){
			    	String dst = afTransEntry.getDigest();	//分类				
					String tranType = afTransEntry.getDirection();	//标志				
					String acctNo = "";					
					// The account comes from the org, the entry's subject, the bill currency and
					// the team flag.
					acctNo = OrgInfoConfig.getGjjNo(orgID, afTransEntry.getSubjectNo(),LoanBill.getCurrency(), afTransEntry.getTeamFlag());			
					
					afExpress = bo.getExpression(inputPara, afTransEntry.getAmount());	//金额
			    	double afTl = Expression.getExpressionValue(afExpress,null).doubleValue();
				
			    	// An entry with a zero amount is skipped; the other entries are still posted.
			    	if(afTl==0.0) {
					    continue;
				   }				
					String slFlag = "B";	//红蓝字冲账标志
					String tranCode = "RCPM03";	//交易码
					String tranDscrp = "公积金委存销委贷" ;	//摘要
					int entryNum = 0;
					String cardSeq = "";
					// The ICS helper gets the empty cardSeq in its tranType slot and the direction
					// in its dst slot. ICS rows therefore get an empty tran_type, the direction as
					// Dr_Cr_Flag and 2 in Tran_Type_Sdb. FCR rows get 2 as tran_type, the
					// direction as Dr_Cr_Flag and an empty Tran_Type_Sdb.
					if("ICS".equals(dst)){
						setIcsPS(ps,TransSerialNo,cardSeq,InputDate,ccy,tranType,slFlag,acctNo,afTl,tranDscrp,tranCode,entryNum,"2");											    
					} 
					else if("FCR".equals(dst)) {
						setFcrPS(ps,TransSerialNo,"2",InputDate,ccy,tranType,slFlag,acctNo,afTl,tranDscrp,tranCode,entryNum);
					} else{
						// Any digest other than ICS or FCR aborts before the batch executes and
						// before the commit.
						throw new Exception("请正确配置Trans_Entry!");
					}
				}
			}
			
			/* 批量插入Entry_Array入账 */
			ps.executeBatch();
			ps.close();
			
			/* 将FCR、ICS分录总条数写入 ENTRY_ARRAY_400 */
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',"+
					"Entry_Num_Ics='"+IcsNum+"' where seq_no = ? ");
			ps.setString(1, TransSerialNo);
			ps.execute();
			ps.close();			
			FcrNum = 0;
			IcsNum = 0;
			// The delete, the inserts and the totals are committed together.
			conn.commit();			
			Sqlca.disConnect();
		} catch (Exception e) {
			Sqlca.disConnect();
			throw e;
		}		
	}
	
	/**
	 * 还款成功后更新Bill表 
	 * @param object
	 * @param conn
	 * @throws Exception
	 */
	@Override
	public void HandTransScheduler(LoanObject object,Connection conn) throws Exception{
		BackBill LoanBill = (BackBill) object;
		// indexOf is a substring test, so 1200110 and any substring of it, such as 120 or an empty
		// type, triggers the 2040 scheduler step.
		if("1200110".indexOf(LoanBill.getBusinessType())> -1){
			TransScheduler trs = new TransScheduler(conn);
			trs.HandTransScheduler("2040", LoanBill.getBillNo(), SystemConfig.getBusinessDate(conn));
		}
		
		// Marks the bill with status 1 and links it to the transaction serial; the caller owns
		// conn and its commit.
		PreparedStatement ps = conn.prepareStatement("update Back_Bill set SerialNo=?," +
				"BillStatus  = '1' where BillNo=? ");
		ps.setString(1, LoanBill.getTransSerialNo());
		ps.setString(2, LoanBill.getBillNo());
		ps.execute();
		ps.close();
	}
	
	
	/**
	 * FCR记账
	 * @param ps
	 * @param seqNo
	 * @throws Exception
	 */
	private void setFcrPS(PreparedStatement ps,String seqNo,String tranType,
			String InputDate,String ccy,String dst,String slFlag,String acctNo,double afTl,
			String tranDscrp,String tranCode, int entryNum) throws Exception {

		// Incrementing first numbers FCR rows from 1: the first gets Entry_Serial_No 1, the second
		// 2. Column 14 tags FCR rows with PAB, where ICS rows carry SDB.
		FcrNum++;
		//流水号
		ps.setString(1, seqNo);
		ps.setString(2, tranType);	
		ps.setString(3, InputDate);
		ps.setString(4, ccy);
		ps.setString(5, dst);
		ps.setString(6, slFlag);
		ps.setString(7, acctNo);
		ps.setDouble(8, afTl);
		ps.setString(9, tranDscrp);
		ps.setString(10, tranCode);
		ps.setInt(11, entryNum);
		ps.setString(12, String.valueOf(FcrNum));
		ps.setString(13, "");
		ps.setString(14, "PAB");
		ps.addBatch();
	}
	
	/**
	 * ICS记账
	 * @param ps
	 * @param seqNo
	 * @throws Exception
	 */
	private void setIcsPS(PreparedStatement ps,String seqNo,String tranType,
			String InputDate,String ccy,String dst,String slFlag,String acctNo,double afTl,
			String tranDscrp,String tranCode, int entryNum,String cardOrderNo) throws Exception {

		// Counts independently of FcrNum, so ICS rows also start their Entry_Serial_No at 1.
		IcsNum++;
		//流水号
		ps.setString(1, seqNo);
		ps.setString(2, tranType);	
		ps.setString(3, InputDate);
		ps.setString(4, ccy);
		ps.setString(5, dst);
		ps.setString(6, slFlag);
		ps.setString(7, acctNo);
		ps.setDouble(8, afTl);
		ps.setString(9, tranDscrp);
		ps.setString(10, tranCode);
		ps.setInt(11, entryNum);
		ps.setString(12, String.valueOf(IcsNum));
		ps.setString(13, cardOrderNo);
		ps.setString(14, "SDB");
		ps.addBatch();
	}
}
