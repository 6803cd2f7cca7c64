/*
 * Renders the check-item list as an HTML table: a header row, then for each CheckInfo a row with a
 * document checkbox, a checkbox per model item followed by its requirement text, and a radio group
 * for the phase. The requirement text has its ${n} placeholders filled by genModelItem with
 * controls from InputFactory or with escaped literal values. genarage must run first, because
 * getBody reads the list that genarage stores in a field. Which boxes and radios start checked
 * comes from the saved temp data and the Required flag, combined by getCheckedResult.
 */
package com.velvora.app.appopinion;

import com.velvora.app.appopinion.paraminputs.InputFactory;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.util.ArrayList;

public class DirecttGenHtml {

	private Transaction sqlca;
	private String loopHead = "<tr>"; //每行开始标签
	private String topCheckBoxCss = ""; //制度复选框样式
	private String tableHeader = "<tr><td width=\"40%\" align=\"center\" ><b>&nbsp;名称</b></td>"
								+"<td width=\"40%\" align=\"center\"><b>&nbsp;要求</b></td>"
								+"<td width=\"20%\" align=\"center\"><b>&nbsp;落实阶段</b></td></tr>";

	/**
	 * Set by genarage and read by getBody; it holds the list from the most recent render.
	 */
	private ArrayList<CheckInfo> checkList;
	
	/***
	 * 设置样式和内容
	 */
	public String genarage(ArrayList<CheckInfo> checkList) throws Exception {
		// Stored before getBody runs, because getBody reads the field rather than a parameter.
		this.checkList = checkList;
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append("<table width=\"100%\" border=\"0\" cellspacing=\"3\" cellpadding=\"0\">");
		sbBuilder.append(getBody());
		sbBuilder.append("</table>");
		return sbBuilder.toString();
	}

	
	/***
	 * 生成表头及制度列表各行
	 * @return
	 * @throws Exception
	 */
	private String getBody() throws Exception {
		String page = tableHeader;
		for (int i = 0; i < checkList.size(); i++) {
			page = page + loopHead;
			CheckInfo checkInfo = checkList.get(i);
			String checked = "";
			// CountNo is the number of temp rows saved for the whole bar code, so with nothing
			// saved any non-empty Required ticks the row, and once anything is saved only a
			// non-empty CheckResult does; a negative count leaves the row unticked.
			if (checkInfo.getCountNo() == 0) //尚无暂存数据时按是否必需勾选
			{
				if(checkInfo.getRequired() != null && !"".equals(checkInfo.getRequired()))
				{
					checked = "checked";
				}
			}//有暂存数据时按检查结果勾选
			else if (checkInfo.getCountNo() >0)
			{
				if(checkInfo.getCheckResult() != null && !"".equals(checkInfo.getCheckResult()))
				{
					checked = "checked";
				}
			}
			// Escaped once and reused in the value and names below; the FC code comparisons
			// further down use this escaped form.
			String docType = escapeHtml(checkInfo.getDocType());
			
			page = page	+ "<td style='border-bottom:1px solid #FFFFFF;' >"
					+ "<input type=\"checkbox\" name=\"checkInfoList\" value=\""+docType+"\" "+ checked
					+ " onClick=\"\" class=\""+ topCheckBoxCss + "\">"
					+ escapeHtml(checkInfo.getDocName()) + "</td><td style='border-bottom:1px solid #FFFFFF;' >";
			for (int j = 0; j < checkInfo.getModelItemArray().size(); j++) {
				ModelItem modelItem = checkInfo.getModelItemArray().get(j);
				if (modelItem != null) {
					String theChecked = "";
					String checkResult = modelItem.getCheckResult();
					if (checkResult != null && !"".equals(checkResult)) {
						theChecked = "checked";
					}
					// Each item posts under modelItemList_ plus the doc type, with its value
					// joining doc type, item number, object type and object number by @, for
					// example FC0390@3@T@N.
					page = page+ "<input type=\"checkbox\" name=\"modelItemList_"+docType+"\" "+ theChecked	+ " value=\""+docType+"@"+escapeHtml(modelItem.getItemno())+"@"+escapeHtml(modelItem.getObjectType())+"@"+escapeHtml(modelItem.getObjectNo())+"\">"
					             + genModelItem(modelItem, "");
					// The break goes between items only, so none trails after the last one.
					if (j != checkInfo.getModelItemArray().size() - 1) 
					{
						page = page + "<br>";
					}
				}
			}
			//落实时间显示
			String contractChecked = "";
			String beforePutoutChecked = "";
			String afterPutoutChecked = "";
			String mustCheckValue = "";
			String mustCheck = getCheckedResult(checkInfo);
			// getCheckedResult never returns an empty string, so this only depends on the row
			// being ticked; an unticked row keeps all three radios clear.
			if(!"".equals(mustCheck) && "checked".equals(checked))
			{
				// The string always has three @-separated parts; a "null" part becomes an empty
				// attribute, so "null@checked@null" checks only the before-payout radio.
				String mustCheckValues[] = mustCheck.split("@");
				contractChecked = mustCheckValues[0];
				beforePutoutChecked = mustCheckValues[1];
				afterPutoutChecked = mustCheckValues[2];
				if("null".equals(contractChecked))
				{
					contractChecked = "";
				}
				if("null".equals(beforePutoutChecked))
				{
					beforePutoutChecked = "";
				}
				if("null".equals(afterPutoutChecked))
				{
					afterPutoutChecked = "";
				}
			}
			// These doc types get a single phase radio (FC0390/FC0400 contract, FC0391/FC0401
			// before payout, FC0392/FC0402 after payout); every other type gets all three.
			if(docType.equals("FC0390") || docType.equals("FC0400"))
			{
				page = page + " &nbsp;</td><td style='border-bottom:1px solid #FFFFFF;' >" 
				+"<input type=\"radio\"  name=\"checkInfo_Phase_"+docType+"\" "+ contractChecked + " value=\"Contract\">面签"
				+"&nbsp;</td></tr>";
			}else if(docType.equals("FC0391") || docType.equals("FC0401"))
			{
				page = page + " &nbsp;</td><td style='border-bottom:1px solid #FFFFFF;' >" 
				+"<input type=\"radio\" name=\"checkInfo_Phase_"+docType+"\" "+ beforePutoutChecked + " value=\"Putout\">出账前"
				+"&nbsp;</td></tr>";
			}else if(docType.equals("FC0392") || docType.equals("FC0402"))
			{
				page = page + " &nbsp;</td><td style='border-bottom:1px solid #FFFFFF;' >" 
				            +"<input type=\"radio\" name=\"checkInfo_Phase_"+docType+"\" "+ afterPutoutChecked + " value=\"AfterLoan\">出账后"
				            +"&nbsp;</td></tr>";
			}else
			{
				page = page + " &nbsp;</td><td style='border-bottom:1px solid #FFFFFF;' >" 
				              +"<input type=\"radio\" name=\"checkInfo_Phase_"+docType+"\" "+ contractChecked + " value=\"Contract\">面签" 
				              +"<input type=\"radio\" name=\"checkInfo_Phase_"+docType+"\" "+ beforePutoutChecked + " value=\"Putout\">出账前" 
				              +"<input type=\"radio\" name=\"checkInfo_Phase_"+docType+"\" "+ afterPutoutChecked + " value=\"AfterLoan\">出账后"
				              +"&nbsp;</td></tr>";
			}
		}
		System.out.println(page);
		return page;
	}
	
	
	/**
	 * Saved choices beat the Required flag: the contract, before-payout and after-payout flags are
	 * tested in that order for "1", then Required 1, 2 or 3 picks the position. For example,
	 * contractCheck "0" with beforePutoutCheck "1" gives "null@checked@null".
	 */
	private String getCheckedResult(CheckInfo checkInfo) 
	{
		   if("1".equals(checkInfo.getContractCheck())) //合同签署时
		   {
			   return "checked@null@null";	//面签
		   }else if("1".equals(checkInfo.getBeforePutoutCheck())) //出账前
		   {
			   return "null@checked@null";
		   }else if("1".equals(checkInfo.getAfterPutoutCheck())) //出账后
		   {
			   return "null@null@checked";
		   }else if("1".equals(checkInfo.getRequired())) //必须面签
		   {
			   return "checked@null@null";
		   }else if("2".equals(checkInfo.getRequired())) //必须在出账前
		   {
			   return "null@checked@null";
		   }else if("3".equals(checkInfo.getRequired())) //必须在出账后
		   {
			   return "null@null@checked";
		   }else
		   {
			   return "null@null@null";
		   }
	}


	/***
	 * 将要求描述中的${n}占位符替换为对应的控件或值
	 * @param modelItem
	 * @param fat
	 * @return
	 * @throws Exception
	 */
	public String genModelItem(ModelItem modelItem, String fat) throws Exception {
		// Each attributes row holds the control type, style and value in columns 0 to 2, and row i
		// fills placeholder ${i+1}. A row with a type becomes a control named
		// itemno_attributes(i+1)_objectType_objectNo; a row without one becomes its escaped value.
		// With a null attributes array the whole description is replaced by an empty string.
		String ret = "";
		String[][] attributes = modelItem.getAttributes();
		if (attributes == null){
			return "";
		}			
		ret = modelItem.getItemdescribe();
		for (int i = 0; i < attributes.length; i++){
			if (attributes[i][0] != null && !"".equals(attributes[i][0])){
				ret = StringFunction.replace(ret, "${" + (i + 1) + "}",
						InputFactory.GenInput(modelItem.getItemno() + "_attributes" + (i + 1) + "_" + modelItem.getObjectType() 
								+ "_" + modelItem.getObjectNo(), attributes[i][1], attributes[i][2], attributes[i][0], sqlca));
			} else {
				ret = StringFunction.replace(ret, "${" + (i + 1) + "}",escapeHtml(attributes[i][2]));
			}
		}

		return ret;
	}

	/**
	 * Escapes the five HTML-special characters so the result fits in text and in single- or
	 * double-quoted attributes. For example, a<"b" becomes a&lt;&quot;b&quot;. A null value is
	 * returned as null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
}
