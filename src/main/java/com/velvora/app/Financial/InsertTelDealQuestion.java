/*
 * Answers "false" when executeSQL reports a positive count for a select of ICR_TELLIST rows with
 * this business serial number and phone number and no SIGNRESULT, otherwise "true".
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

//判断该业务下该手机号是否存在签批结果为空的电销记录
public class InsertTelDealQuestion extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception{
		
		// String.valueOf turns a missing BASerialNo into the text "null", so the query then only
		// matches a relativeserialno equal to that text.
		String sRelativeSerialNo = (String)this.getAttribute("BASerialNo");
		String 	sTelNo = (String)this.getAttribute("TelNo");
		
		String sReturn ="true";
		String sSql = null;
		
		if (sTelNo == null) sTelNo = "";//手机号
		
		//单引号转义为两个单引号，防止SQL注入
		sSql = 	"select * from  ICR_TELLIST where relativeserialno = '" +
		String.valueOf(sRelativeSerialNo).replace("'", "''") + "' and TelNo ='" + sTelNo.replace("'", "''") + "' and SIGNRESULT is null";
		int r  = Sqlca.executeSQL(sSql);
		if(r>0){
			sReturn = "false";
		}
		return sReturn;
	}
}
