/*
 * Looks up a check class name by object type in a fixed table and instantiates it by reflection as
 * an ILogicCheck.
 */
package com.velvora.app.logicCheck;

public class ASCheck {
	
	/**
	 * objectType:非空,默认是String;O字母
	 * 请检查String数组str_Col的配置是否正确
	 * 对象类型	校验逻辑类
	 * LoanBalance	com.velvora.app.logicCheck.LoanBalanceCheck
	 * BackBill	com.velvora.app.logicCheck.BackBillCheck
	 * PayAheadApply	com.velvora.app.logicCheck.PayAheadApplyCheck
	 * PayAheadAcc	com.velvora.app.logicCheck.PayAheadAccCheck
	 * LoanRush	com.velvora.app.logicCheck.LoanRushCheck
	 * LoanAdjust	com.velvora.app.logicCheck.LoanAdjustCheck
	 * TransFeePay	com.velvora.app.logicCheck.TransPayFeeCheck
	 */
	private static String[][] str_Col = new String[][]{
		{"LoanBalance","com.velvora.app.logicCheck.LoanBalanceCheck"},
		{"BackBill","com.velvora.app.logicCheck.BackBillCheck"},
		{"PayAheadApply","com.velvora.app.logicCheck.PayAheadApplyCheck"},
		{"PayAheadAcc","com.velvora.app.logicCheck.PayAheadAccCheck"},
		{"LoanRush","com.velvora.app.logicCheck.LoanRushCheck"},
		{"LoanAdjust","com.velvora.app.logicCheck.LoanAdjustCheck"},
		{"TransFeePay","com.velvora.app.logicCheck.TransPayFeeCheck"}
	};
	
	public static ILogicCheck getILogicCheck(String objectType) throws Exception{
		String instanceID = "";
		// The loop does not stop at a match, so with a duplicate key the last row wins; a null
		// objectType matches nothing and leads to the exception.
		for(int i=0;i<str_Col.length;i++){
			if (str_Col[i][0].equals(objectType)){
				instanceID = str_Col[i][1];
			}
		}
		if(instanceID.equals("")){
			throw new Exception("未找到对象类型["+objectType+"]的校验逻辑!");
		}
		else{
			// The class needs an accessible no-arg constructor and must implement ILogicCheck, or
			// the cast throws ClassCastException.
			Class clazz = Class.forName(instanceID);
			return (ILogicCheck)clazz.newInstance();
		}
	}

	public static void main(String[] args) throws Exception {
		// compareTo is lexicographic: '2' against '3' gives -1.
		String value = "29";
		System.out.println(value.compareTo("312"));		
	}
	
}
