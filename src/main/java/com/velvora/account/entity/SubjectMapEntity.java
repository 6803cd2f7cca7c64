/*
 * Pairs a true branch and a false branch of the subject mapping and turns the true branch's
 * attribute rule into a ConditionType for evaluation. The attribute value is either a list of
 * allowed values separated by @, or, when it starts with $, the name of a loaded value pool in
 * which the input attribute is looked up.
 */
package com.velvora.account.entity;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.sysconfig.LedgerValuePool;
import com.velvora.are.util.ASValuePool;

import java.util.HashMap;

public class SubjectMapEntity {
	
	private SubjectMap trueSubjectMap  = null;
	
	private SubjectMap falseSubjectMap = null;
	
	public ConditionType getCondition(HashMap<String, AttributeField> inputPara) throws Exception{
		ConditionType conditionType = new ConditionType();
		// Without a true branch or an attribute key, the default ConditionType is returned as
		// created.
		if((trueSubjectMap == null) || (trueSubjectMap.getAttributeKey() == null) || ("".equals(trueSubjectMap.getAttributeKey()))){
			return conditionType;
		}
		String strAttributeValue = trueSubjectMap.getAttributeValue();
		// Strips one leading and one trailing @, so "@A@B@" becomes "A@B".
		if(strAttributeValue.startsWith("@")){
			strAttributeValue = strAttributeValue.substring(1);
		}
		if(strAttributeValue.endsWith("@")){
			strAttributeValue = strAttributeValue.substring(0,strAttributeValue.length() - 1);
		}
		if(strAttributeValue.startsWith("$")){//$poolName,获取数值池pool的中name的value,name的key为inputpara中属性 
			String sKey = TransProvider.getStringInputPara(inputPara, trueSubjectMap.getAttributeKey());
			// When the input has no value for the key, the condition is forced false with 1=2, so
			// the tree takes the false branch.
			if((sKey == null) || ("".equals(sKey))){
				conditionType.setCondition("1=2");
				conditionType.setSpecail(true);
				return conditionType;
			}
			String strPoolName = strAttributeValue.substring(1);
			ASValuePool valuePool = LedgerValuePool.getValuePool().get(strPoolName);
			if(valuePool == null){
				throw new Exception("数据值池未加载["+strPoolName+"]");
			}
			if(valuePool.containsKey(sKey)){
				String result = "";
				// When FinSubjectno starts with $, containing VALUE returns the pool's value for
				// the key, and containing KEY returns the key itself. VALUE is checked first. If
				// neither word appears, the result stays empty.
				if(trueSubjectMap.getFinSubjectno().startsWith("$")){//$poolName:KEY $poolName:VALUE从pool中取得
					if(trueSubjectMap.getFinSubjectno().indexOf("VALUE") > -1){
						result = valuePool.getString(sKey);
					}else if(trueSubjectMap.getFinSubjectno().indexOf("KEY") > -1){
						result = sKey;
					}
				}else{
					result = trueSubjectMap.getFinSubjectno();
				}
				// The special 1=1 makes the tree take the true branch and use this result.
				conditionType.setCondition("1=1");
				conditionType.setSpecail(true);
				conditionType.setResult(result);
				return conditionType;
			}else{
				conditionType.setCondition("1=2");
				conditionType.setSpecail(true);
				return conditionType;
			}
		}else{
			// Builds an in-list test. Key K with value "A@B" becomes '#K#' in {'A','B'}.
			strAttributeValue = strAttributeValue.replaceAll("@", "','");
			conditionType.setCondition("'#"+trueSubjectMap.getAttributeKey()+"#' in {'"+strAttributeValue+"'}");
			return conditionType;
		}
	}
	
	/**
	 * Reads the LAS subject from the true branch and falls back to the false branch only when the
	 * true branch is null.
	 */
	public String getLasSubjectNo(){
		return (trueSubjectMap == null) ? falseSubjectMap.getLasSubjectno() : trueSubjectMap.getLasSubjectno();
	}
	public SubjectMap getTrueSubjectMap() {
		return trueSubjectMap;
	}
	public void setTrueSubjectMap(SubjectMap trueSubjectMap) {
		this.trueSubjectMap = trueSubjectMap;
	}
	public SubjectMap getFalseSubjectMap() {
		return falseSubjectMap;
	}
	public void setFalseSubjectMap(SubjectMap falseSubjectMap) {
		this.falseSubjectMap = falseSubjectMap;
	}

	
}
