/*
 * Assigns an archive number to a collateral item during the registration flow and reports whether
 * it did so. When AppFlag is "1" and GUARANTY_INFO holds no PigeonholeNo for the item, it joins
 * "PAGY", the handling branch ID, a collateral type code and a serial from DBFunction.getSerialNo.
 * It then writes that number back and returns "1". Every other case returns "2" and writes
 * nothing.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class GuarantyPigenoholeNo extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {   
        ASResultSet rs = null;
		//获取参数：抵质押品编号
		String  sGuarantyID = (String)this.getAttribute("GuarantyID");
		//获取参数：登记还是解除流程标志，1-登记，2-解除
		String  sAppFlag = (String)this.getAttribute("AppFlag");
		//获取参数：关联合同编号
		String  sContractNo = (String)this.getAttribute("ContractNo");
        //校验参数是否为空
        String sSql = "";
        if (sGuarantyID == null) sGuarantyID = "";
        sGuarantyID = sGuarantyID.replace("'", "''");
        if (sAppFlag == null) sAppFlag = "";
        if (sContractNo == null) sContractNo = "";
        
        //顺序号：PAGY+经办支行+抵押物类型+顺序号
        String sHead = "PAGY"; //档案编号头部
        String sBodyType = "";//抵押物类型
        String sGuarantyType = "",sGuarantySubType = "";
        String sInputOrgID = "";//经办机构ID
        String sInputBankID = "";//经办支行ID
        String sPigeonholeNo = "";//已存在档案编号
        String sTypeNo = "";
        // The default "2" covers AppFlag values other than "1" as well as items that already have
        // a number.
        String sHappenFlag = "2";//是否生成档案编号标志
        
        if(sAppFlag.equals("1")){//登记流程生成档案编号
        	rs = Sqlca.getASResultSet(" select GuarantyType,GuarantySubType,InputOrgID,PigeonholeNo from GUARANTY_INFO where GuarantyID = '"+sGuarantyID+"' ");
        	if(rs.next()){
	        	sGuarantyType = DataConvert.toString(rs.getString("GuarantyType"));
	            sGuarantySubType = DataConvert.toString(rs.getString("GuarantySubType"));
	        	sInputOrgID = DataConvert.toString(rs.getString("InputOrgID"));
	        	sPigeonholeNo = DataConvert.toString(rs.getString("PigeonholeNo"));
        	}
        	rs.getStatement().close();
        	
        	// Only an empty PigeonholeNo starts generation, so an existing number is kept.
        	if(sPigeonholeNo.equals("")){
				//根据担保品小类对应抵押物类型
	        	if(sGuarantyType.equals("020010")){//土地
	        		if(sGuarantySubType.equals("10")) sBodyType = "02";//出让
	        		else if(sGuarantySubType.equals("20")) sBodyType = "01";//划拨
	        	}else if(sGuarantyType.equals("020030")) sBodyType = "03";//在建工程
	        	else if(sGuarantyType.equals("030010")) sBodyType = "04";//机器设备
	        	else sBodyType = "05";//商品房-其他不动产
	        	//获取经办支行ID
	        	sSql = " select OrgID from ORG_INFO where OrgID in(select OrgID from ORG_BELONG "+
	        		   " where BelongOrgID = '"+sInputOrgID+"') and OrgLevel = '3' ";
	        	// Takes a level-3 organization among those listed under the input org in
	        	// ORG_BELONG as the handling branch.
	        	sInputBankID = Sqlca.getString(sSql);
	        	if(sInputBankID == null || sInputBankID.equals("")){//无上级支行参数，则使用当前机构
	        		sInputBankID = sInputOrgID;
	        	}
	        	//获取流水号
	        	sTypeNo = DBFunction.getSerialNo("GUARANTY_INFO","PigeonholeNo","",Sqlca);
	        	//拼装档案编号
	        	sPigeonholeNo = sHead+sInputBankID+sBodyType+sTypeNo;
	        	//更新该抵押物档案编号
	        	Sqlca.executeSQL(" Update GUARANTY_INFO set PigeonholeNo = '"+sPigeonholeNo+"' where GuarantyID = '"+sGuarantyID+"' ");        		        		
	        	sHappenFlag = "1";
        	}else{
        		sHappenFlag = "2";//无需再生成编号
        	}
        }
        return sHappenFlag;
    }
}
