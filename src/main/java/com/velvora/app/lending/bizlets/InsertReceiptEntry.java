/*
 * Records a loan disbursement result. Status "0" or "T" only updates business_putout and returns
 * that status. Any other status marks the loan bill's error status, inserts an account_info row
 * and runs BatchAccountImport. The import's "1" maps to "Success", its "2" to "Refuse", and any
 * other value to "false".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.linkBank.service.AutoCheckImportedData;

/**
 * 放款录入
 *
 */
public class InsertReceiptEntry extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sPutOutNo=DataConvert.toString((String)this.getAttribute("PutOutNo"));
		String sContractNo=DataConvert.toString((String)this.getAttribute("ContractSerialNo"));
		String sPutOutSum=DataConvert.toString((String)this.getAttribute("BusinessSum"));
		String sPutOutDate=DataConvert.toString((String)this.getAttribute("PutOutDate"));
		String sPutOutResult=DataConvert.toString((String)this.getAttribute("PutOutStatus"));
		
		String sRemark=DataConvert.toString((String)this.getAttribute("Remark"));
		String shz = "";
		String sSql = "";

		String result = "false";
		if(!"0".equals(sPutOutResult)&&!"T".equals(sPutOutResult)){
			AutoCheckImportedData pd = new AutoCheckImportedData();
			pd.updateLoanBillErrorStatus(Sqlca, sPutOutNo);
			//插入入账信息
			sSql = " Insert into account_info(putoutno,contractserialno,loanno,putoutdate,businesssum,putoutstatus,certid,dschecksum,"+
				   " approveresult,checksum,checkdeadline,risksum,riskdate,buckleserialno,Remark) "+
				   " values ('"+sPutOutNo+"','"+sContractNo+"','"+sPutOutNo+"','"+sPutOutDate+"','"+sPutOutSum+"','"+sPutOutResult+"','','',"+
						   "'','','','','','','"+sRemark.replace("'", "''")+"') "; 
			// loanno repeats the putout number, and the check and risk columns are written empty.
			Sqlca.executeSQL(sSql);
			
			// The import runs on the same Transaction, so it works alongside the account_info row
			// just inserted.
			Bizlet bz = new BatchAccountImport();
			bz.setAttribute("SerialNo", sPutOutNo);
			bz.setAttribute("PutOutDate",sPutOutDate);
			bz.setAttribute("PutOutStatus", sPutOutResult);
			Object object = bz.run(Sqlca);
			String res = object.toString();
			if("1".equals(res))
				result = "Success";
			else if("2".equals(res))
				result = "Refuse";
		}else{
			sSql = " update business_putout set PutoutStatus='"+sPutOutResult+"' where serialno='"+sPutOutNo+"' ";
			Sqlca.executeSQL(sSql);
			// The raw status is returned, so callers get "0" or "T" here rather than Success,
			// Refuse or false.
			return sPutOutResult;
		}
		return result;
	}
}
