/*
 * Computes the penalty for repaying part of a loan balance early and returns it as a string
 * rounded to two decimals. It reads the loan, contract, customer and organisation records through
 * SQL built from quote-escaped request attributes. It first takes a penalty rate from the price
 * table entry whose area matches the lending organisation's hierarchy, and then lets later blocks
 * for business types 1140100 and 1140140 override that rate in order, so the last block that fires
 * decides it. SWPM loans outside type 1140100 return early with a contract-script result; all
 * other loans pass the gathered values to rule group RS_200 through a ScriptObject and read the
 * amount from its OutCome entry.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.amarscript.Expression;
import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.ScriptObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GetDefaultBalance extends Bizlet {
	
	/**
	 * Reads AheadCorp (the principal repaid early), PutoutNo, AheadDate in YYYY/MM/DD form,
	 * InputUserID and SchemeNo from the bizlet attributes; returns an empty string when the loan
	 * has no putout date.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		double dAheadCorp = DataConvert.toDouble((String)this.getAttribute("AheadCorp"));
		String sPutOutNo = (String)this.getAttribute("PutoutNo");
		String sAheadDate = (String)this.getAttribute("AheadDate");	
		String sUserID = (String)this.getAttribute("InputUserID");
		String sAheadReturnSchemeNo = (String)this.getAttribute("SchemeNo");
		// Null attributes become empty strings so that the quote escaping and SQL concatenation
		// below never act on null.
		if (sAheadReturnSchemeNo==null) {
			sAheadReturnSchemeNo = "";
		}
		if(sPutOutNo == null) {
			sPutOutNo = "";
		}
		if(sAheadDate == null) {
			sAheadDate = "";
		}
		if(sUserID == null) {
			sUserID = "";
		}
		//转义单引号，防止拼接的SQL被注入
		sPutOutNo = sPutOutNo.replace("'", "''");
		// Quotes are doubled because the values are placed inside SQL string literals; the same
		// escaped ahead date also feeds getMonths and getInterestDays further down.
		sAheadDate = sAheadDate.replace("'", "''");
		sAheadReturnSchemeNo = sAheadReturnSchemeNo.replace("'", "''");
		// dPoundage ends up holding the returned amount, while dPeccancyfee is the rate handed to
		// the rule scripts.
		double dPoundage = 0.0; //(手续费)
		double dPeccancyfee = 0.0;//（提前还款违规金）
		// SetLoanBalance loads the record for this putout number; its getters later supply
		// business type, contract serial, dates, rate data and organisation.
		LoanBalance sLoanBalance = new LoanBalance();
		sLoanBalance.SetLoanBalance(sPutOutNo,Sqlca.conn);
		DataConvert.toRealString(Sqlca.getString("select Staff from Ind_Info where CustomerID = (select CustomerID from Loan_Balance where PutoutNo = '"+sPutOutNo+"')"));
		ASValuePool As= new ASValuePool();
		//获取传递对象
		ScriptObject sTask = (ScriptObject)As.getAttribute("IITask");
		// 是非共同借款申请提前还款	
		String sIsRelativeContract = "";
		double dBusinessSum = 0;
		String isLevel  = "";	
		String schemeNo = "";
		ASResultSet rs1 = null;
		//获取当前提前还款的共同借款状态					
		rs1 = Sqlca.getASResultSet("select decode(bc.nrelativecontractno,null,'0','1')as nrelativecontractno ,bc.businesssum ,bc.CustomerColumnType ,bc.schemeno  From business_contract bc where bc.serialno=(select lb.contractserialno from loan_balance lb  where lb.putoutno='"+sPutOutNo+"') ");
		if(rs1.next()) {
			sIsRelativeContract = rs1.getString("nrelativecontractno");
			dBusinessSum = rs1.getDouble("businesssum");
			isLevel = DataConvert.toString( rs1.getString("CustomerColumnType") );
			schemeNo = DataConvert.toString( rs1.getString("schemeno") );
		}
		rs1.close();
		String strkey=DataConvert.toRealString(Sqlca.getString("select nl.peccancyfee from newloanprice nl where customertypeserialno=(select serialno from newcustomer where  customertype=(select ii.newcustomertype from ind_info ii where customerid =(select CustomerID from Loan_Balance where PutoutNo = '"+sPutOutNo+"')))  and nl.ishouseloan='"+sIsRelativeContract+"'and nl.moneyleast<='"+dBusinessSum+"' and nl.moneymost>'"+dBusinessSum+"'"));
		String sPrePayPunish = DataConvert.toRealString(Sqlca.getString("select orgid from org_Info where orgid = (select orgid from Loan_Balance where PutoutNo = '"+sPutOutNo+"')"));	
		int b = 0 ; //用于遍历判断
		// Organisations of level 0, 3 or 6 that org_belong places under the loan's organisation,
		// sorted by level in descending order, so the first area match found comes from the
		// highest level value.
		ArrayList ar=LogicCheck.createDataSet("select oi.orgid from org_info oi where oi.orglevel in ('0','3','6') and exists(select 1 from org_belong ob where oi.orgid=ob.orgid and ob.belongorgid='"+escapeQuotes(sPrePayPunish)+"' ) order by oi.orglevel desc ",Sqlca.conn);
		// Price rows for the customer's type and house-loan flag whose amount band holds the
		// contract sum, lower bound inclusive and upper bound exclusive.
		String sFeeSql="select nl.peccancyfee,nl.area  from newloanprice nl where customertypeserialno=(select serialno from newcustomer where  customertype=(select ii.newcustomertype from ind_info ii where customerid =(select CustomerID from Loan_Balance where PutoutNo = '"+sPutOutNo+"')))  and nl.ishouseloan='"+sIsRelativeContract+"'and nl.moneyleast<='"+dBusinessSum+"' and nl.moneymost>'"+dBusinessSum+"'";
		String strkey2 ="";
		ASResultSet rs2 =Sqlca.getASResultSet(sFeeSql);
		ArrayList areaList = new ArrayList();
		ArrayList feeList = new ArrayList();
		while(rs2.next()){
			areaList.add(rs2.getString("area"));
			feeList.add(new Double(rs2.getDouble("peccancyfee")));
		}
		rs2.close();
		// The scan stops at the first organisation, in ar order, that equals a price row's area.
		// Because the fee is assigned before each comparison, a failed search leaves the fee of
		// the last price row. Example: rows with areas A and B and fees 1.0 and 2.0, and
		// organisations [X]: no match occurs and the rate is 2.0. With no price rows the rate
		// stays 0.0.
		for(int k=0;k<ar.size()&&b==0;k++){
			Object oOrgID = ((ASValuePool)ar.get(k)).getAttribute("ORGID");
			for(int m=0;m<areaList.size();m++){
				strkey2= (String)areaList.get(m);
				dPeccancyfee=((Double)feeList.get(m)).doubleValue();
				if (oOrgID != null && oOrgID.toString().equals(strkey2)){
					b=1;
					break;
				}
			}
		}
			
		ASResultSet rs = null; 	
		String sRateFloat="";//利率浮动点数		
		String sExecuteRate="";//执行年利率		
		String sPutoutDate="";//发放日期		
		int iPutoutMonth=0;//月份
		int iRateOverTime = 0;//修改利率次数
		rs = Sqlca.getASResultSet("select lb.ratefloat,lb.executerate, lb.putoutdate From loan_balance lb where lb.putoutno='"+sPutOutNo+"'");
		if (rs.next()) {
			sRateFloat=DataConvert.toString(rs.getString("ratefloat"));
			sExecuteRate=DataConvert.toString(rs.getString("executerate"));
			sPutoutDate=DataConvert.toString(rs.getString("putoutdate"));
		}		
		// With no putout date the month counts below cannot be taken, so the method stops here.
		if((sPutoutDate==null)||(sPutoutDate=="")) return "";		
		// Whole months from the putout date to today, passed to the rules as PutoutMon.
		iPutoutMonth = DateTools.getMonths(sPutoutDate, StringFunction.getToday());//计算发放日期至当前日期之间的月份数
		rs.close();
		// Counts approved RATEFLOAT changes on this loan where the old or new value is below -15;
		// the count is passed to the rules as rateMon.
		rs = Sqlca.getASResultSet("select count(*) as OverCount From loan_change_log lc where lc.CHANGETYPE='040'  and colname='RATEFLOAT' and objecttype='LoanBalance' and Status='2' and (to_number(lc.newvalue) < -15 or to_number(lc.oldvalue) < -15 ) and lc.objectno='"+sPutOutNo+"' ");			
		if (rs.next()) {
			iRateOverTime=rs.getInt("OverCount");
		}
		rs.close();
		String sEmployeeType = "";// 当前员工 的酬金等级
		String sNewCustomerType = "";//新老客户
		// 是否项目贷款------
		if("1140100".equals(sLoanBalance.getBusinessType()) && isLevel!=null && !"".equals(isLevel)) {
				//获取雇员类型
				ASResultSet aa = Sqlca.getASResultSet(" select employeetype,newcustomertype from Ind_Info where CustomerID = (select CustomerID from Loan_Balance where PutoutNo = '"+sPutOutNo+"')");
				// A customer_price row keyed by the contract's CustomerColumnType, the employee
				// type and the new-customer type replaces the organisation-matched rate only when
				// such a row exists.
				if (aa.next()) {
					sEmployeeType = DataConvert.toRealString(aa.getString("employeetype"));
					sNewCustomerType = DataConvert.toRealString(aa.getString("newcustomertype"));
				}
				aa.close();			
				String ahead_sql=" select AheadSum from  customer_price cp where cp.customertype='"+escapeQuotes(isLevel)+"' and cp.engagetype='"+escapeQuotes(sEmployeeType)+"' and NewCustomerType='"+escapeQuotes(sNewCustomerType)+"'";
				if("10".equals(isLevel)){//一产
					ahead_sql+=" and busstatus='10' ";
				}
				if("020".equals(sEmployeeType)){
					ahead_sql+=" and cp.newcustomertype='"+escapeQuotes(sNewCustomerType)+"'";
				}
				ASResultSet ahead = Sqlca.getASResultSet(ahead_sql);
				if(ahead.next()){
					dPeccancyfee = DataConvert.toDouble(ahead.getString("AheadSum"));
				}
				ahead.close();	
		}
		
		// 是否项目贷款------
		if("1140100".equals(sLoanBalance.getBusinessType())) {
			// When the contract's scheme is 415, the rate comes instead from code_library
			// AheadTXCorp item 0.
			String sSchemeNoSql = "select SCHEMENO from business_contract bc where bc.serialno='"+escapeQuotes(sLoanBalance.getContractSerialNo())+"'";	//获取提前还款数据
			ASResultSet aa = Sqlca.getASResultSet(sSchemeNoSql);
			String sSchemeNoTemp = "";
			if (aa.next()) {
				sSchemeNoTemp = aa.getString("SCHEMENO");		
			}
			aa.close();
			if("415".equalsIgnoreCase(sSchemeNoTemp)){
				String sSTempSql = "select attribute1 from code_library cl where CODENO='AheadTXCorp' and ITEMNO='0'";
				aa = Sqlca.getASResultSet(sSTempSql);
				if (aa.next()) {
					dPeccancyfee = DataConvert.toDouble(aa.getString("attribute1"));	
				}
				aa.close();		
			}
		}				
		
		// 是否项目贷款
		if("1140100".equals(sLoanBalance.getBusinessType())) {
			// getDays returns the fixed cutoff minus the putout date, so a result of 0 or less
			// means the loan was put out on or after the cutoff.
			int dateCompare = getDays(sLoanBalance.getPutOutDate(),"2012/03/01");// 用发放日期来比较
			
			if(dateCompare<=0) {
	    		//查询违约金
				String tempsql ="select nvl(ai.AHEADRATIO,0) as AHEADRATIO from analyst_info ai,business_contract bc where ai.objectno=bc.relativeserialno and bc.serialno='"+escapeQuotes(sLoanBalance.getContractSerialNo())+"'";	//获取提前还款数据
				ASResultSet aa = Sqlca.getASResultSet(tempsql);
				// When several rows are returned, the last row read sets the rate.
				while (aa.next()) {
				   dPeccancyfee = DataConvert.toDouble(aa.getString("AHEADRATIO"));
				}
				aa.close();	
			    // The contract's own AHEADRATIO is used only when the rate is still zero, either
			    // because the analyst ratio was 0 or because no analyst row changed an earlier
			    // zero rate.
			    if(dPeccancyfee == 0){
				    tempsql = "select nvl(bc.AHEADRATIO,0) as AHEADRATIO  from  business_contract bc where bc.serialno='"+escapeQuotes(sLoanBalance.getContractSerialNo())+"'";	//获取提前还款数据
				    aa = Sqlca.getASResultSet(tempsql);
				    while (aa.next()) {
						dPeccancyfee = DataConvert.toDouble(aa.getString("AHEADRATIO"));
					}
				    aa.close();
			    }
			}		
		}
		// 个人循环额度贷款 - 单号 QY 开头的程序
		if("1140100".equals(sLoanBalance.getBusinessType()) && sLoanBalance.getPutOutNo().startsWith("QY")) {
			// For putout numbers starting with QY, the contract ratio replaces whatever the
			// earlier blocks set.
			String tempsql = "select nvl(bc.AHEADRATIO,0) as AHEADRATIO  from  business_contract bc where bc.serialno='"+escapeQuotes(sLoanBalance.getContractSerialNo())+"'";	//获取提前还款数据
		    ASResultSet aa = Sqlca.getASResultSet(tempsql);
		    while (aa.next()) {
				dPeccancyfee = DataConvert.toDouble( aa.getString("AHEADRATIO") );
			}
		    aa.close();
		}
		
		// SWPM业务按合同上的违约金脚本计算，直接返回
		if(!"1140100".equals(sLoanBalance.getBusinessType()) && "SWPM".equals(sLoanBalance.getBusinessKind())) {
			// An empty script counts as "0". #monthes is replaced by the whole months from putout
			// to the ahead date, and the script value is treated as a percentage of AheadCorp.
			// Example: AheadCorp 100000 and a script value of 2 give 2000.0. This return skips the
			// rule group and the 1140130 zeroing below.
			String sAheadScript = DataConvert.toString(Sqlca.getString("select SWAheadPayDefaultItemScript from business_contract bc where bc.serialno='"+escapeQuotes(sLoanBalance.getContractSerialNo())+"'"));
			if("".equals(sAheadScript)){
				sAheadScript = "0";
			}
			int iAheadMonths = DateTools.getMonths(sLoanBalance.getPutOutDate(), sAheadDate);
			double dScriptValue = Expression.getExpressionValue(Expression.pretreatConstant(sAheadScript, new String[][]{{"#monthes", String.valueOf(iAheadMonths)}}), Sqlca).doubleValue();
			return String.valueOf(NumberTools.round(dAheadCorp * dScriptValue / 100.0, 2));
		}
		
		// 个人委托
		if("1140140".equals(sLoanBalance.getBusinessType())) {
			String tempsql ="select nvl(bc.AHEADRATIO,0) as AHEADRATIO  from  business_contract bc where bc.serialno='"+escapeQuotes(sLoanBalance.getContractSerialNo())+"'";	//获取提前还款数据
		    ASResultSet aa = Sqlca.getASResultSet(tempsql);
		    while (aa.next()) {
				dPeccancyfee = DataConvert.toDouble( aa.getString("AHEADRATIO") );
			}
		    aa.close();
		}	
		//----------------判断付款方式
		String ssql = "select bc.PAYTYPE From business_contract bc where bc.serialno=(select contractserialno from loan_balance  lb  where lb.putoutno='"+sPutOutNo+"' )";
		String sPayType = DataConvert.toRealString(Sqlca.getString(ssql));
		// A contract without a pay type is treated as Q01.
		if(sPayType == null || sPayType == ""){
			sPayType = "Q01";
		}
	
		//----------------取借据发放日和提前还款日相差的月数
		double dMonths = DataConvert.toDouble( (Sqlca.getString(" select round(months_between(to_date('"+sAheadDate+"','YYYY/MM/DD'),to_date('"+escapeQuotes(sPutoutDate)+"','YYYY/MM/DD')),2) FROM DUAL ")) );
		//----------------End
		
		
		//--------提前还款违约金计算参数
		String sDefaultBalanceType = "";
		double ahead_default_code=0.0;
		// Keys of the business definition map are looked up in upper case; a non-numeric
		// AheadPayDefaultCode makes Double.parseDouble throw NumberFormatException.
		HashMap h=BusinessTypeConfig.getBusinessDefineHashMap(sLoanBalance.getBusinessType(),sLoanBalance.getOrgID());
		
		if(h.get("DefaultBalanceType".toUpperCase())!=null)//提前还款计算规则
		{
			sDefaultBalanceType=(String)h.get("DefaultBalanceType".toUpperCase());
		}
		if(h.get("AheadPayDefaultCode".toUpperCase())!=null)//提前部分还款违约金计算公式
		{
			ahead_default_code = Double.parseDouble((String)h.get("AheadPayDefaultCode".toUpperCase()));
		}
		double PerRateValue = CalInterest.getPerDiemInterestRate(sLoanBalance.getRateCode(),sLoanBalance.getExecuteRate(), sLoanBalance.getBaseDays());
		
		//--------计算提前还款日至到期日的利息天数
		int InteDays = CalInterest.getInterestDays("", "", sAheadDate, sLoanBalance.getMaturityDate(), "2", sLoanBalance.getMonthEndFlag());	
		//--------违约金
		if((sDefaultBalanceType == null || sDefaultBalanceType == "" || sDefaultBalanceType.length() == 0)){
			// Rule type "01" applies when the business definition supplies none.
			sDefaultBalanceType = "01";		
		}
		// Every input reaches the rules as a string under the attribute names set here; Poundage
		// is still 0.0 at this point.
		ScriptObject obj = new ScriptObject();
		obj.setAttribute("Poundage",String.valueOf(dPoundage));	
		obj.setAttribute("Peccancyfee",Double.toString(dPeccancyfee));
		obj.setAttribute("DefaultBalanceType",sDefaultBalanceType);
		obj.setAttribute("InteDays",String.valueOf(InteDays));
		obj.setAttribute("DAheadCorp",Double.toString(dAheadCorp));
		obj.setAttribute("PerRateValue",Double.toString(PerRateValue));
		obj.setAttribute("AheadPayDefaultCode",Double.toString(ahead_default_code));
		obj.setAttribute("BUSINESSTYPE",sLoanBalance.getBusinessType());
		obj.setAttribute("ratefloat",String.valueOf(sRateFloat));
		obj.setAttribute("executerate",String.valueOf(sExecuteRate));
		obj.setAttribute("PutoutMon",String.valueOf(iPutoutMonth));
		obj.setAttribute("rateMon",String.valueOf(iRateOverTime));
		obj.setAttribute("paytype",String.valueOf(sPayType));
		obj.setAttribute("AheadDateMon",String.valueOf(dMonths));
		//标记是否传入提前还款方案编号，有则取方案的手续费率
		System.out.println("AheadReturnSchemeNo: "+sAheadReturnSchemeNo);
		// Only a supplied scheme number sets the flag to true and adds that scheme's poundage
		// rate.
		if(sAheadReturnSchemeNo.equals("")){
			obj.setAttribute("AheadSchemeNoExist",String.valueOf(false));
		}else{
			obj.setAttribute("AheadSchemeNoExist",String.valueOf(true));
			obj.setAttribute("PoundageRateFromSchemeNo",String.valueOf(DataConvert.toDouble(Sqlca.getString("SELECT poundagerate FROM Aheadreturn_Schemeno WHERE serialno='"+sAheadReturnSchemeNo+"'" ))));
		}
		
		AmarInterpreter ASI = new AmarInterpreter();
		// The interpreter is initialised for this putout number, and AheadObject must be stored in
		// its memory before the explain call reads it.
		ASI.initMemory(Sqlca,"CB_LBALANCE_WORKFLOW_PERSCRIPT","PutOutNo="+sPutOutNo);
		ASI.getMemory().setAttribute("AheadObject",obj);
		System.out.println("1234567890-------------");
		String sOutCome = ASI.explain(Sqlca,"!规则组.执行(RS_200)").toStringValue();
		String sOutCome2="";
		// The result text is read as a profile string; without an OutCome entry the amount becomes
		// 0. An OutCome of 123.456, for example, ends as 123.46 after rounding.
		if(sOutCome.indexOf("OutCome=")>=0){
			sOutCome2 = StringFunction.getProfileString(sOutCome,"OutCome");	
			StringFunction.getProfileString(sOutCome,"LogType");
			StringFunction.getProfileString(sOutCome,"LogID");
		}else{
			sOutCome2 = "0";
		}
		dPoundage=DataConvert.toDouble(sOutCome2);
		dPoundage=NumberTools.round(dPoundage, 2);
		//--------经营性有抵押企业结果复写,结果为0
		if("1140130".equals(sLoanBalance.getBusinessType())){
			dPoundage = 0.0;
		}
		System.out.println("计算违约金:"+dPoundage);
		return String.valueOf(dPoundage);
	}
	
	/**
	 * Turns YYYY/MM/DD into the dash form that java.sql.Date.valueOf requires (any other shape
	 * throws IllegalArgumentException), then integer-divides the millisecond gap by one day, which
	 * truncates any fraction.
	 */
	public int getDays (String shortBegin, String shortEnd){
		Date beginDate = java.sql.Date.valueOf(shortBegin.replace('/', '-'));
		Date endDate = java.sql.Date.valueOf(shortEnd.replace('/', '-'));;
		long temp = endDate.getTime() - beginDate.getTime();
		temp = temp / (1000 * 60 * 60 * 24);
		int days = (int) temp;
		return days;
    }

	/**
	 * Doubles single quotes for use inside SQL literals; null is returned as null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
