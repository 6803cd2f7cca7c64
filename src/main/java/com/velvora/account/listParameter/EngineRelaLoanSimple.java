/*
 * Caps the approvable amount for the related-loan case. The cap is a configured percentage of the
 * related loan's business sum, read from the bean's profile-string parameters, and it never
 * exceeds the sheet amount.
 */
package com.velvora.account.listParameter;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

public class EngineRelaLoanSimple extends ListCountExcuteUnit {

	@Override
	protected double calcHighestBusinessSum(Transaction Sqlca,final ObjectBean bean,
			ScriptObject obj) throws Exception {
		double BusinessSumInSheet = DataConvert.toDouble(StringFunction.getProfileString(bean.getOtherParams(), "BusinessSumInSheet"));
		double RelaLoanBusinessSum = DataConvert.toDouble(StringFunction.getProfileString(bean.getOtherParams(), "RelaLoanBusinessSum"));
		double MaxRelaLoanRatio = getPrice(obj, "RELALOANBUSINESSSUMRATE");
		
		// Percentage of the related sum: for example, 200000 at rate 150 gives 300000, and with
		// 250000 on the sheet the method returns 250000.
		double MaxBusinessSum = RelaLoanBusinessSum * MaxRelaLoanRatio / 100.0;
		
		printDebug("按倍数计算", "最大核定金额", MaxBusinessSum, null);
		return Math.min(MaxBusinessSum, BusinessSumInSheet);
	}
}
