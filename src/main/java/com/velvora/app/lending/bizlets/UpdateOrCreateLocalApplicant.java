/*
 * Queries ECIF for a customer and mirrors the answer locally. It reads the certificate type and ID
 * from Customer_Info, then queries through ESBInstance with an IndInfo request or through
 * FCRESBInstance, depending on the AS400 ESB flag. On status "S" it takes the first client record.
 * If a customer ID was given, it passes the reply to ECIFTools.dealECIF and updates Customer_Info.
 * Otherwise it generates a new ID, inserts Ind_Info, runs dealECIF and inserts Customer_Info. It
 * returns status@message@customerID.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.IndInfo;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.ECIFTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.instance.CommonUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

//按ECIF查询到的客户信息更新或新建本地客户
public class UpdateOrCreateLocalApplicant extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
		String sCustomerID   = (String)this.getAttribute("CustomerID"); //客户编号
		String sMFCustomerID = (String)this.getAttribute("MFCustomerID"); //ECIF客户编号
		String sUserID       = (String)this.getAttribute("UserID");   //用户ID
		String sOrgID        = (String)this.getAttribute("OrgID");   //机构ID
		
		//安全校验
		if(sCustomerID == null) sCustomerID = "";
		if(sMFCustomerID == null) sMFCustomerID = "";
		if(sUserID == null) sUserID = "";
		if(sOrgID == null) sOrgID = "";
		
		String sRet_status = "",sRet_msg ="";
		String sCertType="",sCertID = "",sBirthDay = "";
		
	    //获取系统业务日期
	    String sBusinessDate = DataConvert.toString(Sqlca.getString(" select CurDeductDate from PLOAN_SETUP "));
	    
	    //获取证件类型和证件号
		ASResultSet asResult = Sqlca.getASResultSet(" select certid,certtype from customer_info  where customerid='"+quote(sCustomerID)+"' ");
		if(asResult.next()){
			sCertID = DataConvert.toString(asResult.getString("certid"));
			sCertType = DataConvert.toString(asResult.getString("certtype"));
		}
		asResult.close();
		
		// Unchanged when the query fails, so a failed call with no customer ID returns
		// "status@message@" with nothing after the last "@".
		String sNewCustID =  sCustomerID;//更新时为原客户编号，新增时为新生成的编号
		CompositeData cd4 = null;
		ESBInstance esb = new ESBInstance();
		IndInfo indInfo = new IndInfo();
		indInfo.setQuery_status_code("100000");//查询状态码
		indInfo.setQuery_type("1010010000");//查询类型
		indInfo.setMfCustomerID(sMFCustomerID);//核心客户号
		indInfo.setFullName("");//客户全名
		indInfo.setSex("");//性别
		indInfo.setBirthDay("");
		indInfo.setCertType("");//证件类型
		indInfo.setCertID("");//证件号码

		// Flag "0" selects the ESBInstance query built from IndInfo; any other value selects the
		// FCRESBInstance query by ECIF number and certificate.
		if( ("0").equals(OCIConfig.getAS400EsbFlag()))
		{
			cd4 = esb.queryCustomerFromECIF(sOrgID,sUserID,indInfo);
		}
		else
		{
			FCRESBInstance fes=new FCRESBInstance();
			cd4 = fes.queryCustomerFromECIF(sMFCustomerID,sCertType,sCertID,sOrgID,"1");
		}
		sRet_msg = (String)ESBInstance.getValue(cd4, "RET_MSG");
		sRet_status = (String)ESBInstance.getValue(cd4, "RET_STATUS");
		System.out.println("ret_msg:"+sRet_msg+"@@ret_status:"+sRet_status);
		//ECIF查询成功
		if("S".equals(sRet_status))
		{
			Array struct2 = (Array)ESBInstance.getValue(cd4,"CLIENT_ARRAY");
			// Only the first client in CLIENT_ARRAY is used, even if several are returned.
			CompositeData cd2 = struct2.getStruct(0);//取查询记录的用户信息
			String sCLIENT_NO = DataConvert.toString((String)ESBInstance.getValue(cd2, "CLIENT_NO"));
			String sNAME =  DataConvert.toString((String)ESBInstance.getValue(cd2, "CH_CLIENT_NAME"));
			// Sex and certificate type arrive as ESB codes and are converted with
			// CommonUnit.transCodeToRCPM before being stored.
			String sSex2 =  DataConvert.toString(CommonUnit.transCodeToRCPM("ESB","Sex",DataConvert.toString((String)ESBInstance.getValue(cd2, "SEX"))));
			String sBirthDay2 =  DataConvert.toString((String)ESBInstance.getValue(cd2, "BIRTH_DATE"));
			// Only an eight-character yyyyMMdd value is reformatted to yyyy/MM/dd; any other
			// length leaves the birthday empty.
			if(sBirthDay2!=null&& sBirthDay2.length()==8)
				sBirthDay = sBirthDay2.substring(0,4)+"/"+sBirthDay2.substring(4,6)+"/"+sBirthDay2.substring(6,8);
			String sCertType2 =  DataConvert.toString(CommonUnit.transCodeToRCPM("ESB","CertType",DataConvert.toString((String)ESBInstance.getValue(cd2, "GLOBAL_TYPE"))));
			String sCertID2 =  DataConvert.toString((String)ESBInstance.getValue(cd2, "GLOBAL_ID"));
			
			ECIFTools et = new ECIFTools();
			//已有客户则更新
			if(!sCustomerID.equals("")){
				
				//同步ECIF返回的客户信息
				et.dealECIF(sCustomerID,cd4,Sqlca);
				// Customer_Info gets the returned CLIENT_NO and today's business date as
				// InputDate; the existing ID is kept and returned.
				String sSql = " Update Customer_Info set MFCustomerID = '"+quote(sCLIENT_NO)+"',InputDate='"+quote(sBusinessDate)+"' where CustomerID = '"+quote(sCustomerID)+"'";
				Sqlca.executeSQL(sSql);
			} 
			//否则新增客户
			else{
				// For a new customer, the Ind_Info row is inserted first, dealECIF then runs for
				// the new ID, and Customer_Info is inserted last.
				sNewCustID = DBFunction.getSerialNo("Customer_Info","CustomerID", "", null);
				String sSql0 = " insert into Ind_Info(CustomerID,FullName,Birthday,Sex,CertType,CertID)values('"
				+ quote(sNewCustID) + "','"+quote(sNAME)+"','"+quote(sBirthDay)+"','"+quote(sSex2)+"','"+quote(sCertType2)+"','"+quote(sCertID2)+"')";
				Sqlca.executeSQL(sSql0);
				//同步ECIF返回的客户信息
				et.dealECIF(sNewCustID,cd4,Sqlca);
				
				String sSql = " insert into Customer_Info(CustomerID,CustomerName,CertType,CertID,InputUserID,InputOrgID,InputDate,MFCustomerID,CustomerType)"+
				"values('"+quote(sNewCustID)+"','"+quote(sNAME)+"','"+quote(sCertType2)+"'," +
						" '"+quote(sCertID2)+"','"+quote(sUserID)+"','"+quote(sOrgID)+"','"+quote(sBusinessDate)+"','"+quote(sCLIENT_NO)+"','03')";
				Sqlca.executeSQL(sSql);
				
			}
		}
		
	    return sRet_status+"@"+sRet_msg+"@"+sNewCustID;
	}

	//SQL字符串字面量中的单引号转义
	private static String quote(String s)
	{
		// Doubles single quotes for SQL literals, so O'Neil becomes O''Neil. A null input stays
		// null, and string concatenation then writes the text "null".
		return s == null ? null : s.replace("'", "''");
	}
}
