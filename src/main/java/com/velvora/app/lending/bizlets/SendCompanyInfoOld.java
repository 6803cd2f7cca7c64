/*
 * Sends the same verification request as the aheadwill_info variant. Here the applicant's details
 * come from ind_info joined to business_apply by customer ID, and the result is written back to
 * business_apply. An application whose stored ReturnFlag is already "true" is not sent again. The
 * normal path and the catch return "success", while the already-verified exit returns "sucess".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 *	单位等信息 核实
 */
public class SendCompanyInfoOld extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) {
		try{
			String sReturn = "success"; // 处理的结果
			String sEnterpCustomerName="";        //单位名称
			String sCorpPhone="";        //单位电话号码
			String sMobiletelePhone="";  //主借款人客户电话
			String sHRZone="";           //主借款人户籍地
			String sMobiletelePhone_1="";//家庭联系人手机号
			String sIndCustomerName="";  //主借款人姓名
			String sIndCertIDNumber ="";  //主借款人身份证号码
			String sSpouser="";          //配偶姓名
			String sSpouserIDNumber="";  //配偶身份证号码
			String sSerialno = (String) this.getAttribute("SerialNo"); // 申请编号
			if(sSerialno==null) sSerialno="";
			String sSqlSerialno = sSerialno.replace("'", "''"); // 转义单引号后用于拼接SQL
			ASResultSet rs = null;
			// The column aliases match the variable names, and the same row supplies the stored
			// ReturnFlag that is later used to skip the request.
			String sql= "select ba.returnflag as sReturnFlag, "+
					" ii.workcorp as sEnterpCustomerName,"+
					" ii.CorpArea as sCorpAreaCode,"+
					" ii.WorkTel as sWorkTelPhone,"+
					" ii.MobiletelePhone as sMobiletelePhone,"+
					" ii.HRZone as sHRZone ," +
					" ii.FullName as sIndCustomerName," +
					" ii.CertID as sIndCertIDNumber," +
					" ii.SpouseName as sSpouser," +
					" ii.SpouseID as sSpouserIDNumber" +
					" from business_apply ba,ind_info ii where ba.customerid = ii.customerid and ba.serialno = '"+sSqlSerialno+"'";
				rs = Sqlca.getASResultSet(sql);
			String sReturnFlag="";
			// Only the first row is read; with no match every field stays empty, including
			// sReturnFlag, so the request is still sent. The phone is area code, dash and work
			// number: 021 and 5551234 give "021-5551234".
			if(rs.next()){
				sReturnFlag=DataConvert.toString(rs.getString("sReturnFlag"));
				sEnterpCustomerName = URLEncoder.encode(DataConvert.toString(rs.getString("sEnterpCustomerName")), "UTF-8");
				sCorpPhone = DataConvert.toString(rs.getString("sCorpAreaCode"))+"-"+DataConvert.toString(rs.getString("sWorkTelPhone"));
				sMobiletelePhone = DataConvert.toString(rs.getString("sMobiletelePhone"));
				sHRZone = DataConvert.toString(rs.getString("sHRZone"));
				sIndCustomerName = URLEncoder.encode(DataConvert.toString(rs.getString("sIndCustomerName")), "UTF-8");
				sIndCertIDNumber = DataConvert.toString(rs.getString("sIndCertIDNumber"));
				sSpouser = URLEncoder.encode(DataConvert.toString(rs.getString("sSpouser")), "UTF-8");
				sSpouserIDNumber = DataConvert.toString(rs.getString("sSpouserIDNumber"));
			}
			rs.close();
			//查询家庭联系人手机号
			sql = "select mobiletelephone as mobiletelephone_1 from Ind_Relative where SerialNo = (select min(serialno) from ind_relative where objectno = '"+sSqlSerialno+"' and type_relative = '01')";
			// The type 01 relative with the lowest serialno supplies the family phone; the next
			// query does the same for type 02.
			rs = Sqlca.getASResultSet(sql);
			if(rs.next()){
				sMobiletelePhone_1 = DataConvert.toString(rs.getString("mobiletelephone_1"));
			}
			rs.close();
			//查询非家庭联系人手机号
			sql = "select mobiletelephone as mobiletelephone_2 from Ind_Relative where SerialNo = (select min(serialno) from ind_relative where objectno = '"+sSqlSerialno+"' and type_relative = '02')";
			rs = Sqlca.getASResultSet(sql);
			String mobiletelephone_2="";
			if(rs.next()){
				mobiletelephone_2 = DataConvert.toString(rs.getString("mobiletelephone_2"));
			}
			rs.close();
			//已核实过的申请不再发送
			if("true".equals(sReturnFlag)){
				// Both contact queries have already run by this point, because the check comes
				// after them.
				return "sucess";
			}
			JSONObject jasonReturn =null;
		    	// Arguments are positional and follow the same order as in the aheadwill_info
		    	// variant.
		    	jasonReturn = new JSONRequest().sendCompanyInfo(sSerialno, sEnterpCustomerName, sCorpPhone, sMobiletelePhone, sMobiletelePhone_1, sHRZone, mobiletelephone_2, sIndCustomerName, sIndCertIDNumber, sSpouser, sSpouserIDNumber);
		    System.out.println("requestReturn----------------------------------->>"+jasonReturn);
		    //处理client返回的结果，并且更新业务申请表
			String sReturnCompanyId ="";
			String sReturnMsg="";
			sReturnCompanyId=JSONVAL.getString("data", jasonReturn);//返回的单位ID
			// sReturnFlag is reused: from here on it holds the reply's is_success, not the stored
			// flag.
			sReturnFlag=JSONVAL.getString("is_success", jasonReturn);//是否成功
			// Only "true" updates business_apply; ReturnCompanyId takes the reply's data field
			// with its quotes doubled.
			if("true".equals(sReturnFlag)){
				 Sqlca.executeSQL("update business_apply set "+
			      			" ReturnCompanyId='"+(sReturnCompanyId == null ? null : sReturnCompanyId.replace("'", "''"))+"'," +
			      			" ReturnFlag='"+sReturnFlag+"'" +	
			      			" where Serialno='"+sSqlSerialno+"'");
			}
			return sReturn;
		}catch(Exception e)
		{
			 // Any exception anywhere above is caught and returns the same "success" string as the
			 // normal path.
			 return "success";
		}
	}

}
