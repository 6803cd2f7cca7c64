/*
 * Imports debt-transfer records for one batch from the Excel workbook whose path is stored on
 * BUSINESS_PL_BATCH, reading it with jxl. It sets the batch flag to 2, then reads columns A to D
 * of each sheet row after the header and checks each row against loan_balance, TRANSFER_INFO,
 * back_bill, Import_Back_Bill and business_putout. For each row that passes, it sums the unpaid
 * amounts from loanback_status and inserts a pending Import_Back_Bill row of type 99. Commit and
 * rollback go directly through tx.conn: a single failing row undoes the whole batch and returns
 * "false", and success commits and returns "Success".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.CreditReportCheck.CheckFinance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;

public class BatchTransferImport extends Bizlet{

	@Override
	public Object run(Transaction tx) throws Exception {
		CheckFinance cf=new CheckFinance();
		String sBatchNo=DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sInputUser=DataConvert.toString((String)this.getAttribute("UserID"));
		String sInputOrgID=DataConvert.toString((String)this.getAttribute("OrgID"));
		// The input time and the comparison date below are both the system business date.
		String sinputTime=SystemConfig.getBusinessDate(tx.conn);
		String resu="";
		String className="";
		Object retObj=null;
		String sql ="";
		String fullPath="";
		String date=SystemConfig.getBusinessDate(tx.conn);
		sql = "select FullPath from BUSINESS_PL_BATCH where BatchNo='"+sBatchNo+"'";
		//获取导入文件路径
		ASResultSet rs = tx.getASResultSet(sql);
		if(rs.next()){
			fullPath = rs.getString("FullPath");
		}
		rs.close();
		// A missing batch row leaves the path empty, so opening the file throws and the batch is
		// rolled back.
		if(fullPath==null){fullPath ="";}
		// The flag update shares the connection, so a failure in any row rolls it back as well.
		tx.executeSQL("update business_pl_batch set flag ='2' where BatchNo='"+sBatchNo+"'");
		boolean isSuccessful = false;
			InputStream is =null;
			Workbook biff =null;
			String sCustomer="";
			String sTransferSerialNo="";
			String sTransferOrgName="";
			String putoutno="";
			String billstatus ="";
			String sDate="";
			try{
				File file = new File(fullPath);
				is= new FileInputStream(file);
				biff =Workbook.getWorkbook(is);
				Sheet sheet=biff.getSheet(0);
				// Cell references use one-based A1 notation, so row 1 is the header, and i <=
				// getRows reaches the last filled row.
				for(int i=2;i<=sheet.getRows();i++){//从第二行开始录入
					 billstatus="99";//转让
					 putoutno=getRelativeString(sheet,"A",i);
					 sDate=getRelativeString(sheet, "B", i);
					 sTransferOrgName=getRelativeString(sheet, "C", i);
					 sTransferSerialNo=getRelativeString(sheet, "D", i); 
					 // An empty date skips the format check and the future-date check, but the
					 // putout-date comparison below rejects it whenever the putout date is
					 // non-empty.
					 if(!"".equals(sDate) && !DateTools.checkImportDate(sDate)){
						 throw new Exception("导入出售日期格式有误！");
					 }
					 //首先判断是否存在在途交易
					 String check = cf.checkBatch(sBatchNo, putoutno, tx,0);
								
					 if("true".equals(check)){
								throw new Exception("存在在途交易！");
					 }	
					 // This string comparison matches date order only when both values use the
					 // same fixed-width layout.
					 if (sDate.compareTo(date)>0) {
							throw new Exception("出售日期不能大于当前日期！");
					 }	
					 if(!"1".equals(tx.getString("select commonflag  from  loan_balance  where  putoutno='"+quoteText(putoutno)+"'"))){
							throw new Exception("导入的数据不是代偿数据！出账流水号："+putoutno);
					 }	
					 if(!sTransferOrgName.equals(tx.getString("select orgname  from  TRANSFER_INFO  where  serialno='"+quoteText(sTransferSerialNo)+"'"))){
							throw new Exception("债权方名称不匹配和债权方编号="+sTransferSerialNo);
					 }			
					// The sum is rounded to two decimals, so any positive transfer sum means the
					// loan was already transferred.
					if(NumberTools.round(tx.getDouble("select transfersum  from  loan_balance  where  putoutno='"+quoteText(putoutno)+"'"),2)>0){
							throw new Exception("已转让，不能再转让");
					}					
					 // Pending rows (billstatus 0) in either back_bill or Import_Back_Bill block
					 // the import.
					 if(tx.getDouble("select count(1)  from  back_bill  where billstatus='0' and putoutno='"+quoteText(putoutno)+"'")>0){
						 throw new Exception("存在在途的交易！出账流水号："+putoutno);
					 }
					 if(tx.getDouble("select count(1)  from  Import_Back_Bill  where billstatus='0' and putoutno='"+quoteText(putoutno)+"'")>0){
						 throw new Exception("存在在途的转让交易！出账流水号："+putoutno);
					 }	 
					 if(tx.getString("select  putoutdate  from  business_putout  where  serialno ='"+quoteText(putoutno)+"'").compareTo(sDate)>0){
						 throw new Exception("转让日应大于代偿日！出账流水号："+putoutno);
					 }				
					 // For every loanback_status row of the loan this adds each owed-minus-paid
					 // pair, e.g. payinte 100 and actualinte 40 contribute 60; the total is stored
					 // in payoverduecorp.
					 String paysum=String.valueOf(tx.getDouble(" select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+" 
							 +"ls.payoutinte-ls.actualoutinte+ls.payinnerintefine-ls.actualinnerintefine+ls.payoutintefine-ls.actualoutintefine+ls.paymoney-ls.actualpaymoney+ls.payamount1-ls.actualpayamount1) " 
							 + " from  loanback_status ls where ls.putoutno='"+quoteText(putoutno)+"'  ").doubleValue());
					 // Serial numbers for Import_Back_Bill use the RI prefix.
					 String serialNo =DBFunction.getSerialNo("Import_Back_Bill", "SerialNo", "RI" , tx);
					 String insertBB = " insert into Import_Back_Bill(batchno,serialno,putoutno,accdate,billtype,billstatus,inputuserid,inputorgid,inputdate,TransferID,TransferOrgName,payoverduecorp)"
									+ " values ('"+sBatchNo+"','"+serialNo+"','"+quoteText(putoutno)+"','"+quoteText(sDate)+"','"+billstatus+"'," +
											"'0','"+sInputUser+"','"+sInputOrgID+"','"+sinputTime+"'," +
											"'"+quoteText(sTransferSerialNo)+"','"+quoteText(sTransferOrgName)+"','"+paysum+"')";
						tx.executeSQL(insertBB);
				}				
				isSuccessful = true;	
			}catch(Exception e){
				// The whole file is abandoned, and rows inserted before the failing one are
				// undone.
				tx.conn.rollback();
				e.printStackTrace();
				System.out.println("批量导入还款信息失败："+ e.getMessage());	
			}finally{
				// The workbook and stream are closed before the commit or rollback below.
				if(biff!=null){
					biff.close();
				}
				if(is!=null){
					is.close();
				}
				if(isSuccessful){
					tx.conn.commit();
					resu="Success";
				}else{
					tx.conn.rollback();
					resu="false";
				}
			}
			return resu;
		
	}
	private String getRelativeString(Sheet sheet, String columnCode, int rowCode) {
		// Builds an A1 reference such as A5 and trims the cell text.
		return sheet.getCell(columnCode + rowCode).getContents().trim();
	}
	private String quoteText(String value) {
		// null passes through; otherwise single quotes are doubled for SQL literals.
		return value == null ? null : value.replace("'", "''");
	}
	
}
