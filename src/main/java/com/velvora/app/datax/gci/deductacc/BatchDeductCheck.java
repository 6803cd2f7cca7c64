/*
 * Reconciles the day's repayment deductions against the bill table (Back_Bill), the ledger
 * (Ledger_Detail) and the import and split tables, and records each mismatch as a
 * DEDUCT_CHECK_RESULT row. execute reads the settings, opens one shared insert statement (psDCR),
 * seeds the serial counter from the rows already stored for deductDate, and then runs the checks
 * for THIRD_DEDUCT, for JJPOS_DEDUCT and for the imported bills. Every check queues rows through
 * errorLevelBB, sends them in batches sized by commitNum, and commits its own work, so rows from
 * checks that finished stay stored if a later check fails. When any open DEDUCT rows exist for the
 * day, a notice mail goes out.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class BatchDeductCheck extends CommonExecuteUnit {
	/**
	 * Seeded by getMaxSerialNo and raised by one in createSerialNo for each result row, so serials
	 * keep going after those already stored under the same inputdate.
	 */
	private int iSerialCount = 0; 	//年日序列号最大值
	/**
	 * Counts rows queued in psDCR since the last flush. It is shared by all check methods and is
	 * not reset after each method's final executeBatch, so the first flush in the next method can
	 * come after fewer rows.
	 */
	private int dealNum = 0;		//提交数量
	/**
	 * A flush happens when dealNum goes above this value, so each batch holds commitNum + 1 rows;
	 * with 100 the 101st row triggers executeBatch.
	 */
	private int commitNum = 0;		//提交数量的阀值
	private String sMail = "";			//通知邮箱
	/**
	 * Used as the bind date for the THIRD_DEDUCT and JJPOS_DEDUCT queries and written as batchdate
	 * on every result row.
	 */
	private String sCheckDate = "";		//回盘文件对账日期
	/**
	 * Used as the bind date only by the import checks (checkIBBAmt through checkIBBBankCorpIntLd).
	 */
	private String sCheckDate2 = "";	//回盘文件对账日期 数据库
	/**
	 * Shared insert statement: opened in execute, filled by errorLevelBB, flushed by the check
	 * methods and closed at the end of a successful run.
	 */
	private PreparedStatement psDCR = null;
	
	/**
	 * Returns 1 when init asks to skip, the unitStatus set on success (1), or 2 after any
	 * exception.
	 */
	public int execute() {
		try {
			// A "skip" from init ends the unit before any property is read or any statement is
			// opened.
			if (super.init().equalsIgnoreCase("skip"))
				return 1;
			
			// A non-numeric value makes parseInt throw, which lands in the catch below and fails
			// the unit; zero or a negative value is replaced with 100.
			commitNum = Integer.parseInt(getProperty("commitNum", "1"));
			if (commitNum <= 0 ) commitNum = 100;
			
			// A null or empty ToAddress property falls back to a fixed default recipient.
			sMail = getProperty("ToAddress", "1");
			if (sMail == null || sMail.equals("")) sMail = "batch-notice@mail.example";
			
			sCheckDate = getProperty("CheckDate", "1");	//程序入口参数传入对账日期
			sCheckDate2 = sCheckDate;
			// With no CheckDate parameter, the two dates split: the THIRD_DEDUCT and JJPOS_DEDUCT
			// checks read lastDate, and the import checks read deductDate. With the parameter,
			// both groups use the same date.
			if (sCheckDate == null || sCheckDate.equals("")) {	//回盘文件对账日期
				sCheckDate = lastDate;
				sCheckDate2 = deductDate;
			}
			
			
			// With auto-commit off, the batched inserts become permanent only at the explicit
			// commit in each check method, and the rollbacks can discard rows that have not been
			// committed yet.
			connection.setAutoCommit(false);	//关闭自动提交
			
			// The fourteen placeholders match the setString positions 1 to 14 in errorLevelBB.
			String sBbs = " insert into DEDUCT_CHECK_RESULT(serialno,inputdate,putoutno,billno,paydate,accdate," +
							"batchdate,batchserialno,datatype,batchsrc,errorlevel,reason,Status,CheckType)" +
							" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			psDCR = connection.prepareStatement(sBbs);
			
			logger.info(" 取当天最大序列号，开始....");
			// This has to run before any check, because createSerialNo builds every new serial
			// from iSerialCount; skipping it would restart numbering at 1 and repeat serials
			// already stored for deductDate.
			getMaxSerialNo();
			logger.info("取当天最大序列号，结束....");
			
			logger.info(" 第三方代扣扣款对账，开始....");
			// Each check method throws a SQLException on failure. That skips the remaining checks
			// and the mail, and control goes to the catch below.
			checkThirdDeduct();
			logger.info("第三方代扣扣款对账，结束....");
			
			logger.info("九江银行代扣扣款成功对账，开始....");
			checkJJPosDeduct();
			logger.info("九江银行代扣扣款成功对账，结束....");
			
			logger.info("批量导入扣款成功对账，开始....");
			// Runs six sub-checks over the imported bills, all bound to sCheckDate2.
			checkImportBackBill();
			logger.info("批量导入扣款成功对账，结束....");
			
			logger.info("发送结果邮件，开始....");
			// The count behind this mail covers every open DEDUCT row for deductDate, including
			// rows stored by earlier runs on the same day.
			sendMail();
			logger.info("发送结果邮件，结束....");
			
			unitStatus = 1;
			if (psDCR != null) psDCR.close();
			
			clearResource();
		} catch (Exception e) {
			logger.error(e);
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			try {
				// The failure notice passes deductDate, the unit's name and description, and the
				// exception message. Errors raised while notifying are printed, so they do not
				// replace the original failure.
				sendMail(deductDate, getName()+"【"+getDescribe()+"】", e.getMessage());
				sendMasage();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			// A status of 2 reports the failed run to the caller. clearResource runs on this path
			// too.
			unitStatus = 2;
			clearResource();
		}
		return unitStatus;
	}
	
	/**
	 * 取当天最大序列号
	 * @throws SQLException 
	 */
	private void getMaxSerialNo() throws SQLException {
		// MAX is taken over the serial strings. Serials for one inputdate share the RL prefix and
		// the compact date and end in a zero-filled six-digit counter, so the string order matches
		// the numeric order.
		String sSql = "select max(serialno) as SerialNo from DEDUCT_CHECK_RESULT DCR where dcr.inputdate=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(sSql);
			ps.setString(1, deductDate);	
			rs = ps.executeQuery();
			// With no rows, MAX returns one row holding null. DataConvert turns it into the value
			// tested below, and iSerialCount stays 0.
			if (rs.next()) {
				String maxSerial = DataConvert.toString(rs.getString("SerialNo"));
				if (maxSerial != null && !maxSerial.equals("")){
					// deductDate is stored with '/' separators, while serials embed it without
					// them, so the slashes are removed before they are stripped from the serial.
					String dateStr = deductDate.replace("/", "");	//当天的日期字符串
					// Removing "RL" and the compact date leaves only the counter digits. For
					// example, a trailing 000042 parses to 42, so the next serial created ends in
					// 000043.
					iSerialCount = Integer.valueOf(maxSerial.replaceAll("RL", "").replaceAll(dateStr, ""));
					// The counter is formatted to six digits, so a value above 999999 is reset to
					// 0 and the next serial ends in 000001.
					if (iSerialCount > 999999) iSerialCount = 0; //超过6位清零 
				}
			} 
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			// Because auto-commit is off, this commit ends the transaction that the read started.
			connection.commit();
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
		}
	}

	/**
	 * 第三方代扣扣款对账
	 * @throws SQLException 
	 */
	private void checkThirdDeduct() throws SQLException {
		// For each THIRD_DEDUCT success on the date, joined with its IRR-type bills. The join
		// repeats each file amount once per matching bill, so Amt and DeductAmt are divided by
		// Cnt. For example, one deduction of 300 against three bills sums to 900, and 900/3 = 300.
		// A group is reported only when the bill total differs by more than 0.01 from both the
		// file amount and the deduct total.
		String sBbsAmt = " select * from (select  bb.putoutno as PutOutNo," +
						 " bb.Batchserialno as SerialNo,count(*) as Cnt," +
						 " sum(bb.ActualOverDueCorp+bb.ActualInte+bb.ActualInnerInte+bb.ActualOutInte+bb.ActualInnerInteFine+bb.ActualOutInteFine) as BBNormalAmt, " +	//正常还款应收
						 " sum(bb.Poundage+bb.ActualpayAmount1) as BBAmount1," +	//费用应收
						 " sum(bb.DCActualOutFine + bb.DCActualInnerFine) as BBDCAmt," +	//代偿罚息应收
						 " sum(td.atm) as Amt,"+	//回盘文件金额
						 " sum(nvl(td.deducttotalamt,0)) as DeductAmt "+//第三方回盘总金额
						 " from Third_Deduct td,Back_Bill bb" +
						 " where td.Deductflag='1' and td.businessdate=?" +	//扣款成功
						 " and td.putoutno= bb.putoutno" +
						 " and td.serialno=bb.batchserialno" +
						 " and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')" +
						 " group by  bb.putoutno ,bb.Batchserialno" +
						 ") tmp" +
						 " where abs((tmp.BBNormalAmt + tmp.BBAmount1 + tmp.BBDCAmt) - tmp.Amt/Cnt) > 0.01" +	//正常还款应收(含费用)、代偿罚息 与 文件返回的金额不等
						 " and abs((tmp.BBNormalAmt + tmp.BBAmount1 + tmp.BBDCAmt) - tmp.DeductAmt/Cnt) > 0.01";//正常还款应收(含费用)、代偿罚息 与 返回文件总金额不等
		
		// Per bill, compares the bill total (principal and interest, fees, compensation fines)
		// with the summed debits on ledger subjects starting with 1002, for bills tied to a
		// THIRD_DEDUCT success on the date. Differences above 0.01 are reported.
		String sLdAmt = " select * from " +
						" (select bb.putoutno as PutOutNo,bb.Batchserialno as SerialNo,bb.billno as BillNo,bb.paydate as PayDate,bb.Accdate as AccDate," +
						" sum(bb.ActualOverDueCorp+bb.ActualInte+bb.ActualInnerInte+bb.ActualOutInte+bb.ActualInnerInteFine+bb.ActualOutInteFine) as BBNormalAmt," +	//正常还款应收
						" sum(bb.Poundage+bb.ActualpayAmount1) as BBAmount1," +	//费用应收
						" sum(bb.DCActualOutFine + bb.DCActualInnerFine) as BBDCAmt," +	//代偿罚息应收
						" sum(ld.debitamt) as LDDebitAmt" +	//银行记账金额,系统中的一般户
						" from back_bill bb,ledger_detail ld" +
						" where exists (select 1 from Third_Deduct td where td.Deductflag='1'" +
						" and td.putoutno=bb.putoutno and td.serialno = bb.batchserialno and td.businessdate=?)" +	//扣款成功
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')" +
						" and bb.billno=ld.billno" +
						" and ld.subjectno like '1002%'" +	//一般户
						" group by bb.putoutno,bb.Batchserialno,bb.billno,bb.paydate,bb.Accdate" +
						") tmp" +
						" where abs((tmp.BBNormalAmt + tmp.BBAmount1 + tmp.BBDCAmt) - tmp.LDDebitAmt) >0.01";//正常还款、费用、代偿 与 一般户记账金额不等
		
		// Finds THIRD_DEDUCT successes on the date that have no matching bill of any IRR type.
		String sBbs = "select  td.putoutno as PutOutNo,td.serialno as SerialNo " +
						" from Third_Deduct td " +
						" where td.Deductflag='1' and not exists (" +
						" select 1 from back_bill bb where td.putoutno= bb.putoutno and td.serialno=bb.batchserialno" + 
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')" +
						" ) and td.businessdate=?";//没有生成回盘单据
		
		// Finds THIRD_DEDUCT rows whose flag is not '1' but still have a bill. This exists test
		// does not filter by bill type.
		String sLedger = "select  td.putoutno as PutOutNo,td.serialno as SerialNo,td.atm as Amt" +
						" from Third_Deduct td " +
						" where td.Deductflag<>'1'" +//扣款失败
						" and exists (select 1 from back_bill bb where td.putoutno= bb.putoutno and td.serialno=bb.batchserialno)" +//生成了回盘单据
						" and td.businessdate=?";//扣款失败但生成回盘单据，错误
		PreparedStatement ps1 = null,ps2 = null,ps3 = null,ps4 = null;
		ResultSet rs1 = null,rs2 = null,rs3 = null,rs4 = null;

		
		try {
			ps1 = connection.prepareStatement(sBbsAmt);
			ps1.setString(1, sCheckDate);
			rs1 = ps1.executeQuery();
			while (rs1.next()) {
				String sPutoutNo = DataConvert.toString(rs1.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs1.getString("SerialNo"));
				// Amounts arrive as strings and are converted and rounded to two decimals before
				// they are added up, so the message shows cent values.
				Double dBBNormalAmt = NumberTools.round(DataConvert.toDouble(rs1.getString("BBNormalAmt")),2);
				Double dBBAmount1 = NumberTools.round(DataConvert.toDouble(rs1.getString("BBAmount1")),2);
				Double dBBDCAmt = NumberTools.round(DataConvert.toDouble(rs1.getString("BBDCAmt")),2);
				Double dAmt = NumberTools.round(DataConvert.toDouble(rs1.getString("Amt")),2);
				int iCnt = DataConvert.toInt(rs1.getString("Cnt"));
				// Mirrors the SQL's Amt/Cnt, giving the file amount per deduction. Cnt comes from
				// count(*) over a non-empty group, so it is at least 1.
				Double dDeductAvg = NumberTools.round(dAmt/iCnt, 2);
				Double dBBAmt = NumberTools.round(dBBNormalAmt + dBBAmount1 + dBBDCAmt , 2);
				// The result is at deduction level, so bill number, pay date and accounting date
				// are left blank.
				errorLevelBB(sPutoutNo,"","","",sSerialNo,"THIRD_DEDUCT","回盘文件与Back_Bill对不上","第三方扣款：单据金额（本息+费用+代偿）合计:"+dBBAmt.toString()+"与第三方扣款金额:"+dDeductAvg.toString()+"不符，请核实！");
				dealNum++;
				//时时提交
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			
			// This loop and the two after it share the same dealNum counter, so one batch can hold
			// rows from different queries.
			ps2 = connection.prepareStatement(sLdAmt);
			ps2.setString(1, sCheckDate);
			rs2 = ps2.executeQuery();
			while (rs2.next()) {
				String sPutoutNo = DataConvert.toString(rs2.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs2.getString("SerialNo"));
				String sBillNo = DataConvert.toString(rs2.getString("BillNo"));
				String sPayDate = DataConvert.toString(rs2.getString("PayDate"));
				String sAccDate = DataConvert.toString(rs2.getString("AccDate"));
					
				// The ledger side carries bill number and dates, because this query groups per
				// bill rather than per deduction.
				Double dBBNormalAmt = NumberTools.round(DataConvert.toDouble(rs2.getString("BBNormalAmt")),2);
				Double dBBAmount1 = NumberTools.round(DataConvert.toDouble(rs2.getString("BBAmount1")),2);
				Double dBBDCAmt = NumberTools.round(DataConvert.toDouble(rs2.getString("BBDCAmt")),2);
				Double dLDDebitAmt =NumberTools.round(DataConvert.toDouble(rs2.getString("LDDebitAmt")),2);
				Double dBBAmt = NumberTools.round(dBBNormalAmt + dBBAmount1 + dBBDCAmt , 2);
				errorLevelBB(sPutoutNo,sBillNo,sPayDate,sAccDate,sSerialNo,"THIRD_DEDUCT","单据Bac_kBill与交易明细Ledger_Detail对不上","第三方扣款：单据金额（本息+费用+代偿）合计:"+dBBAmt.toString()+"银行一般户记账金额:"+dLDDebitAmt.toString()+"不符，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			
			ps3 = connection.prepareStatement(sBbs);
			ps3.setString(1, sCheckDate);
			rs3 = ps3.executeQuery();
			while (rs3.next()) {
				String sPutoutNo = DataConvert.toString(rs3.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs3.getString("SerialNo"));
				errorLevelBB(sPutoutNo,"","","",sSerialNo,"THIRD_DEDUCT","回盘文件与Back_Bill对不上","第三方扣款成功后没生成单据，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}
			
			
			ps4 = connection.prepareStatement(sLedger);
			ps4.setString(1, sCheckDate);
			rs4 = ps4.executeQuery();
			while (rs4.next()) {
				String sPutoutNo = DataConvert.toString(rs4.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs4.getString("SerialNo"));
				Double dAmt = NumberTools.round(DataConvert.toDouble(rs4.getString("Amt")),2);
				errorLevelBB(sPutoutNo,"","","",sSerialNo,"THIRD_DEDUCT","回盘文件与Back_Bill对不上","第三方扣款失败但信贷系统却记账,金额:"+dAmt.toString()+"，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			// Sends the rows still queued below the threshold before the commit in finally.
			psDCR.executeBatch();
			
		} catch(Exception ex) {
			ex.printStackTrace();
			connection.rollback();
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			// Commits the rows that were sent; when a query failed they have already been rolled
			// back and the failure is passed on.
			connection.commit();
			if(ps1!=null) ps1.close();
			if(rs1!=null) rs1.close();
			if(ps2!=null) ps2.close();
			if(rs2!=null) rs2.close();
			if(ps3!=null) ps3.close();
			if(rs3!=null) rs3.close();
			if(ps4!=null) ps4.close();
			if(rs4!=null) rs4.close();
		}
				
	}
	
	
	/**
	 * 九江银行代扣扣款成功对账
	 * @throws SQLException 
	 */
	private void checkJJPosDeduct() throws SQLException {
		// For each JJPOS_DEDUCT row flagged executed, deducted and posted (all '1') on the date,
		// joined with its IRR bills. Only the fee part (Poundage + ActualpayAmount1) is compared
		// with the file amount divided by Cnt, and the comparison is exact with no 0.01 tolerance.
		String sBbsAmt = " select * from (select  bb.putoutno as PutOutNo," +
						" bb.Batchserialno as SerialNo," +
						" count(*) as Cnt," +
						" sum(bb.Poundage+bb.ActualpayAmount1) as BBAmount1," +	//费用应收
						" sum(bb.DCActualCorp+bb.DCActualInte+bb.DCActualOutFine+bb.DCActualInnerFine) as BBDCAmt," +	//代偿应收
						" sum(jjd.amt) as Amt" +	//9江代扣文件金额
						" from jjpos_deduct jjd,Back_Bill bb" +
						" where jjd.executeflag='1'" +	//执行成功
						" and jjd.deductflag='1'" +	//扣款成功
						" and jjd.led_status='1'" +//账务处理成功
						" and jjd.inputdate=?" +
						" and bb.putoutno=jjd.putoutno" +
						" and bb.BatchSerialNo=jjd.serialno" +
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')" +
						" group by  bb.putoutno ,bb.Batchserialno" +
						") tmp" +
						" where tmp.BBAmount1 <> tmp.Amt/Cnt";
		
		// Per bill, compares the fee part with the debits on ledger subjects starting with 1002,
		// using exact inequality.
		String sLdAmt = " select * from " +
						" (select bb.putoutno as PutOutNo,bb.Batchserialno as SerialNo,bb.billno as BillNo," +
						" bb.paydate as PayDate,bb.Accdate as AccDate," +
						" sum(bb.Poundage+bb.ActualpayAmount1) as BBAmount1," +	//费用应收
						" sum(ld.debitamt) as LDDebitAmt" +	//银行记账金额,系统中的一般户
						" from back_bill bb,ledger_detail ld" +
						" where exists (select 1 from jjpos_deduct jjd where bb.putoutno=jjd.putoutno and bb.BatchSerialNo=jjd.serialno " +
						" and jjd.executeflag='1'" +
						" and jjd.deductflag='1'" +
						" and jjd.led_status='1'" +
						" and jjd.inputdate = ?" +
						" )" +
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')" +
						" and bb.billno=ld.billno" +
						" and ld.subjectno like '1002%'" +	//一般户
						" group by bb.putoutno,bb.Batchserialno,bb.billno,bb.paydate,bb.Accdate" +
						") tmp" +
						" where tmp.BBAmount1 <> tmp.LDDebitAmt";
		
		// Finds JJPOS_DEDUCT rows fully successful on the date that have no IRR bill.
		String sBbs = "select  jjd.putoutno as PutOutNo,jjd.serialno as SerialNo " +
						" from jjpos_deduct jjd " +
						" where jjd.executeflag='1' and jjd.deductflag='1' and jjd.led_status='1'" +
						" and not exists(select 1 from back_bill bb where jjd.putoutno= bb.putoutno and jjd.serialno=bb.batchserialno" +
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')" +
						") and jjd.inputdate=?";//没有生成回盘单据
		
		// A row counts as failed when either deductflag or led_status is not '1', whatever
		// executeflag holds, and it is reported if any bill exists for it.
		String sLedger = "select  jjd.putoutno as PutOutNo,jjd.serialno as SerialNo,jjd.amt as Amt" +
						" from jjpos_deduct jjd " +
						" where (jjd.deductflag<>'1' or jjd.led_status<>'1')" +//扣款失败
						" and exists (select 1 from back_bill bb where jjd.putoutno= bb.putoutno and jjd.serialno=bb.batchserialno)" +//生成了回盘单据
						" and jjd.inputdate=?";//扣款失败但生成回盘单据，错误
		
		PreparedStatement ps1 = null,ps2 = null,ps3 = null,ps4 = null;
		ResultSet rs1 = null,rs2 = null,rs3 = null,rs4 = null;
		
		try {
			ps1 = connection.prepareStatement(sBbsAmt);
			ps1.setString(1, sCheckDate);
			rs1 = ps1.executeQuery();
			while (rs1.next()) {
				String sPutoutNo = DataConvert.toString(rs1.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs1.getString("SerialNo"));
				Double dBBAmount1 = NumberTools.round(DataConvert.toDouble(rs1.getString("BBAmount1")),2);
				Double dAmt = NumberTools.round(DataConvert.toDouble(rs1.getString("Amt")),2);
				int iCnt = DataConvert.toInt(rs1.getString("Cnt"));
				// Divides by Cnt for the same reason as the SQL: the join repeats the file amount
				// once per matching bill.
				Double dJjAvg = NumberTools.round(dAmt/iCnt, 2);
				errorLevelBB(sPutoutNo,"","","",sSerialNo,"JJPOS_DEDUCT","回盘文件与Back_Bill对不上","九江代扣：单据金额费用:"+dBBAmount1.toString()+"与九江代扣文件金额:"+dJjAvg.toString()+"不符，请核实！");
				dealNum++;
				//时时提交
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			
			ps2 = connection.prepareStatement(sLdAmt);
			ps2.setString(1, sCheckDate);
			rs2 = ps2.executeQuery();
			while (rs2.next()) {
				String sPutoutNo = DataConvert.toString(rs2.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs2.getString("SerialNo"));
				String sBillNo = DataConvert.toString(rs2.getString("BillNo"));
				String sPayDate = DataConvert.toString(rs2.getString("PayDate"));
				String sAccDate = DataConvert.toString(rs2.getString("AccDate"));
					
				Double dBBAmount1 = NumberTools.round(DataConvert.toDouble(rs2.getString("BBAmount1")),2);
				Double dLDDebitAmt =NumberTools.round(DataConvert.toDouble(rs2.getString("LDDebitAmt")),2);
				// The source is tagged JJPOS_DEDUCT, so these rows can be told apart from
				// THIRD_DEDUCT results in the table.
				errorLevelBB(sPutoutNo,sBillNo,sPayDate,sAccDate,sSerialNo,"JJPOS_DEDUCT","单据Bac_kBill与交易明细Ledger_Detail对不上","九江代扣：单据金额费用:"+dBBAmount1.toString()+"银行一般户记账金额:"+dLDDebitAmt.toString()+"不符，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			
			ps3 = connection.prepareStatement(sBbs);
			ps3.setString(1, sCheckDate);
			rs3 = ps3.executeQuery();
			while (rs3.next()) {
				String sPutoutNo = DataConvert.toString(rs3.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs3.getString("SerialNo"));
				errorLevelBB(sPutoutNo,"","","",sSerialNo,"JJPOS_DEDUCT","回盘文件与Back_Bill对不上","九江代扣成功后没生成单据，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}
			
			
			ps4 = connection.prepareStatement(sLedger);
			ps4.setString(1, sCheckDate);
			rs4 = ps4.executeQuery();
			while (rs4.next()) {
				String sPutoutNo = DataConvert.toString(rs4.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs4.getString("SerialNo"));
				Double dAmt = NumberTools.round(DataConvert.toDouble(rs4.getString("Amt")),2);
				errorLevelBB(sPutoutNo,"","","",sSerialNo,"JJPOS_DEDUCT","回盘文件与Back_Bill对不上","九江代扣失败但信贷系统却记账,金额:"+dAmt.toString()+"，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			
			// Sends the rows still queued; the commit in finally makes them permanent.
			psDCR.executeBatch();
		} catch(Exception ex) {
			ex.printStackTrace();
			connection.rollback();
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			connection.commit();
			if(ps1!=null) ps1.close();
			if(rs1!=null) rs1.close();
			if(ps2!=null) ps2.close();
			if(rs2!=null) rs2.close();
			if(ps3!=null) ps3.close();
			if(rs3!=null) rs3.close();
			if(ps4!=null) ps4.close();
			if(rs4!=null) rs4.close();
		}
		
	}

	
	/**
	 * 批量导入扣款成功对账
	 * @throws SQLException 
	 */
	private void checkImportBackBill() throws SQLException {
		// The sub-checks run in this order, and each commits its own results. The first one that
		// throws stops the rest and passes the SQLException up to execute.
		logger.info("核对 金额是否相等，开始....");
		checkIBBAmt();
		logger.info("核对 金额是否相等，结束....");
		
		logger.info("核对 金额是否相等(资金拆分)，开始....");
		checkIBBAmtSplit();
		logger.info("核对 金额是否相等(资金拆分)，结束....");
		
		logger.info("核对 Import_Back_Bill是否全部生成单据，开始....");
		checkIBBAcc();
		logger.info("核对 Import_Back_Bill是否全部生成单据，结束....");
				
		logger.info("核对 提前还款交易的Back_Bill与Ledger_Detail金额是否相等，开始....");
		checkAHead();
		logger.info("核对 提前还款交易的Back_Bill与Ledger_Detail金额是否相等，结束....");
		
		logger.info("非维护本息合作机构的贷款的Back_Bill与Ledger_Detail金额是否相等，开始....");
		checkIBBNoBankCorpIntLd();
		logger.info("非维护本息合作机构的贷款的Back_Bill与Ledger_Detail金额是否相等，结束....");
		
		logger.info("维护本息 合作机构的贷款的维护本息操作登记Ledger_Detail是否正确，开始....");
		checkIBBBankCorpIntLd();
		logger.info("维护本息 合作机构的贷款的维护本息操作登记Ledger_Detail是否正确，结束....");
	}
	
	
	/**
	 * 核对 金额是否相等
	 * 
	 * @throws SQLException 
	 */
	private void checkIBBAmt() throws SQLException {		
		// Covers only import rows with no totalamt (0 or null) on the date. Principal and
		// interest, fines, fees and compensation are compared separately, and each import sum is
		// divided by Cnt to undo the repetition from the join. A fine difference counts only when
		// the bill fine is positive. The bill fees also include Actualpayconsultfee, while the
		// import fees do not. All comparisons are exact.
		String sSql = " select * from " +
						"  (select bb.putoutno as PutOutNo, bb.batchserialno as SerialNo," +
						" count(*) as Cnt," +
						" sum(bb.ActualOverDueCorp+bb.ActualInte+bb.ActualInnerInte+bb.ActualOutInte) as BBCorpInte," +	//本金应收--拖欠本息包括罚息	
						" sum(bb.ActualInnerInteFine+bb.ActualOutInteFine) as BBFine," +	//罚息应收		
						" sum(ibb.ActualOverDueCorp+ibb.ActualInte+ibb.ActualInnerInte+ibb.ActualOutInte) as IBBCorpInte," +	//本金实收--拖欠本息包括罚息	
						" sum(ibb.ActualInnerInteFine+ibb.ActualOutInteFine) as IBBFine," +	//罚息实收	
						" sum(bb.Poundage + bb.ActualpayAmount1 + Actualpayconsultfee) as BBAmount1," +	//费用应收
						" sum(ibb.Poundage+ibb.ActualpayAmount1) as IBBAmount1," +	//费用实收
						" sum(bb.DCActualOutFine+bb.DCActualInnerFine) as BBDCAmt," +	//代偿应收
						" sum(ibb.DCActualOutFine+ibb.DCActualInnerFine) as IBBDCAmt" +	//代偿实收	
						" from import_back_bill ibb,back_bill bb " +
						" where ibb.serialno=bb.batchserialno" +
						" and ibb.putoutno=bb.putoutno" +
						" and ibb.inputdate=?" +
						" and (ibb.totalamt=0 or ibb.totalamt is null)" +
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')" +
						" group by bb.putoutno,bb.batchserialno" +
						" ) tmp" +
						" where tmp.BBCorpInte <> tmp.IBBCorpInte/Cnt" +
						" or tmp.BBAmount1 <> tmp.IBBAmount1/Cnt" +
						" or tmp.BBDCAmt <> tmp.IBBDCAmt/Cnt" +
						" or (tmp.BBFine <> tmp.IBBFine/Cnt and tmp.BBFine>0)";
		PreparedStatement ps = null;
		ResultSet rs = null;		
		try {
			ps = connection.prepareStatement(sSql);
			// Import checks bind sCheckDate2, which is deductDate unless a CheckDate parameter was
			// given.
			ps.setString(1, sCheckDate2);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sPutoutNo = DataConvert.toString(rs.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					
				Double dBBCorpInte = NumberTools.round(DataConvert.toDouble(rs.getString("BBCorpInte")),2);
				Double dIBBCorpInte = NumberTools.round(DataConvert.toDouble(rs.getString("IBBCorpInte")),2);
				Double dBBFine = NumberTools.round(DataConvert.toDouble(rs.getString("BBFine")),2);
				Double dIBBFine = NumberTools.round(DataConvert.toDouble(rs.getString("IBBFine")),2);
				Double dBBAmount1 = NumberTools.round(DataConvert.toDouble(rs.getString("BBAmount1")),2);
				Double dIBBAmount1 = NumberTools.round(DataConvert.toDouble(rs.getString("IBBAmount1")),2);
				Double dBBDCAmt = NumberTools.round(DataConvert.toDouble(rs.getString("BBDCAmt")),2);
				Double dIBBDCAmt = NumberTools.round(DataConvert.toDouble(rs.getString("IBBDCAmt")),2);
				int iCnt = DataConvert.toInt(rs.getString("Cnt"));
				// The message shows the combined totals, not which of the four categories
				// differed.
				Double dBBAmt = NumberTools.round(dBBCorpInte + dBBFine + dBBAmount1 + dBBDCAmt , 2);
				Double dIBBAmt = NumberTools.round(dIBBCorpInte + dIBBFine + dIBBAmount1 + dIBBDCAmt , 2);
				// For example, an import total of 1000 repeated over two bills sums to 2000, and
				// dividing by Cnt reports 1000.
				Double dIBBAmtT = NumberTools.round(dIBBAmt/iCnt, 2);
					
				errorLevelBB(sPutoutNo,"","","",sSerialNo,"IMPORT_BACK_BILL","回盘文件与Back_Bill对不上","批量导入金额:"+dIBBAmtT.toString()+"与单据表金额:"+dBBAmt.toString()+"不符，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			psDCR.executeBatch();
		} catch(Exception ex) {
			ex.printStackTrace();
			connection.rollback();
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			connection.commit();
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
		}
	}
	
	
	/**
	 * 核对 金额是否相等(资金拆分)
	 * 
	 * @throws SQLException 
	 */
	private void checkIBBAmtSplit() throws SQLException {		
		// Uses split records with acctype 'B' and accflag '1' on the date. The bill total is
		// compared with AccAmt divided by Cnt, since each split row repeats per matching bill, and
		// gaps of more than 0.01 are reported.
		String sSql = " select * from " +
				" (select bb.putoutno as PutOutNo, bb.batchserialno as SerialNo," +
				" count(*) as Cnt," +
				" sum(bb.ActualOverDueCorp+bb.ActualInte+bb.ActualInnerInte+bb.ActualOutInte) as BBCorpInte," +	//本金应收--拖欠本息包括罚息	
				" sum(bb.ActualInnerInteFine+bb.ActualOutInteFine) as BBFine," +	//罚息应收	
				" sum(bb.Poundage+bb.ActualpayAmount1) as BBAmount1," +	//费用应收	
				" sum(bb.DCActualOutFine+bb.DCActualInnerFine) as BBDCAmt," +	//代偿应收	
				" sum(pt.Accamt) as AccAmt" +	//拆分账表
				" from Pay_Total_Amt pt ,back_bill bb " +
				" where  pt.batchserialno=bb.batchserialno" +
				" and pt.putoutno=bb.putoutno" +
				" and pt.acctype='B'" +
				" and pt.accflag='1'" +
				" and pt.inputdate= ?" +						
				" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')" +
				" group by bb.putoutno,bb.batchserialno" +
				" ) tmp" +
				" where abs(tmp.BBCorpInte + tmp.BBFine + tmp.BBAmount1 + tmp.BBDCAmt - tmp.AccAmt/Cnt)> 0.01";
		PreparedStatement ps = null;
		ResultSet rs = null;		
		try {
			ps = connection.prepareStatement(sSql);
			ps.setString(1, sCheckDate2);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sPutoutNo = DataConvert.toString(rs.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					
				Double dBBCorpInte = NumberTools.round(DataConvert.toDouble(rs.getString("BBCorpInte")),2);
				Double dBBFine = NumberTools.round(DataConvert.toDouble(rs.getString("BBFine")),2);
				Double dBBAmount1 = NumberTools.round(DataConvert.toDouble(rs.getString("BBAmount1")),2);
				Double dBBDCAmt = NumberTools.round(DataConvert.toDouble(rs.getString("BBDCAmt")),2);
				Double dAccDtlAmt = NumberTools.round(DataConvert.toDouble(rs.getString("AccAmt")),2);
				int iCnt = DataConvert.toInt(rs.getString("Cnt"));
				Double dBBAmt = NumberTools.round(dBBCorpInte + dBBFine + dBBAmount1 + dBBDCAmt , 2);
				Double dAccDtlAmtT = NumberTools.round(dAccDtlAmt/iCnt, 2);
					
				// The source is PAY_TOTAL_AMT, so these rows are kept apart from the
				// IMPORT_BACK_BILL results.
				errorLevelBB(sPutoutNo,"","","",sSerialNo,"PAY_TOTAL_AMT","回盘文件与 Pay_Total_Amt 对不上","批量拆分金额:"+dAccDtlAmtT.toString()+"与单据表金额:"+dBBAmt.toString()+"不符，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}
			
			psDCR.executeBatch();
		} catch(Exception ex) {
			ex.printStackTrace();
			connection.rollback();
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			connection.commit();
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
		}
	}
	
	
	/**
	 * 核对 Import_Back_Bill是否全部生成单据
	 * 
	 * @throws SQLException 
	 */
	private void checkIBBAcc() throws SQLException {		
		// nvl wraps the whole sum, so a null in any single amount column other than totalamt makes
		// the total null, which becomes 0, and the row is skipped. Only rows with billstatus '1' and a positive total
		// are reported.
		String sSql = "select ibb.putoutno as PutOutNo,ibb.Serialno as SerialNo " +
						" from import_back_bill ibb " +
						" where not exists(select 1 from back_bill bb " +
						" where bb.putoutno=ibb.putoutno" +
						" and bb.batchserialno=ibb.serialno" +
						" and bb.billtype in (select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR')" +
						" )" +
						" and ibb.inputdate=?" +
						" and ibb.billstatus='1'" +
						" and nvl((ibb.ActualOverDueCorp+ibb.ActualInte+ibb.ActualInnerInte+ibb.ActualOutInte+ibb.ActualInnerInteFine+ibb.ActualOutInteFine+nvl(ibb.totalamt,0)),0) > 0";
		 
		PreparedStatement ps = null;
		ResultSet rs = null;		
		try {
			ps = connection.prepareStatement(sSql);
			ps.setString(1, sCheckDate2);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sPutoutNo = DataConvert.toString(rs.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
					
				// The result is at import-row level, so bill fields are blank.
				errorLevelBB(sPutoutNo,"","","",sSerialNo,"IMPORT_BACK_BILL","回盘文件与Back_Bill对不上","批量导入记录没生成单据，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			psDCR.executeBatch();
		} catch(Exception ex) {
			ex.printStackTrace();
			connection.rollback();
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			connection.commit();
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
		}
	}
	
	
	/**
	 * 核对 提前还款交易的Back_Bill与Ledger_Detail金额是否相等
	 * 
	 * @throws SQLException 
	 */
	private void checkAHead() throws SQLException {		
		// Only bills whose type carries itemattribute 'TQ'. Cnt counts the ledger lines joined per
		// bill, and both bill sums repeat Cnt times. A row is reported when the fee per line
		// differs from net debit (debit minus credit), or, with exactly two lines, when principal
		// and interest per line differs from the credit. For example, fee 10 and
		// principal-interest 1000 over two lines match when debit − credit = 10 and credit = 1000.
		String sSql = "select * from " +
						" (select bb.putoutno as PutOutNo, bb.billno as BillNo,bb.Batchserialno as SerialNo," +
						" bb.paydate as PayDate,bb.Accdate as AccDate," +
						" sum(bb.ActualOverDueCorp+bb.ActualInte+bb.ActualInnerInte+bb.ActualOutInte+bb.ActualInnerInteFine+bb.ActualOutInteFine) as BBNormalAmt," +	//正常还款应收
						" sum(bb.Poundage+bb.ActualpayAmount1) as BBAmount1," +	//费用应收
						" sum(ld.debitamt) as LDDebitAmt," +	//借方金额
						" sum(ld.creditamt) as LDCreditAmt," +	//贷方金额
						" count(*) as Cnt" +
						" from back_bill bb,ledger_detail ld" +
						" where exists(select 1 from import_back_bill ibb where ibb.putoutno=bb.putoutno and ibb.serialno = bb.batchserialno and ibb.inputdate=?)" +
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR' and cl.itemattribute ='TQ')" +
						" and bb.billno=ld.billno" +
						" and ld.subjectno like '1002%'" +	//一般户
						" group by bb.putoutno, bb.Batchserialno,bb.billno,bb.paydate,bb.Accdate" +
						" ) tmp" +
						" where tmp.BBAmount1/Cnt<>(tmp.LDDebitAmt - tmp.LDCreditAmt)" +	//银行记账金额
						"  or (tmp.Cnt=2 and tmp.BBNormalAmt/Cnt <>tmp.LDCreditAmt)";		//贷方金额
		
		PreparedStatement ps = null;
		ResultSet rs = null;		
		try {
			ps = connection.prepareStatement(sSql);
			ps.setString(1, sCheckDate2);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sPutoutNo = DataConvert.toString(rs.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				String sBillNo = DataConvert.toString(rs.getString("BillNo"));
				String sPayDate = DataConvert.toString(rs.getString("PayDate"));
				String sAccDate = DataConvert.toString(rs.getString("AccDate"));
				
				Double dBBNormalAmt = NumberTools.round(DataConvert.toDouble(rs.getString("BBNormalAmt")),2);
				int iCnt = DataConvert.toInt(rs.getString("Cnt"));
				// Divided by Cnt as in the SQL. The fee and ledger totals below are shown without
				// that division.
				Double dBBNormalAmtT = NumberTools.round(dBBNormalAmt/iCnt, 2);	//本息
				Double dBBAmount1 = NumberTools.round(DataConvert.toDouble(rs.getString("BBAmount1")),2);	//费用
				Double dLDDebitAmt = NumberTools.round(DataConvert.toDouble(rs.getString("LDDebitAmt")),2);
				Double dLDCreditAmt = NumberTools.round(DataConvert.toDouble(rs.getString("LDCreditAmt")),2);
					
				errorLevelBB(sPutoutNo,sBillNo,sPayDate,sAccDate,sSerialNo,"IMPORT_BACK_BILL","单据Bac_kBill与交易明细Ledger_Detail对不上","批量手工提前还款：单据本息金额:"+dBBNormalAmtT.toString()+"费用金额:"+dBBAmount1.toString()+"与借方金额："+dLDDebitAmt.toString()+"贷方金额:"+dLDCreditAmt.toString()+"不符，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			psDCR.executeBatch();
		} catch(Exception ex) {
			ex.printStackTrace();
			connection.rollback();
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			connection.commit();
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
		}
	}
	
		
	/**
	 * 非维护本息合作机构的贷款的Back_Bill与Ledger_Detail金额是否相等
	 * 
	 * @throws SQLException 
	 */
	private void checkIBBNoBankCorpIntLd() throws SQLException {		
		// Covers IRR bills with itemattribute 'YB' for loans that are not bank-maintained: the
		// cl_info_p flag is '0', or '1@0' with the operating org listed in bankcorpintaddr, or
		// '0@1' with it not listed. The full bill total must equal the debits on 1002 subjects
		// exactly.
		String sSql = "select * from " +
						" (select bb.putoutno as PutOutNo, bb.billno as BillNo,bb.Batchserialno as SerialNo," +
						" bb.paydate as PayDate,bb.Accdate as AccDate," +
						" sum(bb.ActualOverDueCorp+bb.ActualInte+bb.ActualInnerInte+bb.ActualOutInte+bb.ActualInnerInteFine+bb.ActualOutInteFine) as BBNormalAmt," +	//正常还款应收
						" sum(bb.Poundage+bb.ActualpayAmount1) as BBAmount1," +	//费用应收
						" sum(bb.DCActualOutFine+bb.DCActualInnerFine) as BBDCAmt," +	//代偿罚息应收
						" sum(ld.debitamt) as LDDebitAmt" +	//银行记账金额,系统中的一般户
						" from back_bill bb,ledger_detail ld" +
						" where exists(select 1 from import_back_bill ibb where ibb.putoutno=bb.putoutno and ibb.serialno = bb.batchserialno and ibb.inputdate=?)" +
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR' and cl.itemattribute ='YB')" +	//YB一般还款
						" and exists(select 1 from business_putout bp where bb.putoutno=bp.serialno " +
						" and exists (select 1 from cl_info_p ci where bp.lineid=ci.lineid" +
						" and (ci.isbankcorpint='0'" +
						" or (ci.isbankcorpint='1@0' and ci.bankcorpintaddr like '%'||bp.operateorgid||'%') " +
						" or (ci.isbankcorpint='0@1' and ci.bankcorpintaddr not like '%'||bp.operateorgid||'%') " +
						" ) )" +
						" ) " +
						" and bb.billno=ld.billno" +
						" and ld.subjectno like '1002%'" +	//一般户
						" group by bb.putoutno, bb.Batchserialno,bb.billno,bb.paydate,bb.Accdate" +
						" ) tmp" +
						" where (tmp.BBNormalAmt + tmp.BBAmount1 + BBDCAmt)<>tmp.LDDebitAmt";	//银行记账金额
		
		
		PreparedStatement ps = null;
		ResultSet rs = null;		
		try {
			ps = connection.prepareStatement(sSql);
			ps.setString(1, sCheckDate2);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sPutoutNo = DataConvert.toString(rs.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				String sBillNo = DataConvert.toString(rs.getString("BillNo"));
				String sPayDate = DataConvert.toString(rs.getString("PayDate"));
				String sAccDate = DataConvert.toString(rs.getString("AccDate"));
				
				Double dBBNormalAmt = NumberTools.round(DataConvert.toDouble(rs.getString("BBNormalAmt")),2);
				Double dBBAmount1 = NumberTools.round(DataConvert.toDouble(rs.getString("BBAmount1")),2);
				Double dBBDCAmt = NumberTools.round(DataConvert.toDouble(rs.getString("BBDCAmt")),2);
				Double dLDDebitAmt = NumberTools.round(DataConvert.toDouble(rs.getString("LDDebitAmt")),2);
				// This sum is not rounded again after the addition, unlike the totals in the other
				// checks.
				Double dBBNormalAmtT = dBBNormalAmt + dBBAmount1 + dBBDCAmt;	//正常还款应收-含费用代偿
				
				errorLevelBB(sPutoutNo,sBillNo,sPayDate,sAccDate,sSerialNo,"IMPORT_BACK_BILL","单据Bac_kBill与交易明细Ledger_Detail对不上","批量手工一般还款：单据金额（本息+费用+代偿）合计:"+dBBNormalAmtT.toString()+"银行一般户记账金额:"+dLDDebitAmt.toString()+"不符，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			psDCR.executeBatch();
		} catch(Exception ex) {
			ex.printStackTrace();
			connection.rollback();
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			connection.commit();
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
		}
	}
	
	
	/**
	 * 维护本息 合作机构的贷款的维护本息操作登记Ledger_Detail是否正确
	 * 
	 * @throws SQLException 
	 */
	private void checkIBBBankCorpIntLd() throws SQLException {		
		// Covers the opposite loan set: the flag is '1', or '0@1' with the org listed, or '1@0'
		// with it not listed. The first query reports bills that carry principal and interest, no
		// fee and no compensation, yet have debits on a 1002 subject; the inner join keeps only
		// bills that have such ledger lines.
		String sSql = "select * from " +
						" (select bb.putoutno as PutOutNo, bb.billno as BillNo,bb.Batchserialno as SerialNo," +
						" bb.paydate as PayDate,bb.Accdate as AccDate," +
						" sum(bb.ActualOverDueCorp+bb.ActualInte+bb.ActualInnerInte+bb.ActualOutInte+bb.ActualInnerInteFine+bb.ActualOutInteFine) as BBNormalAmt," +	//正常还款应收
						" sum(bb.Poundage+bb.ActualpayAmount1) as BBAmount1," +	//费用应收
						" sum(bb.DCActualCorp+bb.DCActualInte+bb.DCActualOutFine+bb.DCActualInnerFine) as BBDCAmt," +	//代偿应收
						" sum(ld.debitamt) as LDDebitAmt" +	//银行记账金额,系统中的一般户
						" from back_bill bb,ledger_detail ld" +
						" where exists(select 1 from import_back_bill ibb where ibb.putoutno=bb.putoutno and ibb.serialno = bb.batchserialno and ibb.inputdate=?)" +
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR' and cl.itemattribute ='YB')" +	//YB一般还款
						" and exists(select 1 from business_putout bp where bb.putoutno=bp.serialno " +
						" and exists (select 1 from cl_info_p ci where bp.lineid=ci.lineid" +
						" and (ci.isbankcorpint='1'" +
						" or (ci.isbankcorpint='0@1' and ci.bankcorpintaddr like '%'||bp.operateorgid||'%') " +
						" or (ci.isbankcorpint='1@0' and ci.bankcorpintaddr not like '%'||bp.operateorgid||'%') " +
						" ) )" +
						" ) " +
						" and bb.billno=ld.billno" +
						" and ld.subjectno like '1002%'" +	//一般户
						" group by bb.putoutno, bb.Batchserialno,bb.billno,bb.paydate,bb.Accdate" +
						" ) tmp" +
						" where tmp.BBNormalAmt > 0 and tmp.BBAmount1 = 0 and tmp.BBDCAmt = 0";	//有本息，费用代偿为0
		
		// For the same loans, bills with any fee or compensation must have debits equal to fee
		// plus compensation plus fines, with regular principal and interest left out of the
		// expected amount.
		String sSql1 = "select * from " +
						" (select bb.putoutno as PutOutNo, bb.billno as BillNo,bb.Batchserialno as SerialNo," +
						" bb.paydate as PayDate,bb.Accdate as AccDate," +
						" sum(bb.ActualOverDueCorp+bb.ActualInte+bb.ActualInnerInte+bb.ActualOutInte+bb.ActualInnerInteFine+bb.ActualOutInteFine) as BBNormalAmt," +	//正常还款应收
						" sum(bb.ActualInnerInteFine+bb.ActualOutInteFine) as BBInnerOutInteFine," +	//罚息应收
						" sum(bb.Poundage+bb.ActualpayAmount1) as BBAmount1," +	//费用应收
						" sum(bb.DCActualCorp+bb.DCActualInte+bb.DCActualOutFine+bb.DCActualInnerFine) as BBDCAmt," +	//代偿应收
						" sum(ld.debitamt) as LDDebitAmt" +	//银行记账金额,系统中的一般户
						" from back_bill bb,ledger_detail ld" +
						" where exists(select 1 from import_back_bill ibb where ibb.putoutno=bb.putoutno and ibb.serialno = bb.batchserialno and ibb.inputdate=?)" +
						" and bb.billtype in(select cl.itemno from code_library cl where cl.codeno='BillType' and cl.itemdescribe ='IRR' and cl.itemattribute ='YB')" +	//YB一般还款
						" and exists(select 1 from business_putout bp where bb.putoutno=bp.serialno " +
						" and exists (select 1 from cl_info_p ci where bp.lineid=ci.lineid" +
						" and (ci.isbankcorpint='1'" +
						" or (ci.isbankcorpint='0@1' and ci.bankcorpintaddr like '%'||bp.operateorgid||'%') " +
						" or (ci.isbankcorpint='1@0' and ci.bankcorpintaddr not like '%'||bp.operateorgid||'%') " +
						" ) )" +
						" ) " +
						" and bb.billno=ld.billno" +
						" and ld.subjectno like '1002%'" +	//一般户
						" group by bb.putoutno, bb.Batchserialno,bb.billno,bb.paydate,bb.Accdate" +
						" ) tmp" +
						" where (tmp.BBAmount1 > 0 or BBDCAmt > 0)" +	//费用代偿为非零的
						" and (tmp.BBAmount1 + BBDCAmt + BBInnerOutInteFine) <> tmp.LDDebitAmt";	//与一般户记账金额不等

		PreparedStatement ps = null,ps1 = null;
		ResultSet rs = null,rs1 = null;		
		try {
			ps = connection.prepareStatement(sSql);
			ps.setString(1, sCheckDate2);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sPutoutNo = DataConvert.toString(rs.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
				String sBillNo = DataConvert.toString(rs.getString("BillNo"));
				String sPayDate = DataConvert.toString(rs.getString("PayDate"));
				String sAccDate = DataConvert.toString(rs.getString("AccDate"));
				
				// The fixed message applies because the first query returns only bills that have
				// ledger lines on the general account.
				errorLevelBB(sPutoutNo,sBillNo,sPayDate,sAccDate,sSerialNo,"IMPORT_BACK_BILL","单据Bac_kBill与交易明细Ledger_Detail对不上","批量维护本息的交易信贷系统有记账，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}

			
			ps1 = connection.prepareStatement(sSql1);
			ps1.setString(1, sCheckDate2);
			rs1 = ps1.executeQuery();
			while (rs1.next()) {
				String sPutoutNo = DataConvert.toString(rs1.getString("PutoutNo"));
				String sSerialNo = DataConvert.toString(rs1.getString("SerialNo"));
				String sBillNo = DataConvert.toString(rs1.getString("BillNo"));
				String sPayDate = DataConvert.toString(rs1.getString("PayDate"));
				String sAccDate = DataConvert.toString(rs1.getString("AccDate"));
				
				Double dBBAmount1 = NumberTools.round(DataConvert.toDouble(rs1.getString("BBAmount1")),2);
				Double dBBInnerOutInteFine = NumberTools.round(DataConvert.toDouble(rs1.getString("BBInnerOutInteFine")),2);
				Double dBBDCAmt = NumberTools.round(DataConvert.toDouble(rs1.getString("BBDCAmt")),2);
				Double dLDDebitAmt = NumberTools.round(DataConvert.toDouble(rs1.getString("LDDebitAmt")),2);
				// Rebuilds the same total the SQL compared, rounded to two decimals for the
				// message.
				Double dBBAmtT = NumberTools.round(dBBAmount1 + dBBDCAmt + dBBInnerOutInteFine,2);
					
				errorLevelBB(sPutoutNo,sBillNo,sPayDate,sAccDate,sSerialNo,"IMPORT_BACK_BILL","单据Bac_kBill与交易明细Ledger_Detail对不上","批量手工还款：单据金额（费用+代偿）合计:"+dBBAmtT.toString()+"银行一般户记账金额:"+dLDDebitAmt.toString()+"不符，请核实！");
				dealNum++;
				if (dealNum > commitNum) {
					psDCR.executeBatch();
					dealNum = 0;
				}
			}
			psDCR.executeBatch();
		} catch(Exception ex) {
			ex.printStackTrace();
			connection.rollback();
			throw new SQLException(ex.getMessage(), ex);
		} finally {
			connection.commit();
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
			if(ps1!=null) ps1.close();
			if(rs1!=null) rs1.close();
		}
	}
	
	/**
	 * 生成错误记录
	 * @param putoutNo
	 * @param billNo
	 * @param payDate
	 * @param accDate
	 * @param serialNo
	 * @param src
	 * @param level
	 * @param reason
	 * @throws Exception
	 */
	private void errorLevelBB(String putoutNo,String billNo,String payDate,String accDate,String serialNo,
			String src,String level,String reason) throws Exception{
		// Each call uses one serial from createSerialNo and only queues a row; nothing reaches the
		// table until a later executeBatch.
		String sSerNo = createSerialNo();
		psDCR.setString(1,sSerNo);
		// inputdate is always deductDate, which is the date getMaxSerialNo and sendMail filter on.
		psDCR.setString(2,deductDate);
		psDCR.setString(3,putoutNo);
		psDCR.setString(4,billNo);
		psDCR.setString(5,payDate);
		psDCR.setString(6,accDate);
		// batchdate is always sCheckDate, including rows from the import checks, which query by
		// sCheckDate2.
		psDCR.setString(7,sCheckDate);
		psDCR.setString(8,serialNo);
		psDCR.setString(9,"ERR");
		psDCR.setString(10,src);
		psDCR.setString(11,level);
		psDCR.setString(12,reason);
		// Status '0' and CheckType 'DEDUCT' are the values sendMail counts, so every row queued
		// here can trigger the notice.
		psDCR.setString(13,"0");
		psDCR.setString(14,"DEDUCT");
		psDCR.addBatch();
	}
	
	// 有错误时发送通知邮件
	private void sendMail() throws Exception {
		// Counts open DEDUCT rows for deductDate, including rows committed by earlier runs on the
		// same day.
		String sSql = "select count(*) as cnt from DEDUCT_CHECK_RESULT DCR where dcr.status='0' and dcr.CheckType='DEDUCT' and dcr.inputdate=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = connection.prepareStatement(sSql);
			ps.setString(1, deductDate);	
			rs = ps.executeQuery();
			int iCnt = 0;
			if (rs.next()) {
				iCnt = DataConvert.toInt(rs.getString("cnt"));
			} 
			
			// With no open rows, no mail is built; the finally block still commits and closes.
			if (iCnt <= 0) return;
			String htmlS = "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
	    	// The body declares a gb2312 charset for its Chinese text.
	    	String headS = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>";
	    	String bodyS = "<body>";
	    	String bodyE = "</body>";
	    	String htmlE = "</html>";
	    	
			String sContent = "回盘文件对账发现错误，请登陆信贷系统核对!";
			//邮件参数
			HashMap mParm = new HashMap();
			// MailSender reads these three keys from the map it is given.
			mParm.put("Subject", deductDate+ " 回盘文件对账发现错误");
			mParm.put("Description", htmlS+headS+bodyS+sContent+bodyE+htmlE);
			mParm.put("ToAddress", sMail);
			MailSender ms = new MailSender(mParm);
			ms.mailSend();
		} catch(Exception ex) {
			// A failed count or send is printed and ignored, so a mail error does not fail the
			// unit.
			ex.printStackTrace();
		} finally {
			connection.commit();
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
		}
	}
		
	/**
	 * 创建当前日期的序列号
	 * @return 返回序列号串
	 */
	private String createSerialNo() throws Exception{
		// For example, iSerialCount 42 is padded to six digits as 000042 and returned after "RL"
		// and the slash-free deductDate.
		iSerialCount++;
		String sSerialNo ;	
		sSerialNo = NumberTools.lPad(iSerialCount,6,'0');	//当天6位数字序列号
		return "RL"+deductDate.replace("/", "")+sSerialNo;
	}

}
