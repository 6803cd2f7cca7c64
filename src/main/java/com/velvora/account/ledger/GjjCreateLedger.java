/*
 * Builds the accounting entries for one business type from its configured transaction code.
 * Entries are read in the order of their linked map, and getExpression substitutes the input field
 * values into each entry's validity and amount expressions before Expression evaluates them. An
 * entry becomes an AccountEntry only when its validity expression is true and its amount is
 * nonzero. The kept entries must be even in number before the list is returned.
 */
package com.velvora.account.ledger;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.sysconfig.GjjLedgerSubjectConfig;
import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 公积金 分录生成
 *
 */
public class GjjCreateLedger extends TransProvider {
	public static ArrayList<AccountEntry> getLedgerList(HashMap<String, AttributeField> mapInput,String businessTypeID) throws Exception{
		AccountEntry entry = null;
		ArrayList<AccountEntry> ledgerList = new ArrayList<AccountEntry>();
		TransactionCode transactionCode = new TransactionCode();
		// The TransactionCode built on the line above is replaced here by the configured one for
		// this business type.
		transactionCode = GjjLedgerSubjectConfig.getTransactionCode(businessTypeID);
		LinkedHashMap<String,TransEntry> tranEntryLinkMap =  transactionCode.getTransEntryLinkedHashMap();
		Set<String> tranEntryLinkMapKey = tranEntryLinkMap.keySet();
		for (String key : tranEntryLinkMapKey) {
			TransEntry transEntry = null;
			transEntry = tranEntryLinkMap.get(key);
			entry = null;
			// An empty or null validity expression reaches the evaluator as "1=1".
			if (Expression.getExpressionValue(getExpression(mapInput,transEntry.getValidExpression()),null).booleanValue()) { //判断是否有效
				Any value = Expression.getExpressionValue(getExpression(mapInput,transEntry.getAmount()),null);
				// Entries whose evaluated amount is exactly zero are dropped, so they produce no
				// entry and do not count toward the balance check.
				if(value.doubleValue() != 0){
					entry = new AccountEntry();
					entry.setSortID(transEntry.getSortID());
					entry.setDirection(transEntry.getDirection());
					entry.setDigest(transEntry.getDigest());
					entry.setSubjectNo(transEntry.getSubjectNo());
					entry.setAmount(value.doubleValue());
					//加入科目辅助
					entry.setTeamFlag(transEntry
							.getTeamFlag());
					ledgerList.add(entry);
				}
			}
		}
		// Only the entry count is checked: three kept entries throw, two or four pass whatever
		// their directions or amounts.
		if(ledgerList.size()%2!=0){
			throw new Exception(businessTypeID + "交易配置不平衡");
		}
		return ledgerList;

}
	/**
	 * 将表达式中的 #字段ID# 替换为对应有效字段的值，表达式为空时返回 "1=1"
	 */
	public static String getExpression(HashMap<String, AttributeField> mapInput,String strExpression) throws Exception{
		String strExpressionReturn;
		String mapInputKey;
		// Null and empty expressions both become "1=1" without the input map being examined.
		if(strExpression == null||strExpression.equals("")){
			return "1=1";
		}
		
		// A null input map throws, but only after a non-empty expression has been given.
		if(mapInput != null){
			strExpressionReturn = strExpression;
			for (Iterator iterator = mapInput.keySet().iterator(); iterator.hasNext();) {
				mapInputKey = (String) iterator.next();
				// Inactive fields are skipped, so their #ID# placeholders stay in the expression.
				if(!mapInput.get(mapInputKey).isFieldStatus()){ //是否有效
					continue;
				}
				if(mapInput.get(mapInputKey).getFieldType().equalsIgnoreCase("Integer")){
					// Each replacement upper-cases the whole expression first, so a placeholder
					// matches only when the field ID is upper-case. The "#ID#" text is used as a
					// regular expression by replaceAll.
					strExpressionReturn = strExpressionReturn.toUpperCase().replaceAll("#"+mapInput.get(mapInputKey).getFieldID()+"#", String.valueOf(mapInput.get(mapInputKey).getFieldIntegerValue()));
				}
				else if(mapInput.get(mapInputKey).getFieldType().equalsIgnoreCase("Double")){
					strExpressionReturn = strExpressionReturn.toUpperCase().replaceAll("#"+mapInput.get(mapInputKey).getFieldID()+"#", String.valueOf(mapInput.get(mapInputKey).getFieldDoubleValue()));
				}
				else if(mapInput.get(mapInputKey).getFieldType().equalsIgnoreCase("String")){
					strExpressionReturn = strExpressionReturn.toUpperCase().replaceAll("#"+mapInput.get(mapInputKey).getFieldID()+"#", mapInput.get(mapInputKey).getFieldStringValue());
				}
				else {
					// Any active field of another type throws, even if the expression never
					// mentions it.
					throw new Exception("参数类型为"+mapInput.get(mapInputKey).getFieldType()+"找不到对应参数类型！");
				}
				// Stops scanning fields once no '#' is left; a '#' inside a substituted string
				// value keeps the loop going.
				if (strExpressionReturn.indexOf("#") < 0){//已无待替换参数
					break;
				}
			}
		}else{
			throw new Exception("=============！");
		}
		return strExpressionReturn;
	}
}
