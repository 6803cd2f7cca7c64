/*
 * Sends vehicle pricing inputs to an ESB rule service through ESBInstance.carRuleTransfer, tagged
 * with a new serial taken from code_library ATTRIBUTE1, and packs the reply into one '@'-joined
 * string. Local names do not match the attributes they carry; for example, sObjectType holds
 * AcctNo and sInputDate holds BusinessSum.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.dc.eai.data.CompositeData;

public class GetCarUP extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sUser = (String) getAttribute("UserID");
		String sOrg = (String) getAttribute("OrgID");
		String sObjectType = (String) getAttribute("AcctNo");
		String sInputDate = (String) getAttribute("BusinessSum");
		String sAContractNo = (String) getAttribute("CarPrice");
		String sRegTaxAmt = (String) getAttribute("UpperPrice");
		String sMarketAmt = (String) getAttribute("LowerPrice");
		String sStampAmt = (String) getAttribute("TotalLimit");
		String sModelCode = (String) getAttribute("LoanBalance");
		String sModelName = (String) getAttribute("TotalPayAmt");
		String sWarrantNo = (String) getAttribute("CardNo");
		// Only the first five inputs are defaulted to empty; the remaining six reach the service
		// as read.
		if (sUser == null)
			sUser = "";
		if (sOrg == null)
			sOrg = "";
		if (sObjectType == null)
			sObjectType = "";
		if (sInputDate == null)
			sInputDate = "";
		if (sAContractNo == null)
			sAContractNo = "";
		String sScore = "";
		String sRetStatus = "";
	
		String errNo = "";
		Double score = null;
		String serialNo = DBFunction.getCDSerialNo("code_library", "ATTRIBUTE1", Sqlca);
		ESBInstance instance = new ESBInstance();
		CompositeData cdData = instance.carRuleTransfer(sUser, sOrg,
				sObjectType, sInputDate, sAContractNo, sRegTaxAmt, sMarketAmt,
				sStampAmt, sModelCode, sModelName, sWarrantNo, serialNo);
		sRetStatus = (String) ESBInstance.getValue(cdData, "RET_STATUS");
		String sRetMsg = (String) ESBInstance.getValue(cdData, "RET_MSG");
		if ("S".equals(sRetStatus)) {// 查询成功
			// On status 'S', both UPPER_LIMIT and LOWER_LIMIT are cast to Double. The upper limit
			// fills the second field and the lower limit the first.
			score =(Double) ESBInstance.getValue(cdData, "UPPER_LIMIT");
			sScore = score.toString();
			score =(Double) ESBInstance.getValue(cdData, "LOWER_LIMIT");
			errNo = score.toString();
		} else {
			errNo = "";
			sScore = "";
		}
		System.out.println(errNo+"@"+sScore+"@"+sRetMsg+"@"+sRetStatus);

		return errNo+"@"+sScore+"@"+sRetMsg+"@"+sRetStatus;

	}

}
