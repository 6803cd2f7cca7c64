/*
 * Checks a collateral item for a car loan in three ordered steps, each of which can stop early.
 * First it must be registered in GUARANTY_CUSTODY for the object, then it needs a live type-02
 * evaluation, and finally each custody address must equal the collateral address. It returns a
 * failure code, or "false" when every check passes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/** 
 *  车贷业务---默认信息----
 *  抵押物---点击【批量核实】按钮、【核实】按钮事件验证(检查是否存在相同的证押品评估信息、财产地址是否一致)
 *  1.检查是否出现在《担保物非汽车登记》中，未出现返回IS_NOT_REGIST。
 *  2.必须在《车辆估值报告》中存在评估信息，否则返回IS_NOT_EVALUATION。
 *  3.比对《担保物非汽车登记》与抵押物信息中的地址，如果不同返回ADDR_NOT_SAME。
**/

public class CheckAddress  extends Bizlet{

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		
		String sGuarantyID	= (String)this.getAttribute("GuarantyID");
		String sObjectNo	= (String)this.getAttribute("ObjectNo");
		
		// Null inputs become "" so the quoted SQL literals compare against empty strings and not
		// the text null.
		if(sGuarantyID == null) sGuarantyID = "";
		if(sObjectNo == null)	sObjectNo = "";
		
		String sReturn = "false"; 
		
		/*过滤不是抵押物*/
		String sCount = Sqlca.getString("select count(*) from GUARANTY_CUSTODY where "+
				"ObjectNo='"+escapeQuotes(sObjectNo)+"' and GuarantyID='"+escapeQuotes(sGuarantyID)+"'");
		// A missing count or a count of "0" means the item is not registered, so the evaluation
		// and address checks are never reached.
		if(sCount == null || "0".equals(sCount))
			return "IS_NOT_REGIST";	
		
		/*检查是否存在相同的证押品评估信息*/
		sCount = Sqlca.getString("select count(*) from RCS_EVALUATION_INFO where GuarantyID='"+escapeQuotes(sGuarantyID)+"' and "+
				"Evaluate_Type ='02' and IS_Deleted='N'");
		// Only evaluations of type '02' with IS_Deleted='N' count.
		if(sCount == null || "0".equals(sCount))
			return "IS_NOT_EVALUATION";	
		
		/*查询抵押物非汽车登记信息表(GUARANTY_CUSTODY)与抵押物信息表(GUARANTY_INFO)中的地址信息是否相同*/
		ASResultSet rs = Sqlca.getASResultSet("select gi.GUARANTYADDR,gc.CUSTODYADDR from GUARANTY_CUSTODY gc ,"+
			"GUARANTY_INFO gi where gc.ObjectNo=gi.ObjectNo and gc.GuarantyID=gi.GuarantyID and gc.ObjectNo='"+escapeQuotes(sObjectNo)+"' and gc.GuarantyID='"+escapeQuotes(sGuarantyID)+"'");
		// The tables are joined on both ObjectNo and GuarantyID. The first row whose addresses
		// differ ends the loop, and with no joined rows the result stays "false".
		while(rs.next()){
			// The comparison uses String.equals, so differences in case or spacing count as
			// different addresses.
			if(!rs.getStringValue("GUARANTYADDR").equals(rs.getString("CUSTODYADDR"))){
				sReturn = "ADDR_NOT_SAME"; //证押品中登网与人行地址不一致
				break;
			}
		}
		rs.close();
		return sReturn; 
	}
}
