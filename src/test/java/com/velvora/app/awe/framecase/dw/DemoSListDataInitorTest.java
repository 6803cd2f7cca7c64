/*
 * Inserts one customer with a 2016-prefixed SerialNo and one with 2015. It runs the generator and
 * checks that every row it returns starts with 2016 and that the new 2016 row is among them.
 */
package com.velvora.app.awe.framecase.dw;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.velvora.are.jbo.BizObject;
import com.velvora.awe.dw.ASDataObject;

/** Showcase service-fed list: the generator pages the demo service's customers whose serial number starts with 2016 (list DAO TestCustomerListDao). */
public class DemoSListDataInitorTest {
	@Test
	public void listsCustomersOf2016() throws Exception {
		// The 2015 row must be filtered out; the loop fails if any row without the prefix comes
		// back.
		String s = "2016" + id(""), other = "2015" + id("");
		exec("insert into TEST_CUSTOMER_INFO (SerialNo, CustomerName) values (?, 'a'), (?, 'b')", s, other);
		DemoSListDataInitor g = new DemoSListDataInitor();
		// init has to run before generate; 0 and 1000 are its paging arguments.
		g.init(new ASDataObject("TestCustomerList"), "", 0, 1000);
		List<BizObject> rows = g.generate(null);
		boolean found = false;
		for (BizObject bo : rows) {
			assertTrue(bo.getString("SerialNo").startsWith("2016"));
			found |= s.equals(bo.getString("SerialNo"));
		}
		// getRowCount may exceed the rows on one page, but never falls below them.
		assertTrue(found && g.getRowCount() >= rows.size());
	}
}
