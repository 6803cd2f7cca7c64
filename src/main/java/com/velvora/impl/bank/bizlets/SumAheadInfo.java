/*
 * Recomputes the totals of one early-repayment record in ahead_repay. It reads the paid principal,
 * interest, penalty and default-fee amounts and derives three figures: the large-amount total, the
 * full payable total and the shortfall still owed. All three are written back and committed, and
 * "S" is returned. Any failure rolls back and rethrows with a prefixed message instead of
 * returning.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 提前还款查询总计应还大数金额
 */

public class SumAheadInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		
		if (sSerialNo == null) sSerialNo = "";
		//转义单引号，防止SQL注入
		String sSerialNoSql = sSerialNo.replace("'", "''");
		String sSql = "";
		String sLineId = "";
		String sReturn = "";
		ASResultSet rs = null;
		boolean isSuccessful = false;
		double actualCorp = 0.0;// 实还正常本金
		double actualInte = 0.0;// 实还正常利息
		double actualPayAmount = 0.0;// 实还违约金
		double Actualfine = 0.0;// 实还罚息
		double dsActualSum = 0.0;// 大数实还金额
		double totlam = 0.0;// 总计应还大数金额
		double payTotal = 0.0;
		double dsPay = 0.0;// 需补缴金额
		try {
			// 查询各还款金额
			sSql = " select PayCurrentCorp,PayInte,ActualPayAmount,ActualDefaultwy,DsActualSum,LineID from ahead_repay where SerialNo='"
					+ sSerialNoSql + "' ";
			rs = Sqlca.getASResultSet(sSql);
			// If several rows share the SerialNo, the last row's values win. With no rows, every
			// amount stays 0 and the line id stays empty, so the else branch applies.
			while (rs.next()) {
				actualCorp = DataConvert.toDouble(rs.getString("PayCurrentCorp"));
				actualInte = DataConvert.toDouble(rs.getString("PayInte"));
				actualPayAmount = DataConvert.toDouble(rs.getString("ActualPayAmount"));
				Actualfine = DataConvert.toDouble(rs.getString("ActualDefaultwy"));
				dsActualSum = DataConvert.toDouble(rs.getString("DsActualSum"));
				sLineId = DataConvert.toString(rs.getString("LineID"));
			}
			rs.close();

			// 计算总计应还大数金额
			if (sLineId.equals("RL20150105000002") || sLineId.equals("RL20150331000005")
					|| sLineId.equals("RL20160602000001") || sLineId.equals("RL20160413000004")) {
				// 指定额度：正常本金+利息+违约金+罚息
				totlam = NumberTools.round(actualCorp + actualInte + actualPayAmount + Actualfine, 2);
			} else {
				// 违约金+罚息
				totlam = NumberTools.round(actualPayAmount + Actualfine, 2);
			}
			System.out.println("总计应还大数金额:" + totlam);
			
			//计算提前还款总计应还金额
			payTotal = NumberTools.round(actualCorp + actualInte + actualPayAmount + Actualfine, 2);
			System.out.println("提前还款总计应还金额:" + payTotal);
			
			// 补缴金额 dspay = totlam-已实收(DsActualSum)
			dsPay = NumberTools.round(totlam - dsActualSum, 2);
			System.out.println("需补缴金额:" + dsPay);

			// 将大数总计应还金额存入
			sSql = " update ahead_repay set Totlam='" + totlam
					+ "',PayTotal='"+payTotal+"',DsPay='" + dsPay + "' where SerialNo='" + sSerialNoSql + "' ";
			Sqlca.executeSQL(sSql);

			isSuccessful = true;
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("重新计算总计应还大数金额失败：" + e.getMessage());
		} finally {
			// The commit sits here so it runs only after the update succeeded. On the failure path
			// sReturn is set to "F", but the rethrown exception means that value is never
			// returned.
			if (isSuccessful) {
				Sqlca.conn.commit();
				sReturn = "S";
			} else {
				Sqlca.conn.rollback();
				sReturn = "F";
			}
		}
		return sReturn;
	}
}
