/*
 * Imports repayment plan rows from BANKPLAN_FILE into loanback_status for one line. doRepayPlan
 * checks each of the day's unprocessed rows against a disbursed business_putout, renumbers terms
 * and prorates the first and last terms. It then inserts the installment, marks the source rows
 * done and commits each installment separately. Unmatched or failed rows are collected as warning
 * text, which runOP mails when it is non-empty.
 */
package com.velvora.app.TimerTaskBankFile;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 西安银行将 BANKPLAN_FILE 中的还款计划录入到还款状态表（loanback_status）中
 * 
 */
public class InsertXiAnPlan extends TimerBankFile {
	StringBuffer sb = new StringBuffer();
	private String deductDate;// 代扣日期
	/**
	 * Used as the lineid filter; runOP does not replace it with PlanSerialNo.
	 */
	private String sBankCodeNo = "RL20171018000005";

	@Override
	public String runOP(Connection conn, String sOccurDate, String PlanTable2,
			String PlanSerialNo, String PlanName, String PlanIssueorg,String PlanStartTime,String sTask,String receiver) throws Exception {

		try {

			// This local buffer, not the field of the same name, collects the warnings that
			// doRepayPlan appends.
			StringBuffer sb = new StringBuffer();
			// 执行还款计划表导入

			// 发送邮件！
			// 还款计划表是否存在不成功数据
			doRepayPlan(conn, sOccurDate, sb);

			if (sb.length() > 0) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Subject", "【西安银行还款计划文件导入预警邮件】");
				map.put("Description", sb.toString());
				map.put("ToAddress", KeyTools.getProperty("EmailSender").trim());

				MailSender ms = new MailSender(map);
				ms.mailSend();
			}

		} catch (Exception e) {
			try {
				sendMail(sOccurDate, PlanTable2, e.getMessage(),conn,receiver);
				conn.rollback();
				endTimeTask(conn, PlanName, PlanIssueorg, PlanStartTime, sTask);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
		return "";
	}

	/**
	 * 将西安银行的还款计划导入还款状态表，导入失败的记录写入告警内容
	 * 
	 * @throws Exception
	 */
	public void doRepayPlan(Connection conn, String sOccurDate,
			StringBuffer sb) throws Exception {

		String serialNo = null;
		String deductType = null;
		ResultSet rs = null;
		String loanPlanSerialNo = null;
		String startDate = null;
		String endDate = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;

		// Ordering by putoutno then paydate is what lets the counter below number each loan's
		// installments 1, 2, 3 in pay-date order.
		PreparedStatement paymentTable = conn
				.prepareStatement("select * from BANKPLAN_FILE where inputdate =? and lineid =? and dealstatus = '0' order by putoutno,paydate");
		paymentTable.setString(1, sOccurDate);
		paymentTable.setString(2, sBankCodeNo);
		ResultSet paymentSet = paymentTable.executeQuery();

		// Holds the previous row's putoutno, not a date; a change of loan resets sterm.
		String historyPayDate = ""; // 上一条记录的借据号
		String serialNo1 = "";
		String paydate1 = "";
		String serialNo2 = "";
		double payinte1 = 0.000;
		double paycorp1 = 0.000;
		int sterm = 0;
		while (paymentSet.next()) {
			String putoutNo = DataConvert.toString(paymentSet
					.getString("putoutno"));
			String sterm2 = DataConvert.toString(paymentSet.getString("sterm"));
			String paydate = DataConvert.toString(paymentSet
					.getString("paydate"));
			double paycorp = DataConvert.toDouble(paymentSet
					.getString("paycorp"));
			double payinte = DataConvert.toDouble(paymentSet
					.getString("payinte"));
			String batchno = DataConvert.toString(paymentSet
					.getString("batchno"));

			// 查询已放款借据的期限和放款日
			String loanTerm = "";
			String putoutDate = "";
			// Only a putout with PutOutStatus '1' counts, and the last matching row read sets
			// loanTerm and putoutDate. With no match, putoutDate stays empty and the row goes to
			// the warning text.
			PreparedStatement BusinessPutout = conn
					.prepareStatement("select bp.serialno,bp.loanterm,bp.putoutdate from business_putout bp where bp.PutOutStatus='1'  and bp.serialno=?");
			BusinessPutout.setString(1, putoutNo);

			ResultSet rs1 = BusinessPutout.executeQuery();
			while (rs1.next()) {

				loanTerm = DataConvert.toString(rs1.getString("loanterm"));
				putoutDate = DataConvert.toString(rs1.getString("putoutdate"));
			}
			BusinessPutout.close();
			rs1.close();

			// 判断借据状态为已放款时，执行导入操作
			if ("".equals(putoutDate)) {
				sb.append("西安银行的贷后还款计划文件" + ",借据编号【" + putoutNo
						+ "】 匹配不上借据号;<br>");
			} else {

				// 借据不同，期次为1开始，若相同则+1
				if (!historyPayDate.equals(putoutNo)) {
					historyPayDate = putoutNo;
					sterm = 1;

				} else {
					sterm++;
				}
				// The counter replaces the file's own sterm, so three rows of one loan are stored
				// as terms 1, 2, 3.
				sterm2 = DataConvert.toString(sterm + "");
				PreparedStatement BalanceInfo = conn.prepareStatement("select payamount1,orgid,currency from LOAN_BALANCE where putoutno =? and loanstatus in('0','1')");
				BalanceInfo.setString(1, putoutNo);

				rs1 = BalanceInfo.executeQuery();
				// One installment is written for each LOAN_BALANCE row in loan status '0' or '1'.
				// With no such row, nothing is inserted and no warning is added.
				while (rs1.next()) {

					double pauAmount1 = DataConvert.toDouble(rs1.getString("payamount1"));
					String orgId = DataConvert.toString(rs1.getString("orgid"));
					String currency = DataConvert.toString(rs1.getString("currency"));

					try {
						if ("1".equals(sterm2)) {
							// planStartDate is paydate from its ninth character on; a paydate
							// shorter than eight characters makes substring throw.
							String planStartDate = paydate.substring(8);
							
							// Prorates by days from putout to this pay date over 30, rounded to 2
							// places: payamount1 300 over 45 days gives 300 × 45 / 30 = 450.00.
							pauAmount1 = NumberTools.round((pauAmount1 * DateTools.getDays(putoutDate, paydate)) / 30, 2);
							// 时间修改
							ps1 = conn.prepareStatement("update loan_balance lb set lb.nextpaydate=? where lb.putoutno=?");
							ps1.setString(1, paydate);
							ps1.setString(2, putoutNo);
							ps1.executeUpdate();
							ps1.close();

							ps1 = conn.prepareStatement("update business_putout set begindate =? where serialno =?");
							ps1.setString(1, planStartDate);
							ps1.setString(2, putoutNo);
							ps1.executeUpdate();
							ps1.close();
							ps1 = conn.prepareStatement("update loan_balance set begindate =? where putoutno =?");
							ps1.setString(1, planStartDate);
							ps1.setString(2, putoutNo);
							ps1.executeUpdate();
							ps1.close();
						}

						// When loanTerm is "1", this branch and the first-term branch both run, so
						// the amount is prorated twice.
						if (sterm2.equals(loanTerm)) {
							
							String maturitydate1="";
							ps = conn.prepareStatement("select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno=?");
							ps.setString(1, putoutNo);
							rs = ps.executeQuery();
							while(rs.next()){
							  maturitydate1=DataConvert.toString(rs.getString("paydate"));
							}
							ps.close();
							rs.close();
							pauAmount1 = NumberTools.round(
									(pauAmount1 * DateTools.getDays(maturitydate1,
											paydate)) / 30, 2);
							ps1 = conn.prepareStatement("update loan_balance lb set lb.maturitydate=? where lb.putoutno=?");
							ps1.setString(1, paydate);
							ps1.setString(2, putoutNo);
							ps1.executeUpdate();
							ps1.close();
							
							ps1 = conn.prepareStatement("update business_putout bp set bp.maturitydate=? where bp.serialno=?");
							ps1.setString(1, paydate);
							ps1.setString(2, putoutNo);
							ps1.executeUpdate();
							ps1.close();
						}

						// The file's paycorp is stored as payoverduecorp, and payamount1 receives
						// the amount, prorated where a branch above applied.
						ps = conn.prepareStatement("insert into loanback_status(putoutno,sterm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod,payamount1) Values (?,?,?,?,?,?,?,?,?,?,?)");
						ps.setString(1, putoutNo);
						ps.setString(2, sterm2);
						ps.setString(3, "0");
						ps.setString(4, paydate);
						ps.setDouble(5, paycorp);
						ps.setDouble(6, payinte);
						ps.setString(7, orgId);
						ps.setString(8, currency);
						ps.setString(9, "0");
						ps.setString(10, "5");
						ps.setDouble(11, pauAmount1);
						ps.execute();
						ps.close();

						// Marks every unprocessed row of this batch and loan as done, not only the
						// current one. Rows already read into paymentSet are still handled in this
						// run.
						ps = conn.prepareStatement("update BANKPLAN_FILE set dealstatus='1' where batchno=? and putoutno=? and dealstatus = '0'");
						ps.setString(1, batchno);
						ps.setString(2, putoutNo);
						ps.executeUpdate();
						ps.close();

						// Committing per installment means a later failure rolls back only its own
						// installment.
						conn.commit();
					} catch (Exception e) {
						if (rs != null) {
							rs.close();
						}
						if (ps != null) {
							ps.close();
						}
						if (ps1 != null) {
							ps1.close();
						}
						sb.append("西安银行的贷后还款计划变更文件入库发生异常,异常信息为:" + e.getMessage()
								+ "<br>");
						conn.rollback();
						e.printStackTrace();
					}

				}

				if (BalanceInfo != null) {
					BalanceInfo.close();
				}
				if (rs1 != null) {
					rs1.close();
				}

			}

		}
		if (paymentTable != null) {
			paymentTable.close();
		}
		if (paymentSet != null) {
			paymentSet.close();
		}

	}

	

}
