/*
 * Imports a loan repayment schedule from an Excel sheet into LoanBack_Status within the caller's
 * transaction. run resolves the uploaded file from the batch and marks the batch flag '2'. From
 * sheet row 2 on, it inserts one schedule row per sheet row, resolving the putout from that row's
 * loan reference. The loan reference, pay date and interest cells are re-encoded and passed
 * through cutOneByte before use. Afterwards it prorates first- and last-term interest by days,
 * copies next pay date, maturity and begin date to loan_balance and business_putout, and commits
 * or rolls back the whole import.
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

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

/**
 * 导入华兴银行的还款计划
 *
 */
public class BatchAheadImport2 extends Bizlet 
{
	/**
	 * Returns "Success@<putout no>" after commit, using the putout resolved by the last processed
	 * row; any failure rolls back and throws with the cause's message.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		String sBatchNo = (String) this.getAttribute("SerialNo");
		if(sBatchNo == null) sBatchNo = "";
		String sExcelFileName = "";
		String sCompOrgNo = "";
		String sAllPsql = "";
		String sAgreementNo = "";
		String sBackFlag = "";
		String sAccountMonth = "";
		double ninteamount = 0.0;
		String sReturn = "";
		String putoutno = "";
		String id = "";
		String uplserialno = "";
		String beginDate = "";
		String sql = "select FullPath from BUSINESS_PL_BATCH where BatchNo='" + sqlText(sBatchNo) + "'";
		ASResultSet rs = Sqlca.getASResultSet(sql);
		if (rs.next()) sExcelFileName = rs.getString("FullPath");
		rs.close();
		if(sExcelFileName == null) sExcelFileName = ""; 
		sql = "update business_pl_batch set flag ='2' where BatchNo='"+ sqlText(sBatchNo) +"'";
		Sqlca.executeSQL(sql);
		boolean sSuccess = false;
		boolean insertflag = false;
		FileInputStream fis = null;
        Workbook book = null;
        try {
        	//解决中文两个字节的问题
        	WorkbookSettings setEncode = new WorkbookSettings();
        	setEncode.setEncoding("utf-8");    
            File file = new File(sExcelFileName);
            fis = new FileInputStream(file);
			book = Workbook.getWorkbook(fis,setEncode);
			Sheet sheet = book.getSheet(0);
            // Row 1 is skipped; with 1-based A1 rows and i allowed to reach getRows, the loop
            // reads row 2 through the last row.
            int i=2;
            while(true) {
            	if(i>sheet.getRows())break;//循环到总条数结束
            	String suplserialno = this.getRelativeString(sheet, "B", i);//借据编号
            	// The text is encoded as GBK, read back one char per byte as ISO-8859-1, then its
            	// first byte dropped; with an ASCII-compatible default charset, plain ASCII "A123"
            	// yields "123".
            	uplserialno = cutOneByte(new String(suplserialno.getBytes("gbk"),"ISO-8859-1"));
            	String sTerm = this.getRelativeString(sheet, "C", i);//期数
            	String sschedulepaydate = this.getRelativeString(sheet, "E", i);//应还款日
            	sschedulepaydate = cutOneByte(new String(sschedulepaydate.getBytes("gbk"),"ISO-8859-1") );
            	// The first data row's day of month becomes the begin date, e.g. "2021/03/05"
            	// gives "05"; a date shorter than 8 chars throws here and aborts the import.
            	if(i == 2)
            		beginDate = sschedulepaydate.substring(8);
            	String spayamount = this.getRelativeString(sheet, "I", i);//应还款本金
            	spayamount = spayamount.replaceAll(",", "");
            	String sninteamount = this.getRelativeString(sheet, "J", i);//应还款利息
            	sninteamount = cutOneByte(new String(sninteamount.getBytes("gbk"),"ISO-8859-1") );
            	// Each row resolves its own putout, so rows insert under the loan they name, while
            	// the post-loop updates use only the last row's putout.
            	putoutno = DataConvert.toString(Sqlca.getString("select serialno from business_putout where uplserialno='"+sqlText(uplserialno)+"'"));
            	
            	// Only loans with status '0' or '1' get rows; other rows are skipped without error
            	// and leave insertflag unchanged.
            	ASResultSet rs1 = Sqlca.getASResultSet(" select payamount1,orgid,currency from loan_balance where putoutno = '" + putoutno + "' and loanstatus in('0','1') ");
            	if(rs1.next()){
            		ninteamount = rs1.getDouble("payamount1");
            		String orgid = rs1.getString("orgid");
            		String currency = rs1.getString("currency");
            	
            		String insert = "Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod) " +
            				 		" Values('"+sqlText(putoutno)+"','"+sqlText(sTerm)+"','0','"+sqlText(sschedulepaydate)+"','"+sqlText(spayamount)+"','"+sqlText(sninteamount)+"','"+sqlText(orgid)+"','"+sqlText(currency)+"','0','5') ";
            		Sqlca.executeSQL(insert);
            		// Sets every row of this putout to loan_balance.payamount1; the first and last
            		// terms are recalculated after the loop.
            		Sqlca.executeSQL(" update loanback_status set payamount1='"+ninteamount+"' where putoutno='"+putoutno+"' ");
            		insertflag = true;
            	}
            	rs1.getStatement().close();
            	i++;
            }//while(true)
            
           
            
            
            if(insertflag)
            {
            	//更新首期利息
            	ASResultSet rs2 = Sqlca.getASResultSet("select bp.putoutdate as PutOutDate from business_putout bp where bp.lineid='RL20141128000002' and bp.serialno='"+putoutno+"' ");
        		if(rs2.next()){
        			String putOutDate = rs2.getString("PutOutDate");
	        		// Interest is payamount1 times the days from the putout date to term 1's pay
	        		// date over 30, rounded to 2 places, e.g. 300 over 45 days gives 450.00.
	        		double interestamount = NumberTools.round(ninteamount*DateTools.getDays(putOutDate, (DataConvert.toString(Sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+putoutno+"'"))))/30,2);
	        		Sqlca.executeSQL(" update loanback_status set payamount1='"+interestamount+"' where sterm='1' and putoutno='"+putoutno+"' ");
        		}
        		rs2.close();
            
            	//更新末期利息
            	String lastSpaydate = DataConvert.toString(Sqlca.getString("select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+putoutno+"'"));
            	String maxSpaydate = DataConvert.toString(Sqlca.getString("select paydate from (select * from LoanBack_Status order by paydate desc) where rownum =1 and putoutno='"+putoutno+"' "));
            	
        		double interestamount = NumberTools.round(ninteamount*DateTools.getDays(lastSpaydate,maxSpaydate)/30,2);
        		Sqlca.executeSQL(" update loanback_status set payamount1='"+interestamount+"' where paydate='"+maxSpaydate+"' and putoutno='"+putoutno+"' ");
            	
            }//if(insertflag)
            // Runs even if nothing was inserted: next pay date is term 1's unpaid pay date and
            // maturity the latest unpaid pay date.
            Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+putoutno+"' ");
            Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+putoutno+"' ");
            Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+putoutno+"' ");
        
            updateBeginDate(Sqlca,beginDate,putoutno);
        	
            sSuccess = true;
        } catch (Exception e) {
        	// Rolls back and rethrows; finally then closes the file and, with sSuccess false,
        	// rolls back again.
        	Sqlca.conn.rollback();
        	e.printStackTrace();
        	throw new Exception("导入华兴银行还款计划失败："+e.getMessage());
        }finally{
        	if(book!=null)book.close();
        	if(fis!=null)fis.close();
        	if(sSuccess){
        		Sqlca.conn.commit();
        		sReturn = "Success@"+putoutno;
        	}else{
        		Sqlca.conn.rollback();
        		sReturn = "false@"+putoutno;
        	}
        }
        return sReturn;
    }
	
	//获取单元格字符串的方法,利用后标能快速获取单元格的数据
	private String getRelativeString(Sheet sheet,String col,int row){
		// Looks a cell up by A1 reference, e.g. "B"+2 = "B2", and trims surrounding whitespace.
		return sheet.getCell(col+row).getContents().trim();
	}
	//截去第一个字节（右边有多个空格转换后致少一个英文半角字符）
	public String cutOneByte(String str)
	{
		// Drops the first byte of the default-charset encoding and decodes the rest with the same
		// charset; null and empty come back unchanged, and a one-char ASCII string becomes empty.
		if(str==null || str.equals("")) return str;
		else
		{
			byte[] array = str.getBytes();
			byte[] array1 = new byte[array.length-1];
			for(int i=1;i<array.length;i++){
				array1[i-1] = array[i];
			}
			str = new String(array1);
		}
		return str;
	}
	
	//修改loan_Balance,business_putout中BeginDate   
	public void updateBeginDate(Transaction Sqlca,String beginDate,String putoutNo) throws Exception
	{
		
		// Writes the first row's day of month into begindate for the putout on both tables.
		Sqlca.executeSQL("update business_putout set begindate = '"+sqlText(beginDate)+"' where serialno = '"+sqlText(putoutNo)+"'");
		Sqlca.executeSQL("update loan_balance set begindate = '"+sqlText(beginDate)+"' where putoutno = '"+sqlText(putoutNo)+"'");
	}
	
	//字符串常量中的单引号转义
	private static String sqlText(String value)
	{
		// Doubles single quotes for use inside a quoted SQL literal; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
