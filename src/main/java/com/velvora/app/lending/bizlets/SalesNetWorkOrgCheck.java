/*
 * Returns "true" when a hierarchical query over Org_Info, walking down from organizations named
 * 网点, reaches the given organization, and "false" otherwise or on any error.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 判断个人客户关联的法人银行是否为营销网点　
 *
 */

public class SalesNetWorkOrgCheck extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception{
		//获取传入的参数：关联机构ID
		String sRelativeOrgId = (String)this.getAttribute("RelativeOrgId");
		if(sRelativeOrgId == null) sRelativeOrgId = "";
		String sReturn = "false";
		try{
			List<Object> ParamValueList = new ArrayList<Object>();
			ParamValueList.add(sRelativeOrgId);
			ParamValueList.add("网点");
	    	//查询当前机构是否属于网点的下属机构
	    	List<Map<String,Object>> OrgSalesNetWorkList = FlowPAMethod.getHashMapFromTable("select 1 as iCount from Org_Info OI "+
	    			"Where OI.OrgId = ? and OI.OrgName not in ('网点') Connect By Prior OI.OrgId = OI.Relativeorgid Start With OI.OrgName = ?",ParamValueList, Sqlca.getConnection());
	    	Map<String,Object> OrgSalesNetWorkMap = OrgSalesNetWorkList.get(0); 
	    	// The first row decides the answer. An empty result list makes get(0) throw, which
	    	// lands in the catch as false.
	    	if(!OrgSalesNetWorkMap.isEmpty()){
	    		sReturn = "true";
	    	}
		}catch(Exception e){
			sReturn = "false";
			e.printStackTrace();
		}finally{
			// Commits on true and rolls back on false, whether the false came from the query
			// result or from an exception.
			if("true".equals(sReturn)){
				//提交事务
				Sqlca.commit();
			}else{
	    		//回滚事务
				Sqlca.rollback();
			}
		}
		
		return sReturn;
	}

}
