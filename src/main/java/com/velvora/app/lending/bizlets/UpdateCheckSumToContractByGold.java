/*
 * Raises a contract's amount to the sum checked from licence-based accounting and sends text
 * messages to the customer and the sales manager. Starting from the application in ObjectNo, it
 * finds the related credit-apply number through apply_relative. It then compares the BusinessSum
 * of the contract whose relativeserialno matches against analyst_info.checkbusinesssum. Only a
 * larger checked sum updates the contract and triggers the messages. Returns "1" on every path
 * that does not throw.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;

import java.util.HashMap;

/**
 * 功能描述:	根据证照核算更新借款合同金额
 * */
public class UpdateCheckSumToContractByGold extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//1. 获取申请流水号
		String sSerialNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
		//2. 获取当前业务日期
		String sToday = SystemConfig.getBusinessDate();
		//3. 获取额度流水号
		String sConSerialNo = DataConvert.toString(Sqlca.getString("select objectno from apply_relative where serialno = '"+sSerialNo+"' and objecttype = 'CBCreditApply'"));
		//4. 申请时额度
		double dSum = 0d;
		
		//5.	核算金额
		double dCheckSum = 0d;
		//6. 固定基准日利率
		double dBenchmarkRateYear = 0d;
		//7. 业务合同申请金额
		ASResultSet rs = Sqlca.getResultSet("select BusinessSum,Balance from " +
				" business_contract where relativeserialno = '"+sConSerialNo+"'");
		// The comparison uses the first contract row returned, while the update below applies to
		// every row with this relativeserialno.
		if(rs.next()){
			dSum = DataConvert.toDouble(rs.getString("BusinessSum"));
		}
		rs.close();
		//8. 证照核算后核算出来的最大支付金额
		rs = Sqlca.getResultSet("select checkbusinesssum,solid_day_rate_final from analyst_info where objectno = '"+sConSerialNo+"' and objecttype = 'CBCreditApply'");
		if(rs.next()){
			dCheckSum = DataConvert.toDouble(rs.getString("checkbusinesssum"));
			dBenchmarkRateYear = DataConvert.toDouble(rs.getString("solid_day_rate_final"));
		}
		rs.close();
		// Example: a BusinessSum of 50000 and a checkbusinesssum of 80000 update the contract to
		// '80000.0'. An equal or smaller checked sum changes nothing and sends nothing.
		if(dCheckSum > dSum){
			//9.	核算出来的额度大于当前额度 更新整个合同额度
			String sSql = "update business_contract set BusinessSum = '" + dCheckSum + "',updatedate = '" + sToday + "' where relativeserialno = '" + sConSerialNo + "'";
			Sqlca.executeSQL(sSql);
			//10.	给客户及销售经理发送短信通知
			String sCustomerName = "",sCustomerID = "";
			// A failure in the customer or phone lookups rolls back the connection and rethrows,
			// after which the finally block closes rs.
			try{
				//-----短信提醒-----
				rs = Sqlca.getASResultSet(" select CustomerID,CustomerName,OperateUserID from business_apply  where SerialNo = '"+sConSerialNo+"'");
				if(rs.next()){
					sCustomerID = DataConvert.toString(rs.getString("CustomerID"));//客户编号
					sCustomerName = DataConvert.toString(rs.getString("CustomerName"));//客户名称
					String sOperateUserID = DataConvert.toString(rs.getString("OperateUserID"));//操作用户
					String sMobileTelePhone = Sqlca.getString(" select MobileTelePhone from IND_INFO where CustomerID = '"+sCustomerID+"' ");
					if(null == sMobileTelePhone) sMobileTelePhone = "";
					String sPhone = Sqlca.getString(" select Phone from Sale_Manager where SerialNo = '"+sOperateUserID+"' ");
					if(null == sPhone) sPhone = "";
					
					ESBInstance esbInstance = new ESBInstance();
					HashMap mpMap = new HashMap();
					mpMap.put("name", sCustomerName);
					// The message template receives the customer name, the new amount and the
					// solid_day_rate_final value, each as a string.
					mpMap.put("loan", String.valueOf(dCheckSum));
					mpMap.put("rate", String.valueOf(dBenchmarkRateYear));
					
					// Each send has its own catch, so a failed message to the customer does not
					// stop the message to the manager and does not reach the outer rollback.
					try {
						esbInstance.signalMessage("1", "amdin", sMobileTelePhone, "",
								"", "YH_XF140307004", mpMap);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						esbInstance.signalMessage("1", "amdin", sPhone, "",
								"", "YH_XF140307004", mpMap);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				//-----短信提醒-----
			}catch(Exception e){
				Sqlca.conn.rollback();
				e.printStackTrace();
				throw e;
			}finally{
				rs.close();
			}
		}
		
		return "1";
	}

}
