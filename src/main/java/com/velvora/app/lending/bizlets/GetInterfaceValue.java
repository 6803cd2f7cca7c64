/*
 * Looks up the interface type of the credit line used by the putout record named by SerialNo. It
 * joins BUSINESS_PUTOUT to CL_INFO_P on LINEID and returns the value as a string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/** 
 * 功能描述: 获取 接口类型
 */

public class GetInterfaceValue extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
		String serialNo = (String)this.getAttribute("SerialNo");

		//参数处理
		if (serialNo == null) serialNo = "";

		String path = "";//接口类型

		path 		= 	DataConvert.toString(Sqlca.getString(" SELECT CL.INTERFACETYPE "
				 	    +" FROM BUSINESS_PUTOUT BP,CL_INFO_P CL "
				 	    +" WHERE BP.LINEID = CL.LINEID "
		                +" AND BP.SERIALNO = '"+serialNo.replace("'", "''")+"'"));
		//返回结果
		return path;
	}
}
