/*
 * Subclasses fix the report type and call the protected parse, which walks every table once,
 * feeding both colon-style and header-row fields while keeping all rows. parseDetail is instance
 * state that each parse overwrites.
 */
package com.velvora.app.crq;

import com.velvora.app.crq.report.CreditReport;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;

/**
 * 信用报告解析器：把HTML信用报告解析为标准格式(CreditReport)。
 * 各表格逐行取单元格文本；"项目：值"形式的单元格记为字段，首行为标题、下一行为值的表格按列记为字段。
 * 解析结果由 getParseDetail() 给出："SUCCESS" 或出错原因。
 */
public abstract class CRQParser {
	protected String parseDetail = "";

	public abstract CreditReport parse(String html);

	public String getParseDetail() {
		return parseDetail;
	}

	//解析为报告类型 sType 的信用报告，报告编号缺失时记为解析失败
	protected CreditReport parse(String html, String sType) {
		CreditReport report = new CreditReport(sType);
		try {
			NodeList tables = Parser.createParser(html, "GBK").extractAllNodesThatMatch(new TagNameFilter("TABLE"));
			for (int i = 0; i < tables.size(); i++) {
				List<String[]> rows = new ArrayList<String[]>();
				for (TableRow row : ((TableTag) tables.elementAt(i)).getRows()) {
					TableColumn[] cols = row.getColumns();
					String[] cells = new String[cols.length];
					for (int j = 0; j < cols.length; j++) {
						cells[j] = cols[j].toPlainTextString().replace("&nbsp;", " ").trim();
						// Only the full-width colon splits, and only when text precedes it; a
						// later cell with the same label overwrites the earlier one, e.g.
						// "报告编号：A1" sets 报告编号 to A1.
						int k = cells[j].indexOf('：');
						if (k > 0) report.setField(cells[j].substring(0, k).trim(), cells[j].substring(k + 1).trim());
					}
					rows.add(cells);
				}
				// Header pairing uses only rows 0 and 1, and a label already set by a colon cell
				// keeps its value.
				if (rows.size() > 1 && rows.get(0).length == rows.get(1).length)
					for (int j = 0; j < rows.get(0).length; j++)
						if (rows.get(0)[j].length() > 0 && report.getField(rows.get(0)[j]) == null)
							report.setField(rows.get(0)[j], rows.get(1)[j]);
				report.addTable(rows);
			}
		} catch (Exception e) {
			// Tables read before the failure stay in the returned report, so callers must check
			// parseDetail, not the result.
			parseDetail = "HTML解析出错：" + e.getMessage();
			return report;
		}
		parseDetail = report.getReportNo() == null || report.getReportNo().length() == 0 ? "未找到报告编号" : "SUCCESS";
		return report;
	}
}
