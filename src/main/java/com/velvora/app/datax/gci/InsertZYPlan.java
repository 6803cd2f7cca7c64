/*
 * Imports one partner's post-loan repayment plan rows for the deduction date into loanback_status
 * and emails a warning summary when any row fails. execute gets the date through the inherited
 * init, then turns off auto-commit so that doRepayPlan can commit or roll back each plan row on
 * its own. doRepayPlan reads the unprocessed BANKPLAN_FILE rows in loan and pay-date order and
 * checks each one against an issued loan. It numbers the terms per loan, prorates the first and
 * last terms by day count, updates due dates, inserts the plan row and marks the file row as
 * processed. Problems are collected as HTML lines in the buffer that execute mails.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class InsertZYPlan extends CommonExecuteUnit {

	@Override
	public int execute() {
		try{
			String currentDeduct = init();
			// The comparison is case-insensitive, and a skip ends the task with status 1 before
			// any database work is done.
			if(currentDeduct.equalsIgnoreCase("skip")) return 1;//返回skip时跳过该任务
			// With auto-commit off, the rollback in doRepayPlan's catch undoes only the updates of
			// the plan row that failed, because every earlier row has already been committed.
			connection.setAutoCommit(false);//批量处理中关闭事务自动提交
			
			String applydate = this.deductDate;
			StringBuffer andIntelligentriskOpinion =new StringBuffer();//预警邮件内容
			//合作方的贷后还款计划文件
			doRepayPlan(connection, applydate, andIntelligentriskOpinion);
			// Mail is sent only when at least one warning was appended, and it goes to the trimmed
			// EmailSender property.
			if(andIntelligentriskOpinion.length()>0){
		        HashMap<String,String > map=new HashMap<String,String>();
		        map.put("Subject", "【合作方贷后还款计划文件预警邮件】");
		        map.put("Description",andIntelligentriskOpinion.toString());
		        map.put("ToAddress",KeyTools.getProperty("EmailSender").trim());
		        MailSender ms=new MailSender(map);
		        ms.mailSend();
			}
			unitStatus = 1;//处理完成
		}catch(Exception e){
			// A failure in the mail send also lands here, so the task reports 2 even though the
			// plan rows were already committed.
			unitStatus = 2;//处理失败
			e.printStackTrace();
		}finally{
			clearResource();
		}
		return unitStatus;
	}
	
	/**
	 * 处理合作方贷后还款计划文件,处理完入库后对放款明细进行更新
	 * @param con
	 * @throws Exception
	 */
	
	public void doRepayPlan(Connection con,String applydate,StringBuffer StringBuffer) throws Exception{
			//对BANKPLAN_FILE文件进行遍历匹配处理
			String lineid="RL20170912000001";//合作方编号
			ResultSet rs = null;
			ResultSet rs1 = null;
			ResultSet rs2 = null;
			ResultSet rs3 = null;
			ResultSet rs4 = null;
			ResultSet rs5 = null;
			PreparedStatement ps1 = null;
			PreparedStatement ps4 = null;
			PreparedStatement ps2 = null;
			PreparedStatement ps3 = null;
			
			// Only rows still at dealstatus '0' are read. Ordering by putoutno and then paydate
			// keeps each loan's rows adjacent and ascending, which the term counter below relies
			// on.
			String sql1="select * from BANKPLAN_FILE where inputdate =? and lineid =? and dealstatus = '0' order by putoutno,paydate";
			PreparedStatement ps= con.prepareStatement(sql1);
			ps.setString(1, applydate);
			ps.setString(2, lineid);
			ResultSet rs_plan = ps.executeQuery();	//进行遍历，按借据编号统计对应的借据还款期数
			String termunit="";				//期次单位
			String graceperiod="";			//宽限期
			String repaymoth="";			//还款方式
			String periods="";				//总期数
			double loan_balance=0.0;		//借据余额
			double repay_planamount=0.0;	//计划总金额
			int ii=0;
			String putoutno0="";
			while(rs_plan.next()){
				String putoutno = DataConvert.toString(rs_plan.getString("putoutno"));//借据编号
				String sterm = DataConvert.toString(rs_plan.getString("sterm"));	//第几期
				String paydate = DataConvert.toString(rs_plan.getString("paydate"));//计划还款日期
				double paycorp1 = DataConvert.toDouble(rs_plan.getString("paycorp"));	//计划还本金额
				double payinte1 = DataConvert.toDouble(rs_plan.getString("payinte"));	//计划还息金额
				String batchno = DataConvert.toString(rs_plan.getString("batchno"));//批次号
				String loanterm="";										//期数
				String putoutdate="";									//放款日期
				//判断借据是否存在
				String sql2="select bp.serialno,bp.loanterm,bp.putoutdate from business_putout bp where bp.PutOutStatus='1'  and bp.serialno=?";
				// The loan must have PutOutStatus '1'. If several rows match, the last one read
				// supplies loanterm and putoutdate.
				PreparedStatement ps2_put= con.prepareStatement(sql2);
				ps2_put.setString(1, putoutno);
				ResultSet rs2_put = ps2_put.executeQuery();
				while(rs2_put.next()) {
					loanterm = DataConvert.toString(rs2_put.getString("loanterm"));//期数
					putoutdate = DataConvert.toString(rs2_put.getString("putoutdate"));//放款日期
				}
				ps2_put.close();
				rs2_put.close();
				// An unmatched row is only reported. It keeps dealstatus '0', so a later run for
				// the same input date reads it again, and it does not advance the term counter.
				if("".equals(putoutdate)){
					StringBuffer.append("示范机构的贷后还款计划文件,借据编号【"+putoutno+"】 匹配不上借据号;<br>");
					continue;
				}else{
					//同一借据按顺序计算期次
					if(putoutno.equals(putoutno0)){
						ii=ii+1;
					}else{
						putoutno0=putoutno;
						ii=1;
					}
					String term=DataConvert.toString(ii+"");

					// Every active balance row (loanstatus 0 or 1) produces one insert. If there
					// is none, nothing is inserted, no warning is written and the file row stays
					// unprocessed.
					String sql3="select payamount1,orgid,currency from LOAN_BALANCE where putoutno =? and loanstatus in('0','1')";
					ps3 = con.prepareStatement(sql3);
					ps3.setString(1, putoutno);
					rs3 = ps3.executeQuery();
					while(rs3.next()){
						loan_balance=DataConvert.toDouble(rs3.getString("payamount1"));//借据余额
						String orgid=DataConvert.toString(rs3.getString("orgid"));
						String currency=DataConvert.toString(rs3.getString("currency"));
						// The plan amount starts as the full balance payamount1 and is replaced
						// only for the first or last term.
						repay_planamount=loan_balance;
						try{
							//第一期：按放款日到还款日的天数折算金额，并更新下次还款日和开户日
							if("1".equals(term)){
								// For a paydate in yyyy/MM/dd form this is the two-digit day. A
								// shorter string throws, which reaches the catch below and rolls
								// the row back.
								String dd=paydate.substring(8);//开户日取还款日期的日
								// The balance is scaled by the day count from DateTools.getDays
								// over a 30-day month. A balance of 3000 with a count of 45 gives
								// 4500.00, and with a count of 15 gives 1500.00.
								repay_planamount=NumberTools.round((repay_planamount*(DateTools.getDays(putoutdate,paydate)))/30,2);//按天数折算
								String sql2_up="update loan_balance lb set lb.nextpaydate=? where lb.putoutno=?";
								ps1 = con.prepareStatement(sql2_up);
								ps1.setString(1, paydate);
								ps1.setString(2, putoutno);
								ps1.executeUpdate();
								ps1.close();
								String sql2_up2="update business_putout set begindate =? where serialno =?";
								ps1 = con.prepareStatement(sql2_up2);
								ps1.setString(1, dd);
								ps1.setString(2, putoutno);
								ps1.executeUpdate();
								ps1.close();
								String sql2_up3="update loan_balance set begindate =? where putoutno =?";
								ps1 = con.prepareStatement(sql2_up3);
								ps1.setString(1, dd);
								ps1.setString(2, putoutno);
								ps1.executeUpdate();
								ps1.close();
								
							}
							
							//最后一期：按上次还款日期到本期还款日期的天数折算金额，并更新到期日
							if(term.equals(loanterm)){
								String formalLoanDate="";
								// formalLoanDate stays empty if this lookup returns no row.
								String sql4_loan="select ls.paydate from (select putoutno,paydate from LoanBack_Status order by paydate desc) ls where rownum =1 and ls.putoutno=?";
								ps1= con.prepareStatement(sql4_loan);
								ps1.setString(1, putoutno);
								rs = ps1.executeQuery();
								while(rs.next()){
									formalLoanDate = DataConvert.toString(rs.getString("paydate"));
								}
								ps1.close();
								rs.close();
								// A one-term loan is prorated only in the first-term block above.
								if(!"1".equals(term)){
									// With a balance of 3000 and a count of 31, the amount becomes
									// 3100.00.
									repay_planamount=NumberTools.round((repay_planamount*(DateTools.getDays(formalLoanDate,paydate)))/30,2);
								}
								String sql2_up="update loan_balance lb set lb.maturitydate=? where lb.putoutno=?";
								ps2 = con.prepareStatement(sql2_up);
								ps2.setString(1, paydate);
								ps2.setString(2, putoutno);
								ps2.executeUpdate();
								ps2.close();
								String sql2_up4="update business_putout bp set bp.maturitydate=? where bp.serialno=?";
								ps2 = con.prepareStatement(sql2_up4);
								ps2.setString(1, paydate);
								ps2.setString(2, putoutno);
								ps2.executeUpdate();
								ps2.close();
							}
							//对还款计划loanback_status进行更新
							sql1="insert into loanback_status(putoutno,sterm,aheadnum,paydate,payoverduecorp,payinte,orgid,currency,payoffflag,graceperiod,payamount1) Values (?,?,?,?,?,?,?,?,?,?,?)";
							// The file's paycorp and payinte values fill columns 5 and 6. The
							// flags are fixed at aheadnum 0, payoffflag 0 and graceperiod 5, and
							// payamount1 takes the full or prorated amount.
							ps1 = con.prepareStatement(sql1);
							ps1.setString(1, putoutno);	 //借据编号
							ps1.setString(2, term);  //还款期数
							ps1.setString(3, "0");	 //是否提前还款，1是，0为否
							ps1.setString(4, paydate);	 //计划还款日期
							ps1.setDouble(5, paycorp1);	 //应还逾期本金
							ps1.setDouble(6, payinte1);	 //应还逾期利息
							ps1.setString(7, orgid);	 //机构号
							ps1.setString(8, currency);	 //币种
							ps1.setString(9, "0");		 //是否结清本金
							ps1.setString(10, "5");		 //宽限期
							ps1.setDouble(11, repay_planamount);
							ps1.execute();
							ps1.close();
								
							//将批次表更新为已处理
							String sql3_up="update BANKPLAN_FILE set dealstatus='1' where batchno=? and putoutno=? and paydate=? and dealstatus = '0'";
							// Matching on batch, loan and pay date while the row is still '0'
							// marks this file row as done, so a rerun does not insert it again.
							ps1 = con.prepareStatement(sql3_up);
							ps1.setString(1, batchno);
							ps1.setString(2, putoutno);
							ps1.setString(3, paydate);
							ps1.executeUpdate();
							ps1.close();
							// Each plan row is committed separately, so a later failure cannot
							// undo rows that were already stored.
							con.commit();
						}catch (Exception e) {
							// On failure the open statements are closed, the message goes into the
							// warning mail, and the rollback discards this row's uncommitted
							// updates while its file row stays '0'.
							if(rs!=null){rs.close();};
							if(ps1!=null){ps1.close();};
							if(ps2!=null){ps2.close();};
							StringBuffer.append("示范机构的贷后还款计划变更文件入库发生异常,异常信息为:"+e.getMessage()+"<br>");
							con.rollback();
							e.printStackTrace();
						}
					}
					// The balance query is closed once for each file row after all of its balance
					// rows are handled.
					if(ps3!=null){ps3.close();};
					if(rs3!=null){rs3.close();};
				}
			}
			// The plan query is released only after every file row has been processed.
			if(ps!=null){ps.close();};
			if(rs_plan!=null){rs_plan.close();};
	}

}
