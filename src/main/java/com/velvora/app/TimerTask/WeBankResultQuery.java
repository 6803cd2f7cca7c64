/*
 * Polls WeBank for batch deduction results and applies them to third_deduct, third_deduct_batch
 * and loan_balance. runOP handles each WEBANK batch whose returnrecords has not reached records.
 * For each one it first asks the strategy service whether the batch may be queried, then fetches
 * the per-trade results. Each trade updates its deduction row and the batch counters, and once a
 * loan has no trades left in state 5, the fine recalculation runs. Every trade is committed on its
 * own; on failure rollbackItem undoes it and the in-memory counters revert. After all batches,
 * WeBankSerialTally posts the accounting.
 */
package com.velvora.app.TimerTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velvora.account.Deal.OfterCalcLastDayFine;
import com.velvora.app.datax.gci.gate.WeBankSerialTally;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.seldetia.util.ThirdSendMessage;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/* 微众批量
 * 查询微众银行贷款批量文件扣款结果
 */
public class WeBankResultQuery extends TimeO{

	/**
	 * Endpoint URLs and the mail sender come from etc/sendMasage.properties under the working
	 * directory; all database work runs on the conn passed in.
	 */
	public String runOP(Connection conn) throws Exception {
		String  lineId = null;
		String deductMode=null;
		ThirdSendMessage sendMessage = ThirdSendMessage.getInstance();
		int returnrecords=0;
		int paysuccessrecords=0;
		double paysuccessamount=0d;
		String batchNo=null;//批次号
		String putoutNo=null;//出账编号
		String orgId=null;//机构代码
		String businessDate=null;//营业日期
		Properties p=new Properties();		
		String postURL=System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
		p.load(new FileInputStream(postURL));
		String batchDeductQueryURL=p.getProperty("batchDeductQueryURL");
		String batchDeductStrategyURL=p.getProperty("batchDeductStrategyURL");
		String EmailSender=p.getProperty("EmailSender");
		// Only the first element, the current deduction date, is used, as an argument to
		// ofterCalc.
		String[] Curdeductdate=new DBAction().executeSearch("select curdeductdate from PLOAN_SETUP", conn);//获取当前扣款日期
		// records!=returnrecords selects batches with trades still awaiting a result; a batch is
		// selected again on every run until the two counts meet.
		ResultSet set = conn.createStatement().executeQuery(
				"select batchno,returnrecords,paysuccessrecords,paysuccessamount from third_deduct_batch where  paychannel='WEBANK' and records!=returnrecords ");// 查询未全部返回结果的微众批量
		while (set.next()) {
			int count=0;
			// The running totals are reloaded from each batch row, so every batch starts from its
			// stored counters, and the update below writes absolute values rather than increments.
			returnrecords=set.getInt("returnrecords");
			paysuccessrecords=set.getInt("paysuccessrecords");
			paysuccessamount=set.getDouble("paysuccessamount");
			batchNo=set.getString("batchno");
			Map<String,Object> strategyMap=new HashMap();
			strategyMap.put("batchId", batchNo);
			strategyMap.put("channel", "WEBANK");
			// Both service calls send the same map: batchId is the batch number and channel is
			// WEBANK.
			String resultJson=sendMessage.sendMessages(strategyMap, batchDeductStrategyURL);//策略通过，再访问查询批量结果接口
			// A null reply, or one whose text contains "error" anywhere, skips the batch with a
			// log line; its counters stay unchanged, so the selection above picks it up again next
			// run.
			if(resultJson!=null&&!resultJson.contains("error")){
				JSONObject json = JSONObject.parseObject(resultJson);//得到策略可行性状态返回码
				if("0000".equals(json.get("code"))){
					JSONObject strategy=(JSONObject)json.get("data");
					// The result query runs only when data.status is "S"; another status skips the
					// batch without a log line, while a code other than "0000" logs "策略不通过".
					if("S".equals(strategy.get("status"))){//策略成功
						String result=sendMessage.sendMessages(strategyMap, batchDeductQueryURL);//获取第二步，查询批量状态接口
						System.out.println("接受到的返回信息"+result);
						if(result!=null&&!result.contains("error")){
							JSONObject tradeReceive = JSONObject.parseObject(result);
							JSONObject dataReceive = (JSONObject)tradeReceive.get("data");
							// data.List holds one object per trade; only its tradeId, code and amt
							// fields are read below.
							JSONArray listJson = JSONObject.parseArray(dataReceive.get("List").toString());
							
							for (Iterator iterator = listJson.iterator(); iterator.hasNext();) {
							// Counters are snapshotted before each trade so a failed trade can be
							// reverted in memory, keeping them in step with the batch row after
							// rollback.
							int savedReturnrecords=returnrecords;
							int savedPaysuccessrecords=paysuccessrecords;
							double savedPaysuccessamount=paysuccessamount;
							try{
								String updateSql="";
							    String batchQuerysql="";
							    double deductTotalAmt=0d;
							    orgId = "";
							    putoutNo = "";
							    lineId = "";
							    businessDate = "";
							    deductMode = null;
							    JSONObject tradeItem = (JSONObject) iterator.next();
							    batchQuerysql="select serialno,partnername,orgid,putoutno,deductflag,deducttotalamt,partnername,businessdate from third_deduct td where td.serialno=?";
					            PreparedStatement stm=conn.prepareStatement(batchQuerysql);
					            stm.setString(1, tradeItem.get("tradeId").toString());
					            ResultSet batchQuery=stm.executeQuery();
					            // When no third_deduct row has this tradeId, orgId, putoutNo,
					            // lineId and businessDate stay "" and processing continues with
					            // those values.
					            if(batchQuery.next()){
					            	deductTotalAmt=batchQuery.getDouble("deducttotalamt");
					            	orgId=batchQuery.getString("orgid");
					            	putoutNo=batchQuery.getString("putoutno");
					            	// Rows already final (deductflag 0 or 1) are skipped, so a
					            	// trade reported again in a later poll is not counted twice;
					            	// the statement is closed first because continue jumps past
					            	// the closes below.
					            	if("0".equals(batchQuery.getString("deductflag"))||"1".equals(batchQuery.getString("deductflag"))) {
					            		batchQuery.close();
					            		stm.close();
					            		continue;
					            	}
					            	lineId=batchQuery.getString("partnername");
					            	businessDate=batchQuery.getString("businessdate");
					            }
					            if(batchQuery != null){
					            	batchQuery.close();
					            }
					            stm.close();
					            String deductModeSQL="select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?  and  orgid  like   ?";//查询扣款方式
					            PreparedStatement modeStm = conn.prepareStatement(deductModeSQL);
					            modeStm.setString(1, lineId);
					            // orgid is matched with LIKE '%orgId%', so any row whose orgid
					            // text contains this code qualifies; only the first row returned
					            // sets deductMode.
					            modeStm.setString(2, "%"+orgId+"%");
					            ResultSet rs = modeStm.executeQuery();
					            // When no row matches, deductMode stays null for this item.
					            if (rs.next()) {
					            	deductMode = DataConvert.toString(rs.getString("DEDUCTMODE"));
					            	deductMode= deductMode.trim();
					            }
					            if (modeStm != null) {
					            	modeStm.close();
					            }
					            if(rs != null){
					            	rs.close();
					            }
					            // deducttotalamt is overwritten with the amount WeBank reports,
					            // after the stored value has been read into deductTotalAmt.
					            updateSql="update third_deduct set deductflag=?,deducttotalamt=? where serialno=?";
					            PreparedStatement stm2=conn.prepareStatement(updateSql);
					            String code=null;
				                // "0000" sets flag 1 and counts the trade as returned and paid;
				                // "WZ9999" sets flag 0 and counts it as returned only; any other
				                // code sets flag 5 and leaves returnrecords unchanged, so the
				                // batch stays selected next run.
				                if("0000".equals(tradeItem.get("code"))){
				                	code="1";//扣款成功
				                	returnrecords+=1;
				                	paysuccessrecords+=1;
				                	paysuccessamount+=DBFunction.sub(DataConvert.toDouble(tradeItem.get("amt").toString()), deductTotalAmt);//累加返回金额与应扣总额之差
				                }else if("WZ9999".equals(tradeItem.get("code"))){
				                	code="0";//扣款失败
				                	returnrecords+=1;
				                }else{//其他返回码，扣款状态为未知
				                	code="5";
				                	paysuccessamount+=DBFunction.sub(DataConvert.toDouble(tradeItem.get("amt").toString()), deductTotalAmt);//累加返回金额与应扣总额之差
				                }
				                stm2.setString(1, code);
				                stm2.setDouble(2, DataConvert.toDouble(tradeItem.get("amt").toString()));
				                stm2.setString(3, tradeItem.get("tradeId").toString());
			                	stm2.execute();
			                	 if(stm2 != null){
								    	stm2.close();
								    }
			                	// The running totals are written as absolute values after every
			                	// trade; the batch number is read again from the outer result set,
			                	// which is still on the current batch row.
			                	stm2=conn.prepareStatement("update third_deduct_batch set returnrecords=?,paysuccessrecords=?,paysuccessamount=?  where batchno=?");
			                	stm2.setInt(1, returnrecords);
			                	stm2.setInt(2, paysuccessrecords);
			                	stm2.setDouble(3, paysuccessamount);
			                	stm2.setString(4, set.getString("batchno"));
			                	stm2.execute();
			                	 if(stm2 != null){
								    	stm2.close();
								    }
			                	// Counts this loan's WEBANK deductions still in state 5, including
			                	// the row just updated; the fine step below runs only when none
			                	// remain.
			                	PreparedStatement stmt = conn.prepareStatement("select count(*) as count from third_deduct where deductflag='5' and putoutno = ? and deduct_channel='WEBANK'");
			                	stmt.setString(1, putoutNo);
						        ResultSet rs1=stmt.executeQuery();
				                if (rs1.next()) {
				                	count=rs1.getInt("count");
				                }
				                if(rs1 != null){
						        	rs1.close();
						        }
				                stmt.close();
				                if(count==0){
				                	// Modes "6" and "8" set both fine-waiver flags on loan_balance
				                	// before the recalculation; a null deductMode, from no
				                	// matching mode row, skips this step.
				                	if("6".equals(deductMode)||"8".equals(deductMode)){//扣款方式为6或8时，置罚息免收标志为是
				                		String update="update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = ?";
				                		PreparedStatement updateStm = conn.prepareStatement(update);
				                		updateStm.setString(1, putoutNo);
				                		updateStm.execute();
				                		updateStm.close();
				                	}
				                	// Receives the deduction row's business date and the current
				                	// deduction date from PLOAN_SETUP, on the same connection, so
				                	// its work is committed or rolled back with the trade.
				                	new OfterCalcLastDayFine().ofterCalc(putoutNo, businessDate,Curdeductdate[0], conn);
				                }
				                // One commit per trade, so a later rollback reaches back no
				                // further than this point.
				                conn.commit();
					            }catch (SQLException e) {
					             System.out.println("出账编号："+putoutNo+"SQL异常,异常原因："+e);
					             // Both handlers roll back and restore the counters the same way;
					             // putoutNo may still be "" when the failure came before the
					             // lookup.
					             rollbackItem(conn);
					             returnrecords=savedReturnrecords;
					             paysuccessrecords=savedPaysuccessrecords;
					             paysuccessamount=savedPaysuccessamount;
					            } catch (Exception e) {
					             System.out.println("出账编号："+putoutNo+"异常,异常原因："+e);
					             rollbackItem(conn);
					             returnrecords=savedReturnrecords;
					             paysuccessrecords=savedPaysuccessrecords;
					             paysuccessamount=savedPaysuccessamount;
								}
						}
							
						}
					}
				}else{
					System.out.println("策略不通过："+resultJson);
				}
			}else{
				System.out.println("访问扣款策略异常:"+resultJson);
			}
		}
		if (set != null) {
			set.close();
		}
		
		// Runs once after all batches, whether or not any trade was processed; its errors are only
		// printed.
		try{
			WeBankSerialTally weTally=new WeBankSerialTally();
			weTally.weBankTally(conn,EmailSender);//批量完成执行线上还款联网记账
		}catch (SQLException e) {
			
			System.out.println("调用记账接口SQL异常,异常原因："+e);
			
		} catch (Exception e) {
			
			System.out.println("调用记账接口SQL异常,异常原因："+e);
			
		}
	
	return null;
	}

	/**
	 * A failed rollback is logged and not rethrown, so the caller goes on with the next trade.
	 */
	private void rollbackItem(Connection conn) {
		try {
			conn.rollback();
		} catch (SQLException e) {
			System.out.println("回滚异常,异常原因："+e);
		}
	}
	
}
