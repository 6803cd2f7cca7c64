/*
 * Covers three model-service messages. Each one is parsed from a string, a typed value is read
 * from its first DataList row, an element the input lacked is set, and the written XML is checked
 * for it.
 */
package com.velvora.app.webservice.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 001, 002, 004: the model-service messages parse, read, change and write back through their compiled type systems. */
public class ModelMessagesTest {
	@Test
	public void modelParaRoundTrip() throws Exception {
		ModelParaDocument doc = ModelParaDocument.Factory.parse("<ModelPara><DataList><SerialNo>S1</SerialNo><ModelCode>M01</ModelCode>"
				+ "<ParamName>Age</ParamName><AttrList><Attr index=\"2\" value=\"x\"/></AttrList></DataList></ModelPara>");
		// DataList repeats, so rows are read by index; 0 is the first.
		ModelParaDocument.ModelPara.DataList row = doc.getModelPara().getDataListArray(0);
		assertEquals("M01", row.getModelCode());
		// The index attribute is read as an int, giving 2 for index="2".
		assertEquals(2, row.getAttrList().getAttrArray(0).getIndex());
		// ParamDesc is not in the input, so the setter adds the element and the check below finds
		// it.
		row.setParamDesc("age in years");
		assertTrue(doc.xmlText().contains("<ParamDesc>age in years</ParamDesc>"));
		// Only this message is also validated after the change.
		assertTrue(doc.validate());
	}

	@Test
	public void errorCodeRoundTrip() throws Exception {
		// MessageNumber is read as an int, giving 12.
		ErrorCodeDocument doc = ErrorCodeDocument.Factory.parse("<ErrorCode><DataList><MessageNumber>12</MessageNumber><Title>t</Title></DataList></ErrorCode>");
		assertEquals(12, doc.getErrorCode().getDataListArray(0).getMessageNumber());
		doc.getErrorCode().getDataListArray(0).setResolution("retry");
		assertTrue(doc.xmlText().contains("<Resolution>retry</Resolution>"));
	}

	@Test
	public void modelCataRoundTrip() throws Exception {
		// ModelName is read as a string; ModelDesc is then added the same way as ParamDesc.
		ModelCataDocument doc = ModelCataDocument.Factory.parse("<ModelCata><DataList><ModelCode>M01</ModelCode><ModelName>n</ModelName></DataList></ModelCata>");
		assertEquals("n", doc.getModelCata().getDataListArray(0).getModelName());
		doc.getModelCata().getDataListArray(0).setModelDesc("d");
		assertTrue(doc.xmlText().contains("<ModelDesc>d</ModelDesc>"));
	}
}
