/*
 * Each test makes a user and calls a tool with object type Customer, an object id and a DocID. It
 * then finds the record in FORMATDOC_RECORD and reads its FORMATDOC_DATA nodes by
 * RelativeSerialNo. A member's node carries the member id as DirID, and child nodes extend the
 * parent's TreeNo.
 */
package com.velvora.app.awe.framecase.formatdoc;

import static com.velvora.app.awe.AweTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velvora.context.ASUser;

/** Demo report generation: a new document gets its record and, per group member, a member node and the template's sections under it; a refresh adds the members that joined since. */
public class DemoFormatDocToolTest {
	@Test
	public void newDocumentWritesMemberTree() throws Exception {
		String u = id("U"), doc = id("D"), member = id("R"), obj = id("O");
		exec("insert into USER_INFO (UserID, UserName, BelongOrg) values (?, 'u', 'ORG1')", u);
		// Relationship 0201 with EffStatus 1 makes Bob a group member of the object.
		exec("insert into CUSTOMER_RELATIVE (CustomerID, RelativeID, Relationship, CustomerName, EffStatus) values (?, ?, '0201', 'Bob', '1')", obj, member);
		// Section 01 has CircleAttr 0 and section 02 has CircleAttr 2; the checks below show only
		// 01 is repeated under the member.
		exec("insert into FORMATDOC_DEF (DocID, DirID, DirName, CircleAttr) values (?, '01', 'basic', '0'), (?, '02', 'loop', '2')", doc, doc);
		assertTrue(new DemoFormatDocTool().newDocument(ASUser.getUser(u), "Customer", obj, doc));
		String serialNo = value("select SerialNo from FORMATDOC_RECORD where DocID=? and ObjectNo=?", doc, obj);
		String treeNo = value("select TreeNo from FORMATDOC_DATA where RelativeSerialNo=? and DirID=?", serialNo, member);
		// A member node has a two-character tree number, and its sections hang below it with their
		// DirID appended: a member 01 has basic at 0101.
		assertEquals(2, treeNo.length());
		assertEquals("basic", value("select DirName from FORMATDOC_DATA where RelativeSerialNo=? and TreeNo=?", serialNo, treeNo + "01"));
		assertEquals("0", value("select count(*) from FORMATDOC_DATA where RelativeSerialNo=? and DirID='02'", serialNo));
		// The new record carries NeedFlag 1.
		assertEquals("1", value("select NeedFlag from FORMATDOC_RECORD where SerialNo=?", serialNo));
	}

	@Test
	public void refreshAddsFirstMemberUnderPhase() throws Exception {
		String u = id("U"), doc = id("D"), member = id("R"), obj = id("O");
		exec("insert into USER_INFO (UserID, UserName, BelongOrg) values (?, 'u', 'ORG1')", u);
		// Adds a phase of AcessFlow only when that flow has no rows, so reruns do not duplicate
		// it.
		exec("insert into FLOW_MODEL (FlowNo, PhaseNo, PhaseName) select 'AcessFlow', '0010', 'apply' from dual where not exists (select 1 from FLOW_MODEL where FlowNo='AcessFlow')");
		DemoFDFlowPhaseTool tool = new DemoFDFlowPhaseTool();
		// The document is created before the member exists, so only the refresh can add the
		// member.
		assertTrue(tool.newDocument(ASUser.getUser(u), "Customer", obj, doc));
		exec("insert into CUSTOMER_RELATIVE (CustomerID, RelativeID, Relationship, CustomerName, EffStatus) values (?, ?, '0201', 'Bob', '1')", obj, member);
		assertTrue(tool.refreshDocument(ASUser.getUser(u), "Customer", obj, doc));
		String serialNo = value("select SerialNo from FORMATDOC_RECORD where DocID=? and ObjectNo=?", doc, obj);
		// 0101 puts the member one level under a two-character node, as its first child.
		assertEquals("0101", value("select TreeNo from FORMATDOC_DATA where RelativeSerialNo=? and DirID=?", serialNo, member));
	}
}
