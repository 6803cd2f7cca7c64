/*
 * Polls the ZL payment channel for the outcome of deduction orders that are still waiting for a
 * result, and records each outcome in the deduction tables. runOP reads the institution code and
 * the current deduct date, then loads the channel paths, URL and key from
 * etc/sendMasage.properties. It then walks every DEDUCT batch that has unreturned records and
 * every pending detail in each batch. For each detail it encrypts and signs a query, sends it, and
 * parses the pipe-separated reply. On success it splits the amount into the repayment plan, and in
 * every final case it updates the detail, batch and main deduction rows. Each detail is committed
 * or rolled back on its own, so one failing order does not undo the others.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.account.Deal.OfterCalcLastDayFine;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.UMSplitTools;
import com.velvora.app.TimerTask.TimeO;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.zlink.zlpay.commonofs.common.ZlpayUtil;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Runs as a timed task through runOP, and the connection passed in is used for every read, update,
 * commit and rollback.
 */
public class ZLPaymentQuery extends TimeO{
	
	/**
	 * The channel certificate, private-key file, result URL and key stay empty until runOP reloads
	 * them from the properties file on each run.
	 */
	private String cerPath="";
	private String pxfPath="";
	private String sendUrl="";
	private String key="";
	
	@Override
	public String runOP(Connection tx) throws Exception {
		System.out.println("开始进行证联第三方支付结果查询.........");
		String serialNo = "";
		String serialNo1= "";
		String tradeAmt = "";
		String respCode = "";   //返回码
		String respDesc = "";	//返回描述
		String failReason = "";	//失败原因
		String instuId = "";	//机构号
		String merchantDate = "";	//商户日期
		String merchantTime = "";	//商户时间
		String tradeType = "01";	//交易类型
		String tiedCardType = "0";	//绑卡接口类型
		String transCode = "2304";	//交易码
		// Set to 1 when any detail of the same main deduction ended in success, and used to choose
		// the main flag.
		int flag = 0;
		// Request fields shared by all queries in one run; only merchantSeqId changes from one
		// detail to the next.
		Map<String, String> map= new HashMap<String, String>();
		// Holds the reply fields, and every reply's pairs are written into this same map.
		Map<String, String> smap= new HashMap<String, String>();
		Date curDate=new Date();
		String[] sSql=new String[4];
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		List<String> list=new ArrayList<String>();
		//获取证联分配给大数的机构号
		String[] arrStr = new DBAction().executeSearch("select dsinstitutioncode from third_deduct_control where institutionid = 'ZL'",tx);
		if(arrStr==null){
			throw new Exception("证联分配给大数的机构号不存在,请核查");
		}else{
			instuId=arrStr[0];
		}
		//获取日期
		String[] arrStr2 = new DBAction().executeSearch("select curdeductdate from PLOAN_SETUP",tx);
		// Slashes are stripped from the first curdeductdate to give the merchant date, while the
		// raw value stays in arrStr2 for the fine recalculation later.
		merchantDate=arrStr2[0].replace("/", "");
		// The merchant time is taken once, when the run starts, and is sent with every query of
		// the run.
		merchantTime=sdf.format(curDate);
		map.put("instuId", instuId);
		map.put("merchantDate", merchantDate);
		map.put("merchantTime", merchantTime);
		map.put("tradeType", tradeType);
		map.put("tiedCardType", tiedCardType);
		//加载第三方通道的通讯地址
		OCIConfig.initEsbFlag(tx);
		SystemConfig.loadSystemConfig(true,tx);
		//读取文件获取系统路径
		Properties ip = new Properties();
		String path = System.getProperty("user.dir")+"/etc/"+"sendMasage.properties";
		path = path.replace("\\", "/");
		String content = "";
		ip.load(new FileInputStream(path));
		//加载第三方配置信息
		cerPath=ip.getProperty("ZL_CertificatePath");
		pxfPath=ip.getProperty("ZL_PxfPath");
		sendUrl=ip.getProperty("ZL_PayResultSendUrl");
		key=ip.getProperty("ZL_KEY");
		// Selects the batches where fewer results have come back than records were sent.
		String str = "select batchno, orgbatchno  from third_deduct_batch where batchtype = 'DEDUCT' and (records-returnrecords) > 0";
		//先查出已经发往第三方还未做结果查询的批次
		String[][] batches =new DBAction().executeSearchAll(str, new String[0], tx);
		//如果没有则不需要进行结果查询
		if(batches==null){
			System.out.println("暂时没有处理中的支付订单号/流水号");
			return null;
		//不等于空
		}else{
			//遍历批次,根据批次查询出多个明细
			for(int n =0;n<batches.length;n++){
				// Details in state 3 or 4 are the ones still waiting for a channel result.
				String sql = "select tdd.orderno,tdd.orgorderno,tdd.rootbatchno,tdd.batchno,tdd.tradeamount,tdd.putoutno from third_deduct_detail tdd  "
						+ "where tdd.deductflag between 3 and 4 and tdd.batchno = ? and tdd.rootbatchno = ?";
				// Parameters go in placeholder order, batchno and then rootbatchno, and the list
				// is cleared so the next batch starts again at index 0.
				list.add(0, batches[n][0]);
				list.add(1, batches[n][1]);
				String[] sql2 = new String[list.size()];
				for(int i=0;i<list.size();i++){
					//将查询的参数类型转换为sql2
					sql2[i]=list.get(i);
				}
				list.clear();
				String[][] details =new DBAction().executeSearchAll(sql, sql2, tx);
				// A batch with no pending details is skipped without a commit.
				if(details==null){
					continue;
				}else{
					//遍历明细,发送和处理交易
					for(int m =0;m<details.length;m++){
						try{
							// Auto-commit is off so that all updates for one detail commit or roll
							// back together.
							tx.setAutoCommit(false);
							String sterm="";
							String businessDate ="";
							String partnerName = "";
							String orgid = "";
							String ddt_tradeamount = "";
							String ddt_acctotalamt = "";
							//将参数放进map中
							map.put("merchantSeqId",details[m][0]);
							//组装数据
							String result = DBFunction.getData(map); 
							//加密数据
							String transData = ZlpayUtil.encryptData(result, cerPath);
							
							System.out.println("发送证联加密后的数据：" + transData);
							//签名数据
							String signData = ZlpayUtil.signData(result,pxfPath, key);
							System.out.println("发送证联加签后的数据：" + signData);
							//发送交易,并且获取结果
							content=DBFunction.sendMsg(instuId, transCode, transData, signData, sendUrl);
							// Decrypts and verifies the reply with the same certificate, key file
							// and key that were used to send it.
							String retDestData = ZlpayUtil.parseResponse(content, cerPath, pxfPath, key);
							System.out.println("获取证联扣款结果查询返回的数据："+retDestData);
							//处理结果放到map里
							if(retDestData != null){
								String[] result2 = retDestData.split("\\|");
								for(String s:result2){
									if(s!=null && !"".equals(s)){
										// Each k=v segment is split at its first '=', so
										// respCode=RC00|respDesc=ok stores respCode as RC00 and
										// respDesc as ok. A non-empty segment without '=' makes
										// substring throw, which rolls back this detail.
										smap.put(s.substring(0, s.indexOf("=")),s.substring(s.indexOf("=")+1));
									}
								}
								// Reads the main deduction row by the detail's orgorderno, and if
								// no row exists the amounts stay empty strings.
								String sql1 = "select deducttotalamt,partnername,orgid,businessdate,sterm,acctotalamt from third_deduct where serialno = '"
										+ details[m][1] + "'";
								String[] strs= new DBAction().executeSearch(sql1,tx);
								if(strs!=null){
									ddt_tradeamount = strs[0];		//扣款总金额
									partnerName = strs[1];			//产品号
									orgid = strs[2];				//机构号
									businessDate = strs[3];			//扣款日期
									sterm = strs[4];				//期次
									ddt_acctotalamt = strs[5];		//入账总金额
								}
								// The DEDUCTMODE of the product line and org decides how the
								// amount is split, and only the first row is read.
								String sql4 ="select DEDUCTMODE  from FiancleKFTDec_Info where lineid = '"+partnerName+"' and orgid like '%"+orgid+"%'" ;
								String[] strs3= new DBAction().executeSearch(sql4,tx);
								UMSplitTools umsplittools = new UMSplitTools();
								// Counts the details of the same main deduction still in state 3
								// or 4, including this one because its state has not changed yet;
								// for example, two pending details give 2.
								String dsql = "select count(*) as isProvision from third_deduct_detail td where td.deductflag in ('3','4') and orgorderno = '"+details[m][1]+"'";
								String[] dflags = new DBAction().executeSearch(dsql,tx);
								int isProvision = 0; //先给0
					    		if(dflags != null && dflags.length != 0)
					    			isProvision = DataConvert.toInt(dflags[0]); //该笔扣款仍在处理中的明细笔数
								String batchsql = "select paysuccessrecords,paysuccessamount,returnrecords from third_deduct_batch where batchno = '"+details[m][3]+"'" ;
								String[] batchstr= new DBAction().executeSearch(batchsql,tx);
								// Without its batch row no counters can be updated, so the detail
								// is rolled back.
								if(batchstr==null){
									throw new Exception("批次异常,请核查");
								}else{
									sSql=new String[4];
									//如果返回码是RC00,证联扣款成功更新对应表(扣款明细表，扣款批次表，扣款主表)
									if ("RC00".equals(smap.get("respCode"))) {// 如果返回码是RC00，证联扣款成功
										// Mode 4 splits as Fee, except for one listed partner
										// line, which repays the given term instead. Mode 6 splits
										// as All and mode 8 as DCAll, and any other mode throws
										// and rolls back the detail.
										if("4".equals(strs3[0])){
											if("RL20151210000001".equals(partnerName)){
												umsplittools.appointStermRepay("ZL",details[m][5], businessDate, "Fee", DataConvert.toDouble(details[m][4]), "0", sterm,tx,details[m][1]);			
											}else{
												umsplittools.SplitMentSum("ZL",details[m][5], businessDate, "Fee", DataConvert.toDouble(details[m][4]), "0",tx,details[m][1]);                  //单期扣费
											}
										}else if("6".equals(strs3[0])){
											umsplittools.SplitMentSum("ZL",details[m][5], businessDate, "All", DataConvert.toDouble(details[m][4]), "0",tx,details[m][1]);                    //全额扣费
										}else if("8".equals(strs3[0])){
											umsplittools.SplitMentSum("ZL",details[m][5], businessDate, "DCAll", DataConvert.toDouble(details[m][4]), "0",tx,details[m][1]);                    //代偿计划扣费
										}else{
											throw new Exception("未配置有效的代扣模式:" + strs3[0]);
										}
										String deductFlag="1";
										// When other details of the same deduction are still
										// pending, the main flag becomes 5 instead of 1.
										if(isProvision > 1)
											deductFlag = "5"; //若为5则代表超时，需自动查询
										
										sSql[0] = "update third_deduct_detail set deductflag = '1',tallystatus = '1' where orderno = '"+details[m][0]+"' ";               //将扣款明细表该笔的状态改为扣款成功,入账成功
										// Counters are rebuilt from the values read above. With
										// paysuccessrecords 3, paysuccessamount 200 and an amount
										// of 50, this writes 4 and 250, and returnrecords also
										// goes up by one.
										sSql[1] = "update third_deduct_batch set paysuccessrecords = "+(DataConvert.toInt(batchstr[0])+1)+ ","    //将扣款批次表的支付成功笔数+1,支付成功总金额累加,返回笔数+1
												+ "paysuccessamount = "+DBFunction.add(batchstr[1],details[m][4])+",returnrecords = '"+(DataConvert.toInt(batchstr[2])+1)+"' "
												+ "where batchno = '"+details[m][3]+"'" ;
										// Both the deducted total and the accounted total of the
										// main row grow by the detail amount, and accflag is set
										// to 1.
										sSql[2] = "update third_deduct set deducttotalamt = "+DBFunction.add(ddt_tradeamount,details[m][4])+"," //将扣款主表中扣款总金额累加,入账总金额累加
												+ "acctotalamt = "+DBFunction.add(ddt_acctotalamt,details[m][4])+",deductflag = '"+deductFlag+"',accflag = '1' where serialno = '"+details[m][1]+"'" ;
										
									}else if (!"RC30".equals(smap.get("respCode"))) {	//返回码不是RC00也不是RC30(处理中),扣款失败,需要更新对应表
										String deductFlag="0";
										if(isProvision > 1)
											deductFlag = "5"; //若为5则代表超时，需自动查询
										
										String failDesc = smap.get("respDesc");
										// The reply description is bound as a parameter, and
										// String.valueOf turns a missing respDesc into the text
										// null.
										PreparedStatement failPs = tx.prepareStatement("update third_deduct_detail set failreason = ? where orderno = ?");
										try{
											failPs.setString(1, String.valueOf(failDesc));
											failPs.setString(2, details[m][0]);
											failPs.executeUpdate();
										}finally{
											failPs.close();
										}
										// A failure marks the detail 2 and adds one returned
										// record to the batch without touching the success counts.
										sSql[0] = "update third_deduct_detail set deductflag = '2' " //将扣款明细表对应的该笔状态改为扣款失败
												+ "where orderno = '"+details[m][0]+"' ";
										sSql[1] = "update third_deduct_batch set returnrecords = '"+(DataConvert.toInt(batchstr[2])+1)+"' " //将扣款批次表对应的该笔批次的返回数量+1
												+ "where batchno = '"+details[m][3]+"' ";
										sSql[2]="update third_deduct set deductflag = '"+deductFlag+"' where serialno = '"+details[m][1]+"'";
									}
									
									new DBAction().executeUpdate(sSql, tx);
									
									// When this was the last pending detail and a final code came
									// back, the main flag is recomputed from all its details. Any
									// detail in state 1 gives 1, otherwise the flag is 0, and this
									// overrides the flag just written.
									if(isProvision <= 1 && !"RC30".equals(smap.get("respCode"))){
										flag = 0;
										String flags[] = new DBAction().executeSearch("select deductflag from third_deduct_detail where orgorderno='"+details[m][1]+"'",tx);
										//若有扣款成功的流水号，则提交sql然后进行登记还款计划
										for(String deductflag:flags){
											if(deductflag.equals("1")){
												flag=1;
												new DBAction().executeUpdate("update third_deduct set deductflag='1' where serialno='"+details[m][1]+"'",tx);//将状态更新为扣款成功
												break;
											}
										}
										if(flag==0){
											new DBAction().executeUpdate("update third_deduct set deductflag='0' where serialno='"+details[m][1]+"'",tx);//将状态更新为扣款失败
										}
										// Modes 6 and 8 set both fine flags on the loan balance,
										// and after that the last term's fine is recalculated with
										// the current deduct date.
										if("6".equals(strs3[0]) || "8".equals(strs3[0])){
											//更新最后一期是否收罚息的标志
											new DBAction().executeUpdate("update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = '"+details[m][5]+"'",tx);
										}
										OfterCalcLastDayFine ofcd = new OfterCalcLastDayFine();
										ofcd.ofterCalc(details[m][5],businessDate,arrStr2[0],tx);//重新计算并更新最后一期的罚息
									}
								}
							}
							// Commits this detail's work, while an exception anywhere above rolls
							// it back, logs the order number and moves on to the next detail.
							tx.commit();
						}catch(Exception e){
							tx.rollback();
							System.out.println("发送证联异常,流水号："+details[m][0]+"异常原因:"+e);
							continue;
						}
					}
					// A further commit after the batch's details, each of which was already
					// committed or rolled back.
					tx.commit();
				}
			}
			return null;
		}
	}
}
