/*
 * Converts a credit report delivered as XML-like text into HTML report sections, and writes some
 * extracted values into database tables through the shared Transaction. Each get* method cuts one
 * section out of the raw string with indexOf and substring. It then walks that section's item
 * blocks by rendering the first one and cutting the text up to the next "</item>". Values are
 * rendered through tranCell, which pulls a tag's text and maps it through code-table lookups, date
 * formatting or the -999 sentinel. Monthly trend rows come from tranCellTs and tranCellTTs, which
 * split a semicolon list and pass it to settwMonth or settwMonthTTS; given a month instead, those
 * two emit the header row. Tags are matched as plain substrings, and sRefID, sCertType, sCertID
 * and sName must be set before the methods that write rows run.
 */
package com.velvora.impl.szpab.ei;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 *         鹏元XML信息转换成报告形式
 * 
 */
public class tranPYXML {

	/**
	 * Database handle passed in by the constructor. tranCell prepares its code lookups on
	 * Sqlca.conn, and getBaseInfo, getBankInfoAccount and gethistoryQueryInfo call executeSQL on
	 * it for their inserts.
	 */
	private Transaction Sqlca = null;
	
	/**
	 * These four fields are only assigned from outside the class. getBaseInfo reads all four for
	 * its insert, and the loan and query-record inserts read sRefID, so callers set them before
	 * those methods run.
	 */
	public String sCertType = null;
	public String sCertID = null;
	public String sName = null;
	public String sRefID = null;

	/**
	 * 构造方法，传入sql对象
	 * 
	 * @param Sqlca
	 */
	public tranPYXML(Transaction Sqlca) {
		//设置基础参数
		this.Sqlca = Sqlca;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value 原值
	 * @return 转义后的值
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so a value stays inside its quoted SQL literal; for example
		// O'Neil becomes O''Neil. Null is passed through, and string concatenation then writes it
		// as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 转义HTML文本中的尖括号
	 * @param value 原值
	 * @return 转义后的值
	 */
	private static String escapeHtmlTags(String value) {
		// Replaces only angle brackets, so an extracted value cannot open or close a tag in the
		// generated HTML. Ampersands and quotes are left as they are.
		return value == null ? null : value.replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 替换一个单元格的值，包括编码替换
	 * @param psource 值的原字符串
	 * @param pcellname 单元格的名称
	 * @param pcodeno 对应的codeno,用于解析。为""时不转换，为D时为时间格式，为M表示为数值
	 * @return 返回转换后的值，无值为"未知"
	 * @throws SQLException
	 */
	public String tranCell(String psource, String pcellname, String pcodeno)
			throws SQLException {
		//给单元格名称加上尖括号
		String pcellnamestart = "<" + pcellname + ">";
		// The match is literal: only a bare "<name>" start tag is found, so a start tag carrying
		// attributes is treated as absent and the result stays "未知".
		String pcellnameend = "</" + pcellname + ">";
		//定义当前取到的单元格值
		String ltemp = "未知";
		// Both tags must occur, otherwise "未知" is returned. Only the first occurrence is read, so
		// when psource holds several items the value comes from the earliest one. Callers that
		// pass a whole section depend on this after they cut processed items off the front.
		if (psource.indexOf(pcellnamestart) != -1
				&& psource.indexOf(pcellnameend) != -1) {
			//取得值
			ltemp = psource.substring(psource.indexOf(pcellnamestart)
					+ pcellnamestart.length(), psource.indexOf(pcellnameend));

			// "", "D" and "M" are handled locally; any other pcodeno is a code-table name and goes
			// to the database lookup in the else branch.
			if ("".equals(pcodeno) || "D".equals(pcodeno)
					|| "M".equals(pcodeno)) {//如果codeno为空字符串、D、M，不进行编码转换
				// Date example: "20120305" gives "2012年3月5日", because parseInt drops the leading
				// zeros, and "201203" gives "2012年3月". Values of any other length are left
				// unchanged, and a non-numeric month or day throws NumberFormatException.
				if (!"".equals(pcodeno) && "D".equals(pcodeno)) {
					//如果pcodeno为D，表示是日期，并且8位代表年月日，6位代表年月
					//时间形态如下：yyyymmdd,yyyymm
					if (ltemp.length() == 8) {
						//年月日
						ltemp = ltemp.substring(0, 4) + "年"
								+ Integer.parseInt(ltemp.substring(4, 6)) + "月"
								+ Integer.parseInt(ltemp.substring(6, 8)) + "日";
					} else if (ltemp.length() == 6) {
						//年月
						ltemp = ltemp.substring(0, 4) + "年"
								+ Integer.parseInt(ltemp.substring(4, 6)) + "月";
					}
				} else if (!"".equals(pcodeno) && "M".equals(pcodeno)) {
					//如果是M则表示为数值，将-999或者-999.0转换为未知
					if ("-999".equals(ltemp) || "-999.0".equals(ltemp)) {
						// -999 and -999.0 are the report's marker for no value; any other number
						// passes through unchanged.
						ltemp = "未知";
					}
				}
			} else {
				//按codeno在代码表中进行编码转换
				PreparedStatement stmt = null;
				// 使用参数绑定处理查询条件中的单引号问题
				String ls_sql = "select ItemName from code_library where codeno = ?"
						+ " and IsInuse = '1' and ItemNo = ?";
				// A statement is prepared for every lookup. The code-table name and the raw value
				// are bound as parameters, and only rows with IsInuse = '1' count.
				stmt = Sqlca.conn.prepareStatement(ls_sql);
				stmt.setString(1, pcodeno);
				stmt.setString(2, ltemp);
				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {
					// Only the first matching row is used. With no match, the raw code stays as
					// the displayed value.
					ltemp = rs.getString(1);
				}
				//关闭结果集和语句
				if (rs != null) {
					// The result set is closed before its statement, since each call opens its own
					// pair.
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}

			// Covers a null ItemName from the table and empty tag text. Both appear as "未知" rather
			// than a blank cell.
			if (ltemp == null || "".equals(ltemp)) {
				ltemp = "未知";
			}
		}

		// Escaping applies to every return path, including looked-up item names and the "未知"
		// default.
		return escapeHtmlTags(ltemp);
	}

	/**
	 * 取时间序列值的方法
	 * @param psource 值的原字符串
	 * @param pcellname 单元格的名称
	 * @param pcolumnname 月份对应列名
	 * @return 返回转换后的值
	 * @throws SQLException 
	 */
	public String tranCellTs(String psource, String pcellname,
			String pcolumnname) throws SQLException {
		//定义当前取到的单元格值
		String ltemp = "";
		//判断源串是否存在该节点
		if (psource.indexOf(pcellname) != -1) {
			//取得值
			ltemp = psource.substring(psource.indexOf(pcellname), psource
					.length());
			// The value is the values attribute of the first element at or after pcellname, read
			// up to the first "\"/>" after it. For example, <overdraftFor12Months values="1;2;3"/>
			// yields "1;2;3". Because pcellname is a plain substring, a longer tag name that
			// contains it and appears earlier would be matched first.
			ltemp = ltemp.substring(
					ltemp.indexOf("values=\"") + "values=\"".length(), ltemp
							.indexOf("\"/>"));
		} else {
			//默认不存在的时间序列每个月的值都为"-999"
			ltemp = "-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999";
		}
		// Passing "" as the month makes settwMonth render a data row, with pcolumnname as the
		// first cell.
		return this.settwMonth("", ltemp, pcolumnname);

	}

	/**
	 * 取贷款24个月时间序列值的方法
	 * @param psource 值的原字符串
	 * @param pcellname 单元格的名称
	 * @param pcolumnname 月份对应列名
	 * @param pstart 1:标志取前12个月，2：标志取后12个月 
	 * @return 返回转换后的值
	 * @throws SQLException 
	 */
	public String tranCellTTs(String psource, String pcellname,
			String pcolumnname, String pstart) throws SQLException {
		//定义当前取到的单元格值
		String ltemp = "";

		//判断源串是否存在该节点
		if (psource.indexOf(pcellname) != -1) {
			// Same extraction as tranCellTs: the values attribute of the first element matching
			// pcellname.
			ltemp = psource.substring(psource.indexOf(pcellname), psource
					.length());
			ltemp = ltemp.substring(
					ltemp.indexOf("values=\"") + "values=\"".length(), ltemp
							.indexOf("\"/>"));
		} else {
			// The default holds 24 sentinels, so the split below always has enough entries to take
			// either half.
			ltemp = "-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999;-999";
		}
		String[] larray = new String[23];
		int lifrom = 0;
		// "2" selects entries 12 to 23; any other pstart, including null, selects entries 0 to 11.
		if ("2".equals(pstart)) {
			lifrom = 12;
		}
		// The list must have at least lifrom + 12 entries; a shorter list throws
		// ArrayIndexOutOfBoundsException in the loop below.
		larray = ltemp.split(";");
		ltemp = "";
		// Rejoins the chosen twelve. For example, with v0 to v23 and pstart "2", the result is
		// "v12;v13;...;v23;".
		for (int i = 0; i < 12; i++) {
			ltemp = ltemp + larray[lifrom + i] + ";";
		}
		// Drops the trailing semicolon added by the last loop pass.
		ltemp = ltemp.substring(0, ltemp.length() - 1);
		// settwMonthTTS renders the twelve values as one row, mapping "1" and the -999 sentinel to
		// text.
		return this.settwMonthTTS("",
				ltemp, pcolumnname);
	}

	/**
	 * 替换基本信息部分
	 * @param pbaseInfo 个人报告原始串
	 * @return HTML形式的基本信息
	 * @throws Exception
	 */
	public String getBaseInfo(String pbaseInfo) throws Exception {
		// Stays "" when the section is missing, which selects the "无社保信息" branch below.
		String ltempaBaseInfo = "";

		//取基本信息节点
		//截取baseInfo节点之间的内容
		//如果存在
		if (pbaseInfo.indexOf("<baseInfo>") != -1) {
			// The slice starts at "<baseInfo>" and ends before "</baseInfo>". If the start tag
			// exists without the end tag, substring throws.
			ltempaBaseInfo = pbaseInfo.substring(pbaseInfo
					.indexOf("<baseInfo>"), pbaseInfo.indexOf("</baseInfo>"));
		}
		StringBuffer lstring = new StringBuffer("");
		// Any occurrence of the text "name" passes this test, including inside other tag names
		// such as lastUnitName.
		if (!"".equals(ltempaBaseInfo)
				&& ltempaBaseInfo.indexOf("name") != -1) {
			lstring
					.append("<center><h2>______________"
							+ "深圳市社会保险信息(SSI)"
							+ "______________</h2></center>");
			lstring
					.append("<center><h3>______________________"
							+ "基本信息" + "______________________</h3></center>");

			lstring.append("<table border=\"1\" width=\"100%\">");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\" width=\"20%\">" + "姓名"
					+ "</td>");
			// Each cell pulls a tag from the baseInfo section. An empty code means the raw text is
			// shown, escaped.
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "name", "") + "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\" width=\"20%\">" + "投保工资"
					+ "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "insurePay", "")
					+ "</td></tr>");

			lstring.append("<tr ><td bgcolor=\"#C0C0C0\">" + "公民身份号码"
					+ "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "documentNo", "")
					+ "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\">" + "最近参保单位" + "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "lastUnitName", "")
					+ "</td></tr>");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\">" + "户籍状况"
					+ "</td>");
			// Non-empty codes such as "registeredstatus" are code_library codeno values looked up
			// by tranCell.
			lstring
					.append("<td width=\"30%\">"
							+ this.tranCell(ltempaBaseInfo,
									"registeredStatus", "registeredstatus")
							+ "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\">" + "参保单位类型" + "</td>");
			lstring
					.append("<td width=\"30%\">"
							+ this.tranCell(ltempaBaseInfo, "unitType",
									"unittype") + "</td></tr>");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\">" + "社会保险号"
					+ "</td>");
			lstring
					.append("<td width=\"30%\">"
							+ this.tranCell(ltempaBaseInfo, "insuranceNo", "")
							+ "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\">" + "企业参保人数" + "</td>");
			lstring
					.append("<td width=\"30%\">"
							+ this.tranCell(ltempaBaseInfo, "unitPersonCount",
									"") + "</td></tr>");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\">" + "目前状态"
					+ "</td>");
			lstring
					.append("<td width=\"30%\">"
							+ this.tranCell(ltempaBaseInfo, "currentStatus",
									"SocialInsurance") + "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\">" + "当前兼职单位数" + "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "pluralityCount", "")
					+ "</td></tr>");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\">" + "首次参保时间"
					+ "</td>");
			// "D" formats yyyymmdd or yyyymm into Chinese year, month and day text.
			lstring
					.append("<td width=\"30%\">"
							+ this.tranCell(ltempaBaseInfo, "startDate", "D")
							+ "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\">" + "信息获取日期" + "</td>");
			lstring
					.append("<td width=\"30%\">"
							+ this.tranCell(ltempaBaseInfo, "infoDate", "D")
							+ "</td></tr>");
			lstring.append("</table>");

			// The second table reads the same baseInfo slice, so infoDate is shown again from the
			// same tag.
			lstring.append("<center><h3>______________________"
					+ "当前参保情况" + "______________________</h3></center>");

			lstring.append("<table border=\"1\" width=\"100%\">");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\" width=\"20%\">"
					+ "当前养老保险参保情况" + "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "endowmentState",
							"yszgsinfo") + "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\" width=\"20%\">"
					+ "养老保险专户余额" + "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "endowmentAmount", "")
					+ "</td></tr>");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\">" + "当前医疗保险参保情况"
					+ "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "hospitalState",
							"hospitalstate") + "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\">" + "医疗保险专户余额" + "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "hospitalAmount", "")
					+ "</td></tr>");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\">"
					+ "当前住房公积金参保情况" + "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "houseState", "yszgsinfo")
					+ "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\">" + "住房公积金专户余额" + "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "houseAmount", "")
					+ "</td></tr>");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\">" + "当前工伤保险参保情况"
					+ "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "injureState", "yszgsinfo")
					+ "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\">" + "当前生育保险参保情况" + "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "bearingState",
							"yszgsinfo") + "</td></tr>");
			lstring.append("<tr ><td bgcolor=\"#C0C0C0\">" + "当前失业保险参保情况"
					+ "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "idlenessState",
							"yszgsinfo") + "</td>");
			lstring.append("<td bgcolor=\"#C0C0C0\">" + "信息获取日期" + "</td>");
			lstring.append("<td width=\"30%\">"
					+ this.tranCell(ltempaBaseInfo, "infoDate", "D")
					+ "</td></tr>");
			lstring.append("</table>");

			//当前兼职单位信息 
			String ltempa = pbaseInfo.substring(pbaseInfo
					.indexOf("<pluralityUnitInfo>"), pbaseInfo
					.indexOf("</pluralityUnitInfo>"));
			// Either the item table or the "无兼职单位信息" notice is appended under the same heading.
			if (!"".equals(ltempa) && ltempa.indexOf("item") != -1) {
				lstring.append("<center><h3>______________________"
						+ "当前兼职单位" + "______________________</h3></center>");
				lstring.append("<table border=\"1\" width=\"100%\">");
				lstring.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"70%\">"
						+ "单位名称" + "</td>");
				lstring.append("<td width=\"30%\">" + "信息获取日期" + "</td></tr>");
				int i = 0;
				// Each pass reads unitName and infoDate from the first remaining item, then cuts
				// everything through the first "</item>" (7 characters long).
				while (ltempa.indexOf("item") != -1) {
					lstring.append("<tr><td>"
							+ this.tranCell(ltempa, "unitName", "") + "</td>");
					lstring.append("<td>"
							+ this.tranCell(ltempa, "infoDate", "D")
							+ "</td></tr>");
					ltempa = ltempa.substring(ltempa.indexOf("</item>") + 7,
							ltempa.length());
					i = i + 1;
				}
				lstring.append("</table>");
			} else {
				lstring.append("<center><h3>______________"
						+ "当前兼职单位" + "______________</h3></center>");
				lstring.append("无兼职单位信息。");
			}
			//最近36个月参保记录
			ltempa = pbaseInfo.substring(pbaseInfo
					.indexOf("<socialInsuranceOfShenzhen2"), pbaseInfo
					.indexOf("</socialInsuranceOfShenzhen2>"));
			// Narrows to the historyInfo element inside the Shenzhen section; its tags must be
			// present too.
			String ltempa3 = ltempa.substring(ltempa.indexOf("<historyInfo"),
					ltempa.indexOf("</historyInfo>"));
			System.out.println("###########111" + ltempa3 + "########");
			if (!"".equals(ltempa3) && ltempa3.indexOf("item") != -1) {
				lstring.append("<center><h3>______________________"
						+ "最近36个月参保记录" + "______________________</h3></center>");
				lstring.append("<table border=\"1\" width=\"100%\">");
				lstring.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"20%\">"
						+ "起止时间" + "</td>");
				lstring.append("<td width=\"5%\">" + "参保种类" + "</td>");

				lstring.append("<td width=\"35%\">" + "参保情况" + "</td>");
				lstring.append("<td width=\"35%\">" + "参保单位" + "</td>");
				lstring.append("<td width=\"5%\">" + "缴费类型" + "</td></tr>");
				// Reads an attribute value. For example, with historyInfo insuranceType="X"
				// infoDate="...", the +15 skips the text insuranceType=" and the -2 drops the
				// quote and space before infoDate, leaving X. It is computed once, so every row
				// shows the same insurance type.
				String itemins = ltempa3.substring(ltempa3
						.indexOf("insuranceType") + 15, ltempa3
						.indexOf("infoDate") - 2);

				int i = 0;
				// The loop runs at most 1000 times, even if the remaining text keeps containing
				// "item".
				while (i < 1000 && ltempa3.indexOf("item") != -1) {//循环最多不超过1000次，防止死循环
					// The end date is written before the start date in the period cell.
					lstring.append("<tr><td>"
							+ this.tranCell(ltempa3, "endDate", "D") + "-"
							+ this.tranCell(ltempa3, "startDate", "D")
							+ "</td>");
					// Wraps the attribute value in a tag so tranCell can reuse its "insurancetype"
					// code lookup.
					lstring.append("<td >"
							+ this.tranCell("<insuranceType>" + itemins
									+ "</insuranceType>", "insuranceType",
									"insurancetype") + "</td>");
					lstring.append("<td >"
							+ this.tranCell(ltempa3, "insuranceState", "")
							+ "</td>");
					lstring.append("<td >"
							+ this.tranCell(ltempa3, "unitName", "")
							+ "</td>");
					lstring.append("<td>"
							+ this.tranCell(ltempa3, "unitType", "unittype")
							+ "</td></tr>");
					// Cuts the rendered item off the front, so the next pass reads the following
					// item.
					ltempa3 = ltempa3.substring(ltempa3.indexOf("</item>") + 7,
							ltempa3.length());
					i = i + 1;
				}
				lstring.append("</table>");
			} else {
				lstring.append("<center><h3>______________"
						+ "最近36个月参保记录" + "______________</h3></center>");
				lstring.append("无最近36个月参保记录。");
			}
		} else {
			lstring.append("<center><h2>______________"
					+ "深圳市社会保险信息(SSI)"
					+ "______________</h2></center>");
			lstring.append("无社保信息。");
		}

		// Runs on every call, including when no social insurance data is present. Each value is
		// quote-escaped, and a field never assigned is written as the text null.
		this.Sqlca.executeSQL("insert into CCFPY_CCFREPORT(RefID,QUERYEDIDTYPE,QUERYEDID,QUERYEDNAME) values('"
				+ escapeSql(sRefID) + "','" + escapeSql(sCertType) + "','"
				+ escapeSql(sCertID) + "','" + escapeSql(sName) + "')");
		
		return lstring.toString();

	}

	/**
	 * 替换地址列表部分
	 * @param pbaseInfo 个人报告原始串
	 * @return HTML形式的地址列表信息
	 * @throws SQLException
	 */
	public String getAddressInfo(String pbaseInfo) throws SQLException {
		String ltempa = "";
		String ltempb = "";
		// The start tag may carry attributes. The end tag must exist, or substring throws.
		if (pbaseInfo.indexOf("<linkAddressInfo") != -1) {
			ltempa = pbaseInfo.substring(pbaseInfo
					.indexOf("<linkAddressInfo"), pbaseInfo
					.indexOf("</linkAddressInfo>"));
		}
		StringBuffer lstring = new StringBuffer("");

		if (!"".equals(ltempa) && ltempa.indexOf("item") != -1) {

			lstring.append("<center><h2>______________" + "本人联系信息（PCI）"
					+ "______________</h2></center>");
			lstring
					.append("<center><h3>___________________" + "联系地址信息"
							+ "___________________</h3></center>");

			lstring.append("<table border=\"1\" width=\"100%\">");
			lstring.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"50%\">"
					+ "联系地址" + "</td>");
			lstring.append("<td width=\"20%\">" + "地址类别" + "</td>");
			lstring.append("<td width=\"30%\">" + "信息获取日期" + "</td></tr>");
			int i = 0;
			// Uses <= 1000, so at most 1001 items are rendered.
			while (i <= 1000 && ltempa.indexOf("item") != -1) {//循环最多不超过1000次，防止死循环
				//取item里面的数据
				ltempb = ltempa.substring(
						ltempa.indexOf("<item>", 0),
						ltempa.indexOf("</item>", 0));

				lstring.append("<tr><td>"
						+ this.tranCell(ltempb, "linkAddress", "") + "</td>");
				lstring.append("<td>"
						+ this.tranCell(ltempb, "addressType","") + "</td>");
				lstring.append("<td>"
						+ this.tranCell(ltempb, "infoDate", "D")
						+ "</td></tr>");
				ltempb = "";

				// Advances past the rendered item; +7 is the length of "</item>".
				ltempa = ltempa.substring(ltempa.indexOf("</item>") + 7,
						ltempa.length());
				i = i + 1;
			}
			lstring.append("</table>");
		} else {
			lstring.append("<center><h2>______________" + "本人联系信息（PCI）"
					+ "______________</h2></center>");
			lstring
					.append("<center><h3>___________________" + "联系地址信息"
							+ "___________________</h3></center>");
			lstring.append("无地址信息。");
		}
		return lstring.toString();
	}

	/**
	 * 替换信用卡部分
	 * @param pbaseInfo 个人报告原始串
	 * @return HTML形式的信用卡信息
	 * @throws SQLException
	 */
	public String getBankInfoCard(String pbaseInfo) throws SQLException {
		String ltempa = "";
		String ltempb = "";
		String ltempc = "";
		// Only the creditcardInfos section is searched below.
		if (pbaseInfo.indexOf("<creditcardInfos>") != -1) {
			ltempa = pbaseInfo.substring(pbaseInfo
					.indexOf("<creditcardInfos>"), pbaseInfo
					.indexOf("</creditcardInfos>"));
		}
		StringBuffer lstring = new StringBuffer("");
		//信用卡明细信息
		StringBuffer lislone = new StringBuffer("");
		//信用卡交易信息
		StringBuffer lisltwo = new StringBuffer("");
		//信用卡授信信息
		StringBuffer lislfour = new StringBuffer("");

		//月透支走势信息
		StringBuffer lislMonUse = new StringBuffer("");
		//月消费金额走势信息
		StringBuffer lislMonConsume = new StringBuffer("");
		//月消费次数走势信息
		StringBuffer lislMonConsumeCount = new StringBuffer("");
		//月取现金额走势信息
		StringBuffer lislMonWithdraw = new StringBuffer("");
		//月取现次数走势信息
		StringBuffer lislMonWithdrawCount = new StringBuffer("");

		if (!"".equals(ltempa) && ltempa.indexOf("item") != -1) {

			lstring.append("<center><h2>______________" + "银行信用信息（BCI）"
					+ "______________</h2></center>");
			lstring.append("<center><h3>___________________" + "信用卡明细信息"
					+ "___________________</h3></center>");

			//信用卡明细信息表格
			lislone.append("<table border=\"1\" width=\"100%\">");
			lislone.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"20%\">"
					+ "卡号" + "</td>");

			lislone.append("<td width=\"10%\">" + "类型" + "</td>");
			lislone.append("<td width=\"10%\">" + "级别" + "</td>");
			lislone.append("<td width=\"10%\">" + "币种" + "</td>");

			lislone.append("<td width=\"25%\">" + "卡状态" + "</td>");
			lislone.append("<td width=\"25%\">" + "开户时间" + "</td></tr>");

			//信用信息表格
			lisltwo.append("<table border=\"1\" width=\"100%\">");
			lisltwo.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"20%\">"
					+ "卡号" + "</td>");

			lisltwo.append("<td width=\"10%\">" + "信用额度" + "</td>");
			lisltwo.append("<td width=\"10%\">" + "上月透支金额" + "</td>");
			lisltwo.append("<td width=\"10%\">" + "上月透支余额" + "</td>");

			lisltwo.append("<td width=\"25%\">" + "近6个月透支总金额" + "</td>");
			lisltwo.append("<td width=\"25%\">" + "近6个月取现总额" + "</td></tr>");

			//交易信息表格
			lislfour.append("<table border=\"1\" width=\"100%\">");
			lislfour.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"20%\">"
					+ "卡号" + "</td>");

			lislfour.append("<td width=\"15%\">" + "近6个月消费总次数" + "</td>");
			lislfour.append("<td width=\"15%\">" + "近6个月取现总次数" + "</td>");
			lislfour.append("<td width=\"25%\">" + "卡状态变动记录" + "</td>");
			lislfour.append("<td width=\"25%\">" + "信息获取日期" + "</td></tr>");

			// Takes 6 characters starting 12 past "firstMonth". With firstMonth="201205", the 12
			// characters are firstMonth=" and the result is 201205.
			String ltempmon = ltempa.substring(ltempa.indexOf("firstMonth") + 12, ltempa
					.indexOf("firstMonth") + 18);

			//月透支走势表格
			lislMonUse
					.append("<center><h3>________________" + "最近12个月信用卡月透支余额"
							+ "________________</h3></center>");
			lislMonUse.append("<table border=\"1\" width=\"100%\">");

			// With a month and no values, settwMonth returns the header row. Each of the five
			// trend tables gets its own copy.
			lislMonUse.append(this.settwMonth(ltempmon, "", ""));

			//月消费金额走势表格
			lislMonConsume
					.append("<center><h3>________________" + "最近12个月信用卡月消费金额"
							+ "________________</h3></center>");
			lislMonConsume.append("<table border=\"1\" width=\"100%\">");

			lislMonConsume.append(this.settwMonth(ltempmon, "", ""));

			//月消费次数走势表格
			lislMonConsumeCount
					.append("<center><h3>________________" + "最近12个月信用卡月消费次数"
							+ "________________</h3></center>");
			lislMonConsumeCount.append("<table border=\"1\" width=\"100%\">");

			lislMonConsumeCount.append(this.settwMonth(ltempmon, "", ""));

			//月取现金额走势表格
			lislMonWithdraw
					.append("<center><h3>________________" + "最近12个月信用卡月取现金额"
							+ "________________</h3></center>");
			lislMonWithdraw.append("<table border=\"1\" width=\"100%\">");

			lislMonWithdraw.append(this.settwMonth(ltempmon, "", ""));

			//月取现次数走势表格
			lislMonWithdrawCount
					.append("<center><h3>________________" + "最近12个月信用卡月取现次数"
							+ "________________</h3></center>");
			lislMonWithdrawCount.append("<table border=\"1\" width=\"100%\">");

			lislMonWithdrawCount.append(this.settwMonth(ltempmon, "", ""));

			int i = 0;
			// The same <= 1000 bound allows up to 1001 cards.
			while (i <= 1000 && ltempa.indexOf("item") != -1) {//循环最多不超过1000次，防止死循环
				//取item里面的数据
				if (ltempa.indexOf("historyStatus") != -1
						&& ltempa.indexOf("<historyStatus>") < ltempa.indexOf("</item>")) {
					//取历史状态数据
					ltempc = ltempa.substring(
							ltempa.indexOf("<historyStatus>"),
							ltempa.indexOf("</historyStatus>"));
					ltempb = "";
					//去除历史状态数据
					String lstringa = ltempa.substring(0, ltempa
							.indexOf("<historyStatus>"));
					// The historyStatus block is moved into ltempc and cut out of the remainder
					// before the item slice is taken; +16 skips "</historyStatus>". Without this,
					// its nested </item> would end the card's slice early. The block is only taken
					// when it starts before the first </item>, so it belongs to the current card.
					String lstringb = ltempa.substring(ltempa
							.indexOf("</historyStatus>") + 16,
							ltempa.length());
					ltempa = lstringa + lstringb;
				}
				// Once the status block is removed, the first "</item>" closes the current card,
				// so this slice holds only that card's own fields.
				ltempb = ltempa.substring(
						ltempa.indexOf("<item>", 0),
						ltempa.indexOf("</item>", 0));

				lislone.append("<tr><td>"
						+ this.tranCell(ltempb, "creditcardNo", "") + "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "creditcardType",
								"creditcardtype") + "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "creditcardGrade",
								"creditcardgrade") + "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "currency", "currency")
						+ "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "status", "cardstatus")
						+ "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "openDate", "D")
						+ "</td></tr>");

				lisltwo.append("<tr><td>"
						+ this.tranCell(ltempb, "creditcardNo", "") + "</td>");

				// "M" shows the amount as given, except that -999 or -999.0 becomes "未知".
				lisltwo.append("<td>"
						+ this.tranCell(ltempb, "permittedOverdraft", "M")
						+ "</td>");

				lisltwo
						.append("<td>"
								+ this.tranCell(ltempb,
										"overdraftOccurForLastMonth", "M")
								+ "</td>");
				lisltwo.append("<td>"
						+ this.tranCell(ltempb, "overdraftBalanceForLastMonth",
								"M") + "</td>");

				lisltwo.append("<td>"
						+ this.tranCell(ltempb, "overdraftForLast6Month", "M")
						+ "</td>");
				lisltwo
						.append("<td>"
								+ this.tranCell(ltempb,
										"withdrawForLast6Month", "M")
								+ "</td></tr>");

				lislfour.append("<tr><td>"
						+ this.tranCell(ltempb, "creditcardNo", "") + "</td>");

				lislfour.append("<td>"
						+ this.tranCell(ltempb, "purchaseTimesForLast6Month",
								"M") + "</td>");
				lislfour.append("<td>"
						+ this.tranCell(ltempb, "withdrawTimesForLast6Month",
								"M") + "</td>");

				// Builds a single cell from status and date pairs, each ended by a full-width
				// semicolon; for example, status text then 2012年3月5日 then "；".
				String ltempd = "";
				String ltempf = "";
				int j = 0;
				// Consumes ltempc one status item at a time, reading the first item and then
				// cutting through its "</item>".
				while (j <= 1000 && ltempc.indexOf("item") != -1) {//循环最多不超过1000次，防止死循环
					//取item里面的数据
					ltempd = ltempc.substring(
							ltempc.indexOf("<item>", 0),
							ltempc.indexOf("</item>", 0));
					ltempf = ltempf
							+ this.tranCell(ltempd, "status", "cardstatus")
							+ this.tranCell(ltempd, "infoDate", "D") + "；";
					ltempd = "";
					ltempc = ltempc.substring(ltempc.indexOf("</item>") + 7,
							ltempc.length());
					j = j + 1;
				}
				lislfour.append("<td>" + ltempf + "</td>");

				lislfour.append("<td>"
						+ this.tranCell(ltempb, "infoDate", "D")
						+ "</td></tr>");

				//月走势数据处理
				lislMonUse.append(this.tranCellTs(ltempb,
						"overdraftFor12Months", this.tranCell(ltempb,
								"creditcardNo", "")));
				lislMonConsume.append(this.tranCellTs(ltempb,
						"purchasePaymentFor12Months", this.tranCell(ltempb,
								"creditcardNo", "")));
				lislMonConsumeCount.append(this.tranCellTs(ltempb,
						"purchaseTimesFor12Months", this.tranCell(ltempb,
								"creditcardNo", "")));
				lislMonWithdraw.append(this.tranCellTs(ltempb,
						"withdrawAmountFor12Months", this.tranCell(ltempb,
								"creditcardNo", "")));
				lislMonWithdrawCount.append(this.tranCellTs(ltempb,
						"withdrawTimesFor12Months", this.tranCell(ltempb,
								"creditcardNo", "")));

				ltempb = "";
				// Removes the current card, including its "</item>", before the next pass.
				ltempa = ltempa.substring(ltempa.indexOf("</item>") + 7,
						ltempa.length());
				i = i + 1;
			}
			// Every table is closed, with a paragraph break after it, before the buffers are
			// joined.
			lislone.append("</table><p></p>");
			lisltwo.append("</table><p></p>");
			lislfour.append("</table><p></p>");
			lislMonUse.append("</table><p></p>");
			lislMonConsume.append("</table><p></p>");
			lislMonConsumeCount.append("</table><p></p>");
			lislMonWithdraw.append("</table><p></p>");
			lislMonWithdrawCount.append("</table><p></p>");

			// The output order is: details, credit amounts, transactions, then the five trend
			// tables.
			lstring.append(lislone);
			lstring.append(lisltwo);
			lstring.append(lislfour);
			lstring.append(lislMonUse);
			lstring.append(lislMonConsume);
			lstring.append(lislMonConsumeCount);
			lstring.append(lislMonWithdraw);
			lstring.append(lislMonWithdrawCount);

		} else {
			lstring.append("<center><h2>______________" + "银行信用信息（BCI）"
					+ "______________</h2></center>");
			lstring.append("<center><h3>___________________" + "信用卡明细信息"
					+ "___________________</h3></center>");
			lstring.append("无信用卡信息。");
		}
		return lstring.toString();

	}

	/**
	 * 获取贷款、贷款走势 返回支持Html的结果
	 * @param month 月份，格式为“201205”，不为空时生成表头
	 * @param tempStr 以分号分隔的12个月的值
	 * @param colname 首列显示的名称
	 * @return 返回HTML串
	 * @throws SQLException
	 */
	public String settwMonth(String month, String tempStr, String colname)
			throws SQLException {
		String lsTemp = "";
		int iyear = 0, imonth = 0;
		StringBuffer sbTemp = new StringBuffer("");
		//如果month参数不为空字符串，则通过给出月份生成表头，生成十二个月的列，
		//第一列为卡号，其后从给出月份开始逐月递减
		if (!"".equals(month)) {
			// month must be in yyyymm form; a non-numeric prefix throws NumberFormatException.
			iyear = Integer.parseInt(month.substring(0, 4));
			imonth = Integer.parseInt(month.substring(4, 6));
			lsTemp = "";
			if (imonth < 10) {
				lsTemp = "0" + imonth;
			} else {
				lsTemp = imonth + "";
			}

			//画表头
			for (int i = 0; i < 13; i++) {
				if (i == 0) {//如果是第一个格，为卡号
					sbTemp.append("<tr bgcolor=\"#C0C0C0\"><td>" + "卡号"
							+ "</td>");
				} else if (i == 12) {//如果是最后一个格，结束该行
					sbTemp.append("<td>" + iyear + lsTemp + "</td></tr>");

				} else {//其它月份
					sbTemp.append("<td>" + iyear + lsTemp + "</td>");
					imonth = imonth - 1;
					//如果减到0月，则月置为12，年减1
					if (imonth == 0) {
						imonth = 12;
						iyear = iyear - 1;
					}
					if (imonth < 10) {
						lsTemp = "0" + imonth;
					} else {
						lsTemp = imonth + "";
					}
				}
			}
		} else {
			//如果month参数为空字符串，则：生成一行，例如
			//[小额贷款,1,1,1,1,1,1,1,1,1,1,1,1]
			if (!"".equals(tempStr)) {
				String[] lsArray = new String[11];

				// Needs at least 12 entries. Extra entries are ignored, and fewer throw
				// ArrayIndexOutOfBoundsException.
				lsArray = tempStr.split(";");

				for (int i = 0; i < 13; i++) {
					if (i == 0) {//如果是第一个格，为卡号
						sbTemp.append("<tr><td>" + colname + "</td>");
					} else if (i == 12) {//如果是最后一个格，为最后一个值
						// Cell i shows entry i-1, so the twelfth cell shows entry 11. Each entry
						// is escaped before the sentinel check.
						lsTemp = escapeHtmlTags(lsArray[11]);

						if ("-999".equals(lsTemp) || "-999.0".equals(lsTemp)) {
							lsTemp = "未知";
						}
						sbTemp.append("<td>" + lsTemp + "</td></tr>");
					} else {//其它月份
						lsTemp = escapeHtmlTags(lsArray[i - 1]);
						if ("-999".equals(lsTemp) || "-999.0".equals(lsTemp)) {
							lsTemp = "未知";
						}
						sbTemp.append("<td>" + lsTemp + "</td>");

					}
				}
			}
		}
		return sbTemp.toString();
	}

	/**
	 * 用于将返回的贷款24个月还款走势值进行12个月数据转换，
	 *获取贷款、贷款走势 返回支持Html的结果
	 * @param month 月份，格式为“201205”，不为空时生成表头
	 * @param tempStr 以分号分隔的12个月的值
	 * @param colname 首列显示的名称
	 * @return 返回HTML串
	 * @throws SQLException
	 */
	public String settwMonthTTS(String month, String tempStr,
			String colname) throws SQLException {
		String lsTemp = "";
		int iyear = 0, imonth = 0;
		StringBuffer sbTemp = new StringBuffer("");
		//如果month参数不为空字符串，则通过给出月份生成表头，生成十二个月的列，
		//第一列为卡号，其后从给出月份开始逐月递减
		if (!"".equals(month)) {
			// The header logic matches settwMonth: a label cell followed by twelve yyyymm cells
			// counting back from month.
			iyear = Integer.parseInt(month.substring(0, 4));
			imonth = Integer.parseInt(month.substring(4, 6));
			lsTemp = "";
			if (imonth < 10) {
				lsTemp = "0" + imonth;
			} else {
				lsTemp = imonth + "";
			}

			for (int i = 0; i < 13; i++) {
				if (i == 0) {
					sbTemp.append("<tr bgcolor=\"#C0C0C0\"><td>" + "卡号"
							+ "</td>");
				} else if (i == 12) {
					sbTemp.append("<td>" + iyear + lsTemp + "</td></tr>");

				} else {
					sbTemp.append("<td>" + iyear + lsTemp + "</td>");
					imonth = imonth - 1;
					if (imonth == 0) {
						imonth = 12;
						iyear = iyear - 1;
					}
					if (imonth < 10) {
						lsTemp = "0" + imonth;
					} else {
						lsTemp = imonth + "";
					}
				}
			}
		} else {
			//如果month参数为空字符串，则：生成一行，例如
			//[小额贷款,1,1,1,1,1,1,1,1,1,1,1,1]
			if (!"".equals(tempStr)) {
				String[] lsArray = new String[11];

				// As in settwMonth, at least 12 semicolon-separated entries are required.
				lsArray = tempStr.split(";");

				for (int i = 0; i < 13; i++) {
					if (i == 0) {//如果是第一个格，为卡号
						sbTemp.append("<tr><td>" + colname + "</td>");
					} else if (i == 12) {//如果是最后一个格，为最后一个值
						lsTemp = escapeHtmlTags(lsArray[11]);

						// The sentinel becomes "未知" and "1" becomes "按时还款"; any other value is
						// shown as given.
						if ("-999".equals(lsTemp) || "-999.0".equals(lsTemp)) {
							lsTemp = "未知";
						} else if ("1".equals(lsTemp)) {
							lsTemp = "按时还款";
						} else if ("1".equals(lsTemp)) {
							lsTemp = "未按时还款";
						}
						sbTemp.append("<td>" + lsTemp + "</td></tr>");
					} else {//其它月份
						lsTemp = escapeHtmlTags(lsArray[i - 1]);
						if ("-999".equals(lsTemp) || "-999.0".equals(lsTemp)) {
							lsTemp = "未知";
						} else if ("1".equals(lsTemp)) {
							lsTemp = "按时还款";
						} else if ("1".equals(lsTemp)) {
							lsTemp = "未按时还款";
						}
						sbTemp.append("<td>" + lsTemp + "</td>");

					}
				}
			}
		}
		return sbTemp.toString();

	}

	/**
	 * 替换贷款部分
	 * @param pbaseInfo 个人报告原始串
	 * @return HTML形式的贷款信息
	 * @throws Exception
	 */
	public String getBankInfoAccount(String pbaseInfo) throws Exception {
		String ltempa = "";
		String ltempb = "";
		String ltempc = "";
		// Later lookups of loan fields stay inside the loanInfos section.
		if (pbaseInfo.indexOf("<loanInfos>") != -1) {
			ltempa = pbaseInfo.substring(pbaseInfo.indexOf("<loanInfos>"),
					pbaseInfo.indexOf("</loanInfos>"));
		}
		StringBuffer lstring = new StringBuffer("");
		//贷款明细信息
		StringBuffer lislone = new StringBuffer("");
		//贷款详细信息
		StringBuffer lisltwo = new StringBuffer("");
		//贷款逾期记录信息
		StringBuffer lislthree = new StringBuffer("");
		//贷款状态变动记录信息
		StringBuffer lislfour = new StringBuffer("");
		//贷款月走势信息
		StringBuffer lislMon = new StringBuffer("");
		//贷款前一年月走势信息
		StringBuffer lislbMon = new StringBuffer("");
		if (!"".equals(ltempa) && ltempa.indexOf("item") != -1) {
			lstring.append("<center><h3>____________________"
					+ "贷款明细信息" + "____________________</h3></center>");

			//贷款明细信息表格
			lislone.append("<table border=\"1\" width=\"100%\">");
			lislone.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"15%\">"
					+ "贷款账号" + "</td>");

			lislone.append("<td width=\"15%\">" + "贷款总额" + "</td>");
			lislone.append("<td width=\"15%\">" + "币种" + "</td>");
			lislone.append("<td width=\"15%\">" + "贷款项目" + "</td>");
			lislone.append("<td width=\"15%\">" + "担保方式" + "</td>");

			lislone.append("<td width=\"15%\">" + "还款周期" + "</td>");
			lislone.append("<td width=\"15%\">" + "还款方式" + "</td></tr>");

			//贷款详细表格
			lisltwo.append("<table border=\"1\" width=\"100%\">");
			lisltwo.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"15%\">"
					+ "贷款账号" + "</td>");

			lisltwo.append("<td width=\"15%\">" + "协定还款金额" + "</td>");
			lisltwo.append("<td width=\"15%\">" + "贷款发放日" + "</td>");
			lisltwo.append("<td width=\"15%\">" + "贷款到期日" + "</td>");
			lisltwo.append("<td width=\"15%\">" + "还款起始月份" + "</td>");
			lisltwo.append("<td width=\"15%\">" + "目前状态" + "</td>");
			lisltwo.append("<td width=\"15%\">" + "剩余期数" + "</td></tr>");

			//贷款逾期记录表格
			lislthree.append("<table border=\"1\" width=\"100%\">");
			lislthree.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"15%\">"
					+ "贷款账号" + "</td>");

			lislthree.append("<td width=\"15%\">" + "累计逾期次数" + "</td>");
			lislthree.append("<td width=\"15%\">" + "最近24个月最高连续逾期次数"
					+ "</td>");
			lislthree.append("<td width=\"15%\">" + "最近还款月份" + "</td>");
			lislthree.append("<td width=\"15%\">" + "当期贷款余额" + "</td>");
			lislthree.append("<td width=\"15%\">" + "当期实际还款金额" + "</td>");
			lislthree.append("<td width=\"15%\">" + "当前拖欠总金额" + "</td></tr>");

			//贷款状态信息表格
			lislfour.append("<table border=\"1\" width=\"100%\">");
			lislfour.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"15%\">"
					+ "贷款账号" + "</td>");

			lislfour.append("<td width=\"60%\">" + "贷款状态变动记录" + "</td>");
			lislfour.append("<td width=\"25%\">" + "信息获取日期" + "</td></tr>");

			//取得走势起始月份
			String ltempmon = ltempa.substring(ltempa.indexOf("firstMonth") + 12, ltempa
					.indexOf("firstMonth") + 18);

			lislMon.append("<center><h3>________________"
					+ "最近24个月贷款还款记录" + "________________</h3></center>");
			lislMon.append("<table border=\"1\" width=\"100%\">");

			// This header starts at firstMonth and covers the twelve months shown from the first
			// half of each 24-value list.
			lislMon.append(this.settwMonth(ltempmon, "", ""));

			String ltempmona = "";

			// The second header starts one year earlier in the same month. For example, 201205
			// gives a first header running 201205 to 201106 and a second running 201105 to 201006,
			// and these match the pstart "2" half.
			int minIyear =  Integer.parseInt(ltempmon.substring(0, 4))-1;
			ltempmona = ltempmon.substring(4, 6);

			lislbMon.append("<table border=\"1\" width=\"100%\">");
			lislbMon.append(this.settwMonth(minIyear+""+ltempmona, "", ""));

			int i = 0;
			// Unlike the other sections, the item test comes after the borrower cleanup, so it is
			// done inside the loop with a break.
			while (i <= 1000) {//循环最多不超过1000次，防止死循环
				// Each pass removes the first borrowers block (+12 skips "</borrowers>"), so
				// nested borrower items are not read as loans. Both tags must be present once the
				// text "borrowers" appears.
				if (ltempa.indexOf("borrowers") != -1) {
					//去除借款人数据
					String lstringa = ltempa.substring(0, ltempa
							.indexOf("<borrowers>"));
					String lstringb = ltempa.substring(ltempa
							.indexOf("</borrowers>") + 12, ltempa.length());
					ltempa = lstringa + lstringb;

				}

				System.out.println(ltempa);

				if (ltempa.indexOf("item") == -1) {
					break;
				}

				// Unlike the card version, ltempc keeps the closing "</historyStatus>" here. The
				// inner loop only reacts to item tags, so the result is the same.
				if (ltempa.indexOf("historyStatus") != -1
						&& ltempa.indexOf("<historyStatus>") < ltempa.indexOf("</item>")) {
					//取历史状态数据
					ltempc = ltempa.substring(
							ltempa.indexOf("<historyStatus>"),
							ltempa.indexOf("</historyStatus>") + 16);
					ltempb = "";
					//去除历史状态数据
					String lstringa = ltempa.substring(0, ltempa
							.indexOf("<historyStatus>"));
					String lstringb = ltempa.substring(ltempa
							.indexOf("</historyStatus>") + 16, ltempa.length());
					ltempa = lstringa + lstringb;

				}

				System.out.println("**" + ltempa.indexOf("<item>") + "**"
						+ ltempa.indexOf("</item>") + "**");
				//取item里面的数据
				ltempb = ltempa.substring(
						ltempa.indexOf("<item>", 0),
						ltempa.indexOf("</item>", 0));

				// "M" means no code lookup for the account number; only a -999 value would be
				// changed.
				lislone.append("<tr><td>"
						+ this.tranCell(ltempb, "accountNo", "M") + "</td>");
				lislone.append("<td>" + this.tranCell(ltempb, "amount", "M")
						+ "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "currency", "currency")
						+ "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "loanItem", "loanitem")
						+ "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "guaranteeMode",
								"guaranteemode") + "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "paymentPlan", "paymentplan")
						+ "</td>");
				lislone.append("<td>"
						+ this.tranCell(ltempb, "paymentMode", "paymentmode")
						+ "</td></tr>");

				lisltwo.append("<tr><td>"
						+ this.tranCell(ltempb, "accountNo", "M") + "</td>");
				lisltwo.append("<td>"
						+ this.tranCell(ltempb, "installmentPlan", "M")
						+ "</td>");
				lisltwo.append("<td>"
						+ this.tranCell(ltempb, "openDate", "D") + "</td>");
				lisltwo.append("<td>"
						+ this.tranCell(ltempb, "maturityDate", "D")
						+ "</td>");
				lisltwo.append("<td>"
						+ this.tranCell(ltempb, "paymentBeginDate", "D")
						+ "</td>");
				lisltwo.append("<td>"
						+ this.tranCell(ltempb, "status", "accountstatus")
						+ "</td>");
				lisltwo.append("<td>"
						+ this.tranCell(ltempb, "remainTerms", "M")
						+ "</td></tr>");

				lislthree.append("<tr><td>"
						+ this.tranCell(ltempb, "accountNo", "M") + "</td>");
				lislthree.append("<td>"
						+ this.tranCell(ltempb, "arrearTimesCount", "M")
						+ "</td>");
				lislthree.append("<td>"
						+ this.tranCell(ltempb, "arrearTimesCountOfContinuous",
								"M") + "</td>");
				lislthree.append("<td>"
						+ this.tranCell(ltempb, "lastPaymentMonth", "D")
						+ "</td>");
				lislthree.append("<td>"
						+ this.tranCell(ltempb, "balanceLastTerm", "M")
						+ "</td>");
				lislthree.append("<td>"
						+ this.tranCell(ltempb, "realPaymentAmountLastTerm",
								"M") + "</td>");
				lislthree.append("<td>"
						+ this.tranCell(ltempb, "arrearAmountLastTerm", "M")
						+ "</td></tr>");

				//加入数据库基本信息中当前拖欠总金额
				double ltotalsum = 0;
				try {
					ltotalsum = ltotalsum
							+ DataConvert.toDouble(this.tranCell(ltempb,
									"arrearAmountLastTerm", "M"));

				} catch (Exception e) {
					//无法转换为数值时按0处理
				}
				// One row is written per loan. The account number is quoted and escaped, and the
				// amount is written as an unquoted number.
				this.Sqlca
						.executeSQL("insert into CCFPY_LOANDETAILINFO(RefID,BUSINESSNUMBER,CURRENTOVERDUESUM) values('"
								+ escapeSql(sRefID)
								+ "','"
								+ escapeSql(this.tranCell(ltempb, "accountNo", "M"))
								+ "',"
								+ ltotalsum+")");

				String ltempd = "";
				String ltempf = "";
				int j = 0;
				// Writes one row per status entry, each repeating the account number, so a loan
				// without status history adds no row here.
				while (j <= 1000 && ltempc.indexOf("item") != -1) {//循环最多不超过1000次，防止死循环
					//取item里面的数据
					ltempd = ltempc.substring(
							ltempc.indexOf("<item>", 0),
							ltempc.indexOf("</item>", 0));

					lislfour.append("<tr><td>"
							+ this.tranCell(ltempb, "accountNo", "M")
							+ "</td>");
					lislfour.append("<td>"
							+ this.tranCell(ltempd, "status", "accountstatus")
							+ "</td>");
					lislfour.append("<td>"
							+ this.tranCell(ltempd, "infoDate", "D")
							+ "</td></tr>");

					ltempd = "";
					ltempc = ltempc.substring(ltempc.indexOf("</item>") + 7,
							ltempc.length());
					j = j + 1;
				}

				//贷款月走势处理
				lislMon.append(this.tranCellTTs(ltempb,
						"paymentForLast24Month", this.tranCell(ltempb,
								"accountNo", ""), "1"));
				lislbMon.append(this.tranCellTTs(ltempb,
						"paymentForLast24Month", this.tranCell(ltempb,
								"accountNo", ""), "2"));
				ltempb = "";

				// Drops the processed loan so the next pass starts at the following item.
				ltempa = ltempa.substring(ltempa.indexOf("</item>") + 7,
						ltempa.length());
				i = i + 1;

			}

			lislone.append("</table><p></p>");
			lisltwo.append("</table><p></p>");
			lislthree.append("</table><p></p>");
			lislfour.append("</table><p></p>");
			// No paragraph break is added here, so the earlier-year table follows directly under
			// the first trend table.
			lislMon.append("</table>");
			lislbMon.append("</table><p></p>");

			lstring.append(lislone);
			lstring.append(lisltwo);
			lstring.append(lislthree);
			lstring.append(lislfour);
			lstring.append(lislMon);
			lstring.append(lislbMon);

		} else {
			lstring.append("<center><h3>____________________"
					+ "贷款明细信息" + "____________________</h3></center>");
			lstring.append("无贷款信息。");
		}

		return lstring.toString();

	}

	/**
	 * 替换特别信息部分
	 * @param pspeInfo 个人报告原始串
	 * @return HTML形式的特别信息
	 * @throws SQLException
	 */
	public String getSpeInfo(String pspeInfo) throws SQLException {
		String ltempa = "";
		//截取specialInfo节点之间的内容
		if (pspeInfo.indexOf("specialInfo") != -1) {
			ltempa = pspeInfo.substring(pspeInfo.indexOf("<specialInfo"),
					pspeInfo.indexOf("</specialInfo>"));
		}
		StringBuffer lstring = new StringBuffer("");
		if (!"".equals(ltempa) && ltempa.indexOf("item") != -1) {
			lstring.append("<center><h2>____________________"
					+ "特别信息（SI）" + "____________________</h2></center>");

			lstring.append("<table border=\"1\" width=\"100%\">");
			lstring.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"20%\">"
					+ "信息来源部门" + "</td>");
			lstring.append("<td width=\"20%\">" + "特别信息内容" + "</td>");
			lstring.append("<td width=\"60%\">" + "信息获取日期" + "</td></tr>");
			int i = 0;
			// tranCell reads from the whole remaining section, so each pass renders the first item
			// still left.
			while (i <= 1000 && ltempa.indexOf("item") != -1) {//循环最多不超过1000次，防止死循环
				//取item里面的数据

				lstring.append("<tr><td>"
						+ this.tranCell(ltempa, "infoDepartment", "")
						+ "</td>");
				lstring.append("<td>"
						+ this.tranCell(ltempa, "content", "") + "</td>");
				lstring.append("<td>"
						+ this.tranCell(ltempa, "infoDate", "D")
						+ "</td></tr>");

				// Removes the rendered item so the next pass reads the following one.
				ltempa = ltempa.substring(ltempa.indexOf("</item>") + 7,
						ltempa.length());
				i = i + 1;
			}
			lstring.append("</table><p></p>");
		} else {
			lstring.append("<center><h2>____________________"
					+ "特别信息（SI）" + "____________________</h2></center>");
			lstring.append("无特别信息。");
		}
		return lstring.toString();
	}

	/**
	 * 替换查询记录部分
	 * @param pspeInfo 个人报告原始串
	 * @return HTML形式的查询记录
	 * @throws SQLException
	 */
	public String gethistoryQueryInfo(String pspeInfo) throws SQLException {
		String ltempa = "";
		//截取historyQueryInfo节点之间的内容
		if (pspeInfo.indexOf("historyQueryInfo") != -1) {
			// As in getSpeInfo, the slice needs both the start and end tag text.
			ltempa = pspeInfo.substring(pspeInfo.indexOf("<historyQueryInfo"),
					pspeInfo.indexOf("</historyQueryInfo>"));
		}
		StringBuffer lstring = new StringBuffer("");
		if (!"".equals(ltempa) && ltempa.indexOf("item") != -1) {
			lstring.append("<center><h2>____________________"
					+ "近两年查询记录（IR）" + "____________________</h2></center>");
			lstring.append("<table border=\"1\" width=\"100%\">");
			lstring.append("<tr bgcolor=\"#C0C0C0\"><td  width=\"20%\">"
					+ "查询时间" + "</td>");
			lstring.append("<td width=\"20%\">" + "查询单位" + "</td>");
			lstring.append("<td width=\"60%\">" + "查询原因" + "</td></tr>");
			int i = 0;
			while (i <= 1000 && ltempa.indexOf("item") != -1) {//循环最多不超过1000次，防止死循环
				//取item里面的数据

				lstring.append("<tr><td>"
						+ this.tranCell(ltempa, "queryDate", "D") + "</td>");
				// Only "-1" counts as another unit's query; every other value, including "未知", is
				// labelled as this unit's.
				String lstempc = this.tranCell(ltempa, "unit", "");
				if ("-1".equals(lstempc)) {
					lstempc = "非本单位查询记录";
				} else {
					lstempc = "本单位查询记录";
				}
				lstring.append("<td>" + lstempc + "</td>");

				lstring.append("<td>"
						+ this.tranCell(ltempa, "queryReason", "queryreasonid")
						+ "</td></tr>");

				try {
					// Turns the formatted date back into slashes; for example, "2012年3月5日" becomes
					// "2012/3/5/". It is passed through the database's to_date and to_char with
					// the yyyy/mm/dd pattern. Any failure of the insert is caught, so rendering
					// continues.
					this.Sqlca
					.executeSQL("insert into CCFPY_QUERYRECORD(RefID,QUERYDATE,QUERYPERSON,QUERYREASON) values('"
							+ escapeSql(sRefID)
							+ "',to_char(to_date('"
							+ escapeSql(this.tranCell(ltempa, "queryDate", "D").replace("年", "/").replace("月", "/").replace("日", "/"))
							+ "','yyyy/mm/dd'),'yyyy/mm/dd'),'"
							+ escapeSql(lstempc)
							+ "','"
							+ escapeSql(this.tranCell(ltempa, "queryReason", "queryreasonid"))
							+ "')");
				} catch (Exception e) {
					//写入查询记录失败时忽略
				}

				// Advances to the next query record by cutting through the first "</item>".
				ltempa = ltempa.substring(ltempa.indexOf("</item>") + 7,
						ltempa.length());
				i = i + 1;

			}
			lstring.append("</table><p></p>");

		} else {
			lstring.append("<center><h2>____________________"
					+ "近两年查询记录（IR）" + "____________________</h2></center>");
			lstring.append("无近两年查询记录。");
		}
		// The returned HTML is either the query table or the "无近两年查询记录" notice under the same
		// heading.
		return lstring.toString();
	}
}
