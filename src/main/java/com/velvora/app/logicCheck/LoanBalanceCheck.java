/*
 * Runs pre-posting checks on a loan disbursement and returns the blocking messages under "RESULT"
 * and the warning list under "ALERT". getLogicHashMap loads the disbursement record by the number
 * at index 1 of args. For business types starting with "1" it then runs the required-field,
 * related-data and contract-status checks in turn, and each appends to the instance-level
 * arrayResult without stopping the others. Because the message lists are fields, a reused instance
 * also returns messages from earlier calls.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 类名：LoanBalanceCheck
 * 描述：出账检查接口
 */
public class LoanBalanceCheck implements ILogicCheck {
	//检查结果cResult(告警阻断信息，阻断后将无法相关操作)
	private ArrayList<String> arrayResult = new ArrayList<String>();
	//告警信息
	private ArrayList<String> arrayAlert = new ArrayList<String>();
	//系统时间
	private String businessDate = "";
	//贷款借据号
	private String putOutNo = "";
	
	public LoanBalanceCheck(){};

	@Override
	public HashMap<String,ArrayList<String>> getLogicHashMap(ArrayList<String> args,Transaction Sqlca) throws Exception {
		// The two keys are fixed: callers read blocking messages from "RESULT" and warnings from
		// "ALERT".
		HashMap<String,ArrayList<String>> resultHashMap = new HashMap<String,ArrayList<String>>();
		businessDate = SystemConfig.getBusinessDate(Sqlca.conn);

		// Index 1 of args carries the disbursement number; a list with fewer than two elements
		// makes get throw IndexOutOfBoundsException.
		putOutNo = args.get(1);
		
		BusinessPutOut businessPutOut = BusinessPutOut.createBusinessPutOut(putOutNo,Sqlca.conn);
		// A missing record yields one blocking message and no further checks. A record whose
		// business type does not start with "1" gets no checks at all, so both lists come back
		// empty: "2010" passes untouched, while "1150020" is checked.
		if(businessPutOut == null){
			arrayResult.add("该笔贷款["+putOutNo+"]没有相应放款记录！");
		} else if (businessPutOut.getBusinessType().startsWith("1")) {
			//--检查基本要素
			CheckRequired(businessPutOut,Sqlca);
			//--检查关联逻辑
			CheckRelaLogic(businessPutOut,Sqlca);
			//--检查合同状态
			CheckContractStatus(businessPutOut,Sqlca);
		}

		//结束处理 **************************************************************************
		resultHashMap.put("RESULT", arrayResult);
		resultHashMap.put("ALERT",arrayAlert);

		return resultHashMap;
	}
	/*********************************--检查基本要素**********************************/
	private void CheckRequired(BusinessPutOut businessPutOut,Transaction Sqlca) throws Exception{
		// Each failed rule below adds its own message, so one record can produce up to ten
		// blocking messages; the status must equal "0" exactly.
		if(!businessPutOut.getPutOutStatus().equals("0")){//业务状态
			arrayResult.add("该笔贷款["+putOutNo+"]不符合放款条件，请检查贷款状态！");
		}
		if(businessPutOut.getMainReturnType().equals("")){//主还款方式
			arrayResult.add("该笔贷款["+putOutNo+"]的主还款方式未定义，不允许记账！");
		}
		if(businessPutOut.getReturnPeriod().equals("")){//主还款周期
			arrayResult.add("该笔贷款["+putOutNo+"]的还款周期未定义，不允许记账！");
		}
		if(businessPutOut.getCurrency().equals("")){//币种
			arrayResult.add("该笔贷款["+putOutNo+"]的币种未定义，不允许记账！");
		}
		// Zero counts as a failure for the rate here and for the amount below: only strictly
		// positive values pass.
		if(businessPutOut.getBusinessRate()<=0.0){//执行利率
			arrayResult.add("该笔贷款["+putOutNo+"]的执行利率小于等于零，不允许记账！");
		}
		if(businessPutOut.getDeDuctAccNo().equals("")){//扣款账号
			arrayResult.add("该笔贷款["+putOutNo+"]的扣款账号未录入，不允许记账！");
		}
		// The float type is required only when the rate mode is "01"; other modes pass with it
		// empty.
		if(businessPutOut.getRateMode().equals("01")&&businessPutOut.getRateFloatType().equals("")){//浮动利率类型
			arrayResult.add("该笔贷款["+putOutNo+"]的利率浮动类型未录入，不允许记账！");
		}
		// The term must lie in 1..360 inclusive, so 0 and 361 are both rejected, and the actual
		// term is echoed in the message.
		if(businessPutOut.getLoanTerm()<=0||businessPutOut.getLoanTerm()>360){//贷款期限
			arrayResult.add("该笔贷款["+putOutNo+"]的贷款期限["+businessPutOut.getLoanTerm()+"]录入有误，不允许记账！");
		}
		if(businessPutOut.getBusinessSum()<=0.0){//贷款金额
			arrayResult.add("该笔贷款["+putOutNo+"]的贷款金额应大于零！");
		}
		if(businessPutOut.getRateAdjustType().equals("")){//利率调整周期
			arrayResult.add("该笔贷款["+putOutNo+"]的利率调整周期未录入！");
		}
	}
	/*********************************--检查合同状态**********************************/
	private void CheckContractStatus(BusinessPutOut businessPutOut,Transaction Sqlca) throws Exception{
		ResultSet rs = null;	
		//--合同	
		String sSql = "select 1 from Business_Contract where SerialNo = ?"
			+" and FreezeFlag <> '1' and FreezeFlag is not null";
		// The query matches only a contract whose FreezeFlag is present and not '1'. A NULL or '1'
		// flag returns no row and passes, while a flag of '2' adds the abnormal-status message. A
		// contract that is not found also passes.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, businessPutOut.getContractSerialNo());
		rs = ps.executeQuery();
		
		System.out.println("合同状态SQL:" + sSql);
		if(rs.next()) arrayResult.add("该笔贷款["+putOutNo+"]合同处于非正常状态！");
		rs.close();
		ps.close();
	}

	/*********************************--检查关联逻辑**********************************/
	private void CheckRelaLogic(BusinessPutOut businessPutOut,Transaction Sqlca) throws Exception{
		// Two blocking checks run here. Any Loan_Balance row already carrying this disbursement
		// number means the loan was already disbursed, and the operating org's level from
		// OrgInfoConfig must be "6".
		ASResultSet rs = null;	
		businessPutOut.getDeDuctAccNo();
		businessPutOut.getPutOutType();
		//--检查台帐
		String sSql = " select 1 from Loan_Balance where PutOutNo = '"+StringEscapeUtils.escapeSql(putOutNo)+"' ";
		// putOutNo is escaped into the literal because this path uses a plain query string rather
		// than a bound parameter.
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())arrayResult.add("该笔贷款["+putOutNo+"]已经放款，数据错误！");
		rs.close();
		//-- 检查入账机构是否为支行
		if(!OrgInfoConfig.getOrgInfo(businessPutOut.getOperateOrgID()).getOrgLevel().equals("6")) arrayResult.add("该笔贷款["+putOutNo+"]的入账机构应为支行！");
	}
	
	/****************************** -- 检查借新还旧 ********************************/
	private void CheckJXHJ(BusinessPutOut businessPutOut,Transaction Sqlca) throws Exception{
		String sFormerSerialNo = "", sOccurType = "";
		String sSql = " select FormerSerialNo,OccurType from Business_Contract where SerialNo = ?"
			+" "+" and OccurType in('020','030') ";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, businessPutOut.getContractSerialNo());
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			sFormerSerialNo = DataConvert.toString(rs.getString("FormerSerialNo"));
			sOccurType = DataConvert.toString(rs.getString("OccurType"));
		}
		rs.close();
		ps.close();
		if(sFormerSerialNo.equals("") && sOccurType.equals("020")) arrayResult.add("该笔贷款["+putOutNo+"]为借新还旧,但未关联原合同!");
		if(sFormerSerialNo.equals("") && sOccurType.equals("030")) arrayResult.add("该笔贷款["+putOutNo+"]为债务重组,但未关联原合同!");
		if(!sFormerSerialNo.equals("")){
			ps = Sqlca.conn.prepareStatement("select 1 from Business_Contract where SerialNo = ? ");
			ps.setString(1, sFormerSerialNo);
			rs = ps.executeQuery();	
			if(rs.next()){
				if(rs.getString(1).equals("")){
					arrayResult.add("该笔贷款["+putOutNo+"]为债务重组,但未找到原合同记录，请检查!");
				}
			}
			rs.close();
			ps.close();
		}
	}
	
	/****************************** -- 检查信贷规模 ********************************/
	private void checkCreditScale(BusinessPutOut businessPutOut,Transaction Sqlca) throws Exception{
		double dLoanLimit = 0.0, dUseSum = 0.0;
		String sNowDate = SystemConfig.getBusinessDate(Sqlca.conn);	
		String sNOrgID = businessPutOut.getOperateOrgID();
		String sNOrgLevel = "", sOOrgID = "";
		//--查询信贷规模进行判断
		String sSql = " select OC.*,OI.OrgLevel from ORG_CONTROL OC,ORG_INFO OI where OC.OrgID = OI.OrgID and OI.OrgLevel in ('0','3') "+
			" and BeginDate <= '"+StringEscapeUtils.escapeSql(sNowDate)+"' and EndDate >= '"+StringEscapeUtils.escapeSql(sNowDate)+"'"+
			" and OC.OrgID in (select OrgID from ORG_BELONG where BelongOrgID = '"+StringEscapeUtils.escapeSql(sNOrgID)+"')"+
			" order by OrgLevel desc ";
		ArrayList<ASValuePool> ControlDataSet = LogicCheck.createDataSet(sSql, Sqlca.conn);
		if(ControlDataSet.size() == 0){
			arrayResult.add("该贷款发放机构的信贷规模未设置！");
		}else{
			for(ASValuePool pool : ControlDataSet){
				sNOrgLevel = pool.getString("OrgLevel");
				sOOrgID = pool.getString("OrgID");
				dLoanLimit = DataConvert.toDouble(pool.getString("LoanLimit"));
				
				if(sNOrgLevel.equals("3")){//遇到层级为3的机构即停止
					break;
				}
			}
			//统计机构已用贷款余额
			ASValuePool sumPool = LogicCheck.createDataPool(" select sum(NormalBalance+OverDueBalance) as Sum from LOAN_BALANCE "+
					"where LoanStatus in ('0','1','4','5') and "+
					"OrgID in(select BelongOrgID from ORG_BELONG where OrgID = '"+StringEscapeUtils.escapeSql(sOOrgID)+"') ",Sqlca.conn);
					
			dUseSum = businessPutOut.getBusinessSum()+DataConvert.toDouble(sumPool.getString("Sum"));
			if(dUseSum > dLoanLimit){
				arrayResult.add("该业务所在机构信贷规模超过！");
			}	
			System.out.println("dLoanLimit="+dLoanLimit+",dUseSum="+dUseSum);
		}
	}
}
