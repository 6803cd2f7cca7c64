/*
 * Stages the reversal accounting rows for a repayment bill in ENTRY_ARRAY_400 and separately
 * updates the bill statuses. ReadyEntryData deletes earlier rows for the transaction serial
 * number. It then feeds actual principal, actual interest and business type into the entry
 * configuration of transaction code 995001 and routes each valid entry through setFcrPS or
 * setIcsPS into one insert batch. Finally it stamps each side's row count on the staged rows and
 * commits. The counter fields link ReadyEntryData to the setters, which number FCR and ICS rows
 * separately. HandTransScheduler works on the caller's connection.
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
import com.velvora.amarscript.Expression;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Set;

/***
 * 公积金冲还款入账
 */
public class GjjCenterRushRepayAcc extends WriteAccount{
	
	//定义账务系统计数器
		private int FcrNum=0;//定义FCR流水行计数器
		private int IcsNum=0;//定义ICS流水行计数器
		
	 /**
	  * Obtains its own connection, commits after the count update, and on any exception
	  * disconnects without committing and rethrows.
	  */
	 public void ReadyEntryData(LoanObject loanObject) throws Exception {
	    BackBill gBill = (BackBill)loanObject;
		Transaction sqlca = StringTools.getSqlca();// 获得数据库连接
		Connection conn = sqlca.conn;
		String serialNo = gBill.getTransSerialNo(); // 入账主键
		try{
			String tranDate = SystemConfig.getBusinessDate(conn);// 入账日期
			String currency = gBill.getCurrency(); // 入账币种
			String bankFlag = gBill.getDeductAccNo();  //扣款账号
			PreparedStatement ups = null;
			String orgId = gBill.getOrgID();
			// Deleting first means a rerun replaces the staged rows for this seq_no rather than
			// adding to them.
			String sDelete = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			  ups = conn.prepareStatement(sDelete);
			  ups.setString(1, serialNo);
			  ups.execute();
			  ups.close();
			  
			//定义向虚拟表插入数据的语句
		     String sInsert = " insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";//插入虚拟表的记录
		     
		  	   // This insert has 14 columns with no KH. Counters reset so numbering restarts at 1
		  	   // for this serial number.
		  	   ups = conn.prepareStatement(sInsert);
			   FcrNum = 0;
			   IcsNum = 0;
			   double actualOverdueCorp = gBill.getActualOverdueCorp();//实还本金
			   double actualInte = gBill.getActualInte();//实还利息
			   
			   // The business record loaded by put-out number supplies the business type and the
			   // currency used for account lookups. The bill's own currency fills the ccy column.
			   GjjBusinessInfo gBusinessInfo = GjjBusinessInfo.createGjjBusinessInfo(gBill.getPutOutNo(),conn);//创建申请对象
		   
			   // Becomes 1 when the related bill was posted on today's business date; in that case
			   // configured ICS rows are skipped while FCR rows are still written.
			   int flag = 0;//关联单据当日已入账标志
  		       String todBusinessDate = SystemConfig.getBusinessDate(); //系统的营业日期
  		       String bAccDate ="";
  		       StringBuilder bSql = new StringBuilder().append(" select AccDate from back_bill where BillNo = ? ");//入账表
  		       PreparedStatement bPs = conn.prepareStatement(bSql.toString());
  		       bPs.setString(1, gBill.getRelativeBillNo());
  		       ResultSet bRs = bPs.executeQuery();
  		       if(bRs.next()){
  		    	 bAccDate = DataConvert.toString(bRs.getString("AccDate"));
  		       }
  		       bRs.close();
  		       bPs.close();
  		       if(todBusinessDate.equals(bAccDate)){//关联单据当日已入账,flag = 1
  		    	 flag  = 1;
  		       }
			CreateLedger itl = new CreateLedger();
			//设置入账参数
			HashMap<String, AttributeField> inputField = new HashMap<String, AttributeField>();
			inputField = TransProvider.SetInputPara(inputField, "ActualOverdueCorp", actualOverdueCorp);
			// Expressions must use the key spelling "Actualinte" exactly as set here.
			inputField = TransProvider.SetInputPara(inputField, "Actualinte", actualInte);
			inputField = TransProvider.SetInputPara(inputField, "BusinessType", gBusinessInfo.getBusinessType());
			HashMap transEntryMap = GjjLedgerSubjectConfig.getTransactionCode("995001").getTransEntryLinkedHashMap();// 读取此类入账账务配置
			TransEntry tEntry = null;
			// Validity is checked before the amount is evaluated, so skipped entries never run
			// their amount expression.
			for (String sorlnx : (Set<String>) transEntryMap.keySet()) {
				tEntry = (TransEntry) transEntryMap.get(sorlnx);
				double tmpValue = 0.0d;// 借贷中间变量
				boolean validFlag = Expression.getExpressionValue(CreateLedger.getExpression(inputField, tEntry.getValidExpression()), null).booleanValue();
				if (!validFlag) {
					continue;
				}
				String rbankFlag = tEntry.getDigest();// 分支判断
				String drcrFlag = tEntry.getDirection(); // 借贷标志
				String accNo = "";
				// Team flag "201" posts to the bill's deduction account; any other flag resolves
				// the account through getGjjNo.
				if("201".equals(tEntry.getTeamFlag()))
				{
					accNo = bankFlag;
				}else
				{
					accNo = OrgInfoConfig.getGjjNo(orgId, tEntry.getSubjectNo(), gBusinessInfo.getCurrency(), tEntry.getTeamFlag());
				}
				
				tmpValue = Math.abs(Expression.getExpressionValue(CreateLedger.getExpression(inputField,tEntry.getAmount()),null).doubleValue());
				
				if ("ICS".equals(rbankFlag)) {
						   if(flag == 0)
						   {//关联单据非当日入账时才记ICS分录
								// This argument order gives ICS rows an empty tran_type and
								// Tran_Type_Sdb "2", while FCR rows below get tran_type "2". Both
								// sides carry "RCPM03" in Remark2 and 0 as Entry_Num.
								setIcsPS(ups,serialNo , "", tranDate, currency, drcrFlag, "R", accNo, tmpValue,
								    	   "\u516c\u79ef\u91d1\u51b2\u8fd8\u6b3e", "RCPM03" , 0,"2");
						   }
				} else if ("FCR".equals(rbankFlag)) {
					    setFcrPS(ups,serialNo , "2", tranDate, currency, drcrFlag, "R", accNo, tmpValue, "\u516c\u79ef\u91d1\u51b2\u8fd8\u6b3e", "RCPM03" , 0);//资金中心科目
				} else {
					// An unrecognised Digest aborts the run before the batch executes.
					throw new Exception("\u8bf7\u6b63\u786e\u914d\u7f6eTrans_Entry!");
				}
			}
		  ups.executeBatch();
		  ups.close();
		 
		  //更新分录数
		  String updSql=" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+ IcsNum + "' where seq_no = ? ";
		  PreparedStatement updFCPs = conn.prepareStatement(updSql);
		  updFCPs.setString(1, serialNo);
	   	  updFCPs.execute();
		  updFCPs.close();
		  FcrNum = 0;//重置fcr行计数器
		  IcsNum = 0;//重置ics行计数器
		conn.commit();
		sqlca.disConnect();
	
	   }catch (Exception ex) {
			// 断开连接并抛出异常
			sqlca.disConnect();
			throw ex;
		}
	 }
	
	 /**
	  * Calls the scheduler with code "5011" only for business type "1200110". In every case it
	  * sets the related bill to status '2' and this bill to '1' with the business date and
	  * transaction serial number. It does not commit.
	  */
	 public void HandTransScheduler(LoanObject loanObject,Connection conn) throws Exception{//此处注意确认流水号
		 BackBill gBill = (BackBill)loanObject;
		  //调用交易接口
		  if("1200110".equals(gBill.getBusinessType())) {
			  TransScheduler as = new TransScheduler(conn);
			  as.HandTransScheduler("5011",gBill.getBillNo(),SystemConfig.getBusinessDate(conn));
		  }	 
		  String sql = " update Back_Bill set BillStatus='2',AccDate = ? where BillNo = ? ";
		  PreparedStatement as2 = conn.prepareStatement(sql);
		  as2.setString(1, SystemConfig.getBusinessDate(conn));
		  as2.setString(2, gBill.getRelativeBillNo());
		  as2.execute();
		  as2.close();
	       sql = " update Back_Bill set BillStatus='1',AccDate= ?,SerialNo= ? where BillNo= ? ";
	  	   as2 = conn.prepareStatement(sql);
	  	   as2.setString(1, SystemConfig.getBusinessDate(conn));
	  	   as2.setString(2, gBill.getTransSerialNo());
	  	   as2.setString(3, gBill.getBillNo());
	  	   as2.execute();
	  	   as2.close();
	 }
	 
		//设定PS参数
		private void setFcrPS(PreparedStatement ups, String serialNo ,String tranType, String tranDate, String currency, String dcFlag,String rFlag,
		   		String cardNo, double tranAmount, String rmk1, String rmk2,int i) throws Exception {
		   		// Entry_Num receives the caller's int (0 from ReadyEntryData) until the count
		   		// update overwrites it. Entry_Serial_No is the incremented counter bound as a
		   		// string, and BankFlag is "PAB".
		   		FcrNum++;
		   		ups.setString(1, serialNo);
		   		ups.setString(2, tranType);
		   		ups.setString(3, tranDate);
		   		ups.setString(4, currency);
		   		ups.setString(5, dcFlag);
		   		ups.setString(6, rFlag);
		   		ups.setString(7, cardNo);
		   		ups.setDouble(8, tranAmount);
		   		ups.setString(9, rmk1);
		   		ups.setString(10, rmk2);
		   		ups.setInt(11, i);
		   		ups.setString(12, String.valueOf(FcrNum));
		   		ups.setString(13, "");
		   		ups.setString(14, "PAB");
		   		ups.addBatch();
		}
	 
		//设定PS参数
		private void setIcsPS(PreparedStatement ups, String serialNo,String tranType, String tranDate, String currency, String dcFlag,String rFlag,String cardNo, 
	   			double tranAmount, String rmk1, String rmk2,int i,String sdb) throws Exception {
	   		// Mirrors setFcrPS but uses its own counter, takes Tran_Type_Sdb from sdb and marks
	   		// the row "SDB".
	   		IcsNum++;
	   		ups.setString(1, serialNo);
	   		ups.setString(2, tranType);
	   		ups.setString(3, tranDate);
	   		ups.setString(4, currency);
	   		ups.setString(5, dcFlag);
	   		ups.setString(6, rFlag);
	   		ups.setString(7, cardNo);
	   		ups.setDouble(8, tranAmount);
	   		ups.setString(9, rmk1);
	   		ups.setString(10, rmk2);
	   		ups.setInt(11, i);
	   		ups.setString(12, String.valueOf(IcsNum));
	   		ups.setString(13, sdb);
	   		ups.setString(14, "SDB");
	   		ups.addBatch();
	    }
		
	
}
