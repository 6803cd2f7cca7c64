/*
 * Imports a repayment schedule with its own layout: loan key in D6, borrower name in F5, total in
 * D4, and terms from row 9 up to a row whose B cell reads 累计. Each term is checked against
 * loan_balance's customer name and inserted into LoanBack_Status, after which every term of the
 * putout gets the loan's payamount1. If any term matched a loan, the first and last amounts are
 * prorated by days over 30. Next pay date, maturity and begin day are then updated, and the
 * transaction commits only when every step succeeds.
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

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

/**批量导入还款计划
 */
public class BatchAheadImport9 extends Bizlet {

	/* (non-Javadoc)
	 * @see com.velvora.biz.bizlet.Bizlet#run(com.velvora.are.sql.Transaction)
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 批量导入的流水号
		String sBatchNo = (String) this.getAttribute("SerialNo");
		if(null == sBatchNo) sBatchNo = ""; 
		sBatchNo = sBatchNo.replace("'", "''");
		
		String sFullPath = "", sSerialNo = "", sCustomerID = "", sCustomerID1 = "",sCUSTOMERNAME="";
		String sPutoutNo = "", sCurrency = "",sClientName = "",sDate="";
		String sExportTotal = "";
		String sNextPayDate = "";
		boolean bSuccess = false;
		String sReturnStr = "";
		
		double dPayAmount1 = 0.00;
		
		// 获取保存文件的路径
		ASResultSet rs = Sqlca.getASResultSet("select FullPath from BUSINESS_PL_BATCH where BatchNo='"+ sBatchNo + "'");
		if(rs.next()){
			sFullPath = rs.getString("FullPath");
		}
		rs.close();
		if(null == sFullPath) sFullPath = "";
		
		//将标志位置为处理中
		Sqlca.executeSQL("update business_pl_batch set flag ='2' where BatchNo='"+sBatchNo+"'");
		
		Workbook book = null;
		InputStream fis = null;
		boolean samount = false;
		double amount = 0.00;
		try {
			WorkbookSettings wbSetting = new WorkbookSettings();
			wbSetting.setEncoding("utf-8");
			File myFile = new File(sFullPath);
			fis = new FileInputStream(myFile);
			book =Workbook.getWorkbook(fis, wbSetting);
			Sheet sheet = book.getSheet(0);// Sheet的下标是从0开始
			//取得下标=0的sheet页 即模板页
			String sUPLSerialNo = getRelativeString(sheet, "D", 6).replace("'", "''");
			// The trimmed name must equal loan_balance's customername exactly on every row, or the
			// import aborts.
			String sCustomerName = getRelativeString(sheet, "F", 5).trim();
			String sReceiveDate="",sPrincipal="",sInteRest="",sInteFine="";
			// Thousands separators are removed, e.g. "8,000.00" becomes "8000.00", and the text is
			// returned as the last part of the result.
			sExportTotal = getRelativeString(sheet, "D", 4).replace(",", "");  
			//还款计划明细从第9行开始
			for(int nRow =9; nRow<=sheet.getRows(); nRow++){
				// Cell addresses use sheet row labels; without a 累计 row, the loop runs through
				// label getRows(), the last row.
				String sTerm = getRelativeString(sheet, "B", nRow).replace("'", "''");
				sReceiveDate = getRelativeString(sheet, "C", nRow);	
				// This test runs before parsing, so the totals row's C cell, which need not be a
				// date, never reaches the parser.
				if(sTerm.equals("累计")){//遇到累计行结束
					int nTermCount = nRow - 9;
					break;
				}
				// Day/month/year text is rewritten as year/month/day; a blank or malformed cell
				// throws and the whole import rolls back.
				Date date = new SimpleDateFormat("dd/MM/yyyy").parse(sReceiveDate);
				sReceiveDate = new SimpleDateFormat("yyyy/MM/dd").format(date);
				if(nRow == 9){
					// substring(8) keeps the two-digit day of the first term, which
					// updateBeginDate writes as begindate.
					sNextPayDate = sReceiveDate.substring(8);
				}
				// Commas are stripped before the amount is stored as text, e.g. "1,250.50" becomes
				// "1250.50".
				sInteFine = getRelativeString(sheet, "E", nRow).replaceAll(",", "").replace("'", "''");
				sInteRest = getRelativeString(sheet, "F", nRow).replaceAll(",", "").replace("'", "''");
				sPutoutNo = DataConvert.toString(Sqlca.getString("select serialno from business_putout where uplserialno='"+sUPLSerialNo+"'"));
				
				//获取借据客户姓名
				String sCUSTOMERNAME1 = DataConvert.toString(Sqlca.getString("select lb.customername from loan_balance lb where lb.putoutno='"+sPutoutNo+"'"));
				//判断借款人姓名是否一致
				if(!sCUSTOMERNAME1.equals(sCustomerName)){
					throw new Exception("客户姓名不一致！");
				}
				if(!DateTools.checkImportDate(sReceiveDate)){
					throw new Exception("导入样例机构还款计划日期格式有误!");
				}
				// Only loans in status 0 or 1 count; a row without one inserts nothing, while
				// samount records that at least one row did and amount keeps the loan's
				// payamount1.
				ASResultSet rowslb=Sqlca.getASResultSet(" select payamount1,orgid,currency from loan_balance where putoutno = '"+sPutoutNo+"' and loanstatus in('0','1') ");
				if(rowslb.next()){
					amount =  rowslb.getDouble("payamount1");
					String sOrgID = rowslb.getString("orgid");
					String sCurrency1 = rowslb.getString("currency");
					Sqlca.executeSQL("Insert Into LoanBack_Status(PutOutNo,STerm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod)  Values('"+sPutoutNo+"','"+sTerm+"','0','"+sReceiveDate+"','"+sInteFine+"','"+sInteRest+"','"+sOrgID+"','"+sCurrency1+"','0','5') ");
					// With no term filter, every stored term of the putout is set to the same
					// amount, which the steps below then override for the first and last terms.
					Sqlca.executeSQL(" update loanback_status set payamount1='"+amount+"' where putoutno='"+sPutoutNo+"' ");
					samount = true;
				}
				rowslb.getStatement().close();
			}
			//获取总期数和总金额
			String sTermCount = "";
			String sContractSum = "";
			ASResultSet rs1 = Sqlca.getASResultSet("select loanterm,businesssum from business_putout where serialno='"+sPutoutNo+"'");
			if(rs1.next()){//总期数
				sTermCount = rs1.getString("loanterm");
				sContractSum = rs1.getDouble("businesssum")+"";
			}
			rs1.close();
			
			//将第一期利息按比例更新 (第一期按发放日到应还款日间天数计提)
			if(samount){
				// The first term is prorated only when the putout's lineid equals this literal;
				// otherwise it keeps the flat amount.
				ASResultSet rs2 = Sqlca.getASResultSet("select bp.putoutdate as PutOutDate from business_putout bp where  bp.lineid='RL20151214000001' and bp.serialno='"+sPutoutNo+"' ");
				if(rs2.next()){
					String sPutoutDate = rs2.getString("PutOutDate");//发放日
					String sPayDate=DataConvert.toString(Sqlca.getString("select paydate from loanback_status where sterm='1' and putoutno='"+sPutoutNo+"'"));//应还款日
					// The amount per 30 days is scaled by actual days, e.g. amount 300 over 45
					// days gives 300*45/30 = 450.00 after rounding to two places.
					double dindays = amount*DateTools.getDays(sPutoutDate, sPayDate)/30;
					double dindays1 = NumberTools.round(dindays, 2);
					String SQL =" update loanback_status set payamount1='"+dindays1+"' where sterm='1' and putoutno='"+sPutoutNo+"' ";
					Sqlca.executeSQL(SQL);
				}
				rs2.close();
				
				//最后一期利息按上一期应还日到最后应还日的天数计提
				String sPayDate1 = DataConvert.toString(Sqlca.getString("select paydate from LoanBack_Status ls where ls.sterm=(select l.sterm-1 from (select * from LoanBack_Status order by paydate desc) l where rownum =1 and l.putoutno=ls.putoutno) and ls.putoutno='"+sPutoutNo+"'"));//应还款日
				// The last term is the row with the latest paydate, as picked by this query, and
				// sPayDate1 above is the paydate of the term numbered one less. The span therefore
				// covers only the final period, e.g. 28 days at amount 300 gives 280.00.
				String sPayDate2 = DataConvert.toString(Sqlca.getString("select paydate from (select * from LoanBack_Status order by paydate desc) where rownum =1 and putoutno='"+sPutoutNo+"' "));//应还款日
				double dindays2 = amount*DateTools.getDays(sPayDate1, sPayDate2)/30;
				dindays2 = NumberTools.round(dindays2, 2);
				//更新利息
				String SQL = " update loanback_status set payamount1='"+dindays2+"' where paydate='"+sPayDate2+"' and putoutno='"+sPutoutNo+"' ";
				Sqlca.executeSQL(SQL);
			}
			//更新下一期还款日期
			Sqlca.executeSQL(" update loan_balance lb set lb.nextpaydate=(select ll.paydate from loanback_status ll where ll.putoutno=lb.putoutno and ll.sterm=1 and ll.payoffflag='0') where lb.putoutno='"+sPutoutNo+"' ");
			//更新贷款到期日
			Sqlca.executeSQL(" update loan_balance lb set lb.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=lb.putoutno and ll.payoffflag='0') where lb.putoutno='"+sPutoutNo+"' ");
			Sqlca.executeSQL(" update business_putout bp set bp.maturitydate=(select max(ll.paydate) from loanback_status ll where ll.putoutno=bp.serialno and ll.payoffflag='0') where bp.serialno='"+sPutoutNo+"' ");
			
			//更新还款起始日
			updateBeginDate(Sqlca, sNextPayDate, sPutoutNo);
			bSuccess = true;
				

		} catch (Exception e) {
			// The exception is rethrown with the import message prefixed, and finally still closes
			// the workbook and stream.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("导入样例机构还款计划失败：" + e.getMessage());	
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
		// Builds an A1-style address such as "D" and 6 giving "D6", and trims the cell text.
		return sheet.getCell(column+row).getContents().trim();
	}
	
	//更新起始日到businesspuot和loanbalance表
    public void updateBeginDate (Transaction Sqlca , String sNextPayDate, String sPutoutNo) throws Exception{
		Sqlca.executeSQL("update business_putout set begindate = '"+sNextPayDate+"' where serialno = '"+ sPutoutNo +"'");
		Sqlca.executeSQL("update loan_balance set begindate = '"+sNextPayDate+"' where putoutno = '"+ sPutoutNo +"'");
	}
}
