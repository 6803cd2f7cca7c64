/*
 * Returns either the bail ratio or a description of the rate the bail is based on, chosen by the
 * Flag attribute. Both come from the first bail_apply_info row of a contract application.
 * RelativeType picks which relative-type filter the query uses, SerialNo is the object number, and
 * missing attributes become empty strings. Absent values fall back to '0' for the ratio and '/'
 * for the rate, and a Flag other than 'BailRatio' or 'BailBaseRate' gives an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 *@Title SWSelectBailInfo.java
 *@Description 获取保证金信息
 * 返回String 保证金比例或保证金基于的利率
 */
public class SWSelectBailInfo extends Bizlet
{
	/**
	 * @param SerialNo 业务流水号
	 * @param RelativeType
	 * @param CustomerType 03、04为跟单保证金，其余为高比例保证金
	 * @param Flag BailRatio 返回保证金比例，BailBaseRate 返回保证金基于的利率（EX_BailBaseRate）
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		//定义变量：SQL语句、表达式
		String sSerialNo = "";
		String sFlag = "";
		String sRelativeType = "";
		String sCustomerType = "";
		String sBailType = "";//保证金类型
		
		
		//获得组件参数：业务流水号、表达式
		sSerialNo = (String)this.getAttribute("SerialNo");
		sFlag = (String)this.getAttribute("Flag");
		sRelativeType = (String)this.getAttribute("RelativeType");
		sCustomerType = (String)this.getAttribute("CustomerType");
		
		if(sSerialNo == null) sSerialNo = "";
		if(sFlag == null) sFlag = "";
		if(sRelativeType == null) sRelativeType = "";
		if(sCustomerType == null) sCustomerType = "";
		//转义单引号,防止SQL注入
		sSerialNo = sSerialNo.replace("'", "''");
		sRelativeType = sRelativeType.replace("'", "''");
		if("03".equals(sCustomerType)||"04".equals(sCustomerType)){
			sBailType = "PAB"; //跟单保证金
		}else {
			sBailType = "SDB"; //高比例保证金
		}
		String sBailRatio = ""; //保证金比例
        String sBailBaseRate = ""; //保证金基于的利率
		String sSql = "";
		Object handleResult = null;
		
		// '010' takes rows whose own relative type is '010' or '020', plus rows of type '060'
		// whose subtype is '010' or '020'.
		if ("010".equals(sRelativeType)) {
			// The second column is the item name of the base-rate code under EX_BailBaseRate, with
			// '定期' appended for every code except '000'.
			sSql = "select bailratio,case when bailbaserate='000' then "+  
					" getItemName('EX_BailBaseRate',bailbaserate) "+
					"else "+
					"getItemname('EX_BailBaseRate',bailbaserate)||'定期' end "+
					"from bail_apply_info where objectno='"+sSerialNo+"'" +
					" and objecttype = 'SWContractApply' and ((relativesubtype in ('010', '020') and relativetype = '060') or relativetype in ('010', '020'))";
		}else
			if("060".equals(sRelativeType)){
				// '060' matches only rows whose own relative type is '060', whatever their
				// subtype.
				sSql = "select bailratio,case when bailbaserate='000' then "+  
						" getItemName('EX_BailBaseRate',bailbaserate) "+
						"else "+
						"getItemname('EX_BailBaseRate',bailbaserate)||'定期' end "+
						"from bail_apply_info where objectno='"+sSerialNo+"'" +
						" and objecttype = 'SWContractApply'  and  relativetype='060'";
		}else
			if("030".equals(sRelativeType)){
				// '030' uses the same filter as the final branch: the given type either as the
				// row's own relative type or as its subtype under type '060'.
				sSql = "select bailratio,case when bailbaserate='000' then "+  
						" getItemName('EX_BailBaseRate',bailbaserate) "+
						"else "+
						"getItemname('EX_BailBaseRate',bailbaserate)||'定期' end "+
						"from bail_apply_info where objectno='"+sSerialNo+"'" +
						" and objecttype = 'SWContractApply' and ((relativesubtype = '" + sRelativeType +"' and relativetype = '060') " +
								"or relativetype ='" + sRelativeType +"')";
			}else{
				sSql = "select bailratio,case when bailbaserate='000' then "+  
						" getItemName('EX_BailBaseRate',bailbaserate) "+
						"else "+
						"getItemname('EX_BailBaseRate',bailbaserate)||'定期' end "+
						"from bail_apply_info where objectno='"+sSerialNo+"'" +
						" and objecttype = 'SWContractApply' and ((relativesubtype = '" + sRelativeType +"' and relativetype = '060') " +
								"or relativetype ='" + sRelativeType +"')";
		}
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// Only the first returned row is read. With no row, both values stay empty and get the
		// defaults below.
		if(rs.next()){
			//存放参数
			sBailRatio = rs.getString(1);
			sBailBaseRate = rs.getString(2);
			sBailRatio = DataConvert.toString(sBailRatio);
			sBailBaseRate = DataConvert.toString(sBailBaseRate);
		}
		rs.close();
		// Ratio defaults to '0' and rate to '/', so the caller gets a printable value even with no
		// bail record.
		if("".equals(sBailRatio) || sBailRatio == null){
			sBailRatio = "0";
		}
		 if("".equals(sBailBaseRate) || sBailBaseRate == null){
			 sBailBaseRate = "/";
		}
		if("BailRatio".equals(sFlag)){
			handleResult = (Object)sBailRatio;
			return handleResult;
		}else if("BailBaseRate".equals(sFlag)){
			handleResult = (Object)sBailBaseRate;
			return handleResult;
		}else {
			handleResult = "";
			return handleResult;
		}
	}
}
