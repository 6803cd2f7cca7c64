/*
 * Shared lookup for the list checks. getCustomerColumnContractserialno goes from an application to
 * its customer, then to that customer's certificate, then to the single matching customer_column
 * entry, and returns the entry's fields joined by executeSql; callers read single fields with
 * replaceStr. Any failed step returns "false", which has no "@". run only returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取关联合同，返回关联名单类型，白名单
 */
public class CheckColumnGetCustomer extends Bizlet {

	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		String sCustomerTemp="";
		return sCustomerTemp;
	}

	 public String getCustomerColumnContractserialno(Transaction sqlca, String serialNo) throws Exception{
		String sCustomerTemp="";//客户名单信息
		String sCustomerContractserialno="";//合同
		String customerid="";
		String certType="";
		String certId="";
		String customercolumntype="";
		String applyType="";
		
		String sql = "select ba.customerid,ba.customercolumntype from business_apply ba where ba.serialno='"+escapeLiteral(serialNo)+"'";
		// Gives "customerid#@type#@" for one row, or "" when there is none, so both fields then
		// read as empty.
		String sApplyTemp = executeSql(sqlca, sql, 2);
		customerid=replaceStr(sApplyTemp,0);
		customercolumntype=replaceStr(sApplyTemp,1);
		
		
		if (("").equals(customercolumntype)) {
			//条件为false，没有在白名单中
			return "false";
		}
		
		String sqlTemp="select ii.certtype,ii.certid from ind_info ii where customerid='"+escapeLiteral(customerid)+"'";
		String sTemp = executeSql(sqlca, sqlTemp, 2);
		certType=replaceStr(sTemp,0);
		certId=replaceStr(sTemp,1);

		String sqlTempCount="select count(1) from customer_column cc where cc.certtype='" + escapeLiteral(certType) + "' and cc.certid='" + escapeLiteral(certId)
				 + "' and cc.customertype='"+escapeLiteral(customercolumntype)+"'";
		// 名单中须恰好有一条匹配记录
		if(DataConvert.toInt(sqlca.getString(sqlTempCount))!=1){
			return "false";
		}
		
		// This column order sets the indexes callers use: 0 is the contract, 1 the list type, 2
		// the name and 4 the certificate number.
		sqlTemp="select cc.contractserialno,cc.customertype,cc.customername,cc.certtype,cc.certid,nvl(cc.businesssum,0) as businesssum,cc.effectenddate,case when substr(cc.effectenddate,12) is null then effectenddate else substr(cc.effectenddate,12) end as maxeffectdate " +
							 " from customer_column cc where cc.certtype='" + escapeLiteral(certType) + "' and cc.certid='" + escapeLiteral(certId)
							 + "' and cc.customertype='"+escapeLiteral(customercolumntype)+"'";
		sCustomerTemp=executeSql(sqlca,sqlTemp,8);;
			
			return sCustomerTemp;
	}
	 
	public String executeSql(Transaction sqlca,String sSql,int iColumn) throws Exception{
			String sss="";
			ASResultSet rs = sqlca.getASResultSet(sSql);
			 while(rs.next()){
				 for(int i=0; i< iColumn;i++){
					 sss+=rs.getString(i+1)+"#@";
				 }
			 }
			 
			closeASResultSet(rs);
			return sss;
		}
		 
	//关闭数据集
	private void closeASResultSet(ASResultSet rs) throws Exception
	{
		if(rs!=null) rs.close();
	}
	
	public static String replaceStr(String str,int i){
		String Customer="";
		if (!str.contains("@")) {
			return Customer;
		}else {
			String sCustomerTemp[]=str.split("@");
			Customer = sCustomerTemp[i].replace("#", "");
			return Customer;
		}		
	}
	
}
