/*
 * Builds a daily repayment report for the deduction date stored in ploan_setup and publishes it.
 * runOTC loads configuration into instance fields, reads that date, then calls exportResultSet and
 * fileCommon in that order. exportResultSet aggregates each loan's bills for the day, joins them
 * with current balances and outstanding fines, writes separator-delimited UTF-8 rows to a
 * timestamped local file, and batch-inserts the same figures into an interim table. fileCommon
 * then uploads that file, shares it and sends a message carrying the share link; it depends on
 * fileName1, which exportResultSet sets.
 */
package com.velvora.app.TimerTask;

import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.are.sql.Transaction;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.filestore.impl.SendInformation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RepaymentBalanceNumA extends TimerOTC{

	/**
	 * Configuration values are copied here by runOTC, and the later steps read them as shared
	 * state, so exportResultSet and fileCommon give correct results only after runOTC has filled
	 * them.
	 */
	private String fileName ="";
	private String fileUrl="";
	private String separator ="";
	private String sSuffix="";
	private String isWin="";
	private String environUrl="";
	private String storageTime="";
	private String enviSuffix="";
	/**
	 * The trimmed curdeductdate from the first ploan_setup row; if the table is empty it keeps its
	 * earlier value, null on a fresh instance, and is still bound into every date parameter.
	 */
	private String deductDate;
	/**
	 * Full path of the generated file, assigned in exportResultSet and read by fileCommon for the
	 * upload.
	 */
	private String fileName1;

	public String runOTC(String args,String sParam) throws Exception {
		
		//获取配置文件信息
		fileName = ReadConfigurationFile.getDR_FileName();
		fileUrl=ReadConfigurationFile.getDR_FileUrl();
		separator=ReadConfigurationFile.getDR_Separator();
		sSuffix=ReadConfigurationFile.getDR_Suffix();
		isWin=ReadConfigurationFile.getDR_IsWin();
		environUrl=ReadConfigurationFile.getDR_EnvironUrl();
		storageTime=ReadConfigurationFile.getDR_StorageTime();
		enviSuffix=ReadConfigurationFile.getDR_EnviSuffix();	
		
		System.out.print("*******"+fileName+"******");
		DataBase db = new DataBase();
		Connection conn = db.getConnection();
		Transaction Sqlca = new Transaction(conn);
		Statement stmt = Sqlca.conn.createStatement();
		// Only the first row is read; any further rows are ignored.
		ResultSet rs = stmt.executeQuery("select curdeductdate from ploan_setup"); 
		if(rs.next()){
		 deductDate = rs.getString(1).trim();
		}
		rs.close();
		stmt.close();
		System.out.println("。。。开始生成文件...");
		
		// Export must finish before fileCommon, because the upload uses the path it stores in
		// fileName1.
		exportResultSet(Sqlca);
		System.out.println("。。。生成文件成功结束...");
		System.out.println("******写入公共环境开始！*********"+deductDate);
		//调用公共方法，写入公共环境，并发送消息
		fileCommon();
		System.out.println("******写入公共环境结束！*********"+deductDate);
		 Sqlca.conn=null; 
		 db.close();
		 return "";
	}
	
	/**
	 * Streams the day's aggregated bills, runs two or three lookups per loan, and emits one file
	 * row and one batched insert per loan. Every prepared statement is closed in the finally block
	 * except pstmt7.
	 */
	public void exportResultSet(Transaction Sqlca)
			throws SQLException, UnsupportedEncodingException, FileNotFoundException 
	{

		StringBuilder data = new StringBuilder();
		// The header has ten columns, matching the ten fields appended for each data row further
		// down.
		data.append("申请编号" + separator)
			.append("出账编号" + separator)
			.append("委托批次" + separator)
			.append("还款日期" + separator)
			.append("还款时间" + separator)
			.append("还款金额" + separator)
			.append("最新贷款余额" + separator)
			.append("最新欠款金额" + separator)
			.append("本金罚息" + separator)
			.append("利息罚息"+ "\r\n");
		
		// Selects bills whose senddate starts with deductDate (its first 10 characters), with the
		// listed bill types and statuses and a commonflag that is null or '1'. Results are grouped
		// per putoutno, with amounts summed and the latest senddate kept.
		String balanceSql = "select bb.putoutno as putoutno,max(bb.senddate) as senddate,sum(bb.actualpaymoney) as actualpaymoney,sum(bb.actualoverduecorp) as actualoverduecorp,sum(bb.actualinte) as actualinte, " +
				"sum(bb.actualinnerinte) as actualinnerinte,sum(bb.actualoutinte) as actualoutinte,sum(bb.dcactualinnerfine) as dcactualinnerfine,sum(bb.dcactualoutfine) as dcactualoutfine, " +
				"sum(bb.actualoutintefine) as actualoutintefine,sum(bb.actualinnerintefine) as actualinnerintefine,sum(bb.actualpayamount1) as actualpayamount1 " +
				"from back_bill bb,loan_Balance lb where substr(bb.senddate, 1, 10) = ? " +
				"and bb.billtype in ('20', '21', '15', '51', '18') and (lb.commonflag is null or lb.commonflag = '1') " +
				"and bb.billstatus in ('1', '2') and bb.putoutno = lb.putoutno group by bb.putoutno";
		
		
		// The three subqueries total the unpaid fine and payamount1 differences of installments
		// dated before deductDate that are not paid off. Parameters are deductDate three times,
		// then putoutno.
		String balanceSql1 = "select nvl(bp.applyserialno,'') as applyserialno,nvl(lb.commonflag,'') as commonflag,lb.contractserialno as contractserialno,lb.normalbalance as normalbalance,lb.overduebalance as overduebalance,lb.payinte as payinte," +
				" lb.payinnerinte as payinnerinte,lb.payoutinte as payoutinte,lb.payinnerintefine as payinnerintefine,lb.payoutintefine as payoutintefine," +
				" (select sum(nvl((dcpayoutfine - dcactualoutfine), 0)) from loanback_status  ls where putoutno = lb.putoutno and paydate < ? and payoffflag = '0') as dcpayoutsum," +
				"(select sum(nvl((dcpayinnerfine - dcactualinnerfine), 0)) from loanback_status  ls where putoutno = lb.putoutno and paydate < ? and payoffflag = '0') as dcpayinnersum," +
				" (select sum(nvl((payamount1 - actualpayamount1), 0)) from loanback_status  ls where putoutno = lb.putoutno and paydate < ? and payoffflag = '0') as managements" +
				" from loan_Balance lb,business_putout bp where (lb.commonflag is null or lb.commonflag = '1') and lb.putoutno = bp.serialno and lb.putoutno = ?";
		
		String apply = "select bp.applyserialno as applyserialno from business_putout bp where bp.contractserialno=? and bp.applyserialno is not null";
		
		String insertSql = "insert into table_name_interim values(?,?,?,?,?,?,?,?,?)";
		
		// The remaining consultation fee comes only from the installment row whose sterm is '999'.
		String consule = "select (consulefee-actualconsulefee) as consule from loanback_status ls where ls.sterm = '999' and ls.putoutno = ?";
		
		// Clearing the interim table first leaves it holding only this run's rows.
		String delte = "truncate table table_name_interim";
				
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt5 = null;
		PreparedStatement pstmt6 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs7 = null;
		int i = 0;
		PrintWriter writer = null;
		
		try 
		{
			pstmt1 = Sqlca.conn.prepareStatement(balanceSql);
			pstmt2 = Sqlca.conn.prepareStatement(balanceSql1);
			pstmt = Sqlca.conn.prepareStatement(insertSql);
			pstmt5 = Sqlca.conn.prepareStatement(delte);
			pstmt6 = Sqlca.conn.prepareStatement(apply);
			PreparedStatement pstmt7 = Sqlca.conn.prepareStatement(consule);
	
			pstmt1.setString(1, deductDate);
			pstmt5.execute();
			rs1 = pstmt1.executeQuery();
			
			Date now = new Date();
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String nowDate = dataFormat.format(now);
			
			// The path is fileUrl + fileName + "_" + a 14-digit yyyyMMddHHmmss timestamp +
			// sSuffix, so each run writes a separate file unless two runs fall within the same
			// second.
			fileName1 = fileUrl.concat(fileName.concat( "_"+nowDate+sSuffix));
			java.io.File file = new java.io.File(fileName1);
			if (file.exists())
				file.delete();
			if(writer!=null)
			{
				writer.flush();
				writer.close();
			}
			// The writer uses UTF-8 with autoflush; text reaches it only in the chunks written
			// below.
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8")), true);
			
			while(rs1.next()) 
			{	
				String putoutno = rs1.getString("putoutno");
				String senddate = rs1.getString("senddate");
				Double actualpaymoney = rs1.getDouble("actualpaymoney");
				Double actualoverduecorp = rs1.getDouble("actualoverduecorp");
				Double actualinte = rs1.getDouble("actualinte");
				Double actualinnerinte = rs1.getDouble("actualinnerinte");
				Double actualoutinte = rs1.getDouble("actualoutinte");
				Double actualoutintefine = rs1.getDouble("actualoutintefine");
				Double actualinnerintefine = rs1.getDouble("actualinnerintefine");
				Double actualpayamount1 = rs1.getDouble("actualpayamount1");
				Double dcactualinnerfine = rs1.getDouble("dcactualinnerfine");
				Double dcactualoutfine = rs1.getDouble("dcactualoutfine");
				
				String applyserialno = "";
				String commonflag= "";
				String contractserialno = "";
				Double payoutintefine = 0.0;
				Double payinnerintefine = 0.0;
				Double normalbalancePay = 0.0;
				Double overduebalancePay = 0.0;
				Double payinte = 0.0;
				Double payinnerinte = 0.0;
				Double payoutinte = 0.0;
				Double managements = 0.0;
				Double dcpayoutsum = 0.0;
				Double dcpayinnersum = 0.0;
				Double consulefee = 0.0;
				pstmt7.setString(1, putoutno);
				rs2 = pstmt7.executeQuery();
				// When no '999' row exists, consulefee stays 0.0 and adds nothing to the overdue
				// total.
				if (rs2.next()) 
					consulefee = rs2.getDouble("consule");
				pstmt2.setString(1, deductDate);
				pstmt2.setString(2, deductDate);
				pstmt2.setString(3, deductDate);
				pstmt2.setString(4, putoutno);
				rs2 = pstmt2.executeQuery();
				
				// If several rows come back, the last one's values win; with none, the balances
				// stay 0.0 and applyserialno stays "".
				while(rs2.next()) 
				{	
					applyserialno = rs2.getString("applyserialno");
					commonflag = rs2.getString("commonflag");
					contractserialno = rs2.getString("contractserialno");
					// 申请编号为空时按合同号补取
					if (Decision.isEmpty(applyserialno) && "1".equals(commonflag)) {
						pstmt6.setString(1, contractserialno);
						rs7 = pstmt6.executeQuery();
						if (rs7.next())
							applyserialno = rs7.getString("applyserialno");
					}					
					payoutintefine = rs2.getDouble("payoutintefine");
					payinnerintefine = rs2.getDouble("payinnerintefine");
					normalbalancePay = rs2.getDouble("normalbalance");
					overduebalancePay = rs2.getDouble("overduebalance");
					payinte = rs2.getDouble("payinte");
					payinnerinte = rs2.getDouble("payinnerinte");
					payoutinte = rs2.getDouble("payoutinte");
					managements = rs2.getDouble("managements");
					dcpayoutsum = rs2.getDouble("dcpayoutsum");
					dcpayinnersum = rs2.getDouble("dcpayinnersum");
				}
				
				// The repayment amount is the sum of nine actual components; actualpaymoney is not
				// part of it.
				Double repayamount = actualoverduecorp + actualinte + actualinnerinte + actualoutinte +
						actualoutintefine + actualinnerintefine + actualpayamount1 + dcactualoutfine + dcactualinnerfine;
				// The latest loan balance is normal plus overdue principal, e.g. 8000.0 + 500.0 =
				// 8500.0.
				Double amount = normalbalancePay + overduebalancePay;
				// The amount owed adds the overdue principal, every interest and fine balance, the
				// pre-date fine and management arrears, and the remaining consultation fee.
				Double overdue = overduebalancePay + payinte + payinnerinte + payoutinte + payoutintefine
						+ payinnerintefine + managements + dcpayoutsum + dcpayinnersum + consulefee;
				Double fineRa = payoutintefine + dcpayoutsum;
				Double fineR = payinnerintefine+dcpayinnersum;
				
				String newDate = null;
				// For a senddate such as "yyyy-MM-dd 14:05:09", substring(11, 19) gives
				// "14:05:09". Shorter or null values leave newDate null, which string
				// concatenation writes to the file as "null".
				if (senddate != null && senddate.length() > 18) {
					newDate = senddate.substring(11, 19);
				}
				// Amounts get exactly four decimals, e.g. 1234.5 becomes "1234.5000".
				DecimalFormat df = new DecimalFormat("0.0000");
				
				String result=df.format(repayamount);
				String result1=df.format(amount);
				String result2=df.format(overdue);
				String result4=df.format(actualpaymoney);
				String result5=df.format(payoutintefine+dcpayoutsum);
				String result6=df.format(payinnerintefine+dcpayinnersum);
				

				// The third column, the batch, is always written empty.
				data.append(applyserialno + separator)
					.append(putoutno + separator)
					.append(separator)
					.append(deductDate + separator)
					.append(newDate + separator)
					.append(result + separator)
					.append(result1 + separator)
					.append(result2 + separator)
					.append(result5 + separator)
					.append(result6 + "\r\n");
				pstmt.setString(1,applyserialno);
				pstmt.setString(2,putoutno);
				pstmt.setString(3,deductDate);
				pstmt.setString(4,newDate);
				pstmt.setDouble(5,repayamount);
				pstmt.setDouble(6,amount);	
				pstmt.setDouble(7,overdue);	
				pstmt.setDouble(8,fineRa);	
				pstmt.setDouble(9,fineR);
				pstmt.addBatch();
				i++;
				// The check fires when i reaches 501, so every 501 rows the batch is executed and
				// the buffered text, including the header in the first chunk, is written and
				// cleared. This keeps the builder bounded.
				if(i > 500){
					pstmt.executeBatch();
					i=0;
					writer.write(data.toString());
					data.delete(0, data.length());
				}
			}
			// The final call flushes the last partial batch. The commit comes only after all
			// inserts, and the remaining text is written after it.
			pstmt.executeBatch();
			Sqlca.conn.commit();
			writer.write(data.toString());
		}
		finally 
		{
			// Closing the writer flushes the BufferedWriter; any buffered file content is lost if
			// an exception is thrown before the final write.
			if (writer!=null) {
				writer.close();
			}
			if (rs1 != null)  rs1.close();
			if (rs2 != null)  rs2.close();
			if (rs7 != null)  rs7.close();
			if (pstmt1 != null) pstmt1.close();
			if (pstmt2 != null) pstmt2.close();
			if (pstmt != null) pstmt.close();
			if (pstmt5 != null) pstmt5.close();
			if (pstmt6 != null) pstmt6.close();
		}	
	}
	
	/**
	 * A value of "1" for isWin selects Windows mode for the file store. The method then creates a
	 * store file from storageTime and enviSuffix, copies the local file into it, and shares it
	 * read-only. It sends "DSPMDaysJobEnd" with the share link. Any exception is printed and
	 * swallowed, so runOTC still returns "" when upload or messaging fails.
	 */
	private void fileCommon(){
		boolean iswindow = false;
		if("1".equals(isWin))
		{
			iswindow = true;
		}
		try{
			System.out.println("****从本地写入环境开始****"+deductDate);
			CommonFileStoreDAOStaticImpl.getInstance(iswindow, environUrl);
			CommonFileStoreDAOStaticImpl.init();
			String topicUrl=CommonFileStoreDAOStaticImpl.newFile(storageTime,enviSuffix);
			CommonFileStoreDAOStaticImpl.modifyFile(topicUrl, new File(fileName1));
			String environUrl2 = CommonFileStoreDAOStaticImpl.shareFile(topicUrl,216000,CommonFileStoreDAOStaticImpl.SHARE_AUTH.r);
			System.out.println("****从本地写入环境结束****"+deductDate);
			SendInformation.getInstance();
			boolean successOne = false;
			successOne = SendInformation.sendMessages("DSPMDaysJobEnd", environUrl2);
			// A false result from sendMessages is not reported; only success prints a line.
			if(successOne){
				System.out.println("*******消息发送成功！******");
			}
		}catch (Exception e) {
			e.printStackTrace();
			
		}
		
	}
}
