/*
 * Builds the checklist HTML table from a list of CheckInfo objects. genarage stores the list in
 * checkList and wraps the output of getBody, which writes the header row and then one row per
 * item: a document checkbox, one checkbox per model item followed by its description with inputs
 * filled in, and three phase radio buttons. getCheckedResult decides which radio starts selected.
 * genModelItem builds each description through InputFactory, passing the sqlca field along.
 * getBody reads checkList, so it only works after genarage has set it.
 */
package com.velvora.app.appopinion;

import com.velvora.app.appopinion.paraminputs.InputFactory;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;

public class DirecttGenHtml {
	private Transaction sqlca;
	private String loopHead = "<tr>";
	private String topCheckBoxCss = "";
	/**
	 * Header for the three columns that every row fills: document name, requirement with model
	 * items, and phase.
	 */
	private String tableHeader = "<tr>"
			+ "<td width=\"40%\" align=\"center\" ><b>&nbsp;名称</b></td>"
			+ "<td width=\"40%\" align=\"center\"><b>&nbsp;要求</b></td>"
			+ "<td width=\"20%\" align=\"center\"><b>&nbsp;落实阶段</b></td>"
			+ "</tr>";
	private ArrayList<CheckInfo> checkList;

	/**
	 * data must not be null, because getBody calls size() on it.
	 */
	public String genarage(ArrayList<CheckInfo> data) throws Exception{
		checkList = data;
		String html = "<table width=\"100%\" border=\"0\" cellspacing=\"3\" cellpadding=\"0\">"
				+getBody()
				+"</table>";
		return html;
	}

	@SuppressWarnings("unchecked")
	private String getBody() throws Exception{
		String sResult = tableHeader;
		for(int i=0;i<checkList.size();i++){
			sResult += loopHead;
			CheckInfo checkInfo = checkList.get(i);
 			String checkResult = "";
			// With no saved rows (countNo 0), a non-empty Required pre-checks the document. With
			// saved rows, the saved checkResult decides instead. A negative count leaves the box
			// unchecked.
			if(checkInfo.getCountNo()==0){
				if(checkInfo.getRequired()!= null && !"".equals(checkInfo.getRequired())){
					checkResult = "checked";
				}
			}else if(checkInfo.getCountNo()>0){
				if(checkInfo.getCheckResult()!= null && !"".equals(checkInfo.getCheckResult())){
					checkResult = "checked";
				}
			}

			String docType = checkInfo.getDocType();
			sResult += "<td style='border-bottom:1px solid #FFFFFF;' >"+
			"<input type=\"checkbox\" name=\"checkInfoList\" value=\""+docType+
			"\" "+checkResult+" onClick=\"\" class=\""+topCheckBoxCss+"\">"+
			checkInfo.getDocName()+"</td>";

			//文档信息填写也引入控件
			sResult +=  "<td style='border-bottom:1px solid #FFFFFF;' >";

			// Each checkbox value packs four fields joined by "@". For example, docType D1, item
			// 3, object type T and object 7 give "D1@3@T@7". Null entries are skipped.
			for(int t=0;t<checkInfo.getModelItemArray().size();t ++){
				ModelItem modelItem = (ModelItem) checkInfo.getModelItemArray().get(t);
				if(modelItem!=null){
					String itemCheckResult = "";
					if(modelItem.getCheckResult() != null && !"".equals(modelItem.getCheckResult())){
						itemCheckResult = "checked";
					}
					sResult += "<input type=\"checkbox\" name=\"modelItemList_"+docType+"\" "+itemCheckResult+" value=\""+docType+"@"+modelItem.getItemno()+"@"+modelItem.getObjectType()+"@"+modelItem.getObjectNo()+"\">";
					sResult += genModelItem(modelItem,"");
					// The line break goes between items, never after the last index.
					if(t != (checkInfo.getModelItemArray().size() -1) ){
						sResult += "<br>";
					}
				}

			}

			String s1 = "";
			String s2 = "";
			String s3 = "";
			String sReturnCheck="";
			sReturnCheck = getCheckedResult(checkInfo);
			// A phase is pre-selected only when the document checkbox is checked. The three "@"
			// fields become the attributes of the three radios, and "null" turns into an empty
			// string. For example, "null@checked@null" selects Putout.
			if(!"".equals(sReturnCheck) && "checked".equals(checkResult)){
				String sTemp[] = sReturnCheck.split("@");
				s1 = sTemp[0];
				s2 = sTemp[1];
				s3 = sTemp[2];
				if("null".equals(s1)) {s1 = "";}
				if("null".equals(s2)) {s2 = "";}
				if("null".equals(s3)) {s3 = "";}
			}
			// All three radios share the name checkInfo_Phase_<docType>, so each document can
			// submit only one phase.
			sResult += " &nbsp;</td>"+
					   "<td style='border-bottom:1px solid #FFFFFF;' >"+
					   "<input type=\"radio\" name=\"checkInfo_Phase_"+docType+"\" "+s1+" value=\"Contract\">面签"+
					   "<input type=\"radio\" name=\"checkInfo_Phase_"+docType+"\" "+s2+" value=\"Putout\">出账前"+
					   "<input type=\"radio\" name=\"checkInfo_Phase_"+docType+"\" "+s3+" value=\"AfterLoan\">出账后"+
					   "&nbsp;</td></tr>" ;

		}
	    System.out.println(sResult);
		return sResult;
	}
	/**
	 * Saved flags win, checked in the order contract, before putout, after putout. Without one, a
	 * Required of "1", "2" or "3" picks the same positions. The result always has three fields, so
	 * the split in getBody can read indexes 0 to 2.
	 */
	private String getCheckedResult(CheckInfo checkInfo){
		if ("1".equals(checkInfo.getContractCheck())) {
			return "checked@null@null";
		} else if ("1".equals(checkInfo.getBeforePutoutCheck())) {
			return "null@checked@null";
		}else if ("1".equals(checkInfo.getAfterPutoutCheck())) {
			return "null@null@checked";
		} else{
			if("1".equals(checkInfo.getRequired())){
				return "checked@null@null";
			}else if("2".equals(checkInfo.getRequired())){
				return "null@checked@null";
			}else if("3".equals(checkInfo.getRequired())){
				return "null@null@checked";
			}else{
				return "null@null@null";
			}
		}
	}
	/**
	 * Returns "" when attributes is null. Row i replaces the placeholder ${i+1}: index 0 is the
	 * input class name, 1 the style and 2 the value. For example, {"Text","w","5"} puts a control
	 * named itemno_attributes1_objectType_objectNo in place of ${1}. An empty class name inserts
	 * the bare value instead.
	 */
	public String genModelItem(ModelItem modelItem,String rightType) throws Exception{
		String[][] attributes = modelItem.getAttributes();
		if(attributes == null) return "";
		//替换描述中的控件
		String itemDescribe = modelItem.getItemdescribe();
		for(int i=0;i<attributes.length;i++){
			if(attributes[i][0]!=null && !"".equals(attributes[i][0] )){
				String s = InputFactory.GenInput(modelItem.getItemno()+"_attributes"+(i+1)+"_"+modelItem.getObjectType()+"_"+modelItem.getObjectNo(), attributes[i][1], attributes[i][2], attributes[i][0], sqlca);
				itemDescribe = StringFunction.replace(itemDescribe, "${"+(i+1)+"}", s);
			}else{
				itemDescribe = StringFunction.replace(itemDescribe, "${"+(i+1)+"}", attributes[i][2]);
			}
		}

		return itemDescribe;
	}
}
