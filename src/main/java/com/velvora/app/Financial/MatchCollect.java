/*
 * Sets an application's pre-check state from its in-use Rule_Result rows. A rule refusal
 * (SystemResult 0) sends the flow to phase 0040 through PAFlowConvert. Only if that call returns
 * "true" does it store state 3000 with result 0. Otherwise a manual-review result (SystemResult 1)
 * stores state 1000 with result 1, and no refusal stores state 1000 with result 2.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *  根据规则决策结果处理申请的预审状态
 */
public class MatchCollect extends Bizlet {

	/**
	 * Returns PAFlowConvert's result on the rule path and "false" on both other paths. A "true"
	 * result therefore only means that the flow transfer ran and reported success.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		//输入参数
		String sSerialNo = (String) this.getAttribute("ObjectNo");	// 申请流水号
		String sUserID = (String) this.getAttribute("UserID");	// UserID
		//输出参数
		String sReturn = "false";
		if(sSerialNo == null) sSerialNo = "";
		if(sUserID == null) sUserID = "";
		
		//存在规则拒绝决策时流转流程
		if(getGatherResult(Sqlca,sSerialNo))
		{
			PAFlowConvert pAFlowConvert = new PAFlowConvert();
			pAFlowConvert.setAttribute("ObjectNo", sSerialNo);	// 申请流水号
			pAFlowConvert.setAttribute("UserID", sUserID);	// UserID
			pAFlowConvert.setAttribute("PhaseNo", "0040");
			pAFlowConvert.setAttribute("ChangeType", "6");
			sReturn = (String) pAFlowConvert.run(Sqlca);
			
			// When the transfer does not return "true", Business_Apply is left unchanged.
			if("true".equals(sReturn))
			{
				Sqlca.executeSQL(new SqlObject("Update Business_Apply Set PrejudicAtionState = '3000',SystemResult = '0' Where SerialNo = :SerialNo").setParameter("SerialNo",sSerialNo));
			}
		}
		else{
			//人工拒绝决策
			if(CheckHumanCensor(Sqlca,sSerialNo)){
				Sqlca.executeSQL(new SqlObject("Update Business_Apply Set PrejudicAtionState = '1000',SystemResult = '1' Where SerialNo = :SerialNo").setParameter("SerialNo",sSerialNo));
			}
			//无拒绝决策
			else
				Sqlca.executeSQL(new SqlObject("Update Business_Apply Set PrejudicAtionState = '1000',SystemResult = '2' Where SerialNo = :SerialNo").setParameter("SerialNo",sSerialNo));
		}
		
		return sReturn;
	}


	/**
	 * 判断有无规则拒绝决策
	 * @param Sqlca
	 * @param sSerialNo 申请流水号
	 * @return true：有规则拒绝决策；false无规则拒绝决策
	 */
	public boolean getGatherResult(Transaction Sqlca, String sSerialNo) {
		boolean sReturn = false;
		String sSql = "Select Count(*) From Rule_Result Where SerialNo = :SerialNo and SystemResult = '0' and Isinuse = '1'";
		
		// Query errors are printed and rethrown, so the caller does not take them as "no refusal".
		try {
			// Any count above zero counts as a refusal: a count of 0 gives false, and 2 gives
			// true.
			int sRefuseCount = DataConvert.toInt(Sqlca.getString(new SqlObject(sSql).setParameter("SerialNo",sSerialNo)));
			if (sRefuseCount > 0) {
				sReturn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return sReturn;
	}
	
	/**
	 * 判断有无人工拒绝决策
	 * @param Sqlca
	 * @param sSerialNo 申请流水号
	 * @return true：有人工拒绝决策；false无人工拒绝决策
	 */
	private boolean CheckHumanCensor(Transaction Sqlca, String sSerialNo) throws Exception
	{
		// Works like getGatherResult but for SystemResult 1, and it rethrows the checked exception
		// unchanged instead of wrapping it.
		boolean sReturn = false;
		String sSql = "Select Count(*) From Rule_Result Where SerialNo = :SerialNo and SystemResult = '1' and Isinuse = '1'";
		
		try {
			int sRefuseCount = DataConvert.toInt(Sqlca.getString(new SqlObject(sSql).setParameter("SerialNo",sSerialNo)));
			if (sRefuseCount > 0) {
				sReturn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return sReturn;
	}
	
}
