/*
 * Computes a pricing result for a loan by filling an ObjectBean from the request attributes. It
 * then looks up the matching swcustomer_price row together with the engine class named for it in
 * code_library, and runs that class as a ListCountExcuteUnit. A failure in the lookup, class
 * loading or execution is turned into a string starting with "F@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.listParameter.ListCountExcuteUnit;
import com.velvora.account.listParameter.ObjectBean;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

public class SWAccountListParameter extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		ObjectBean ob=new ObjectBean();
	 	//对ObjectBean进行必要赋值
		ob.setObjectNo(DataConvert.toString((String)this.getAttribute("ObjectNo")));
		ob.setObjectType(DataConvert.toString((String)this.getAttribute("ObjectType")));
		
		String BusinessType = DataConvert.toString((String)this.getAttribute("BusinessType"));
		String CustomerType = DataConvert.toString((String)this.getAttribute("SWCustomerType"));
		String IsCustomerFlag = DataConvert.toString((String)this.getAttribute("IsCustomerFlag"));
		ob.setBusinessSum(DataConvert.toDouble((String)this.getAttribute("BusinessSum")));
		int BudgetReturnTerm = DataConvert.toInt((String)this.getAttribute("BudgetReturnTerm"));
		ob.setBudgetReturnTerm(BudgetReturnTerm);
		
		// Missing or unparseable numeric strings fall back to the given defaults instead of
		// failing; for example, "abc" for CheckBusinessSum gives 0.0.
		ob.setActAnalysPar(convertToDouble((String)this.getAttribute("AnalysParFianl"),0.0));
		ob.setActRateFloat(convertToDouble((String)this.getAttribute("RateFloat"),0.0000101));
		ob.setActCheckBusinessSum(convertToDouble((String)this.getAttribute("CheckBusinessSum"),0.0));
		ob.setOtherParams(DataConvert.toString((String)this.getAttribute("OtherParams")));
		
		try{
			ScriptObject po = getPriceCfg(Sqlca,BusinessType,CustomerType,IsCustomerFlag,BudgetReturnTerm);
			// ENGINE holds a class name, trimmed before loading. The class needs a public
			// no-argument constructor and must implement ListCountExcuteUnit; otherwise the
			// resulting exception lands in the catch below.
			return ((ListCountExcuteUnit)Class.forName(DataConvert.toString((String)po.getAttribute("ENGINE")).trim()).newInstance()).execute(Sqlca,ob,po);
		}catch(Exception ee){
			ee.printStackTrace();
			return "F@"+"定价规则设置有误";
		}	
	}
	
	/**
	 * 获取定价规则的配置相关内容
	 */
	private ScriptObject getPriceCfg(Transaction Sqlca,String businessType,String CustomerType,String IsCustomerFlag,int BudgetReturnTerm) throws Exception{
		// Text values are inlined as quoted literals with single quotes doubled, while the term is
		// an int and goes in as a number. The two term conditions together require MinLoanTerm <
		// term <= MaxLoanTerm: with bounds 12 and 36, a term of 12 matches no row and a term of 36
		// does.
		StringBuilder sb = new StringBuilder();
		sb.append("select swcustomer_price.*, "
				+ "(select itemattribute from code_library WHERE codeno = 'SWPriceEngine' AND itemno = swcustomer_price.attribute) as engine ")
		  .append(" from swcustomer_price where ") 
		  .append("businessType = '"+escapeLiteral(businessType)+"' ")
		  .append(" and ")
		  .append("CustomerType = '"+escapeLiteral(CustomerType)+"'")
		  .append(" and ")
		  .append(" "+BudgetReturnTerm+" between MinLoanTerm and MaxLoanTerm ")
		  .append(" and ")
		  .append("MinLoanTerm < "+BudgetReturnTerm+" and iscustomerflag = '"+escapeLiteral(IsCustomerFlag)+"'");
		return InitMemoryUnit.creditASValuePool(Sqlca,sb.toString(),true);
	}
	
	/**
	 * Doubles each single quote, so a'b becomes a''b inside the literal; null stays null, which
	 * string concatenation then writes as the text null.
	 */
	private static String escapeLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns the default for null or for any string that Double.parseDouble rejects.
	 */
	private Double convertToDouble(String str,double defaultValue){
		try{
			if(str == null) return defaultValue;
			return Double.parseDouble(str);
		}catch(NumberFormatException nfe){
			return defaultValue;
		}
	}
	
	
}
