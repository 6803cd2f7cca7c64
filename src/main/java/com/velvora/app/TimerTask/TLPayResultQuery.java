/*
 * Collects TL withholding results, one batch at a time, for batches in third_deduct_batch whose
 * returnrecords still differs from records. A batch is handled only when the strategy URL answers
 * code "0000" with data status "S". Its per-trade results are then fetched from the query URL.
 * Each trade rewrites its third_deduct row and the batch counters, and is committed on its own.
 * When no TL trade with flag '5' is left for the loan, the last-day fine calculation runs with the
 * current deduct date. After each queried batch, TLSerialTally reconciliation runs with the mail
 * sender address.
 */
package com.velvora.app.TimerTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velvora.account.Deal.OfterCalcLastDayFine;
import com.velvora.app.datax.gci.gate.TLSerialTally;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.filestore.impl.TLSendMessage;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 通联第三方代扣回盘结果抓取 <br>
 * 	解析返回的批次号查询交易码code：<br>
	0000:代扣成功<br>
	TL9999：代扣失败<br>
	其他：处理为失败(5)<br>
 *
 */
public class TLPayResultQuery extends TimeO {
	public String runOP(Connection conn) throws Exception {
		Transaction sqlca = new Transaction(conn);
		String tradeStatus = "";//交易状态
		String deductMode = "";//代扣模式
		TLSendMessage messgeJk = TLSendMessage.getInstance();
		int returnRecords = 0;//返回记录数
		int paySuccessRecords = 0;//扣款成功记录数
		double paySuccessAmount = 0.0;//扣款成功金额
		String putoutno = null;//借据号     
		String deductflag = null;//代扣结果
		String serialno = null;      //自身序列号     
		String orgid = null;//机构id
		String partnername = null;//渠道合作商
		String businessdate = null; 

		Properties property = new Properties();// 读取配置文件对象
		String configPath = System.getProperty("user.dir").concat("/etc/sendMasage.properties");
		String propertyPath=configPath.replace("\\", "/");
		// The properties file is read from etc/ under the working directory; backslashes are
		// turned into forward slashes first, so Windows-style paths also load.
		property.load(new FileInputStream(propertyPath));
		String batchDeductQueryURL = property.getProperty("batchDeductQueryURL");
		String batchDeductStrategyURL = property.getProperty("batchDeductStrategyURL");
		String fromAddress = property.getProperty("EmailSender");//获取邮箱发送发
		//查询全局变量当前代扣日期
		DBAction dstORM = new DBAction();
		String sql = "select curdeductdate from PLOAN_SETUP"; 
		// objs[0] holds curdeductdate and is later passed as the date argument of the last-day
		// fine calculation.
		String[] objs = dstORM.executeSearch(sql, conn);
		
		ASResultSet rs_batch = sqlca.getResultSet("select batchno,returnrecords,paysuccessrecords,paysuccessamount from third_deduct_batch where  paychannel='TL' and records!=returnrecords ");
		
		while (rs_batch.next()) {
			// count is reset per batch and then overwritten per trade by the flag-'5' count query.
			int count = 0;
			returnRecords = rs_batch.getInt("returnrecords");// 返回记录数
			paySuccessRecords = rs_batch.getInt("paysuccessrecords");// 扣款成功数
			paySuccessAmount = rs_batch.getDouble("paysuccessamount");// 扣款成功金额
			String batchNo=rs_batch.getString("batchno");
			Map<String, Object> getParam = new HashMap<String, Object>();
			getParam.put("batchId", batchNo);
			getParam.put("channel", "TL");
			// A null reply or one containing "error" skips the batch, which stays selected for the
			// next run.
			String resp = messgeJk.sendMessages(getParam, batchDeductStrategyURL);
			if(resp == null || resp.contains("error")){
				continue;
			}
			JSONObject jObj = JSONObject.parseObject(resp);
			
			
			// Both conditions are needed: code "0000" and data.status "S". Any other reply leaves
			// the batch untouched until a later run.
			if("0000".equals(jObj.get("code"))){
				JSONObject dataObj = (JSONObject) jObj.get("data");//批次处理状态
				if(!"S".equals(dataObj.get("status"))){
					continue;
				}
			}else{
				continue;
			}
			
			String strKftRet = messgeJk.sendMessages(getParam, batchDeductQueryURL);
			System.out.println("接受到的返回信息" + strKftRet);
			if (strKftRet == null || strKftRet.contains("error")) {
				continue;
			}
			JSONObject jsonKftRet = JSONObject.parseObject(strKftRet);
			JSONObject jsonArr = (JSONObject) jsonKftRet.get("data");
			
			// Per-trade results sit in data.List; each element carries tradeId, code and amt.
			JSONArray rtnJsonArr = JSONArray.parseArray(jsonArr.get("List").toString());
			Iterator<Object> iter = rtnJsonArr.iterator();
			while (iter.hasNext()) {
				deductMode = "";
				orgid="";
				putoutno = "";      
				partnername = "";
				businessdate = "";
				double deducttotalamt = 0.0;//扣款总金额
				String bankAccountNo = null;
				String bankName = null;
				// Auto-commit is switched off before each trade, so that trade's updates are
				// committed together at the end of the iteration.
				sqlca.conn.setAutoCommit(false);
				JSONObject jsob = (JSONObject) iter.next();
				String sql_gettradeserial = "select serialno,partnername,orgid,putoutno,deductflag,deducttotalamt,partnername,businessdate from third_deduct td where td.serialno=?";
				PreparedStatement ps_gettradeserial = conn.prepareStatement(sql_gettradeserial);
				ps_gettradeserial.setString(1, jsob.get("tradeId").toString());
				ResultSet rs_gettradeserial = ps_gettradeserial
						.executeQuery();
				// If tradeId matches no third_deduct row, orgid, putoutno and partnername stay
				// empty and deducttotalamt stays 0, so the later update matches no row.
				if (rs_gettradeserial.next()) {
					deducttotalamt = rs_gettradeserial.getDouble("deducttotalamt");
					orgid = rs_gettradeserial.getString("orgid");
					putoutno = rs_gettradeserial.getString("putoutno");
					partnername = rs_gettradeserial.getString("partnername");
					businessdate = rs_gettradeserial.getString("businessdate");
					// Trades already flagged '0' (failed) or '1' (succeeded) are final and are
					// skipped without updating counters.
					if("0".equals(rs_gettradeserial.getString("deductflag")) || "1".equals(rs_gettradeserial.getString("deductflag"))){
						rs_gettradeserial.close();
						ps_gettradeserial.close();
						continue;
					}
				}
				if (null != rs_gettradeserial) {
					rs_gettradeserial.close();
				}
				if (null != ps_gettradeserial) {
					ps_gettradeserial.close();
				}
				
				PreparedStatement ps_deductmode = conn
						.prepareStatement("select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?  and  orgid  like ?");
				ps_deductmode.setString(1, partnername);
				ps_deductmode.setString(2, "%" + orgid + "%");
				ResultSet rs = ps_deductmode.executeQuery();
				if (rs.next()) {
					deductMode = DataConvert.toString(rs.getString("DEDUCTMODE")).trim();
				}
				if (null != rs) {
					rs.close();
				}
				ps_deductmode.close();
				PreparedStatement ps_update = conn
						.prepareStatement("update third_deduct set deductflag=?,deducttotalamt=? where serialno=?");
				if ("0000".equals(jsob.get("code"))) {// 代扣结果 0:代扣失败
														// 1:代扣成功 2:扣款处理中
														// 3:没有回盘结果
					tradeStatus = "1";
					// Example: a batch read with returnrecords 3 and paysuccessrecords 1 becomes 4
					// and 2 after one "0000" trade.
					returnRecords++; // 扣款处理完成记录加一笔
					paySuccessRecords++; // 扣款成功数量加一
					// 记录扣款成功金额的时候需要减去开启了代扣开关的账户
					paySuccessAmount = paySuccessAmount
							+ DBFunction.sub(DataConvert.toDouble(jsob.get("amt").toString()),
									deducttotalamt);
				} else if ("TL9999".equals(jsob.get("code"))) {
					// TL9999 counts as returned but not as a success.
					tradeStatus = "0";
					returnRecords++; // 扣款处理完成记录加一笔
				} else {
					// Other codes set flag '5' and do not advance returnRecords, so this trade
					// does not move the batch closer to leaving the records!=returnrecords
					// selection.
					tradeStatus = "5";//其他情况都处理为失败
					// 记录扣款成功金额的时候需要减去开启了代扣开关的账户
					paySuccessAmount = paySuccessAmount
									+ DBFunction.sub(DataConvert.toDouble(jsob.get("amt").toString()),
											deducttotalamt);
				}
				ps_update.setString(1, tradeStatus);
				ps_update
						.setDouble(2, DataConvert.toDouble(jsob.get("amt").toString()));
				ps_update.setString(3, jsob.get("tradeId").toString());
				ps_update.execute();
				if (null != ps_update) {
					ps_update.close();
				}
				PreparedStatement ps_batchupdate = conn
						.prepareStatement("update third_deduct_batch set returnrecords=?,paysuccessrecords=?,paysuccessamount=?  where batchno=?");
				// Absolute running totals are written, not increments. The values read from
				// rs_batch are carried across all trades of the batch, so each commit leaves the
				// batch row consistent with the trades done so far.
				ps_batchupdate.setInt(1, returnRecords);
				ps_batchupdate.setInt(2, paySuccessRecords);
				ps_batchupdate.setDouble(3, paySuccessAmount);
				ps_batchupdate.setString(4, rs_batch.getString("batchno"));
				ps_batchupdate.execute();
				if (null != ps_batchupdate) {
					ps_batchupdate.close();
				}				
				//判断是否所有处理中的都处理完毕
				PreparedStatement ps_count = conn.prepareStatement("select count(*) as count from third_deduct where deductflag='5' and putoutno = ? and deduct_channel='TL'");
				ps_count.setString(1, putoutno);
				ResultSet rs_count = ps_count.executeQuery();
				if(rs_count.next()){
					count = rs_count.getInt("count");
				}
				rs_count.close();
				ps_count.close();
				if(count==0){ //如果此笔借据下所有交易已处理完毕则会计算最后一天的费用
					if("6".equals(deductMode) || "8".equals(deductMode)){//代扣模式6:全部结清，8:展期或借新还旧代扣
						String upSql = "update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = ?";
						PreparedStatement ps_up = conn.prepareStatement(upSql);
						ps_up.setString(1, putoutno);
						ps_up.executeUpdate();
						ps_up.close();
					}
					OfterCalcLastDayFine af = new OfterCalcLastDayFine();
					// businessdate comes from the trade row, and objs[0] is the global current
					// deduct date.
					af.ofterCalc(putoutno, businessdate, objs[0], conn);				
				}
				
				conn.commit();
			}
			// 通联回盘结束后 调用对账处理

			TLSerialTally t_msTally = new TLSerialTally();
			// Reconciliation runs once per batch that reached the query stage, inside the batch
			// loop.
			t_msTally.TLTally(conn,fromAddress);
		}
		if (null != rs_batch) {
			rs_batch.close();
		}	
		return null;
	}
}
