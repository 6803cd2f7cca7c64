/*
 * Loads one day's pending repayment-plan rows for a fixed partner line from BANKPLAN_FILE into
 * loanback_status, committing after each row. runOP calls doRepayPlan with a shared error buffer.
 * doRepayPlan adds a message for each row it cannot match or insert and moves on, and runOP mails
 * the buffer if it holds text. For the first and last term of a loan, it also rewrites dates on
 * business_putout and loan_balance and rescales the fee by day count. An exception that escapes
 * doRepayPlan is reported through sendMail, rolled back, and ends the task through endTimeTask.
 */
package com.velvora.app.TimerTaskLuJBankFile;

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
 * 功能描述：陆金所还款计划文件入库程序
 * 循环查询陆金所计划文件列表，将未处理过的借据号处理
 */
public class InsertLujPlan extends TimerBankFile {
	StringBuffer sb = new StringBuffer();
	private String deductDate;// 核心账务日期
	/**
	 * Used as the lineid filter for plan rows; runOP's lineID argument does not replace it.
	 */
	private String sBankCodeNo = "RL20171024000001";

	/**
	 * 导入还款计划文件，出现问题时发送预警邮件
	 */
	@Override
	public String runOP(Connection conn, String deductDate, String TaskName,String lineID,String taskCode,String recordCode,
			String runModule, String runTimes, String email)
			throws Exception {
		try {
			StringBuffer errors=new StringBuffer();

			doRepayPlan(conn,deductDate,errors);

			if (errors != null && errors.length()>0) {

				HashMap map = new HashMap();
				map.put("Subject", "【陆金所还款计划文件导入预警邮件】");
				map.put("Description", errors.toString());
				map.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
				MailSender mailSender = new MailSender(map);
				mailSender.mailSend();
			}

		} catch (Exception e) {
			// Mail, rollback and task closing run in that order; if one throws, the rest are
			// skipped, only a stack trace is printed, and runOP still returns an empty string.
			try {//发送邮件
				sendMail(deductDate, TaskName,e.getMessage(),conn, email);
				conn.rollback();


				endTimeTask(conn,taskCode,recordCode,runModule,runTimes);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * @throws Exception 
	 * @功能:根据陆金所还款计划文件，写入还款计划表并更新借据的日期信息
	 *
	 * */
	public void doRepayPlan(Connection conn,String DeductDate,StringBuffer errors) throws Exception {
		PreparedStatement planPs = null;
		ResultSet planRs = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		PreparedStatement ps5 = null;
		//处理计划表
			planPs = conn.prepareStatement("select * from BANKPLAN_FILE where inputdate =? and lineid =? and dealstatus = '0' order by putoutno,paydate");
			// Ordering by putoutno and then paydate is what the term counter below relies on: each
			// loan's rows must arrive together and in date order.
			planPs.setString(1, DeductDate);
			planPs.setString(2, sBankCodeNo);
			planRs = planPs.executeQuery();
			String oldPutOutNo = "";
			String newPutOutNo = "";
			String newSTerm = "";
			String newPayDate = "";
			double newPayCorp = 0d;
			double newPayInte = 0d;
			String newbatchNo = "";
			String termNum = "";
			// Running term number within the current loan. Three rows for loan A followed by two
			// for loan B get terms 1, 2, 3, 1, 2. The file's sterm column is not used for this.
			int iTerm = 0;
			double amt = 0d;
			while (planRs.next()) {
				// 新计划的信息
				newPutOutNo = DataConvert.toString(planRs.getString("putoutno"));
				newSTerm = DataConvert.toString(planRs.getString("sterm"));
				newPayDate = DataConvert.toString(planRs.getString("paydate"));
				newPayCorp = DataConvert.toDouble(planRs.getString("paycorp"));
				newPayInte = DataConvert.toDouble(planRs.getString("payinte"));
				newbatchNo = DataConvert.toString(planRs.getString("batchno"));
				String loanTerm = "";
				String putoutDate = "";//放款日期
				rs2 = null;
				ps2 = conn.prepareStatement("select bp.serialno,bp.loanterm,bp.putoutdate from business_putout bp where bp.PutOutStatus='1'  and bp.serialno=?");
				ps2.setString(1, newPutOutNo);
				rs2 = ps2.executeQuery();
				while (rs2.next()) {
					loanTerm=DataConvert.toString(rs2.getString("loanterm"));//借据期限，用于和扣款期次对比
					putoutDate=DataConvert.toString(rs2.getString("putoutdate"));//放款日期
				}
				ps2.close();
				rs2.close();
				// An empty putoutDate means no active putout record was found; the row is
				// reported, keeps dealstatus '0', and leaves the term counter unchanged.
				if("".equals(putoutDate)){
					errors.append("陆金所的贷后还款计划文件,借据编号【"+newPutOutNo+"】 匹配不上借据号;"+"<br>");
				}else{
					if(!oldPutOutNo.equals(newPutOutNo)){//判断借据编号是否相同
						oldPutOutNo=newPutOutNo;
						iTerm=1;//期数重置
					}else{//否则该借据期数+1
						iTerm=iTerm+1;
					}
					termNum=iTerm+"";
					// 找到这笔借据的贷款余额
					rs2 = null;
					ps2 = conn.prepareStatement("select payamount1,orgid,currency from LOAN_BALANCE where putoutno =? and loanstatus in('0','1')");
					ps2.setString(1, newPutOutNo);
					rs2 = ps2.executeQuery();
					// Each matching balance row with loanstatus '0' or '1' produces one plan
					// insert; if none match, nothing is inserted and the file row stays pending.
					while (rs2.next()) {
						amt = DataConvert.toDouble(rs2.getString("payamount1"));
						String orgID = DataConvert.toString(rs2.getString("orgid"));
						String currency = DataConvert.toString(rs2.getString("currency"));

						try{
							// First term: the fee is rescaled from a 30-day month to the actual
							// days from putout date to first pay date. For example, payamount1
							// 30.00 over 45 days gives round(30.00 × 45 / 30, 2) = 45.00.
							// begindate receives paydate from character index 8 onward.
							if("1".equals(termNum)){
								//如果是第一期的话，需要对余额表里取到的费用成本进行调整

								// 对首期起息日，还款日进行变更
								String newPayDate_ = newPayDate.substring(8);
								// 按放款日到首期还款日的天数折算费用
								amt = NumberTools.round((amt * DateTools.getDays(putoutDate, newPayDate)) / 30.0, 2);
								ps = conn.prepareStatement("update loan_balance lb set lb.nextpaydate=? where lb.putoutno=?");
								ps.setString(1, newPayDate);
								ps.setString(2, newPutOutNo);
								ps.executeUpdate();
								ps.close();

								ps = conn.prepareStatement("update business_putout set begindate =? where serialno =?");
								ps.setString(1, newPayDate_);
								ps.setString(2, newPutOutNo);
								ps.executeUpdate();
								ps.close();

								ps = conn.prepareStatement("update loan_balance set begindate =? where putoutno =?");
								ps.setString(1, newPayDate_);
								ps.setString(2, newPutOutNo);
								ps.executeUpdate();
								ps.close();
							}
							// loanTerm and termNum are compared as strings. A one-term loan enters
							// both branches, so its fee is scaled twice: first by the putout
							// period, then by the period since the earlier plan date.
							if(termNum.equals(loanTerm)){//最后一期：按上一次还款日重算费用，并变更到期日
								String lastPayDate="";
								// Reads one paydate already stored in LoanBack_Status for this
								// loan, before the current term is inserted, and uses it as the
								// start of the final period.
								ps5 = conn.prepareStatement("select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno=?");
								ps5.setString(1, newPutOutNo);
								rs = ps5.executeQuery();
								while(rs.next()){
									lastPayDate=DataConvert.toString(rs.getString("paydate"));
								}
								ps5.close();
								rs.close();
								amt = NumberTools.round((amt * DateTools.getDays(lastPayDate, newPayDate)) / 30.0, 2);
								ps5 = conn.prepareStatement("update loan_balance lb set lb.maturitydate=? where lb.putoutno=?");
								ps5.setString(1, newPayDate);
								ps5.setString(2, newPutOutNo);
								ps5.executeUpdate();
								ps5.close();
								ps5 = conn.prepareStatement("update business_putout bp set bp.maturitydate=? where bp.serialno=?");
								ps5.setString(1, newPayDate);
								ps5.setString(2, newPutOutNo);
								ps5.executeUpdate();
								ps5.close();
							}

							//插入还款计划
							ps = conn
									.prepareStatement("insert into loanback_status(putoutno,sterm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod,payamount1)" +
											" Values (?,?,?,?,?,?,?,?,?,?,?)");
							ps.setString(1, newPutOutNo);
							ps.setString(2, termNum);
							ps.setString(3, "0");// 剩余提前还款的期数
							ps.setString(4, newPayDate);// 应还款日期
							ps.setDouble(5, newPayCorp);// 计划本金
							ps.setDouble(6, newPayInte);// 计划利息
							ps.setString(7, orgID);
							ps.setString(8, currency);// 币种
							ps.setString(9, "0");
							ps.setString(10, "5");
							ps.setDouble(11, amt);
							ps.execute();
							ps.close();

							// Marks every pending row of this loan in the batch as processed, not
							// only the current term's row.
							ps = conn.prepareStatement("update BANKPLAN_FILE set dealstatus='1' where batchno=? and putoutno=? and dealstatus = '0'");
							ps.setString(1, newbatchNo);
							ps.setString(2, newPutOutNo);
							ps.executeUpdate();
							ps.close();
							conn.commit();
						}catch (Exception e){
							if(rs != null){
								rs.close();
							}
							if(ps != null){
								ps.close();
							}
							if(ps5 != null){
								ps5.close();
							}
							errors.append("陆金所的贷后还款计划变更文件入库发生异常,异常信息为:"
									+ e.getMessage()).append("<br>");
							// Undoes only this balance row's uncommitted updates; rows committed
							// earlier stay, and the loop continues with the next one.
							conn.rollback();
							e.printStackTrace();
						}
					}
					if(ps2 != null){
						ps2.close();
					}if(rs2 != null){
						rs2.close();
					}

				}

			}
			if(planPs != null){
				planPs.close();
			}if(planRs != null){
				planRs.close();
			}

	}

}
