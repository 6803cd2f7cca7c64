/*
 * Builds the new-loan overdue report. It selects loans whose earliest unpaid installment is 31 to
 * 60 days overdue and that still have an unpaid installment among their first three terms. A main
 * query supplies each loan's details and overdue day count. For each row, a second prepared
 * statement counts the unpaid installments in terms 1 to 3. Matching rows are queued as inserts
 * into Newoverduecrop_report and flushed every commitNum rows, with a final flush after the loop.
 * unitStatus becomes 1 on success or 2 on any exception before resources are released.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *<B>说明: </B>
 
 新贷逾期报表
 */
public class NewOverDueCropReport extends CommonExecuteUnit {
	/**
	 * Batch size from the unit's properties; a value of 0 or less sends every insert on its own.
	 */
	private int commitNum;
	/**
	 * Inserts queued since the last executeBatch.
	 */
	private int dealNum = 0;
	/**
	 * Unpaid installments among terms 1 to 3 for the current loan. count(*) always returns exactly
	 * one row, so this is refreshed for every loan.
	 */
	private int sNum = 0;
	private String sSerialNo = "";
	private int sDays = 0;

	/**
	 * 业务处理
	 */
	public int execute() {
		try {
			String initFlag = super.init();
			// A "skip" result from init returns 1 before any query and without calling
			// clearResource.
			if (initFlag.equalsIgnoreCase("skip")) {
				return 1;
			}
			logger.info("开始新贷逾期报表......");
			this.commitNum = DataConvert.toInt(getProperty("commitNum")); // 提交数量

			PreparedStatement prepareStatement = connection
					.prepareStatement(" insert into Newoverduecrop_report " +
							"(serialno,inputdate,inputorgid,orgname,businesstype," +
							"baserialno,customername,employeetype,businesssum," +
							"paydays,putoutdate,normalbalance,operateuserid,OriginalPipeDoorID,CusName) " +
							"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			// Run once per loan row and bound to that loan's PutOutNo.
			PreparedStatement prepareStatement2_2 = connection
					.prepareStatement("select count(*) as Num from " +
							"loanback_status where  sterm<=3 and payoffflag='0' " +
							"and  putoutno=?  ");
			// Same selection as the bad-loans report, except the cutoff is inclusive (ls.paydate
			// <= ?). A term due on deductDate itself is therefore read. PayDate is today minus the
			// earliest unpaid paydate before today, in days.
			PreparedStatement prepareStatement2 = connection
					.prepareStatement(" " +
							"select ba.inputorgid as InputOrgID, " +
							"lb.partnername as OrgName, " +
							"ba.businesstype as BusinessType, " +
							"ba.serialno as baSerialNo, " +
							"bp.customername as CustomerName, " +
							"ii.Employeetype as Employeetype, " +
							"lb.businesssum as BusinessSum, " +
							"lb.putoutdate as PutOutDate, " +
							"lb.normalbalance as NormalBalance, " +
							"(select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserID, " +
							"lb.putoutno as PutOutNo, " +
							"(select (TO_DATE(TO_CHAR(SYSDATE,'YYYY/MM/DD'),'YYYY/MM/DD') - to_date((select min(paydate) " +
							"from loanback_status where putoutno=lb.putoutno " +
							"and paydate < TO_CHAR(SYSDATE, 'YYYY/MM/DD') " +
							"and payoffflag = '0'),'yyyy/mm/dd')) from dual) as PayDate, " +
							"ba.OriginalPipeDoorID  as OriginalPipeDoorID," +
							"ba.CusName  as CusName " +
							" from business_putout bp," +
							"business_contract bc," +
							"business_apply ba," +
							"ind_info ii," +
							"loan_balance lb," +
							"loanback_status ls " +
							"where bp.contractserialno=bc.serialno " +
							"and bc.relativeserialno=ba.serialno " +
							"and bp.serialno=lb.putoutno " +
							"and ba.customerid=ii.customerid " +
							"and lb.putoutno=ls.putoutno " +
							 "and ls.sterm=(select min(sterm) from loanback_status where putoutno=ls.putoutno and payoffflag='0') " +
							"and ls.payoffflag='0' " +
							"and ls.paydate<=? ");

			// deductDate, as a 'YYYY/MM/DD' string, bounds which terms are read.
			prepareStatement2.setString(1, deductDate);
			ResultSet resultSet2 = prepareStatement2.executeQuery();
			ResultSet resultSet = null;
			while (resultSet2.next()) {
				sDays = DataConvert.toInt(resultSet2.getString("PayDate"));
				// The count query runs on the same connection while resultSet2 is still being
				// read.
				prepareStatement2_2.setString(1,resultSet2.getString("PutOutNo"));
				resultSet  = prepareStatement2_2.executeQuery();
				if(resultSet.next()){
					sNum = DataConvert.toInt(resultSet.getString("Num"));
				}
				// Closed on every row so each loan's count result is released before the next one
				// is opened.
				resultSet.close();
				// Both conditions must hold. For example, a loan 45 days overdue with sNum 1
				// qualifies, while a loan whose first three terms are paid (sNum 0) is dropped at
				// any day count. Thirty days and 61 days fall outside the window; 31 and 60 fall
				// inside.
				if (sNum > 0 && (sDays>=31&&sDays<=60)) {//前3期有未还清，且逾期天数大于30，小于等于60天
					// One new serial per report row, taken for the report table's SerialNo column.
					sSerialNo = DBFunction.getSerialNo("Newoverduecrop_report", "SerialNo", "RL", null);// 获取流水号

					prepareStatement.setString(1, sSerialNo);
					// inputdate records the run's deductDate.
					prepareStatement.setString(2, deductDate);
					prepareStatement.setString(3, resultSet2.getString("InputOrgID"));
					prepareStatement.setString(4, resultSet2.getString("OrgName"));
					prepareStatement.setString(5, resultSet2.getString("BusinessType"));
					prepareStatement.setString(6, resultSet2.getString("baSerialNo"));
					prepareStatement.setString(7, resultSet2.getString("CustomerName"));
					prepareStatement.setString(8, resultSet2.getString("Employeetype"));
					prepareStatement.setString(9, resultSet2.getString("BusinessSum"));
					prepareStatement.setInt(10, sDays);
					prepareStatement.setString(11, resultSet2.getString("PutOutDate"));
					prepareStatement.setString(12, resultSet2.getString("NormalBalance"));
					prepareStatement.setString(13, resultSet2.getString("OperateUserID"));
					prepareStatement.setString(14, resultSet2.getString("OriginalPipeDoorID"));
					prepareStatement.setString(15, resultSet2.getString("CusName"));
					prepareStatement.addBatch();

					this.dealNum++;
					// Flushes once commitNum inserts are queued and restarts the count.
					if (this.dealNum >= this.commitNum) {
						prepareStatement.executeBatch();
						this.dealNum = 0;
					}
				}
			}
			resultSet2.close();

			// Sends whatever remains queued after the loop.
			prepareStatement.executeBatch();// 执行插入
			prepareStatement.close();

			prepareStatement2.close();
			prepareStatement2_2.close();

			logger.info("新贷逾期报表完成！");
			super.unitStatus = 1; // 纪录单元运行状态
		} catch (Exception e) {
			// Any exception leaves later batches unsent and sets status 2.
			logger.error(e);
			e.printStackTrace(); // 调试信息打印
			super.unitStatus = 2;
		}
		super.clearResource(); // 释放数据库资源
		return super.unitStatus;
	}

}
