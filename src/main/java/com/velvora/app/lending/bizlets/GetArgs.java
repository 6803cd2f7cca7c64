/*
 * Looks up the registering org, customer name, phone, certificate number and sales manager of an
 * aheadwill_info record by serial number. It then resolves the manager's name from SALE_MANAGER
 * and returns six comma-separated fields. The native address is also read only for line
 * RL20150105000002; for other lines that slot is left empty.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据协议批次流水号获取客户信息及业务经理姓名
 *
 */
public class GetArgs extends Bizlet {

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		String agreementNo = DataConvert.toString((String)this.getAttribute("SerialNo"));   //获取协议批次流水号
		String sLineId  = DataConvert.toString((String)this.getAttribute("LineID")); //产品ID
		if(agreementNo == null) agreementNo = "";
		if(sLineId == null) sLineId = "";
		String sUserID = "";
		String sSql = "";
		ASResultSet rs = null;
		String inputOrgID ="";  //登记机构
		String customName= "";    //合作客户姓名
		String mobileTelephone = "";  //联系电话
		String certID = "";   //证件号
		String nativeAdd = "";   //户籍地
		String salesManger ="";   //业务经理
		String salerName = "";   //业务经理姓名
		//获取业务申请信息
		if(sLineId.equals("RL20150105000002")){
			// This branch reads NativeAdd and the manager name once here. The shared block below
			// reruns the same SQL and re-reads every field except NativeAdd, so nativeAdd keeps
			// its value from this pass.
			sSql = "select InputOrgID,CustomerName,MobileTelephone,CertID,SalesManager,NativeAdd from aheadwill_info where SerialNo= '"+escapeSql(agreementNo)+"' ";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next()){
				inputOrgID = DataConvert.toString(rs.getString("InputOrgID"));
				customName = DataConvert.toString(rs.getString("CustomerName"));
				mobileTelephone = DataConvert.toString(rs.getString("MobileTelephone"));
				certID = DataConvert.toString(rs.getString("CertID"));
				nativeAdd = DataConvert.toString(rs.getString("NativeAdd"));
				salesManger = DataConvert.toString(rs.getString("SalesManager"));
			}
			rs.getStatement().close();
			String sql = "select distinct SalerName from SALE_MANAGER where uuid = '"+escapeSql(salesManger)+"'";
			ASResultSet rs1 = Sqlca.getASResultSet(sql);
			if(rs1.next()){
				salerName = DataConvert.toString(rs1.getString("SalerName"));
			}
			rs1.getStatement().close();
		}else{
			// Only the SQL is chosen here; it runs in the shared block below.
			sSql = "select InputOrgID,CustomerName,MobileTelephone,CertID,SalesManager from aheadwill_info where SerialNo= '"+escapeSql(agreementNo)+"' ";		

		}
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			inputOrgID = DataConvert.toString(rs.getString("InputOrgID"));
			customName = DataConvert.toString(rs.getString("CustomerName"));
			mobileTelephone = DataConvert.toString(rs.getString("MobileTelephone"));
			certID = DataConvert.toString(rs.getString("CertID"));
			salesManger = DataConvert.toString(rs.getString("SalesManager"));
		}
		rs.getStatement().close();
		// The uuid stored in SalesManager is the key into SALE_MANAGER; with no match, salerName
		// stays empty.
		String sql = "select distinct SalerName from SALE_MANAGER where uuid = '"+escapeSql(salesManger)+"'";
		ASResultSet rs1 = Sqlca.getASResultSet(sql);
		if(rs1.next()){
			salerName = DataConvert.toString(rs1.getString("SalerName"));
		}
		rs1.getStatement().close();

		if(sLineId.equals("RL20150105000002")){
			return inputOrgID+","+customName+","+mobileTelephone+","+certID+","+nativeAdd+","+salerName;
		}
		// The extra comma keeps the empty native-address slot, so callers always get six
		// positions: "org,name,phone,cert,,saler".
		return inputOrgID+","+customName+","+mobileTelephone+","+certID+","+","+salerName;
		
	}
}
