/*
 * Builds a daily repayment file for the current deduction date and publishes it. runOTC reads the
 * date from ploan_setup. exportResultSet totals each loan's repayments sent that day, adds
 * balances and arrears from loan_balance, writes one separator-delimited line per loan and records
 * the totals in table_name_interim. fileCommon then uploads the file and sends a notification
 * carrying the share id. The interim table lets a later run on the same date write only the amount
 * added since the previous run. exportResultSet must run before fileCommon, because fileCommon
 * reads the file path that exportResultSet sets in fileName1.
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class RepaymentBalanceNumB extends TimerOTC {
	private String fileName = "";
	private String fileUrl = "";
	private String separator = "";
	private String sSuffix = "";
	private String isWin = "";
	private String environUrl="";
	private String storageTime="";
	private String enviSuffix="";
	/**
	 * Current deduction date, trimmed, from ploan_setup. It filters back_bill by the first ten
	 * characters of senddate, bounds the arrears subqueries and keys interim rows, so it must be
	 * set before exportResultSet runs.
	 */
	private String deductDate;
	/**
	 * Full path of the generated file, built by exportResultSet as fileUrl + fileName + "_" +
	 * timestamp + sSuffix and later uploaded by fileCommon.
	 */
	private String fileName1;
	/**
	 * 临时表中数据数量
	 */
	private int sum;
	@Override
	public String runOTC(String taskID, String args) throws Exception {
		//读取配置文件
		fileName = ReadConfigurationFile.getDR_FileName();
		fileUrl = ReadConfigurationFile.getDR_FileUrl();
		separator = ReadConfigurationFile.getDR_Separator();
		sSuffix = ReadConfigurationFile.getDR_Suffix();
		isWin = ReadConfigurationFile.getDR_IsWin();
		environUrl=ReadConfigurationFile.getDR_EnvironUrl();
		storageTime=ReadConfigurationFile.getDR_StorageTime();
		enviSuffix=ReadConfigurationFile.getDR_EnviSuffix();
		System.out.print("*******"+fileName+"******");
		//连接数据库
		DataBase db = new DataBase();
		Connection conn = db.getConnection();
		Transaction Sqlca = new Transaction(conn);
		Statement stmtStatement = Sqlca.conn.createStatement();
		// Only the first row is read. If ploan_setup has no row, deductDate keeps its earlier
		// value (null on a new instance), and the date-filtered queries below then match nothing.
		// A NULL column value would make trim() throw.
		String sql="select curdeductdate from ploan_setup";	
		ResultSet resultSet = stmtStatement.executeQuery(sql);
		if(resultSet.next()){
			deductDate = resultSet.getString(1).trim();
		}
		resultSet.close();
		stmtStatement.close();
		
		System.out.println("。。。开始生成文件...");
		exportResultSet(Sqlca);//生成文件
		System.out.println("。。。生成文件成功结束...");
		System.out.println("******写入公共环境开始！****"+"NUMB*****"+deductDate);
		// Runs after the export because it uploads fileName1. Its own failures are only printed,
		// so the task still returns an empty string.
		fileCommon();//文件入库，消息发送
		System.out.println("******写入公共环境结束！*********"+deductDate);
		// The connection field is cleared before db.close(), so the Transaction no longer refers
		// to the connection that DataBase closes.
		Sqlca.conn = null;
		db.close();
		return "";
	}


	
	/**
	 * Produces the file and updates table_name_interim in one pass over the day's repayments. The
	 * text buffer is written to the file each time the insert batch is sent, and once more after
	 * the final commit.
	 */
	public void exportResultSet(Transaction Sqlca)
			throws SQLException, UnsupportedEncodingException,
			FileNotFoundException {
		/************************************** 相关参数初始化 **************************************/
		StringBuilder buffer = new StringBuilder();
		RepaymentCommon repaymentCommon = RepaymentCommon.getInstance();
		// Header row with ten column titles, the separator between them and a CRLF ending,
		// matching the ten fields appended for each data line.
		buffer.append("申请编号" + separator).append("出账编号" + separator)
				.append("委托批次" + separator).append("还款日期" + separator)
				.append("还款时间" + separator).append("还款金额" + separator)
				.append("最新贷款余额" + separator).append("最新欠款金额" + separator)
				.append("本金罚息" + separator).append("利息罚息" + "\r\n");

		// 默认参数
		String sActualOverdueCorpAll = "";
		String sActualInteAll = "";
		String sActualInnerInteAll = "";
		String sActualOutInteAll = "";
		String sActualInnerIntefineAll = "";
		String sActualOutIntefineAll = "";
		String sActualPayAmountManagement = "";
		String sDcActualInnerFine="";
		String sDcActualOutFine="";
		
		String sPutoutNo = "";
		String sPayMoneyAllorg = "0";
		String sCommonFlag = "";
		String sContractSerialNo = "";
		int reParamDouble = 0;// 临时表中已存在该记录时置1，不再插入
		boolean reParamBoolean = true;// 是否将当前记录写入文件
		String sUpdateTime = null;
		// Remaining consulefee minus actualconsulefee from the sterm '999' row of a loan; the
		// result is added into the arrears total.
		String consuleSql = "select (consulefee-actualconsulefee) as consule from loanback_status ls where ls.sterm = '999' and ls.putoutno = ?";
		// 求出发生还款金额的出账编号
		String sSql = "select bb.putoutno as putoutno,"
				+ "max(bb.senddate) as senddate,"
				+ "sum(bb.actualpaymoney) as actualpaymoney,"
				+ "sum(bb.actualoverduecorp) as actualoverduecorp,"
				+ "sum(bb.actualinte) as actualinte, "
				+ "sum(bb.actualinnerinte) as actualinnerinte,"
				+ "sum(bb.actualoutinte) as actualoutinte,"
				+ "sum(bb.dcactualinnerfine) as dcactualinnerfine,"
				+ "sum(bb.dcactualoutfine) as dcactualoutfine, "
				+ "sum(bb.actualoutintefine) as actualoutintefine,"
				+ "sum(bb.actualinnerintefine) as actualinnerintefine,"
				+ "sum(bb.actualpayamount1) as actualpayamount1 "
				+ "from back_bill bb,loan_Balance lb "
				+ "where substr(bb.senddate, 1, 10) = ? and bb.billtype in ('20', '21', '15', '51', '18') "
				+ "and (lb.commonflag is null or lb.commonflag = '1') and bb.billstatus in ('1', '2') and bb.putoutno = lb.putoutno group by bb.putoutno";
		// One loan's balance fields plus three sums over unpaid (payoffflag '0') schedule rows
		// with paydate before the deduction date. The first three parameters are all bound to
		// deductDate, and the fourth to putoutno.
		String loanBalSql = "select nvl(bp.applyserialno,'') as applyserialno,nvl(lb.commonflag,'') as commonflag,lb.contractserialno as contractserialno,"
				+ "lb.normalbalance as normalbalance,lb.overduebalance as overduebalance,lb.payinte as payinte, lb.payinnerinte as payinnerinte,"
				+ "lb.payoutinte as payoutinte,lb.payinnerintefine as payinnerintefine,lb.payoutintefine as payoutintefine, "
				+ "(select sum(nvl((dcpayoutfine - dcactualoutfine), 0)) from loanback_status  ls where putoutno = lb.putoutno and paydate < ? and payoffflag = '0') as dcpayoutsum,"
				+ "(select sum(nvl((dcpayinnerfine - dcactualinnerfine), 0)) from loanback_status  ls where putoutno = lb.putoutno and paydate < ? and payoffflag = '0') as dcpayinnersum, "
				+ "(select sum(nvl((payamount1 - actualpayamount1), 0)) from loanback_status  ls where putoutno = lb.putoutno and paydate < ? and payoffflag = '0') as managements "
				+ "from loan_Balance lb,business_putout bp where (lb.commonflag is null or lb.commonflag = '1') " 
				+ "and lb.putoutno = bp.serialno and lb.putoutno = ?";
		String rowSql = "select count(*) as sum from table_name_interim";// 读取临时表的行数
		// 每次获取当前行查询临时表中
		String updateSql = "select * from table_name_interim where putoutno = ? and paydate = ?";
		// 出账编号如果存在，则更新临时表
		String updateUSql = "update table_name_interim set sendtime = ?,paymoney = ?,updatecredit = ?,"
				+ "updatebalance = ?,payoutintefine = ?,payinnerintefine = ? where putoutno = ? and paydate = ?";
		String applySql = "select bp.applyserialno as applyserialno from business_putout"
				+ " bp where bp.contractserialno=? and bp.applyserialno is not null";
		String insterSql = "insert into table_name_interim values(?,?,?,?,?,?,?,?,?)";
		
		PreparedStatement sStmt = null;
		PreparedStatement loanBalPs = null;
		PreparedStatement insterPs = null;//插入临时表预处理
		PreparedStatement rowPs = null;//查询临时表行数预处理
		PreparedStatement updatePs = null;//查询临时表中已有记录
		PreparedStatement updateUPs = null;//修改临时表
		PreparedStatement applyPs = null;

		ResultSet sRes = null;
		ResultSet loanBalRs = null;
		ResultSet rowRs = null;
		ResultSet updateRs = null;
		ResultSet applyRs = null;

		int count = 0;
		// Because the test is count > foushu, a batch is sent at the 501st queued insert, not the
		// 500th.
		int foushu = 500;// 每批插入条数
		PrintWriter pw = null;
		try {
			sStmt = Sqlca.conn.prepareStatement(sSql);
			loanBalPs = Sqlca.conn
					.prepareStatement(loanBalSql);
			insterPs = Sqlca.conn
					.prepareStatement(insterSql);
			rowPs = Sqlca.conn.prepareStatement(rowSql);
			updatePs = Sqlca.conn
					.prepareStatement(updateSql);
			updateUPs = Sqlca.conn
					.prepareStatement(updateUSql);
			applyPs = Sqlca.conn
					.prepareStatement(applySql);
			PreparedStatement consulePs = Sqlca.conn
					.prepareStatement(consuleSql);
			// sum is read only once, here, and counts rows for all dates. If the interim table is
			// empty, no lookups or updates are done, and every loan is both written with its full
			// total and inserted.
			rowRs = rowPs.executeQuery();
			while (rowRs.next()) {
				sum = rowRs.getInt("sum");
			}
			sStmt.setString(1, deductDate);
			sRes = sStmt.executeQuery();
			Date dtNow = new Date(); // 生成文件
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String currTime = sdf.format(dtNow);
			// The timestamp to the second gives each run a distinct name: fileUrl "/out/",
			// fileName "rb" and suffix ".txt" give "/out/rb_<yyyyMMddHHmmss>.txt". fileUrl
			// therefore needs its own trailing path separator.
			fileName1 = fileUrl.concat(fileName.concat("_"+currTime+sSuffix));
			// 检查下对应路径下的文件是否存在
			File file = new File(fileName1);
			if (file.exists()) {
				file.delete();
			}
			// 生成UTF-8的文件
			if (pw != null) {
				// 刷新流
				pw.flush();
				pw.close();

			}
			// Autoflush applies only to println, printf and format, and this code uses write. Text
			// therefore reaches the file when the BufferedWriter fills or when the writer is
			// closed.
			pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8")), true);
			// One iteration per putoutno with repayments on deductDate. The loan_balance fields
			// are reset to "0", so a loan without a matching loan_balance row reports zero
			// balances rather than the previous loan's values.
			while (sRes.next()) {
				// 每条记录重新初始化从loan_balance读取的字段
				String sApplySerialNo = "";
				String sNormalBalance = "0";
				String sOverdueBalance = "0";
				String sInteAlorg = "0";
				String sInnerInteAlorg = "0";
				String sOutInteAlorg = "0";
				String sSystemFineInnerAll = "0";
				String sSystemFineOutAll = "0";
				String sPaySumAlorg = "0";
				String sDcPaySumOutAll = "0";
				String sDcPaySumInnerAll = "0";
				Double consule_1 = 0d;
				sPutoutNo = sRes.getString("putoutno");
				sUpdateTime = sRes.getString("senddate");
				sRes.getDouble("actualpaymoney");
				sActualOverdueCorpAll = "" + sRes.getDouble("actualoverduecorp");
				sActualInteAll = "" + sRes.getDouble("actualinte");
				sActualInnerInteAll = "" + sRes.getDouble("actualinnerinte");
				sActualOutInteAll = "" + sRes.getDouble("actualoutinte");
				sActualInnerIntefineAll = "" + sRes.getDouble("actualoutintefine");
				sActualOutIntefineAll = ""+sRes.getDouble("actualinnerintefine");
				sActualPayAmountManagement = ""+sRes.getDouble("actualpayamount1");
				
				sDcActualInnerFine = ""+sRes.getDouble("dcactualinnerfine");
				sDcActualOutFine = ""+sRes.getDouble("dcactualoutfine");
				
				// Keeps characters 11 to 18 of senddate, the eight characters after the
				// ten-character date prefix and one separator. Shorter or null values become null,
				// which is appended to the file as the text "null" and inserted as SQL NULL.
				if (sUpdateTime != null && sUpdateTime.length() > 18) {
					sUpdateTime = sUpdateTime.substring(11, 19);
				} else {
					sUpdateTime = null;
				}
				// 每次贷款合同发生变化即从loan_balance中重新读取需要的字段
				consulePs.setString(1, sPutoutNo);
				// With no sterm '999' row, consule_1 stays 0; JDBC getDouble also returns 0 for a
				// SQL NULL.
				loanBalRs = consulePs.executeQuery();
				if (loanBalRs.next()) {
					consule_1 = loanBalRs.getDouble("consule");
				}
				loanBalPs.setString(1, deductDate);
				loanBalPs.setString(2, deductDate);
				loanBalPs.setString(3, deductDate);
				loanBalPs.setString(4, sPutoutNo);
				loanBalRs = loanBalPs.executeQuery();
				// If several rows match, the last row's values are kept. getDouble turns NULL
				// subquery sums, as when there are no unpaid schedule rows, into 0.
				while(loanBalRs.next()){
					sApplySerialNo = loanBalRs
							.getString("applyserialno");
					sCommonFlag = loanBalRs.getString("commonflag");
					sContractSerialNo = loanBalRs.getString("contractserialno");
					// When a common-flag '1' loan has no apply serial number in business_putout,
					// the first non-null one found for the same contract is used instead.
					if (Decision.isEmpty(sApplySerialNo)&& "1".equals(sCommonFlag)) {
						applyPs.setString(
								1, sContractSerialNo);
						applyRs = applyPs.executeQuery();
						if (applyRs.next()) {
							sApplySerialNo = applyRs
									.getString("applyserialno");
						}
					}
					//逾期罚息
					sSystemFineInnerAll = "" + loanBalRs
								.getDouble("payoutintefine");
					//本期罚息
					sSystemFineOutAll = "" + loanBalRs
								.getDouble("payinnerintefine");
					// 正常贷款
					sNormalBalance = "" + loanBalRs.getDouble("normalbalance");
					// 逾期贷款
					sOverdueBalance = "" + loanBalRs.getDouble("overduebalance");
					//本期利息
					sInteAlorg = "" + loanBalRs.getDouble("payinte");
					//逾期利息
					sInnerInteAlorg = "" + loanBalRs.getDouble("payinnerinte");
					//表外利息
					sOutInteAlorg = "" + loanBalRs.getDouble("payoutinte");
					
					//手续费
					sPaySumAlorg = "" + loanBalRs.getDouble("managements");

					sDcPaySumInnerAll = "" + loanBalRs.getDouble("dcpayinnersum");
					sDcPaySumOutAll = "" + loanBalRs.getDouble("dcpayoutsum");
					
				}
				// 最新偿还金额
				Double sPayMoneyAll = Double.valueOf(sActualOverdueCorpAll)
						+ Double.valueOf(sActualInteAll)
						+ Double.valueOf(sActualInnerInteAll)
						+ Double.valueOf(sActualOutInteAll)
						+ Double.valueOf(sActualInnerIntefineAll)
						+ Double.valueOf(sActualOutIntefineAll)
						+ Double.valueOf(sActualPayAmountManagement)
						+ Double.valueOf(sDcActualOutFine)
						+Double.valueOf(sDcActualInnerFine);
				// 最新贷款余额=正常贷款+逾期贷款
				Double sNewBalance = Double.valueOf(sNormalBalance)
						+ Double.valueOf(sOverdueBalance);
				// 最新欠款金额=欠本+欠息+欠罚息+欠债手续费
				Double sOverDueBalance = Double.valueOf(sOverdueBalance)
						+ Double.valueOf(sInteAlorg)+ Double.valueOf(sInnerInteAlorg)
						+Double.valueOf(sOutInteAlorg)
						+Double.valueOf(sSystemFineInnerAll)
						+Double.valueOf(sSystemFineOutAll)
						+Double.valueOf(sPaySumAlorg)
						+Double.valueOf(sDcPaySumOutAll)
						+Double.valueOf(sDcPaySumInnerAll)
						+ consule_1;
				// 罚息总金额=表内上期罚息+逾期罚息
				Double sPhafiFine = Double.valueOf(sSystemFineInnerAll)
						+ Double.valueOf(sDcPaySumOutAll);
				// 利息罚息=本期罚息+逾期罚息
				Double sInnerPhafiFine = Double.valueOf(sSystemFineOutAll)
						+ Double.valueOf(sDcPaySumInnerAll);
				// 写入文件的还款金额，临时表已有记录时为本次增加的金额
				Double sPayMoneyAllTPayMoneyAll_3 = sPayMoneyAll;
				// When an interim row already exists for this loan and date, the file gets only
				// the increase. For example, a stored paymoney of 105 and a new total of 150 give
				// 45.0000. A difference under 0.0001 means nothing new was repaid, so no line is
				// written, but the row is still updated with the fresh totals.
				if(sum!=0){
					// 临时表中已有该出账编号记录时更新
					updatePs.setString(1, sPutoutNo);
					updatePs.setString(2, deductDate);

					updateRs = updatePs.executeQuery();
					while (updateRs.next()) {
						sPayMoneyAllorg = updateRs.getDouble("paymoney")+"";
						updateRs.getDouble("updatecredit");
						updateRs.getDouble("updatebalance");
						updateRs.getDouble("payoutintefine");
						updateRs.getDouble("payinnerintefine");
						sPayMoneyAllTPayMoneyAll_3 = Double
								.valueOf(sPayMoneyAll)
								- Double.valueOf(sPayMoneyAllorg);
						if (sPayMoneyAllTPayMoneyAll_3 < 0.0001) {
							reParamBoolean = false;
						}
						updateUPs.setString(1, sUpdateTime);// 时间
						updateUPs.setDouble(2, sPayMoneyAll);
						updateUPs.setDouble(3, sNewBalance);
						updateUPs.setDouble(4, sOverDueBalance);
						updateUPs.setDouble(5, sPhafiFine);
						updateUPs.setDouble(6, sInnerPhafiFine);
						updateUPs.setString(7, sPutoutNo);
						updateUPs.setString(8, deductDate);
						updateUPs.execute();
						// Marks the loan as already stored, so it is not inserted again below.
						reParamDouble = 1;
					}
				}
					if (sApplySerialNo == null) {
						sApplySerialNo = "";
					}
					// 写入文件
					if (reParamBoolean) {
						// The third column (委托批次) is always left empty. Amounts are formatted to
						// four decimals by precision.
						buffer.append(sApplySerialNo + separator)
								.append(sPutoutNo + separator)
								.append(separator)
								.append(deductDate + separator)
								.append(sUpdateTime + separator)
								.append(repaymentCommon.precision(sPayMoneyAllTPayMoneyAll_3) + separator)
								.append(repaymentCommon.precision(sNewBalance) + separator)
								.append(repaymentCommon.precision(sOverDueBalance) + separator)
								.append(repaymentCommon.precision(sPhafiFine) + separator)
								.append(repaymentCommon.precision(sInnerPhafiFine) + "\r\n");
					}
					// 如果在临时表中没写入则在临时表中插入数据
					if (reParamDouble == 0) {
						insterPs.setString(1, sApplySerialNo);
						insterPs.setString(2, sPutoutNo);
						insterPs.setString(3, deductDate);
						insterPs.setString(4, sUpdateTime);
						insterPs.setDouble(5, sPayMoneyAll);
						insterPs.setDouble(6, sNewBalance);
						insterPs.setDouble(7, sOverDueBalance);
						insterPs.setDouble(8, sPhafiFine);
						insterPs.setDouble(9, sInnerPhafiFine);
						insterPs.addBatch();
						count++;
						// Writing the text buffer out with each batch limits how much it holds.
						// Lines for updated loans stay in the buffer until the next batch or the
						// end of the loop.
						if (count > foushu) {
							insterPs.executeBatch();
							count = 0;
							pw.write(buffer.toString());
							buffer.delete(0, buffer.length());
						}
					}
					// 重新置标志位
					reParamDouble = 0;
					reParamBoolean = true;
			}
			// Sends the last partial batch, commits, then writes the lines still held in the
			// buffer.
			insterPs.executeBatch();
			Sqlca.conn.commit();
			pw.write(buffer.toString());
		} 
		finally{
		// 关闭流文件
		if (pw != null) {
			// Closing the writer flushes the buffered text to the file. This also runs when a
			// query fails, leaving whatever was written up to that point.
			pw.close();
		}
		//关闭所有的ps
		if (sRes != null) {
			sRes.close();
		}
		if (loanBalRs != null) {
			loanBalRs.close();
		}
		if (rowRs != null) {
			rowRs.close();
		}
		if (updateRs != null) {
			updateRs.close();
		}
		if (applyRs != null) {
			applyRs.close();
		}
		if (sStmt != null) {
			sStmt.close();
		}
		if (loanBalPs != null) {
			loanBalPs.close();
		}
		if (insterPs != null) {
			insterPs.close();
		}
		if (applyPs != null) {
			applyPs.close();
		}
		if (rowPs != null) {
			rowPs.close();
		}
		if (updatePs != null) {
			updatePs.close();
		}
		if (updateUPs != null) {
			updateUPs.close();
		}
		}
	}
	
	//文件上传至公共环境消息发送
		private void  fileCommon(){
		
			boolean bool = false;
			// An isWin value of "1" passes true as the file store's first argument; any other
			// value, including empty, passes false.
			if ("1".equals(isWin)) {
				bool = true;
				}
			try {
				System.out.println("****从本地写入环境开始****"+deductDate);
				CommonFileStoreDAOStaticImpl common=CommonFileStoreDAOStaticImpl.getInstance(bool,environUrl);
				common.init();
				// The key returned by newFile is what the following modify and share calls use to
				// address the same stored file.
				String cmBusinessKey=common.newFile(storageTime, enviSuffix);
				common.modifyFile(cmBusinessKey, new File(fileName1));
				// The returned request id is what the notification carries; 60*60*60 evaluates to
				// 216000.
				String requestId =common.shareFile(cmBusinessKey, 60*60*60, CommonFileStoreDAOStaticImpl.SHARE_AUTH.r);
				System.out.println("****从本地写入环境结束****"+deductDate);
				SendInformation send=SendInformation.getInstance();
				//消息发送
				if(send.sendMessages("DSPMDaysJobEnd", requestId)){
					System.out.println("*******消息发送成功！******");
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
		}

}
