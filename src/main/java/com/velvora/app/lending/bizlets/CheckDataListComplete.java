/*
 * Reports whether the required documents for a PACreditApply object are all checked. It counts
 * checklist items in the models selected by Flag, and separately counts the required ones. It then
 * scans the CheckResult of each required item. The result is IS_NOT_DATALIST,
 * REQUIRED_NOT_COMPLETE or IS_NOT_COMPLETE, and "false" when every required item is "Y".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckDataListComplete  extends Bizlet{
	/**
	 *检查必须资料是否收齐
	*/
	public Object run(Transaction Sqlca) throws Exception{
		
		String sObjectNo=(String)this.getAttribute("ObjectNo");
		String sFlag=(String)this.getAttribute("Flag");  //0010是B方案，0015是A和C方案，0020是A和B和C方案
		if(sObjectNo==null) sObjectNo="";
		String sReturn = "false";
		String required = ""; String checkResult = "";
		ASResultSet rs = null;
		int counts1 = 0;int counts2 = 0; String sWhereCause = "";
		
		// Flag is used without a null check and must be one of the three codes, because
		// sWhereCause supplies the last condition of every query below.
		if(sFlag.equals("0010")) sWhereCause = " ci.modelids like '%0090%'";
		if(sFlag.equals("0015")) sWhereCause = " ci.modelids like '%0190%'";
		if(sFlag.equals("0020")) sWhereCause = " (ci.modelids like '%0090%' or ci.modelids like '%0190%')";
		// counts1 covers all matching checklist items and counts2 only those with Required 'Y'.
		// Each count comes back as a string and is parsed to an int.
		counts1 = Integer.parseInt(Sqlca.getString(new SqlObject("select count(1) from Cklst_Data cd,Cklst_Item ci where "+
		" cd.ListId=ci.ListId  and cd.DocType=ci.DocType and cd.ObjectType='PACreditApply' and cd.ObjectNo=:ObjectNo and "+sWhereCause)
				.setParameter("ObjectNo", sObjectNo)));
		counts2 = Integer.parseInt(Sqlca.getString(new SqlObject("select count(1) from Cklst_Data cd,Cklst_Item ci where "+
				" cd.ListId=ci.ListId  and cd.DocType=ci.DocType and cd.ObjectType='PACreditApply' and cd.ObjectNo=:ObjectNo and "+sWhereCause+" AND ci.Required='Y'")
				.setParameter("ObjectNo", sObjectNo)));
		
		rs = Sqlca.getASResultSet(new SqlObject("select cd.CheckResult from Cklst_Data cd,Cklst_Item ci where "+
				" cd.ListId=ci.ListId  and cd.DocType=ci.DocType and cd.ObjectType='PACreditApply' and cd.ObjectNo=:ObjectNo and "+sWhereCause+" AND ci.Required='Y'")
				.setParameter("ObjectNo", sObjectNo));
		
		if(counts1<1){
			sReturn ="IS_NOT_DATALIST";  //没有生成资料清单
		}
		//没有必输项
		if(counts1>=1 && counts2<1){
			sReturn ="REQUIRED_NOT_COMPLETE";  
		}
		
		// The loop runs after the count checks, so any required item whose CheckResult is not "Y"
		// (null included) overrides the earlier value. For example, required results Y and N give
		// IS_NOT_COMPLETE.
		while(rs.next()){
			checkResult = rs.getString("CheckResult");
			if(checkResult == null) checkResult = "";
			if(!"Y".equals(checkResult)){
				sReturn = "IS_NOT_COMPLETE";
				break;
			}
		}
		
		rs.getStatement().close();
		return sReturn;
	}
}
