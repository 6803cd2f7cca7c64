/*
 * Converts a credit application into a contract for the gold card channel. run reads the
 * application and its CBCreditApply analysis, derives term, rates, sum and approval result, and,
 * when a code_library flag is on, checks the payment card through the ESB service and may retag
 * it. It then closes open flow tasks and inserts the contract from the BA_BC mapping. Next it
 * overwrites term, date and status fields on that contract. Finally it copies the customer's
 * IND_INFO data into CREDIT_INTEGRATION_INFO, linked to the new serial. Card check failures throw
 * before any of these writes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.Date;

public class DataCopyApplytoContracByGold extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 将传入的参数赋值到本地变量
		String sSerialNo = DataConvert.toString((String) this.getAttribute("ObjectNo")); // 申请编号
		String sUserID = (String) this.getAttribute("UserID");	// 用户编号
		String sOrgID = "";
		String sCurDate=SystemConfig.getBusinessDate(Sqlca.conn);  //获取系统业务日期
    	String sObjectType = "CBCreditApply";
		String sMaturityDate = "";	//到期日期
		// The serial is drawn first because it feeds #BCSerialNo#, the contract update's WHERE
		// clause and RELATIVESERIALNO.
		String sBCSerialNo = DBFunction.getSerialNo("BUSINESS_CONTRACT","SERIALNO",Sqlca);
		
		ScriptObject sbBA = InitMemoryUnit.creditASValuePool(Sqlca,"Select * from Business_Apply where SerialNo = '"+escapeSqlLiteral(sSerialNo)+"'",false);	
		ScriptObject sbAI = InitMemoryUnit.creditASValuePool(Sqlca,"Select * from Analyst_Info where ObjectNo = '"+escapeSqlLiteral(sSerialNo)+
					"' and ObjectType = '"+sObjectType+"'",false);	//通关分析

		// This analysis term drives the base rate lookup, LOANTERM and both end dates.
		int iTerm = DataConvert.toInt((String)sbAI.getAttribute("CHECK_LOAN_TERM")); // 贷款期限（月）
		
		double dOrgiRate = InterestRateConfig.getBaseRateVaue("010",iTerm);	// 基准利率
        // Example: a daily rate of 3 per ten thousand gives 3/10000*360*100 = 10.8 percent a year.
        double dRetio = DataConvert.toDouble((String)sbAI.getAttribute("SOLID_DAY_RATE_FINAL"))/10000.0*360.0*100;// 日利率（万分比）折算成年利率（%）
        double dBaseRate = dOrgiRate;
        double dBusinessSum = DataConvert.toDouble((String)sbAI.getAttribute("CHECKBUSINESSSUM")); // 核定金额（元）

        // Combines the application's rate mode, float type and float with the base rate and
        // converted fixed rate, then passes the result to NumberTools.round with 7.
        double dExecuteRate =NumberTools.round(CalInterest.getExecuteRate(DataConvert.toString((String)sbBA.getAttribute("RATEMODE")),DataConvert.toString((String)sbBA.getAttribute("RATEFLOATTYPE")),DataConvert.toDouble((String)sbBA.getAttribute("RATEFLOAT")),dOrgiRate,dRetio),7);// 合同执行利率
        double dAheadRatio = DataConvert.toDouble((String)sbAI.getAttribute("AHEADRETIO")); // 随借随还违约金比例(%)

        String sCustomerID = DataConvert.toString((String)sbBA.getAttribute("CUSTOMERID")); //客户编号
        
        String sInputChannel = DataConvert.toString((String)sbBA.getAttribute("INPUTCHANNEL")); //输入渠道
        String sChannelMode = DataConvert.toString((String)sbBA.getAttribute("CHANNELMODE")); //渠道模式

        String sApproveResult = "020";//批复结果默认值
        // The result is "010" only when an input channel is present and the channel mode is "001".
        // An empty channel or any other mode keeps "020".
        if(!"".equals(sInputChannel) && "001".equals(sChannelMode)){
	        sApproveResult = "010";//有输入渠道且渠道模式为001
        }
        
        Sqlca.conn.setAutoCommit(false);
        // 判断是否启用金领通信用卡映射流程
        if("1".equals(DataConvert.toString(Sqlca.getString("select Itemno from code_library where codeno = 'Flag' and isInuse = '1'")))){
        	// 调用接口查询卡状态，判断申请卡号是否为金领通
        	CompositeData cardMsgOut = new FCRESBInstance().queryCardType(DataConvert.toString((String)sbBA.getAttribute("PAYMENTCARDID")));
        	String returnstatus=(String) FCRESBInstance.getValue(cardMsgOut, "RET_STATUS");// 接口调用相关返回参数定义
        	String transMsg=(String) FCRESBInstance.getValue(cardMsgOut, "RET_MSG");
        	String cardMsg= "";
        	String goldCardFlag =DataConvert.toString(Sqlca.getString("select distinct Attribute1 from code_library where codeno = 'GoldLoanCardFlag' and isinuse = '1'"));
        	Array  cardMsgArray = (Array) FCRESBInstance.getValue(cardMsgOut, "CARD_MSG_ARRAY");// 多张卡信息
        	boolean isGoldCard=false;// 该卡是否为金领通卡，默认为否
        	
        	// 接口调用失败，终止流程
    		if(!"S".equals(returnstatus)){
    			throw new Exception(transMsg);
    		}
    		
    		// 处理多张卡信息，判断是否有卡为金领通状态
    		if(cardMsgArray != null){
    			for(int i=0;i<cardMsgArray.size();i++){
    				cardMsg = DataConvert.toString((String) FCRESBInstance.getValue(cardMsgArray.getStruct(i), "CARD_TYPE"));
    				if(cardMsg.equals(goldCardFlag)){
    					isGoldCard=true;
    					break;
    				}
    				if(isGoldCard==true){
    					break;
    				}
    			}
    		}
    		
    		// 条码以KB0015开头且不是金领通卡时，调用接口改为金领通
    		if(DataConvert.toString((String)sbBA.getAttribute("BAR_CODE_NO")).startsWith("KB0015") && isGoldCard==false ){
		    		CompositeData cardLevelMsgOut = new FCRESBInstance().queryCardLevelByCardNo(DataConvert.toString((String)sbBA.getAttribute("PAYMENTCARDID")));
		        	String queryCardLevelMsgReturnstatus=(String) FCRESBInstance.getValue(cardLevelMsgOut, "RET_STATUS");// 接口调用相关返回参数定义
		        	// 判断接口调用是否成功
		    		if("S".equals(queryCardLevelMsgReturnstatus)){	
		    			String cardLevel = DataConvert.toString((String) FCRESBInstance.getValue(cardLevelMsgOut, "CARD_LEVEL"));
		    			String cardLevelChange = DataConvert.toString(Sqlca.getString("select Attribute1 from code_library where codeno = 'GoldLoanCardFlag' and isinuse = '1' and itemno = '"+escapeSqlLiteral(cardLevel)+"'"));
		    			if(!"".equals(cardLevelChange)){
		    				CompositeData alterCardTypeMsgOut = new FCRESBInstance().alterCardType(DataConvert.toString((String)sbBA.getAttribute("PAYMENTCARDID")),cardLevelChange,"A");
		    				String alterCardTypeMsgReturnstatus=(String) FCRESBInstance.getValue(alterCardTypeMsgOut, "RET_STATUS");// 接口调用相关返回参数定义
		    				// Only an explicit "F" from the retag call aborts; other statuses
		    				// continue.
		    				if("F".equals(alterCardTypeMsgReturnstatus)){
		    					throw new Exception("给客户所持卡打金领通标记出错,请重新提交！");
		    				}
		    			}else{
		    				throw new Exception("该客户所持卡等级不允许申请金领通贷款！");
		    			}
		    		}else if("F".equals(queryCardLevelMsgReturnstatus)){
		    			throw new Exception("查询客户卡等级失败,无法给客户卡标记金领通卡");
		    		}
    		}
		}

		// Only these four placeholders are substituted into the BA_BC insert.
		String[][] sConstValues = {
				{"#BCSerialNo#",sBCSerialNo},
				
				//合同基准利率
				{"#BaseRate#",String.valueOf(dBaseRate)},
				
				{"#ExecuteRate#",String.valueOf(dExecuteRate)},
				{"#BusinessSum#",String.valueOf(dBusinessSum)}
			};
		
		String sSql = "";
		
		// Only CBCreditApply tasks for this application with a null EndTime get the current time
		// as EndTime.
		Sqlca.executeSQL("update Flow_Task set EndTime = '"+ DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss") +"' where OBJECTTYPE = '"+sObjectType+"' and ObjectNo = '"+escapeSqlLiteral(sSerialNo)+"' and EndTime is null");
		
		//申请数据拷贝到合同
		sSql = CopyUnit.formatInsert(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_BC' and IsInUse = '1'"),
				"Business_Apply","business_contract"," where SerialNo = '"+escapeSqlLiteral(sSerialNo)+"' ");
		
		//获取常量若存在是将其取代
		System.out.println("执行合同："+CopyUnit.pretreatConstant(sSql,sConstValues));
		sSql=CopyUnit.pretreatConstant(sSql,sConstValues);
		Sqlca.executeSQL(sSql);
	  
		//更新合同的特殊信息
		
		String[][] sValues = {
						{"LOANTERM",String.valueOf(iTerm)},{"AHEADRATIO",String.valueOf(dAheadRatio)},{"GRACETERMFLAG","'D'"},{"GRACETERM","3"}
						,{"PHASETYPE","'030'"},{"APPROVERESULT","'"+sApproveResult+"'"},{"CYCLEFLAG","'1'"},{"CYCLERATIO","100"}
						,{"APPROVEFLOW","'030'"},{"PUTOUTDATE","'" + sCurDate   + "'"},{"MATURITYDATE","'" + DateTools.getRelativeDate(sCurDate,"M", iTerm)   + "'"}
						,{"CREDITBEGINDATE","'" + sCurDate   + "'"},{"CREDITENDDATE","'" + DateTools.getRelativeDate(sCurDate,"M", iTerm)   + "'"}

					};
			
			// Each pair is a contract column and a raw SQL expression, so text values carry their
			// own quotes and numbers do not. PUTOUTDATE and CREDITBEGINDATE take the business
			// date; MATURITYDATE and CREDITENDDATE take that date plus iTerm months. With iTerm 6,
			// for example, both end dates fall six months after the business date. The update runs
			// only when sbAI is not null.
			if(sbAI != null) {
				// The update targets only the row just inserted, keyed by sBCSerialNo.
				sSql = CopyUnit.formatUpdate(sValues,"Dual","Business_Contract","Where 1=1"," where SerialNo = '"+sBCSerialNo+"'");
				Sqlca.executeSQL(sSql);
			}	
			//更新征信信息(从个人客户信息表IND_INFO到征信汇总表CREDIT_INTEGRATION_INFO)
			sSql = CopyUnit.formatInsert(new String[][]{
				{"CERTTYPE","CERTTYPE"},{"CERTID","CERTID"},{"FULLNAME","FULLNAME"}
				,{"CUSTOMERID","CUSTOMERID"},{"RELATIVESERIALNO","'"+sBCSerialNo+"'"},{"APPLICANTTYPE","'010'"}
				,{"BQUERYRESULT","BQUERYRESULT"},{"AGE","nvl(substrb(to_char(sysdate,'yyyymmdd'),0,4)-substrb(birthday,0,4),0)"}
				,{"RISKTYPE","RISKTYPE"},{"JOBTYPE","JOBTYPE"},{"STOCKLOT","STOCKLOT"},{"CORPTRADEFLAG","CORPTRADEFLAG"}
				,{"CORPREGISTERDATE","CORPREGISTERDATE"},
				{"REGISTERFINANCING","REGISTERFINANCING"},{"TAKINGSMONTHLY","TAKINGSMONTHLY"},{"PROFITMARGINMONTHLY","PROFITMARGINMONTHLY"},
				{"CONFIRMTAKING","CONFIRMTAKINGFLAG"},{"SALARYINCOME","SALARYINCOME"},{"CONVERTINCOME","CONVERTINCOME"}
				,{"RENTINCOME","RENTINCOME"},{"OTHERINCOME","OTHERINCOME"},{"INCOMEREMARK","INCOMEREMARK"}
				,{"DEBTFLAG","DEBTFLAG"},{"DEBTMONTHLY","DEBTMONTHLY"},{"DEBTMONTHLYREMARK","DEBTMONTHLYREMARK"}
				,{"BPCREDITLEVEL","BPCREDITLEVEL"},{"CREDITREMARK","CREDITREMARK"},{"CONSISTENTFLAG","CONSISTENTFLAG"},{"REALTYCONTRACTCOUNT","REALTYCONTRACTCOUNT"}//房地产开发商关联预售情况
				,{"RPCLIVEDFLAG","RPCLIVEDFLAG"}//房地产项目是否活体预售
				,{"SALARYACCOUNTFLAG","SALARYACCOUNTFLAG"}//代发工资情况
				,{"NATIVEFLAG","NATIVEFLAG"}//客户是否为本地客户
				,{"BETTERCUSTYPE","BETTERCUSTYPE"}//是否优质客户
				,{"EMPLOYEETYPE","EMPLOYEETYPE"}//从业人员类型
				,{"STAFFTYPE","STAFFTYPE"}//是否党员
				,{"DEPARTMENT","DEPARTMENT"}//部门
				,{"SPECIALQUALIFICATIONTYPE","SPECIALQUALIFICATIONTYPE"}//特殊资质
				,{"BANKRELATIVEFLAG","BANKRELATIVEFLAG"}//是否是本行客户
				,{"REALTYBONDEDFLAG","REALTYBONDEDFLAG"}//关联主体是否为保税区企业
				,{"CREDITRESULT","CREDITRESULT"}
		},"IND_INFO","CREDIT_INTEGRATION_INFO","WHERE CUSTOMERID ='" + escapeSqlLiteral(sCustomerID) + "'" );//最新征信查询结果清单
			
			// Each pair maps a CREDIT_INTEGRATION_INFO column to an IND_INFO column or expression.
			// RELATIVESERIALNO ties the row to the new contract and APPLICANTTYPE is fixed at
			// "010". AGE is the current year minus the first four characters of birthday, with 0
			// when that is null.
			Sqlca.executeSQL(sSql);
	            
		// "1" is returned once every write has executed without an exception.
		return "1";
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null is returned unchanged.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
