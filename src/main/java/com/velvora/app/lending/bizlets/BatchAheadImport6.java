/*
 * Imports a repayment schedule from the first sheet of an Excel workbook whose path is stored on a
 * batch record, and attaches it to the loan that the sheet's agreement number resolves to. run
 * reads the header cells, then walks the schedule rows from row 12, checks each row against the
 * loan record and inserts one LoanBack_Status row per period. After the loop it updates the next
 * payment date, maturity and begin date from the inserted schedule. querySingle and executeBound
 * do the bound SQL, all on the connection that run commits or rolls back once at the end.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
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

public class BatchAheadImport6 extends Bizlet {

	/**
	 * 导入还款计划，形式为汉口银行信贷系统；
	 */
	public Object run(Transaction Sqlca) throws Exception {

		String SerialNo = (String)getAttribute("SerialNo"); //批次号
		if(SerialNo == null) SerialNo = "";
		String FullPath = "";//File路径
		String Custom = "";//客户姓名
		String UpSerialNo = "";//提前还款协议号
		String FirstPayDay = "";//第一期还款日
		String SecondPayDay = "";//第二期还款日
		String ContractNo = "";//合同号
		String LianRsNo = "";//借据号
		String StartDate = "";//开始日期
		double payAmount = 0;   //贷款发放金额
		// A missing batch path becomes an empty string, so opening the file inside the try fails
		// and the import takes the rollback path instead of a null error.
		FullPath = querySingle(Sqlca, "select FullPath from BUSINESS_PL_BATCH where BatchNo=?", SerialNo);
		if(FullPath==null)FullPath="";
		// The batch flag is written on the same connection that the finally block later commits or
		// rolls back together with the schedule.
		executeBound(Sqlca, "update business_pl_batch set flag ='2' where BatchNo=?", SerialNo);
		boolean Flag = false;
		String CheckAmount = "";//贷款金额
		String returnFlag;
		InputStream is = null;
		Workbook rwb = null;
		try {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
			WorkbookSettings workbookSettings = new WorkbookSettings();  
			workbookSettings.setEncoding("utf-8");
			File file = new File(FullPath);	
			is = new FileInputStream(file);
			rwb = Workbook.getWorkbook(is,workbookSettings);
			Sheet rs1 = rwb.getSheet(0);
			int rows =rs1.getRows();
			UpSerialNo = getRelativeString(rs1,"A", 4);//协议编号
			Custom = getRelativeString(rs1,"B",4);//客户姓名
			CheckAmount=getRelativeString(rs1,"B",6);//贷款金额
			// Keeps the text between the full-width colon and the unit character and drops
			// thousands separators, e.g. "贷款金额：10,000.00元" becomes "10000.00"; if the unit
			// character is absent, substring throws and the whole import is rolled back.
			CheckAmount=CheckAmount.substring(CheckAmount.indexOf("：")+1,CheckAmount.indexOf("元")).replace(",","");//主要是去掉：等特殊字符
			CheckAmount=CheckAmount.trim();
			// Schedule rows start at row 12 and stop at the first row whose column A reads "合计",
			// or at the sheet's last row if that label never appears.
			for(int i=12;i<=rows;i++){
				String serialNo = getRelativeString(rs1, "A", i);
				if(serialNo.equals("合计")){
					break;
				}else{
					String payDate = getRelativeString(rs1, "B", i);
					if(i==12){
						// Only the first schedule row sets the begin date, keeping just the day
						// part of the yyyy/MM/dd form, e.g. "2016/03/15" gives "15".
						StartDate = sdf.format(sdf.parse(payDate)).substring(8);
					}					
					String payOverDueCorp = getRelativeString(rs1, "D", i);
					String payInte = getRelativeString(rs1, "E", i);					
					// The loan number is looked up again for every row from the same agreement
					// number, so after the loop LianRsNo holds the loan used by the final updates.
					LianRsNo = DataConvert.toString(querySingle(Sqlca, "select serialno from business_putout where uplserialno=?", UpSerialNo));
					String CustomerName = DataConvert.toString(Sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+LianRsNo+"'"));
					payDate = sdf.format(sdf.parse(payDate));
					// One mismatched customer name aborts the whole file, not just the row.
					if(!CustomerName.equals(Custom)){
						throw new Exception("客户姓名不一致！");
					}
					
					if(!DateTools.checkImportDate(payDate)){
						throw new Exception("导入还款计划应还日期格式有误！");	
					}
					
					ASResultSet rsLsx = Sqlca.getASResultSet(" select payamount1,orgid,currency from loan_balance where putoutno = '"+LianRsNo+"' and loanstatus in('0','1') ");
					// Without an active loan_balance row (status '0' or '1'), the sheet row is
					// skipped with no error and nothing is inserted for it.
					if(rsLsx.next()){
						double payamount1 = rsLsx.getDouble("payamount1");
						String orgid = rsLsx.getString("orgid");
						String currency = rsLsx.getString("currency");						
						
						executeBound(Sqlca, "Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod) "
											+ " Values(?,?,'0',?,?,?,?,?,'0','5') ",
											LianRsNo, serialNo, payDate, payOverDueCorp, payInte, orgid, currency);
						
						// Copies the loan's payamount1 onto every schedule row of the loan except
						// term '999', including rows inserted on earlier passes.
						Sqlca.executeSQL(" update loanback_status set payamount1='"+payamount1+"' where putoutno='"+LianRsNo+"' and sterm<>'999' ");
					}
					rsLsx.getStatement().close();
					
				}
				
			}
			// Next payment date comes from the unpaid term-1 row, and both maturity dates from the
			// latest unpaid pay date, so these must run after every schedule row is inserted.
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+LianRsNo+"' ");
				
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+LianRsNo+"' ");
			
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+LianRsNo+"' ");
			
			//修改开始日期
			updateBeginDate(Sqlca,StartDate,LianRsNo);
			Flag = true;
		} catch (Exception e) {
			
			// Any failure undoes the batch flag and the inserted rows, then rethrows with the
			// original message appended.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入汉口银行还款计划失败："+e.getMessage());			
		} finally{
			if(rwb!=null)rwb.close();
			if(is!=null)is.close();//<B>调用关闭方法流操作</B>
			// Flag is set only after the last update succeeds, so commit happens only on a
			// complete import; otherwise the connection is rolled back here as well.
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
		// A successful import returns something like "Success@<loan number>@10000.00", with the
		// cleaned amount from cell B6 last.
		return returnFlag+"@"+CheckAmount;
	}

	/**
	 * Builds an A1-style reference from column letters and a 1-based row, e.g. "B" and 6 give
	 * "B6", and returns the trimmed cell text.
	 */
	private String getRelativeString(Sheet rs ,String columnNum,int currentRowNum) {
		return rs.getCell(columnNum+currentRowNum).getContents().trim();	
	}

	/**
	 * Binds one string parameter and returns the first column of the first row, or null when the
	 * query finds nothing; the result set and statement are closed either way.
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
	 * Binds each value as a string at positions 1, 2, … in argument order, so the count must match
	 * the placeholders in sql.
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
	 * Drops the first byte of the string's default-charset encoding and rebuilds a string, e.g.
	 * "abc" gives "bc"; it works on bytes, not characters, and returns null or empty input
	 * unchanged.
	 */
	public String cutOneByte( String srcString ) {
		  if(srcString == null || srcString.equals("")){
		   return srcString;
		  }
		  String result = "";
		  byte[] bt;
		  
		  bt = srcString.getBytes();
		  byte[] bs = new byte[bt.length-1];
		  for( int i = 1; i < bt.length; i++ )
		   bs[i-1] = bt[i];

		  result = new String( bs );   
		  
		  return result;
	}
	/**
	 * Writes the same begin date to the putout record and the loan balance so the two tables
	 * agree.
	 */
	public void updateBeginDate(Transaction Sqlca,String StartDate,String LianRsNo) throws Exception{
		executeBound(Sqlca, "update business_putout set begindate = ? where serialno = ?", StartDate, LianRsNo);
		executeBound(Sqlca, "update loan_balance set begindate = ? where putoutno = ?", StartDate, LianRsNo);
	}
	
}
