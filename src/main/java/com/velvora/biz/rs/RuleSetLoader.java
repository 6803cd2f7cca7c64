/*
 * Builds every rule set for the configuration cache by reading the catalog joined with its type,
 * then each set's nodes in NodeID order, into RuleSet objects keyed by RSID. Attributes keep their
 * qualified column names, such as RS_CATALOG.TimeLimit, which is how Analyser reads them back.
 */
package com.velvora.biz.rs;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.sql.Transaction;
import com.velvora.config.loader.IConfigLoader;

/**
 * 从配置表中读取规则组的装载器。
 */
public class RuleSetLoader implements IConfigLoader {
	/**
	 * 加载所有的规则组。
	 */
	@Override
	public ASValuePool loadConfig(Transaction Sqlca) throws Exception {
		// 返回结果：以规则组号为关键字，值为对应的规则组
		ASValuePool vpRuleSet = null;
		String sRuleSetKey = null;
		RuleSet tempRuleSet = null;
		vpRuleSet = new ASValuePool();
		// Position matters: index 0 must be RSID and index 1 RSName, because id and name are taken
		// by position, and each column value is stored under the key at the same index.
		String[] sKeys = { "RS_CATALOG.RSID", "RS_CATALOG.RSName",
				"RS_CATALOG.RSType", "RS_CATALOG.TimeLimit",
				"RS_TYPE.ScriptEnv" , "RS_TYPE.InputVar" , "RS_TYPE.OutPutRule"};
		// 取规则组信息
		StringBuffer sbSelect = new StringBuffer("");
		sbSelect.append("select ");
		for (int i = 0; i < sKeys.length; i++) {
			sbSelect.append(sKeys[i] + ",");
		}
		// Removes the trailing comma left by the loop.
		sbSelect.deleteCharAt(sbSelect.length() - 1);
		// This is an inner join, so a catalog row whose RSType has no matching RS_TYPE row is not
		// loaded.
		sbSelect.append(" from RS_CATALOG,RS_TYPE where RS_CATALOG.RSType=RS_TYPE.TypeID ");
		String[][] sValueMatrix = Sqlca.getStringMatrix(sbSelect.toString());
		for (int i = 0; i < sValueMatrix.length; i++) {
			sRuleSetKey = sValueMatrix[i][0];
			tempRuleSet = new RuleSet();
			for (int j = 0; j < sValueMatrix[i].length; j++) {
				tempRuleSet.setAttribute(sKeys[j], sValueMatrix[i][j]);
			}
			tempRuleSet.id = sValueMatrix[i][0];
			tempRuleSet.name = sValueMatrix[i][1];

			// 取规则组节点信息
			String[] sNodeKeys = { "NodeID", "RSID", "NodeName",
					"NodeDescribe", "NodeType", "DecisionRule", "OutComeRule",
					"BindingAttr", "IterateRule" };
			StringBuffer sbNodeSelect = new StringBuffer("");
			sbNodeSelect.append("select ");
			for (int j = 0; j < sNodeKeys.length; j++) {
				sbNodeSelect.append(sNodeKeys[j] + ",");
			}
			sbNodeSelect.deleteCharAt(sbNodeSelect.length() - 1);
			// The NodeID ordering fixes the order in which Analyser evaluates the nodes.
			sbNodeSelect.append(" from RS_NODE where RSID='" + tempRuleSet.id
					+ "' order by NodeID ");
			String[][] sNodeValueMatrix = Sqlca.getStringMatrix(sbNodeSelect
					.toString());
			// Sized to the query result, so a rule set with no nodes gets an empty array.
			tempRuleSet.nodes = new ASValuePool[sNodeValueMatrix.length];
			for (int n = 0; n < sNodeValueMatrix.length; n++) {
				ASValuePool vpTmpNode = new ASValuePool();
				for (int m = 0; m < sNodeValueMatrix[n].length; m++) {
					vpTmpNode.setAttribute(sNodeKeys[m], sNodeValueMatrix[n][m]);
				}
				tempRuleSet.nodes[n] = vpTmpNode;
			}
			vpRuleSet.setAttribute(sRuleSetKey, tempRuleSet, false);
		}
		return vpRuleSet;
	}
}
