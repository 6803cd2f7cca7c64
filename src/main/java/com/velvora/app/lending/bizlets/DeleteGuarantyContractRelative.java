/*
 * Detaches a guaranty contract from a business contract and a credit record, and deletes the
 * contract with its pledged items. From the business, guaranty and credit serial numbers it
 * removes the CONTRACT_RELATIVE link and then the GUARANTY_CONTRACT row. It next deletes each
 * GUARANTY_INFO row listed in GUARANTY_RELATIVE under that contract, then the 'CBContractApply'
 * links and the CREDIT_RELATIVE link, and returns "success".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteGuarantyContractRelative extends Bizlet {
   
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSql = "";
		String sBCSerialNo = (String) this.getAttribute("BCSerialNo");
		String sGCSerialNo = (String) this.getAttribute("GCSerialNo");
		String sCRSerialNo = (String) this.getAttribute("CRSerialNo");
		String sGuarantyID = ""; //押品编号
		String sResult = "";

		if(sBCSerialNo == null) sBCSerialNo="";
		if(sGCSerialNo == null ) sGCSerialNo="";
		if(sCRSerialNo == null) sCRSerialNo="";
		sBCSerialNo = escapeSql(sBCSerialNo);
		sGCSerialNo = escapeSql(sGCSerialNo);
		sCRSerialNo = escapeSql(sCRSerialNo);
		ASResultSet rs = null;
		
		//1.删除合同与担保合同之间的关联关系
		sSql = "delete from CONTRACT_RELATIVE "
			 + "where SerialNo = '" + sBCSerialNo + "' "
			 + "and ObjectType='GuarantyContract' "
			 + "and ObjectNo='" + sGCSerialNo + "' ";
		Sqlca.executeSQL(sSql);
		
		//1.删除担保合同
		sSql = "delete from GUARANTY_CONTRACT "
			 + "where SerialNo = '" + sGCSerialNo + "'";
		Sqlca.executeSQL(sSql);
		
		//2.删除押品
		sSql = " select GuarantyID from GUARANTY_RELATIVE where ContractNo = '"+sGCSerialNo+"'";
		// Pledged item IDs are read from GUARANTY_RELATIVE before its rows are deleted in step 3;
		// swapping the steps would leave no IDs to find.
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			sGuarantyID = rs.getString("GuarantyID");
			sSql = "delete from GUARANTY_INFO where GuarantyID = '"+escapeSql(sGuarantyID)+"'";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
		
		//3.删除担保合同与押品的关联关系
		sSql = "delete from GUARANTY_RELATIVE "
				 + "where ObjectType = 'CBContractApply' "
				 + "and ObjectNo = '" + sBCSerialNo + "' "
				 + "and ContractNo = '" + sGCSerialNo + "'";
		Sqlca.executeSQL(sSql);
		
		//4.删除授信与担保合同之间的关联关系
		sSql = "delete from CREDIT_RELATIVE "
			 + "where SerialNo='"+sCRSerialNo+"' "
			 + "and ObjectNo = '" + sGCSerialNo + "' "
			 + "and ObjectType = 'GuarantyContract'";
		Sqlca.executeSQL(sSql);
		
		sResult = "success";
		return sResult;
	}

	/**
	 * String.valueOf turns null into the text "null" before quotes are doubled, so a null value
	 * becomes the literal null instead of throwing.
	 */
	private static String escapeSql(String s) {
		return String.valueOf(s).replace("'", "''");
	}

}
