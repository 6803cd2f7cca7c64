/*
 * Imports one repayment plan from the first sheet of the Excel workbook whose path is stored on a
 * BUSINESS_PL_BATCH row. The loan is found by matching cell G5 against
 * business_putout.uplserialno, and its balance-table customer name must equal F5. Each sheet row
 * from 9 until the marker in column B becomes a LoanBack_Status row. The first and last terms'
 * payamount1 are then prorated by days, and the due, maturity and begin dates are copied back to
 * loan_balance and business_putout. run commits or rolls back in finally and returns "Success@" or
 * "false@", then the putout serial number, "@" and the D4 total.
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

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class BatchAheadImport17 extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		// An empty or unknown batch number leaves the path empty, so opening the file throws and
		// the import is rolled back.
		String BatchNo = (String)this.getAttribute("SerialNo");
		if(BatchNo==null) BatchNo= "";
		String sFullPath = "";
		String sResult = "";
		String sPutOutSerialNo = "";
		String sCustomerName = "";
		String sTermString = "";
		String sBeginDate = "";
		String sPayDate = "";
		double iPayAmount = 0.0;
		double iIntestAmount = 0.0;
		ASResultSet rs = Sqlca.getASResultSet("select FullPath from BUSINESS_PL_BATCH where BatchNo='"+BatchNo.replace("'", "''")+"'");
		if(rs.next()){
			sFullPath = rs.getString("FullPath");
		}
		rs.close();
		if(sFullPath == null)sFullPath="";
		Sqlca.executeSQL("update business_pl_batch set flag ='2' where BatchNo='"+BatchNo.replace("'", "''")+"'");
		boolean bResult = false;
		boolean bImported = false;
		Workbook rwb = null;
		InputStream is = null;
		String totalColumm = "";
		try{
			WorkbookSettings wbSettings = new WorkbookSettings();
			wbSettings.setEncoding("utf-8");
			File file = new File(sFullPath);
			is = new FileInputStream(file);
			rwb = Workbook.getWorkbook(is, wbSettings);
			Sheet st = rwb.getSheet(0);
			// header cells: G5 loan number at the partner, F5 customer name, D4 total
			sBeginDate =getRelativeString(st,"G",5);
			sCustomerName =getRelativeString(st,"F",5);
			// Commas are stripped, so a total such as "12,000.00" is returned as "12000.00".
			totalColumm = getRelativeString(st,"D",4).replace(",","");
			String code = "";
			// Rows are 1-based Excel rows because getRelativeString builds references like "B9",
			// and the plan starts on row 9.
			for(int row = 9 ; row <= st.getRows() ; row++){
				code = getRelativeString(st,"B",row);
				
				if (code.equals("累计")) {
					break;
				}
				sPayDate = getRelativeString(st,"C",row);
				// Characters from index 8 of the first pay date become the begin date, which is
				// the day of a yyyy/MM/dd value. A date under eight characters throws.
				if(row==9)sTermString = sPayDate.substring(8);
				String payPrincipalAmount = getRelativeString(st,"E",row).replaceAll(",", "");
				String payInterestAmount = getRelativeString(st,"F",row).replaceAll(",", "");
				// This lookup runs again on every row, but G5 does not change, so all rows resolve
				// to the same loan.
				sPutOutSerialNo = DataConvert.toString(Sqlca.getString("select serialno from business_putout where uplserialno='"+sBeginDate.replace("'", "''")+"'"));
				if(!(DataConvert.toString(Sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+sPutOutSerialNo+"'")).equals(sCustomerName))){
					throw new Exception("客户姓名不一致！");
				}
				if(!DateTools.checkImportDate(sPayDate)){
					throw new Exception("导入还款计划应还日期格式有误！");
				}
				String sGraceperiod="5";
				
				// Only loans with loanstatus '0' or '1' qualify. Otherwise the row is skipped
				// without error and bImported is left unchanged.
				ASResultSet rs1 = Sqlca.getASResultSet(" select payamount1,orgid,currency from LOAN_BALANCE where putoutno = '"+sPutOutSerialNo+"' and loanstatus in('0','1') ");
				if(rs1.next()){
					iPayAmount=rs1.getDouble("payamount1");
					String sOrgID = rs1.getString("orgid");
					String sCurrency = rs1.getString("currency");
					Sqlca.executeSQL("Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod)  "+
							"Values('"+sPutOutSerialNo+"','"+code.replace("'", "''")+"','0','"+sPayDate.replace("'", "''")+"','"+payPrincipalAmount.replace("'", "''")+"','"+payInterestAmount.replace("'", "''")+"','"+sOrgID+"','"+sCurrency+"','0','"+sGraceperiod+"') ");
					// Sets payamount1 on all of the loan's LoanBack_Status rows to the balance
					// amount, so every term starts at that amount before the first and last terms
					// are recomputed.
					Sqlca.executeSQL(" update loanback_status set payamount1='"+iPayAmount+"' where putoutno='"+sPutOutSerialNo+"' ");
					bImported=true;
				}
				rs1.getStatement().close();
			}
			if(bImported){
				// first term: interest prorated from the putout date
				rs = Sqlca.getASResultSet("select bp.putoutdate as PutOutDate from business_putout bp where  bp.serialno='"+sPutOutSerialNo+"' ");
				if(rs.next()){
					// Term 1's amount is payamount1 × DateTools.getDays(putout date, term-1 pay
					// date) / 30, rounded to 2 places. For example, 300 with 45 days gives 450.00.
					iIntestAmount= NumberTools.round(iPayAmount*DateTools.getDays(rs.getString("PutOutDate"),DataConvert.toString(Sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+sPutOutSerialNo+"'")))/30.0,2);
					Sqlca.executeSQL(" update loanback_status set payamount1='"+iIntestAmount+"' where sterm='1' and putoutno='"+sPutOutSerialNo+"' ");
				}
				rs.close();
				
				// last term: interest prorated from the previous pay date
				String sPaydate1="";
				// Reads the previous term's pay date: its term number is one below that of the row
				// the descending-paydate subquery returns first.
				sPaydate1=DataConvert.toString(Sqlca.getString("select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+sPutOutSerialNo+"'"));
				
				String sPaydate2="";
				sPaydate2=DataConvert.toString(Sqlca.getString("select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno='"+sPutOutSerialNo+"' "));
				iIntestAmount= NumberTools.round(iPayAmount*DateTools.getDays(sPaydate1,sPaydate2)/30.0,2);
				
				// The last term is matched by its pay date, so every row of the loan with that
				// date is updated.
				Sqlca.executeSQL(" update loanback_status set payamount1='"+iIntestAmount+"' where paydate='"+sPaydate2+"' and putoutno='"+sPutOutSerialNo+"' ");
			}
			
			// The next pay date comes from the unpaid term 1, and maturity on both tables is the
			// latest unpaid pay date.
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+sPutOutSerialNo+"' ");
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+sPutOutSerialNo+"' ");
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+sPutOutSerialNo+"' ");
			updateBeginDate(Sqlca,sTermString,sPutOutSerialNo);
			bResult = true;
		}catch(Exception e)
		{	
			// The exception is rethrown with the prefix added to its message. finally still closes
			// the workbook and stream and, since bResult is false, rolls back.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入海金社还款计划失败："+e.getMessage());
			
		}finally
		{
			if(rwb!=null){
				rwb.close();
			}
			if(is!=null){
				is.close();
			}
			if(bResult){
				Sqlca.conn.commit();
				sResult = "Success@"+sPutOutSerialNo;
			}
			else{
				Sqlca.conn.rollback();
				sResult = "false@"+sPutOutSerialNo;
			}
		}
		return sResult+"@"+totalColumm;
	}
	

	/**
	 * Builds an A1-style reference such as "F5" and returns that cell's trimmed text.
	 */
	private String getRelativeString(Sheet st, String columNo,int rowNo) {
		String rtnString = "";
		rtnString = st.getCell(columNo+rowNo).getContents().trim();
		return rtnString;
	}
	
	/**
	 * Drops the first byte of the platform-default encoding and decodes the rest. Null or empty
	 * input is returned as is, and ASCII "x12" gives "12".
	 */
	public String cutOneByte(String s) {
		if(s==null||s.equals("")) return s;
        byte b[]=s.getBytes();
        byte d[] =  new byte [b.length-1];
        for(int i =1;i<b.length;i++){
        	d[i-1]=b[i];
       }
	     s = new String(d);
        return s;
	}
	
	/**
	 * Writes the same begin date to the business_putout row and to its loan_balance rows, with
	 * single quotes doubled.
	 */
	public void updateBeginDate(Transaction sqlca,String sBeginDate,String PutOutNo) throws Exception{
		String sBeginDateLiteral = sBeginDate == null ? null : sBeginDate.replace("'", "''");
		sqlca.executeSQL("update business_putout set begindate = '"+sBeginDateLiteral+"' where serialno = '"+PutOutNo+"'");
		sqlca.executeSQL("update loan_balance set begindate = '"+sBeginDateLiteral+"' where putoutno = '"+PutOutNo+"'");
	}
}
