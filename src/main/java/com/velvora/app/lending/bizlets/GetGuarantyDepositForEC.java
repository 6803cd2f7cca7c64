/*
 * Builds a contract text block that lists each certificate-of-deposit pledge linked to the
 * contract application named by the SerialNo attribute. One query finds the matching guaranty
 * rows. For each row, a second query collects the owner names, and these go into one line with the
 * issuing organisation, currency, amount, term in months and rate. The fixed lead-in text is added
 * only when at least one line was built, so an application with no such pledge returns an empty
 * string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetGuarantyDepositForEC extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取页面参数(流水号)
		String sSerialNo = (String)this.getAttribute("SerialNo");
		
		String sCheckStartWord = "如以定期存单质押的，定期存单须经存单存款行确认，存单应由乙方妥善保管。\r\n该定期存单信息如下：\r\n";
		String sGuarantyString = "";  //担保字串
		String sOwnerString = ""; //所有人字串
		//ConfirmValue：初始确认价值，Attribute4：存单期限，Attribute1：利率（存单）
		String sGuaranSql = 
				" SELECT gi.guarantyid,getOrgName(SignOrg) AS SIGNORG,ConfirmValue,Attribute4,Attribute1,getitemname('Currency',CURRENCY) AS CURRENCY "
				+" FROM guaranty_info gi,guaranty_relative gr "
				+" WHERE GUARANTYTYPE='030010' "
				+" AND gr.guarantyid=gi.guarantyid AND gr.objecttype='CBContractApply' AND gr.objectno='"+escapeSql(sSerialNo)+"'";
		
		ASResultSet rs = null;
		ASResultSet rs2 = null;
		
		rs = Sqlca.getResultSet(sGuaranSql);
		while(rs.next()){
			
			String guayrantyid = rs.getString("guarantyid");//获取定期存单担保ID
			String sOwnerSQL="SELECT OG.OWNERNAME FROM GUARANTY_OWNER OG WHERE OG.GUARANTYID='"+guayrantyid+"'";
			
			//获取存单所有人名称
			rs2 = Sqlca.getResultSet(sOwnerSQL);
			   // Reset for each guaranty so one certificate's owners never carry into the next
			   // certificate's line.
			   sOwnerString = "";
			  while(rs2.next()){
			   sOwnerString += rs2.getString("OWNERNAME")+"，";
			  }
			   rs2.getStatement().close();
			   //去掉末尾的分隔符
			   if(sOwnerString.length() > 0){
			   // Drops the trailing full-width comma, e.g. "A，B，" becomes "A，B"; a guaranty with
			   // no owner rows leaves an empty name.
			   sOwnerString=sOwnerString.substring(0, sOwnerString.length()-1);
			   }
			   sGuarantyString += "户名："+sOwnerString+"；"+
			  		"开立机构：示例机构"+rs.getString("SIGNORG")+"；金额："+rs.getString("CURRENCY")+rs.getString("ConfirmValue")+
			  		"元；期限："+rs.getString("Attribute4")+"个月；利率："+rs.getString("Attribute1")+"%。\r\n"; 
		}
		
		rs.getStatement().close();
		
		if("".equals(sGuarantyString)){
			return sGuarantyString;
		}else{
			return sCheckStartWord+sGuarantyString;
		}
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
