/*
 * Sums unsettled daily savings-offset earnings (Finacing_Record_Day rows with Sucflag '0') per
 * repayment account, currency and organization, writes each sum as a Finacing_Record row, and
 * marks the summed daily rows with Sucflag '1'. execute picks the mode: on the 2nd of a month it
 * settles the whole previous period, otherwise only accounts tied to loans that finished on
 * lastDate. FinacingCalc builds the matching select and update, then for each grouped row resolves
 * the organization's refund account, queues an insert through setPsPamas and runs the update.
 * Queued inserts are flushed with executeBatch at the end.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.app.datax.gci.BatchErrorRecord;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.impl.szpab.esb.ESBTransaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CalcSavingCredit extends CommonExecuteUnit {

	/**
	 * Read from the "commitNum" property, defaulting to 1.
	 */
	private int commitNum;// 提交笔数
	private int dealNum = 0;// 已处理笔数

	/**
	 * Returns 1 when init answers "skip" or when the run succeeds, and 2 after any exception;
	 * clearResource runs on both the success and the failure path.
	 */
	public int execute() {
		try {
			String initStatus = super.init();
			if (initStatus.equalsIgnoreCase("skip")) {
				return 1;
			}

			commitNum = Integer.parseInt(getProperty("commitNum", "1"));
			// deductDate is read as yyyy/MM/dd, so characters 8 to 9 are the day of the month.
			if (deductDate.substring(8, 10).equals("02")) {// 每月2日记录上月的按月计算的收益总数:
				logger.info("开始计算存抵贷财收益......");
				FinacingCalc("MONTH");
				logger.info("计算存抵贷理财收益完成！");
			} else {
				logger.info("提前还款存抵贷收益汇总......");
				FinacingCalc("DAY");
				logger.info("提前还款存抵贷收益汇总完成！");
			}
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception ex) {
			logger.error(ex);
			ex.printStackTrace();
			unitStatus = 2;
			clearResource();
		}
		return unitStatus;

	}

	/**
	 * 计算存抵贷理财收益
	 */
	public void FinacingCalc(String type) throws Exception {
		// The MONTH window runs from the 2nd of lastMonth to the 1st of currentMonth inclusive;
		// the DAY branch keeps this start but ends at deductDate.
		String MonthStartDate = lastMonth + "/02";// 每月2号汇总上月2日至本月1日的收益
		String MonthEndDate = currentMonth + "/01";

		PreparedStatement insertFR = connection
				.prepareStatement(" insert into Finacing_Record(RepayAccNo,Lucre,CalcDate," +
						"Currency,DeductAccNo,BusinessSerialNo,TransSerialNo,OrgID,MOrgID,FinacingType) " +
						"values(?,?,?,?,?,?,?,?,?,?) ");
		
		String theSQL = "Select Frd.RepayAccno, Sum(Frd.Lucre) as Lucre, Frd.Currency ,Oi.OrgID ,Oi.MainframeOrgID From Finacing_Record_Day Frd,Org_Info Oi "
				+ "Where Frd.Orgid = Oi.Orgid and Frd.Sucflag='0' And CalcDate >= '"
				+ MonthStartDate
				+ "' And CalcDate <= '"
				+ MonthEndDate
				+ "' "
				+ "Group By RepayAccno,Currency,Oi.OrgID,Oi.MainframeOrgID";
		// The update uses the same date window as the select, so it marks only the daily rows that
		// were summed for that account.
		String updateSql = "Update Finacing_Record_Day set Sucflag='1' where RepayAccno = ? And CalcDate >= '"
				+ MonthStartDate + "' And CalcDate <= '"+ MonthEndDate + "'";
		if (type.equalsIgnoreCase("DAY")) {
			/**
			 * 取出提前还款的存抵贷账号列表
			 */
			theSQL = "Select Frd.RepayAccno, Sum(Frd.Lucre) as Lucre, Frd.Currency ,Oi.OrgID ,Oi.MainframeOrgID From Finacing_Record_Day Frd,Org_Info Oi "
				+ "Where Frd.Orgid = Oi.Orgid and Frd.Sucflag='0' And CalcDate >= '"
				+ MonthStartDate
				+ "' And CalcDate <= '"
				+ deductDate
				+ "' and RepayAccno in ";
			updateSql = "Update Finacing_Record_Day set Sucflag='1' where RepayAccno = ? "
				+ "And CalcDate >= '" + MonthStartDate + "' And CalcDate <= '"+ deductDate + "'";
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("(");
			// Finds SDB financing accounts linked as type 02 to a loan that finished on lastDate
			// and is not in status 0, 1, 4 or 5.
			String sql = " Select distinct fa.finacingaccno From loan_balance lb,finacing_relative fr,finacing_account fa Where fr.savingaccno = lb.putoutno"
				+ " And fa.finacingaccno = fr.finacingaccno "
				+ " And fr.accounttype='02' And fa.finacingtype='SDB' And lb.loanstatus Not In('0','1','4','5') And lb.Finishdate = '"+lastDate+"'";
			PreparedStatement ps = connection.prepareStatement(sql);
			//存抵贷账号是否在正常状态
			PreparedStatement ps1 = connection.prepareStatement(" Select Count(1) as count From finacing_relative fr,loan_balance lb "
				+ "Where lb.putoutno = fr.savingaccno And fr.accounttype='02' And lb.loanstatus In('0','1','4','5') And fr.finacingaccno = ?");
			//取存抵贷账号关联的存款账号
			PreparedStatement ps2 = connection.prepareStatement(" Select fr.savingaccno From finacing_account fa,finacing_relative fr "
				+ "Where fa.finacingaccno = fr.finacingaccno And fr.accounttype='01' And fr.finacingaccno = ?");
			//查询活期和定期存单的存抵贷账户是否销户、终止
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				String  finacingaccno = rs.getString("finacingaccno");
				ps1.setString(1,finacingaccno);
				ResultSet rs1 = ps1.executeQuery();
				if(rs1.next()){
					// A count of zero means no linked loan is still in status 0, 1, 4 or 5. Only
					// then is the account's first type 01 deposit account added to the IN list.
					if (rs1.getInt("count") == 0){
						ps2.setString(1, finacingaccno);
						ResultSet rs2 = ps2.executeQuery();
						if(rs2.next()){
							buffer.append("'" + rs2.getString("savingaccno") + "',");
						}
						rs2.close();
					}
				}
				rs1.close();
			}
			String querySql = buffer.toString();
			// With accounts A and B the buffer holds "('A','B'," and the substring drops the
			// trailing comma, giving "('A','B')". With no accounts, ('') is used instead so the IN
			// clause stays syntactically complete.
			if(!"(".equals(querySql) && buffer.length()>1){
				theSQL = theSQL
						+ buffer.substring(0, buffer.length() - 1)
						+ ") Group By RepayAccno,Currency,Oi.OrgID,Oi.MainframeOrgID";
			}else{
				theSQL = theSQL
						+ "('') Group By RepayAccno,Currency,Oi.OrgID,Oi.MainframeOrgID";
			}
			rs.next();
			ps.close();
			ps1.close();
			ps2.close();
		}

		
		PreparedStatement updateps = connection.prepareStatement(updateSql);
		PreparedStatement ps4 = connection.prepareStatement(theSQL);
		ResultSet resultSet = ps4.executeQuery();
		
		while (resultSet.next()) {
			String RepayAccno = resultSet.getString("RepayAccno");
			String Currency = resultSet.getString("Currency");
			double Lucre = resultSet.getDouble("Lucre");
			String	orgid = resultSet.getString("OrgID");
			String morgid = resultSet.getString("MainframeOrgID");
			String accountNo = "";
			//取机构的存抵贷返款账号，未定义时记录错误
			try{
				// An empty account number is thrown so that it takes the same error path as a
				// failed lookup.
				accountNo = OrgInfoConfig.getAccountNo(orgid,"4040203","RMB","10");
				if ((accountNo == "") || (accountNo.length() == 0)){
					throw new Exception();
				}
			}catch (Exception ex){
				// The error row records the repayment account and the task context. continue skips
				// both the insert and the update, so these daily rows stay at Sucflag '0'.
				BatchErrorRecord batchErrorRecord = new BatchErrorRecord();//创建错误记录子对象
				batchErrorRecord.setObjectNo(RepayAccno);
				batchErrorRecord.setObjectType("FinacingAccount");
				batchErrorRecord.setTargetName(getTarget().getName());  //记录任务对象名称
				batchErrorRecord.setTargetDescribe(getTarget().getDescribe());
				batchErrorRecord.setTaskName(getName());//记录任务单元名称
				batchErrorRecord.setTaskDescribe(getDescribe());
				batchErrorRecord.setInputDate(deductDate); //记录日期
				batchErrorRecord.setErrorDescribe("未定义该机构的存抵贷返款账号，请查询该机构的帐号设置！ 机构号为："+orgid);
				batchErrorRecord.errorRecord(connection);
				continue;
				
			}
			insertFR = setPsPamas(insertFR, RepayAccno, Lucre, Currency, accountNo, orgid ,morgid);//设置参数值

			if (dealNum > commitNum) {
				insertFR.executeBatch();
				dealNum = 0;
			}
			// This marks every daily row of the account in the window, across all currency and
			// organization groups.
			updateps.setString(1, RepayAccno);
			updateps.execute();
			
		}
		resultSet.close();

		// Sends the inserts still queued; the updates have already run one by one inside the loop.
		insertFR.executeBatch();
		ps4.close();
		updateps.close();
		insertFR.close();
	}

	/**
	 * Fetches a new serial number per row and uses it for both serial columns. It sets CalcDate to
	 * deductDate and FinacingType to "SDB", then queues the row and returns the same statement.
	 */
	public PreparedStatement setPsPamas(PreparedStatement pt, String RepayAccno,
			double Lucre, String Currency, String accountNo, String orgid , String morgid)
			throws Exception {

		String serialNo = ESBTransaction.getBZSerialNo(connection); // 流水号

		pt.setString(1, RepayAccno);// 存抵贷账号
		pt.setDouble(2, Lucre);// 收益金额
		pt.setString(3, deductDate);// 收益处理日期
		pt.setString(4, Currency);// 币种
		pt.setString(5, accountNo);// 扣款账号（所属机构的存抵贷返款账号）
		pt.setString(6, serialNo);// BZ流水号
		pt.setString(7, serialNo);// 核心交易流水号
		pt.setString(8, orgid);// 记方机构号
		pt.setString(9, morgid);// 记方主机机构号
		pt.setString(10, "SDB");// 理财类型
		pt.addBatch();

		return pt;

	}
}
