/*
 * Translates a code item to its display name: the CodeNo and ItemNo attributes pick an item in the
 * "ASCodeSet" system configuration. When that gives no ItemName, the CODE_LIBRARY table is queried
 * directly. The method returns the name, or null when neither source has it.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.config.definition.ASCodeDefinition;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 翻译代码
 * <br>Input	CodeNo
 * <br>Input	ItemNo
 * <br>Output	ItemName
 */
public class TranslateCode extends Bizlet{

	/**
	 * @param Sqlca
	 * <br>Input	CodeNo
	 * <br>Input	ItemNo
	 * <br>Output	ItemName
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sCodeNo,sItemNo,sItemName;

		sCodeNo = (String)this.getAttribute("CodeNo");
		sItemNo = (String)this.getAttribute("ItemNo");
		
		ASCodeDefinition codeDefine = (ASCodeDefinition)ASConfigure.getSysConfig("ASCodeSet", Sqlca).getAttribute(sCodeNo);
		sItemName = codeDefine.getItemAttribute(sItemNo, "ItemName");
		
		if(sItemName == null){		
			String sql = "select ItemName from CODE_LIBRARY where CodeNo=? and ItemNo=?";
			PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
			ps.setString(1, sCodeNo);
			ps.setString(2, sItemNo);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read; with no row the name stays null.
			sItemName = rs.next() ? rs.getString(1) : null;
			rs.close();
			ps.close();
		}
			
		
		
		return sItemName;
	}
}
