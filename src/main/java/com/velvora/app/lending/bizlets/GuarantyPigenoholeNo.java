/*
 * When AppFlag is "1", looks up a guaranty in GUARANTY_INFO and, only if it has no archive number
 * yet, builds one and writes it back. The number joins the prefix "PAGY", a filing organisation, a
 * two-digit type code and a new serial number. Returns "1" when a number was generated and "2"
 * otherwise.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 实现押品资料移交工作流自动生成归档码操作
 */
public class GuarantyPigenoholeNo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获得参数值
		String sGuarantyID = (String)this.getAttribute("GuarantyID");
		String sAppFlag = (String)this.getAttribute("AppFlag");
		String sContractNo = (String)this.getAttribute("ContractNo");
		
		if(sGuarantyID==null)   sGuarantyID = "";
		if(sAppFlag==null)   sAppFlag = "";
		if(sContractNo==null)   sContractNo = "";
		
		String sFix = "";

		String sType = "";
		String sGuarantyType = "";		//押品类型
		String sGuarantySubType = "";	//细化类型
		String sInputOrgID = "";		//登记机构
		String sOrgID ="";				//归档机构
		String sPigeonholeNo = "";      //归档码
		String sSql = null;
		// "2" is also what the caller gets when AppFlag is anything other than "1", since then no
		// query runs.
		String sReturn = "2";	//已有归档码时返回2，新生成时返回1
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		sFix = "PAGY";
		
		if(sAppFlag.equals("1")){	
			sSql = " select GuarantyType,GuarantySubType,InputOrgID,PigeonholeNo from GUARANTY_INFO where GuarantyID = ? ";
			ps = Sqlca.getConnection().prepareStatement(sSql);
			ps.setString(1, sGuarantyID);
			rs = ps.executeQuery();
			// When no row matches, all four fields stay empty strings.
			if(rs.next()){
				sGuarantyType = DataConvert.toString(rs.getString("GuarantyType"));
				sGuarantySubType = DataConvert.toString(rs.getString("GuarantySubType"));
				sInputOrgID = DataConvert.toString(rs.getString("InputOrgID"));
				sPigeonholeNo = DataConvert.toString(rs.getString("PigeonholeNo"));
			}
			rs.close();
			ps.close();
			
			//归档码由前缀、归档机构、押品种类、流水号组成
			if(sPigeonholeNo.equals("")){
				//01 存单 //02 国债
				if(sGuarantyType.equals("020010")){
					if(sGuarantySubType.equals("10"))	sType = "02";
					else if(sGuarantySubType.equals("20")) sType = "01";
				}
				//03 保险单	
				else if(sGuarantyType.equals("020030")) sType = "03";
				//04 商品住房	
				else if(sGuarantyType.equals("030010")) sType = "04" ;
				//05 其它
				else sType = "05" ;
				
				//取得登记机构对应的三级机构，取不到时使用登记机构
				sSql = " select OrgID from ORG_INFO where OrgID in(select OrgID from ORG_BELONG where BelongOrgID = '"+sInputOrgID+"') and OrgLevel = '3' ";
	  			// Sqlca.getString takes the first column of the query's result. A null or empty
	  			// result falls back to the registering organisation itself.
	  			sOrgID = Sqlca.getString(sSql);
	  			if(sOrgID == null || sOrgID.equals("")) sOrgID = sInputOrgID;
				
	  			String sSerialNo = DBKeyHelp.getSerialNo("GUARANTY_INFO","PigeonholeNo","",Sqlca);
	  			
				// For example, org "1001", type "04" and serial "000123" give "PAGY100104000123".
				sPigeonholeNo = sFix+sOrgID+sType+sSerialNo;
				
				sSql = " Update GUARANTY_INFO set PigeonholeNo = ? where GuarantyID = ? ";
				
				ps = Sqlca.getConnection().prepareStatement(sSql);
				try {
					ps.setString(1, sPigeonholeNo);
					ps.setString(2, sGuarantyID);
					ps.executeUpdate();
				} finally {
					ps.close();
				}
				
				sReturn = "1";
			}else{
				sReturn = "2";
			}
		}
		
		return sReturn;
	}
}
