/*
 * Translates a code number and item number into the item's display name. It tries the CodeManager
 * cache first and, when that gives null, the CODE_LIBRARY table. It returns null when neither
 * source has the pair.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.dict.als.manage.CodeManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TranslateCode extends Bizlet {

    public Object run(Transaction Sqlca) throws Exception {
        //获取组件参数：代码号
        String sCodeNo = (String) this.getAttribute("CodeNo");
        //获取组件参数：项目代码
        String sItemNo = (String) this.getAttribute("ItemNo");
        //从缓存中获取代码翻译
        String sItemName = CodeManager.getItemName(sCodeNo, sItemNo);
        if (sItemName == null) {
        	//缓存获取失败，从数据库获取
        	PreparedStatement pstmt = Sqlca.getConnection().prepareStatement("select ItemName from CODE_LIBRARY where CodeNo=? and ItemNo=?");
        	try {
        		pstmt.setString(1, sCodeNo);
        		pstmt.setString(2, sItemNo);
        		ResultSet rs = pstmt.executeQuery();
        		// Only the first matching row is read.
        		if (rs.next()) {
        			sItemName = rs.getString(1);
        		}
        		rs.close();
        	} finally {
        		pstmt.close();
        	}
        }
        return sItemName;
    }

}
