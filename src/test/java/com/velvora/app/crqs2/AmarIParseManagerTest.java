/*
 * Tests AmarIParseManager on one sample GBK XML credit report read once before the tests. Each
 * test gives the report a fresh report number through report() and sn(), so stored rows don't
 * collide. The report is printed to HTML in the default and SPD styles, converted to PDF, and
 * stored in the ICRP tables from files or from a message string. It is stored from single and
 * batch answer files and printed back from the stored rows. Failed answers, repeated stores,
 * over-long values, a batch split across reads, Chinese names, vehicles and settled loans are each
 * checked through the output files or queries on the iCR data source.
 */
package com.velvora.app.crqs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.velvora.are.ARE;

public class AmarIParseManagerTest {
	private static final Charset GBK = Charset.forName("GBK");
	private static final File DIR = new File("target/crqs2");
	private static String xml;

	@BeforeClass
	public static void readReport() throws Exception {
		DIR.mkdirs();
		// The text is kept decoded so tests can edit it with String.replace before writing a GBK
		// copy.
		xml = new String(Files.readAllBytes(new File("src/test/resources/crqs2/report.xml").toPath()), GBK);
	}

	/** The test report under a report number of its own (the first six characters name the monthly tables). */
	private static File report(String name, String sn, String body) throws Exception {
		File f = new File(DIR, name);
		// Every occurrence of the sample's report number is replaced, and a body that no longer
		// holds it is written unchanged.
		Files.write(f.toPath(), body.replace("202405010000000001", sn).getBytes(GBK));
		return f;
	}

	private static String sn() {
		// The nanoTime suffix gives each call a distinct number, so rows from one test and from
		// earlier runs don't clash.
		return "202405" + System.nanoTime();
	}

	/** HTML is written in the platform encoding (FileProcessHandler), GBK on the bank's machines. */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), Charset.defaultCharset());
	}

	private static String one(String sql) throws Exception {
		// The data source is the one named by the iCR_dataSource property, which is where the
		// manager stores its rows.
		try (Connection c = ARE.getDBConnection(ARE.getProperty("iCR_dataSource")); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void printsReportAsHtmlInEachStyle() throws Exception {
		AmarIParseManager m = new AmarIParseManager();
		File src = report("html.xml", sn(), xml);
		File[] out = { new File(DIR, "r1.html"), new File(DIR, "r2.html"), new File(DIR, "r3.html") };
		// Old outputs are deleted so the reads below can't pass on files left by an earlier run.
		for (File f : out) f.delete();
		assertTrue(m.parseHTMLFileByFile(src.getPath(), out[0].getPath()));
		assertTrue(m.parseHTMLFileByFile_spd(src.getPath(), out[1].getPath()));
		// The extra arguments are an entry user's code and name, which only this print shows.
		assertTrue(m.parseHTMLFileByFile_spd(src.getPath(), out[2].getPath(), "ENTRY01", "Entry User"));
		String[] html = { read(out[0]), read(out[1]), read(out[2]) };
		for (String h : html) {
			assertTrue(h.contains("Zhang San"));
			assertTrue(h.contains("110101199001010011"));
			assertTrue(h.contains("Bank B"));
		}
		// The default and SPD styles must produce different pages from the same report.
		assertFalse(html[0].equals(html[1]));
		assertTrue(html[2].contains("Entry User"));
		assertFalse(html[1].contains("Entry User"));
	}

	@Test
	public void convertsReportToPdfAndDropsTheHtml() throws Exception {
		File src = report("pdf.xml", sn(), xml);
		File pdf = new File(DIR, "r.pdf");
		pdf.delete();
		assertTrue(new AmarIParseManager().downloadPDFbyFiles(src, pdf.getPath()));
		byte[] b = Files.readAllBytes(pdf.toPath());
		// A PDF file starts with the four ASCII bytes %PDF.
		assertEquals("%PDF", new String(b, 0, 4, "US-ASCII"));
		com.lowagie.text.pdf.PdfReader r = new com.lowagie.text.pdf.PdfReader(b);
		String page1 = new com.lowagie.text.pdf.parser.PdfTextExtractor(r).getTextFromPage(1);
		assertTrue(page1.contains("Zhang San"));
		assertFalse(page1.contains("border-collapse")); // the page's style sheet (after </head>) styles, not prints
		// The HTML made on the way to the PDF is not left beside it.
		assertFalse(new File(DIR, "r.html").exists());
	}

	@Test
	public void storesReportInIcrpTablesAndPrintsItBackFromThem() throws Exception {
		String sn = sn();
		File src = report("single.xml", sn, xml);
		assertTrue(new AmarIParseManager().saveXMLByList(Arrays.asList(src), "single"));
		assertEquals("Zhang San", one("select Name from ICRP_ReportMainInfo202405 where ReportSN = '" + sn + "'"));
		assertEquals("500000", one("select CreditLimitAmount from ICRP_loan_CI where ReportSN = '" + sn + "'"));
		// Main info goes to the 202405 monthly table, while the loan credit info and overdue
		// months go to tables without a month suffix.
		assertEquals("2023.03", one("select Month from ICRP_loan_ODR where ReportSN = '" + sn + "'"));
		// The file name repeats across runs, so the newest status row is read, and ComNum 1 counts
		// the one stored report.
		assertEquals("1", one("select ComNum from ICRP_ReportStatus202405 where FileName = 'single.xml' order by CreateDate desc"));

		File html = new File(DIR, "db.html");
		html.delete();
		// The page is printed from the rows stored above, found by the report number alone.
		assertTrue(new AmarIParseManager().parseHTMLFileBySQL(sn, html.getPath()));
		assertTrue(read(html).contains("Bank B"));
	}

	@Test
	public void storesEachRecordOfABatchAnswerFile() throws Exception {
		String sn1 = sn(), sn2 = sn();
		// One record runs from <ReportMessage> up to, but not including, the single answer's
		// closing tag, so it can be wrapped in batch elements.
		String rec = xml.substring(xml.indexOf("<ReportMessage>"), xml.indexOf("</SingleQueryResultMessage0009>"));
		String body = "<CFX><HEAD><MsgID>B1</MsgID></HEAD><MSG>"
				+ "<BatchQueryResultMessage1009><ResultCode>90000</ResultCode>" + rec.replace("202405010000000001", sn1) + "</BatchQueryResultMessage1009>"
				+ "<BatchQueryResultMessage1009><ResultCode>90000</ResultCode>" + rec.replace("202405010000000001", sn2) + "</BatchQueryResultMessage1009>"
				+ "</MSG></CFX>";
		// Whitespace between tags is removed, and since both numbers are already in the body,
		// report() changes nothing else.
		File src = report("batch.xml", sn1, body.replaceAll(">\\s+<", "><"));
		assertTrue(new AmarIParseManager().saveXMLByList(Arrays.asList(src), "batch"));
		assertEquals("2", one("select count(*) from ICRP_ReportMainInfo202405 where ReportSN in ('" + sn1 + "','" + sn2 + "')"));
		assertEquals("Acme Ltd", one("select Organname from ICRP_AccFund where ReportSN = '" + sn2 + "'"));
	}

	@Test
	public void recordsAFailedAnswerAsAnErrorAndSkipsAStoredReport() throws Exception {
		String name = "err" + System.nanoTime() + ".xml";
		File err = report(name, sn(), "<CFX><HEAD><MsgID>E1</MsgID></HEAD><MSG><MsgReturn9005><Result>10001</Result>"
				+ "<Information>no such person</Information></MsgReturn9005></MSG></CFX>"); // a code not in ICommonInfo is stored as 00000
		AmarIParseManager m = new AmarIParseManager();
		m.saveXMLByList(Arrays.asList(err), "single");
		assertEquals("00000", one("select ResultCode from ICRP_ErrorInfo where FileName = '" + name + "'"));
		// A failed answer stores no report, so its status row counts zero.
		assertEquals("0", one("select ComNum from ICRP_ReportStatus where FileName = '" + name + "'"));

		String sn = sn();
		File src = report("twice.xml", sn, xml);
		assertTrue(m.saveXMLByList(Arrays.asList(src), "single"));
		assertTrue(m.saveXMLByList(Arrays.asList(src), "single"));
		// The second store of the same file still returns true but adds no second ICRP_Loan row.
		assertEquals("1", one("select count(*) from ICRP_Loan where ReportSN = '" + sn + "'"));
	}

	@Test
	public void storesAReportGivenAsAMessageOnceAndABrokenOneNotAtAll() throws Exception {
		String sn = sn();
		String msg = xml.replace("202405010000000001", sn);
		assertTrue(new AmarIParseManager().saveXMLByMsg(msg, "single"));
		// A message has no file, so FileName stays null on its main row.
		assertEquals("1", one("select count(*) from ICRP_ReportMainInfo where ReportSN = '" + sn + "' and FileName is null"));
		assertEquals("500000", one("select CreditLimitAmount from ICRP_loan_CI where ReportSN = '" + sn + "'"));

		String bad = sn();
		String longName = "Zhang San" + new String(new char[80]).replace('\0', 'x'); // longer than ICRP_ReportMainInfo.Name
		assertFalse(new AmarIParseManager().saveXMLByMsg(xml.replace("202405010000000001", bad).replace("Zhang San", longName), "single"));
		assertEquals("0", one("select count(*) from ICRP_loan_CI where ReportSN = '" + bad + "'"));
		// Neither table keeps a row for the refused report, so no part of it stays stored.
		assertEquals("0", one("select count(*) from ICRP_ReportMainInfo where ReportSN = '" + bad + "'"));
	}

	@Test
	public void storesANameThatABatchAnswerFileSplitsBetweenTwoReads() throws Exception {
		String rec = xml.substring(xml.indexOf("<ReportMessage>"), xml.indexOf("</SingleQueryResultMessage0009>")).replaceAll(">\\s+<", "><");
		String[] sns = { sn(), sn(), sn(), sn() };
		StringBuilder recs = new StringBuilder();
		for (String s : sns)
			recs.append("<BatchQueryResultMessage1009><ResultCode>90000</ResultCode>").append(rec.replace("202405010000000001", s)).append("</BatchQueryResultMessage1009>");
		// The head ends inside Reserve, so the padding lands there and shifts the records without
		// changing them.
		String head = "<CFX><HEAD><MsgID>B2</MsgID><Reserve>";
		String tail = "</Reserve></HEAD><MSG>" + recs + "</MSG></CFX>";
		// the file is read in pieces of ByteFragment characters: the second piece ends after the last record's "Zhang "
		int pad = 2 * Integer.parseInt(ARE.getProperty("ByteFragment")) - head.length() - tail.lastIndexOf("Zhang San") - "Zhang ".length();
		File src = report("batchsplit.xml", sns[0], head + new String(new char[pad]).replace('\0', 'x') + tail);
		assertTrue(new AmarIParseManager().saveXMLByList(Arrays.asList(src), "batch"));
		// sns[3] is the last record, whose name the split cuts in two.
		assertEquals("Zhang San", one("select Name from ICRP_ReportMainInfo202405 where ReportSN = '" + sns[3] + "'"));
	}

	@Test
	public void storesAndPrintsAChineseNameOfAGbkReport() throws Exception {
		// The name is written in Unicode escapes so the encoding of the source file doesn't
		// matter.
		String name = "\u5f20\u4e09";
		String sn = sn();
		assertTrue(new AmarIParseManager().saveXMLByMsg(xml.replace("202405010000000001", sn).replace("Zhang San", name), "single"));
		// The name reads back unchanged, so it survived GBK decoding and storage.
		assertEquals(name, one("select Name from ICRP_ReportMainInfo where ReportSN = '" + sn + "'"));

		File src = report("gbk.xml", sn(), xml.replace("Zhang San", name));
		File html = new File(DIR, "gbk.html");
		html.delete();
		assertTrue(new AmarIParseManager().parseHTMLFileByFile(src.getPath(), html.getPath()));
		assertTrue(read(html).contains(name));
	}

	@Test
	public void printsAVehiclesPlateUnderThePlateHeading() throws Exception {
		// A Vehicle element is inserted as the first child of PublicInfo.
		File src = report("car.xml", sn(), xml.replace("<PublicInfo>", "<PublicInfo><Vehicle><EngineCode>ENG123</EngineCode><LicenseCode>PLATE9</LicenseCode></Vehicle>"));
		File html = new File(DIR, "car.html");
		html.delete();
		assertTrue(new AmarIParseManager().parseHTMLFileByFile(src.getPath(), html.getPath()));
		String h = read(html);
		// The plate must appear, and it must come before the engine code.
		assertTrue(h.indexOf("PLATE9") > 0 && h.indexOf("PLATE9") < h.indexOf("ENG123"));
	}

	@Test
	public void printsTheSpecialTradesOfASettledLoanInsideATable() throws Exception {
		// The loan whose Cue ends in Bank B gets state 3 with a text part and one SpecialTrade of
		// type T1, and any Latest5YearOverdueRecord matches are removed.
		String body = xml.replace("Bank B</Cue><State>1</State>", "Bank B</Cue><State>3|\u7ed3\u6e05</State><SpecialTrade><Type>T1</Type></SpecialTrade>")
				.replaceAll("<Latest5YearOverdueRecord>.*</Latest5YearOverdueRecord>", "");
		File html = new File(DIR, "settled.html");
		html.delete();
		// The properties map is shared by later parses, so prMode is restored in finally even when
		// the print fails.
		java.util.Map<String, String> p = com.velvora.app.crqs2.tool.LoadParse.getInstance().getProperties("IParseHTMLProperties");
		String mode = p.put("prMode", "3"); // the SPD print takes its settled-loan rules only in mode 3
		try {
			assertTrue(new AmarIParseManager().parseHTMLFileByFile_spd(report("settled.xml", sn(), body).getPath(), html.getPath()));
		} finally {
			p.put("prMode", mode);
		}
		String h = read(html);
		// The check is limited to the Loan element, up to the first </div> after it.
		h = h.substring(h.indexOf("id=\"Loan\""), h.indexOf("</div>", h.indexOf("id=\"Loan\"")));
		int t = h.indexOf("T1");
		// T1 sits inside a table when the last <table before it comes after the last </table>
		// before it and a </table> follows it.
		assertTrue(t > 0 && h.lastIndexOf("<table", t) > h.lastIndexOf("</table>", t) && h.indexOf("</table>", t) > t);
	}
}
