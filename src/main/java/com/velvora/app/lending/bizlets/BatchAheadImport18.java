/*
 * Imports one repayment plan from the first sheet of the Excel workbook whose path is stored on a
 * BUSINESS_PL_BATCH row. Cells B2 and B3 identify the customer and, through
 * business_putout.uplserialno, the loan. On the first plan row the name is checked and the loan's
 * active balance amount, org and currency are read once. Every row from 8 until a marker in column
 * A or B then becomes a LoanBack_Status row. The first and last terms' payamount1 are prorated by
 * days, dates are copied back, and run returns the status, putout serial number and B4 total
 * joined by "@".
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

public class BatchAheadImport18 extends Bizlet {
	public Object run(Transaction sqlca) throws Exception {
		String serialNo = (String)this.getAttribute("SerialNo");
		// An empty or unknown serial number leaves the path empty, so opening the file throws and
		// the import is rolled back.
		if(serialNo==null) serialNo= "";
		String sFullPath = "";
		String sResult = "";
		String sPutOutSerialNo="";
		String sOrgid = "";
		String sCurrency = "";
		String sPaydate="";
		String sStartDate="";
		String linkID="";
		String termID="";
		double iPayAmount=0;
		ASResultSet rs = sqlca.getASResultSet("select FullPath from BUSINESS_PL_BATCH where BatchNo='"+serialNo.replace("'", "''")+"'");
		if(rs.next()){
			sFullPath = rs.getString("FullPath");
		}
		rs.close();
		if(sFullPath == null)
		{
			sFullPath="";
		}
		String totalRecords="";
		sqlca.executeSQL("update business_pl_batch set flag ='2' where BatchNo='"+serialNo.replace("'", "''")+"'");
		boolean bResult = false;
		boolean bImported = false;
		jxl.Workbook rwb = null;
		InputStream is = null;
		try{
			WorkbookSettings wbSettings = new WorkbookSettings();
			wbSettings.setEncoding("utf-8");
			File file = new File(sFullPath);
			is = new FileInputStream(file);
			rwb = Workbook.getWorkbook(is, wbSettings);
			
			Sheet st = rwb.getSheet(0);
			// header cells: B2 customer name, B3 loan number at the partner, B4 total
			String sCustomerName = getRelativeString(st,"B",2);
			linkID = getRelativeString(st,"B",3);
			// Commas are stripped from the B4 total, which is only echoed in the result.
			totalRecords = getRelativeString(st,"B",4).replace(",","");
		
			String code = "";
			// Reading stops at the first row whose A or B cell contains the marker.
			for(int row = 8 ; row <= st.getRows() ; row++){
				code = getRelativeString(st,"A",row);
				if (code.contains("合计")) {
					break;
				}
				code = getRelativeString(st,"B",row);
				if (code.contains("合计")) {
					break;
				}
				// Dashes become slashes, so "yyyy-MM-dd" cells are stored and checked as
				// "yyyy/MM/dd".
				sPaydate = getRelativeString(st,"A",row).replaceAll("-", "/");
				termID = getRelativeString(st,"B",row);
				
				// the loan and its balance data are looked up once, on the first plan row
				if(row==8){
					// From index 8 the date holds the day of a yyyy/MM/dd value, and that day
					// becomes the begin date. A date under eight characters throws.
					sStartDate = sPaydate.substring(8);
					sPutOutSerialNo = DataConvert.toString(sqlca.getString("select serialno from business_putout where uplserialno='"+linkID.replace("'", "''")+"'"));
					String sCustomerID = sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+sPutOutSerialNo+"'");
					if(!DataConvert.toString(sCustomerID).equals(sCustomerName)){
						throw new Exception("客户姓名不一致！");
					}
					// Only the first row's date is checked; later rows are inserted as read.
					if(!DateTools.checkImportDate(sPaydate)){
						throw new Exception("导入还款计划应还日期格式有误！");
					}
					ASResultSet rs1 = sqlca.getASResultSet(" select payamount1,orgid,currency from LOAN_BALANCE where putoutno = '"+sPutOutSerialNo+"' and loanstatus in('0','1') ");
					// A loan without a balance row in status '0' or '1' aborts the whole import
					// rather than skipping rows.
					if(!rs1.next()){
						throw new Exception("找不到对应的借据信息！");
					}
					iPayAmount=rs1.getDouble("payamount1");
					sOrgid = rs1.getString("orgid");
					sCurrency = rs1.getString("currency");
					rs1.getStatement().close();
				}
				String overdueCorp = getRelativeString(st,"D",row).replace(",","");
				String overdueInte = getRelativeString(st,"E",row).replace(",","");
				// Column D is stored as principal and E as interest, as cell text with thousands
				// separators removed; every row starts at the balance amount.
				sqlca.executeSQL("Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,payamount1,orgid,currency,payoffflag,graceperiod)  "+
						"Values('"+sPutOutSerialNo+"','"+termID.replace("'", "''")+"','0','"+sPaydate.replace("'", "''")+"','"+overdueCorp.replace("'", "''")+"','"+overdueInte.replace("'", "''")+"','"+iPayAmount+"','"+sOrgid+"','"+sCurrency+"','0','5') ");
				// This is set only after an insert, so a sheet whose row 8 already holds the
				// marker skips the prorating below.
				bImported=true;
			}
			
			if(bImported){
				// first term: interest prorated from the putout date
				String sPaydate1 = "";
				rs  = sqlca.getASResultSet("select bp.putoutdate as PutOutDate from business_putout bp where  bp.serialno='"+sPutOutSerialNo+"' ");
				if(rs.next()){
					// Term 1's amount is the balance amount × DateTools.getDays(putout date,
					// term-1 pay date) / 30, rounded to 2 places. For example, 600 with 15 days
					// gives 300.00.
					double iIntestAmount= NumberTools.round(iPayAmount*DateTools.getDays(rs.getString("PutOutDate"),DataConvert.toString(sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+sPutOutSerialNo+"'")))/30.0,2);
					sqlca.executeSQL(" update loanback_status set payamount1='"+iIntestAmount+"' where sterm='1' and putoutno='"+sPutOutSerialNo+"' ");
				}
				rs.close();
				
				// last term: interest prorated from the previous pay date
				String sPaydate2=DataConvert.toString(sqlca.getString("select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+sPutOutSerialNo+"'"));
				
				// Here sPaydate1 is the latest pay date and sPaydate2, read just above, is the
				// previous term's date. For example, an amount of 600 with 31 days gives 620.00.
				sPaydate1=DataConvert.toString(sqlca.getString("select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno='"+sPutOutSerialNo+"' "));
				double iIntestAmount= NumberTools.round(iPayAmount*DateTools.getDays(sPaydate2,sPaydate1)/30.0,2);
				
				// The last term is matched by its pay date, so every row of the loan with that
				// date is updated.
				sqlca.executeSQL(" update loanback_status set payamount1='"+iIntestAmount+"' where paydate='"+sPaydate1+"' and putoutno='"+sPutOutSerialNo+"' ");
				
			}
			
			// The next pay date comes from the unpaid term 1, and maturity on both tables is the
			// latest unpaid pay date.
			sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+sPutOutSerialNo+"' ");
			sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+sPutOutSerialNo+"' ");
			sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+sPutOutSerialNo+"' ");
			updateBeginDate(sqlca,sStartDate,sPutOutSerialNo);
			bResult = true;
		}
		catch(Exception e)
		{
			// The message is rethrown with the prefix added. finally still closes the workbook and
			// stream and, since bResult stays false, rolls back again.
			sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入东莞银行还款计划失败："+e.getMessage());
		}finally
		{
			if(rwb!=null){
				rwb.close();
			}
			if(is!=null){
				is.close();
			}
			// Only a run that reached the end of the try commits. A success returns "Success@",
			// the serial number, "@" and the total.
			if(bResult){
				sqlca.conn.commit();
				sResult = "Success@"+sPutOutSerialNo;
			}
			else{
				sqlca.conn.rollback();
				sResult = "false@"+sPutOutSerialNo;
			}
		}
		return sResult+"@"+totalRecords;
	}
	
	/**
	 * Builds an A1-style reference such as "B8" and returns that cell's trimmed text.
	 */
	private String getRelativeString(Sheet st, String columNo,int rowNo) {
		String rtnString = "";
		rtnString = st.getCell(columNo+rowNo).getContents().trim();
		return rtnString;
	}
	
	/**
	 * Drops the first byte of the platform-default encoding and decodes the rest. Null or empty
	 * input is returned unchanged, and ASCII "x12" gives "12".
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
	 * Writes one begin date to the business_putout row and to its loan_balance rows, doubling
	 * single quotes in it.
	 */
	public void updateBeginDate(Transaction sqlca,String sBeginDate,String PutOutNo) throws Exception{
		String sBeginDateLiteral = sBeginDate == null ? null : sBeginDate.replace("'", "''");
		sqlca.executeSQL("update business_putout set begindate = '"+sBeginDateLiteral+"' where serialno = '"+PutOutNo+"'");
		sqlca.executeSQL("update loan_balance set begindate = '"+sBeginDateLiteral+"' where putoutno = '"+PutOutNo+"'");
	}
}
