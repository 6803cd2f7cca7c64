/*
 * Reports whether the user's city maps to an organization, returning true only when City2OrgUtil
 * yields a non-empty org ID, and false otherwise, including when the lookup throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.util.City2OrgUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 地区与机构映射关系是否存在验证
 * 
 *
 */

public class City2OrgCheck extends Bizlet 
{
    public Object run(Transaction Sqlca) throws Exception	
    {
    	//用户所在地区
        String sCity = (String)this.getAttribute("City");
        if(sCity == null) sCity = "";
        String sReturn = "false";
        //地区对应的机构编号
        String sOrgId = "";
        try{
	        //地区对应机构是否存在
        	sOrgId = City2OrgUtil.city2Org(sCity, Sqlca.getConnection());
        	// A null result is treated as no mapping, so it also gives false.
        	if(sOrgId == null) sOrgId = "";
			if(!"".equals(sOrgId)){
				sReturn = "true";
			}
        }catch(Exception e){
        	sReturn = "false";
        	e.printStackTrace();
        }finally{
        	if("true".equals(sReturn)){
        		
        	}
        }
        return sReturn;
    }
}
