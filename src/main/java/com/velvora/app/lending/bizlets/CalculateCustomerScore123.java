/*
 * Recomputes a customer's score through CalculateCustomerScore and logs the outcome with
 * CalculateRateQueryRecord. run copies its request attributes onto a new CalculateCustomerScore
 * and calls calculateCustomerScoreManager without a report connection. It then splits the '#@'
 * result into level, final rate, tier rate and score, and passes these with the object number and
 * certificate ID to the record bizlet. Exceptions caught inside the score calculation reach the
 * log only as blank fields.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 非信用卡个人评分卡重算(记录日志)
 */
public class CalculateCustomerScore123 extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sFULLNAME = DataConvert.toString((String)this.getAttribute("sFULLNAME"));
		String sCERTTYPE = DataConvert.toString((String)this.getAttribute("sCERTTYPE"));
		String sCERTID = DataConvert.toString((String)this.getAttribute("sCERTID"));
		String sNEWCUSTOMERTYPE = DataConvert.toString((String)this.getAttribute("sNEWCUSTOMERTYPE"));
		String sSCHEMENO = DataConvert.toString((String)this.getAttribute("sSCHEMENO"));
		String sCUSTOMERCOLUMNTYPE = DataConvert.toString((String)this.getAttribute("sCUSTOMERCOLUMNTYPE"));
		String sChild = DataConvert.toString((String)this.getAttribute("sChild"));
		String sEmployeeType = DataConvert.toString((String)this.getAttribute("sEmployeeType"));//工作单位
		String sOrgId = DataConvert.toString((String)this.getAttribute("sOrgId"));//客户事业部
		String Marriage = DataConvert.toString((String)this.getAttribute("marriage"));//婚否
		String eduexperience = DataConvert.toString((String)this.getAttribute("eduexperience"));//学历
		String localhouseflag = DataConvert.toString((String)this.getAttribute("localhouseflag"));//是否有本地房产
		String sex = DataConvert.toString((String)this.getAttribute("sex"));//性别
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		String sql = "";
		String sKey = "";
		String varStr = "";
		String num = "";
		
		// A fresh instance, so only the attributes set below are visible to the calculation.
		CalculateCustomerScore cust = new CalculateCustomerScore();
		
		cust.setAttribute("sFULLNAME", sFULLNAME);
		cust.setAttribute("sCERTTYPE", sCERTTYPE);
		cust.setAttribute("sCERTID", sCERTID);
		cust.setAttribute("sNEWCUSTOMERTYPE", sNEWCUSTOMERTYPE);
		cust.setAttribute("sSCHEMENO", sSCHEMENO);
		cust.setAttribute("sCUSTOMERCOLUMNTYPE", sCUSTOMERCOLUMNTYPE);
		cust.setAttribute("sChild", sChild);
		cust.setAttribute("sEmployeeType", sEmployeeType);
		cust.setAttribute("sOrgId", sOrgId);
		cust.setAttribute("marriage", Marriage);
		cust.setAttribute("eduexperience", eduexperience);
		cust.setAttribute("localhouseflag", localhouseflag);
		cust.setAttribute("sex", sex);
		
		// A null report connection, as in CalculateCustomerScore.run.
		String ret = cust.calculateCustomerScoreManager(Sqlca, null);
		// Splitting 'L#@R#@F#@S#@M#@' on '@' gives 'L#', 'R#', 'F#', 'S#' and 'M#' because
		// trailing empty strings are dropped; removing '#' then recovers each value. When every
		// field is blank, the pieces are all '#', so five elements still exist and the indexes
		// below stay in range.
		String[] ls_Info = ret.split("@");
		
		String CustomerLevel = DataConvert.toString(ls_Info[0].replace("#", ""));
		// Index 1 is the final annual rate. Index 2, logged as the float, is the tier rate from
		// xyd_rate_config. The monthly rate at index 4 is not logged.
		String Rate = DataConvert.toString(ls_Info[1].replace("#", ""));
		String FloatRate = "";
		if("".equals(DataConvert.toString(ls_Info[2].replace("#", "")))){
			FloatRate = "";
		}else{
			FloatRate = DataConvert.toString(ls_Info[2].replace("#", ""));
		}
		String Score = "";
		if("".equals(DataConvert.toString(ls_Info[3].replace("#", "")))){
			Score = "";
		}else{
			Score = DataConvert.toString(ls_Info[3].replace("#", ""));
		}
		
		// Configured only through attributes and run on the same transaction as the calculation.
		CalculateRateQueryRecord CalculateRateQueryRecord = new CalculateRateQueryRecord();
		
		CalculateRateQueryRecord.setAttribute("objectno", sObjectNo);
		CalculateRateQueryRecord.setAttribute("certid", sCERTID);
		CalculateRateQueryRecord.setAttribute("pfklevel", CustomerLevel);
		CalculateRateQueryRecord.setAttribute("pfkscore", Score);
		CalculateRateQueryRecord.setAttribute("pfkrate", Rate);
		CalculateRateQueryRecord.setAttribute("pfkfloat", FloatRate);

		CalculateRateQueryRecord.run(Sqlca);
		
		return "";
	}
}
