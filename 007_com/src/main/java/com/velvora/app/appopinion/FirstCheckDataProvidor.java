/*
 * Loads the checklist for one bar code and can render it as a simple page. getModelData reads the
 * business type from checkfirst_apply and counts the saved rows in CKLST_DATA_TEMP. It then builds
 * one CheckInfo per CKLST_ITEM of that type's checklist, in sortno order. Last, it overlays the
 * saved results onto items with the same listid and doctype. generatePage turns the list into a
 * one-column table of checkboxes.
 */
package com.velvora.app.appopinion;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;

public class FirstCheckDataProvidor {
	/**
	 * 获取数据模型
	 * @param sBarCodeNo
	 * @param sqlca
	 * @return
	 * @throws Exception
	 */
	public ArrayList<CheckInfo> getModelData(String sBarCodeNo,Transaction sqlca) throws Exception{

		String businessType = "";
		ASResultSet rs = sqlca.getASResultSet("select * from checkfirst_apply where bar_code_no = '"+escapeSql(sBarCodeNo)+"'");
		// If several apply rows match, the last one read sets businessType. With none, it stays ""
		// and the item query looks for typeno ''.
		while(rs.next()){
			businessType = DataConvert.toString(rs.getString("businessType"));
		}
		rs.getStatement().close();
		String sCount=sqlca.getString("select count(*) from  CKLST_DATA_TEMP  where Bar_Code_No='"+escapeSql(sBarCodeNo)+"'");
		String sql = "select listid,doctype,doctypename,Required from CKLST_ITEM  where listid in (select cklstlist from Core_Business_Type where typeno = '"+escapeSql(businessType)+"') order by sortno";
		rs = sqlca.getASResultSet(sql);
		ArrayList<CheckInfo> list = new ArrayList<CheckInfo>();
		while(rs.next()){
			CheckInfo checkInfo = new CheckInfo();
			checkInfo.setListid(DataConvert.toString(rs.getString("listid")));
			checkInfo.setDocType(DataConvert.toString(rs.getString("doctype")));
			checkInfo.setDocName(DataConvert.toString(rs.getString("doctypename")));
			checkInfo.setRequired(DataConvert.toString(rs.getString("Required")));
			// Every item gets the same count, and DirecttGenHtml uses it to choose between
			// Required and the saved result.
			checkInfo.setCountNo(DataConvert.toInt(sCount));
			list.add(checkInfo);
		}
		rs.getStatement().close();
		rs = sqlca.getASResultSet("select * from cklst_data_temp where bar_code_no = '"+escapeSql(sBarCodeNo)+"'");
		// Each saved row updates every item it matches. When two saved rows match the same item,
		// the later one overwrites the earlier.
		while(rs.next()){
			String listID = DataConvert.toString(rs.getString("ListID"));
			String docType = DataConvert.toString(rs.getString("DocType"));
			String checkResult = DataConvert.toString(rs.getString("CheckResult"));
			String contractCheck = DataConvert.toString(rs.getString("contractCheck"));
			String beforePutoutCheck = DataConvert.toString(rs.getString("beforePutoutCheck"));
			String afterPutoutCheck = DataConvert.toString(rs.getString("afterPutoutCheck"));
			for(int t=0;t<list.size();t++){
				CheckInfo checkInfo = (CheckInfo)list.get(t);
				if(listID.equals(checkInfo.getListid()) && docType.equals(checkInfo.getDocType())){
					checkInfo.setCheckResult(checkResult);
					checkInfo.setContractCheck(contractCheck);
					checkInfo.setBeforePutoutCheck(beforePutoutCheck);
					checkInfo.setAfterPutoutCheck(afterPutoutCheck);
				}
			}
		}
		rs.getStatement().close();
		return list;
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubling single quotes keeps the value inside its SQL literal, so O'Neil becomes
		// O''Neil. A null comes back as null, which concatenation writes as "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 生成页面
	 * @param dataList
	 * @return
	 */
	public String generatePage(ArrayList<CheckInfo> dataList) throws Exception{
		String sBody ="<tr><td width=\"80%\" align=\"center\" ><b>&nbsp;名称</b></td>";
		String loopHead = "<tr>";
		for(int i=0;i<dataList.size();i++){
			sBody += loopHead;
			CheckInfo checkInfo = (CheckInfo)dataList.get(i);
 			String checkResult = "";
			// A null or empty saved result leaves the box unchecked. Any other value checks it.
			if(checkInfo.getCheckResult()==null || "".equals(checkInfo.getCheckResult())){
			}else{
				checkResult = "checked";
			}
			String docType = checkInfo.getDocType();
			sBody += "<td style='border-bottom:1px solid #FFFFFF;' >"+
			"<input type=\"checkbox\" name=\"checkInfoList\" value=\""+docType+
			"\" "+checkResult+" onClick=\"\" class=\"\">"+
			checkInfo.getDocName();
		}

		String html ="<table width=\"100%\" border=\"0\" cellspacing=\"3\" cellpadding=\"0\">"
			+sBody
			+"</table>";
		return html;
	}
}
