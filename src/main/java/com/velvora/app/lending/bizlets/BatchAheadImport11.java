/*
 * Imports a repayment plan for one loan from the first sheet of a jxl workbook, reading pay dates
 * from column C exactly as written. After marking the batch flag '2', run reads the contract
 * number from H1 and the total from D6. For each sheet row from 9 on, it looks up the loan by
 * contract and, while loan_balance holds an open record, inserts a LoanBack_Status row and resets
 * payamount1 for the loan. Once any row is in, the last term and, for one lineid, the first term
 * are prorated by day count. Pay, maturity and begin dates are then updated, and finally commits,
 * or rolls back on any failure.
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

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

/**
 * 导入还款计划
 *
 */
public class BatchAheadImport11 extends Bizlet {
	
	/**
	 * The return value is "Success@<loan number>@<D6 total>" whenever the method returns normally;
	 * failures are rolled back and surface as an exception with a prefixed message instead.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		String sBatchNo = (String)this.getAttribute("SerialNo");
		if (sBatchNo == null) sBatchNo = "";
		
		String sSql = "",sFullPath = "",sErrorMsg1 = "",sErrorMsg2="",sDetailSerialNo = "",sReturn="",sMinPlanDate ="",sPutOutNo="",sReturnMsg = "",sLoanNo="";
		
		double dPayAmount= 0.0;
		// 获取导入文件的存放路径
		sSql = "select FullPath from BUSINESS_PL_BATCH where BatchNo=?";
		sFullPath = queryString(Sqlca,sSql,sBatchNo);
		if(sFullPath == null) sFullPath = "";
		// 更新导入文件状态为“正在导入数据：2”
		sSql = "update business_pl_batch set flag ='2' where BatchNo=?";
		// Issued outside the try, so it runs even when the file fails to open; the commit or
		// rollback in finally decides whether it stays.
		executeUpdate(Sqlca,sSql,new String[]{sBatchNo});
		
		boolean bImportFlag = false;
		boolean bHasNextRow = false;// 是否插入过还款计划
		
		WorkbookSettings ws  = null;
		File fi = null;
		InputStream fis = null;
		Workbook wb = null;
		jxl.Sheet sheet = null;
		String sTerm="",sContractNo="";
		double dPayOverduetInte,dPayAvoirdpe;
		String sPayDate = "",sAmount = "";
		String sOrgID = "",sCurrency = "";
		
		try{
			ws = new WorkbookSettings();
			ws.setEncoding( "utf-8");
			//创建输入file对象，将excel文件加载到输入流
			fi = new File(sFullPath);
			fis = new FileInputStream(fi);
			// 获得excel文件
			wb = Workbook.getWorkbook(fis,ws);
			
			sheet = wb.getSheet(0);
			
			//合同号
			sContractNo = getRelativeString(sheet,"H",1);
			//获得合同汇总金额
			sAmount = (getRelativeString(sheet,"D",6)).replace(",", "");
			
			// Plan rows start at A1 row 9 and stop at getRows()-1, leaving the last sheet row
			// unread.
			for(int i=9;i<sheet.getRows();i++)
			{
				//期次
				sTerm = getRelativeString(sheet,"B",i);
				//还款日期
				sPayDate = getRelativeString(sheet,"C",i);
				if(i==9)
				{
					// Only the first plan row sets sLoanNo, taking the C9 text from index 8
					// onward; for example 2016/05/20 gives 20. Text shorter than 8 characters
					// throws and aborts the import.
					sLoanNo=sPayDate.substring(8);
				}
				//逾期本金
				dPayOverduetInte = DataConvert.toDouble(getRelativeString(sheet,"E",i).replaceAll(",", ""));
				//应收利息
				dPayAvoirdpe =DataConvert.toDouble(getRelativeString(sheet,"F",i).replaceAll(",", ""));
				//查找出借据号
				sSql = "select serialno from business_putout where uplserialno=?";
				// The loan number is the same on every row, since H1 is read once before the loop.
				sPutOutNo = DataConvert.toString(queryString(Sqlca,sSql,sContractNo));
				//查找出借据中的本金余额
				sSql = " select payamount1,orgid,currency from loan_balance where putoutno = '"+sPutOutNo+"' and loanstatus in('0','1') ";
				ASResultSet rs1 = Sqlca.getASResultSet(sSql);
				// A row whose loan has no loan_balance record in status '0' or '1' is dropped
				// silently.
				if(rs1.next())
				{
					dPayAmount = rs1.getDouble("payamount1");
			 		sOrgID = rs1.getString("orgid");
			 		sCurrency = rs1.getString("currency");
					//插入还款计划
			 		sSql = "Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod)"+
		                    	"  Values(?,?,'0',?,?,?,?,?,'0','5') ";
			 		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
			 		try
			 		{
			 			ps.setString(1, sPutOutNo);
			 			ps.setString(2, sTerm);
			 			// The pay date is bound unconverted, so the stored format is whatever
			 			// column C holds.
			 			ps.setString(3, sPayDate);
			 			ps.setDouble(4, dPayOverduetInte);
			 			ps.setDouble(5, dPayAvoirdpe);
			 			ps.setString(6, sOrgID);
			 			ps.setString(7, sCurrency);
			 			ps.executeUpdate();
			 		}
			 		finally
			 		{
			 			ps.close();
			 		}
		 			//更新打印还款计划表中本金余额字段
		 			sSql = " update loanback_status set payamount1='"+dPayAmount+"' where putoutno='"+sPutOutNo+"' ";
		 			// Overwrites payamount1 for all plan rows of the loan with the current
		 			// balance; later steps replace the first and last terms.
		 			Sqlca.executeSQL(sSql);
		 			bHasNextRow = true;
				}
				rs1.getStatement().close();
			}
			// dPayAmount here is the balance read on the last inserted row.
			if(bHasNextRow)
			{
				//按实际天数重算首期和末期的本金余额字段
				sSql = "select bp.putoutdate as PutOutDate from business_putout bp where bp.lineid='RL20160418000001' and bp.serialno='"+sPutOutNo+"' ";
				// Term 1 is prorated only for loans whose lineid matches this literal.
				ASResultSet rs1 = Sqlca.getASResultSet(sSql);
			 	if(rs1.next())
			 	{
			 		//首期金额=本金余额*(放款日至首期还款日天数)/30
			 		String sPutOutDate=rs1.getString("PutOutDate");
			 		String sMinTerm = DataConvert.toString(Sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+sPutOutNo+"'"));
			 		int i=DateTools.getDays(sPutOutDate, sMinTerm);
			 		// The day count from the put-out date to the term-1 pay date is divided by 30;
			 		// for example a balance of 12000 and 15 days give 12000*15/30 = 6000.00.
			 		double dAheadPayAmount=dPayAmount*i/30;
			 		dAheadPayAmount=NumberTools.round(dAheadPayAmount,2);
			 		//更新打印还款计划表中本金余额字段
		 			sSql = " update loanback_status set payamount1='"+dAheadPayAmount+"' where sterm='1' and putoutno='"+sPutOutNo+"' ";
		 			Sqlca.executeSQL(sSql);
			 	}
			 	rs1.close();
			 	
			 	//末期金额=本金余额*(上期还款日至末期还款日天数)/30
			 	sSql="select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+sPutOutNo+"'";
		 		// Finds the pay date of the term numbered one less than the term with the latest
		 		// pay date. Together with the latest pay date from the next query, the day gap
		 		// prorates the last term for any lineid.
		 		sPayDate = DataConvert.toString(Sqlca.getString(sSql));
		 		sSql="select paydate from (select * from LoanBack_Status order by paydate desc) where rownum =1 and putoutno='"+sPutOutNo+"' ";
		 		String sMaxTerm = DataConvert.toString(Sqlca.getString(sSql));
			 	
			 	int i=DateTools.getDays(sPayDate, sMaxTerm);
			 	double dAheadPayAmount=dPayAmount*i/30;
		 		dAheadPayAmount=NumberTools.round(dAheadPayAmount,2);
			 	//更新打印还款计划表中本金余额字段
		 		sSql = " update loanback_status set payamount1='"+dAheadPayAmount+"' where paydate='"+sMaxTerm+"' and putoutno='"+sPutOutNo+"' ";
		 		// Targets the last term by pay date, so any row of this loan with that date
		 		// changes.
		 		Sqlca.executeSQL(sSql);
			}
			//更新下次还款日
			sSql = " update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+sPutOutNo+"' ";
		 	// Runs even if nothing was inserted; the subqueries then look only at rows already
		 	// stored for the loan.
		 	Sqlca.executeSQL(sSql);
		 	//更新到期日
		 	sSql = " update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+sPutOutNo+"' ";
		 	Sqlca.executeSQL(sSql);
		 	//更新借据表
		 	sSql = " update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+sPutOutNo+"' ";
		 	Sqlca.executeSQL(sSql);
			//更新放款日还本日
			updateBeginDate(Sqlca,sLoanNo,sPutOutNo);
			bImportFlag = true;
			
		}catch(Exception e){
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入机构乙还款计划失败："+e.getMessage());
		}finally
		{
			if(wb !=null) wb.close();
			if(fis !=null) fis.close();
			if(bImportFlag)
			{
				Sqlca.conn.commit();
				sReturnMsg= "Success@"+sPutOutNo;
			}
			else
			{
				Sqlca.conn.rollback();
				sReturnMsg= "false@"+sPutOutNo;
			}
			
		} 
		sReturn = sReturnMsg+"@"+sAmount;
		return sReturn;
	}
	/**
	 * A1-style lookup: "E"+9 names cell E9, and the cell text is trimmed.
	 */
	private String getRelativeString(jxl.Sheet sheet,String sCol,int iRow) {

		return sheet.getCell(sCol+iRow).getContents().trim();
	}

	/**
	 * Drops the first byte of the platform-charset bytes and decodes the remainder; null or "" is
	 * returned as given.
	 */
	public String cutOneByte(String sString){
		if(sString==null||sString.equals("")) return sString; 
		byte [] bytes = sString.getBytes();
		byte [] newBytes = new byte[bytes.length-1];
		for(int i=1;i<bytes.length;i++)
		{
			newBytes[i-1]=bytes[i];
		}
		sString = new String(newBytes);
		return sString;
	}
	/**
     * 更新放款日还本日
 */
	public void updateBeginDate(Transaction sqlca,String sLoanNo,String sPutOutNo) throws Exception
    {
        // Writes sLoanNo to begindate in business_putout and loan_balance for the loan.
        String sSql=null;
        //更新借据表
        sSql = "update business_putout set begindate = ? where serialno = ?";
        executeUpdate(sqlca,sSql,new String[]{sLoanNo,sPutOutNo});
        //更新出账表
        sSql = "update loan_balance set begindate = ? where putoutno = ?";
        executeUpdate(sqlca,sSql,new String[]{sLoanNo,sPutOutNo});
    }

	/**
	 * Runs a single-parameter query and returns the first column of the first row, or null if
	 * there is none.
	 */
	private String queryString(Transaction sqlca,String sSql,String sParam) throws Exception
	{
		PreparedStatement ps = sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sParam);
			ResultSet r = ps.executeQuery();
			try {
				return r.next() ? r.getString(1) : null;
			} finally {
				r.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Each array element is bound as a string at position i+1, and the affected-row count is
	 * returned.
	 */
	private int executeUpdate(Transaction sqlca,String sSql,String[] params) throws Exception
	{
		PreparedStatement ps = sqlca.conn.prepareStatement(sSql);
		try {
			for(int i=0;i<params.length;i++) ps.setString(i+1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
