/*
 * Posts the day's successful batch debits from TPOS_DEDUCT to their loans, one row at a time,
 * through UMSplitTools. It marks each row in LED_STATUS so that a posted row is not selected
 * again.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.UMSplitTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UMSRepayMent extends CommonExecuteUnit{
	PreparedStatement psUpdateStatus = null , psQuery = null;
	ResultSet rs = null;
	private String PutOutNo,SerialNo,IsMx;
	private double DeductAmt;
	String sSql = "";
	public int execute() {
		try 
		{
			//开启单元
			if (super.init().equalsIgnoreCase("skip"))
			{
				return 1;
			}		
			//初始化
			UMSplitTools splitTools = new UMSplitTools();
			//查询当日未记账的批量扣款记录
			sSql = " select * from TPOS_DEDUCT where INPUTDATE = '" + deductDate + "' and DEDUCT_TYPE = 'Batch' and DEDUCTFLAG = '1'"
				 + " and (LED_STATUS is null or LED_STATUS = '0')";
			psQuery = connection.prepareStatement(sSql);
			rs = psQuery.executeQuery();
			// Each row is handled in its own try block, so one failure does not stop the rows
			// after it.
			while (rs.next()) {
				this.SerialNo = rs.getString("SERIALNO");
				this.PutOutNo = rs.getString("PUTOUTNO");
				this.DeductAmt = rs.getDouble("AMT");
				this.IsMx = rs.getString("ISMX");
				try {
					logger.info(PutOutNo+"记账开始，金额：" + DeductAmt);
					splitTools.SplitMentSum(PutOutNo,deductDate,"All",DeductAmt,IsMx,connection);
					String sSqlReap = "UPDATE TPOS_DEDUCT set LED_STATUS = '1' where serialno = '" + SerialNo + "'";
					psUpdateStatus = connection.prepareStatement(sSqlReap);
					psUpdateStatus.executeUpdate();
					// The commit follows the update that marks the row posted, so later runs,
					// which select only null or "0", skip it.
					connection.commit();
				}catch(Exception e) {
					// A failed row is set back to "0" and stays eligible for the next run. If this
					// update itself throws, the outer catch ends the batch with status 2.
					String sSqlUpdate = "UPDATE TPOS_DEDUCT set LED_STATUS = '0' where serialno = '" + SerialNo + "'";
					psUpdateStatus = connection.prepareStatement(sSqlUpdate);
					psUpdateStatus.executeUpdate();
					connection.commit();
					e.printStackTrace();
				} finally {
					// A new update statement is prepared for every row, so it is closed here each
					// time.
					if(psUpdateStatus != null){
						logger.info("psUpdateStatus销毁");
						psUpdateStatus.close();
					}
				}
			}
			//单元状态为成功
			unitStatus = 1;
		}

		catch(Exception e) {
			//异常捕获
			unitStatus = 2;
			e.printStackTrace();
		}

		finally {
			clearResource();
			close();
		}

		return unitStatus;
	}
	//关闭数据库资源
	public void close()
	{
		try
		{
			if(psQuery != null){
				psQuery.close();
			}
			if(rs != null){
				rs.close();
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}
}
