/*
 * Seeds a flow version in use and disables it through OSF; IsInUse then reads 2.
 */
package com.velvora.app.awe.flow.service;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Workflow config: disableFlow marks the flow version out of use (IsInUse 2). */
public class FlowManageServiceTest {
	@Test
	public void disableFlow() throws Exception {
		String f = id("F");
		exec("insert into FLOW_CATALOG (FlowNo, Version, IsInUse) values (?, 'V1', '1')", f);
		// Flow number and version together pick the row.
		assertEquals("0", code(osf("awe.flow.FlowManageService.disableFlow", "{\"FlowNo\":\"" + f + "\",\"Version\":\"V1\"}")));
		assertEquals("2", value("select IsInUse from FLOW_CATALOG where FlowNo=?", f));
	}
}
