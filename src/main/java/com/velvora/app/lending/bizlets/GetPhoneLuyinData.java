/*
 * Returns the Luyin_Url of the CallNotes_INFO row whose actionid equals SerialNo. Only the first
 * match is used.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/** 
 * 功能描述: 获取业务录音地址
 */
public class GetPhoneLuyinData extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
		String serialNo = (String)this.getAttribute("SerialNo");
		
		//将空值转化为空字符串
		if (serialNo == null) serialNo = "";

		String path = "";//路径	
		String callNoteType = "";			
		ASResultSet rs = null;
		String sql="";

		sql=" select Luyin_Url "
				+" from CallNotes_INFO "
				+" where actionid = '"+serialNo.replace("'", "''")+"' ";

		rs = Sqlca.getASResultSet(sql);
		if(rs.next()){
			path = DataConvert.toString(rs.getString("Luyin_Url"));
		}else{
			// The marker "000" means no matching call note, as distinct from a row whose URL is
			// empty.
			path="000";
		}
		rs.getStatement().close();
		//返回结果
		return path;
	}
}
