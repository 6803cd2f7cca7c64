/*
 * Puts a batch of guaranties back into storage and returns "1". Every ID in the "@"-joined list
 * gets ManStatus '05', Status '01' and today's hand-over date in a single UPDATE.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 担保物批量更新为在库状态
 * */
public class UpdateMultiStatus extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sGuarantyList = (String)this.getAttribute("GuarantyList");//担保物编号列表
		if(sGuarantyList ==null) sGuarantyList ="";
		String sSql = null;
		ASResultSet rs = null;		
		// Quotes are doubled before "@" becomes "','", so "A@B" yields in('A','B') and the added
		// separators are not escaped.
		sGuarantyList = sGuarantyList.replace("'", "''").replaceAll("@", "','");
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy/MM/dd");
		// The hand-over date is the JVM's local date in yyyy/MM/dd form.
		String sHandOverDate = sdf.format(new Date());
		sSql = " update GUARANTY_INFO set ManStatus = '05',Status = '01',HandOverDate='"+sHandOverDate+"' where GuarantyID in('"+sGuarantyList+"') ";
		Sqlca.executeSQL(sSql);
		return "1";
	}
}
