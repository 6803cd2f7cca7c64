/*
 * Deregisters a batch of guaranties whose IDs arrive joined by "@", then returns "1". One UPDATE
 * sets the status fields of every listed guaranty. After that, each guaranty's barcode link is
 * marked invalid.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateMultiManStatus extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sGuarantyList = (String)this.getAttribute("GuarantyList");//担保物编号列表
		if(sGuarantyList ==null) sGuarantyList ="";
		// The raw IDs are split before the escaping below. Inside the loop each ID is escaped
		// again on its own.
		String[] sGuarantyIDList=sGuarantyList.split("@");//担保物编号数组
		String sSql = null;
		ASResultSet rs = null;		
		sGuarantyList = sGuarantyList.replace("'", "''").replaceAll("@", "','");
		// Status '04', UnLoadReason '02' and ManStatus '02' are written to all listed guaranties
		// at once.
		sSql = " update GUARANTY_INFO set Status = '04',UnLoadReason = '02',ManStatus = '02' where GuarantyID in('"+sGuarantyList+"') ";
		Sqlca.executeSQL(sSql);
		
		//担保物批量注销后，将对应条形码状态更新为无效
		try{
			if(sGuarantyIDList.length>0){
				for(int i=0; i<sGuarantyIDList.length; i++){
					String GuarantyID = sGuarantyIDList[i].replace("'", "''");
					//合同或协议编号
					String sObjectNo = Sqlca.getString("SELECT GR.OBJECTNO FROM GUARANTY_RELATIVE GR WHERE GR.GUARANTYID='"+GuarantyID+"' "
							+ "AND GR.OBJECTTYPE in('CBContractApply','SWContractApply') AND ROWNUM=1 ");
					Sqlca.executeSQL("UPDATE BARCODE_RELATIVE SET STATUS='0' WHERE OBJECTNO='" + sObjectNo + "' AND OBJECTTYPE ='GuarantyBookingKB44' ");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "1";
	}
}
