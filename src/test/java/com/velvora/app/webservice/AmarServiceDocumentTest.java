/*
 * Parses a scoring-model service envelope with its generated XML types, reads typed attributes and
 * repeated children, changes two attributes, and checks that the written XML holds the changes and
 * still validates.
 */
package com.velvora.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 005: the scoring-model service envelope parses, reads, changes and writes back through its compiled type system. */
public class AmarServiceDocumentTest {
	@Test
	public void roundTrip() throws Exception {
		// Score is read as a double, ParamLengh and MessageNumber as ints, and ResultType as an
		// enum constant.
		AmarServiceDocument doc = AmarServiceDocument.Factory.parse(
				"<AmarService ModelCode=\"M01\" QueryUnit=\"U1\" ResultType=\"XML\" Score=\"61.5\">"
						+ "<InputParam><ParamName>Age</ParamName><ParamValue>35</ParamValue><ParamLengh>3</ParamLengh></InputParam>"
						+ "<Message MessageNumber=\"7\"><Title>t</Title></Message></AmarService>");
		AmarServiceDocument.AmarService as = doc.getAmarService();
		assertEquals("M01", as.getModelCode());
		assertEquals(AmarServiceDocument.AmarService.ResultType.XML, as.getResultType());
		assertEquals(61.5, as.getScore(), 0);
		assertEquals(3, as.getInputParamArray(0).getParamLengh());
		assertEquals(7, as.getMessageArray(0).getMessageNumber());
		// Status is not in the parsed input, so this adds the attribute.
		as.setStatus(1);
		as.setResultType(AmarServiceDocument.AmarService.ResultType.PDF);
		String xml = doc.xmlText();
		// The XML text is the message, so a failure shows the whole document.
		assertTrue(xml, xml.contains("Status=\"1\"") && xml.contains("ResultType=\"PDF\""));
		// Validates the changed document against its schema types, not just the parsed input.
		assertTrue(doc.validate());
	}
}
