/*
 * Records which key fields were edited on a page, and builds the command text that carries those
 * edits. The two static KeyMsgChangeSave overloads read the tracked columns for a template from
 * code_library and build a command string. Each item in it packs a column name, header, an
 * old-value slot, a new-value slot and an edit source. run takes such an item list from the "col"
 * attribute and splits it back apart. It writes one keymsg_change row for each item whose old and
 * new values differ, stamped with the business date.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.web.dw.ASDataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class KeyMsgChangeSaving extends Bizlet
{
	/**
	 * Returns "1" whatever happens to the individual items. One prepared statement is reused for
	 * every item, and all twelve parameters are set again before each execute.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取页面参数
		String sObjectNo = DataConvert.toString((String)this.getAttribute("objectNo"));	//客户编号
		String sObjectType = DataConvert.toString((String)this.getAttribute("objecttype"));	//客户类型
		String sTemplateNo = DataConvert.toString((String)this.getAttribute("templateNo"));	//模板类型
		String sFlowNo = DataConvert.toString((String)this.getAttribute("flowno"));
		String sPhaseNo = DataConvert.toString((String)this.getAttribute("phaseno"));	//步骤编号
		String sModifyUserId = DataConvert.toString((String)this.getAttribute("modifyuserid"));	//当前用户
		String sCol = DataConvert.toString((String)this.getAttribute("col"));
		
		String sSourceSql = "insert into keymsg_change(OBJECTNO, OBJECTTYPE, TEMPLATENO, FLOWNO, PHASENO, MODIFYUSERID, MODIFYDATE, COL, COLNAME, OLDVALUE, NEWVALUE,EditSource) values(?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSourceSql);
		//每项格式：字段&%&名称&%&旧值&%&新值&%&EditSource，各项以&@&分隔
		for(String str : sCol.split("&@&")){
			try{
				// The -1 limit keeps trailing empty fields, so an item with an empty edit source
				// still parses. For example, "A&%&Name&%&1&%&2&%&" gives ["A","Name","1","2",""],
				// which has length 5; without -1 the last field is dropped, the length is 4, and
				// the item is skipped.
				String[] sValue = str.split("&%&",-1);
				// Malformed items are ignored. An empty "col" splits into a single empty item and
				// ends up here too.
				if(sValue.length < 5){
					continue;
				}
				String sIndex = sValue[0];
				String sName = sValue[1];
				String sOldValue = sValue[2];
				String sNewValue = sValue[3];
				String sEidtSource=sValue[4];
				// Only real changes are logged: an item whose old and new text are identical
				// writes no row.
				if(!sOldValue.equals(sNewValue)){
					ps.setString(1, sObjectNo);
					ps.setString(2, sObjectType);
					ps.setString(3, sTemplateNo);
					ps.setString(4, sFlowNo);
					ps.setString(5, sPhaseNo);
					ps.setString(6, sModifyUserId);
					ps.setString(7, SystemConfig.getBusinessDate());
					ps.setString(8, sIndex);
					ps.setString(9, sName);
					ps.setString(10, sOldValue);
					ps.setString(11, sNewValue);
					ps.setString(12, sEidtSource);
					ps.execute();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		ps.close();
		
		return "1";
	}
	
	/**
	 * Same as the overload below, except that a non-empty result is prefixed with "+". sExtStr is
	 * not read.
	 */
	public static String KeyMsgChangeSave(Transaction Sqlca, ASDataObject doTemp, String sObjectNo, String sObjectType, 
			String sTemplateNo, String sFlowNo, String sPhaseNo, String sModifyUserId, String sExtStr) throws Exception{
		String sResult = "";
		
		String sDesc = "!CBBusinessManage.KeyMsgChangeSaving(" + sObjectNo + "," + sObjectType + "," + sTemplateNo + "," + sFlowNo + "," + sPhaseNo + "," + sModifyUserId;
		String sCol = "";
		
		int index = 1;
		// Selects the enabled KeyMsgChange entries whose itemname equals the template number.
		// itemdescribe is the column name, itemattribute is the fallback header, and relativecode
		// is the fallback edit source.
		PreparedStatement psLib = Sqlca.conn.prepareStatement("select cl.itemdescribe,cl.itemattribute,cl.relativecode from code_library cl where cl.codeno='KeyMsgChange' and cl.itemname=? and cl.isinuse='1'");
		psLib.setString(1, sTemplateNo);
		ResultSet rs = psLib.executeQuery();
		while(rs.next()){
			String sColumn = rs.getString(1);
			// Rows without a column name are skipped and do not advance index.
			if(sColumn == null){
				continue;
			}
			// The header defined on the data object's column wins, and the code_library value is
			// used only when it is null.
			String sHeader = doTemp.getColumn(sColumn).getAttribute("Header");
			if(sHeader == null){
				sHeader = DataConvert.toString(rs.getString(2));
			}
			String sEditSource = doTemp.getColumn(sColumn).getAttribute("EditSource");
			if(sEditSource == null){
				sEditSource = DataConvert.toString(rs.getString(3));
			}
			// An edit source of exactly ":" is stored as empty.
			if(":".equals(sEditSource)){
				sEditSource = "";
			}
			// index only controls the separator, placing "&@&" before every item after the first.
			if(index > 1){
				sCol += "&@&";
			}
			// The literal ${col} and #{col} tokens fill the old-value and new-value positions that
			// run later reads. For example, column X with header H and edit source E gives
			// "X&%&H&%&${X}&%&#{X}&%&E".
			sCol += sColumn + "&%&" + sHeader + "&%&" + "${" + sColumn + "}" + "&%&" + "#{" + sColumn + "}" + "&%&" + sEditSource;
			index ++;
		}
		rs.close();
		psLib.close();
		// With no matching rows the result stays "", and no command text is returned.
		if(!"".equals(sCol)){
			sResult = "+" + sDesc + "," + sCol + ")";
		}
		return sResult;
	}
	
	/**
	 * Builds
	 * "!CBBusinessManage.KeyMsgChangeSaving(objectNo,objectType,templateNo,flowNo,phaseNo,modifyUserId,<items>)"
	 * without the leading "+".
	 */
	public static String KeyMsgChangeSave(Transaction Sqlca, ASDataObject doTemp, String sObjectNo, String sObjectType, 
			String sTemplateNo, String sFlowNo, String sPhaseNo, String sModifyUserId) throws Exception{
		String sResult = "";
		
		String sDesc = "!CBBusinessManage.KeyMsgChangeSaving(" + sObjectNo + "," + sObjectType + "," + sTemplateNo + "," + sFlowNo + "," + sPhaseNo + "," + sModifyUserId;
		String sCol = "";
		
		int index = 1;
		PreparedStatement psLib = Sqlca.conn.prepareStatement("select cl.itemdescribe,cl.itemattribute,cl.relativecode from code_library cl where cl.codeno='KeyMsgChange' and cl.itemname=? and cl.isinuse='1'");
		psLib.setString(1, sTemplateNo);
		ResultSet rs = psLib.executeQuery();
		while(rs.next()){
			String sColumn = rs.getString(1);
			if(sColumn == null){
				continue;
			}
			String sHeader = doTemp.getColumn(sColumn).getAttribute("Header");
			if(sHeader == null){
				sHeader = DataConvert.toString(rs.getString(2));
			}
			String sEditSource = doTemp.getColumn(sColumn).getAttribute("EditSource");
			if(sEditSource == null){
				sEditSource = DataConvert.toString(rs.getString(3));
			}
			if(":".equals(sEditSource)){
				sEditSource = "";
			}
			if(index > 1){
				sCol += "&@&";
			}
			sCol += sColumn + "&%&" + sHeader + "&%&" + "${" + sColumn + "}" + "&%&" + "#{" + sColumn + "}" + "&%&" + sEditSource;
			index ++;
		}
		rs.close();
		psLib.close();
		if(!"".equals(sCol)){
			sResult = sDesc + "," + sCol + ")";
		}
		return sResult;
	}
}
