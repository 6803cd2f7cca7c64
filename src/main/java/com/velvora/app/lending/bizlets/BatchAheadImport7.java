/*
 * Imports a repayment schedule from the first sheet of an Excel workbook named by a batch record
 * and attaches it to the loan that the sheet's agreement number resolves to. run reads the
 * agreement number and customer name from row 2 and inserts one LoanBack_Status row per sheet row.
 * It then recalculates the first and last period amounts from day counts and refreshes the next
 * payment date, maturity, loan term and begin date across several loan tables. querySingle and
 * executeBound run the bound SQL. Everything shares the one connection that run commits or rolls
 * back at the end.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class BatchAheadImport7 extends Bizlet {

	/**
	 * 导入九江银行协议。
	 */
	public Object run(Transaction Sqlca) throws Exception {

		String SerialNo = (String)getAttribute("SerialNo");//批次号
		if(SerialNo == null) SerialNo = "";
		String FullPath = "";//File路径
		String CustomCard1="";//客户姓名
		String Custom = "";//客户号码
		String UpSerialNo = "";//提前还款协议号
		String FirstPayDay = "";//第一期还款日
		String SecondPayDay = "";//第二期还款日
		String ContractNo = "";//合同号
		String LianRsNo = "";//借据号
		String StartDate = "";//开始日期
		double payAmount = 0;   //贷款余额表中的payamount1
		FullPath = querySingle(Sqlca, "select FullPath from BUSINESS_PL_BATCH where BatchNo=?", SerialNo);
		// An empty path makes the file open fail inside the try, which sends the import down the
		// rollback path.
		if(FullPath==null)FullPath="";
		executeBound(Sqlca, "update business_pl_batch set flag ='2' where BatchNo=?", SerialNo);
		boolean Flag = false;
		String returnFlag = "false";
		InputStream is = null;
		Workbook rwb = null;
		try {
			WorkbookSettings workbookSettings = new WorkbookSettings();  
			workbookSettings.setEncoding("utf-8");
			File file = new File(FullPath);	
			is = new FileInputStream(file);
			rwb = Workbook.getWorkbook(is,workbookSettings);
			Sheet rs1 = rwb.getSheet(0);
			int rows =rs1.getRows();
			// Cells I2 and J2 on the first schedule row also carry the agreement number and
			// customer name, so row 2 is both a header source and period 1.
			UpSerialNo = getRelativeString(rs1,"I", 2);//协议编号
			CustomCard1 = getRelativeString(rs1, "J", 2);
			CustomCard1=CustomCard1.trim();
			boolean isNotNull = false;
			// Every row from 2 to the last is treated as a period; there is no closing total row
			// to stop on.
			for(int i=2;i<=rows;i++){
				String serialNo = getRelativeString(rs1, "A", i);//期次
				String payDate = getRelativeString(rs1, "C", i);//应还款日期
				SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
				sdf.parse(payDate);
				// Dates arrive as yyyyMMdd and are stored as yyyy/MM/dd, e.g. "20160315" becomes
				// "2016/03/15", and row 2 keeps the day "15" as the begin date.
				payDate = new SimpleDateFormat("yyyy/MM/dd").format(sdf.parse(payDate));
				if(i==2){
					StartDate = payDate.substring(8);
				}
				
				String payOverDueCorp = getRelativeString(rs1, "D", i).replaceAll(",", "");//应还本金
				String payInte = getRelativeString(rs1, "E", i).replaceAll(",", "");				
				LianRsNo = DataConvert.toString(querySingle(Sqlca, "select serialno from business_putout where uplserialno=?", UpSerialNo));
				String CustomerName = DataConvert.toString(Sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+LianRsNo+"'"));
				
				if(!CustomerName.equals(CustomCard1)){
					throw new Exception("客户姓名不一致！");	
				}
			
				if(!DateTools.checkImportDate(payDate)){
					throw new Exception("导入九江银行还款计划日期格式有误!");	
				}
				
				ASResultSet rsLsx = Sqlca.getASResultSet(" select payamount1,orgid,currency from loan_balance where putoutno = '"+LianRsNo+"' and loanstatus in('0','1') ");
				if(rsLsx.next()){
					// payAmount is overwritten on each matched row, so the later recalculations
					// use the value read on the last matched row.
					payAmount = rsLsx.getDouble("payamount1");
					String orgid = rsLsx.getString("orgid");
					String currency = rsLsx.getString("currency");						
					
					executeBound(Sqlca, "Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod) "
										+ " Values(?,?,'0',?,?,?,?,?,'0','5') ",
										LianRsNo, serialNo, payDate, payOverDueCorp, payInte, orgid, currency);
					
					// Copies payamount1 onto every schedule row of the loan, including term '999'
					// if present, before the first and last periods are recalculated below.
					Sqlca.executeSQL(" update loanback_status set payamount1='"+payAmount+"' where putoutno='"+LianRsNo+"' ");

					// Records that at least one row found an active loan balance; without that,
					// the period recalculation is skipped.
					isNotNull = true;
				}
				rsLsx.getStatement().close();
					
			}
			
			if(isNotNull){
				//第一期按放款日到第一期还款日的天数重算
				ASResultSet rs2 = Sqlca.getASResultSet("select bp.putoutdate as PutOutDate from business_putout bp where  bp.lineid='RL20151110000001' and bp.serialno='"+LianRsNo+"' ");
				// The first-period amount is recalculated only for putouts under this one line id;
				// other loans keep the copied payamount1.
				if(rs2.next()){
					
					// Scales payAmount by the DateTools.getDays count from putout date to the
					// term-1 pay date over 30 and rounds to 2 places, e.g. 300 over 45 days gives
					// 450.00.
					double FirstPayInte = (NumberTools.round((payAmount*(DateTools.getDays(rs2.getString("PutOutDate"),DataConvert.toString(Sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+LianRsNo+"'")))) /30.0),2));
					Sqlca.executeSQL(" update loanback_status set payamount1='"+FirstPayInte+"' where sterm='1' and putoutno='"+LianRsNo+"' ");
				}
				rs2.close();
	
				//以下处理最后一期利息
				String PaydateStart = DataConvert.toString(Sqlca.getString("select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+LianRsNo+"'"));  
				String Paydate = DataConvert.toString(Sqlca.getString("select paydate from (select * from LoanBack_Status order by paydate desc) where rownum =1 and putoutno='"+LianRsNo+"' "));
				
				// Uses the same formula for the last period, e.g. 300 over 31 days gives 310.00,
				// written to the row with the latest pay date.
				double payinte = (NumberTools.round((payAmount*(DateTools.getDays(PaydateStart,Paydate)) /30.0) ,2));
				
				Sqlca.executeSQL(" update loanback_status set payamount1='"+payinte+"' where paydate='"+Paydate+"' and putoutno='"+LianRsNo+"' ");
			}
			
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+LianRsNo+"' ");
			
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+LianRsNo+"' ");
			
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+LianRsNo+"' ");
			
			//根据还款计划，修改期限
			String sterm = Sqlca.getString("select max(ll.Sterm) from loanback_status ll where ll.putoutno='"+LianRsNo+"' and ll.payoffflag='0'");
			executeBound(Sqlca, " update loan_balance lb set  lb.LOANTERM= ? , lb.cterm= ?   where lb.putoutno= ? ", sterm, sterm, LianRsNo);
			executeBound(Sqlca, " update business_putout lb set  lb.LOANTERM= ?   where lb.serialno= ? ", sterm, LianRsNo);
			// The contract is reached through loan_balance.contractserialno, and the application
			// through the contract's RELATIVESERIALNO, so both depend on those links already
			// existing.
			executeBound(Sqlca, " update business_contract lb set  lb.LOANTERM= ?   where lb.serialno  in  (select  contractserialno  from  loan_balance  where  putoutno = ?) ", sterm, LianRsNo);
			executeBound(Sqlca, " update business_apply lb set  lb.LOANTERM= ?   where lb.serialno  in (select  RELATIVESERIALNO  from  business_contract  where  serialno in  (select  contractserialno  from  loan_balance  where  putoutno = ?)  ) ", sterm, LianRsNo);
			
			updateBeginDate(Sqlca,StartDate,LianRsNo);//修改开始日期
			Flag = true;
		} catch (Exception e) {
			// Rolls back all of this run's database writes and rethrows, keeping the cause's
			// message.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入九江银行还款计划失败："+e.getMessage());
			
		} finally{
			if(rwb!=null)rwb.close();
			if(is!=null)is.close();//<B>调用关闭方法流操作</B>
			// Commit happens only when every step reached Flag = true; the return value is
			// "Success@" or "false@" plus the loan number, with no amount appended.
			if(Flag)
			{
				Sqlca.conn.commit();
				returnFlag = "Success@"+LianRsNo;
			}	
			else
			{
				Sqlca.conn.rollback();
				returnFlag = "false@"+LianRsNo;
			}	   
		} 
		return returnFlag;
	}

	/**
	 * Turns a column letter and 1-based row into a reference such as "C2" and returns the trimmed
	 * cell text.
	 */
	private String getRelativeString(Sheet rs ,String columnNum,int currentRowNum) {
		return rs.getCell(columnNum+currentRowNum).getContents().trim();	
	}

	/**
	 * Returns the first column of the first row for a one-parameter query, or null when none
	 * match, closing the result and statement in either case.
	 */
	private String querySingle(Transaction Sqlca, String sql, String value) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, value);
			ResultSet result = ps.executeQuery();
			try {
				return result.next() ? result.getString(1) : null;
			} finally {
				result.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds the values as strings in order starting at index 1 and runs one update.
	 */
	private void executeBound(Transaction Sqlca, String sql, String... values) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Sets the same begin date on both the putout and the loan balance for the loan.
	 */
	public void updateBeginDate(Transaction Sqlca,String StartDate,String LianRsNo) throws Exception{
		executeBound(Sqlca, "update business_putout set begindate = ? where serialno = ?", StartDate, LianRsNo);
		executeBound(Sqlca, "update loan_balance set begindate = ? where putoutno = ?", StartDate, LianRsNo);
	}
}
