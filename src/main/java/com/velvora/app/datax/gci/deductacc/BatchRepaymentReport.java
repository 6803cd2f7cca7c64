/*
 * Builds a daily repayment detail report. It selects installment status rows whose due date falls
 * before the run date and that have a bill of type '20' for the same term, booked on the run date.
 * It writes one RepayInfoReport row per result. The single method prepares an insert and a query
 * on the inherited connection. It copies amounts across and derives day counts and 30-day period
 * counts from the due, booked and run dates. Inserts are flushed in batches of commitNum. It
 * returns 1 on success or skip and 2 on any exception, calling clearResource either way.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *
 *新逾期贷款明细表,还款信息报表
 * 每天生成当日正在还款的账户的还款信息
 *关联[BACK_BILL] 仅取billtype=20的记录
 */


public class BatchRepaymentReport extends CommonExecuteUnit {
	//~ Instance fields
	private int commitNum;	//每提交多少条
	/**
	 * Counts rows added since the last executeBatch and goes back to zero after each flush, so it
	 * never exceeds commitNum.
	 */
	private int dealNum = 0;//当前处理数量
	/**
	 * These hold per-row values that the loop overwrites on every result row; nothing carries
	 * between rows.
	 */
	private String sSerialNo = "",sPayDate = "",sAccDate = "";//流水号,应收日期,实收日期
	private int sBeginDays = 0,sEndDays = 0;

	//~ Methods
	public int execute() 
	{
		try 
		{		
			// init must run before anything else; a "skip" answer ends the unit as successful with
			// no rows written.
			if(super.init().equalsIgnoreCase("skip")){
				return 1;//执行成功
			}
			logger.info("开始逾期贷款还款明细报表......");
			//得到参数
			commitNum = DataConvert.toInt(this.getProperty("commitNum"));

			//准备数据源
			PreparedStatement  psInsert  = connection.prepareStatement(" insert into RepayInfoReport (serialno, inputorgid, partnername, accdate, paydate, applyserialno, putoutno, customername, sterm, cusmanagername, payamount, actualpayamount, payoverduecorp, actualoverduecorp, payinte, actualinte, payoutintefine, actualoutintefine, payinnerintefine, actualinnerintefine, payamount1, actualpayamount1, brepayoverday, brepayoverperiod, bcashbalance, bdebtbalance, arepayoverday, arepayoverperiod, acashbalance, adebtbalance,inputdate,OriginalPipeDoorID,CusName) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?) ");
			//只考虑当日发生还款的贷款账户
			PreparedStatement ps = connection.prepareStatement(" select ba.inputorgid as InputOrgID,bp.partnername as OrgName,ls.accdate as AccDate,ls.paydate as PayDate,ba.serialno as baSerialNo, "
					+" bp.serialno as PutOutNo,bp.customername as CustomerName,ls.sterm as Sterm,(select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserName, "
					+" (ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payamount1+ls.payinnerintefine+ls.payoutintefine) as PayOverSum, "
					+" ((ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutintefine-ls.actualoutintefine)+(ls.payinnerintefine-ls.actualinnerintefine)+(ls.payamount1-ls.actualpayamount1)) as EndPaySum, "
					+" (ls.actualoverduecorp+ls.actualinte+ls.actualinnerinte+ls.actualpayamount1+ls.actualinnerintefine+ls.actualoutintefine) as ActualPaySum, "
					+" ls.payoverduecorp as PayOverDueCorp,ls.actualoverduecorp as ActualOverDueCorp,(ls.payinte+ls.payinnerinte) as PayInte, "
					+" (ls.actualinte+ls.actualinnerinte) as ActualInte,ls.payoutintefine as PayOutInteFine,ls.actualoutintefine as ActualOutInteFine, "
					+" ls.payinnerintefine as PayInnerInteFine,ls.actualinnerintefine as ActualInnerInteFine,ls.payamount1 as PayAmount1, "
					+" ls.actualpayamount1 as ActualPayAmount1,lb.normalbalance as NormalBalance, "
					+" ba.OriginalPipeDoorID  as OriginalPipeDoorID,ba.CusName  as CusName "
					+" from business_putout bp,business_contract bc,business_apply ba,loanback_status ls,loan_balance lb "
					+" where bp.contractserialno=bc.serialno and bc.relativeserialno=ba.serialno and bp.serialno=ls.putoutno and lb.putoutno=ls.putoutno"
					+" and ls.paydate<? "
					+" and exists (select bb.putoutno from back_bill bb where bb.putoutno=ls.putoutno and bb.sterm=ls.sterm and bb.billtype='20' and ls.accdate=? )");
			ResultSet rs=null;
			//设置参数
			ps.setString(1, deductDate);
			// Both placeholders take deductDate: the first is an exclusive upper bound on paydate,
			// and the second must equal accdate inside the exists clause.
			ps.setString(2, deductDate);
			
			rs = ps.executeQuery();
			while(rs.next()){
				//生成流水号
				sSerialNo = DBFunction.getSerialNo("RepayInfoReport","SerialNo","RL",null);
				psInsert.setString(1,sSerialNo);
				psInsert.setString(2,rs.getString("InputOrgID"));
				psInsert.setString(3,rs.getString("OrgName"));
				psInsert.setString(4,rs.getString("AccDate"));
				psInsert.setString(5,rs.getString("PayDate"));
				psInsert.setString(6,rs.getString("baSerialNo"));
				psInsert.setString(7,rs.getString("PutOutNo"));
				psInsert.setString(8,rs.getString("CustomerName"));
				psInsert.setString(9,rs.getString("Sterm"));
				psInsert.setString(10,rs.getString("OperateUserName"));
				psInsert.setDouble(11,rs.getDouble("PayOverSum"));
				psInsert.setDouble(12,rs.getDouble("ActualPaySum"));
				psInsert.setDouble(13,rs.getDouble("PayOverDueCorp"));
				psInsert.setDouble(14,rs.getDouble("ActualOverDueCorp"));
				psInsert.setDouble(15,rs.getDouble("PayInte"));
				psInsert.setDouble(16,rs.getDouble("ActualInte"));
				psInsert.setDouble(17,rs.getDouble("PayOutInteFine"));
				psInsert.setDouble(18,rs.getDouble("ActualOutInteFine"));
				psInsert.setDouble(19,rs.getDouble("PayInnerInteFine"));
				psInsert.setDouble(20,rs.getDouble("ActualInnerInteFine"));
				psInsert.setDouble(21,rs.getDouble("PayAmount1"));
				psInsert.setDouble(22,rs.getDouble("ActualPayAmount1"));
				//应收日期
				sPayDate = rs.getString("PayDate");
				//实收日期
				sAccDate = rs.getString("AccDate");
				//相差的天数
				sBeginDays = DateTools.getDays(sPayDate,sAccDate);
				//不还款的天数
				sEndDays = DateTools.getDays(sAccDate,deductDate);
				
				// Column 23 receives what DateTools.getDays returns for the due date and booked
				// date. Column 27 receives the value for the booked date and the run date.
				psInsert.setInt(23,sBeginDays);
				//还款前逾期期数
				if(sBeginDays%30!=0){
					// Integer division truncates before Math.floor, so this branch rounds up: 45
					// days gives 45/30 = 1, plus 1 = 2 periods. The else branch gives 60 days = 2
					// and 0 days = 0.
					psInsert.setDouble(24,Math.floor(sBeginDays/30+1));
				}else{
					psInsert.setDouble(24,Math.floor(sBeginDays/30));
				}
				// The balance before repayment adds back the overdue principal repaid, so normal
				// 1000 plus repaid 200 gives 1200.
				psInsert.setDouble(25,rs.getDouble("NormalBalance")+rs.getDouble("ActualOverDueCorp"));
				// The debt before repayment reuses PayOverSum, the total due across all six
				// components.
				psInsert.setDouble(26,rs.getDouble("PayOverSum"));
				psInsert.setInt(27,sEndDays);
				//逾期期数
				if(sEndDays%30!=0){
					// This applies the same round-up rule as column 24 to the days between booking
					// and the run date.
					psInsert.setDouble(28,Math.floor(sEndDays/30+1));
				}else{
					psInsert.setDouble(28,Math.floor(sEndDays/30));
				}
				psInsert.setDouble(29,rs.getDouble("NormalBalance"));
				// The debt after repayment is EndPaySum, the sum of due minus paid for each of the
				// six components.
				psInsert.setDouble(30,rs.getDouble("EndPaySum"));
				psInsert.setString(31,deductDate);
				psInsert.setString(32,rs.getString("OriginalPipeDoorID"));
				psInsert.setString(33,rs.getString("CusName"));
				
				psInsert.addBatch();
				
				dealNum++;
				// When commitNum is 500, every 500th row sends the batch. When commitNum is 0 or
				// negative, each row is sent alone.
				if (dealNum >= commitNum) {
					psInsert.executeBatch();
					dealNum = 0;
				}
			}
			rs.close();
			ps.close();
			
			// This sends the rows left over after the last full batch, which number fewer than
			// commitNum.
			psInsert.executeBatch();

			psInsert.close();
			logger.info("逾期贷款还款明细报表完成！");
			unitStatus = 1;
			clearResource(); 
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			// Status 2 marks the failure, and clearResource still runs before the return.
			unitStatus = 2;
			clearResource(); 
			return unitStatus;
		}
	}
}
