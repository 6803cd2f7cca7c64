/*
 * Works out which action types of a risk signal remain after removing those already recorded on
 * its related signals in the flow phases chosen by the Flag attribute. Action types are
 * "@"-delimited lists such as "@A@B@". The signal's own list is reduced by each related list in
 * turn through SelectCompute, and a single space is returned when nothing remains.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UnFreeRiskActionType extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 记录各阶段ActionType => 流水号@流水号@
		String sFlag = DataConvert.toString((String) this.getAttribute("Flag"));
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		ResultSet ars =null;
		
		PreparedStatement psAction = Sqlca.conn.prepareStatement("select ActionType from risk_signal where SerialNo = ?");
		psAction.setString(1, sSerialNo);
		ResultSet rsAction = psAction.executeQuery();
		String sActionType = DataConvert.toString(rsAction.next() ? rsAction.getString(1) : null);
		rsAction.close();
		psAction.close();
		String sConditionStr = "";
		// Flag all covers phases 0010, 0020, 0030, 0040 and 1000, while pass covers only 1000.
		if("all".equals(sFlag)){
			sConditionStr = "'0010','0020','0030','0040','1000'";
		}
		if("pass".equals(sFlag)){
			sConditionStr = "'1000'";
		}
		
		String sSql = "select rs.ActionType from risk_signal rs,flow_object fo "
			+" where rs.SerialNo = fo.ObjectNo and fo.ObjectType = 'RiskFreeType' and fo.PhaseNo in("
			+sConditionStr+")"
			+"and rs.RelativeSerialNo = ?";

		String sActionTemp = "";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sSerialNo);
		ars = ps.executeQuery();
		while(ars.next()){
			sActionTemp = DataConvert.toString(ars.getString("ActionType"));
			sActionType = SelectCompute(sActionType,sActionTemp);
		}
		ars.close();
		ps.close();
		
		if("".equals(sActionType)){
			sActionType = " ";
		}
		
		return sActionType;
	}
	
	/*
	 * 集合的减运算
	 * */
	public static String SelectCompute(String leftStr,String rightStr){
		// Index 0 is skipped in both arrays because the lists start with "@", which makes the
		// first split element empty. For example, "@A@B@C@" minus "@B@" gives "@A@C@", and when
		// every element is removed the result is "" rather than "@".
		String[] lefArr = leftStr.split("@");
		String[] rigArr = rightStr.split("@");
		String retStr = "@";
		boolean isExist = false;
		for(int i=1;i<lefArr.length;i++){
			isExist = false;
			for(int j=1;j<rigArr.length;j++){
				if(lefArr[i].equals(rigArr[j])){
					isExist = true;
					break;
				}
			}
			if(!isExist){
				retStr = retStr + lefArr[i] + "@";
			}
		}
		if("@".equals(retStr)){
			retStr = "";
		}
		return retStr;
	}

}
