/*
 * Drives two showcase services with posted JSON bodies and checks the outcome: one answers with a
 * sentence naming a seeded EXAMPLE_INFO row, the other duplicates a TEST_CUSTOMER_INFO row.
 */
package com.velvora.app.awe.framecase.web.controller;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Showcase UI pages: the example-name service reads EXAMPLE_INFO; copy makes a new customer row with a fresh serial number. */
public class UICaseControllerTest {
	@Test
	public void exampleName() throws Exception {
		String e = id("E");
		// The row's ExampleID is the value later sent as ExampleId in the request body, so the
		// answer must name it.
		exec("insert into EXAMPLE_INFO (ExampleID, ExampleName) values (?, 'demo')", e);
		assertEquals(e + "在表EXAMPLE_INFO对应的ExampleName是[demo]",
				post("/case/service/getexamplename.serv", "{\"body\":{\"ExampleId\":\"" + e + "\"}}").getString("freeBody"));
	}

	@Test
	public void copyCustomer() throws Exception {
		String name = id("N");
		exec("insert into TEST_CUSTOMER_INFO (SerialNo, CustomerName) values (?, ?)", id("S"), name);
		// The serial number is read back by the unique customer name, so the lookup also shows
		// that the seed row is in the table.
		String s = value("select SerialNo from TEST_CUSTOMER_INFO where CustomerName=?", name);
		assertEquals("0", code(post("/case/demodata/copy.serv", "{\"body\":{\"SerialNo\":\"" + s + "\"}}")));
		// A count of two means the seeded row plus exactly one copy under the same name.
		assertEquals("2", value("select count(*) from TEST_CUSTOMER_INFO where CustomerName=?", name));
	}
}
