/*
 * Imports a repayment schedule from the first sheet of the Excel file whose path is stored on the
 * batch row. It writes one LoanBack_Status row per sheet row for the loan reached through the
 * package serial number in cell F1. After the rows are read, the first and last terms get amounts
 * prorated by day count. The loan's next pay date, maturity dates and begin date are then
 * refreshed from the new schedule. Everything commits once at the end; a failure is rolled back
 * and rethrown with a message.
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

/**
 * 从Excel导入还款计划
 */
public class BatchAheadImportJZZL extends Bizlet
{

	public Object run(Transaction Sqlca) throws Exception
	{
		String sBatchNo = (String)this.getAttribute("SerialNo");
		if(sBatchNo==null) sBatchNo="";
		String FullPath = "";//文件路径
		String PaymentWay = "";//还款方式
		String AccDateStr = "";//记账日期
		String Amount = "";//金额
		String PutOutSerialNo = "";//借据合同号
		String Uplserialno = "";//封包序列号
		String firstPayDate="";//首期还款日期
		double payamountall=0;//每期还款金额
		//获取文件路径
		PreparedStatement psPath = Sqlca.conn.prepareStatement("select FullPath from BUSINESS_PL_BATCH where BatchNo=?");
		psPath.setString(1, sBatchNo);
		ResultSet rs = psPath.executeQuery();
    	if(rs.next()){
    		FullPath = rs.getString("FullPath");    		
    	}
    	rs.close();   
    	
    	if(FullPath==null) FullPath = "";
    	//更新批量表为正在进行中的状态
    	psPath.close();
    	// Flag '2' marks the batch as in progress before the file is opened.
    	runUpdate(Sqlca, "update business_pl_batch set flag ='2' where BatchNo=?", sBatchNo);
    	
		boolean fag = false;//判断上传结果是否成功 
		boolean flagOne=false; //判断导入还款计划是否成功 
		
		InputStream is = null;
		Workbook wb = null;
		String sReturn;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");//格式化时间
			
			WorkbookSettings ws = new WorkbookSettings();
			ws.setEncoding("utf-8");
			File file = new File(FullPath);
			is = new FileInputStream(file);
			wb = Workbook.getWorkbook(is, ws);
			// Cell F1 of this sheet holds the package serial number that ties the sheet to a
			// business_putout row through its uplserialno.
			Sheet sheet1 = wb.getSheet(0);
			
			//获取封包后的序列号
			Uplserialno = getRelativeString(sheet1, "F", 1);
			
			int rowCount = 7;
			  // Cell references are 1-based, so "A" plus getRows() names the last row, and rows 7
			  // through it are read unless the total row comes first.
			  while(rowCount<=sheet1.getRows()){
				  String StringAdd = getRelativeString(sheet1, "A", rowCount).trim();//判断截止
				  System.out.println(StringAdd);
				  // A row whose column A contains the total label ends the schedule, and that row
				  // itself is not imported.
				  if(StringAdd.contains("　合计")||StringAdd.equals("　合计")||StringAdd==("　合计"))
				  {
					  break;
				  }
				  String STerm = StringAdd;
				  String actindate = getRelativeString(sheet1, "B", rowCount);//获取还款日期
				  String payoverduecorp =getRelativeString(sheet1, "D", rowCount).replaceAll(",", "");//逾期本金
				  String payinte = getRelativeString(sheet1, "E", rowCount).replaceAll(",", "");//利息
				  
				  // The same putout serial number is looked up on every row, because F1 does not
				  // change inside the loop.
				  PutOutSerialNo = DataConvert.toString(queryFirstString(Sqlca, "select serialno from business_putout where uplserialno=?", Uplserialno));
				   
				  // Parsing and then formatting normalizes the date, so "2016/3/5" becomes
				  // "2016/03/05". Text that does not parse throws and aborts the whole import.
				  AccDateStr = sdf.format(sdf.parse(actindate));//记账日期
				
				  if(rowCount==7)
				  {
					  // Only the first data row sets firstPayDate, and it keeps just the day of
					  // month: "2016/03/05".substring(8) is "05".
					  firstPayDate=AccDateStr.substring(8);//首期还款日
				  }
				  
				  if(!DateTools.checkImportDate(AccDateStr)){
					  throw new Exception("导入还款计划应还日期格式有误！");
				  }
				 
				  //判断该借据号是否存在，若存在插入表
				  String sSql = " select payamount1,orgid,currency from LOAN_BALANCE where putoutno = ? and loanstatus in('0','1') ";
				  PreparedStatement psBalance = Sqlca.conn.prepareStatement(sSql);
				  psBalance.setString(1, PutOutSerialNo);
				  ResultSet asr = psBalance.executeQuery();
				  // A term is written only when a LOAN_BALANCE row with loanstatus '0' or '1'
				  // exists; otherwise the row is skipped silently.
				  if(asr.next())
				  {
					  payamountall = asr.getDouble("payamount1");
					  //复制计划表中的值为实际表中的值
					  String Orgid = asr.getString("orgid");
					  String Currency = asr.getString("currency");
					  String sql = "Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod)  Values(?,?,'0',?,?,?,?,?,'0','5') ";
					  runUpdate(Sqlca, sql, PutOutSerialNo, STerm, AccDateStr, payoverduecorp, payinte, Orgid, Currency);
					  // This sets every schedule row of the loan to the balance's payamount1, so
					  // all terms start at the same amount before the first and last are prorated.
					  runUpdate(Sqlca, " update loanback_status set payamount1=? where putoutno=? ", String.valueOf(payamountall), PutOutSerialNo);
					  flagOne=true;
				  }
				  asr.getStatement().close();
				  rowCount++;
			  }
		
			  if(flagOne)
			  {
				  // The first term is prorated only for putouts under the fixed line id in this
				  // query; any other loan keeps the flat amount.
				  String sSql = "select bp.putoutdate as PutOutDate from business_putout bp where  "
			  		        + "bp.lineid='RL20151127000001'  "
			  		        + "and bp.serialno=? ";
				  PreparedStatement psPutout = Sqlca.conn.prepareStatement(sSql);
				  psPutout.setString(1, PutOutSerialNo);
				  ResultSet asr=psPutout.executeQuery();
				  if(asr.next())
				  {
					  //计算并更新第一期还款金额
					  String PutOutDate=asr.getString("PutOutDate");
					  String firstControlDate = DataConvert.toString(queryFirstString(Sqlca, "select paydate from loanback_status where sterm='1' and putoutno=?", PutOutSerialNo));//利率计算截止日期
					  int daysfirst =DateTools.getDays(PutOutDate,firstControlDate);	//系统计算第一期天数			  
					  // The amount is the per-term amount times the days from the putout date to
					  // the first pay date, divided by 30 and rounded to two places: 300 × 45 / 30
					  // = 450.00.
					  double amountFirst=NumberTools.round(payamountall*daysfirst/30, 2);//金额四舍五入保留两位小数
					  //第1期 
					  runUpdate(Sqlca, " update loanback_status set payamount1=? where sterm='1' and putoutno=? ", String.valueOf(amountFirst), PutOutSerialNo);
				  }
				  asr.close();
				  psPutout.close();
				  
				  
				  String lastPayDate = DataConvert.toString(queryFirstString(Sqlca, "select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno=?", PutOutSerialNo));//倒数第二期            
				  String lastlastPayDate = DataConvert.toString(queryFirstString(Sqlca, "select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno=? ", PutOutSerialNo));//参考值即最后一次还款日期 
				  int days = DateTools.getDays(lastPayDate,lastlastPayDate);//系统计算最后一期天数
				  // The last term is prorated the same way over the days between the two dates
				  // queried above, and the update hits every row of this loan on lastlastPayDate.
				  double amount = NumberTools.round(payamountall*days/30,2);//金额四舍五入保留两位小数            
				  
				  //最后一期
				  runUpdate(Sqlca, " update loanback_status set payamount1=? where paydate=? and putoutno=? ", String.valueOf(amount), lastlastPayDate, PutOutSerialNo);
			  }
			  
			  // These updates run even when no term was inserted. The next pay date comes from
			  // unpaid term 1, and both maturity dates come from the latest unpaid pay date.
			  String    UpdateTempSql  =  " update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno=? ";
	    	  runUpdate(Sqlca, UpdateTempSql, PutOutSerialNo);
	    	  UpdateTempSql  =  " update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno=? ";
	    	  runUpdate(Sqlca, UpdateTempSql, PutOutSerialNo);
	    	  UpdateTempSql  =  " update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno=? ";
	    	  runUpdate(Sqlca, UpdateTempSql, PutOutSerialNo);
		      //还款计划导入成功后,更新起始日
			  updateBeginDate(Sqlca, firstPayDate, PutOutSerialNo);
			  fag = true; 
		}
		catch (Exception e)
		{
			// The exception is rethrown with the cause's message, so the caller sees the failure
			// as an exception after the finally block has rolled back.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入焦作中旅银行还款计划失败："+e.getMessage());
		}finally
		{
			if(wb!=null) wb.close();
			if(is!=null) is.close();
			
			// fag turns true only after every step has succeeded. The commit therefore covers the
			// status flag, the inserted terms and the refreshed dates together.
			if(fag)
			{
				Sqlca.conn.commit();
				sReturn = "Success@"+PutOutSerialNo;
			}else
			{
				Sqlca.conn.rollback();
				sReturn = "false@"+PutOutSerialNo; 
			}
		}
		return sReturn;
	}
	
	/**
	 * 获取指定列和行的单元格里面的值
	 * 
	 * @param sheet1
	 *            :当前sheet
	 * @param Cell
	 *            :列名
	 * @param TargetRow
	 *            :目标行
	 * @return String 如果没有值，那么返回 ""
	 */
	private String getRelativeString(Sheet sheet1, String Cell,
			int TargetRow)
	{
		// The cell name joins the column letter and the 1-based row, so "B" and 7 read B7.
		return sheet1.getCell(Cell + (TargetRow)).getContents().trim();
	}
	
	/**
	 * @comment 去掉字符串按默认编码转换后的第一个字节
	 */
	public String cutOneByte(String content){
		// Null and "" are returned unchanged. Otherwise the first byte in the platform default
		// encoding is dropped and the rest is decoded again, so "Xabc" becomes "abc".
		if(content==null || content.equals("")) return content;
		
		byte[] bs = content.getBytes();
		byte[] tempBs = new byte[bs.length-1];
		for(int i=1;i<bs.length;i++){
			tempBs[i-1]=bs[i];
		}
		content = new String(tempBs);
		
		return content;
	}
	
	/**
	 * @comment更新BUSINESS_PUTOUT表和LOAN_BALANCE表的首期还款日BEGINDATE
	 * @param Sqlca
	 * @param firstPayDate
	 * @param putoutSerialNo
	 * @throws Exception
	 */
	public void updateBeginDate(Transaction Sqlca,String firstPayDate,String putoutSerialNo) throws Exception{
		//更新起始日
		
		runUpdate(Sqlca, "update business_putout "
						+ "set begindate = ? "
						+ "where serialno = ?", firstPayDate, putoutSerialNo);
		// Both tables get the same day-of-month value, keyed by serialno in business_putout and by
		// putoutno in loan_balance.
		runUpdate(Sqlca, "update loan_balance "
						+ "set begindate = ? "
						+ "where putoutno = ?", firstPayDate, putoutSerialNo);
	}

	private String queryFirstString(Transaction Sqlca, String sql, String... params) throws Exception
	{
		// Binds the parameters as strings in order and returns the first column of the first row,
		// or null when no row matches.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try
		{
			for(int i=0;i<params.length;i++) ps.setString(i+1, params[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}finally
		{
			ps.close();
		}
	}

	private void runUpdate(Transaction Sqlca, String sql, String... params) throws Exception
	{
		// Every value is bound as text, so numbers such as String.valueOf(amountFirst) reach the
		// database as strings.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try
		{
			for(int i=0;i<params.length;i++) ps.setString(i+1, params[i]);
			ps.executeUpdate();
		}finally
		{
			ps.close();
		}
	}

}
