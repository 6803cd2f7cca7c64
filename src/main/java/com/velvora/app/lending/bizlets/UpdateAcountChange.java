/*
 * Approves or rejects a repayment account change request. Flag "01" marks the request as approved,
 * then copies the new bank account details into the matching disbursement row and loan balance
 * row. Flag "02" only marks the request as rejected. Any other flag changes nothing. Every path
 * returns "Success".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

/*
*账户变更
*/
public class UpdateAcountChange  extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {		
		String sSerialNo = (String)this.getAttribute("SerialNo");		
		String sFlag =  (String)this.getAttribute("Flag");
		String sModifiedUser = (String)this.getAttribute("ModifiedUser");
		
		if(sSerialNo == null) sSerialNo = "";
		if(sFlag == null) sFlag = "";
		if(sModifiedUser == null) sModifiedUser = "";		
		
		sSerialNo = sSerialNo.replace("'", "''");
		sModifiedUser = sModifiedUser.replace("'", "''");
		// Loads the change request into a value pool before any update runs, so the new account
		// fields read later are taken from this snapshot.
		ScriptObject changeParameter = InitMemoryUnit.creditASValuePool(Sqlca," select * from Account_change where SerialNo = '"+sSerialNo+"'"
				,true);
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn); 
		// The disbursement row is found through PUTOUTSERIALNO and the balance row through
		// PUTOUTNO, both read from the request. The update also blanks treatyno, exist_images and
		// ys_agreement, so the agreement data has to be collected again for the new account.
		if("01".equals(sFlag)){//还款账户变更审批通过 
			Sqlca.executeSQL("update Account_change set ModifiedUserID='"+sModifiedUser+"',ChangeFlag='03',Modified='1',ModifiedFlag='01',ModifiedDate='"+sBusinessDate+"' where SerialNo = '"+sSerialNo+"'");
			//同步修改放款信息表
			Sqlca.executeSQL("update business_putout set accountrepaybankid='"+DataConvert.toString((String)changeParameter.getAttribute("MODIFIEDACCOUNTBANKID"))+"',accountinbank='"+DataConvert.toString((String)changeParameter.getAttribute("MODIFIEDACCOUNTBANK"))+"',City='"+DataConvert.toString((String)changeParameter.getAttribute("MODIFIEDBANKCITY"))+"',BankCode='"
											+DataConvert.toString((String)changeParameter.getAttribute("MODIFIEDBANKCODE"))+"',deductaccno='"+DataConvert.toString((String)changeParameter.getAttribute("MODIFIEDACCOUNTNO"))+"',treatyno = '',exist_images='',ys_agreement ='' where serialno = '"+DataConvert.toString((String)changeParameter.getAttribute("PUTOUTSERIALNO"))+"'");
			//同步修改贷款余额
			Sqlca.executeSQL("update loan_balance set deductaccno='"+DataConvert.toString((String)changeParameter.getAttribute("MODIFIEDACCOUNTNO"))+"' where putoutno = '"+DataConvert.toString((String)changeParameter.getAttribute("PUTOUTNO"))+"'");
		}else if("02".equals(sFlag)){//还款账户变更审批拒绝 
			// A rejection gets the same ChangeFlag '03' and Modified '1' as an approval. Only
			// ModifiedFlag '02' tells the two apart.
			Sqlca.executeSQL("update Account_change set ModifiedUserID='"+sModifiedUser+"',ChangeFlag='03',Modified='1',ModifiedFlag='02',ModifiedDate='"+sBusinessDate+"' where SerialNo = '"+sSerialNo+"'");
		}
		return "Success";
	}
}
