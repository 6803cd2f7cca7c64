/*
 * Stand-in for the platform's financial-report helper (com.velvora.biz.finance.ReportManager): the formula
 * translation of 007's com.velvora.biz.finance.Report.transExpression, on a JBO transaction. In a formula each
 * {a.ModelNo.ItemNo.d} item becomes, for type 0, {a.ModelName[ModelNo].ItemName[ItemNo].d} (REPORT_CATALOG,
 * FINANCE_ITEM); type 1 turns the names back into numbers.
 */
package com.velvora.biz.finance;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;

/**
 * Rewrites each {a.b.c.d} item from left to right: type 0 looks up the model and item names
 * through JBO and writes Name[No], and any other type keeps only the text inside each bracket
 * pair.
 */
public class ReportManager {
	public static String transExpression(int transType, String expression, JBOTransaction tx) throws Exception {
		int begin = expression.indexOf("{");
		while (begin >= 0) {
			int end = expression.indexOf("}", begin);
			String def = expression.substring(begin + 1, end);
			String[] part = def.split("\\.");
			if (part.length < 4) throw new Exception("Report transReportExpression: " + def + " is incomplete");
			if (transType == 0) {
				part[1] = name("jbo.finasys.REPORT_CATALOG", "ModelNo", "ModelName", part[1], def, tx) + "[" + part[1] + "]";
				part[2] = name("jbo.finasys.FINANCE_ITEM", "ItemNo", "ItemName", part[2], def, tx) + "[" + part[2] + "]";
			} else {
				part[1] = part[1].substring(part[1].indexOf('[') + 1, part[1].indexOf(']'));
				part[2] = part[2].substring(part[2].indexOf('[') + 1, part[2].indexOf(']'));
			}
			def = part[0] + "." + part[1] + "." + part[2] + "." + part[3];
			expression = expression.substring(0, begin + 1) + def + expression.substring(end);
			begin = expression.indexOf("{", begin + 1);
		}
		return expression;
	}

	private static String name(String jbo, String key, String nameColumn, String value, String def, JBOTransaction tx) throws Exception {
		BizObject bo = JBOFactory.getBizObjectManager(jbo, tx).createQuery(key + "=:V").setParameter("V", value).getSingleResult(false);
		if (bo == null) throw new Exception("Report transReportExpression: " + def + ": " + key + " " + value + " not found");
		return bo.getString(nameColumn);
	}
}
