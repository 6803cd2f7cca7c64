/*
 * Builds a text description of the repayment-method parameters of a term for a caller to parse.
 * run takes the MainRepaymentMethod attribute and loads its Term. For each of seven parameters it
 * records whether the term defines it and its DefaultValue, using a fixed fallback when the
 * parameter is absent. All of this is joined into one delimited string, which is printed and
 * returned.
 */
package com.velvora.app.account.bizlets;

import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class RelaRepaymentMethod extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception{
      String sMainRepaymentMethod = (String)this.getAttribute("MainRepaymentMethod");
      // Rejects a missing or empty code before Term.getTerm is reached.
      if(sMainRepaymentMethod==null||"".equals(sMainRepaymentMethod)){
    	  throw new Exception("还款方式为空或不存在，请检查！");
      }
      
		String sReturn = "";
		Term term = Term.getTerm(sMainRepaymentMethod);
		//切换还款方式
		boolean bRepaymentMethod = term.containsPara("REPAYMENTMETHOD");
		// Without a REPAYMENTMETHOD parameter, the main method itself becomes the default and
		// @RPT000010@ the value list.
		String sRepaymentMethod = bRepaymentMethod ? term.getTermPara(
				"REPAYMENTMETHOD").getAttributeStringValue("DefaultValue"):sMainRepaymentMethod;
		String sRepaymentMethodList = bRepaymentMethod ? term.getTermPara(
				"REPAYMENTMETHOD").getAttributeStringValue("ValueList"):"@RPT000010@";
		//期供周期
		boolean bRepaymentCycle = term.containsPara("REPAYMENTCYCLE");
		String sRepaymentCycle = bRepaymentCycle ? term.getTermPara(
				"REPAYMENTCYCLE").getAttributeStringValue("DefaultValue"):"1";
		String sRepaymentCycleList = bRepaymentCycle ? term.getTermPara(
				"REPAYMENTCYCLE").getAttributeStringValue("ValueList"):"@1@";
		//累进周期
		boolean bGainCyc = term.containsPara("GainCyc");
		String sGainCyc = bGainCyc ? term.getTermPara("GainCyc").getAttributeStringValue(
				"DefaultValue") : "0";
		//累进金额
		boolean bGainAmount = term.containsPara("GainAmount");
		String sGainAmount = bGainAmount ? term.getTermPara("GainAmount").getAttributeStringValue(
				"DefaultValue") : "0";
		//摊还期限
		boolean bAmortizeTerm = term.containsPara("AmortizeTerm");
		String sAmortizeTerm = bAmortizeTerm?term.getTermPara("AmortizeTerm").getAttributeStringValue("DefaultValue"):"2099/12/12";
		//保留本金
		boolean bHoldCorpus = term.containsPara("HoldCorpus");
		String sHoldCorpus = bHoldCorpus?term.getTermPara("HoldCorpus").getAttributeStringValue("DefaultValue"):"0";
				
		//宽限期终止日
		boolean bGracePeriodDate = term.containsPara("GRACEPERIODDATE");
		String sGracePeriodDate = bGracePeriodDate?term.getTermPara("GRACEPERIODDATE").getAttributeStringValue("DefaultValue"):"2099/12/12";
		// Groups are separated by @ and fields by commas, and each group starts with its
		// true/false flag. The first two groups also carry a value list whose own @ separators
		// become # so they are not read as group breaks. For example, with no parameters defined
		// the result is
		// false,<main>,#RPT000010#@false,1,#1#@false,0@false,0@false,2099/12/12@false,0@false,2099/12/12.
		sReturn = new StringBuilder().append(bRepaymentMethod).append(",").append(sRepaymentMethod).append(",")
				.append(sRepaymentMethodList.replaceAll("@", "#")).append("@").append(bRepaymentCycle).append(",")
				.append(sRepaymentCycle).append(",").append(sRepaymentCycleList.replaceAll("@", "#")).append("@")
				.append(bGainCyc).append(",").append(sGainCyc).append("@").append(bGainAmount).append(",")
				.append(sGainAmount).append("@").append(bAmortizeTerm).append(",").append(sAmortizeTerm).append("@")
				.append(bHoldCorpus).append(",").append(sHoldCorpus).append("@").append(bGracePeriodDate).append(",")
				.append(sGracePeriodDate).toString();
		System.out.println(sReturn);
		return sReturn;
    }

}
