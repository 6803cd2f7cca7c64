/*
 * Polls third_deduct rows in state '5' on the TL and ZL channels and asks a remote query service,
 * whose URL comes from etc/sendMasage.properties, for each trade's result. A "0000" code marks the
 * row '1' and passes the gap between the reported amount and the stored acctotalamt to
 * UMSplitTools, with the split kind chosen by the line's DEDUCTMODE. The channel followed by
 * "9999" resets the row to '0', and any other code leaves it unchanged. After an update, if the
 * loan has no rows left in states 5, 3 or 4, fine flags are set for modes 6 and 8, and
 * OfterCalcLastDayFine recalculates.
 */
package com.velvora.app.TimerTask;

import com.alibaba.fastjson.JSONObject;
import com.velvora.account.Deal.OfterCalcLastDayFine;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.UMSplitTools;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.seldetia.util.ThirdSendMessage;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 拆分结果查询方法(单笔)
 */
public class SingleDeductResultQuery extends TimeO {
	public String runOP(Connection con) throws Exception {

		ThirdSendMessage sendMessage = ThirdSendMessage.getInstance();
		Transaction Sqlca = null;
		ASResultSet rs1 = null;
		String statusCode = "";
		String message = "";
		String tradeID = "";
		String channel = "";
		String putOutNo = "";
		String sTerm = "";
		String lineID = "";
		String orgID = "";
		String deductMode = "";
		String businessDate="";
		String sql="";
		String curDeductDate="";
		double deductTotalAmt=0.00;
		double actualTotalAmt=0.00;
		//加载客服通工具包
		OCIConfig.initEsbFlag(con);
		SystemConfig.loadSystemConfig(true, con);
		//加载发送url
		Properties prop = new Properties();
		// The file is found relative to the process working directory, with backslashes turned
		// into slashes so the path also works on Windows.
		String filePath = System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
		prop.load(new FileInputStream(filePath));
		String queryUrl = prop.getProperty("singleDeductQueryURL");
		//取出正在处理状态为5的
		sql = "select serialno,actualdeductchannel,putoutno,sterm,partnername,orgid,acctotalamt,businessdate from third_deduct  where "
				+ " actualdeductchannel in('TL','ZL') and rootbatchno is null and deductflag='5' and partnername != 'RL20170912000001'";
		Sqlca = new Transaction(con);
		ASResultSet rs = Sqlca.getResultSet(sql);
		// Only the first row of PLOAN_SETUP is read, and curDeductDate stays "" if the table is
		// empty.
		ASResultSet rs2=Sqlca.getResultSet("select curdeductdate from PLOAN_SETUP");
		if (rs2.next()) {
			curDeductDate=rs2.getString("curdeductdate");
		}
		while (rs.next()) {
			int num=0;
			// 根据唯一标识查询拆分结果
			tradeID = rs.getString("serialno");
			channel = rs.getString("actualdeductchannel");
			putOutNo = rs.getString("putoutno");
			sTerm = rs.getString("sterm");
			lineID = rs.getString("partnername");
			orgID = rs.getString("orgid");
			double accTotalAmt = rs.getDouble("acctotalamt");
			businessDate = rs.getString("businessdate");
			Map<String, Object> sMap = new HashMap<String, Object>();
			sMap.put("tradeId", tradeID);
			sMap.put("channel",channel);
			String unknow = sendMessage.sendMessages(sMap, queryUrl);
			// A null reply or one containing "error" anywhere skips the row, which stays in state
			// '5' for the next poll.
			if (unknow != null && !unknow.contains("error")) {
				System.out.println("发送请求成功");
				JSONObject json = JSONObject.parseObject(unknow);
				JSONObject Result = (JSONObject) json.get("data");
				// The line is matched exactly and the org as a substring ("%" + orgID + "%"), and
				// the first row wins. With no match, deductMode is "", so no split call is made.
				try (PreparedStatement ps3 = con.prepareStatement("select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?  and  orgid  like   ?")) {
					ps3.setString(1, lineID);
					ps3.setString(2, "%" + orgID + "%");
					deductMode = "";
					try (ResultSet rs3 = ps3.executeQuery()) {
						if (rs3.next()) {
							deductMode = DataConvert.toString(rs3.getString("DEDUCTMODE")).trim();
						}
					}
				}
				//***********保存结果**************
				//拆分结果查询接口
				String deductFlag="";
				if("0000".equals(Result.get("code").toString())){
					deductFlag="1";
					// 拆分金额
					deductTotalAmt = DataConvert.toDouble(Result.get("amt").toString());
					UMSplitTools umSplit = new UMSplitTools();
					// Mode 4 splits "Fee", with a per-term call for one specific line. Mode 6
					// splits "All", and mode 8 splits "DCAll".
					if ("4".equals(deductMode)) {
						if("RL20151210000001".equals(lineID)){
							umSplit.appointStermRepay(channel, putOutNo, businessDate, "Fee", sub(deductTotalAmt, accTotalAmt), "0", sTerm, con, tradeID);
						}else{
							umSplit.SplitMentSum(channel, putOutNo, businessDate, "Fee", sub(deductTotalAmt, accTotalAmt), "0", con,tradeID);
						}
					} else if ("6".equals(deductMode)) {
						umSplit.SplitMentSum(channel, putOutNo, businessDate, "All", sub(deductTotalAmt, accTotalAmt), "0", con,tradeID);
					}else if ("8".equals(deductMode)) {
						umSplit.SplitMentSum(channel, putOutNo, businessDate, "DCAll", sub(deductTotalAmt, accTotalAmt), "0", con,tradeID);
					} 
				}else if (channel.concat("9999").equals(Result.get("code").toString())) {
					//发送成功正在处理中
					deductFlag="0";
					deductTotalAmt = DataConvert.toDouble(Result.get("amt").toString());
				}else{
					deductFlag="5";
					// Skips the table update and the fine steps entirely.
					continue;
				}
				String sql_update="update third_deduct set deductflag=?,deducttotalamt=?,acctotalamt=? where serialno=?";
				PreparedStatement ps = con.prepareStatement(sql_update);
				ps.setString(1, deductFlag);
				ps.setDouble(2, deductTotalAmt);
				// acctotalamt is overwritten with the reported amount, so a later success
				// subtracts only the amount reported after this one.
				ps.setDouble(3, deductTotalAmt);
				ps.setString(4, tradeID);
				ps.execute();
				
				if(null !=ps){
					ps.close();
				}
				//***************执行逾期罚息动作******************
				try (PreparedStatement psDefer = con.prepareStatement("select count(*) as count from third_deduct where deductflag in ('5','3','4') and putoutno = ? ")) {
					psDefer.setString(1, putOutNo);
					try (ResultSet rs_defer = psDefer.executeQuery()) {
						if(rs_defer.next()){
							num=rs_defer.getInt("count");
						}
					}
				}
				if(num==0){
				if ("6".equals(deductMode)||"8".equals(deductMode)) {//已经是全部扣款方式或者是通联交易请款
				try (PreparedStatement psFine = con.prepareStatement("update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = ?")) {
					psFine.setString(1, putOutNo);
					psFine.executeUpdate();
				}
				}
				//执行按天计算罚息利息保存已经结束为0的罚息正在计算利息计划,并又重新计息
			      new OfterCalcLastDayFine().ofterCalc(putOutNo, businessDate ,curDeductDate, con);
				}
			}

		}
		return null;

	}
	/**
	 * Subtracts through BigDecimal built from decimal strings to avoid binary floating-point
	 * error. For example, sub(100.1, 30.05) gives exactly 70.05.
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}
}
