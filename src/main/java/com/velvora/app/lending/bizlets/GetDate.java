/*
 * Turns a ten-character date shaped like yyyy/MM/dd into "yyyy年MM月dd日" by character position,
 * ignoring the separators. Any other length comes back unchanged, and a missing input comes back
 * as "".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetDate extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sDate = (String)this.getAttribute("InputDate");//获得日期
		if(sDate==null) sDate="";
		
		if(sDate.length()==10){//格式化日期对象为“xxxx年xx月xx日”格式
			sDate = sDate.substring(0, 4)+"年"+sDate.substring(5, 7)+"月"+sDate.substring(8, 10)+"日";
		}
		return sDate;
	}

}
