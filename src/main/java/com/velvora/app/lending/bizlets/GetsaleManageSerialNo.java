/*
 * Builds the next seven-character SALE_MANAGER serial for an organization: the first three
 * characters of the org ID followed by a four-digit counter one above the current maximum, or
 * "error" if the lookup fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

public class GetsaleManageSerialNo extends Bizlet {

@Override
public Object run(Transaction Sqlca) throws Exception {
	//获取机构号
	String sOrgId = (String)this.getAttribute("OrgID");
	if(sOrgId==null) sOrgId="";
	//定义变量
	String sSerialNo = "";//--业务流水号
	String sMaxSerialNo = "";//--业务最大流水号
	//定义No format
	NumberFormat nf = NumberFormat.getInstance();
	nf.setMinimumFractionDigits(0);
	nf.setMinimumIntegerDigits(4);
	if(!"".equals(sOrgId)&&sOrgId.length()>3) sOrgId = sOrgId.substring(0,3);
	try{
		sMaxSerialNo = Sqlca.getString("select max(SerialNo) as cnt from SALE_MANAGER where SerialNo like '"+ sOrgId.replace("'", "''") +"%' and length(SerialNo)= 7");
		if(sMaxSerialNo==null)
			sSerialNo =sOrgId + "0001";
		else {
			// Characters after position 3 are the counter, so a maximum of ABC0041 yields 42,
			// which is formatted to 0042.
			int iMaxSerialNo = Integer.parseInt(sMaxSerialNo.substring(3,sMaxSerialNo.length())) + 1;
			sSerialNo = nf.format(iMaxSerialNo);	
			sSerialNo = (sOrgId + sSerialNo).replaceAll(",", "");
	}
	}
	catch(Exception e){
		return "error";
		}
	return sSerialNo;
}

}
