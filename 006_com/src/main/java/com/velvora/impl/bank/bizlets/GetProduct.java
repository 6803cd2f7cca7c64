/*
 * Turns a delimited list of business type codes into their type names, joined with the same
 * delimiter, using a code-to-name pool loaded from BUSINESS_TYPE on every call; the delimiter
 * defaults to a comma.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取业务配置多个配置项，以分隔符（默认逗号）分割
 */

public class GetProduct extends Bizlet{
	/*
	 * 输入值说明：
	 * CollString：多项目使用，隔开组成的一条字符串
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sCollString = (String)this.getAttribute("CollString");
		String sDelimiter = (String)this.getAttribute("Delimiter");
		if(sDelimiter == null) sDelimiter = ",";
		
		// 从"业务类型代码表"中取出"业务品种"的相关信息
		ASValuePool vp = StringFunction.convertStringArray2ValuePool(Sqlca.getStringMatrix("select TypeNO,TypeName from BUSINESS_TYPE")); 
		String sReturn = "";
		StringBuffer sReturnBuffer = new StringBuffer("");
		//转换为数组
		String sProducts[] = StringFunction.toStringArray(sCollString, sDelimiter);
		// When the split gives no array, null is returned instead of an empty string.
		if(sProducts == null) return null;
		//组装返回值
		for(int i=0; i<sProducts.length; i++){   
			// One name is emitted per code in input order, so codes "A,B" give "nameOfA,nameOfB";
			// the delimiter goes only between items, never after the last.
			sReturnBuffer.append(DataConvert.toString((String) vp.getAttribute(sProducts[i])));
			if(i < sProducts.length - 1){
				sReturnBuffer.append(sDelimiter);
			}
		}
		sReturn = sReturnBuffer.toString();
		return sReturn;
	}
}
