/*
 * Renders report pieces as HTML strings. The constructor pulls enterprise and individual print
 * settings plus code-to-description maps from LoadParse. Helpers then turn raw values into display
 * text: placeholder rows, pipe-split fields, null-safe formatting, code lookups and checks for
 * ended account states. The print methods are empty, so subclasses supply the actual output.
 * initIProperties and initEProperties only have an effect after a subclass fills iProperties or
 * eProperties.
 */
package com.velvora.app.crqs2.print;

import com.velvora.app.crqs2.tool.LoadParse;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultPrint implements IPrint{
	
	protected String divHead = "<div  align =\"center\">";//定义div协调数据格式
	
	protected String divTail = "</div>";
	
	protected String trHead = "<tr>";//定义tablerow协调数据格式在表格中换行
	
	protected String trTail = "</tr>";
	
	protected String tdTail = "</td>";//定义tabledetail协调数据格式在表格中的每一行的细节描述
	
	protected String tableTail = "</table>";//定义表尾
	
	protected String theadHead = "<thead>";//定义表头
	
	protected String theadTail = "</thead>";//定义表头尾
	
	protected String brTail = "<br />";//定义换行
	
	
	protected String eLength = "100%";//企业版打印长度，可配置
	
	protected int ePrType = 0;

	protected int ePrMode = 0;
	
	protected int eenPic = 0;
	
	protected int ePdfMode = 0;
	
	protected String efinacinal_TdStyle = "class=\"td-style5\"";
	
	protected String iLength = "100%";//个人版打印长度，可配置

	protected int iPrType = 0;

	protected int iPrMode = 0;
	
	protected boolean isDetail = true;//标识是否打印 明细
	
	protected boolean isSettledDisplay = true;
	
	protected String iTdStyle_l = "<td colspan=\"24\" align=\"left\">";
	
	/**
	 * 代码到描述的映射表 Map<代码明, Map<值= 描述>>
	 */
	protected Map<String, Map<String, String>> eCodeMap = new LinkedHashMap<String, Map<String, String>>();

	protected Map<String, Map<String, String>> iCodeMap = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * Map<属性名，属性值>
	 */
	protected Map<String, String> iProperties = new LinkedHashMap<String, String>();
	
	protected Map<String, String> eProperties = new LinkedHashMap<String, String>();
	
	/**
	 * DefaultPrint，加载默认配置文件
	 */
	public DefaultPrint(){
		// Any exception, such as a missing properties map, is printed and skips every later step,
		// so those fields keep their initial values. A failing enterprise load also skips the
		// individual settings and both code maps.
		try {
			//加载 企业版打印属性配置文件
			Map<String, String> eProMap = LoadParse.getInstance().getProperties("EParseHTMLProperties");
			this.eLength = eProMap.get("width");
			try{
				// Integer.valueOf also throws NumberFormatException for a null string, so a
				// missing key triggers the fallback too. The catch resets all four values to 1,
				// even ones that had already parsed.
				this.ePrType = Integer.valueOf(eProMap.get("prType"));
				this.ePrMode = Integer.valueOf(eProMap.get("prMode"));
				this.eenPic = Integer.valueOf(eProMap.get("enPic"));
				this.ePdfMode = 1;
			}catch(NumberFormatException ne){
				this.ePrType = 1;
				this.ePrMode = 1;
				this.eenPic = 1;
				this.ePdfMode = 1;
			}
			
			//加载 个人版打印属性配置文件
			Map<String, String> iProMap = LoadParse.getInstance().getProperties("IParseHTMLProperties");
			this.iLength = iProMap.get("width");
			try{
				// On failure only iPrMode is reset to 1. iPrType keeps 0 or its parsed value,
				// since prType is parsed first.
				this.iPrType = Integer.valueOf(iProMap.get("prType"));
				this.iPrMode = Integer.valueOf(iProMap.get("prMode"));
			}catch(NumberFormatException e){
				this.iPrMode = 1;
			}
		
			//获得 代码映射表
			eCodeMap = LoadParse.getInstance().getECodeMap();
			iCodeMap = LoadParse.getInstance().getICodeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadParse(String parseName) {}

	public void printHtml(Object report, PrintWriter out) {}
	
	public void printHtml(Object report, String tempName) {}
	
	/**
	 * 打印默认表格
	 * @param tag 行模板，按其中td的个数确定列数
	 */
	public String printDefault(String tag){
		// Counts columns by splitting on "<td". For example, "<tr><td>a</td><td>b</td></tr>" gives
		// 3 pieces, so 2 columns. split drops a trailing empty piece, so a tag ending in "<td"
		// counts one column fewer.
		int num = tag.split("<td").length -1;
		return printDefault(num);
	}
	
	/**
	 * 打印  SPLIT 字段 中的固定位置
	 */
	public String printSplit(String msg){
		return printSplit(msg, 1);
	}
	/**
	 * 打印  SPLIT 字段 中的固定位置
	 */
	public String printSplit(String msg, int idx){
		// Returns the field at idx, counting from 0, of the pipe-split text. With idx 1,
		// "01|Closed" gives "Closed". msg comes back unchanged when it is null, has no pipe or has
		// too few fields; "01|" splits to ["01"], so it is returned whole.
		if(msg == null){
			return msg;
		}
		if(!msg.contains("|")){
			return msg;
		}
		if(msg.split("\\|").length <= idx){
			return msg;
		}
		return msg.split("\\|")[idx];
	}
	/**
	 * 打印一个默认的行
	 * @param num 列数
	 */
	public String printDefault(int num){
		// These locals shadow the same-named fields, so a subclass changing those fields does not
		// affect this row. For example, num 2 gives "<tr>" followed by two "--" cells and "</tr>";
		// num 0 or below gives just "<tr></tr>".
		String trHead = "<tr>";
		String rowStyle = "<td  align=\"center\" valign=\"middle\" bgcolor=\"#FFFFFF\">";
		String tdTail = "</td>";
		String trTail = "</tr>";
		StringBuffer sb = new StringBuffer();
		sb.append(trHead);
		for(int i=0;i< num ;i++){
			sb.append(rowStyle).append("--").append(tdTail);
		}
		sb.append(trTail);
		return sb.toString();
	};
	
	
	/**
	 * Null, "null" in any case, or empty text shows as "--". Otherwise every '<' and '>' is
	 * removed, so "<b>x" becomes "bx". Whitespace-only text is passed through.
	 */
	protected String printStyle(String smg){
		if (smg == null)
		{
			return "--";
		}
		if ("null".equalsIgnoreCase(smg))
		{
			return "--";
		}
		if ("".equals(smg))
		{
			return "--";
		}
		smg = smg.replaceAll("<","");
		smg = smg.replaceAll(">","");
		return smg;
	}
	
	public String printStyle(Double smg){
		if (smg == null)
		{
			return "0";
		}
		if ("".equals(smg.toString()))
		{
			return "0";
		}
		// Math.round rounds half up to a long, so 2.5 gives "3" and -2.5 gives "-2".
		return String.valueOf(Math.round(smg));
	}
	
	public Integer printStyle(Integer smg){
		if (smg == null)
		{
			return 0;
		}
		if ("".equals(smg.toString()))
		{
			return 0;
		}
		return smg;
	}
	
	/**
	 * 获取代码对象的描述信息，如果无法找到对应的映射表，则不进行转换
	 * @param codeName 代码名
	 * @param codeNo 代码值
	 */
	public String iGetCodeValue(String codeName, String codeNo){
		// A code is translated only when a map exists for codeName. If that map lacks codeNo, the
		// result is null rather than codeNo.
		if(iCodeMap.containsKey(codeName)){
			return iCodeMap.get(codeName).get(codeNo);
		}else{
			return codeNo;
		}
	}
	
	/**
	 * 获取代码对象的描述信息，如果无法找到对应的映射表，则不进行转换
	 * @param codeName 代码名
	 * @param codeNo 代码值
	 */
	public String eGetCodeValue(String codeName, String codeNo){
		// Same lookup rule as iGetCodeValue, but against the enterprise map.
		if(eCodeMap.containsKey(codeName)){
			return eCodeMap.get(codeName).get(codeNo);
		}else{
			return codeNo;
		}
	}
	
	/**
	 * 获取代码的映射表，如果无法找到则返回null
	 * @param codeName 代码名
	 */
	public Map<String, String> eGetCodeMap(String codeName){
		if(eCodeMap.containsKey(codeName)){
			return eCodeMap.get(codeName);
		}else{
			return null;
		}
	}
	
	/**
	 * 判断贷款账户是否为 呆帐 或其他终结状态
	 */
	public boolean isSettled_loan(String state){
		// While isSettledDisplay is true, the default, this and the other isSettled checks always
		// return false; only initIProperties turns the flag off. This adds one exact loan state
		// string on top of the four that isSettled accepts.
		if(isSettledDisplay){
			return false;
		}
		if(state == null){
			return false;
		}
		if("4|呆帐".equalsIgnoreCase(state)){
			return true;
		}
		return isSettled(state);
	}
	
	/**
	 * 判断贷记卡账户是否为 呆帐 或其他终结状态
	 */
	public boolean isSettled_loancard(String state){
		if(isSettledDisplay){
			return false;
		}
		if(state == null){
			return false;
		}
		if("5|呆帐".equalsIgnoreCase(state)){
			return true;
		}
		return isSettled(state);
	}
	
	public boolean isSettled(String state){
		if(isSettledDisplay){
			return false;
		}
		if(state == null){
			return false;
		}
		// States must match a full "code|label" string, ignoring case; a bare code such as "3"
		// does not match.
		if("3|结清".equalsIgnoreCase(state) || "5|转出".equalsIgnoreCase(state) || "4|销户".equalsIgnoreCase(state) || "6|未激活".equalsIgnoreCase(state)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 打印序号
	 */
	protected String printNo(int sortno){
		// Only 1 to 9 map to a Chinese numeral plus "&nbsp"; any other number gives "".
		if(sortno == 1){
			return "一&nbsp";
		}else if(sortno == 2){
			return "二&nbsp";
		}else if(sortno == 3){
			return "三&nbsp";
		}else if(sortno == 4){
			return "四&nbsp";
		}else if(sortno == 5){
			return "五&nbsp";
		}else if(sortno == 6){
			return "六&nbsp";
		}else if(sortno == 7){
			return "七&nbsp";
		}else if(sortno == 8){
			return "八&nbsp";
		}else if(sortno == 9){
			return "九&nbsp";
		}
		return "";
	}
	
	protected String iProType = null;
	/**
	 * Acts only when iProperties holds IProType equal to "spdb_icr", ignoring case. It then hides
	 * detail, enables the settled-state checks and replaces the left-aligned cell tag.
	 */
	protected void initIProperties(){
		if(iProperties.containsKey("IProType")){
			this.iProType = this.iProperties.get("IProType");
			if("spdb_icr".equalsIgnoreCase(this.iProType)){
				this.isDetail = false;
				this.isSettledDisplay = false;
				this.iTdStyle_l = this.iProperties.get("ITdStyle_l");		
			}
		}
	}
	
	protected String eProType = null;
	/**
	 * When EProType is "1_simple", a missing or non-numeric EPrMode or EPdfMode throws
	 * NumberFormatException, which is not caught here and reaches the caller.
	 */
	protected void initEProperties(){
		if(eProperties.containsKey("EProType")){
			this.eProType = this.eProperties.get("EProType");
			if("1_simple".equalsIgnoreCase(this.eProType)){
				this.ePrMode = Integer.valueOf(this.eProperties.get("EPrMode"));
				this.ePdfMode = Integer.valueOf(this.eProperties.get("EPdfMode"));
				this.efinacinal_TdStyle = this.eProperties.get("Efinacinal_TdStyle");
			}
		}
	}
}
