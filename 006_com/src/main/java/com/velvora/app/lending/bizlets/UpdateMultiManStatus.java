/*
 * Sets a fixed status, unload reason and custody code on every guaranty in an "@"-separated ID
 * list with one update. For each ID it then takes one linked contract-apply object and sets that
 * object's barcode links of two booking types back to status '0'. It returns "1" even if the
 * barcode step throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述：批量更新抵押品的状态、出库原因及保管状态，并重置关联的条码状态
 * */
public class UpdateMultiManStatus extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {

		String sGuarantyList = (String)this.getAttribute("GuarantyList"); //抵押品编号

		if(sGuarantyList==null) sGuarantyList ="";

		Object sGuarantyValue[] = null; 
		String sGuarantyID = null;

		// For "G1@G2", the split gives {"G1","G2"} for the loop, and the replace gives G1','G2, so
		// the literal reads in('G1','G2'). An empty list still splits to one empty element.
		sGuarantyValue = sGuarantyList.split("@");
		sGuarantyID = sGuarantyList.replaceAll("@", "','");
		
		Sqlca.executeSQL(" update GUARANTY_INFO set Status = '04',UnLoadReason = '02',ManStatus = '02' where GuarantyID in('"+sGuarantyID+"') ");
		
		//重置每个抵押品关联合同的条码状态
		try{
			if(sGuarantyValue.length>0){
				for(int i=0;i<sGuarantyValue.length;i++){
					sGuarantyID = (String)sGuarantyValue[i];
					String sObjectNo = Sqlca.getString("SELECT GR.OBJECTNO FROM GUARANTY_RELATIVE GR WHERE GR.GUARANTYID='"+sGuarantyID+"' AND GR.OBJECTTYPE in('CBContractApply','SWContractApply') AND ROWNUM=1 ");
					Sqlca.executeSQL("UPDATE BARCODE_RELATIVE SET STATUS='0' WHERE OBJECTNO='"+sObjectNo+"' AND OBJECTTYPE IN ('GuarantyBookingKB44','GuarantyBookingKB43') ");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "1" ;
	}
}
