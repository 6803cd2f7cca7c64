/*
 * Requests credit reports for the customer of a business application according to the
 * CCfQUERY_CONFIG rows matching its business type and organisation. Name and certificate come from
 * Ind_Info through the application's CustomerID, and the bar code from the application itself;
 * both go to CCFTools.insertCCF with the org and user of the input user. At most one PB and one PY
 * request is made per call, however many rows match, and the application serial is returned
 * unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.CCFTools;

/*
 *  调用征信系统方法，插入征信报告信息。
 */
public class GetCCFInfo extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sSerialNo = (String)getAttribute("SerialNo");
		String sInputUserID = (String)getAttribute("InputUserID");
		String sBusinessType = (String)getAttribute("BusinessType");
		String sOperateOrgID = (String)getAttribute("OperateOrgID");
		if(sSerialNo == null) sSerialNo = "";
		if(sInputUserID == null) sInputUserID = "";
		if(sBusinessType == null) sBusinessType = "";
		if(sOperateOrgID == null) sOperateOrgID = "";
		
		String sValidFlag = null;
		//查询客户配置情况
		ASUser CurUser = new ASUser(sInputUserID, Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.OrgID, Sqlca);
		String sCertType = "";   //证件类型
		String sCertID	 = ""; 	 //证件号码
		String sCustomerName = "";//客户名称		
		ASResultSet rs =  Sqlca.getResultSet("select FullName,CertType,CertID from Ind_Info where CustomerID = (select CUSTOMERID from business_apply where SerialNo = '"+escapeSql(sSerialNo)+"')");
		if(rs.next()){
			sCustomerName = rs.getString("FullName");
			sCertType = rs.getString("CertType"); 
			sCertID = rs.getString("CertID");
		}
		// Defaults run after the row read, so a missing customer row or a null column reaches
		// insertCCF as an empty string.
		if(sCertType == null) sCertType = "";
		if(sCertID == null) sCertID = "";
		if(sCustomerName == null) sCustomerName = "";
		rs.getStatement().close();
		
		String sBarCodeNo = Sqlca.getString("select bar_code_no from business_apply ba where ba.serialno='"+escapeSql(sSerialNo)+"'");
 
 		Boolean sFoucePBFlag  = false;	//人行征信已获取标志，默认为false
 		Boolean sFoucePYFlag  = false;	//鹏元征信已获取标志，默认为false
		
		//查询征信配置信息
		String sSql = 	" SELECT ccftype,isinuse,controldays,queryresult FROM CCfQUERY_CONFIG"+
				" where BusinessType like '%"+escapeSql(sBusinessType)+"%'"+
				" and OrgID like '%"+escapeSql(sOperateOrgID)+"%' ";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			String sCCFType = rs.getString("ccftype");
			String sIsInUse = rs.getString("isinuse");
			int iControlDays = rs.getInt("controldays");
			String sQueryResult = rs.getString("queryresult");
			// The flag makes the first enabled PB row win; later PB rows with other controldays or
			// queryresult values are ignored.
			if("PB".equals(sCCFType) && "1".equals(sIsInUse) && sFoucePBFlag == false ){ //isinuse为"1"表示允许获取
				//征信配置中的类型名称
				String sCCFName = Sqlca.getString("select trim(attribute1) from code_library where codeno = 'CCFType' and itemno = '"+sCCFType+"'");
				//征信配置中的因子编码
				String sCCFFactorID = Sqlca.getString("select trim(attribute2) from code_library where codeno = 'CCFType' and itemno = '"+sCCFType+"'");
				CCFTools cCFTools = new CCFTools(Sqlca); //征信工具
				//调用征信系统插入征信接口，获取征信报告信息
				cCFTools.insertCCF(sCCFType, sCustomerName, sCertType, sCertID, sCCFName, sCCFFactorID, sQueryResult, CurOrg.OrgID, CurUser.UserID, Sqlca, false, "","","","",iControlDays,"",sBarCodeNo,"");
				System.out.println("人行征信,查询成功!");
				sFoucePBFlag = true;
			}
			// PY follows the same steps with its own flag, so one call can trigger both report
			// types.
			if("PY".equals(sCCFType) && "1".equals(sIsInUse) && sFoucePYFlag == false){
				//征信配置中的类型名称
				String sCCFName = Sqlca.getString("select trim(attribute1) from code_library where codeno = 'CCFType' and itemno = '"+sCCFType+"'");
				//征信配置中的因子编码
				String sCCFFactorID = Sqlca.getString("select trim(attribute2) from code_library where codeno = 'CCFType' and itemno = '"+sCCFType+"'");
				CCFTools cCFTools = new CCFTools(Sqlca); //征信工具
				//调用征信系统插入征信接口，获取征信报告信息
				cCFTools.insertCCF(sCCFType, sCustomerName, sCertType, sCertID, sCCFName, sCCFFactorID, sQueryResult, CurOrg.OrgID, CurUser.UserID, Sqlca, false, "","","","",iControlDays,"",sBarCodeNo,"");
				System.out.println("鹏元征信,查询成功!");
				sFoucePYFlag = true;
			}
		}
		rs.close();
		
		//返回业务申请流水号
		return sSerialNo;
	}	
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
