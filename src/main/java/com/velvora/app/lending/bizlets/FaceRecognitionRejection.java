/*
 * Marks an application as rejected after a failed face check by rewriting its AheadWill_Info row:
 * status flags, cancel reason, opinion text and cancel time. run reads the SerialNo attribute,
 * doubles its single quotes and runs the update in the caller's transaction. insertRuleDecision
 * separately writes a 'D' rule-decision row linked to the newest recent decisionresponse of the
 * same application.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.AppTools;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 人脸识别不通过，修改aheadwill_info表信息
 */
public class FaceRecognitionRejection extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = (String) this.getAttribute("SerialNo");
		//当前时间
		String dateCurt = DateTools.getCurrentOSDay();
		// A missing SerialNo becomes an empty string, so the update still runs, keyed on an empty
		// value.
		if(sSerialNo==null)
			sSerialNo = "";

		//转义单引号，防止SQL注入
		Sqlca.executeSQL(" update AheadWill_Info set attribute0='02',Attribute1='02',QueryFlag='', ChargeLotFlag='',SaleReachFlag='',FaceToSignFlag='',Flag = '07',CancelReson='@3070@',PhaseOpinion='联网核查不通过',CancelTime = '"+dateCurt+"'  where  SerialNo = '"+sSerialNo.replace("'", "''")+"' ");

		System.out.println("人脸识别不通过业务：申请编号：'"+sSerialNo+"'");
		
		// The result is "Success" whatever number of rows the update touched.
		return "Success";
	}
	
	/**
	 * 插入决策引擎结果数据(ruledecision)
	 */
	public void insertRuleDecision(String serialNo, String reasonCode, String ruleTriggerReason, Transaction Sqlca) {
		String inputtime = AppTools.getDateTime(new java.util.Date(), "yyyy/MM/dd HH:mm:ss");

		try {
			// Any exception from the serial lookup, the select or the insert is printed and not
			// rethrown, so the caller carries on either way.
			String ruledecisionSerialno = DBFunction.getSerialNo("RuleDecision", "SerialNo", Sqlca);

			//取该申请最近一次的决策响应流水号
			String decisionResponseNo = DataConvert.toString(Sqlca.getString("select max(serialno) from decisionresponse d where d.applyserialno = '" + quoteLiteral(serialNo) + "' and d.isrecent='1'"));

			String sql = " insert into RULEDECISION ("
			    + "SERIALNO, APPLYSERIALNO, RULEDECISIONRESULT, REASONCODE, RULETRIGGERREASON, DECISIONRESPONSESERIALNO, INPUTTIME) values "
			    + "('" + quoteLiteral(ruledecisionSerialno) + "', '" + quoteLiteral(serialNo) + "', 'D', '" + quoteLiteral(reasonCode)
			    + "', '" + quoteLiteral(ruleTriggerReason) + "', '" + quoteLiteral(decisionResponseNo)
			    + "', '" + inputtime + "')";

			Sqlca.executeSQL(sql);

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String quoteLiteral(String value) {
		// Doubles single quotes for use inside a SQL string literal; null comes back as null, and
		// string concatenation then writes the four letters null into the statement.
		return value == null ? null : value.replace("'", "''");
	}


}
