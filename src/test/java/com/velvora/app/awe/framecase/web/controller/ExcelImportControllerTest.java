/*
 * Builds an .xlsx workbook in memory with a header row and one data row, uploads it as the
 * multipart part file, and checks the JSON rows. It also checks that a .csv upload is refused.
 */
package com.velvora.app.awe.framecase.web.controller;

import static com.velvora.app.awe.AweTestSupport.mvc;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayOutputStream;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/** Showcase .xlsx import: the uploaded sheet comes back as JSON rows; other file types are refused. */
public class ExcelImportControllerTest {
	private String upload(String name, byte[] content) throws Exception {
		// No content type is given, so the file name and bytes are all that tell the files apart.
		return mvc().perform(multipart("/case/excel/uploadAndparse.serv").file(new MockMultipartFile("file", name, null, content)))
				.andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
	}

	@Test
	public void parsesSheetRows() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			XSSFSheet sheet = wb.createSheet("s");
			sheet.createRow(0).createCell(0).setCellValue("name");
			sheet.getRow(0).createCell(1).setCellValue("amount");
			sheet.createRow(1).createCell(0).setCellValue("Ann");
			// A numeric cell, so the answer must carry 12.5 as read from a number.
			sheet.getRow(1).createCell(1).setCellValue(12.5);
			wb.write(out);
		}
		String answer = upload("a.xlsx", out.toByteArray());
		// Cells are keyed by column index, so Ann is under "0"; responseCode 0 marks success.
		assertTrue(answer, answer.contains("\"0\":\"Ann\"") && answer.contains("12.5") && answer.contains("\"responseCode\":\"0\""));
		// The non-xlsx file gets the refusal text inside the answer.
		assertTrue(upload("a.csv", "x".getBytes()).contains("只支持xlsx文件格式"));
	}
}
