/*
 * Checks that an application's loan purpose has the supporting details it requires, returning "S"
 * to pass and "F" to fail. The run method reads amount, business type and purpose from
 * business_apply using the sObjectNo attribute. It passes business type 1140100 under 70000
 * without further checks, then loads loan_purpose_info by the same serial number. Each listed
 * purpose code needs one or more of those detail fields to be non-empty, and any other purpose
 * code passes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PurposeCheck extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sBusinessType="";
		String sPurpose="";
		double dBusinessSum=0;
	
		// The attribute key is literally sObjectNo. A missing attribute becomes an empty string,
		// which is then used as the serial number in both queries.
		String sObjectNo 				= (String)this.getAttribute("sObjectNo");   //业务流水号
		if(sObjectNo == null) sObjectNo = "";
		PreparedStatement ps = Sqlca.conn.prepareStatement("select businessSum,businesstype,purpose from business_apply where serialno=?");
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery();
		// With no business_apply row, the sum stays 0 and type and purpose stay empty. The early
		// pass is then skipped, and the purpose check passes because an empty purpose matches none
		// of the listed codes.
		if(rs.next()){
			sBusinessType=DataConvert.toString(rs.getString("BusinessType"));
			dBusinessSum=DataConvert.toDouble(rs.getString("BusinessSum"));
			sPurpose=DataConvert.toString(rs.getString("Purpose"));
		}
		rs.close();
		ps.close();
		// The threshold is strictly below 70000: a 1140100 application of 69999 returns S here,
		// while 70000 goes on to the purpose checks.
		if(dBusinessSum<70000&&sBusinessType.equals("1140100"))//元易贷
			return "S";
		//定义变量
			String sBuyCarLicenseName="",sBuyCarParkName="",sDecfurName="",sDecfurNameadmin="",sDecfurNameHouse="";
			String sDecfurarea="",sFurNameHouse="",sFurarea="",sBusHouseName="",sCeleweddingNo="",sGolfMembershipName="";
			String sBeautyHospitalname="",sSchoolName="";
		
		String	sSql = "select * from loan_purpose_info where serialno=?";
		ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sObjectNo);
		rs = ps.executeQuery();	
		// If no loan_purpose_info row exists, every detail field stays empty, so any purpose code
		// listed below fails.
		if(rs.next()){
			sBuyCarLicenseName  = DataConvert.toString(rs.getString("BuyCarLicenseName"));//名下车牌号
			sBuyCarParkName     = DataConvert.toString(rs.getString("BuyCarParkName"));	  //车位抵押小区名
			sDecfurName         = DataConvert.toString(rs.getString("DecfurName"));		  //家装或家居名
			sDecfurNameadmin    = DataConvert.toString(rs.getString("Decfurnameadmin"));  //家装或家居管理员
			sDecfurNameHouse    = DataConvert.toString(rs.getString("DecfurNameHouse"));  //家装或家居物业名称
			sDecfurarea         = DataConvert.toString(rs.getString("Decfurarea"));		  //家装或家居面积
			sFurNameHouse       = DataConvert.toString(rs.getString("FurNameHouse"));	  //家居物业名称
			sFurarea            = DataConvert.toString(rs.getString("FurArea"));		  //家居面积
			sBusHouseName       = DataConvert.toString(rs.getString("BusHouseName"));	  //经营物业名称
			sCeleweddingNo      = DataConvert.toString(rs.getString("CeleweddingNo"));	  //结婚请帖上的新郎
			sGolfMembershipName = DataConvert.toString(rs.getString("GolfMembershipName"));//高尔夫球上的持卡人姓名
			sBeautyHospitalname = DataConvert.toString(rs.getString("BeautyHospitalname"));//美容院名称
			sSchoolName         = DataConvert.toString(rs.getString("SchoolName"));       //学校名称
		}
		rs.close();
		ps.close();
		
		//-------------------------------------针对不同的用途进行相关校验-----------------------------------//
		    if( ("20".equals(sPurpose) && "".equals(sBuyCarLicenseName) ) ||             //汽车消费
		    	("812".equals(sPurpose) && "".equals(sBuyCarParkName)) ||             	 //车位抵押
		    	(("301".equals(sPurpose) )&&(("".equals(sDecfurName)) || "".equals(sDecfurNameadmin) || ( "".equals(sDecfurNameHouse)) || "".equals(sDecfurarea)) ) || //家装
		    	(("302".equals(sPurpose) )&&(("".equals(sFurNameHouse)) || ( "".equals(sFurarea)))) || //家居
		    	("101".equals(sPurpose) && "".equals(sBusHouseName)) ||                     //经营
				("84".equals(sPurpose) && "".equals(sCeleweddingNo)) ||                     //婚庆
				("83".equals(sPurpose) && "".equals(sGolfMembershipName)) ||                //高尔夫
				("82".equals(sPurpose) && "".equals(sBeautyHospitalname)) ||                //美容院
				("92".equals(sPurpose) && "".equals(sSchoolName)) ||                        //学费
				("90".equals(sPurpose) && "".equals(sBuyCarLicenseName)) ||                 //车辆维修
				("80".equals(sPurpose) && "".equals(sSchoolName)) ||                        //旅游
				("85".equals(sPurpose) && "".equals(sSchoolName)) ){                        //医疗
		    	return "F";
		    }
			return "S";
	}
		
	}
