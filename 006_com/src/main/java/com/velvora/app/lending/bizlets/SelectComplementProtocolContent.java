/*
 * Builds the readable change text of a supplementary protocol from the ECONTRACT_INDEPENDENT rows
 * matching a serial number. The query formats dates and maps codes in SQL. The loop then appends
 * one Chinese sentence for each flag column equal to "1", in a fixed order. Any exception is
 * printed and swallowed, so the caller receives whatever text was built before the failure,
 * possibly an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectComplementProtocolContent extends Bizlet {
	/*
	 * 根据流水号拼装补充协议的变更内容
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");
		// 转义单引号，防止SQL注入
		if(sSerialNo != null) sSerialNo = sSerialNo.replace("'", "''");
		
		String sReturn = new String("");
		
		String sSql = "SELECT EI.IsItem4,EI.IsItem5,EI.IsItem3,EI.IsItem7,EI.IsItem8,EI.IsItem9,EI.IsItem10,EI.IsItem11," ;
		// Date columns are cut by substr into the pieces at positions 1-4, 6-7 and 9-10 and joined
		// with the year, month and day characters. This assumes a ten-character value with
		// separators at positions 5 and 8.
		sSql +="EI.PaymentCondition,EI.TermDay,substr(Maturity,0,4)||'年'||substr(Maturity,6,2)||'月'||substr(Maturity,9,2)||'日' as Maturity,EI.AccountName1,EI.File11," ;
		// File12 and CLCurrency come back as display names through the database function
		// getItemName with the given code list names, not as raw codes.
		sSql +="getItemName('ECAdjustRateType',File12) AS File12,EI.File13,EI.File14,EI.File15," ;
		sSql +="getItemName('Currency',CLCurrency) as CLCurrency,EI.CLContractSum,EI.BusinessRate,EI.TermYear," ;
		sSql +="substr(CLPutOutDate,0,4)||'年'||substr(CLPutOutDate,6,2)||'月'||substr(CLPutOutDate,9,2)||'日' as CLPutOutDate," ;
		sSql +="substr(CLMaturity,0,4)||'年'||substr(CLMaturity,6,2)||'月'||substr(CLMaturity,9,2)||'日' as CLMaturity," ;
		sSql +="EI.OtherCondition,ISITEM2,FINANCEITEM1,FINANCEITEM2,FINANCEITEM3,FINANCEITEM4,ISITEM6,FINANCEITEM5,FINANCEITEM6," ;
		sSql +="ISITEM12,FINANCEITEM7    FROM ECONTRACT_INDEPENDENT EI" ;
		sSql +=" WHERE EI.SERIALNO='"+sSerialNo+"'" ;
			
		ASResultSet rs = null;
		try{
			rs = Sqlca.getASResultSet(sSql);
			// Every matching row is processed, and its sentences are appended to the same string,
			// so several rows give their change lists one after another.
			while(rs.next()){
				String sIsItem4 = rs.getString("IsItem4");
				String sTermDay = rs.getString("TermDay");
				String sMaturity = rs.getString("Maturity");
				// Each flag is compared by calling equals on the constant "1", so a null flag
				// simply skips its sentence.
				if("1".equals(sIsItem4)){
					sReturn +="变更贷款期限：即从放款日起计算，贷款期限变更为"+sTermDay+"个月，至"+sMaturity+"止。\n" ;
				}
				String sIsItem5 = rs.getString("IsItem5");
				String sAccountName1 = rs.getString("AccountName1");
				if("1".equals(sIsItem5)){
					sReturn +="变更还款方式为"+sAccountName1+"。\n" ;
				}
				String sIsItem12 = rs.getString("ISITEM12");
				String sFinanceItem7 = rs.getString("FINANCEITEM7");
				if("1".equals(sIsItem12)){
					sReturn +="变更贷款执行利率为：中国人民银行同期人民币贷款基准利率"+sFinanceItem7+"%。\n" ;
				}
				String sIsItem3 = rs.getString("IsItem3");
				String sFile11 = rs.getString("File11");
				if("1".equals(sIsItem3)){
					sReturn +="变更贷款执行利率为："+sFile11+"%。\n" ;
				}
				String sIsItem7 = rs.getString("IsItem7");
				String sFile12 = rs.getString("File12");
				if("1".equals(sIsItem7)){
					sReturn +="变更利率调整方式为："+sFile12+"\n" ;
				}
				String sIsItem2Account = rs.getString("ISITEM2");
				String sFinanceItem1 = rs.getString("FINANCEITEM1");
				String sFinanceItem2 = rs.getString("FINANCEITEM2");
				String sFinanceItem3 = rs.getString("FINANCEITEM3");
				String sFinanceItem4 = rs.getString("FINANCEITEM4");
				if("1".equals(sIsItem2Account)){
					sReturn +="变更扣款账号：目前账号为"+sFinanceItem1+"，户名为"+sFinanceItem2+",\n申请变更账号为"+sFinanceItem3+"，户名为"+sFinanceItem4+"。\n" ;
				}
				String sIsItem6 = rs.getString("ISITEM6");
				String sFinanceItem5 = rs.getString("FINANCEITEM5");
				String sFinanceItem6 = rs.getString("FINANCEITEM6");
				if("1".equals(sIsItem6)){
					sReturn +="变更扣款日：目前扣款日为"+sFinanceItem5+"，申请变更为"+sFinanceItem6+"。\n" ;
				}
				String sIsItem8 = rs.getString("IsItem8");
				String sFile13 = rs.getString("File13");
				if("1".equals(sIsItem8)){
					sReturn +="解除保证人"+sFile13+"的保证责任。\n" ;
				}
				String sIsItem9 = rs.getString("IsItem9");
				String sFile14= rs.getString("File14");
				if("1".equals(sIsItem9)){
					sReturn +=sFile14+"不再为主合同项下共同借款人，不再承担主合同项下债务还款义务。\n" ;
				}
				String sIsItem10 = rs.getString("IsItem10");
				String sFile15= rs.getString("File15");
				if("1".equals(sIsItem10)){
					sReturn +="解除主合同项下抵（质）押物"+sFile15+"的抵（质）押担保。\n" ;
				}
				
				String sIsItem11 = rs.getString("IsItem11");
				String sCLCurrency = rs.getString("CLCurrency");//币种
				String sCLContractSum = rs.getString("CLContractSum");//展期金额
				String sBusinessRate = rs.getString("BusinessRate");//展期年利率
				String sTermYear = rs.getString("TermYear");//展期期限
				String sCLPutOutDate = rs.getString("CLPutOutDate");//展期起始日
				String sCLMaturity = rs.getString("CLMaturity");//展期截止日
				
				if("1".equals(sIsItem11)){
					// CLContractSum is parsed with Double.parseDouble. A null or non-numeric
					// amount throws, the catch below ends the loop, and the sentences built
					// earlier are kept.
					sReturn +="主合同下借款展期。展期金额"+sCLCurrency+"（大写）"+StringFunction.numberToChinese(Double.parseDouble(sCLContractSum))+"，展期年利率"+sBusinessRate+"%。展期期限"+sTermYear+"个月,自"+sCLPutOutDate+"至"+sCLMaturity+"止。\n" ;
				}
				String sPaymentCondition= rs.getString("PaymentCondition");
				String sOtherCondition = rs.getString("OtherCondition");
				// PaymentCondition wins when present, and OtherCondition is used only when
				// PaymentCondition is null. Neither of these lines ends with a newline.
				if(sPaymentCondition!= null){
					sReturn += "其他："+sPaymentCondition ;
				}else if(sPaymentCondition== null&&sOtherCondition!= null){
					sReturn += "其他："+ sOtherCondition;
				}				
			} 
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// rs is still null here only when getASResultSet itself threw.
			if(rs != null){
				rs.close();
			}
		}
		return sReturn;
	}
}
