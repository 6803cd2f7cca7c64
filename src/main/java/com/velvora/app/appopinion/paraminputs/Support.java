/*
 * Static helpers shared by the input controls. They look up code lists through CodeManager and map
 * a code to its title, build select markup, compute the next sort number from the database, and
 * handle simple string, array and label-parsing tasks. No state is kept between calls.
 */
package com.velvora.app.appopinion.paraminputs;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.CodeManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Use：此Class 中方法可以通用
 */
public class Support {

	public static HttpServletRequest Request;

	/**
	 * 返回字串数组
	 * 
	 * @param codes
	 * @param type
	 * @param sqlca
	 * @return
	 */
	public static String[] getCodes(String codes, String type, Transaction sqlca) throws Exception {
		// The type is matched ignoring case: "code" reads a code list and "sql" runs the text as a
		// query, while any other type gives an empty array. The type must not be null.
		String[] cvis = new String[0];

		if (type.equalsIgnoreCase("code")) {
			cvis = CodeManager.getItemArray(codes, sqlca);
		} else if (type.equalsIgnoreCase("sql")) {
			cvis = CodeManager.getItemArrayFromSql(codes, sqlca);
		}
		return cvis;
	}

	/**
	 * 根据值获取描述
	 * 
	 * @param r
	 * @param rt
	 * @param v
	 * @param nullString
	 * @param sqlca
	 * @return
	 */	
	public static String getCodeTitle(String r, String rt, String v, String nullString, Transaction sqlca) throws Exception {
		// Scans code/title pairs for v. When v is not found, a non-empty v that ends in "}", such
		// as {X}, is returned unchanged; otherwise nullString is returned.
		String[] cvi = getCodes(r, rt, sqlca);
		for (int cvit = 0; cvit < cvi.length - 1; cvit = cvit + 2) {
			if (cvi[cvit].equals(v)) {
				return cvi[cvit + 1];
			}
		}		
		if (v != null && !v.equals("") && v.endsWith("}")){ //CodeValue 没有位予Code中
			return v;
		}else{
			return nullString;
		}		
	}

	public static String getCodeTitle(String r, String rt, String v, Transaction sqlca) throws Exception {
		return getCodeTitle(r, rt, v, "", sqlca);
	}	
		
	/**
	 * 将$ 变为\$，以免字符有误
	 * 
	 * @param sourceStr
	 * @return
	 */
	public static String filterDollarStr(String sourceStr) {
		String rtn = "";
		// A blank or whitespace-only input returns an empty string. Otherwise each $ is prefixed
		// with a backslash, so that a$b$ becomes a\$b\$, keeping $ from being read as a group
		// reference in a regex replacement.
		if (!sourceStr.trim().equals("")) {
			// 36 即 '$'
			if (sourceStr.indexOf(36, 0) > -1) {
				while (sourceStr.length() > 0) {
					if (sourceStr.indexOf(36, 0) > -1) {
						rtn = rtn	+ sourceStr.subSequence(0, sourceStr.indexOf(36, 0));
						rtn = rtn + "\\$";
						sourceStr = sourceStr	.substring(sourceStr.indexOf(36, 0) + 1, sourceStr.length());
					} else {
						rtn = rtn + sourceStr.toString();
						sourceStr = "";
					}
				}
			} else {
				rtn = sourceStr;
			}
		}
		return rtn;
	}// filterDollarStr
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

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
	
	/**
	 * 得到某分类下顺序号的最大值
	 */
	public static String getSortNo(String sType, String sDefault, Transaction sqlca) throws Exception{
		// isnull substitutes sDefault when the group has no sort number. The maximum is parsed as
		// a long and incremented, then zero-padded back to its old length: 0099 becomes 0100,
		// while 999 becomes 1000 with no padding. A non-numeric value throws
		// NumberFormatException.
		String sNewSortNo = "";
		ASResultSet rs = null ;
		rs = sqlca.getASResultSet("select isnull(max(sortno),'"+escapeSql(sDefault)+"') from groupdata where groupname = '"+escapeSql(sType)+"'");
		if(rs.next()){
			String sMaxSortNo = rs.getString(1),sMaxSortNoNew;
			int iSortCodeLengthDB = sMaxSortNo.length();
			Long lTemp = 0L;
			lTemp = Long.parseLong(sMaxSortNo);//得到最大的顺序号 + 1
			lTemp++;			
			sMaxSortNoNew = String.valueOf(lTemp);
			int iSortCodeLengthTemp = sMaxSortNoNew.length();			
			//左侧补0至原长度
			for (int i = iSortCodeLengthTemp;i < iSortCodeLengthDB ;i ++ ) {
				sMaxSortNoNew = "0" + sMaxSortNoNew;
			}
			sNewSortNo = sMaxSortNoNew;
		}else{
			sNewSortNo = sDefault;
		}
		rs.getStatement().close();
		return sNewSortNo;
	}
	
	
	public static String replace(String result, String repalceStr, String newStr){
		StringBuffer temp = new StringBuffer(result);
		int pos = 0;
		// The search resumes after the inserted text, so the new text is never rescanned;
		// replace("aXa", "a", "aa") gives "aaXaa".
		while((pos = result.indexOf(repalceStr, pos)) >= 0) {	    	
			temp.delete(pos, pos + repalceStr.length());
			temp.insert(pos, newStr);
			pos += newStr.length();
			result = temp.toString();
		}	
		return result;
	}//end of replace
	
	
//获得select的htmlcode	
	  public static String GenSelect(String fieldName, String selectCode, String codes, String rt, Transaction sqlca) throws Exception {
		  // Like Select.GenCode but simpler: attributes are single-quoted and there are no edit
		  // states. The option whose code equals selectCode is marked selected after the
		  // placeholder.
		  String rtn = "";
	        String[] cvi = null;
	        String v = "";
	        rtn = "<select name='" + escapeHtml(fieldName) + "'><option value='' selected>--请选择类别--</option>";
	        cvi = getCodes(codes, rt, sqlca);
	        for (int cvit = 0; cvit < cvi.length - 1; cvit = cvit + 2) {
	            if (cvi[cvit].equals(selectCode)) {
	                v = "selected";
	            } else {
	                v = "";
	            }
	            rtn = rtn + "<option value='" + escapeHtml(cvi[cvit]) + "' " + v + ">" + escapeHtml(cvi[cvit + 1]) + "</option>";
	        }
	        rtn = rtn + "</select>";
	        return rtn;
	    }
	  
	  
	  public static String GenSelect(String fieldName, String selectCode, String codes, Transaction sqlca) throws Exception {
		  // "Code" matches the code-list branch of getCodes because that test ignores case.
		  return GenSelect(fieldName,selectCode,codes,"Code", sqlca);
	  }
	  
	//Mapcode转换
		public static String getValue(String[][] s, String key) {
			// Rows are key/value pairs and the first matching key wins; a null array or a missing
			// key gives an empty string.
			if (s == null)
				return "";
			for (int i = 0; i < s.length; i++)
				if (key.equals(s[i][0]))
					return s[i][1];
			return "";
		}//end of getValue
		
		//Arraycode转换，返回Key所位置的下标
		public static int getValuefromArr(String[] s, String key) {
			// Returns the index of the first equal element, or -1 for a null or empty array, a
			// null or empty key, or no match.
			if (s == null)
				return -1;
			if (s.length <= 0)
				return -1;
			if (key == null || key.equals(""))
				return -1;
			for (int i = 0; i < s.length; i++)
				if (key.equals(s[i]))
					return i;
			return -1;
		}//end of getValuefromArr
		
		public static int getValueFromStrs(String strs, String key){
			int pos = -1;
			// Splits on commas, so getValueFromStrs("a,b,c", "b") returns 1.
			String[] str = strs.split("\\,");
			pos = getValuefromArr(str, key);
			return pos;
		}
		
		/**********************
		 * 从文本中获取{}标签名
		 * 
		 * @param s
		 */
		public static ArrayList<String> getAllLabels(String s) throws Exception {
			// A label is a brace followed by letters, digits, underscores or hyphens, ended by }
			// or $; for example, x{ab}y{c_1$ gives [ab, c_1]. With no match the method returns
			// null, not an empty list.
			String patternStr = "\\{([a-zA-Z0-9_\\-]+)[\\}\\$]";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(s);
			ArrayList<String> rtn = new ArrayList<String>();
			while (matcher.find()) {
				rtn.add(matcher.group(1));
			}
			return rtn.size() <= 0 ? null : rtn;
		}
}
