/*
 * Classifies a self-employed review conclusion by counting configured code_library items under
 * CheckOverConclud_config that match the submitted attributes. Four counting queries run: R1, R2
 * with itemattribute 1, R2 with itemattribute 2, and P. Some attributes must equal an Itemno
 * exactly. Others match when the Itemno appears anywhere inside them via instr, so one multi-item
 * string can hit several rows. The counts are then tested in priority order R1, R2, P.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckOverConclud extends Bizlet{
	//校验自雇人性结论里的内容，返回自雇类别
	public Object run(Transaction Sqlca) throws Exception {
		String sPMNItem = DataConvert.toString((String) this.getAttribute("OperateTruth"));
		String sSBHItem = DataConvert.toString((String) this.getAttribute("OperateStatus"));
		String sYXYSItem = DataConvert.toString((String) this.getAttribute("HiddenRisk"));
		String sManageAbility = DataConvert.toString((String) this.getAttribute("ServiceInvestment"));//经营能力
		String sOperateIncome = DataConvert.toString((String) this.getAttribute("CashFlow"));//经营收入
		String sOperationStability = DataConvert.toString((String) this.getAttribute("OperationStability"));
		String sOtherException = DataConvert.toString((String) this.getAttribute("OtherException"));
		String sReturnValue = "";
		
		String sSql1 = "select count (*) from  code_library where codeno= 'CheckOverConclud_config' and (Itemno='"+escapeSql(sPMNItem)+"' or instr('"+escapeSql(sYXYSItem)+"',Itemno)> 0 ) and itemdescribe='R1' ";
		// Any R1 match decides the result as 03, whatever the other counts are.
		int i1 = DataConvert.toInt(Sqlca.getString(sSql1));
		
		String sSql2 = "select count (*) from  code_library where codeno= 'CheckOverConclud_config' and (Itemno='"+escapeSql(sSBHItem)+"' or instr('"+escapeSql(sYXYSItem)+"',Itemno)> 0 or Itemno='"+escapeSql(sManageAbility)+"' or instr('"+escapeSql(sOperateIncome)+"',Itemno)> 0 or instr('"+escapeSql(sOtherException)+"',Itemno)> 0 ) and itemdescribe='R2' and  itemattribute ='1' ";
		int i2 = DataConvert.toInt(Sqlca.getString(sSql2));
		
		String sSql3 = "select count (*) from  code_library where codeno= 'CheckOverConclud_config' and (Itemno='"+escapeSql(sSBHItem)+"' or instr('"+escapeSql(sOperationStability)+"',Itemno)> 0 or instr('"+escapeSql(sOtherException)+"',Itemno)> 0 ) and itemdescribe='R2' and  itemattribute='2' ";
		// R2 items with itemattribute 2 fail the conclusion only when two or more match, unlike
		// i2, where a single match is enough.
		int i3 = DataConvert.toInt(Sqlca.getString(sSql3));
		
		String sSql4 = "select count (*) from  code_library where codeno= 'CheckOverConclud_config' and (Itemno='"+escapeSql(sPMNItem)+"' or Itemno='"+escapeSql(sSBHItem)+"'or instr('"+escapeSql(sYXYSItem)+"',Itemno)> 0 or Itemno='"+escapeSql(sManageAbility)+"' ) and itemdescribe='P' ";
		int i4 = DataConvert.toInt(Sqlca.getString(sSql4));
		System.out.println("自雇类型i1=-----"+i1+"----i2---"+i2+"-----i3-----"+i3+"-----i4-----"+i4);
		// Example: i1=0, i2=0, i3=1, i4=2 skips both failure branches and returns 01. The same
		// counts with i4=0 fall through to Error.
		if(i1 > 0)
		{
			sReturnValue = "03";//不通过（R1）
		}
		else if(i1 == 0 && (i2 > 0 || i3 >= 2))
		{
			sReturnValue = "02";//不通过（R2）
		}
		else if(i1 == 0 && i2 == 0 && i3 < 2 && i4 > 0)
		{
			sReturnValue = "01";//通过（P）
		}
		else
		{
			// Error is returned when no R rule fired and no P item matched.
			sReturnValue = "Error";
		}
		return sReturnValue;
	}

	//单引号转义，以便把值拼入SQL字符串常量
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
