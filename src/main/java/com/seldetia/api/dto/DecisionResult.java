/*
 * Turns a decision-engine reply, given as org.json objects, into a DecisionResult and stores the
 * embedded decision response. It writes a main DECISIONRESPONSE row plus child rows for selected
 * products, score models and their characteristics, rule decisions, simple amount results and
 * applicant results, all linked by the main row's serial number. The two JSON constructors copy
 * the header fields, parse DECISION_RESPONSE with fastjson and call saveDecisionResult, which runs
 * its statements on one connection with auto-commit off and commits once at the end. That
 * connection is either the caller's Transaction or one it opens and closes itself. Each save marks
 * earlier rows for the same application and engine node as not recent before inserting the new
 * one, and the query methods read back only rows flagged recent.
 */
package com.seldetia.api.dto;

import com.alibaba.fastjson.JSON;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 决策返回报文
 */
public class DecisionResult {
	private String RETCODE;				//返回码
	private String RETMSG;				//返回描述
	private String SYSTEM_ID;		//调用方系统标识
	private String APPLY_ID;			//业务标识							
	private String TRADE_ID;			//交易标识
	/**
	 * Read by saveDecisionResult and updateIsSysVeto to choose the node-specific steps, and bound
	 * both into the main row and into the isrecent reset, so it has to hold its final value before
	 * any save runs.
	 */
	private String ENGINE_NODE;		//引擎节点
	private String INVOKE_TYPE;		//调用类型							
	private String CALL_BACK_PROGRAM;	//回调程序
	private String DECISION_ID;		//决策标识		
	/**
	 * Fastjson-parsed body of DECISION_RESPONSE. It stays null when that entry is empty, and in
	 * that case the constructors save nothing.
	 */
	private DecisionResponse DecisionResponse;

	/**
	 * Builds the header from the reply and, if DECISION_RESPONSE is present, saves it on a
	 * connection that saveDecisionResult opens, commits and closes itself. A false result from the
	 * save becomes an Exception, so a constructed object means the save either committed or was
	 * not needed.
	 */
	public DecisionResult(JSONObject jsonObject,JSONObject sysObject) throws Exception{
			this.RETCODE = JSONVAL.getString("RETCODE", jsonObject);
			this.RETMSG = JSONVAL.getString("RETMSG", jsonObject);
			this.TRADE_ID = JSONVAL.getString("TRADE_ID", jsonObject);
			// APPLY_ID and ENGINE_NODE are filled before the save call below because
			// saveDecisionResult reads ENGINE_NODE from the field and receives APPLY_ID as the
			// application serial. With INVOKE_TYPE "SYN" in sysObject both come from sysObject;
			// otherwise they come from the reply.
			if("SYN".equals(DataConvert.toString(sysObject.getString("INVOKE_TYPE")))){
				this.APPLY_ID = DataConvert.toString(sysObject.getString("APPLY_ID"));
				this.ENGINE_NODE = DataConvert.toString(sysObject.getString("ENGINE_NODE"));
			}else{
				this.APPLY_ID = JSONVAL.getString("APPLY_ID", jsonObject);
				this.ENGINE_NODE = JSONVAL.getString("ENGINE_NODE", jsonObject);		
			}
			
			this.CALL_BACK_PROGRAM = JSONVAL.getString("CALL_BACK_PROGRAM", jsonObject);
			this.DECISION_ID = JSONVAL.getString("DECISION_ID", jsonObject);
			// When DECISION_RESPONSE is empty nothing is parsed or stored, the header fields are
			// still set, and DecisionResponse stays null.
			if(!"".equals(JSONVAL.getString("DECISION_RESPONSE", jsonObject))){
				this.DecisionResponse = JSON.parseObject(JSONVAL.getString("DECISION_RESPONSE", jsonObject), com.seldetia.api.dto.DecisionResponse.class);
				// The whole reply text, not only DECISION_RESPONSE, is what ends up in the
				// attribute and decisionresult columns. Passing null as the transaction makes
				// saveDecisionResult open its own connection.
				if(!saveDecisionResult(DecisionResponse,APPLY_ID, jsonObject.toString(),null)){
					throw new Exception("决策返回结果保存失败");
				}
			}
		
	}
	/**
	 * Same mapping as the two-argument constructor, but the save runs on the caller's Transaction.
	 * saveDecisionResult commits or rolls back that connection itself, so any uncommitted work the
	 * caller already did on it is committed or undone together with the decision rows.
	 */
	public DecisionResult(JSONObject jsonObject,JSONObject sysObject,Transaction Sqlca) throws Exception{
		this.RETCODE = JSONVAL.getString("RETCODE", jsonObject);
		this.RETMSG = JSONVAL.getString("RETMSG", jsonObject);
		this.TRADE_ID = JSONVAL.getString("TRADE_ID", jsonObject);
		if("SYN".equals(DataConvert.toString(sysObject.getString("INVOKE_TYPE")))){
			this.APPLY_ID = DataConvert.toString(sysObject.getString("APPLY_ID"));
			this.ENGINE_NODE = DataConvert.toString(sysObject.getString("ENGINE_NODE"));
		}else{
			this.APPLY_ID = JSONVAL.getString("APPLY_ID", jsonObject);
			this.ENGINE_NODE = JSONVAL.getString("ENGINE_NODE", jsonObject);		
		}
		
		this.CALL_BACK_PROGRAM = JSONVAL.getString("CALL_BACK_PROGRAM", jsonObject);
		this.DECISION_ID = JSONVAL.getString("DECISION_ID", jsonObject);
		if(!"".equals(JSONVAL.getString("DECISION_RESPONSE", jsonObject))){
			this.DecisionResponse = JSON.parseObject(JSONVAL.getString("DECISION_RESPONSE", jsonObject), com.seldetia.api.dto.DecisionResponse.class);
			// By the time this throws, saveDecisionResult has already attempted a rollback on the
			// caller's connection.
			if(!saveDecisionResult(DecisionResponse,APPLY_ID, jsonObject.toString(),Sqlca)){
				throw new Exception("决策返回结果保存失败");
			}
		}
		
	}
	 
	/**
	 * Leaves every field null. The query methods need no field state, but before a direct call to
	 * saveDecisionResult the header fields, ENGINE_NODE above all, have to be set through the
	 * setters.
	 */
	public DecisionResult(){
		
	}
	/**
	 * 保存决策引擎返回结果至库中
	 * @param decisionResponse
	 * @param FlowNo
	 * @param resultJson
	 * @param sql
	 * @return
	 */
	public boolean saveDecisionResult(com.seldetia.api.dto.DecisionResponse decisionResponse,String FlowNo,String resultJson,Transaction sql){
		// Writes the response in a fixed order on one connection: reset the current flag, insert
		// the main row, run the engine-node-specific updates, insert the child rows that point at
		// the main serial, then commit once. The result is true only after that commit. A null
		// response, or any exception during the work, gives false instead of a thrown exception.
		boolean bool = false;
		// True only when this method opened the connection itself. Only then is the connection
		// closed at the end, so a caller's Transaction stays open.
		boolean isInnerConn =  false;
		// Scores of the main applicant, product score level and risk flag picked up for certain
		// engine nodes. A value left empty means that column is not written.
		String creditScore2="";
		String FraudScore2="";
		String creditScore1="";
		String FraudScore1="";
		String ProdScoreLev="";
		String riskflag="";
		// There are two nested tries. The inner one rolls back on any Exception. The outer one
		// catches whatever escapes that handler, including a failure inside the rollback block, so
		// failures always surface through the return value.
		try{
		try{
			// A null response skips all database work and returns false without opening a
			// connection.
			if(decisionResponse!=null){
				if(sql == null){
					sql = StringTools.getSqlca();
					isInnerConn=true; //代表是内部 需要自行控制事务
				}
				// Auto-commit is turned off for a caller's connection too, so every statement
				// below on this connection, including those in the helper save methods, waits for
				// the single commit near the end.
				sql.conn.setAutoCommit(false);
				// 先当该决策流水状态更新为非正在使用
				updateWithParams(sql, " update decisionresponse d set d.isrecent = '0' where d.applyserialno = ? and d.enginenode = ?  ", FlowNo, ENGINE_NODE);
				
				// One timestamp serves as INPUTTIME for the main row. Each child save takes its
				// own.
				String systemTime = DateTools.getCurrentOSTime();	//登记时间
				// Serial of the new main row. It is passed to every child save below as their
				// DECISIONRESPONSESERIALNO link, and to updateIsSysVeto.
				String serialno = DBFunction.getSerialNo("DECISIONRESPONSE","serialno",sql);	//获取流水号
				String strname = "";//属性1  (分段存入大对象字段)以后round一样
				String strname2= "";//属性2
				String strname3= "";//属性3
				String strname4= "";//属性4	
				String strname5= "";//属性5	
				String strname6= "";//属性6
				// Splits the full reply across six attribute columns of about 2000 units each. The
				// branch is chosen by the length of getBytes() in the platform default charset.
				// Each cut uses substringByBytes, where a character below U+0100 counts one unit
				// and any other counts two, and each later piece is the longer prefix minus the
				// characters already taken. Example: an ASCII reply of 5000 bytes takes the third
				// branch and yields characters 0 to 1999, 2000 to 3999 and 4000 to 4999.
				if(resultJson.getBytes().length <=  2000){
					strname = substringByBytes(resultJson,2000);
				}else if(resultJson.getBytes().length > 2000 && resultJson.getBytes().length <=  4000){
					strname = substringByBytes(resultJson,2000);
					strname2 = substringByBytes(resultJson,4000).substring(strname.length());
				}else if(resultJson.getBytes().length > 4000  && resultJson.getBytes().length <=  6000){
					strname = substringByBytes(resultJson,2000);
					strname2 = substringByBytes(resultJson,4000).substring(strname.length());
					strname3 = substringByBytes(resultJson,6000).substring((strname+strname2).length());
				}else if(resultJson.getBytes().length > 6000  && resultJson.getBytes().length <=  8000){
					strname = substringByBytes(resultJson,2000);
					strname2 = substringByBytes(resultJson,4000).substring(strname.length());
					strname3 = substringByBytes(resultJson,6000).substring((strname+strname2).length());
					strname4 = substringByBytes(resultJson,8000).substring((strname+strname2+strname3).length());
				}else if(resultJson.getBytes().length > 8000  && resultJson.getBytes().length <=  10000){
					strname = substringByBytes(resultJson,2000);
					strname2 = substringByBytes(resultJson,4000).substring(strname.length());
					strname3 = substringByBytes(resultJson,6000).substring((strname+strname2).length());
					strname4 = substringByBytes(resultJson,8000).substring((strname+strname2+strname3).length());
					strname5 = substringByBytes(resultJson,10000).substring((strname+strname2+strname3+strname4).length());
				}else{
					// Above 10000 bytes the sixth piece ends at 12000 units. Text beyond that goes
					// into no attribute column, though the whole reply is still bound to
					// decisionresult below.
					strname = substringByBytes(resultJson,2000);
					strname2 = substringByBytes(resultJson,4000).substring(strname.length());
					strname3 = substringByBytes(resultJson,6000).substring((strname+strname2).length());
					strname4 = substringByBytes(resultJson,8000).substring((strname+strname2+strname3).length());
					strname5 = substringByBytes(resultJson,10000).substring((strname+strname2+strname3+strname4).length());
					strname6 = substringByBytes(resultJson,12000).substring((strname+strname2+strname3+strname4+strname5).length());
				}
				
				// The statement has 43 columns and 43 placeholders. The bind indexes below follow
				// this column order, so adding a column means changing the list, a placeholder and
				// the indexes together.
				String sSql = "insert into DECISIONRESPONSE "+
					"(SERIALNO, applyserialno, RISKSCORERESULT, FINALRESULT, graduateyear, FINALCREDITAMT, "+
					"telinvestflag, EXCEPTIONCODE,EXCEPTIONPROMPT,INPUTTIME,systemid,tradeid,enginenode,invoketype,"+
					"callbackprogram,decisionid,isrecent,ACCSCCDBMUNS,ACCSCCSHAUNS,NLOANCCINQ6M,"+
					"InvestigateFlag," 	
					+"Attribute1,Attribute2,Attribute3,Attribute4,Attribute5,Attribute6,firstreviewflag,"
					+"housepricetype,personalincomemonthly,creloanbalance,creloanpmt," 
					+"ficreloan,carloanpmt,morloantype,morloanpmt,calcreditamt," 
					+"decisionresult,TelInvestResult,ChnlIsGrdtd,MaxCreditAmt,FicoScoreWanted,CityByWP) values "
					
					+"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, "
					+"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
					+"?, ?, ?, ?, ?,?,?)";
				Object[] objs = null;
				//插入决策主表信息
				PreparedStatement stmt = sql.conn.prepareStatement(sSql);
				stmt.setString(1, serialno);//流水号
				stmt.setString(2, FlowNo);//申请流水号
				stmt.setString(3, decisionResponse.getRiskScoreResult());//风险评估等级
				stmt.setString(4, decisionResponse.getFinalResult());//商家新模型返回的最终的额度等级
				stmt.setString(5, decisionResponse.getGraduateyear());//毕业年份
				// Numeric values from the response are bound as text through DataConvert.toString,
				// here and in the columns from 30 to 37.
				stmt.setString(6, DataConvert.toString(decisionResponse.getFinalCreditAmt()));
				stmt.setString(7, decisionResponse.getTelinvestflag());
				stmt.setString(8, decisionResponse.getExceptionCode());
				stmt.setString(9, decisionResponse.getExceptionPrompt());
				stmt.setString(10, systemTime);
				stmt.setString(11, SYSTEM_ID);
				stmt.setString(12, TRADE_ID);
				stmt.setString(13, ENGINE_NODE);
				stmt.setString(14, INVOKE_TYPE);
				stmt.setString(15, CALL_BACK_PROGRAM);
				stmt.setString(16, DECISION_ID);
				// Marks the new row as current, matching the reset above.
				stmt.setString(17, "1");
				stmt.setString(18, decisionResponse.getaCcsccDbmUns());//信用卡已使用额度
				stmt.setString(19, decisionResponse.getaCcsccShaUns());//信用卡总授信额度
				stmt.setString(20, decisionResponse.getnLoanccInq6M());//近六个月信用卡申请次数
				stmt.setString(21, decisionResponse.getInvestigateFlag());
				stmt.setString(22, strname);
				stmt.setString(23, strname2);
				stmt.setString(24, strname3);
				stmt.setString(25, strname4);
				stmt.setString(26, strname5);
				stmt.setString(27, strname6);
				stmt.setString(28, decisionResponse.getFirstreviewflag());//初步审核是否为A类
				stmt.setString(29, decisionResponse.getHousepricetype());//房价类型
				stmt.setString(30, DataConvert.toString(decisionResponse.getPersonalIncomeMonthly()));
				stmt.setString(31, DataConvert.toString(decisionResponse.getCreLoanBalance()));
				stmt.setString(32, DataConvert.toString(decisionResponse.getCreLoanPMT()));
				stmt.setString(33, DataConvert.toString(decisionResponse.getFICreLoan()));
				stmt.setString(34, DataConvert.toString(decisionResponse.getCarLoanPMT()));
				stmt.setString(35, decisionResponse.getMorLoanType());
				stmt.setString(36, DataConvert.toString(decisionResponse.getMorLoanPMT()));
				stmt.setString(37, DataConvert.toString(decisionResponse.getCalCreditAmt()));
				// The complete reply text goes to decisionresult in addition to the attribute
				// pieces.
				stmt.setString(38, resultJson);
				stmt.setString(39, decisionResponse.getTelInvestResult());
				stmt.setString(40, decisionResponse.getChnlIsGrdtd());
				// A null or blank MaxCreditAmt is stored as "0". Any other value is stored as
				// given, untrimmed.
				if (decisionResponse.getMaxCreditAmt()!= null && !decisionResponse.getMaxCreditAmt().trim().isEmpty()) {
					stmt.setString(41, decisionResponse.getMaxCreditAmt());
				} else {
					stmt.setString(41, "0");
				}
				stmt.setString(42, decisionResponse.getFicoScoreWanted());
				stmt.setString(43, decisionResponse.getCityByWP());
				// The single row goes through addBatch and executeBatch. Running it before the
				// child inserts means the main row already exists on this connection when they
				// reference its serial.
				stmt.addBatch();	
				stmt.executeBatch();	
				stmt.close();
				
				//若是商家的微粒贷或提额提现，将渠道信息是否毕业存入渠道表
				if("009".equals(ENGINE_NODE) || "010".equals(ENGINE_NODE) || "011".equals(ENGINE_NODE) || "012".equals(ENGINE_NODE) 
						|| "013".equals(ENGINE_NODE) || "014".equals(ENGINE_NODE)){
					System.out.println(">>>>>>>>>>>>>>>>>>>DecisionResult插入渠道表中介是否毕业信息begin>>>>>>>>>>>>");
					// Runs for engine nodes 009 through 014. It takes the channel contact recorded
					// on aheadwill_info for this application and writes the response's ChnlIsGrdtd
					// into the matching sale_channel rows.
					String chnlisgrdtd=DataConvert.toString(decisionResponse.getChnlIsGrdtd());
					// A null value and the literal text "null" both become an empty string before
					// being written to IFGRADUATE.
					if("null".equals(chnlisgrdtd) || chnlisgrdtd == null){
						chnlisgrdtd = "";
					}
					// These start as empty strings, not null. If no aheadwill_info row is found
					// they stay empty, which passes the not-null tests below, so control goes to
					// the company-style update with empty values.
					String CHANNEL_COMPANY = "",CHANNELDEPUTY_NAME="",CHANNELDEPUTY_CERTID="";
					PreparedStatement rsStmt = sql.conn.prepareStatement("select CHANNEL_COMPANY,CHANNELDEPUTY_NAME,CHANNELDEPUTY_CERTID from aheadwill_info where serialno=?");
					rsStmt.setString(1, FlowNo);
					ResultSet rs1 = rsStmt.executeQuery();
					if (rs1.next()){
						CHANNEL_COMPANY = rs1.getString("CHANNEL_COMPANY");
						CHANNELDEPUTY_NAME = rs1.getString("CHANNELDEPUTY_NAME");
						CHANNELDEPUTY_CERTID = rs1.getString("CHANNELDEPUTY_CERTID");
					}
					rs1.close();
					rsStmt.close();
					// The branch depends on which contact fields are null. With no company but a
					// name and id, only the classification 33 channel with the highest channelcode
					// for that contact is updated. With all three present, every classification 32
					// channel matching the company name or the contact pair is updated. Any other
					// combination updates nothing.
					if(CHANNEL_COMPANY == null && CHANNELDEPUTY_NAME != null && CHANNELDEPUTY_CERTID != null){
						System.out.println(">>>>>>>>>>>>>>>>>>>Person>>>>>>>>>>>>");
						PreparedStatement chnlStmt = sql.conn.prepareStatement(" update sale_channel sc set sc.IFGRADUATE = ? where sc.DISTINGUISH = '01' and sc.CHANNELCLASSIFICATION = '33' "+
								" and  sc.channelcode = (select  max(sc1.channelcode) from  sale_channel sc1 where sc1.FIRSTCONTACT = ? and sc1.certid = ? and sc1.DISTINGUISH = '01' "
								+" and sc1.CHANNELCLASSIFICATION = '33')");
						chnlStmt.setString(1, chnlisgrdtd);
						chnlStmt.setString(2, CHANNELDEPUTY_NAME);
						chnlStmt.setString(3, CHANNELDEPUTY_CERTID);
						chnlStmt.executeUpdate();
						chnlStmt.close();
					}else if(CHANNEL_COMPANY != null && CHANNELDEPUTY_NAME != null && CHANNELDEPUTY_CERTID != null){
						System.out.println(">>>>>>>>>>>>>>>>>>>Compony>>>>>>>>>>>>");
						PreparedStatement chnlStmt = sql.conn.prepareStatement(" update sale_channel sc set sc.IFGRADUATE = ? where sc.DISTINGUISH = '01' and sc.CHANNELCLASSIFICATION = '32' "
								+" and (sc.corpname = ? or (sc.FIRSTCONTACT = ? and sc.certid = ? ))");
						chnlStmt.setString(1, chnlisgrdtd);
						chnlStmt.setString(2, CHANNEL_COMPANY);
						chnlStmt.setString(3, CHANNELDEPUTY_NAME);
						chnlStmt.setString(4, CHANNELDEPUTY_CERTID);
						chnlStmt.executeUpdate();
						chnlStmt.close();
					}
					
					System.out.println(">>>>>>>>>>>>>>>>>>>DecisionResult插入渠道表中介是否毕业信息end>>>>>>>>>>>>");

				}
				
				//将复审结果中可能会用到的数据带回授信申请表
				if("013".equals(ENGINE_NODE) || "014".equals(ENGINE_NODE)){
					// Copies the four scores from the applicant whose applicationType is "1". If
					// several match, the last one wins; if none match, the four stay empty and no
					// update runs. A null applicant list throws here and the whole save is rolled
					// back.
					for(int i = 0;i < decisionResponse.getApplicantResult().size(); i++){
						ApplicantResult result = decisionResponse.getApplicantResult().get(i);
						if("1".equals(result.getApplicationType())){//主贷款人
							creditScore1 = result.getCreditScore1();
							FraudScore1 = result.getFraudScore1();
							creditScore2 = result.getCreditScore2();
							FraudScore2 = result.getFraudScore2();
						}
					}
					
					// Builds the SET clause from only the non-empty scores and cuts it at the last
					// comma. Example: with only creditScore1 = "650" the SQL is "update
					// AheadWill_Info set  CreditScore1=? where serialno = ?" with parameters
					// ["650", FlowNo]. The parameter list follows the append order, and FlowNo is
					// added last to match the where clause.
					StringBuilder odSql = new StringBuilder("update AheadWill_Info set ");
					List<String> odParams = new ArrayList<String>();
					boolean flag11 = false;
					if(FraudScore1 != null && !"".equals(FraudScore1)){
						flag11 = true;
						odSql.append(" fraudScore1=?, ");
						odParams.add(FraudScore1);
					}if(creditScore1 != null && !"".equals(creditScore1)){
						flag11 = true;
						odSql.append(" CreditScore1=?, ");
						odParams.add(creditScore1);
					}if(FraudScore2 != null && !"".equals(FraudScore2)){
						flag11 = true;
						odSql.append(" fraudScore2=?, ");
						odParams.add(FraudScore2);
					}if(creditScore2 != null && !"".equals(creditScore2)){
						flag11 = true;
						odSql.append(" CreditScore2=?, ");
						odParams.add(creditScore2);
					}if(flag11){
						String reSql = odSql.toString().substring(0, odSql.toString().lastIndexOf(","));
						odParams.add(FlowNo);
						updateWithParams(sql, reSql+" where serialno = ?", odParams.toArray(new String[0]));
					}
				}
				//存储数据到AI征信查询表
				new SaveInformationFromFico().saveFicoInformationToAi(decisionResponse, FlowNo, ENGINE_NODE, sql);
				
				//将自动化复审返回的产品评分等级存入申请件
				if("013".equals(ENGINE_NODE) || "014".equals(ENGINE_NODE)){
					// Keeps the ProductScoreLevel of the last applicant in the list, whatever its
					// applicationType. A null or empty last value means no update.
					for(int i = 0;i < decisionResponse.getApplicantResult().size(); i++){
						ApplicantResult result = decisionResponse.getApplicantResult().get(i);
						ProdScoreLev = result.getProductScoreLevel();
					}
					// Same trim-at-the-last-comma pattern with a single column, giving "update
					// AheadWill_Info set  ProductScoreLevel=? where serialno = ?".
					StringBuilder odSql2 = new StringBuilder("update AheadWill_Info set ");
					boolean flag22 = false;
					if(ProdScoreLev != null && !"".equals(ProdScoreLev)){
						flag22 = true;
						odSql2.append(" ProductScoreLevel=?, ");
					}
					if(flag22){
					String reSql2 = odSql2.toString().substring(0, odSql2.toString().lastIndexOf(","));
					updateWithParams(sql, reSql2+" where serialno = ?", ProdScoreLev, FlowNo);
					}
				}	
				//将商城自动化反洗钱返回的高风险标示存入申请件
				if("003".equals(ENGINE_NODE)){
					// Only the RiskFlag of the last selected product is kept. For node 003 the
					// product list must not be null, or the save rolls back.
					for(int i = 0; i < decisionResponse.getProductSelected().size(); i++){
						ProductSelected result=decisionResponse.getProductSelected().get(i);
						riskflag=result.getRiskFlag();
					}	
					StringBuilder odSql3 = new StringBuilder("update AheadWill_Info set ");
					boolean flag33 = false;
					if(riskflag != null && !"".equals(riskflag)){
						flag33 = true;
						odSql3.append(" RiskFlag=?, ");
					}
					if(flag33){
					String reSql3 = odSql3.toString().substring(0, odSql3.toString().lastIndexOf(","));
					updateWithParams(sql, reSql3+" where serialno = ?", riskflag, FlowNo);
					}
				}
				//将自动化报告中最近六个月的信用卡查询次数信息存入，授信申请表
				if("002".equals(ENGINE_NODE)){
					sql.equals("update business_apply set QueryNum='"+decisionResponse.getnLoanccInq6M()+"', CREDITLIMITAMOUNTSUM='"+decisionResponse.getaCcsccDbmUns()+"',"
							+ "USEDCREDITLIMITAMOUNTSUM='"+decisionResponse.getaCcsccDbmUns()+"'"
							+ " where serialno='"+FlowNo+"' "
							+ " and QueryNum is null ");
				}
				// 插入选中产品表
				List<ProductSelected> ProductSelected = decisionResponse.getProductSelected();
				// Each child list is saved only when non-empty. A null list from one of these
				// getters throws, and the whole save is rolled back.
				if(ProductSelected.size() > 0){
					this.saveProductSelected(ProductSelected, FlowNo, serialno, sql);
				}
				// 插入子寻信息表
				List<ScoreModelReturnInfo> ScoreModelReturnInfo = decisionResponse.getScoreModelReturnInfo();
				if(ScoreModelReturnInfo.size() > 0){
					this.saveScoreModelReturnInfo(ScoreModelReturnInfo, FlowNo, serialno, sql);
				}
				// 插入规则决策信息表
				List<RuleDecision> RuleDecision  = decisionResponse.getRuleDecision();
				if(RuleDecision.size() > 0){
					// Rule rows are inserted first, then updateIsSysVeto may flag the main row.
					// Both use the main serial.
					this.saveRuleDecision(RuleDecision, FlowNo, serialno, sql);		
					this.updateIsSysVeto(RuleDecision, serialno, sql);
				}
				// 插入简单额度定价结果表
				List<SimpleAmtCalResult> SimpleAmtCalResult = decisionResponse.getSimpleAmtCalResult();
				if(SimpleAmtCalResult.size() > 0){
					this.saveSimpleAmtCalResult(SimpleAmtCalResult, FlowNo, serialno, sql);
				}
				// 插入申请件结果表
				List<ApplicantResult> ApplicantResult = decisionResponse.getApplicantResult();
				// This list is checked for null rather than for size; saveApplicantResult skips an
				// empty list itself.
				if(ApplicantResult != null){
					this.saveApplicantResult(ApplicantResult, FlowNo, serialno, sql);
				}
				// The single commit for everything above. Auto-commit is restored only on this
				// success path.
				sql.conn.commit();
				sql.conn.setAutoCommit(true);
				bool = true;//正常插入跳出
			}
			
		}catch(Exception e){
			try {
				// Undoes every statement since auto-commit was turned off. If getSqlca itself
				// failed, sql is still null here, and the resulting exception is absorbed by the
				// outer catch.
				sql.conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			bool = false;
			e.printStackTrace();
		}
		}catch(Throwable t){
			// 回滚时的其余异常不再抛出，按保存失败返回
		}
		// Closes only a connection this method opened. A caller's Transaction is left open for the
		// caller to manage.
		if(sql != null && isInnerConn){		
			try {
				sql.conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return bool;
	}

	/**
	 * Binds every value as a string at positions 1, 2, and so on, in array order, so callers pass
	 * values in placeholder order. The statement is closed even when executeUpdate throws, and the
	 * SQLException still reaches the caller's rollback handling.
	 */
	private static void updateWithParams(Transaction sql, String sSql, String... params) throws SQLException {
		PreparedStatement ps = sql.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	
	/**
	 * 查询最新的决策返回结果
	 * @return
	 * @throws Exception 
	 */
	public DecisionResponse queryDecisionresponse(Transaction sql, String FlowNo,String ENGINE_NODE) throws Exception{
		// Reads the current row for this application and engine node and copies back only the
		// eleven listed columns. Only the first row is used. With no match, an empty
		// DecisionResponse is returned rather than null.
		DecisionResponse odresponse = new DecisionResponse();
		ASResultSet rs = sql.getASResultSet(" select * from decisionresponse d where isrecent = '1' and d.applyserialno = '"+FlowNo+"' and d.enginenode = '"+ENGINE_NODE+"' ");
		if(rs.next()){
			odresponse.setSerialno(DataConvert.toString(rs.getString("Serialno")));
			odresponse.setRiskScoreResult(DataConvert.toString(rs.getString("RISKSCORERESULT")));
			odresponse.setFinalResult(DataConvert.toString(rs.getString("FINALRESULT")));
			odresponse.setAmtCalcSolution(DataConvert.toString(rs.getString("AMTCALCSOLUTION")));
			odresponse.setFinalCreditAmt(DataConvert.toDouble(rs.getString("FINALCREDITAMT")));
			odresponse.setResidenceFlag(DataConvert.toString(rs.getString("RESIDENCEFLAG")));
			odresponse.setExceptionCode(DataConvert.toString(rs.getString("EXCEPTIONCODE")));
			odresponse.setExceptionPrompt(DataConvert.toString(rs.getString("EXCEPTIONPROMPT")));
			odresponse.setaCcsccDbmUns(DataConvert.toString(rs.getString("ACcsccDbmUns")));
			odresponse.setaCcsccShaUns(DataConvert.toString(rs.getString("ACcsccShaUns")));
			odresponse.setnLoanccInq6M(DataConvert.toString(rs.getString("NLoanccInq6M")));
		}
		rs.close();
		return odresponse;
	}
	
	/**
	 * 查询申请件最新的决策返回结果
	 * @return
	 * @throws Exception 
	 */
	public DecisionResponse queryNewestDecisionresponse(Transaction sql, String FlowNo) throws Exception{
		// Picks the largest engine node among 009, 010, 012, 013 and 014 that has a current row
		// for the application. The max compares text, so with current rows for 010 and 013 it
		// chooses 013. Node 011 is not in the list.
		ASResultSet rs = sql.getASResultSet(" select max(enginenode) as enginenode from decisionresponse d where isrecent = '1' and d.applyserialno = '"+FlowNo+"' and enginenode in ('009','010','012','013','014')");
		String engineNode="";
		if(rs.next()){
			engineNode=DataConvert.toString(rs.getString("enginenode"));
		}
		rs.close();
		// Delegates to queryDecisionresponse, so the result is the current response for that node,
		// or an empty DecisionResponse when none matched.
		return queryDecisionresponse(sql,FlowNo,engineNode);	//返回最新一笔决策返回结果
	}
	
	//获取申请件中选中的产品
	public List<ProductSelected> getProductSelected(Transaction sql, String FlowNo, String ENGINE_NODE) throws Exception{
		// Joins products to the current decisions of this application from engine nodes 002 and
		// 003. The result holds one entry per matching product row, in the order the database
		// returns them.
		List<ProductSelected> psList = new ArrayList<ProductSelected>();
		
		ASResultSet rs = sql.getASResultSet(" select p.* from decisionresponse d,productselected p where p.decisionresponseserialno = d.serialno and d.isrecent = '1' " 
				+" and d.applyserialno = '"+FlowNo+"' and d.enginenode in ('"+"002"+"','"+
					"003"+"') ");
		while(rs.next()){
			ProductSelected ps = new ProductSelected();
			ps.setSerialno(DataConvert.toString(rs.getString("Serialno")));
			ps.setPrimaryProduct(DataConvert.toString(rs.getString("PRIMARYPRODUCT")));
			ps.setProductCode(DataConvert.toString(rs.getString("PRODUCTCODE")));
			ps.setEntryFlag(DataConvert.toString(rs.getString("ENTRYFLAG")));
			ps.setLoanAmt(DataConvert.toDouble(rs.getString("LOANAMT")));
			ps.setLoanterm(DataConvert.toString(rs.getString("LOANTERM")));
			ps.setRiskScoreLevel(DataConvert.toString(rs.getString("RiskScoreLevel")));
			ps.setNewRiskLevel(DataConvert.toString(rs.getString("NEWRISKLEVEL")));
			psList.add(ps);
		}
		rs.close();
		return psList;
	}
	
	//获取最新返回数据中所选产品的评分等级
	public String queryProductScoreLevel(Transaction sql, String FlowNo, String ENGINE_NODE,String productcode) throws Exception{
		String scoreLevel="";
		// The min over riskscorelevel compares text, so for levels "B" and "A" on the same product
		// code it returns "A".
		scoreLevel = DataConvert.toString(sql.getString(" select min(p.riskscorelevel) from decisionresponse d,productselected p where p.decisionresponseserialno = d.serialno and d.isrecent = '1' "
				+" and d.applyserialno = '"+FlowNo+"' and d.enginenode = '"+ENGINE_NODE+"' and p.productcode = '"+productcode+"' "));
		
		
		return scoreLevel;
	}
	
	//获取最近一次简单额度的返回结果
	public List<SimpleAmtCalResult> getSimpleAmtCalResult(Transaction sql, String FlowNo, String ENGINE_NODE) throws Exception{
		List<SimpleAmtCalResult> calList = new ArrayList<SimpleAmtCalResult>();
		
		ASResultSet rs = sql.getASResultSet(" select p.* from decisionresponse d,SimpleAmtCalResult p where p.decisionresponseserialno = d.serialno and d.isrecent = '1' "
				+" and d.applyserialno = '"+FlowNo+"' and d.enginenode = '"+ENGINE_NODE+"' ");
		while(rs.next()){
			SimpleAmtCalResult sac = new SimpleAmtCalResult();
			sac.setPrimaryProduct(DataConvert.toString(rs.getString("PRIMARYPRODUCT")));
			sac.setProductCode(DataConvert.toString(rs.getString("PRODUCTCODE")));
			sac.setLoanAmt(DataConvert.toDouble(rs.getString("LOANAMT")));
			sac.setMaxLoanAmt(DataConvert.toDouble(rs.getString("MAXLOANAMT")));
			sac.setLoanterm(DataConvert.toString(rs.getString("LOANTERM")));// LOANTERM
			calList.add(sac);
		}
		rs.close();
		return calList;
	}
	//-------查询最后一次决策返回的规则决策结果说明
	public List<RuleDecision> getRuleDecision(Transaction sql, String FlowNo, String ENGINE_NODE) throws Exception{
		// Rule rows of the current decision for this application and node. Serials, objectlistid
		// and input time are not read back.
		List<RuleDecision> ruleList = new ArrayList<RuleDecision>();
		ASResultSet rs = sql.getASResultSet(" select p.* from decisionresponse d,RuleDecision p where p.decisionresponseserialno = d.serialno and d.isrecent = '1' "
				+" and d.applyserialno = '"+FlowNo+"' and d.enginenode = '"+ENGINE_NODE+"' ");
		while(rs.next()){
			RuleDecision rd = new RuleDecision();
			rd.setRuleDecisionIndex(DataConvert.toString(rs.getString("RULEDECISIONINDEX")));
			rd.setRuleCode(DataConvert.toString(rs.getString("RULECODE")));
			rd.setRuleType(DataConvert.toString(rs.getString("RULETYPE")));
			rd.setRuleName(DataConvert.toString(rs.getString("RuleName")));
			rd.setRuleDecisionResult(DataConvert.toString(rs.getString("RuleDecisionResult")));
			rd.setReasonCode(DataConvert.toString(rs.getString("ReasonCode")));
			rd.setRuleTriggerReason(DataConvert.toString(rs.getString("RuleTriggerReason")));
			rd.setRulesetName(DataConvert.toString(rs.getString("RulesetName")));
			rd.setRulesetCode(DataConvert.toString(rs.getString("RulesetCode")));
			rd.setRuleSeverityLevel(DataConvert.toString(rs.getString("RuleSeverityLevel")));
			ruleList.add(rd);
		}
		rs.close();
		return ruleList;
	}
	
	
	//------------封装子模型信息  根据申请表数据查询
	public List<ScoreModelReturnInfo> getScoreModelReturnInfo(Transaction sql, String FlowNo, String ENGINE_NODE) throws Exception{
		// For each current score-model row, its characteristics are loaded by a further query
		// keyed on that row's SerialNo, so n model rows cost n + 1 queries. The outer result set
		// stays open while each inner query runs on the same Transaction.
		List<ScoreModelReturnInfo> scInfoList = new ArrayList<ScoreModelReturnInfo>();
		ASResultSet rs = sql.getASResultSet(" select p.* from decisionresponse d,ScoreModelReturnInfo p where p.decisionresponseserialno = d.serialno and d.isrecent = '1' "
				+" and d.applyserialno = '"+FlowNo+"' and d.enginenode = '"+ENGINE_NODE+"' ");
		while(rs.next()){
			ScoreModelReturnInfo smi = new ScoreModelReturnInfo();
			smi.setAssociationID(DataConvert.toString(rs.getString("AssociationID")));
			smi.setScoreModelName(DataConvert.toString(rs.getString("ScoreModelName")));
			smi.setScoreModelID(DataConvert.toString(rs.getString("ScoreModelID")));
			smi.setVersionID(DataConvert.toString(rs.getString("VersionID")));
			smi.setFinalScore(DataConvert.toDouble(rs.getString("FinalScore")));
			smi.setScoreDateTime(DataConvert.toString(rs.getString("ScoreDateTime")));
			smi.setRawScore(DataConvert.toDouble(rs.getString("RawScore")));
			smi.setInitialScore(DataConvert.toDouble(rs.getString("InitialScore")));
			smi.setUnexpectedCount(DataConvert.toString(rs.getString("UnexpectedCount")));
			smi.setCharacteristicCount(DataConvert.toString(rs.getString("CharacteristicCount")));
			smi.setScoredCharacteristic(this.getScoredCharacteristic
					(sql, DataConvert.toString(rs.getString("SerialNo"))));		
			scInfoList.add(smi);
		}
		rs.close();
		return scInfoList;
	}
	
	//-------------封装子信息明细
	public List<ScoredCharacteristic> getScoredCharacteristic
		(Transaction sql,String characteristicCount) throws Exception{
		// The characteristicCount argument is compared with scoremodelreturninfoserialno;
		// getScoreModelReturnInfo passes the parent row's SerialNo here.
		List<ScoredCharacteristic> charList = new ArrayList<ScoredCharacteristic>();
		ASResultSet rs = sql.getASResultSet(" select p.* from ScoredCharacteristic p where p.scoremodelreturninfoserialno =  '"+characteristicCount+"' ");
		while(rs.next()){
			ScoredCharacteristic sc = new ScoredCharacteristic();
			sc.setCharacteristicName(DataConvert.toString(rs.getString("CharacteristicName")));
			sc.setCharacteristicValue(DataConvert.toString(rs.getString("CharacteristicValue")));
			sc.setMappedFieldName(DataConvert.toString(rs.getString("MappedFieldName")));
			sc.setCharacteristic(DataConvert.toString(rs.getString("Characteristic")));
			sc.setBinLabel(DataConvert.toString(rs.getString("BinLabel")));
			sc.setBaselineScore(DataConvert.toDouble(rs.getString("BaselineScore")));
			sc.setPartialScore(DataConvert.toDouble(rs.getString("PartialScore")));
			sc.setMaxBinScore(DataConvert.toDouble(rs.getString("MaxBinScore")));
			sc.setUnexpectedValueFlag(DataConvert.toString(rs.getString("UnexpectedValueFlag")));
			charList.add(sc);
		}
		rs.close();
		return charList;
	}
	
	//---------------存储decisionResult相关数据到数据库
	/**
	 * 	插入被洗钱实体_选中产品表
	 * @param ProductSelected
	 * @param FlowNo
	 * @param serialno
	 * @param sql
	 * @throws Exception
	 */
	public void saveProductSelected(List<ProductSelected> ProductSelected, String FlowNo, String serialno, Transaction sql) throws Exception {
		// Builds one batch. Each non-null element draws its own PRODUCTSELECTED serial and is
		// added only when that serial and FlowNo are non-empty and the decision serial is not
		// empty. Null elements are logged and skipped. All elements share one INPUTTIME, and
		// nothing reaches the database until executeBatch after the loop.
		if(ProductSelected.size() > 0){
			String tablename="PRODUCTSELECTED";
			String systemtime= "";
			systemtime = DateTools.getCurrentOSTime();//获取交易处理日期和时间
			String sql1 = "insert into PRODUCTSELECTED "
					+ "(SERIALNO, APPLYSERIALNO, PRIMARYPRODUCT, PRODUCTCODE, ENTRYFLAG, INPUTTIME, LOANAMT, LOANTERM, RISKSCORELEVEL, DECISIONRESPONSESERIALNO,NewRiskLevel,RiskFlag,MAXLOANAMT) values "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
			PreparedStatement stm = null;// 申明PrepareStatement对象
			stm = sql.conn.prepareStatement(sql1);
			for(int i=0;i<ProductSelected.size();i++){
				ProductSelected odProductSelected = ProductSelected.get(i);
				if(odProductSelected != null){
					String psSerialno =DBFunction.getSerialNo(tablename, "Serialno", sql);
					if(psSerialno != null && !"".equals(psSerialno) && FlowNo != null && !"".equals(FlowNo) && !"".equals(serialno)){
						stm.setString(1, psSerialno);
						stm.setString(2, FlowNo);
						stm.setString(3, odProductSelected.getPrimaryProduct());
						stm.setString(4, odProductSelected.getProductCode());
						stm.setString(5, odProductSelected.getEntryFlag());
						stm.setString(6, systemtime);
						// LoanAmt and MaxLoanAmt are bound as text through DataConvert.toString.
						stm.setString(7, DataConvert.toString(odProductSelected.getLoanAmt()));
						stm.setString(8, odProductSelected.getLoanterm());
						stm.setString(9, odProductSelected.getRiskScoreLevel());
						stm.setString(10, serialno);
						stm.setString(11, odProductSelected.getNewRiskLevel());
						stm.setString(12, odProductSelected.getRiskFlag());
						stm.setString(13, DataConvert.toString(odProductSelected.getMaxLoanAmt()));
						stm.addBatch();
					}
				}else
					System.out.println("APPLY_ID为"+FlowNo+"的数据中，集合中的"+tablename+"对象为空");
			}
			stm.executeBatch();
			stm.close();
		}
	}
	
	/**
	 * 	插入被洗钱实体_子寻信息表
	 * @param ScoreModelReturnInfo
	 * @param FlowNo
	 * @param serialno
	 * @param sql
	 * @throws Exception
	 */
	public void saveScoreModelReturnInfo
		(List<ScoreModelReturnInfo> ScoreModelReturnInfo,
			String FlowNo,String serialno,Transaction sql) throws Exception {
		// Same batch pattern as saveProductSelected, except that each accepted model row's
		// characteristics are saved at once, with that row's new serial as their parent link.
		if(ScoreModelReturnInfo.size() > 0){
			String tablename="ScoreModelReturnInfo";
			String systemtime= "";
			systemtime = DateTools.getCurrentOSTime();//获取交易处理日期和时间
			String sql1 = "insert into ScoreModelReturnInfo "
					+ "(SERIALNO, APPLYSERIALNO, ASSOCIATIONID, SCOREMODELNAME, SCOREMODELID, VERSIONID, FINALSCORE,"
					+ " SCOREDATETIME, RAWSCORE, INITIALSCORE, UNEXPECTEDCOUNT, CHARACTERISTICCOUNT, DECISIONRESPONSESERIALNO, INPUTTIME) values "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement stm = null;// 申明PrepareStatement对象
			stm = sql.conn.prepareStatement(sql1);
			for(int i = 0;i < ScoreModelReturnInfo.size();i++){
				ScoreModelReturnInfo odScoreModelReturnInfo = ScoreModelReturnInfo.get(i);
				if(odScoreModelReturnInfo != null){
					String psSerialno =DBFunction.getSerialNo(tablename, "Serialno", sql);
					if(psSerialno != null && !"".equals(psSerialno) && FlowNo != null && !"".equals(FlowNo) && !"".equals(serialno)){
						stm.setString(1, psSerialno);
						stm.setString(2, FlowNo);
						stm.setString(3, odScoreModelReturnInfo.getAssociationID());
						stm.setString(4, odScoreModelReturnInfo.getScoreModelName());
						stm.setString(5, odScoreModelReturnInfo.getScoreModelID());
						stm.setString(6, odScoreModelReturnInfo.getVersionID());
						stm.setString(7, DataConvert.toString(odScoreModelReturnInfo.getFinalScore()));
						stm.setString(8, odScoreModelReturnInfo.getScoreDateTime());
						stm.setString(9, DataConvert.toString(odScoreModelReturnInfo.getRawScore()));
						stm.setString(10, DataConvert.toString(odScoreModelReturnInfo.getInitialScore()));
						stm.setString(11, odScoreModelReturnInfo.getUnexpectedCount());
						stm.setString(12, odScoreModelReturnInfo.getCharacteristicCount());
						stm.setString(13, serialno);
						stm.setString(14, systemtime);
						stm.addBatch();
						
						// The characteristic batch runs inside this loop, so characteristic rows
						// reach the database before the parent batch executes at the end of the
						// method. getScoredCharacteristic must not return null for an accepted
						// row.
						List<ScoredCharacteristic> ScoredCharacteristic = odScoreModelReturnInfo.getScoredCharacteristic();// 取子寻对象
						if(ScoredCharacteristic.size() > 0){
							this.saveScoredCharacteristic(ScoredCharacteristic, FlowNo, psSerialno, sql);
						}
					}
				}else
					System.out.println("APPLY_ID为"+FlowNo+"的数据中，集合中的"+tablename+"对象为空");
			}
			stm.executeBatch();
			stm.close();
		}
	}
	
	/**
	 * 	插入子寻信息对象明细表
	 * @param ScoredCharacteristic
	 * @param FlowNo
	 * @param scoreSerialno
	 * @param sql
	 * @throws Exception
	 */
	public void saveScoredCharacteristic(List<com.seldetia.api.dto.ScoredCharacteristic> ScoredCharacteristic,
			String FlowNo,String scoreSerialno,Transaction sql) throws Exception {
		// Batch insert of the characteristics under one score-model serial. scoreSerialno is both
		// the guard value and the SCOREMODELRETURNINFOSERIALNO stored on each row.
		if(ScoredCharacteristic.size() > 0){
			String tablename="scoredCharacteristic";
			String systemtime= "";
			systemtime = DateTools.getCurrentOSTime();//获取交易处理日期和时间
			String sql1 = "insert into scoredCharacteristic "
					+ "(SERIALNO, APPLYESRIALNO, CHARACTERISTICNAME, CHARACTERISTICVALUE, MAPPEDFIELDNAME, CHARACTERISTIC,"
					+ " BINLABEL, BASELINESCORE, PARTIALSCORE, MAXBINSCORE, UNEXPECTEDVALUEFLAG, SCOREMODELRETURNINFOSERIALNO, INPUTTIME) values "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement stm = null;// 申明PrepareStatement对象
			stm = sql.conn.prepareStatement(sql1);
			for(int i = 0;i < ScoredCharacteristic.size();i++){
				com.seldetia.api.dto.ScoredCharacteristic odScoredCharacter = ScoredCharacteristic.get(i);// 取子寻对象
				if(odScoredCharacter != null){
					String psSerialno =DBFunction.getSerialNo(tablename, "Serialno", sql);
					if(psSerialno != null && !"".equals(psSerialno) && FlowNo != null && !"".equals(FlowNo) && !"".equals(scoreSerialno)){
						stm.setString(1, psSerialno);
						stm.setString(2, FlowNo);
						stm.setString(3, odScoredCharacter.getCharacteristicName());
						stm.setString(4, odScoredCharacter.getCharacteristicValue());
						stm.setString(5, odScoredCharacter.getMappedFieldName());
						stm.setString(6, odScoredCharacter.getCharacteristic());
						stm.setString(7, odScoredCharacter.getBinLabel());
						stm.setString(8, DataConvert.toString(odScoredCharacter.getBaselineScore()));
						stm.setString(9, DataConvert.toString(odScoredCharacter.getPartialScore()));
						stm.setString(10, DataConvert.toString(odScoredCharacter.getMaxBinScore()));
						// The flag is stored as "1" only when isUnexpectedValueFlag returns
						// exactly "1". Null or any other value becomes "0".
						if("1".equals(odScoredCharacter.isUnexpectedValueFlag())){
							stm.setString(11, "1");
						}else
							stm.setString(11, "0");
						stm.setString(12, scoreSerialno);
						stm.setString(13, systemtime);
						stm.addBatch();
					}
				}else
					System.out.println("APPLY_ID为"+FlowNo+"的数据中，集合中的"+tablename+"对象为空");
			}
			stm.executeBatch();
			stm.close();
		}
	}
	
	/**
	 * 	插入联系人表
	 * @param RelatedParty
	 * @param FlowNo
	 * @param decisionSerialno
	 * @param sql
	 * @throws Exception
	 */
	public void saveRelatedParty(List<com.seldetia.api.dto.RelatedParty> RelatedParty,
			String FlowNo,String decisionSerialno,Transaction sql) throws Exception {
		// Same batch pattern for related parties. decisionSerialno goes into the decisionNo
		// column.
		if(RelatedParty.size() > 0){
			String tablename="RelatedParty";
			String systemtime= "";
			systemtime = DateTools.getCurrentOSTime();//获取交易处理日期和时间
			String sql1 = "insert into RelatedParty "
					+ "(Serialno,APPLYSERIALNO,ApplicationType, PbocFlag, OwnerLoanHistoryFlag, ThirdPartyFlag,"
					+ "decisionNo, INPUTTIME) values "
					+ "(?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement stm = null;// 申明PrepareStatement对象
			stm = sql.conn.prepareStatement(sql1);
			for(int i = 0;i < RelatedParty.size();i++){
				com.seldetia.api.dto.RelatedParty odRelatedParty = RelatedParty.get(i);//取对象
				if(odRelatedParty != null){
					String psSerialno =DBFunction.getSerialNo(tablename, "Serialno", sql);
					if(psSerialno != null && !"".equals(psSerialno) && FlowNo != null && !"".equals(FlowNo) && !"".equals(decisionSerialno)){
						stm.setString(1, psSerialno);
						stm.setString(2, FlowNo);
						stm.setString(3, odRelatedParty.getApplicationType());
						stm.setString(4, odRelatedParty.getPbocFlag());
						stm.setString(5, odRelatedParty.getOwnerLoanHistoryFlag());
						stm.setString(6, odRelatedParty.getThirdPartyFlag());
						stm.setString(7, decisionSerialno);
						stm.setString(8, systemtime);
						stm.addBatch();
					}
				}else
					System.out.println("APPLY_ID为"+FlowNo+"的数据中，集合中的"+tablename+"对象为空");
			}
			stm.executeBatch();
			stm.close();
		}
	}
	
	/**
	 * 	插入简单额度定价结果表
	 * @param SimpleAmtCalResult
	 * @param FlowNo
	 * @param decisionSerialno
	 * @param sql
	 * @throws Exception
	 */
	public void saveSimpleAmtCalResult(List<SimpleAmtCalResult> SimpleAmtCalResult,
			String FlowNo,String decisionSerialno,Transaction sql) throws Exception {
		// Same batch pattern. Amounts are bound as text through DataConvert.toString, with
		// MAXLOANAMT last to match its place in the column list.
		if(SimpleAmtCalResult.size() > 0){
			String tablename="SimpleAmtCalResult";
			String systemtime= "";
			systemtime = DateTools.getCurrentOSTime();//获取交易处理日期和时间
			String sql1 = "insert into SimpleAmtCalResult "
					+ "(SERIALNO, APPLYSERIALNO, PRIMARYPRODUCT, PRODUCTCODE, LOANTERM, LOANAMT, DECISIONRESPONSESERIALNO, INPUTTIME,MAXLOANAMT) values "
					+ "(?, ?, ?, ?, ?, ?, ?, ?,?)";
			PreparedStatement stm = null;// 申明PrepareStatement对象
			stm = sql.conn.prepareStatement(sql1);
			for(int i=0;i<SimpleAmtCalResult.size();i++){
				com.seldetia.api.dto.SimpleAmtCalResult odSimpleAmtCalResult = SimpleAmtCalResult.get(i);
				if(odSimpleAmtCalResult != null){
					String psSerialno =DBFunction.getSerialNo(tablename, "Serialno", sql);
					if(psSerialno != null && !"".equals(psSerialno) && FlowNo != null && !"".equals(FlowNo) && !"".equals(decisionSerialno)){
						stm.setString(1, psSerialno);
						stm.setString(2, FlowNo);
						stm.setString(3, odSimpleAmtCalResult.getPrimaryProduct());
						stm.setString(4, odSimpleAmtCalResult.getProductCode());
						stm.setString(5, odSimpleAmtCalResult.getLoanterm());
						stm.setString(6, DataConvert.toString(odSimpleAmtCalResult.getLoanAmt()));
						stm.setString(7, decisionSerialno);
						stm.setString(8, systemtime);
						stm.setString(9, DataConvert.toString(odSimpleAmtCalResult.getMaxLoanAmt()));
						stm.addBatch();
					}
				}else
					System.out.println("APPLY_ID为"+FlowNo+"的数据中，集合中的"+tablename+"对象为空");
			}
			stm.executeBatch();
			stm.close();
		}
	}
	
	/**
	 * 规则决策中存在拒绝(D)结果时，将该决策记录标记为系统否决
	 * @param ruleDecision
	 * @param serialno
	 * @param sql
	 * @throws Exception
	 */
	public void updateIsSysVeto(List<RuleDecision> ruleDecision,String serialno,Transaction sql) throws Exception{
		// Does nothing for an empty list or when the ENGINE_NODE field is 013 or 014. Otherwise
		// the scan stops at the first rule whose result is exactly "D" and marks the main row with
		// issysveto '1'. Without a "D", the row is not updated.
		if(ruleDecision.size() > 0 && !("013".equals(ENGINE_NODE) || "014".equals(ENGINE_NODE))){
			boolean flag=false;	
			for(int i=0;i<ruleDecision.size();i++){
				RuleDecision rd=ruleDecision.get(i);
				if("D".equals(rd.getRuleDecisionResult())){
					flag=true;
					break;
				}
		}
			if(flag){
				String updSql = "update decisionresponse set issysveto='1' where serialno=?";
				updateWithParams(sql, updSql, serialno);
			}
		}
	}
	
	
	/**
	 * 	插入申请件级别返回结果表
	 * @param ApplicantResult
	 * @param FlowNo
	 * @param decisionSerialno
	 * @param sql
	 * @throws Exception
	 */
	public void saveApplicantResult(List<ApplicantResult> ApplicantResult ,
			String FlowNo ,String decisionSerialno ,Transaction sql ) throws Exception {
		// Unlike the batch methods, each applicant gets its own statement and serial and is
		// executed at once. All four scores are bound through DataConvert.toString.
		if(ApplicantResult != null && ApplicantResult.size() > 0){	
			for(int i = 0; i < ApplicantResult.size();i++){		
				com.seldetia.api.dto.ApplicantResult odApplicantResult = ApplicantResult.get(i);
				String serialno = DBFunction.getSerialNo("ApplicantResult", "SerialNo", sql);
				String systemtime = DateTools.getCurrentOSTime();
				String sSql = "insert into APPLICANTRESULT "
						+ "(SERIALNO, APPLYSERIALNO, APPLICATIONTYPE, CUSTOMERNAME, ID, RISKSCORE,"
						+ " RISKLEVEL, REFUSEREASONCODE, DECISIONRESPONSESERIALNO, INPUTTIME,CreditScore1,CreditScore2,FraudScore1,FraudScore2) values "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				PreparedStatement stmt = sql.conn.prepareStatement(sSql);
				if(serialno!=null&& !"".equals(serialno) && FlowNo != null && !"".equals(FlowNo) && !"".equals(decisionSerialno)){
					stmt.setString(1, serialno);
					stmt.setString(2, FlowNo);
					stmt.setString(3, odApplicantResult.getApplicationType());
					stmt.setString(4, odApplicantResult.getCustomername());
					stmt.setString(5, odApplicantResult.getID());
					// An empty risk score is stored as "0". Any other score is stored in its
					// DataConvert.toString text form.
					if(!"".equals(DataConvert.toString(odApplicantResult.getRiskScore())))
						stmt.setString(6, DataConvert.toString(odApplicantResult.getRiskScore()));
					else
						stmt.setString(6, "0");
					stmt.setString(7, odApplicantResult.getRiskLevel());
					stmt.setString(8, odApplicantResult.getRefuseReasonCode());
					stmt.setString(9, decisionSerialno);
					stmt.setString(10, systemtime);
					stmt.setString(11, DataConvert.toString(odApplicantResult.getCreditScore1()));
					stmt.setString(12, DataConvert.toString(odApplicantResult.getCreditScore2()));
					stmt.setString(13, DataConvert.toString(odApplicantResult.getFraudScore1()));
					stmt.setString(14, DataConvert.toString(odApplicantResult.getFraudScore2()));
				}
				stmt.execute();
				stmt.close();
			}
		}
	}
	
	/**
	 * 	插入决策引擎拒绝代码实体表
	 * @param RefuseReasonCodes
	 * @param FlowNo
	 * @param decisionSerialno
	 * @param sql
	 * @throws Exception
	 */
	public void saveRefuseReasonCode(String RefuseReasonCodes,
			String FlowNo,String decisionSerialno,Transaction sql) throws Exception {
		// Null or empty input inserts nothing. Codes are split on commas, one row per piece,
		// untrimmed: "R01,R02" gives two rows, and "R01,,R02" gives three with an empty middle
		// code. A trailing comma adds no row, because String.split drops trailing empty strings.
		if(RefuseReasonCodes != null && !"".equals(RefuseReasonCodes)){
			String tablename="RefuseReasonCode";
			String systemtime= "";
			systemtime = DateTools.getCurrentOSTime();//获取交易处理日期和时间
			String sql1 = "insert into RefuseReasonCode "
					+ "(SERIALNO, APPLYSERIALNO, REFUSEREASONCODE, DECISIONRESPONSESERIALNO, INPUTTIME) values "
					+ "(?, ?, ?, ?, ?)";
			PreparedStatement stm = null;// 申明PrepareStatement对象
			stm = sql.conn.prepareStatement(sql1);
			String[] ReasonCodes = RefuseReasonCodes.split(",");
			for(int i=0;i<ReasonCodes.length;i++){
				String psSerialno =DBFunction.getSerialNo(tablename, "SerialNo", sql);
				if(psSerialno != null && !"".equals(psSerialno) && FlowNo != null && !"".equals(FlowNo) && !"".equals(decisionSerialno)){
					stm.setString(1, psSerialno);
					stm.setString(2, FlowNo);
					stm.setString(3, ReasonCodes[i]);
					stm.setString(4, decisionSerialno);
					stm.setString(5, systemtime);
					stm.addBatch();
				}
			}
			stm.executeBatch();
			stm.close();
		}
	}
	/**
	 * 	插入规则决策信息表
	 * @param RuleDecision
	 * @param FlowNo
	 * @param decisionSerialno
	 * @param sql
	 * @throws Exception
	 */
	public void saveRuleDecision
		(List<com.seldetia.api.dto.RuleDecision> RuleDecision,
				String FlowNo,String decisionSerialno,Transaction sql) throws Exception {
		// Same batch pattern. objectlistid is bound last, matching its place at the end of the
		// column list.
		if(RuleDecision.size() > 0){
			String tablename="RuleDecision";
			String systemtime= "";
			systemtime = DateTools.getCurrentOSTime();//获取交易处理日期和时间
			String sql1 = "insert into RuleDecision "
					+ "(SERIALNO, APPLYSERIALNO, RULEDECISIONINDEX, RULECODE, RULETYPE, RULENAME, RULEDECISIONRESULT,"
					+ " REASONCODE, RULETRIGGERREASON, RULESETNAME, RULESETCODE, RULESEVERITYLEVEL, DECISIONRESPONSESERIALNO, INPUTTIME,objectlistid) values "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
			PreparedStatement stm = null;// 申明PrepareStatement对象
			stm = sql.conn.prepareStatement(sql1);
			for(int i = 0;i < RuleDecision.size(); i++){
				com.seldetia.api.dto.RuleDecision odRuleDecision = RuleDecision.get(i);// 取规则决策对象
				if(odRuleDecision != null){
					String psSerialno = DBFunction.getSerialNo(tablename, "Serialno", sql);
					if(psSerialno != null && !"".equals(psSerialno) && FlowNo != null && !"".equals(FlowNo) && !"".equals(decisionSerialno)){
						stm.setString(1, psSerialno);
						stm.setString(2, FlowNo);
						stm.setString(3, odRuleDecision.getRuleDecisionIndex());
						stm.setString(4, odRuleDecision.getRuleCode());
						stm.setString(5, odRuleDecision.getRuleType());
						stm.setString(6, odRuleDecision.getRuleName());
						stm.setString(7, odRuleDecision.getRuleDecisionResult());
						stm.setString(8, odRuleDecision.getReasonCode());
						stm.setString(9, odRuleDecision.getRuleTriggerReason());
						stm.setString(10, odRuleDecision.getRulesetName());
						stm.setString(11, odRuleDecision.getRulesetCode());
						stm.setString(12, odRuleDecision.getRuleSeverityLevel());
						stm.setString(13, decisionSerialno);
						stm.setString(14, systemtime);
						stm.setString(15, odRuleDecision.getObjectListID());
						stm.addBatch();
					}
				}else
					System.out.println("APPLY_ID为"+FlowNo+"的数据中，集合中的"+tablename+"对象为空");
			}
			stm.executeBatch();
			stm.close();
		}
	}
	
	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}

	public String getTRADE_ID() {
		return TRADE_ID;
	}

	public void setTRADE_ID(String tRADE_ID) {
		TRADE_ID = tRADE_ID;
	}

	public String getAPPLY_ID() {
		return APPLY_ID;
	}

	public void setAPPLY_ID(String aPPLY_ID) {
		APPLY_ID = aPPLY_ID;
	}

	public String getDECISION_ID() {
		return DECISION_ID;
	}

	public void setDECISION_ID(String dECISION_ID) {
		DECISION_ID = dECISION_ID;
	}

	public String getCALL_BACK_PROGRAM() {
		return CALL_BACK_PROGRAM;
	}

	public void setCALL_BACK_PROGRAM(String cALL_BACK_PROGRAM) {
		CALL_BACK_PROGRAM = cALL_BACK_PROGRAM;
	}

	/**
	 * Returns the parsed response. It is null when the reply carried no DECISION_RESPONSE, or when
	 * the object came from the no-argument constructor and the setter was not used.
	 */
	public DecisionResponse getDecisionResponse() {
		return DecisionResponse;
	}

	/**
	 * Replacing the response does not store it. Only saveDecisionResult, given a response, writes
	 * to the database.
	 */
	public void setDecisionResponse(DecisionResponse decisionResponse) {
		this.DecisionResponse = decisionResponse;
	}
	public String getRETMSG() {
		return RETMSG;
	}

	public void setRETMSG(String rETMSG) {
		RETMSG = rETMSG;
	}
	
	/**
	 * Prints a hand-built org.json object holding a list of two ProductSelected objects, both with
	 * primary product "0010". It builds no DecisionResult and touches no database.
	 */
	public static void main(String[] args) throws Exception {
		JSONObject json = new JSONObject();
		json.put("RETCODE", "RETCODE");   
		json.put("RETMSG", "RETMSG");   
		json.put("TRADE_ID", "TRADE_ID");   
		json.put("APPLY_ID", "APPLY_ID");   
		// Putting RETMSG again replaces the earlier entry under the same key.
		json.put("RETMSG", "RETMSG");   
		json.put("CALL_BACK_PROGRAM", "CALL_BACK_PROGRAM");   
		JSONObject json2 = new JSONObject();
		json2.put("RiskScore", "100");   
		json2.put("RiskScoreLevel", "S");   
		json2.put("RiskScoreResult", "P");   
		List<ProductSelected> product = new ArrayList<ProductSelected>();
		ProductSelected pro = new ProductSelected();
		pro.setPrimaryProduct("0010");
		product.add(pro);
		ProductSelected pro2 = new ProductSelected();
		pro2.setPrimaryProduct("0010");
		product.add(pro2);
	 
		json2.put("ProductSelected", product);
		System.out.println(json2);
	}
	// 按字节长度截取字符串，不截断双字节字符
	public static String substringByBytes(String s, int c) throws Exception { 
	    // Returns the longest prefix of s whose weight does not exceed c, counting each character
	    // below U+0100 as one and any other as two, without splitting a character. It encodes with
	    // the "Unicode" charset, which in Java is big-endian UTF-16 after a two-byte byte-order
	    // mark. So each character's high byte sits at an even index from 2 and its low byte at the
	    // next odd index.
	    byte[] ss = s.getBytes("Unicode"); 
	    int digital = 2, bytesum = 0; 

	    // Every low byte adds one, and a high byte adds one more only when it is non-zero. Trace
	    // for s = "a中" and c = 2: the bytes after the mark are 00 61 4E 2D. Index 2 adds nothing,
	    // index 3 makes 1, index 4 makes 2, and the loop ends with digital = 5.
	    while (digital < ss.length && bytesum < c) { 
	        if(digital % 2 == 1) { 
	            bytesum++; 
	        } else { 
	            if(ss[digital] != 0) 
	                bytesum++; 
	        }
	        digital++; 
	    }
	    // An odd stop means the loop ended right after a non-zero high byte, so the half-counted
	    // wide character is dropped. In the trace, digital goes back to 4 and the result is "a".
	    // With c = 3 the loop runs on to digital = 6 and returns "a中". For c of 0 or less, only
	    // the mark is decoded and the result is empty.
	    if(digital % 2 == 1) { 
	         if(ss[digital-1] != 0) 
	             digital--; 
	         else 
	             digital++; 
	     } 
	  // Decoding starts at index 0 so the byte-order mark is read as a mark and not returned as
	  // text.
	  return new String(ss,0,digital,"Unicode");  
	} 
	public String getSYSTEM_ID() {
		return SYSTEM_ID;
	}

	/**
	 * Bound to the systemid column when saveDecisionResult runs.
	 */
	public void setSYSTEM_ID(String sYSTEM_ID) {
		SYSTEM_ID = sYSTEM_ID;
	}

	public String getENGINE_NODE() {
		return ENGINE_NODE;
	}

	/**
	 * Changing the node changes which node-specific steps a later saveDecisionResult call runs and
	 * which rows its isrecent reset touches.
	 */
	public void setENGINE_NODE(String eNGINE_NODE) {
		ENGINE_NODE = eNGINE_NODE;
	}

	public String getINVOKE_TYPE() {
		return INVOKE_TYPE;
	}

	/**
	 * Stored and bound to invoketype on the next save. The constructors take the invoke type from
	 * sysObject, not from this field.
	 */
	public void setINVOKE_TYPE(String iNVOKE_TYPE) {
		INVOKE_TYPE = iNVOKE_TYPE;
	}
}
