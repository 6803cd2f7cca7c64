/*
 * Generates repayment schedules for a loan whose plan is split into segments, each a table row
 * with its own repayment method, period, end date and amount. run walks the segments in end-date
 * order on one shared LoanBalance: for each it resets the loan's dates and term counters, lets the
 * engine configured for that segment's method compute the next pay date and period amount, sets
 * the term count with calCTerm, and builds the detail schedule. The running balance falls by each
 * segment's amount and the term counter carries on, so terms are numbered consecutively across
 * segments. calNextPayDate and CalSum are static helpers reading the active plan rows.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.PayPlan;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RepayScheduleEngine22 {
	
	/**
	 * 按还款计划表生成还款计划
	 * @param cl 贷款台账对象
	 * @param objectType（ConsultNew,SWPutOutApply....）
	 * @return 贷款台账对象
	 */
	public static LoanBalance run(LoanBalance cl,String objectType){
			
			// Terms generated so far; each segment starts numbering at iLoop+1 and afterwards
			// iLoop takes that segment's CTerm.
			int iLoop=0;//已生成的期数
			boolean bFirst=true;//是否首笔计划
			// Balance still to be scheduled at the start of a segment; each pass subtracts the
			// segment's BusinessSum.
			double dNormalBalance=0;//部分出账之前的余额
			double dHoldBalance=0;//锁定的贷款本金
			// These four values capture the first segment so the finally block can leave them on
			// the loan after the loop overwrites them.
			double dMonthPayOfNew=0;//首期月还款额
			String sReturnTypeNew="";//首期还款方式
			String sReturnPeriodNew="";//首期还款周期
			String sNextPayDateOfNew="";//首期下次还款日
			Transaction sqlca = null;
			PreparedStatement psPlan = null;
			String sPutOutNo=cl.getPutOutNo();
			dNormalBalance=cl.getNormalBalance();//初始化出账余额
			String sMainReturnType=cl.getMainReturnType();
			String objMaturityDate=cl.getMaturityDate(); 
			try{
			sqlca = StringTools.getSqlca();
			String dLastPayDateOfNew=cl.getPutOutDate();//起始日期
			SystemConfig.getBusinessDate(sqlca.conn);
			// Consultation previews read the temporary plan table and build a pay plan through
			// PayPlan instead of writing schedules.
			if("ConsultNew".equals(objectType)){
				psPlan = sqlca.conn.prepareStatement("select SerialNo,returnmethod,EndDate,ReturnPeriod,BusinessSum from LOAN_RPT_PLAN_TMP where ObjectNo=? and ObjectType=?  order by EndDate");
				psPlan.setString(1, sPutOutNo);
				psPlan.setString(2, objectType);
				ResultSet resultset = psPlan.executeQuery();
				while(resultset.next()){
					String serialNo = DataConvert.toString(resultset.getString("SerialNo"));
					String returnMethod = DataConvert.toString(resultset.getString("returnmethod"));
					String endDate = DataConvert.toString(resultset.getString("EndDate"));
					String returnPeriod = DataConvert.toString(resultset.getString("ReturnPeriod"));
					double businessSum = resultset.getDouble("BusinessSum");
					
					// Holding back everything beyond this segment makes an engine that spreads
					// normal minus held balance amortise only this segment: with 100000 left and
					// segments of 40000 then 60000, the first holds 60000 and the second holds 0.
					dHoldBalance = dNormalBalance-businessSum;
					cl.setLastInteDate(dLastPayDateOfNew);
					cl.setCalcDayInteDate(dLastPayDateOfNew);
					//积数利息结转日期初始化为起始日
					cl.setRateAlterDate(dLastPayDateOfNew);//利率变更日期初始化为起始日
					// Term counters continue from the previous segment, e.g. after a segment
					// ending at term 12 the next starts at 13.
					cl.setSTerm(iLoop+1);// 置借据表计划期数
					cl.setSCTerm(iLoop+1);// 置借据表计划期数
					cl.setLastTerm(iLoop);// 置上一还款期次
					
					cl.setPeriodInte(0.0);//当期应收利息设置为0.0；
					cl.setPeriodInteBase(0.0);//当期应收利息基数
					cl.setReturnType(returnMethod);
					cl.setMainReturnType(sMainReturnType);
					cl.setReturnPeriod(returnPeriod);
					cl.setNormalBalance(dNormalBalance);
					cl.setHoldBalance(dHoldBalance);
					// The loan's maturity becomes the segment end so the engine stops there, while
					// the real maturity keeps the overall end date.
					cl.setMaturityDate(endDate);
					cl.setEndDate(endDate);
					cl.setRealMaturityDate(objMaturityDate);
				
					// 置贷借据表下次应归还日期

					IRepayScheduleEngine rse = RepayTypeConfig.getRepaymentType(cl.getReturnType()).getRepayScheduleEngine();
					// Order matters: calCTerm reads the next pay date just set, and adding iLoop
					// makes CTerm an absolute last term, which the equal-principal engines turn
					// into a remaining count as CTerm minus SCTerm plus one.
					cl.setNextPayDate(rse.calNextPayDate(cl));					
					cl.setCTerm(calCTerm(cl)+iLoop);// 计算还款期数
					cl.setMonthPay(rse.calRepaymentAmount(cl)); //置当前月还款计划
				
					cl.setObjectType(objectType);
					if(bFirst){//记录首期还款日、还款金额及还款方式，结束后恢复
						sNextPayDateOfNew=cl.getNextPayDate();
						dMonthPayOfNew=cl.getMonthPay();
						sReturnTypeNew = returnMethod;
						sReturnPeriodNew = returnPeriod;
					}
					
					//计划生成还款明细---------------------------------------------------
					if(dLastPayDateOfNew.compareTo(objMaturityDate)<=0){
						if("ConsultNew".equals(objectType)){
							//生成初始还款计划
							cl.setBeginDate(cl.getPutOutDate().substring(8, 10));
							cl = PayPlan.buildPayPlan(cl,dLastPayDateOfNew,endDate,sqlca.conn);
						}
						else{
							//正式产生还款计划并回写月还款额
							 rse.getRepaymentSchedule(cl);

							// Each segment's month pay is written back and committed at once, so a
							// later failure leaves earlier segments' updates in place.
							executeUpdate(sqlca.conn, "update loan_rpt_plan set monthpay = ? where serialno = ?", String.valueOf(cl.getMonthPay()), serialNo);
							sqlca.conn.commit();
						}
					}else{
						break;
					}
					// The next segment starts where this one ended.
					dLastPayDateOfNew=endDate;
					dNormalBalance=dNormalBalance-businessSum;
					iLoop=cl.getCTerm();
					bFirst=false;
					
				}
				resultset.close();
			}else if("SWPutOutApply".equals(objectType)){
				//将待生效方案置为生效
				   sqlca.conn.close();
				   sqlca= StringTools.getSqlca();
				   String  sPutOutNoNew=cl.getPutOutNo();//投放编号
				 // Pending rows of this object type (status 10) become active (20) and are
				 // committed before being read back.
				 executeUpdate(sqlca.conn, "update loan_rpt_plan set status='20' where ObjectNo=? and ObjectType = ? and Status = '10'", sPutOutNoNew, objectType);
				 sqlca.conn.commit();	
									
				psPlan = sqlca.conn.prepareStatement("select SerialNo,returnmethod,EndDate,ReturnPeriod,BusinessSum from LOAN_RPT_PLAN where ObjectNo=? and ObjectType=?  and status='20' order by EndDate");
				psPlan.setString(1, sPutOutNo);
				psPlan.setString(2, objectType);
				ResultSet resultset = psPlan.executeQuery();
				
				while(resultset.next()){
					String serialNo = DataConvert.toString(resultset.getString("SerialNo"));
					String returnMethod = DataConvert.toString(resultset.getString("returnmethod"));
					String endDate = DataConvert.toString(resultset.getString("EndDate"));
					String returnPeriod = DataConvert.toString(resultset.getString("ReturnPeriod"));
					double businessSum = resultset.getDouble("BusinessSum");
					
					// The same hold-back limits the engine to this segment's amount.
					double holdBalance = dNormalBalance-businessSum;

					cl.setLastInteDate(dLastPayDateOfNew);
					cl.setCalcDayInteDate(dLastPayDateOfNew);
					//积数利息结转日期初始化为起始日
					cl.setRateAlterDate(dLastPayDateOfNew);//利率变更日期初始化为起始日
					cl.setSTerm(iLoop+1);// 置借据表计划期数
					cl.setSCTerm(iLoop+1);// 置借据表计划期数
					cl.setLastTerm(iLoop);// 置上一还款期次
					
					cl.setPeriodInte(0.0);//当期应收利息设置为0.0；
					cl.setPeriodInteBase(0.0);//当期应收利息基数
					cl.setReturnType(returnMethod);
					cl.setMainReturnType(sMainReturnType);
					cl.setReturnPeriod(returnPeriod);
					cl.setNormalBalance(dNormalBalance);
					cl.setHoldBalance(holdBalance);
					cl.setMaturityDate(endDate);
					cl.setEndDate(endDate);
					cl.setRealMaturityDate(objMaturityDate);
				
					// 置贷借据表下次应归还日期

					IRepayScheduleEngine rse = RepayTypeConfig.getRepaymentType(cl.getReturnType()).getRepayScheduleEngine();
					cl.setNextPayDate(rse.calNextPayDate(cl));					
					cl.setCTerm(calCTerm(cl)+iLoop );// 计算还款期数
					cl.setMonthPay(rse.calRepaymentAmount(cl)); //置当前月还款计划
				
					cl.setObjectType(objectType);
					if(bFirst){//记录首期还款日、还款金额及还款方式，结束后恢复
						sNextPayDateOfNew=cl.getNextPayDate();
						dMonthPayOfNew=cl.getMonthPay();
						sReturnTypeNew = returnMethod;
						sReturnPeriodNew = returnPeriod;
					}
					
					//计划生成还款明细---------------------------------------------------
					if(dLastPayDateOfNew.compareTo(objMaturityDate)<=0){
						
							//正式产生还款计划并回写月还款额
						rse.getRepaymentSchedule(cl);									
							executeUpdate(sqlca.conn, "update loan_rpt_plan set monthpay = ? where serialno = ?", String.valueOf(cl.getMonthPay()), serialNo);
							sqlca.conn.commit();
						
					}else{
						break;
					}
					dLastPayDateOfNew=endDate;
					dNormalBalance=dNormalBalance-businessSum;
					iLoop=cl.getCTerm();
					bFirst=false;
				}
				resultset.close();
			}else{
				//将之前的方案废弃
				 executeUpdate(sqlca.conn, "update loan_rpt_plan set status='30' where ObjectNo=? and Status = '20'", sPutOutNo);//将原方案置成作废
				 // Together with the preceding update this voids every active row for the put-out
				 // number whatever its object type, then activates this type's status-40 rows,
				 // committing both before the read.
				 executeUpdate(sqlca.conn, "update loan_rpt_plan set status='20' where ObjectNo=? and ObjectType = ? and Status = '40'", sPutOutNo, objectType);//将待生效的更新到原方案上
				 sqlca.conn.commit();						
				 //查询生效的方案
				psPlan = sqlca.conn.prepareStatement("select SerialNo,returnmethod,EndDate,ReturnPeriod,BusinessSum from LOAN_RPT_PLAN where ObjectNo=?  and status='20' order by EndDate");
				psPlan.setString(1, sPutOutNo);
				ResultSet resultset = psPlan.executeQuery();
	
				while(resultset.next()){
					String serialNo = DataConvert.toString(resultset.getString("SerialNo"));
					String returnMethod = DataConvert.toString(resultset.getString("returnmethod"));
					String endDate = DataConvert.toString(resultset.getString("EndDate"));
					String returnPeriod = DataConvert.toString(resultset.getString("ReturnPeriod"));
					double businessSum = resultset.getDouble("BusinessSum");
					
					double holdBalance = dNormalBalance-businessSum;

					cl.setLastInteDate(dLastPayDateOfNew);
					cl.setCalcDayInteDate(dLastPayDateOfNew);
					//积数利息结转日期初始化为起始日
					cl.setRateAlterDate(dLastPayDateOfNew);//利率变更日期初始化为起始日
					cl.setSTerm(iLoop+1);// 置借据表计划期数
					cl.setSCTerm(iLoop+1);// 置借据表计划期数
					cl.setLastTerm(iLoop);// 置上一还款期次
					
					cl.setPeriodInte(0.0);//当期应收利息设置为0.0；
					cl.setPeriodInteBase(0.0);//当期应收利息基数
					cl.setReturnType(returnMethod);
					cl.setMainReturnType(sMainReturnType);
					cl.setReturnPeriod(returnPeriod);
					cl.setNormalBalance(dNormalBalance);
					cl.setHoldBalance(holdBalance);
					cl.setMaturityDate(endDate);
					cl.setEndDate(endDate);
					cl.setRealMaturityDate(objMaturityDate);
				
					// 置贷借据表下次应归还日期

					IRepayScheduleEngine rse = RepayTypeConfig.getRepaymentType(cl.getReturnType()).getRepayScheduleEngine();
					cl.setNextPayDate(rse.calNextPayDate(cl));					
					cl.setCTerm(calCTerm(cl)+iLoop );// 计算还款期数
					cl.setMonthPay(rse.calRepaymentAmount(cl)); //置当前月还款计划
				
					cl.setObjectType(objectType);
					if(bFirst){//记录首期还款日、还款金额及还款方式，结束后恢复
						sNextPayDateOfNew=cl.getNextPayDate();
						dMonthPayOfNew=cl.getMonthPay();
						sReturnTypeNew = returnMethod;
						sReturnPeriodNew = returnPeriod;
					}
					
					//计划生成还款明细---------------------------------------------------
					if(dLastPayDateOfNew.compareTo(objMaturityDate)<=0){
						
							//正式产生还款计划并回写月还款额
							rse.getRepaymentSchedule(cl);	
						
							executeUpdate(sqlca.conn, "update loan_rpt_plan set monthpay = ? where serialno = ?", String.valueOf(cl.getMonthPay()), serialNo);
							sqlca.conn.commit();
						
					}else{
						break;
					}
					dLastPayDateOfNew=endDate;
					dNormalBalance=dNormalBalance-businessSum;
					iLoop=cl.getCTerm();
					bFirst=false;
				}					
				resultset.close();
			}	
			}catch (Exception ex){
				try {
					// Rollback only reaches work since the last per-segment commit; the exception
					// is printed and the loan is still returned.
					sqlca.conn.rollback();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ex.printStackTrace();
			}finally{
				try {
					// Outside consultation, the first segment's next pay date, month pay, method
					// and period are put back; if no segment ran these become empty strings and 0.
					if(!("ConsultNew".equals(objectType))){//restore  original  value
						cl.setNextPayDate(sNextPayDateOfNew);
					    cl.setMonthPay(dMonthPayOfNew);
					    cl.setReturnType(sReturnTypeNew);
					    cl.setReturnPeriod(sReturnPeriodNew);
					}
					if(psPlan!=null) psPlan.close();
					sqlca.conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}	
			}
					
		return cl;
		
	}
	/**
	 * Binds every parameter as a string in order from index 1 and closes the statement even when
	 * the update fails.
	 */
	private static void executeUpdate(Connection con, String sql, String... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * 计算还款期数
	 * */
	public static int calCTerm(LoanBalance cl) throws LoanException,Exception{

		String sNextPayDate = cl.getNextPayDate();// 下次还款日
		String sMaturityDate = cl.getMaturityDate();// 贷款到期日
		if (sMaturityDate == null || "".equals(sMaturityDate))
			sMaturityDate = cl.getMaturityDate();// 贷款到期日
		RepaymentPeriod rp = RepayTypeConfig.getRepaymentPeriod(cl.getReturnPeriod());
		// Counts pay dates from the next pay date to maturity inclusive by rounding the span up to
		// whole periods: daily periods use the day span, monthly ones the gap between the first
		// days of both months.
		if (rp.getTermUnit().equals("D")) {
			return (int) Math.round(Math.ceil((DateTools.getDays(sNextPayDate,sMaturityDate) * 1.0) / (rp.getTerm() * 1.0)) + 1);
		} else if (rp.getTermUnit().equals("M")) {
			// For a one-month period, 2024/03/15 to 2024/12/15 compares 2024/03/01 with
			// 2024/12/01; a 9-month gap gives ceil(9/1)+1 = 10.
			return (int) Math.round(Math.ceil((DateTools.getMonths(sNextPayDate.substring(0, 8)+"01",sMaturityDate.substring(0, 8)+"01") * 1.0)/ (rp.getTerm() * 1.0)) + 1);
		} else if (rp.getTermUnit().equals("Y")) {
			// Yearly periods divide the month gap by twelve times the term, so 18 months at one
			// year gives ceil(1.5)+1 = 3.
			return (int) Math.round(Math.ceil((DateTools.getMonths(sNextPayDate.substring(0, 8)+"01",sMaturityDate.substring(0, 8)+"01") * 1.0)/ (12.0 * rp.getTerm())) + 1);
		} else {
			// Any other unit code is rejected.
			throw new Exception("还款周期期限单位未定义");
		}
	}// end method
	
	/**
	 * 计算本期到期日
	 * 
	 * @param cl
	 *            贷款台账对象
	 * @param sCurDate
	 *            当前日期
	 * @param dLimitDate
	 *            归还日期限
	 * @return 本期到期日
	 * @function 计算规则： 根据还款周期类型，在上次还款日期上加上还款周期，作为到期日，如果与当前日期在同一月份，则到期日为当前日期
	 */
	public static String calNextPayDate(LoanBalance cl,String sCurDate,String dLimitDate)throws LoanException,Exception {
		  // Uses the connection carried by the loan and does not close it.
		  Connection con = cl.getConnection();
		   String dRetDate = "";
		   String dNewPayDate = "";
		   RepaymentPeriod rp = RepayTypeConfig.getRepaymentPeriod(cl.getReturnPeriod());
          //获取起始日期+还款周期得到下次还款日期
  	   	  dNewPayDate = DateTools.getRelativeDate(cl.getLastInteDate(),rp.getTermUnit(),rp.getTerm());
       
		   //还款周期单位为月的，须判断起始账期,如果不为空，则以此为基础
		   if(rp.getTermUnit().equals("M")){
			   // Monthly periods pin the day of month to the last two characters of the begin date
			   // when one is set, otherwise keep the computed day.
			   String sBeginDate = cl.getBeginDate();
			   String sDay = "";
			   if(sBeginDate==null || "".equals(sBeginDate)){
				   sDay = dNewPayDate.substring(dNewPayDate.length()-2);
			   }else{
				   sDay = sBeginDate.substring(sBeginDate.length()-2); 
			   }
   			   //正确日期
   			   dNewPayDate = dNewPayDate.substring(0,8)+sDay;
   			   
   			   //如果上次还款日期为最后一天的时候，后面日期都为最后一天
   			   String dTemp = dNewPayDate.substring(0,8)+"01";
   			   //当前月的最后一天
   			   String dEndDate  = DateTools.getEndDateOfMonth(dTemp);
   			   
   			   // Days past the month end are clamped, so a pinned day 31 landing in 2024/02
   			   // becomes 2024/02/29; then a date in the current date's month moves to the current
   			   // date unless that is the real maturity, and the result is capped at the real
   			   // maturity.
   			   if(dEndDate.compareToIgnoreCase(dNewPayDate)<0){dNewPayDate=dEndDate;}
   			   
   			   //同一月份期供，到期日顺延
   			   if(dNewPayDate.substring(0,7).equals(sCurDate.substring(0,7)) && !sCurDate.equals(cl.getRealMaturityDate())) dNewPayDate=sCurDate;
   			   //本期到期日应小于等于最终到期日
   			   if(dNewPayDate.compareTo(cl.getRealMaturityDate())>0){dNewPayDate = cl.getRealMaturityDate();}
		   }

		   //归还日期限不早于当前日期时，按下一笔生效计划计算到期日
		   if(dLimitDate.compareTo(sCurDate)>=0){
			   // When the limit date is not before the current date, the earliest active segment
			   // ending after the current date overrides the result.
			   PreparedStatement psmt = con.prepareStatement("select returnmethod,EndDate,ReturnPeriod from LOAN_RPT_PLAN where ObjectNo=? "+" and EndDate>? and status='20' order by EndDate");
			   psmt.setString(1, cl.getPutOutNo());
			   psmt.setString(2, sCurDate);
			   ResultSet resultset = psmt.executeQuery();
			   if(resultset.next()){
				   String endDate = DataConvert.toString(resultset.getString("EndDate"));
				   String returnPeriod = DataConvert.toString(resultset.getString("ReturnPeriod"));
				   RepaymentPeriod rp2 = RepayTypeConfig.getRepaymentPeriod(returnPeriod);
				   // This date counts one period of that segment from the current date, not from
				   // the last interest date.
				   String dCurDate = DateTools.getRelativeDate(sCurDate,rp2.getTermUnit(),rp2.getTerm());
				   //还款周期单位为月的，须判断起始账期,如果不为空，则以此为基础
				   if(rp2.getTermUnit().equals("M")){
					   String sDay = "";
					   String sBeginDate = cl.getBeginDate();//起始账期
					   if(sBeginDate==null || "".equals(sBeginDate)){
						   sDay = dCurDate.substring(dCurDate.length()-2);
					   }else{
						   sDay = sBeginDate.substring(sBeginDate.length()-2); 
					   }
					   dCurDate = dCurDate.substring(0,8)+sDay;
					   
					   //如果上次还款日期为最后一天的时候，后面日期都为最后一天
					   String dTemp = dCurDate.substring(0,8)+"01";
					   //当前月的最后一天
					   String dEndDate  = DateTools.getEndDateOfMonth(dTemp);
					   
					   // Monthly results get the same day pinning and month-end clamp, then take
					   // the segment end when in its month or past it; other units are used
					   // unadjusted.
					   if(dEndDate.compareToIgnoreCase(dCurDate)<0){dCurDate=dEndDate;}
					   
					   //与计划结束日同一月份时，下次到期日取计划结束日
					   if(dCurDate.substring(0,7).equals(endDate.substring(0,7))) dCurDate = endDate;
					   //本期到期日应小于等于计划结束日
					   if(dCurDate.compareTo(endDate)>0) dCurDate = endDate;
				   }
				   dNewPayDate = dCurDate;
			   }
			   resultset.close();
			   psmt.close();
		   }
        dRetDate = dNewPayDate;
		 return dRetDate;
	}//end method
	
	/**
	 * 计算生效还款计划的金额合计
	 * @param sPutOutNo
	 * @param con
	 * @return
	 * @throws Exception
	 */
	public static double CalSum(String sPutOutNo,Connection con)throws Exception{
		// Sums BusinessSum over active rows for the put-out number; with no rows the total is 0.
		PreparedStatement psTemp = con.prepareStatement("select BusinessSum from LOAN_RPT_PLAN where ObjectNo=? "+" and status='20' order by EndDate");
		psTemp.setString(1, sPutOutNo);
		ResultSet rsTemp = psTemp.executeQuery();
		double dBusinessSum = 0;
		while(rsTemp.next()){	
			 dBusinessSum+=rsTemp.getDouble("BusinessSum");
		}
		rsTemp.close();
		psTemp.close();
		return dBusinessSum;
	}
}
