/*
 * Builds small Word documents in temporary files with Apache POI, parses them with
 * WordDocumentParser, and checks the fields it extracts. Each test fills tables through row,
 * writes and closes the document, then parses its path.
 */
package com.seldetia.dspc.word.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.Test;

import com.seldetia.dspc.word.parser.entity.ReportWord;

/** Credit-report Word files: the queried person and the querying institution/operator are read from the report-info table. */
public class WordDocumentParserTest {

	/**
	 * Writes the texts into the row's cells from left to right, reusing existing cells and
	 * appending new ones when the row is shorter. A one-cell row given one text just overwrites
	 * cell 0, and surplus existing cells keep their empty text.
	 */
	static void row(XWPFTableRow r, String... texts) {
		for (int i = 0; i < texts.length; i++) (i < r.getTableCells().size() ? r.getCell(i) : r.addNewTableCell()).setText(texts[i]);
	}

	@Test
	public void reportInfoOfADocxReport() throws Exception {
		File f = File.createTempFile("report", ".docx");
		// Both resources close before parse runs, so the parser reads a complete, flushed file.
		try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(f)) {
			XWPFTable info = doc.createTable(2, 5);
			row(info.getRow(0), "被查询者姓名", "被查询者证件类型", "被查询者证件号码", "查询操作员", "查询原因");
			// The operator cell holds two values joined by a slash; the assertions below expect
			// the text before the slash as the organization and the text after it as the operator.
			row(info.getRow(1), "Li Si", "身份证", "110101199003070012", "BankA/op01", "贷款审批");
			// A second table follows the info table, so the parser must pick out the right table
			// rather than take the only one.
			row(doc.createTable(1, 1).getRow(0), "报告说明");
			doc.write(out);
		}
		ReportWord rw = WordDocumentParser.parse(f.getPath());
		assertEquals("Li Si", rw.getWhoWasChecked());
		assertEquals("110101199003070012", rw.getIDNum());
		assertEquals("BankA", rw.getOrganization());
		assertEquals("op01", rw.getOperator());
		// A path with no file behind it gives null, not an exception.
		assertNull(WordDocumentParser.parse(f.getPath() + ".missing"));
	}

	@Test
	public void aLoanEntryWithItsDetailTableIsReadOnce() throws Exception {
		File f = File.createTempFile("report", ".docx");
		try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(f)) {
			doc.createParagraph();
			XWPFTable loans = doc.createTable(2, 1);
			row(loans.getRow(0), "贷款");
			row(loans.getRow(1), "1.2012年3月5日X银行“X分行”发放的100,000元（人民币）个人消费贷款，业务号X123，保证，5%，2032年3月5日到期");
			// Nests an empty table inside the entry's cell as its detail table; the assertion
			// expects that entry to be counted once, not again for the nested table.
			loans.getRow(1).getCell(0).getCTTc().addNewTbl().addNewTr().addNewTc().addNewP();
			doc.write(out);
		}
		assertEquals(1, WordDocumentParser.parse(f.getPath()).getLoans().size());
	}
}
