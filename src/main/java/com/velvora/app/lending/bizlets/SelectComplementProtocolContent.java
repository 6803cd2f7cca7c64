/*
 * Builds the wording of a supplementary agreement from the ECONTRACT_INDEPENDENT rows of one
 * serial number. The query formats dates as Chinese year-month-day text and turns the
 * rate-adjustment and currency codes into item names in SQL. Each flag column equal to "1" adds a
 * fixed sentence, filled with its companion columns, in a set order. A closing "其他" clause comes
 * from PaymentCondition or, if that is null, from OtherCondition. The text of all rows is
 * concatenated and returned, and no row gives an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
	补充协议内容
 */

public class SelectComplementProtocolContent extends Bizlet
{
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sSerialNo = (String)this.getAttribute("SerialNo");
        // The result is built by plain string concatenation for each matched flag; the
        // StringBuffer is used only for the SQL.
        String sReturn   = new String("");        
        StringBuffer sbFile = new StringBuffer();
		sbFile.append("SELECT EI.IsItem4,EI.IsItem5,EI.IsItem3,EI.IsItem7,")
				.append("EI.IsItem8,EI.IsItem9,EI.IsItem10,EI.IsItem11,EI.PaymentCondition,EI.TermDay,")
				.append("substr(Maturity,0,4)||'年'||substr(Maturity,6,2)||'月'||substr(Maturity,9,2)||'日' as Maturity,")
				.append("EI.AccountName1,EI.File11,getItemName('ECAdjustRateType',File12) AS File12,EI.File13,EI.File14,EI.File15,")
				.append("getItemName('Currency',CLCurrency) as CLCurrency,EI.CLContractSum,")
				.append("EI.BusinessRate,")
				.append("EI.TermYear,substr(CLPutOutDate,0,4)||'年'||substr(CLPutOutDate,6,2)||'月'||substr(CLPutOutDate,9,2)||'日' as CLPutOutDate,")
				.append("substr(CLMaturity,0,4)||'年'||substr(CLMaturity,6,2)||'月'||substr(CLMaturity,9,2)||'日' as CLMaturity,EI.OtherCondition,")
				.append("ISITEM2,FINANCEITEM1,FINANCEITEM2,")
				.append("FINANCEITEM3,FINANCEITEM4,")
				.append("ISITEM6,FINANCEITEM5,FINANCEITEM6,")
				.append("ISITEM12,FINANCEITEM7 ")
		        .append("   FROM ECONTRACT_INDEPENDENT EI WHERE EI.SERIALNO='")
				.append(sSerialNo == null ? null : sSerialNo.replace("'", "''"))
				.append("'");
        String sSql = sbFile.toString();
        ASResultSet rs = null;
        try {
	           rs = Sqlca.getASResultSet(sSql);
	           // Every row adds its sentences to the same text, so several rows give each row's
	           // clauses in turn.
	           while(rs.next()){
	        	   //变更贷款期限
	        	   String sIsItem4 = rs.getString("IsItem4");
	        	   String sTermDay = rs.getString("TermDay");
	        	   String sMaturity = rs.getString("Maturity");
	        	   // Only the exact string "1" switches a clause on, and null or any other value
	        	   // skips it. Companion values that are null are concatenated as the word null.
	        	   if("1".equals(sIsItem4)){
	        		   sReturn += "变更贷款期限：即从放款日起计算，贷款期限变更为"+sTermDay+"个月，至"+sMaturity+"止。\n";
	        	   }
	        	   //变更还款方式
	        	   String sIsItem5 = rs.getString("IsItem5");
	        	   String sAccountName1 = rs.getString("AccountName1");
	        	   if("1".equals(sIsItem5)){
	        		   sReturn += "变更还款方式为"+sAccountName1+"。\n";
	        	   }
	        	   //变更贷款执行利率（按基准利率）
	        	   String sISITEM12 = rs.getString("ISITEM12");
	        	   String sFINANCEITEM7 = rs.getString("FINANCEITEM7");
	        	   // This flag and IsItem3 both produce an execution-rate sentence. When both are
	        	   // "1", both sentences appear, with the base-rate one first.
	        	   if("1".equals(sISITEM12)){
	        		   sReturn += "变更贷款执行利率为：中国人民银行同期人民币贷款基准利率"+sFINANCEITEM7+"%。\n";
	        	   }
	        	   //变更贷款执行利率
	        	   String sIsItem3 = rs.getString("IsItem3");
	        	   String sFile11 = rs.getString("File11");
	        	   if("1".equals(sIsItem3)){
	        		   sReturn += "变更贷款执行利率为："+sFile11+"%。\n";
	        	   }
	        	   //变更利率调整方式
	        	   String sIsItem7 = rs.getString("IsItem7");
	        	   String sFile12 = rs.getString("File12");
	        	   if("1".equals(sIsItem7)){
	        		   sReturn += "变更利率调整方式为："+sFile12+"\n";
	        	   }
	        	   //变更扣款账号
	        	   String sISITEM2 = rs.getString("ISITEM2");
	        	   String sFINANCEITEM1 = rs.getString("FINANCEITEM1");
	        	   String sFINANCEITEM2 = rs.getString("FINANCEITEM2");
	        	   String sFINANCEITEM3 = rs.getString("FINANCEITEM3");
	        	   String sFINANCEITEM4 = rs.getString("FINANCEITEM4");
	               // This sentence has a line break inside it, after the current account name,
	               // before the requested account.
	               if("1".equals(sISITEM2)){
	            	   sReturn += "变更扣款账号：目前账号为"+sFINANCEITEM1+"，户名为"+sFINANCEITEM2+",\n申请变更账号为"+sFINANCEITEM3+"，户名为"+sFINANCEITEM4+"。\n";
	               }
	               //变更扣款日
	               String sISITEM6 = rs.getString("ISITEM6");
	        	   String sFINANCEITEM5 = rs.getString("FINANCEITEM5");
	        	   String sFINANCEITEM6 = rs.getString("FINANCEITEM6");
	               if("1".equals(sISITEM6)){
	            	   sReturn += "变更扣款日：目前扣款日为"+sFINANCEITEM5+"，申请变更为"+sFINANCEITEM6+"。\n";
	               }
	        	   //解除保证人
	        	   String sIsItem8 = rs.getString("IsItem8");
	        	   String sFile13 = rs.getString("File13");
	        	   if("1".equals(sIsItem8)){
	        		   sReturn += "解除保证人"+sFile13+"的保证责任。\n";
	        	   }
	        	   //不再为主合同项下共同借款人
	        	   String sIsItem9 = rs.getString("IsItem9");
	        	   String sFile14 = rs.getString("File14");
	        	   if("1".equals(sIsItem9)){
	        		   sReturn += sFile14+"不再为主合同项下共同借款人，不再承担主合同项下债务还款义务。\n";
	        	   }
	        	   //解除主合同项下抵（质）押物
	        	   String sIsItem10 = rs.getString("IsItem10");
	        	   String sFile15 = rs.getString("File15");
	        	   if("1".equals(sIsItem10)){
	        		   sReturn += "解除主合同项下抵（质）押物"+sFile15+"的抵（质）押担保。\n";
	        	   }
	        	   //展期
	        	   String sIsItem11 = rs.getString("IsItem11");
	        	   String sCLCurrency = rs.getString("CLCurrency");
	        	   String sCLContractSum = rs.getString("CLContractSum");
	        	   String sBusinessRate = rs.getString("BusinessRate");
	        	   String sTermYear = rs.getString("TermYear");
	        	   String sCLPutOutDate = rs.getString("CLPutOutDate");
	        	   String sCLMaturity = rs.getString("CLMaturity");
	        	   if("1".equals(sIsItem11)){
	        		   // A null or non-numeric CLContractSum throws here, and the catch below then
	        		   // passes the exception on to the caller.
	        		   sReturn += "主合同下借款展期。展期金额"+sCLCurrency+"（大写）"+StringFunction.numberToChinese(Double.parseDouble(sCLContractSum))+"，展期年利率"+sBusinessRate+"%。展期期限"+sTermYear+"个月,自"+sCLPutOutDate+"至"+sCLMaturity+"止。\n";
	        	   }
	        	   
	        	   String sPaymentCondition = rs.getString("PaymentCondition");
	        	   String sOtherCondition = rs.getString("OtherCondition");
	        	   // PaymentCondition wins when both are set, and at most one "其他" clause is added
	        	   // per row. It has no line break, so the next row's text continues on the same
	        	   // line.
	        	   if(sPaymentCondition!=null){
	        		   sReturn += "其他："+sPaymentCondition ;
	        	   }else if(sPaymentCondition==null && sOtherCondition!=null){
	        		   sReturn += "其他："+sOtherCondition ;
	        	   }
	           }
           
           //将生成协议内容返回
           return sReturn;
        } catch(Exception e)
        {
            //出现异常时向上抛出
            e.printStackTrace();
            // The caller gets the exception, not the sentences added before the failure.
            throw e;
        }finally {
            if(rs != null){
            	// Runs on return and on throw, so the result set is closed after success and after an
            	// exception.
            	rs.close();
            }
        }
    }


}
