/*
 * Synchronizes credit-line usable balances. execute initializes the unit and runs
 * getGurantyBalance. It returns 1 on success or skip and 2 when an exception escapes, and releases
 * resources on both paths. getGurantyBalance selects frozen-flag '1' lines active across lastDate
 * and recomputes each through CalcBalance. It writes UsableSum and FreezeFlag back to Cl_Info and,
 * for ids not starting with "RL", pushes the same values over ESB. After the loop it sends one
 * fixed ESB call whose failure is only logged.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.BatchErrorRecord;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.are.util.ASValuePool;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

/**
 * 额度余额同步
 */
public class BatchCLBalance extends CommonExecuteUnit {
	public int execute() {

		try {
			String returnValue = super.init();
			// A "skip" from init returns 1 without touching any data, the same code as a
			// successful run.
			if (returnValue.equalsIgnoreCase("skip")) {
				return 1;
			}
			logger.info("开始更新额度余额......");
			getGurantyBalance();
			logger.info("更新额度余额结束......");
			this.unitStatus = 1;
			this.clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			this.unitStatus = 2;
			this.clearResource();
			return unitStatus;
		}
	}

	public void getGurantyBalance() throws Exception {
		// 定义变量
		ASValuePool LineInfo = null; // 记录一笔额度的相关信息

		String lineId = ""; // 额度编号
		double balance = 0.0; // 额度可用余额
		String endDate = ""; // 额度到期日
		String freezeFlag = "";
		// The update statement is prepared once and reused for every row, with all three
		// parameters rebound each iteration.
		PreparedStatement ps = connection.prepareStatement("update Cl_Info set UsableSum=?,FreezeFlag=? where LineId =?");

		String strSQL = " select ci.lineid as Lineid,ci.enddate as Enddate from cl_info ci ";
		strSQL += " where ci.begindate < ? ";
		strSQL += " and ci.enddate > ? ";
		strSQL += " and ci.freezeflag = '1'";
		PreparedStatement pstmt = connection.prepareStatement(strSQL);
		// Both bounds bind the same lastDate, so a line whose begin or end date equals lastDate is
		// excluded by the strict comparisons.
		pstmt.setString(1, String.valueOf(lastDate));
		pstmt.setString(2, String.valueOf(lastDate));
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			lineId = rs.getString("Lineid");
			endDate = rs.getString("Enddate");

			// A failure for one line is caught here, so the loop continues with the next line.
			try {
				LineInfo = CalcBalance.calcGuarantyBalance(lineId, connection);
				// A null or non-numeric LineBalance makes Double.valueOf throw, which is caught
				// below and recorded as an error for this line.
				balance = Double.valueOf(LineInfo.getString("LineBalance"));
				freezeFlag = LineInfo.getString("FreezeFlag");
				ps.setDouble(1, balance);
				ps.setString(2, freezeFlag);
				ps.setString(3, lineId);
				// The Cl_Info update runs before the ESB call, so a failed ESB push still leaves
				// the new balance stored while the line is logged as failed.
				ps.execute();
				if (!lineId.startsWith("RL")) {
					// 发通讯
					ESBInstance impl = new ESBInstance();
					CompositeData outData = impl.changClInfo("system", "batch", lineId, balance, endDate, freezeFlag);
					String RET_STATUS = (String) ESBInstance.getValue(outData, "RET_STATUS");
					String RET_MSG = (String) ESBInstance.getValue(outData, "RET_MSG");

					// Only a status of "F" counts as failure; any other value, including null,
					// passes.
					if ("F".equalsIgnoreCase(RET_STATUS)) {
						logger.error("交易失败ret_status=" + RET_STATUS + "@ret_msg=" + RET_MSG);
						throw new Exception(RET_MSG);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// If errorRecord itself throws, the exception leaves the loop and reaches execute,
				// which returns 2.
				errorRecord(lineId, "更新额度余额的ESB交易失败");
			}
		}
		rs.close();
		pstmt.close();
		ps.close();

		// 发送额度结束标志
		try {
			ESBInstance impl = new ESBInstance();
			CompositeData outData = impl.changClInfo("system", "batch", "A0000000000000000", 0.0, "2099/01/01", "1");
			String RET_STATUS = (String) ESBInstance.getValue(outData, "RET_STATUS");
			String RET_MSG = (String) ESBInstance.getValue(outData, "RET_MSG");

			if ("F".equalsIgnoreCase(RET_STATUS)) {
				logger.error("额度结束标志发送失败 @ret_msg="+ RET_MSG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("额度结束标志发送失败 ");
		}
	}


	/**
	 * Stores one BatchErrorRecord of type Cl_Info keyed by objectNo, tagged with this unit's
	 * target and task names and deductDate, through the unit's connection.
	 */
	public void errorRecord(String objectNo, String errorDescribe) throws SQLException, ParseException {
		BatchErrorRecord be = new BatchErrorRecord();
		be.setObjectNo(objectNo);
		be.setObjectType("Cl_Info");
		be.setTargetName(getTarget().getName());
		be.setTargetDescribe(getTarget().getDescribe());
		be.setTaskName(getName());
		be.setTaskDescribe(getDescribe());
		be.setInputDate(deductDate);
		be.setErrorDescribe(errorDescribe);
		be.errorRecord(connection);
	}

}
