/*
 * Imports one loan's repayment schedule from the first sheet of an Excel workbook located through
 * its BUSINESS_PL_BATCH row. The header cells are B3 (customer name), C6 (contract number) and B4
 * (amount). run checks the customer name and loads the loan's payamount1, orgid and currency once,
 * on the first data row. It then inserts a LoanBack_Status row for each row from sheet row 9 until
 * column A contains 注：. Next it recomputes the first and last periods' payamount1 and copies the
 * dates onto loan_balance and business_putout. One transaction covers everything and is committed
 * only when all steps succeed.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class BatchAheadImport21 extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = (String)this.getAttribute("SerialNo");
		// A missing SerialNo leaves the path empty, so opening the file fails inside the try and
		// the import rolls back.
		if(sSerialNo == null) sSerialNo = "";
		String sOperateResult = "false";
		
		double sPayAmount1 = 0.00, sOverDuePrinci = 0.00, sOverDueIn = 0.00;
		
		String sPutOutDate="",orgid="",currency="";
		Workbook wb = null;
		InputStream is = null;
		
		String putOutNo="";
		
		ASResultSet rs = null;
		String sSql = "select FullPath from BUSINESS_PL_BATCH where BatchNo='"+escapeSql(sSerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		String sFilePath = "",sPayNo = "";
		
		if(rs.next()){
			sFilePath = rs.getString("FullPath");
		}
		rs.close();
		if(sFilePath == null) sFilePath = "";
		// This update shares the transaction and is undone if the import fails.
		sSql = "update business_pl_batch set flag ='2' where BatchNo='"+escapeSql(sSerialNo)+"'";
		Sqlca.executeSQL(sSql);
		
		boolean flag = false;
		boolean isSuccess = false;
		
		try{
			
			WorkbookSettings setting = new WorkbookSettings(); 
			setting.setEncoding("utf-8");
			
			File sFile = new File(sFilePath);
			is = new FileInputStream(sFile);
			
			wb = Workbook.getWorkbook(is, setting);
			Sheet sheet = wb.getSheet(0);
			
			String sCustomerName = getRelativeString(sheet, "B", 3);
			String sUPLSerialNo = getRelativeString(sheet, "C", 6);//贷款合同号
			sPayNo = getRelativeString(sheet, "B", 4).replace(",", "");
			
			// 读到"注："说明行为止
			for(int i = 9; i < sheet.getRows() && !getRelativeString(sheet, "A", i).contains("注："); i++){
				
				String sortNo = getRelativeString(sheet, "A", i);//期数
				
				// The pay date must be a date-typed cell. A date typed as text is rejected, which
				// aborts the whole import.
				Cell cell = sheet.getCell("B"+i);
				if(cell.getType() != CellType.DATE){
					throw new Exception("导入日期有误！");
				}
				Date date = ((DateCell)cell).getDate();
				// The date is written as yyyy/MM/dd, the format that the substring on the first
				// row depends on.
				String payDate = new SimpleDateFormat("yyyy/MM/dd").format(date);//应还款日
				
				// The loan lookups run once, on the first data row, and their results are reused
				// for every following row.
				if(i==9){
					// For yyyy/MM/dd, index 8 onward is the two-digit day.
					sPutOutDate = payDate.substring(8);
					putOutNo = DataConvert.toString(Sqlca.getString("select serialno from business_putout where uplserialno='"
							+escapeSql(sUPLSerialNo)+"'"));
					
					// 校验贷款客户是否一致
					String userName=DataConvert.toString(Sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+putOutNo+"'"));
					
					if(!userName.equals(sCustomerName)){
						throw new Exception("客户姓名不一致！");
					}
					
					// 归还计划应还日格式校验
					if(!DateTools.checkImportDate(payDate)){
						throw new Exception("导入还款计划应还日期格式有误！");
					}

					String sSql1 = " select payamount1,orgid,currency from LOAN_BALANCE where putoutno = '"+putOutNo+"' and loanstatus in('0','1') ";
					ASResultSet rs1 = Sqlca.getASResultSet(sSql1);
					// If no loan_balance row has status 0 or 1, the import stops here.
					if(!rs1.next()){
						throw new Exception("找不到对应的借据信息！");
					}
					// 计算提前还款利息
					sPayAmount1 = rs1.getDouble("payamount1");
					orgid = rs1.getString("orgid");
					currency = rs1.getString("currency");
					
					rs1.getStatement().close();
				}
				
				sOverDuePrinci = DataConvert.toDouble(getRelativeString(sheet, "D", i).replaceAll(",", ""));
				sOverDueIn = DataConvert.toDouble(getRelativeString(sheet, "E", i).replaceAll(",", ""));
					
				// Every row starts with the loan's full payamount1. Only the first and last
				// periods are recalculated afterwards.
				Sqlca.executeSQL("Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,payamount1,orgid,currency,payoffflag,graceperiod)"+
								  "  Values('"+escapeSql(putOutNo)+"','"+escapeSql(sortNo)+"','0','"+escapeSql(payDate)+"','"+sOverDuePrinci+"','"+sOverDueIn+"','"+sPayAmount1+"','"+escapeSql(orgid)+"','"+escapeSql(currency)+"','0','5') ");
				flag = true;
			}
			
			// flag is true whenever at least one data row was inserted.
			if(flag){
				//首期提前还款利息 = round(payamount1 * 放款日至首期应还日的天数 / 30, 2)
				String sPutDate = "select bp.putoutdate as PutOutDate from business_putout bp "+ //取实际放款日期
						    	  "where  bp.serialno='"+putOutNo+"' ";
				ASResultSet rs1 = Sqlca.getASResultSet(sPutDate);
				if(rs1.next()){
					// Worked example: payamount1 300 and 45 days from the putout date to the
					// period-1 pay date give 450.00.
					double fDays = DateTools.getDays(rs1.getString("PutOutDate"),DataConvert.toString(Sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+putOutNo+"'")));
					
					double fPrice = NumberTools.round((sPayAmount1*fDays)/30, 2);
					Sqlca.executeSQL(" update loanback_status set payamount1='"+fPrice+"' where sterm='1' and putoutno='"+putOutNo+"' ");
				}
				rs1.close();
				
				// This fetches the pay date of the period just before the one with the latest pay
				// date.
				String sPutDate1 = DataConvert.toString(Sqlca.getString("select paydate from LoanBack_Status ls"+  //倒数第二期还款日
						" where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+putOutNo+"'"));
				// The latest pay date for this putout, which is the last period.
				String sPutDate2 = DataConvert.toString(Sqlca.getString("select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno='"+putOutNo+"' "));
					//末期提前还款利息=round(payamount1*(末期还款日与前一期还款日的相差天数)/30,2)
				double payamount1 = NumberTools.round((sPayAmount1*DateTools.getDays(sPutDate1,sPutDate2))/30, 2);
				
				// The row to update is found by its pay date rather than its term.
				Sqlca.executeSQL(" update loanback_status set payamount1='"+payamount1+"' where paydate='"+sPutDate2+"' and putoutno='"+putOutNo+"' ");
			}
			
			// 将贷款合同的下一还款日调整为贷款实际归还计划的第一期
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+putOutNo+"' ");
			// 贷款到期日
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+putOutNo+"' ");
			// Maturity on both tables becomes the latest pay date still marked unpaid.
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+putOutNo+"' ");		
			
			// 更新归还开始日期
			updateBeginDate(Sqlca,sPutOutDate,putOutNo);
			isSuccess = true;
		}catch(Exception e){
			// The error is rethrown with a prefix, so the false result built in finally never
			// reaches the caller.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入乙方机构还款计划失败："+e.getMessage());
		}finally{
			if(wb != null){
				wb.close();
			}
			if(is!=null){
				is.close();
			}
			// The commit runs only when every statement in the try block completed.
			if(isSuccess){
				Sqlca.conn.commit();
				sOperateResult = "Success@"+putOutNo;
			}else{
				Sqlca.conn.rollback();
				sOperateResult = "false@"+putOutNo;
			}
		}
		
		return sOperateResult+"@"+sPayNo;
	}
	
	/**
	 * Reads the cell named by the letter plus the row number, for example ("B", 3) reads B3, and
	 * trims it.
	 */
	private String getRelativeString(Sheet sheet,String s,int col){
		
		return sheet.getCell(s+col).getContents().trim();
	}

	/**
	 * Doubles single quotes for use in SQL literals. Null passes through unchanged.
	 */
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 按字节去掉字符串的第一个字节
	 */
	public String cutOneByte(String string){
		if(string == null || string.equals("")){
			return string;
		}
	    
	    // Uses the platform default charset both to encode and to decode. A first character longer
	    // than one byte leaves partial bytes in the result.
	    byte[] bs = string.getBytes();
	    byte[] nbs=new byte[bs.length-1];
	
	    for(int i=1;i<bs.length;i++){
	    	nbs[i-1]=bs[i];
	    }
	    string=new String(nbs);
		
		return string;
	}


	/*
	 * 更新归还计划的开始日期
	 */
	public void updateBeginDate(Transaction Sqlca,String beginDate,String putOutNo)throws Exception{
		// The day taken from the first pay date is written to the putout row and its loan_balance
		// row.
		Sqlca.executeSQL("update business_putout set begindate = '"+escapeSql(beginDate)+"' where serialno = '"+escapeSql(putOutNo)+"'");
		Sqlca.executeSQL("update loan_balance set begindate = '"+escapeSql(beginDate)+"' where putoutno = '"+escapeSql(putOutNo)+"'");
	}
}
