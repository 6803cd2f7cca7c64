/*
 * Imports one repayment schedule from an uploaded spreadsheet into LoanBack_Status. run reads the
 * file path from BUSINESS_PL_BATCH, flags the batch, and reads the first sheet with JXL. For each
 * row from the third down, it converts the due date, finds the putout by the sheet's B2 value and
 * inserts one term with its day count. Afterwards it copies loan type, next pay date, maturity
 * date and begin day onto business_putout and loan_balance. Commit follows only a complete run,
 * and any exception rolls back and is rethrown.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

/**批量导入还款计划
 */
public class BatchAheadImport8 extends Bizlet {

	/* (non-Javadoc)
	 * @see com.velvora.biz.bizlet.Bizlet#run(com.velvora.are.sql.Transaction)
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 批量导入的流水号
		String sBatchNo = (String) this.getAttribute("SerialNo");
		if(null == sBatchNo) sBatchNo = ""; 
		// Single quotes are doubled because the value is pasted into SQL string literals, so a'b
		// becomes a''b.
		sBatchNo = sBatchNo.replace("'", "''");
		
		String sFullPath = "", sSerialNo = "", sCustomerID = "", sCustomerID1 = "";
		String sPutoutNo = "", sCurrency = "",sClientName = "";
		String sExportTotal = "";
		String sNextPayDate = "";
		boolean bSuccess = false;
		String sReturnStr = "";
		
		// 获取保存文件的路径
		ASResultSet rs = Sqlca.getASResultSet("select FullPath from BUSINESS_PL_BATCH where BatchNo='"+ sBatchNo + "'");
		// With no matching batch row, sFullPath stays empty and opening the file throws, which
		// rolls the work back.
		if(rs.next()){
			sFullPath = rs.getString("FullPath");
		}
		rs.close();
		if(null == sFullPath) sFullPath = "";
		
		//将标志位置为处理中
		Sqlca.executeSQL("update business_pl_batch set flag ='2' where BatchNo='"+sBatchNo+"'");
		
		Workbook book = null;
		InputStream fis = null;
		try {
			WorkbookSettings wbSetting = new WorkbookSettings();
			wbSetting.setEncoding("utf-8");
			File myFile = new File(sFullPath);
			fis = new FileInputStream(myFile);
			book =Workbook.getWorkbook(fis, wbSetting);
			Sheet sheet = book.getSheet(0);// Sheet的下标是从0开始
			//取得下标=0的sheet页 即模板页
			String sUPLSerialNo = getRelativeString(sheet, "B", 2).replace("'", "''");
			String sLoanType = getRelativeString(sheet, "A", 2).replace("'", "''"); // 贷款类别
			String sReceiveDate="",sPrincipal="",sInteRest="",sInteFine="";
			// AE3 has its thousands separators stripped, e.g. "12,345.60" becomes "12345.60", and
			// this text ends the returned string.
			sExportTotal = getRelativeString(sheet, "AE", 3).replace(",", "");  
			int nTerms = 0;
			//上一期应还日期，首期为发放日
			String sLastPayDate = "";
			for(int nRow=3; nRow<=sheet.getRows(); nRow++){
				String sTerm = getRelativeString(sheet, "C", nRow).replace("'", "''");
				sReceiveDate = getRelativeString(sheet, "D", nRow);
				// The D cell must be day/month/year text and is rewritten as year/month/day; an
				// empty or badly formed cell throws ParseException and aborts the whole import.
				Date date = new SimpleDateFormat("dd/MM/yyyy").parse(sReceiveDate);
				sReceiveDate = new SimpleDateFormat("yyyy/MM/dd").format(date);
				if (nRow == 3) {
					// substring(8) of the yyyy/MM/dd text keeps only the two-digit day, so the
					// first row's day of month becomes the begin date written by updateBeginDate.
					sNextPayDate = sReceiveDate.substring(8);
				}
				sInteFine = getRelativeString(sheet, "G", nRow).replace("'", "''");
				sInteRest = getRelativeString(sheet, "H", nRow).replace("'", "''");
			
				sPutoutNo = DataConvert.toString(Sqlca.getString("select serialno from business_putout where uplserialno='"+sUPLSerialNo+"'"));
				if(!DateTools.checkImportDate(sReceiveDate)){
					throw new Exception("导入还款计划应还日期格式有误！");
				}
				// Only loans in status 0 or 1 qualify; when none does, the row inserts nothing and
				// sLastPayDate is not advanced.
				ASResultSet rowslb=Sqlca.getASResultSet(" select payamount1,orgid,currency,putoutdate,Topbusinesstype from LOAN_BALANCE where putoutno = '"+sPutoutNo+"' and loanstatus in('0','1') ");
				if(rowslb.next()){
					double dPayAmount1 =  rowslb.getDouble("payamount1");
					String sOrgID = rowslb.getString("orgid");
					String sCurrency1 = rowslb.getString("currency");
					String sPutoutDate= rowslb.getString("putoutdate");
					String sTopbusinessType = rowslb.getString("Topbusinesstype");
					// The first row's period is counted from the loan's putout date and later rows
					// from the previous due date, e.g. a first due date 31 days after putout gives
					// putoutday 31.
					if(nRow==3){
						sLastPayDate=sPutoutDate;
					}
					//本期天数
					int putoutday=DateTools.getDays(sLastPayDate, sReceiveDate);
					sLastPayDate = sReceiveDate;
					Sqlca.executeSQL("Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod,putoutday)  Values('"+sPutoutNo+"','"+sTerm+"','0','"+sReceiveDate+"','"+sInteFine+"','"+sInteRest+"','"+sOrgID+"','"+sCurrency1+"','0','5','"+putoutday+"') ");

					String insertSql ="";
					// Topbusinesstype 010 puts the loan's payamount1 in payamount1, and any other
					// type puts it in ORGPAYAMOUNT; with no term filter, every stored term of the
					// putout gets the value.
					if("010".equals(sTopbusinessType)){
						insertSql =" update loanback_status set payamount1='"+dPayAmount1+"' where putoutno='"+sPutoutNo+"' ";
					}else{
						insertSql =" update loanback_status set ORGPAYAMOUNT='"+dPayAmount1+"' where putoutno='"+sPutoutNo+"' ";
					}
					Sqlca.executeSQL(insertSql);
				}
				rowslb.getStatement().close();
			}
			//更新贷款类别
			Sqlca.executeSQL(" update business_putout bp set bp.loantype = '"+sLoanType+"' where bp.serialno='"+sPutoutNo+"'");
			//更新下一期还款日期
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+sPutoutNo+"' ");
			//更新贷款到期日
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+sPutoutNo+"' ");
			// Both maturity updates take the latest unpaid paydate, so loan_balance and
			// business_putout end with the same date.
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+sPutoutNo+"' ");
			
			//更新还款起始日
			updateBeginDate(Sqlca, sNextPayDate, sPutoutNo);
			bSuccess = true;
				

		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入示例机构还款计划失败：" + e.getMessage());	
		} finally { 
			if(book != null){
				book.close();
			}
			if(fis != null){
				fis.close();
			}
			
			//提交或回滚事务
			if(bSuccess){
				Sqlca.conn.commit();
				sReturnStr = "Success@" + sPutoutNo;
			}else{
				Sqlca.conn.rollback();
				sReturnStr =  "false@"+sPutoutNo;
			}
		}
		return "" + sReturnStr + "@" +sExportTotal ;

	}
	//获取excel相对坐标值
	private String getRelativeString(Sheet sheet ,String column ,int row){
		// Column letters and row number form an A1-style address, e.g. "AE" and 3 give "AE3"; the
		// cell text is trimmed.
		return sheet.getCell(column+row).getContents().trim();
	}
	
	//去掉字符串首字节
	public  String cutOneByte(String str) {  
    	// Works on bytes of the platform default charset, so "abc" becomes "bc", but a character
    	// encoded in several bytes loses only its first byte; null and empty input come back
    	// unchanged.
    	if (str == null || str.equals("")) {  
        	return str;  
    	}  
    	byte[] b = str.getBytes();  
    	byte[] c = new byte[b.length - 1];  
    	for (int i = 1; i < b.length; i++) {  
        	c[i-1] = b[i];  
    	}    
    	str = new String(c);  
    	return str;
    } 
    public void updateBeginDate (Transaction Sqlca , String sNextPayDate, String sPutoutNo) throws Exception{
		Sqlca.executeSQL("update business_putout set begindate = '"+sNextPayDate+"' where serialno = '"+ sPutoutNo +"'");
		Sqlca.executeSQL("update loan_balance set begindate = '"+sNextPayDate+"' where putoutno = '"+ sPutoutNo +"'");
	}
}
