/*
 * Spreads a repayment amount over a loan's unpaid schedule rows that are already due, then posts
 * each bill that received money under scheduler code "2001". RepayLoanAcc builds one BackBill per
 * LoanBack_Status row through CalcBackBillTemp, resolves the product repayment config with a
 * three-level key fallback, and lets SplitTools divide the amount across the bills. Fields filled
 * at the start of RepayLoanAcc carry the business date, transaction serial number and account flag
 * into CalcBackBillTemp, so the two methods must run in that order.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.ProductCondition;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.SplitTools;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 任意还款
 */
public class TransAnyOrderRepayLoan {
	/**
	 * Overwritten on every RepayLoanAcc call and read only by CalcBackBillTemp, which stamps them
	 * on each bill it builds.
	 */
	private String deductDate="",transSerialNo="",accountFlag="";  //扣款日

	
/*-----------------------------主动还款-----------------------------*/ 
	/*--通过还款金额最终得到各贷款余额进行访问--*/
	public void RepayLoanAcc(LoanBalance loanTemp, double dPayTotalAmount,String sDunFlag ,String sIsBadness,Connection Sqlca) throws Exception{
		//1、初始变量设置
		deductDate = SystemConfig.getBusinessDate(Sqlca);
		transSerialNo = loanTemp.getTransSerialNo();
		accountFlag = loanTemp.getAccountFlag();
		//2、生成本次还款应还款计划临时变量，即所有科目均还款，以便后续配置
		ArrayList<BackBill> backBillList = new ArrayList<BackBill>();
		BackBill tempBill = null;
		ResultSet rsSet=null;
		// Selects the loan's rows with PayOffFlag '0' whose pay date is not after the business
		// date, sorted by STerm and AheadNum; SplitTools receives the bills in this order.
		PreparedStatement psSql = Sqlca.prepareStatement(" select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0' And paydate<='"+SystemConfig.getBusinessDate()+"' order by STerm,AheadNum ");
		psSql.setString(1, loanTemp.getPutOutNo());
		rsSet=psSql.executeQuery();
		while (rsSet.next()){
			//临时还款计划
			tempBill = new BackBill();
			//设置还款计划值
			this.CalcBackBillTemp(loanTemp, tempBill, rsSet, Sqlca);
			//应还款计划临时变量，即所有科目均还款，以便后续配置
			backBillList.add(tempBill);
		}
		rsSet.close();
		psSql.close();
		
		//3、产品还款配置获取
		String sLastClassifyResult = "";//--最近一次五级分类
		ProductCondition pcond = null;
		// The key is business type + org + loan status. If the loan's own org has no entry, the
		// belonging org is tried, then the fixed org "1"; when all three miss, pcond is passed to
		// the split as null.
		String sKey = loanTemp.getBusinessType()+loanTemp.getOrgID()+loanTemp.getLoanStatus();
		//先根据贷款机构查询
		pcond = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(sKey);
		if(pcond == null){
			//再根据管辖机构ID查找
			sKey = loanTemp.getBusinessType()+OrgInfoConfig.getBelongOrgID(loanTemp.getOrgID())+loanTemp.getLoanStatus();
			pcond = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(sKey);
			if(pcond == null){
				sKey = loanTemp.getBusinessType()+"1"+loanTemp.getLoanStatus();//全行通用
				pcond = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(sKey);
			}
		}
		
		//4、按照配置规则进行分割
		ArrayList<BackBill> outBills = null;
		//如果没有输入案件标识,则按照系统默认配置顺序进行还款
		SplitTools smart=new SplitTools();
		// Two non-empty flags from the caller go straight to the overload with the amount before
		// the config, and no contract lookup is made.
		if (!"".equals(sDunFlag)&&!"".equals(sIsBadness)){
			//手工指定的优先
			outBills=smart.DataSplit(backBillList,dPayTotalAmount,pcond);	
		}else{
			String sSerialNo = "";
    		String sPutOutDate = "";
    		//通过合同编号获得催收及不良标识
    		PreparedStatement psContract = Sqlca.prepareStatement("select IfDunFlag,IsBadness from Business_Contract where serialno = ?");
    		psContract.setString(1, loanTemp.getContractSerialNo());
    		rsSet = psContract.executeQuery();
    		// A missing contract leaves both strings empty; the null checks below cover empty
    		// columns, so only two "1" values trigger the override.
    		if(rsSet.next()){
    			sSerialNo = rsSet.getString("IfDunFlag");
    			sPutOutDate = rsSet.getString("IsBadness");
    		}
    		rsSet.close();
    		psContract.close();
    		if(sSerialNo == null) sSerialNo = "";
    		if(sPutOutDate == null) sPutOutDate = "";
    		//--如果合同信息中有催收，按照催收清收的还款规则分割数据
    		if("1".equals(sSerialNo)&&"1".equals(sPutOutDate)){
    			sDunFlag = "2";
    			sIsBadness = "1";
    		}
    		// At least one caller flag was empty to get here, so this branch runs only when the
    		// contract override has just set the flags to "2" and "1".
    		if(!"".equals(sDunFlag)&&!"".equals(sIsBadness)){
    			outBills=smart.DataSplit(backBillList,dPayTotalAmount,pcond);
    		}else{//都没有，按照系统到期顺序还款
    			outBills=smart.DataSplit(backBillList,pcond,dPayTotalAmount);
    		}
		}
		
		//5、更新经过分割后的还款
		BackBill tempEntity = null;
    	for (int i=0;i<outBills.size();i++){
    		tempEntity = outBills.get(i); 
    		//如果实际还款总额大于零，则登记入账
    		if(tempEntity.getActualCurrentCorp()+tempEntity.getActualDefaultCorp()+tempEntity.getActualOverdueCorp()
    					+tempEntity.getActualInte()+tempEntity.getActualInnerInte()
    					+tempEntity.getActualOutInte()+tempEntity.getActualInnerInteFine()+tempEntity.getActualOutInteFine()>0){
    			// Only bills with a positive total allotment are written, for instance not a later
    			// term left unfunded once the amount is used up. Each one is opened, inserted,
    			// batched and closed before being handed on.
    			tempEntity.OpenInsertBackBill(Sqlca);
    			//应还款计划入账
    			tempEntity.InsertBackBill();
    			//增加批量对象操作
    			tempEntity.executeBatch();
    			//流水对象释放
    			tempEntity.close();
    			//手工调度
    			TransScheduler qTransEntry = new TransScheduler(Sqlca);
    			// Posting is triggered per bill with its BillNo and the deduct date, after its row
    			// has been written.
    			qTransEntry.HandTransScheduler("2001", tempEntity.getBillNo(), deductDate);
    		}
    	}	
	}
	
	//生成还款计划临时变量
	private void CalcBackBillTemp(LoanBalance tempRelatedLoan,BackBill tmpBackBill,ResultSet rsSet,Connection Sqlca) throws Exception{
		// Each due row takes a fresh BillNo here, before the split decides whether it will be
		// funded.
		String sNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		tmpBackBill.setPutOutNo(tempRelatedLoan.getPutOutNo());
		tmpBackBill.setBillNo(sNo);
		tmpBackBill.setBillType("20");
		tmpBackBill.setSTerm(rsSet.getInt("STerm"));
		tmpBackBill.setAheadNum(rsSet.getInt("AheadNum"));
		tmpBackBill.setTerm(0);
		tmpBackBill.setPayDate(rsSet.getString("PayDate"));
		tmpBackBill.setAccDate(deductDate);
		tmpBackBill.setCurrency(tempRelatedLoan.getCurrency());
		tmpBackBill.setDeductAccNo(tempRelatedLoan.getDeDuctAccNo());
		tmpBackBill.setDeductAccNo1(tempRelatedLoan.getDeDuctAccNo1());
		tmpBackBill.setDeductAccNo2(tempRelatedLoan.getDeDuctAccNo2());
		tmpBackBill.setOverDueInte(rsSet.getDouble("PayOverDueCorpInte"));//逾期本金利息
		// The same combined normal and overdue balance from loanTemp is put on every bill of this
		// repayment.
		tmpBackBill.setLoanBalance(tempRelatedLoan.getNormalBalance()+tempRelatedLoan.getOverDueBalance());
		tmpBackBill.setOrgID(tempRelatedLoan.getOrgID());
		tmpBackBill.setSerialNo(this.transSerialNo);
		tmpBackBill.setSendDate(deductDate);
		tmpBackBill.setBillStatus("0");
		tmpBackBill.setReturnChannel("10");
		tmpBackBill.setAccountFlag(accountFlag);
		//各科目应还金额为应还减已还，保留2位小数
		tmpBackBill.setPayCurrentCorp(NumberTools.round(rsSet.getDouble("PayCurrentCorp") - rsSet.getDouble("ActualCurrentCorp"),2));//正常余额
		tmpBackBill.setPayDefaultCorp(NumberTools.round(rsSet.getDouble("PayDefaultCorp") - rsSet.getDouble("ActualDefaultCorp"),2));
		tmpBackBill.setPayOverdueCorp(NumberTools.round(rsSet.getDouble("PayOverdueCorp") - rsSet.getDouble("ActualOverdueCorp"),2));
		tmpBackBill.setPayInte(NumberTools.round(rsSet.getDouble("PayInte") - rsSet.getDouble("ActualInte"),2));
		tmpBackBill.setPayInnerInte(NumberTools.round(rsSet.getDouble("PayInnerInte") - rsSet.getDouble("ActualInnerInte"),2));
		tmpBackBill.setPayOutInte(NumberTools.round(rsSet.getDouble("PayOutInte") - rsSet.getDouble("ActualOutInte"),2));
		tmpBackBill.setPayInnerInteFine(NumberTools.round(rsSet.getDouble("PayInnerInteFine") - rsSet.getDouble("ActualInnerInteFine"),2));
		tmpBackBill.setPayOutInteFine(NumberTools.round(rsSet.getDouble("PayOutInteFine") - rsSet.getDouble("ActualOutInteFine"),2));
		// Zeroing the Actual fields means that after the split they hold only this repayment's
		// allotment, which is what the step 5 sum tests.
		tmpBackBill.setActualCurrentCorp(0d);
		tmpBackBill.setActualDefaultCorp(0d);
		tmpBackBill.setActualOverdueCorp(0d);
		tmpBackBill.setActualInte(0d);
		tmpBackBill.setActualInnerInte(0d);
		tmpBackBill.setActualOutInte(0d);
		tmpBackBill.setActualInnerInteFine(0d);
		tmpBackBill.setActualOutInteFine(0d);
	}
	

}
