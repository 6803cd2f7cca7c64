/*
 * Imports one loan's repayment schedule from the first sheet of an Excel workbook whose path is
 * stored on a BUSINESS_PL_BATCH row. run reads the header cells G5 (contract number), D4 (amount)
 * and F5 (customer name). It then writes one LoanBack_Status row per data row, starting at sheet
 * row 9, until column B reads 累计. Afterwards it recomputes the first and last periods' payamount1,
 * copies the schedule's dates onto loan_balance and business_putout, and may advance the loan to
 * term 2. Everything runs on one transaction, which is committed only if every step finishes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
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

public class BatchAheadImport20 extends Bizlet{

	/**
	 * A null SerialNo becomes an empty string, which finds no batch row. The path then stays
	 * empty, so opening the file fails inside the try and the whole import is rolled back.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		
		String sOperateResult = "false", sortNo = "", repayDay="";
		double sPayAmount1 = 0.00, sOverDuePrinci = 0.00, sOverDueIn = 0.00, sTotalOverDuePrinci = 0.00;
		
		Workbook wb = null;
		InputStream is = null;
		
		
		String putOutNo="",currency=null,orgId=null;
		
		
		if(sSerialNo == null) sSerialNo = "";

		ASResultSet rs = null;
		String sSql = "select FullPath from BUSINESS_PL_BATCH where BatchNo='"+escapeSql(sSerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		String sFilePath = "",sPayNo = "",sCustomerName = "",sUPLSerialNo = "",sPutOutDate = "";
		
		if(rs.next()){
			sFilePath = rs.getString("FullPath");
		}
		rs.close();
		if(sFilePath == null) sFilePath = "";
		// This update shares the transaction, so it lasts only if the final commit is reached.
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
			
			sUPLSerialNo = getRelativeString(sheet, "G", 5);
			sPayNo = getRelativeString(sheet, "D", 4).replace(",", ""); //放款总额
			sCustomerName = getRelativeString(sheet, "F", 5).trim();
			
			// The last argument of getRelativeString is the sheet row number, so the first data
			// row read is B9, C9 and so on.
			for(int i = 9; i <= sheet.getRows(); i++){
				
				sortNo = getRelativeString(sheet, "B", i); 
				if(sortNo.equals("累计")){
					break;
				}
				
				repayDay = getRelativeString(sheet, "C", i);
				// Only the first data row sets the begin date. It keeps the text from index 8
				// onward, which for a ten-character yyyy/MM/dd value is the day of the month.
				if(i == 9) sPutOutDate = repayDay.substring(8);
				
				// Commas are stripped so that amounts written with thousands separators parse as
				// numbers.
				sOverDuePrinci = DataConvert.toDouble(getRelativeString(sheet, "E", i).replaceAll(",", ""));
				sOverDueIn = DataConvert.toDouble(getRelativeString(sheet, "F", i).replaceAll(",", ""));
			
				sTotalOverDuePrinci = sTotalOverDuePrinci + sOverDuePrinci;
				
				// The putout number is looked up again on every row from the same G5 value, and
				// later steps use the value from the last row.
				putOutNo = DataConvert.toString(Sqlca.getString("select serialno from business_putout where uplserialno='"+escapeSql(sUPLSerialNo)+"'"));
				
				// 校验贷款客户是否一致
				String userName=DataConvert.toString(Sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+putOutNo+"'"));
				
				if(!userName.equals(sCustomerName)){
					throw new Exception("客户姓名不一致！");
				}
				
				// 归还计划应还日格式校验
				if(!DateTools.checkImportDate(repayDay)){
					throw new Exception("导入还款计划应还日期格式有误！");
				}
				
				String sSql1 = " select payamount1,orgid,currency from loan_balance where putoutno = '"+putOutNo+"' and loanstatus in('0','1') ";
				ASResultSet rs1 = Sqlca.getASResultSet(sSql1);
				// A schedule row is inserted only when a loan_balance row with status 0 or 1
				// exists. If no row ever matches, flag stays false and the period recalculation
				// below is skipped.
				if(rs1.next()){
					// 计算提前还款利息
					sPayAmount1=rs1.getDouble("payamount1");
					orgId = rs1.getString("orgid");
					currency = rs1.getString("currency");
						
					Sqlca.executeSQL("Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod)"+
									  "  Values('"+escapeSql(putOutNo)+"','"+escapeSql(sortNo)+"','0','"+escapeSql(repayDay)+"',"+sOverDuePrinci+","+sOverDueIn+",'"+escapeSql(orgId)+"','"+escapeSql(currency)+"','0','5') ");
					//提前还款利息表将提前还款利息算出后更新
					Sqlca.executeSQL(" update loanback_status set payamount1='"+sPayAmount1+"' where putoutno='"+putOutNo+"' ");
					flag = true;
				}
				rs1.getStatement().close();
			}
			
			// Worked example for the first period: with payamount1 300 and 45 days from the putout
			// date to the period-1 pay date, the result is round(300 × 45 / 30, 2) = 450.00.
			if(flag){
				//首期提前还款利息 = round(payamount1 * 放款日至首期应还日的天数 / 30, 2)
				String sPutDate = "select bp.putoutdate as PutOutDate from business_putout bp "+ //取实际放款日期
						    	  "where bp.lineid='RL20161214000001' and bp.serialno='"+putOutNo+"' ";
				// When the putout lacks that line id, no row comes back and period 1 keeps the
				// full payamount1 set in the loop.
				ASResultSet rs1 = Sqlca.getASResultSet(sPutDate);
				if(rs1.next()){
					double fDays = DateTools.getDays(rs1.getString("PutOutDate"),DataConvert.toString(Sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+putOutNo+"'")));
					
					double fPrice = NumberTools.round((sPayAmount1*fDays)/30, 2);
					Sqlca.executeSQL(" update loanback_status set payamount1='"+fPrice+"' where sterm='1' and putoutno='"+putOutNo+"' ");
				}
				rs1.close();
				
				// The subquery takes the sterm of the row with the latest pay date and subtracts
				// 1, so this fetches the pay date of the period before the last.
				String sPutDate1 = DataConvert.toString(Sqlca.getString("select paydate from LoanBack_Status ls"+  //倒数第二期还款日
						" where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+putOutNo+"'"));
				String sPutDate2 = DataConvert.toString(Sqlca.getString("select paydate from (select * from LoanBack_Status order by paydate desc) where rownum =1 and putoutno='"+putOutNo+"' "));
					//末期提前还款利息=round(payamount1*(末期还款日与前一期还款日的相差天数)/30,2)
				double payamount1 = NumberTools.round((sPayAmount1*DateTools.getDays(sPutDate1,sPutDate2))/30, 2);
				Sqlca.executeSQL(" update loanback_status set payamount1='"+payamount1+"' where paydate='"+sPutDate2+"' and putoutno='"+putOutNo+"' ");
			}
			
			// 将贷款合同的下一还款日调整为贷款实际归还计划的第一期
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+putOutNo+"' ");
			// 贷款到期日
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+putOutNo+"' ");
			// Maturity on both tables becomes the latest pay date among rows whose payoffflag is
			// 0.
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+putOutNo+"' ");
						
			// 更新归还开始日期
			updateBeginDate(Sqlca,sPutOutDate,putOutNo);
	
			String sNextPayDate=Sqlca.getString("select  paydate  from  loanback_status  where  putoutno='"+putOutNo+"'  and  sterm=2");
			String sFirstPayDate=Sqlca.getString("select  paydate  from  loanback_status  where  putoutno='"+putOutNo+"'  and  sterm=1");
				
			// This is a string comparison, so it orders dates correctly only when both values use
			// the same fixed-width format.
			if(sBusinessDate.compareTo(sFirstPayDate)>=0){
					
				// Once the first pay date is reached, the loan moves to term 2. If period 2 is
				// missing, nextpaydate keeps its current value. Period 1's unpaid principal
				// (payoverduecorp − actualoverduecorp) moves from normalbalance to overduebalance;
				// for example, 1000 due and 0 paid adds 1000 overdue and removes 1000 from normal.
				Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate="+(sNextPayDate==null?"lb.nextpaydate":"'"+sNextPayDate+"'")+",lb.LastInteDate='"+sFirstPayDate+"'," +
									"lb.SCTerm=2,lb.STerm=2,"+
									"lb.overduebalance= (select sum(ls.payoverduecorp-ls.actualoverduecorp)  from  loanback_status ls where   ls.putoutno='"+putOutNo+"'  and  ls.sterm=1),"+
									"lb.normalbalance=lb.normalbalance-(select sum(ls.payoverduecorp-ls.actualoverduecorp)  from  loanback_status ls where   ls.putoutno='"+putOutNo+"'  and  ls.sterm=1) where lb.putoutno='"+putOutNo+"' ");
			}
			isSuccess = true;
		}catch(Exception e){
			// The exception is rethrown with a prefix, so callers receive it instead of a false
			// result.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入甲方机构还款计划失败："+e.getMessage());
		}finally{
			if(wb != null){
				wb.close();
			}
			if(is!=null){
				is.close();
			}
			// The commit happens only after the whole try block has completed; any earlier
			// exception leaves isSuccess false, so this branch rolls back.
			if(isSuccess){
				Sqlca.conn.commit();
				sOperateResult = "Success@"+putOutNo;
			}else{
				Sqlca.conn.rollback();
				sOperateResult = "false@"+putOutNo;
			}
		}
		
		// On success the caller gets Success@<putout number>@<D4 amount>.
		return sOperateResult+"@"+sPayNo;
	}
	
	/**
	 * Reads the cell named by the letter plus the number, for example ("D", 4) reads D4, and trims
	 * its text.
	 */
	private String getRelativeString(Sheet sheet,String s,int col){
		
		return sheet.getCell(s+col).getContents().trim();
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal. A null value is
	 * returned as null.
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
	    
	    // The text is encoded with the platform default charset. One byte is dropped and the rest
	    // is decoded, so if the first character takes several bytes, its remaining bytes stay in
	    // the result.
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
		// The same begin date is written to the putout row and its loan_balance row.
		Sqlca.executeSQL("update business_putout set begindate = '"+escapeSql(beginDate)+"' where serialno = '"+escapeSql(putOutNo)+"'");
		Sqlca.executeSQL("update loan_balance set begindate = '"+escapeSql(beginDate)+"' where putoutno = '"+escapeSql(putOutNo)+"'");
	}
}
