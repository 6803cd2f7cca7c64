/*
 * Maps an object-type key to a check class name and builds that class by reflection, so callers
 * get an ILogicCheck for the type.
 */
package com.velvora.app.logicCheck;

public class ASCheck {
	private static String[][] LOGIC_CHECK_CLASSES = {
		{"LoanBalance","com.velvora.app.logicCheck.LoanBalanceCheck"},        //en_schedule
		{"BackBill","com.velvora.app.logicCheck.BackBillCheck"},              //退票
		{"PayAheadApply","com.velvora.app.logicCheck.PayAheadApplyCheck"},    //提前结清申请 
		{"PayAheadAcc","com.velvora.app.logicCheck.PayAheadAccCheck"},        //提前结清审批 
		{"LoanRush","com.velvora.app.logicCheck.LoanRushCheck"},           	//冲正申请审批
		{"LoanAdjust","com.velvora.app.logicCheck.LoanAdjustCheck"},
		{"TransFeePay","com.velvora.app.logicCheck.TransPayFeeCheck"}         //中间业务收费
		
		
  	 };
	
	/**
	 * Scans the whole table without stopping, so a repeated key would resolve to its last entry.
	 * An unknown type leaves the name empty and throws. The chosen class needs an accessible
	 * no-arg constructor and must implement ILogicCheck, or the cast fails.
	 */
	public static ILogicCheck getILogicCheck(String sObjectType)throws Exception
	{
		String className="";
		for(int i=0;i<LOGIC_CHECK_CLASSES.length;i++){
			if(LOGIC_CHECK_CLASSES[i][0].equals(sObjectType)){
				className=LOGIC_CHECK_CLASSES[i][1];
			}
		}
		if(className.equals("")){
			throw new Exception("未找到对象类型["+sObjectType+"]的校验逻辑!");
		}
		
		Class cls = Class.forName(className);
		ILogicCheck ILogicCheck = (ILogicCheck) cls.newInstance();
		
		return (ILogicCheck);
	}
	public static void main(String[] args) throws Exception
	{
		System.out.println("29".compareTo("312"));
	}
}
