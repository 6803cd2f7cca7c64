/*
 * Imports one uploaded repayment-schedule spreadsheet into LoanBack_Status for a single loan, then
 * updates that loan's dates from the imported rows. run finds the file path in BUSINESS_PL_BATCH
 * by the batch number and marks the batch flag '2'. It then reads the first sheet: cell D6 gives
 * the end date, and each row from 9 down to a "合计" row in column B becomes one period. After the
 * loop, the next pay date, the maturity dates and the begin date are set from the inserted rows.
 * Everything is committed together only if the whole sheet goes through; otherwise it is rolled
 * back and the error is rethrown.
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

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class BatchAheadImport3 extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// A missing batch number becomes empty, so the path lookup below finds no row and the file
		// open later fails inside the try block.
		String sIndexRecordSerialNo = (String) getAttribute("SerialNo");//业务对象关键值
		if(sIndexRecordSerialNo == null) sIndexRecordSerialNo = "";
		String sPayPlanPath = "";//上传导入回款计划的文件
		String sPayDate = "" , sEndDate = "" , sBeginDate = "";//应还日期；还款计划结束日期；开始日期
		String sPayOverdueCorp = "";//应还本金
		String sPayInte = ""; //应还利息
		boolean flag = false;//判断文件是否正确并导入到数据表中
		String  sReturn = "";
		String sPutOutSerialNo ="";//业务编号
		
		PreparedStatement psPath = Sqlca.conn.prepareStatement("select FullPath from BUSINESS_PL_BATCH where BatchNo=?");//文件路径
		psPath.setString(1, sIndexRecordSerialNo);
		ResultSet rs = psPath.executeQuery();
		if(rs.next()){  
			sPayPlanPath = rs.getString("FullPath"); 
		}
		rs.close();
		psPath.close();
		// The flag '2' update that follows runs on the same connection as the rest of the import,
		// so the commit or rollback in the finally block decides whether it persists too.
		if(sPayPlanPath==null) sPayPlanPath = "";
		//修改批次导入标识
		executeUpdate(Sqlca, "update business_pl_batch set flag ='2' where BatchNo=?", sIndexRecordSerialNo);
		//导入文件业务
		InputStream is=null;
		Workbook book = null;
		try{
			//按utf-8编码读取工作簿
			WorkbookSettings setEncode=new WorkbookSettings();
			setEncode.setEncoding("utf-8");
			File uploadFile = new File(sPayPlanPath);
			is = new FileInputStream(uploadFile);
			book = Workbook.getWorkbook(is,setEncode);
			// 读取书中第一张sheet
			Sheet sheet = book.getSheet(0);
			String  sPutOutNo = getCellContent(sheet,"G",3);//对应business_putout.uplserialno
			// Commas are removed from the end date, which is only passed back as the last "@"
			// segment of the result.
			sEndDate = getCellContent(sheet,"D",6).replace(",", "");
			//从第9行开始逐行读取还款计划，遇到“合计”行结束
			for(int line=9;line<=sheet.getRows();line++){
				// Column B holds the term number; with no "合计" row, reading stops at the sheet's
				// last row.
				String flagOfBlao = getCellContent(sheet,"B",line);
				if(flagOfBlao.equals("合计")){ 
					break;
				}else{
					sPayDate = getCellContent(sheet,"C",line);//应还日期
					if(line==9){
						// Keeps the characters from index 8 on; for a 10-character value such as
						// 2015/07/29 that gives 29. This runs before the date-format check, and a
						// value shorter than 8 characters throws here.
						sBeginDate = sPayDate.substring(8);
					}
					// Thousands separators are stripped, so "1,234.50" is stored as "1234.50".
					sPayOverdueCorp=getCellContent(sheet,"E",line).replaceAll(",", "");
					sPayInte=getCellContent(sheet,"F",line).replaceAll(",", "");
						
					String sSTerm = getCellContent(sheet,"B",line);

					// The same lookup repeats for each row, and the value from the last row is the
					// one the date updates after the loop use.
					sPutOutSerialNo = getPutOutSerialNo(Sqlca, sPutOutNo);
					if(!DateTools.checkImportDate(sPayDate)) {
						throw new Exception("导入还款计划应还日期格式有误！");
					}
					String sOrgID = "",sCorrency="";
					double dAmount = 0.0;
					// Only loans with loanstatus '0' or '1' get a period row; for any other loan
					// the row is skipped without an error.
					ASResultSet rs3 = Sqlca.getASResultSet(" select payamount1,orgid,currency from LOAN_BALANCE where putoutno = '"+sPutOutSerialNo+"' and loanstatus in('0','1') ");
					if(rs3.next()){
						dAmount = rs3.getDouble("payamount1");
						sOrgID = rs3.getString("orgid");
						sCorrency=rs3.getString("currency");
				    	// Each period is inserted with aheadnum '0', payoffflag '0' and
				    	// graceperiod '5'. The update right after it sets payamount1 on every row
				    	// of this loan to LOAN_BALANCE.payamount1, so all periods carry the same
				    	// amount, written as Java prints a double (1500 becomes '1500.0').
				    	executeUpdate(Sqlca, "Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod)  "+
										  "Values(?,?,'0',?,?,?,?,?,'0','5') ",
										  sPutOutSerialNo, sSTerm, sPayDate, sPayOverdueCorp, sPayInte, sOrgID, sCorrency);
						//各期还款额取借据余额表中的payamount1
						Sqlca.executeSQL(" update loanback_status set payamount1='"+dAmount+"' where putoutno='"+sPutOutSerialNo+"' ");
					}
					rs3.getStatement().close();
				}	
			}
			// The next pay date is taken from the unpaid row with term 1.
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+sPutOutSerialNo+"' ");
			// Maturity is the latest unpaid pay date, written to loan_balance here and to
			// business_putout in the next statement.
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+sPutOutSerialNo+"' ");
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+sPutOutSerialNo+"' ");
			this.updateBeginDate(Sqlca, sBeginDate, sPutOutSerialNo);
			flag = true;
			
		} catch(Exception e){
			// flag is still false at this point, so the finally block rolls back again before the
			// wrapped exception propagates.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入甲地银行、乙网还款计划失败："+e.getMessage());
		}
		finally{
			//关闭导入流
			if(book != null) book.close();
			if(is != null) is.close();
			if(flag){
				Sqlca.conn.commit();
				sReturn = "Success@" + sPutOutSerialNo;
			}else{
				Sqlca.conn.rollback();
				sReturn = "false@" + sPutOutSerialNo;
			}
		}

		// For putout serial S and end date E a successful run returns "Success@S@E".
		return sReturn+"@"+sEndDate;
	}

    /**
     * Builds an A1-style reference from a column letter and a 1-based row, so "G" and 3 read cell
     * G3. The contents are trimmed.
     */
    private String getCellContent(Sheet sheet,String colNumber,int rowNumber){
		return sheet.getCell(colNumber+rowNumber).getContents().trim();    	
    }
    
	/**
	 * Maps the spreadsheet's external number to business_putout.serialno through uplserialno,
	 * using the first matching row.
	 */
	private String getPutOutSerialNo(Transaction Sqlca,String uplSerialNo) throws Exception{
		PreparedStatement ps = Sqlca.conn.prepareStatement("select serialno from business_putout where uplserialno=?");
		try{
			ps.setString(1, uplSerialNo);
			ResultSet rsPutOut = ps.executeQuery();
			String serialNo = rsPutOut.next() ? rsPutOut.getString(1) : null;
			rsPutOut.close();
			return DataConvert.toString(serialNo);
		}finally{
			ps.close();
		}
	}
	
	/**
	 * Binds each parameter as a string at positions 1, 2, … in the order given, so the order must
	 * match the placeholders in sql.
	 */
	private void executeUpdate(Transaction Sqlca,String sql,String... params) throws Exception{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
			ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
	
	/**
	 * Removes the first byte of the string's default-charset encoding, so "A12" becomes "12". The
	 * cut is by byte, not by character. Null and empty input are returned unchanged.
	 */
	public String cutOneByte(String a){
		if(a==null||a.equals("")){
			return a;
		}
		byte[] bb = a.getBytes();
		byte[] bb2 = new byte[bb.length-1];
		for(int i=1;i<bb.length;i++){
			bb2[i-1]=bb[i];
		}
		a = new String(bb2);
		return a;
	}
	
	/**
	 * The same begin date is written to both business_putout and loan_balance for the loan.
	 */
	public void updateBeginDate(Transaction Sqlca,String beginDate,String putoutSerialNo) throws Exception{
		executeUpdate(Sqlca, "update business_putout set begindate = ? where serialno = ?", beginDate, putoutSerialNo);
		executeUpdate(Sqlca, "update loan_balance set begindate = ? where putoutno = ?", beginDate, putoutSerialNo);
	}
}
