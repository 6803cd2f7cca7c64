/*
 * Validates a sub-line split from a customer-group credit application, returning "TRUE@..." or
 * "FALSE@...". The application amount must be non-zero and no smaller than the split amount. The
 * line's '@'-separated guarantee-type set must also differ from the set of every other line under
 * the same application. The sort helper normalises each set so that the order of its entries does
 * not matter.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckSubCreditLine extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sLineID = (String)getAttribute("LineID");
		String sObjectNo = (String) getAttribute("ObjectNo");	
		String sGuarantyType = (String) getAttribute("GuarantyType");	
		double sBusinessSum = DataConvert.toDouble((String) getAttribute("BusinessSum"));
				
		PreparedStatement ps = null;
		ResultSet rs = null;
		String CLGuarantyType = "";
		double BABusinessSum = 0;
		
		//取得当前客户群额度
		ps = Sqlca.getConnection().prepareStatement("Select ba.Businesssum From Business_Apply ba Where ba.serialno=?");
		ps.setString(1, sObjectNo);
		rs = ps.executeQuery();
		if(rs.next())
		{
			BABusinessSum = rs.getDouble("Businesssum");
			// The zero and amount checks run only when a Business_Apply row exists; with no row
			// they are skipped.
			if(BABusinessSum==0.00)
				return "FALSE@请先录入目标客户群额度申请信息！";
			if(sBusinessSum>BABusinessSum)
				return "FALSE@切分额度金额不能大于目标客户群额度申请金额！";
		}
		rs.close();
		ps.close();
		
		//取得当前额度下已建额度担保方式
		ps = Sqlca.getConnection().prepareStatement("Select GuarantyType from cl_info ci where ci.Baserialno=? and ci.LineID <> ?");
		ps.setString(1, sObjectNo);
		ps.setString(2, sLineID);
		rs = ps.executeQuery();
		while(rs.next())
		{
			CLGuarantyType =  DataConvert.toString(rs.getString("GuarantyType"));
			//不能重复选择同一组担保方式
			if(sort(CLGuarantyType).equals(sort(sGuarantyType)))
				return "FALSE@不能重复选择已经存在的担保方式，请点击新增按钮重新申请！";
		}
		rs.close();
		ps.close();
		return "TRUE@校验通过！";
	}
	
	public static String sort(String string){
		String sReturn =  "@";
		String[] arr = string.substring(1,string.length()).split("@");
		for (int i = 0; i < arr.length - 1; i++) {
			String maxStr = arr[i];
			int index = i;
			for (int j = i + 1; j < arr.length; j++) {
				if(maxStr.compareTo(arr[j])>0){
					maxStr = arr[j];
					index = j;
				}
			}
			arr[index] = arr[i];
			arr[i] = maxStr;
		}
		for(String str : arr){
			sReturn += str + "@";
		}
		return sReturn;
	}
}
