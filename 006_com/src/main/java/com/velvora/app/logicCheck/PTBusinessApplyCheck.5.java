package com.velvora.app.logicCheck;

import com.velvora.account.entity.RateFloat;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import java.util.ArrayList;

/**
 * Application checks. Each check reads the application from MainPool, customer fields from IndPool
 * and review fields from OpinionPool, and adds ItemPool to itemList when its condition holds.
 */
public class PTBusinessApplyCheck extends LogicCheck {
	private ASValuePool IndPool = null;

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal. String.valueOf
	 * turns a null value into the text "null", which is then matched as that literal.
	 */
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	//金融专业评审项
	public ASValuePool OpinionPool = null;

	/**
	 * 循环额度且申请下无账户记录时提示
	 */
	
	public void CheckTradeAccount(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialNo = MainPool.getString("SERIALNO");
		String CycleFlag = MainPool.getString("CycleFlag");
		if(serialNo == null) return;
		StringBuffer sql = new StringBuffer();
		sql.append(" select count(*) as icount from putout_tradeaccount pt where pt.relativeserialno='"+escapeSql(serialNo)+"' ");
		int icount = DataConvert.toInt(Sqlca.getString(sql.toString()));
		// Prompts only for a cycling quota ("1") that has no trade account row linked to this
		// application.
		if("1".equals(CycleFlag) && icount==0){
			add(itemList, ItemPool);
		}
		
	}
	
	/**
	 * 业务品种的理财标志为0且GoldFlag为1时提示
	 */
	public void CheckTradeFinacing(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String Finacing	 = DataConvert.toString((String)BusinessTypeConfig.getBusinessDefineHashMap(MainPool.getString("BusinessType"),MainPool.getString("OPERATEORGID")).get("FINACING"));//是否理财
		String GoldFlag	 = DataConvert.toString(MainPool.getString("GoldFlag"));
		// Both flags must be non-empty before they are compared.
		if (Finacing != null && GoldFlag != null && !"".equals(Finacing) && !"".equals(GoldFlag)){
			if("0".equals(Finacing) && "1".equals(GoldFlag)){
				add(itemList, ItemPool);
			}
		}
		
	}
	
	/**
	 * 支付方式为1且入账户名与客户全称相同时提示
	 */
	public void CheckTradePaymentMode(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialNo = MainPool.getString("SERIALNO");
		if(serialNo == null) return;
		StringBuffer sql = new StringBuffer();
		sql.append("select ACCOUNTINNAME FROM putout_tradeaccount WHERE RelativeSerialno='"+escapeSql(serialNo)+"'");
		String AccountInName = DataConvert.toString(Sqlca.getString(sql.toString()));
		String FullName = IndPool.getString("FULLNAME");
		String pModeType = MainPool.getString("paymentmode");
		if (AccountInName != null && FullName != null &&  pModeType != null){
			// Prompts only when the payment mode is "1" and the receiving account name exactly
			// matches the customer full name.
			if("1".equals(pModeType) && AccountInName.equals(FullName)){
				add(itemList, ItemPool);
			}
		}
		
	}
	
	/**
	 * 循环额度不能大于基准额度
	 */
	public void CheckTradeSum(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(OpinionPool == null) return ;
		if(MainPool == null) return ;		
		double dSum = DataConvert.toDouble(OpinionPool.getString("BUSINESSSUM"));//专业评审的基准额度
		double dCycleSum = DataConvert.toDouble(OpinionPool.getString("CycleSum"));//专业评审的循环额度
		String CycleFlag = MainPool.getString("CycleFlag");
		
		// Equal cycling and base amounts pass; only a strictly larger cycling amount prompts.
		if("1".equals(CycleFlag) && dCycleSum > dSum){//为循环额度且循环额度大于基准额度
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 产品所适用的业务品种
	 */
	public void CheckProvisionBusiness(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		if(OpinionPool == null) return ;
		String sItemName = "";
		String ProvisionInfo = OpinionPool.getString("PROVISIONINFO");//专业评审的合同约定事项
		// The loop below starts at index 1, so any text before the first "@" is never checked. For
		// example, "@A@@B" splits to ["", "A", "", "B"]; only "A" and "B" are looked up, and empty
		// segments are skipped.
		String[] sProvisionInfo = ProvisionInfo.split("@");
		for(int i = 1;i < sProvisionInfo.length; i++){
			if(!"".equals(DataConvert.toString(sProvisionInfo[i])))
				if("0".equals(Sqlca.getString(" select count(*) from code_library where codeno = 'ProvisionInfo' and (Attribute1 like '%@"+escapeSql(MainPool.getAttribute("BUSINESSTYPE"))+"@%' or Attribute1 = 'All') and ItemNo = '"+escapeSql(sProvisionInfo[i])+"'" ))){							
					//业务种类不满足则记录事项的itemNo
					sItemName =sItemName+sProvisionInfo[i]+",";					
				}
		}
		if(!"".equals(sItemName)){
			// Removes the trailing comma, so "A,B," becomes "A,B".
			sItemName =sItemName.substring(0, sItemName.length() - 1);//去掉最后一个" , "符号
			ItemPool.setAttribute("ITEMNAME", "合同约定事项："+sItemName+"不适用该业务品种");
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 产品所适用的贷款用途
	 */
	public void CheckProvisionPouse(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		if(OpinionPool == null) return ;
		String sItemName = "";
		String ProvisionInfo = OpinionPool.getString("PROVISIONINFO");
		String[] sProvisionInfo = ProvisionInfo.split("@");
		for(int i = 1;i < sProvisionInfo.length; i++){
			if(!"".equals(DataConvert.toString(sProvisionInfo[i])))
				if("0".equals(Sqlca.getString("select count(*) from code_library where codeno = 'ProvisionInfo' and (Attribute2 like '%@"+escapeSql(MainPool.getAttribute("PURPOSE"))+"@%' or Attribute2 = 'All') and ItemNo = '"+escapeSql(sProvisionInfo[i])+"'" ))){							
					//贷款用途不满足则记录事项的itemNo
					sItemName =sItemName+sProvisionInfo[i]+",";					
				}
		}
		if(!"".equals(sItemName)){
			sItemName =sItemName.substring(0, sItemName.length() - 1);//去掉最后一个" , "符号
			ItemPool.setAttribute("ITEMNAME", "合同约定事项："+sItemName+" 不适用该贷款用途");
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 当前阶段编号须与申请流程阶段编号一致
	 */
	public void CheckPhaseNo(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialno = MainPool.getString("SERIALNO");
		String PhaseNo =DataConvert.toString((String)getAttribute("PhaseNo"));	
		// Reads the phase from the flow record of type PTPCreditApply for this application. When
		// the lookup yields null, the check returns without prompting.
		String ApplyPhaseNo = DataConvert.toString(Sqlca.getString(" select phaseno From Flow_Object where objectno='"+escapeSql(serialno)+"' and objecttype='PTPCreditApply' "));
		if(ApplyPhaseNo == null) return ;
		System.out.println("------------sPhaseNo---------------"+PhaseNo);
		System.out.println("-----------sApplyPhaseNo-----------"+ApplyPhaseNo);
		if(!PhaseNo.equals(ApplyPhaseNo)) {	
			add(itemList, ItemPool);
		};			
	}
	
	/**
	 * 检查清单中存在三项检查均为'null'的记录时提示
	 */
	public void CheckCklInfo(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialno = MainPool.getString("SERIALNO");
		
		StringBuffer sql = new StringBuffer();
		// Compares against the literal text 'null', not SQL NULL. All three columns must hold that
		// text for the row to count.
		sql.append("select count(*) from cklst_data cd where ObjectType = 'CBCreditApply' and ObjectNo = '"+escapeSql(serialno)+"' and cd.contractcheck ='null' and cd.beforeputoutcheck ='null' and cd.afterputoutcheck='null'");
		if(!("0".equals(DataConvert.toString(Sqlca.getString(sql.toString()))))){
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 临时检查清单中已存在该条码的记录时提示
	 */
	public void CheckCklIsExist(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String Bar_Code_No = MainPool.getString("BAR_CODE_NO");
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) from cklst_data_temp where Bar_Code_No = '"+ escapeSql(Bar_Code_No) +"'");
		if(!("0".equals(DataConvert.toString(Sqlca.getString(sql.toString()))))){
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 检查利率是否符合标准：利率浮动低于期限对应的标准时提示
	 */
	public void CheckRateFloat(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		ArrayList<RateFloat> RateFloatAL=new ArrayList<RateFloat>(); 
		RateFloatAL.clear();
		double RateFloat = 0.0; 
		int num = 0;
		//定义SQL生成利率检查对象
		String sql = " SELECT itemno,itemname,itemattribute as RateFloat,attribute1 AS MinLoanTerm,attribute2 AS MaxLoanTerm FROM code_library WHERE codeno = 'RateFloatCheck' AND isinuse ='1'";
	
		//获取对象集用于后续的循环判断
		ASResultSet rs = Sqlca.getASResultSet(sql);

		while(rs.next()){
			RateFloat rA = new RateFloat();
			rA.setMinLoanTerm(rs.getInt("MinLoanTerm"));
			rA.setMaxLoanTerm(rs.getInt("MaxLoanTerm"));
			rA.setRateFloat(rs.getDouble("RateFloat"));
			RateFloatAL.add(rA);
		}
		rs.close();
		//获取实际的利率
		double IntepractialRate = DataConvert.toDouble(MainPool.getString("ratefloat" ));
		//获取期限
		int LoanTerm = DataConvert.toInt(MainPool.getString("loanTerm"));
		num = RateFloatAL.size();
		for(int i=0;i<num;i++){
			RateFloat r = RateFloatAL.get(i);
			// The lower bound is exclusive and the upper bound inclusive. With min 12 and max 36,
			// a 12-month term does not match and a 36-month term does. Only the first matching row
			// in result order is used, so overlapping ranges resolve by that order.
			if (LoanTerm>r.getMinLoanTerm() && LoanTerm<= r.getMaxLoanTerm()) {
				RateFloat = r.getRateFloat(); //取出标准利率
				// Only a rate strictly below the standard prompts; an equal rate passes. A term
				// that matches no range never prompts.
				if (IntepractialRate < RateFloat) {
					add(itemList, ItemPool);
				}
				break;
			}
		}
	}
	
	/**
	 * 三方协议最高控制金额大于申请金额时提示
	 */
	public void CheckTransferPlanAmt(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String serialno = MainPool.getString("SERIALNO");
		String BUSINESSTYPE = MainPool.getString("BUSINESSTYPE");
		String BAR_CODE_NO = MainPool.getString("BAR_CODE_NO");
		
		double CtrlAmt = 0;
		double maxCtrlAmt = 0; //最高控制金额
		String TradeAccount = "";
		double dBusinessSum = 0;		
		double dInpraticeSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));//申请金额
		
		// For this business type the plan amount is compared with the smaller of the applied
		// amount and CheckBusinessSum. For example, 500000 applied with 300000 exposure uses
		// 300000.
		if("1140170".equals(BUSINESSTYPE)){
			//取敞口与申请金额中较小者
			double OpenBalance = Sqlca.getDouble("select CheckBusinessSum from ANALYST_INFO  where ObjectNo = '"+escapeSql(serialno)+"' and ObjectType = 'PTPCreditApply'");
			if(dInpraticeSum > OpenBalance){
				dBusinessSum = OpenBalance;
			}else{
				dBusinessSum = dInpraticeSum;
			}
		}else{
			if(OpinionPool != null){				
				dBusinessSum = DataConvert.toDouble(OpinionPool.getString("BUSINESSSUM"));//专业评审的申请金额
				// A zero reviewed amount falls back to the applied amount, so an empty review
				// value still gives a real limit.
				if(dBusinessSum == 0)
					dBusinessSum = dInpraticeSum;
			}else{
				dBusinessSum = dInpraticeSum;
			}
		}
		
		String sCheckAllTPlan = " select max(CTRLAMT) as maxctrlamt from LOAN_TRANSFERPLAN where BAR_CODE_NO = '"+escapeSql(BAR_CODE_NO)+"' and status ='1' "; 
		ASResultSet rs = Sqlca.getASResultSet(sCheckAllTPlan);
		if(rs.next()){
			maxCtrlAmt = DataConvert.toDouble(rs.getString("maxctrlamt"));
		}
		rs.close();
		
		// Strictly greater: a control amount equal to the business sum does not prompt.
		if(maxCtrlAmt > dBusinessSum ){
			add(itemList, ItemPool);
		}
		
	}
	
	/**
	 * 客户便利栏相关必填项检查：便利栏、关联贷款、公务员级别
	 */
	public void isCustomerColumnFlag(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String 	IsCustomerFlag = MainPool.getString("IsCustomerFlag");		
		String CustomerColumnType = MainPool.getString("CustomerColumnType");
		String sNrelativeContractNo = DataConvert.toString(MainPool.getString("NrelativeContractNo"));
		String NewCustomerType = DataConvert.toString(MainPool.getString("OfficialShipLevel"));
		String ItemName = "";
		String ItemName1 = "";
		if ("1".equals(IsCustomerFlag)){              				
			String sCustomerColumnType =  DataConvert.toString(Sqlca.getString(" select cl.itemdescribe From code_library cl where  codeno='CustomerColumnType' and  itemno='"+escapeSql(CustomerColumnType)+"'"));
			System.out.println("sCustomerColumnType=============="+CustomerColumnType);
			if(CustomerColumnType == null  || "".equals(CustomerColumnType)){					
				ItemName = "客户便利栏不能为空";			
				// The branches exclude each other, so at most one detail is appended to the
				// existing ITEMNAME per call.
				ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+ItemName);
				add(itemList, ItemPool);				
			}
			else if("".equals(sNrelativeContractNo) && "1".equals(sCustomerColumnType)){
				ItemName = "关联贷款不能为空";			
				ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+ItemName);
				add(itemList, ItemPool);				
			}else if("120".equals(CustomerColumnType)&& "".equals(NewCustomerType)){
				ItemName1 = "公务员级别不能为空";			
				ItemPool.setAttribute("ITEMNAME", ItemPool.getString("ITEMNAME")+"："+ItemName1);
				add(itemList, ItemPool);
			}
		}
	}
	
	/**
	 * 客户便利栏为40时，申请金额小于未结清贷款余额加10000则提示
	 */
	
	public void checkColumnBusinessSum(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		if(MainPool == null) return ;
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
		String sCustomerID = MainPool.getString("CUSTOMERID");
		StringBuffer sSql1 = new StringBuffer();
		// Adds up normal and overdue balance plus every interest and penalty column for the
		// customer's unsettled 1140-prefixed loans with status 0, 1, 4 or 5.
		sSql1.append("select sum(NORMALBALANCE)+ sum(OVERDUEBALANCE)+ sum(PAYINTE)+ sum(PAYINNERINTE)+ sum(PAYOUTINTE)+ sum(PAYINNERINTEFINE)+ sum(PAYOUTINTEFINE ) as businessSum  from loan_balance lb where lb.businesstype like '1140%' and lb.loanstatus in('0','1','4','5') and lb.customerid='"+escapeSql(sCustomerID)+"' ");
		if("1".equals(IsCustomerFlag) && "40".equals(sCustomerColumnType)){
			double dBusinessSum1 = DataConvert.toDouble(Sqlca.getString(sSql1.toString()));			
			// The applied amount must be at least outstanding plus 10000. With 50000 outstanding,
			// 59999 prompts and 60000 passes.
			if(dBusinessSum < dBusinessSum1+10000)
				add(itemList, ItemPool);			
		}
	}
	/**
	 * 近12个月内客户存在已出账的客户便利栏合同时提示
	 */
	public void checkMonthSum(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));
		// The cutoff is the date 12 months before today. The query compares it with putoutdate as
		// strings, so both must use the same fixed-width date format.
		String sMonth = DateTools.getRelativeDate(StringFunction.getToday(), "M", -12);
		String sCustomerID = MainPool.getString("CUSTOMERID");
		StringBuffer sql = new StringBuffer();
		sql.append(" select bc.putoutdate  From business_contract bc ,business_putout bp where bc.iscustomerflag='1' and  bp.contractserialno=bc.serialno and bp.putoutstatus='1'  and bc.putoutdate > '"+escapeSql(sMonth)+"' ");
		sql.append(" and bc.customerid='"+escapeSql(sCustomerID)+"'");
		ASResultSet rs = Sqlca.getASResultSet(sql.toString());
		// The query runs whatever the flags are; one returned row is enough to prompt.
		if("1".equals(IsCustomerFlag) && sCustomerColumnType != null && rs.next()){
			add(itemList, ItemPool);			
		}
		rs.close();
	}
	
	/**
	 *  方案编号为410、415、450时，客户名下存在未结清的1140类贷款则提示
	 */
	
	public void checkCarFinishdate(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception{
		String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));
		String sCustomerID = DataConvert.toString(MainPool.getString("CUSTOMERID"));
		StringBuffer  sql = new StringBuffer();
		
		sql.append(" select * From loan_balance lb where lb.businesstype like '1140%' and lb.loanstatus in('0','1','4','5') and lb.customerid='"+escapeSql(sCustomerID)+"' ");
		
		ASResultSet rs = Sqlca.getASResultSet(sql.toString());
		
		// The lookup always runs, but only these three scheme numbers can prompt.
		if(("410".equals(sSchemeNo)|| "415".equals(sSchemeNo)|| "450".equals(sSchemeNo))  && rs.next()){
			add(itemList, ItemPool);			
		}
		
		rs.close();
		
	}
	

	 /**
	  * 方案编号为415、450时：
	  * 客户存在未结清的1150060贷款则提示；
	  * 客户存在未结清的担保方式为005的贷款则提示信用贷款未结清。
	  * @throws Exception 
	  */
	 public void checkLoanStateByXiaoxiao (ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception{
			
			String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));
			String sCustomerID = DataConvert.toString(MainPool.getString("CUSTOMERID"));
			
			double dSum = 0;
			StringBuffer  sql = new StringBuffer();
			
			sql.append("select count(1) from loan_balance lb where lb.customerid='"+escapeSql(sCustomerID)+"' and lb.businesstype='1150060' and lb.loanstatus in('0','1','4','5')");
			dSum = DataConvert.toDouble(Sqlca.getString(sql.toString()));
			// This check and the next are independent, so one call can add two items.
			if (("415".equals(sSchemeNo)|| "450".equals(sSchemeNo)) && dSum>0){
					add(itemList, ItemPool);		
			}
			
			sql = new StringBuffer();
			sql.append("select count(1) from loan_balance lb,business_contract bc where bc.serialno=lb.contractserialno and lb.customerid='"+escapeSql(sCustomerID)+"' and bc.vouchtype='005' and lb.loanstatus in('0','1','4','5')");
			dSum = DataConvert.toDouble(Sqlca.getString(sql.toString()));
			if (("415".equals(sSchemeNo)|| "450".equals(sSchemeNo)) && dSum>0){
					// Sets ITEMNAME on the same pool after the first check may already have added
					// it.
					ItemPool.setAttribute("ITEMNAME", "项目型新一贷：目标客户在我行存在“未结清”的信用贷款");
					add(itemList, ItemPool);
			}
	}
	
	/**
	 * 客户便利栏客户名下未结清的1140类贷款达到2笔时提示
	 */
	public void checkFinishdate(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));
		String sCustomerID = DataConvert.toString(MainPool.getString("CUSTOMERID"));
		StringBuffer  sql = new StringBuffer();
		sql.append(" select count(*)as count From loan_balance lb where lb.businesstype like '1140%' and lb.loanstatus in('0','1','4','5') and lb.customerid='"+escapeSql(sCustomerID)+"' ");
		int iCount = DataConvert.toInt(Sqlca.getString(sql.toString()));
		// The customer prompts once they have two or more unsettled 1140-prefixed loans.
		if("1".equals(IsCustomerFlag) && (!"".equals(sCustomerColumnType) || sCustomerColumnType != null) && iCount >= 2){
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 客户便利栏申请金额不能超过该证件在便利栏中的最高金额
	 */
	public void CheckBussinessSum(ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception {
		DataConvert.toString(MainPool.getString("CUSTOMERID"));
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String sItemDescribe = Sqlca.getString("select cl.itemdescribe from code_library cl where cl.codeno ='CustomerColumnType' and itemno='"+escapeSql(sCustomerColumnType)+"'");
		String IsCustomerFlag = DataConvert.toString(MainPool.getString("IsCustomerFlag"));
		String sCertType = DataConvert.toString(IndPool.getString("CertType"));
		String sCertID = DataConvert.toString(IndPool.getString("CERTID"));
		StringBuffer  sql = new StringBuffer();
		// Only positive amounts count toward the highest amount recorded for this certificate.
		sql.append(" select max(businesssum) as BusinessSum from customer_column cc where  cc.certtype='"+escapeSql(sCertType)+"' and cc.certid='"+escapeSql(sCertID)+"' and cc.businesssum > 0 ");
		double dMaxSum = DataConvert.toDouble(Sqlca.getString(sql.toString()));
		// Column type 120 and types whose item description is "2" are exempt from the certificate
		// maximum.
		if("1".equals(IsCustomerFlag) && (!"".equals(sCustomerColumnType) || sCustomerColumnType != null) && !"120".equals(sCustomerColumnType) && !"2".equals(sItemDescribe)
				&& dBusinessSum > dMaxSum){
			add(itemList, ItemPool);
		}
	}
	
	/**
	 * 公务员及方案申请金额检查，记录的事项：
	 *  1:申请金额超过该公务员级别的上限
	 *  2:公务员客户类型不为020
	 *  3:申请金额超过方案的上限
	 */
	public void CheckOfficialBussinessSum(ArrayList<ICheckItem> itemList,ArrayList<ASValuePool> ItemPoolList) throws Exception {
		String sCustomerColumnType = DataConvert.toString(MainPool.getString("CustomerColumnType"));
		String sOfficialShipLevel = DataConvert.toString(MainPool.getString("OfficialShipLevel"));//公务员级别
		double dBusinessSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
		String sNEWCUSTOMERTYPE = DataConvert.toString(IndPool.getString("NEWCUSTOMERTYPE"));
		String sSchemeNo = DataConvert.toString(MainPool.getString("SchemeNo"));
		DataConvert.toString(IndPool.getString("employeetype"));
		ArrayList<String> ItemNameList = new ArrayList<String>();
		// Codes 1 and 2 come only from the official check; code 3 comes only from the scheme
		// check. Both checks can run in one call.
		if("120".equals(sCustomerColumnType) && sOfficialShipLevel != ""){
			StringBuffer sql = new StringBuffer();
			sql.append(" select oi.businessmost  From official_info oi where oi.worklevel ='"+escapeSql(sOfficialShipLevel)+"' ");
			if (dBusinessSum > DataConvert.toDouble(Sqlca.getString(sql.toString()))){
				ItemNameList.add("1");
			}
	        if(!"020".equals(sNEWCUSTOMERTYPE)){
				ItemNameList.add("2");
	        }
		}
		
		// An empty scheme, 99 or 420 skips the scheme cap.
		if(!"".equals(sSchemeNo) && !"99".equals(sSchemeNo) && !"420".equals(sSchemeNo)){ 
			StringBuffer sql = new StringBuffer();
			sql.append(" select max(npr.moneymost)  from newcustomerbus nt,newcustomerpricebus npr where nt.serialno=npr.customertypeserialno and nt.schemeno='"+escapeSql(sSchemeNo)+"'");
			sql.append(" and npr.employeetype='"+escapeSql(sNEWCUSTOMERTYPE)+"'");
			if (dBusinessSum > DataConvert.toDouble(Sqlca.getString(sql.toString()))){
				ItemNameList.add("3");
			}
		}
		// ItemNameList holds the codes "1", "2" and "3" listed above, and it is passed along with
		// ItemPoolList.
		add(itemList, ItemPoolList, ItemNameList);		
	}
	
	
	/**
	 * Prompts when the applied amount is above the dbbusinesssum configured for the customer's
	 * NEWCUSTOMERTYPE. It does nothing when the type is empty or IndPool is null.
	 */
	public void CheckSum1140100 (ArrayList<ICheckItem> itemList,ASValuePool ItemPool) throws Exception{
		if(IndPool == null) return ;
		String NEWCUSTOMERTYPE = DataConvert.toString(IndPool.getString("NEWCUSTOMERTYPE"));
		StringBuffer  sql = new StringBuffer();
		if(!"".equals(NEWCUSTOMERTYPE)){	
			sql.append(" select  dbbusinesssum from NewCustomer where customertype='"+escapeSql(NEWCUSTOMERTYPE)+"'");
			double dSum = DataConvert.toDouble(Sqlca.getString(sql.toString()));
			double dPSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
			if(dPSum > dSum){
				add(itemList, ItemPool);
			}
		}		
	}
}
