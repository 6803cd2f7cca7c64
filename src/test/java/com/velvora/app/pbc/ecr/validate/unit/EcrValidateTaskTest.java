package com.velvora.app.pbc.ecr.validate.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.velvora.app.pbc.ecr.validate.handler.ValidateErrorsHandlerI0000401;
import com.velvora.are.ARE;
import com.velvora.task.TaskBuilder;

public class EcrValidateTaskTest {
	/**
	 * Old errors are cleared; each rule's rows become errors: the plain rule's as found, the ID-document rule's (I0000401)
	 * only where the citizen ID check digit is wrong.
	 */
	@Test
	public void validateWritesErrorsPerRule() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		c.createStatement().executeUpdate("delete from ECR_VALIDATE_RULE");
		c.createStatement().executeUpdate("delete from ECR_CUST_BS where CustomerID like 'TVA%'");
		c.createStatement().executeUpdate("insert into ECR_VALIDATEERRORS (ERRNO) values ('OLD" + System.nanoTime() + "')");
		c.createStatement().executeUpdate("insert into ECR_CUST_BS (CustomerID,Name,IDNum) values ('TVA1',null,'11010519491231002X'), ('TVA2','b','110105194912310021')");
		c.createStatement().executeUpdate("insert into ECR_VALIDATE_RULE values ('R000000001','110','select CustomerID as BUSIIDSERIALNO, ''Name'' as ERRFIELD,"
				+ " ''R000000001'' as RULENO, ''110'' as INFRECTYPE from ECR_CUST_BS where CustomerID like ''TVA%'' and Name is null','1'),"
				+ " ('I000040101','110','select CustomerID as BUSIIDSERIALNO, IDNum as ERRFIELDVALUE, ''1@10'' as CHECKEDVALUE, ''I000040101'' as RULENO"
				+ " from ECR_CUST_BS where CustomerID like ''TVA%''','1')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_validate.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select RULENO||':'||BUSIIDSERIALNO||':'||OCCURDATE||':'||length(ERRNO) from ECR_VALIDATEERRORS order by RULENO");
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		assertEquals("I000040101:TVA2:2026/12/14:32 R000000001:TVA1:2026/12/14:32 ", sb.toString());
		c.close();
	}

	/**
	 * The I0000401 rules check unified social credit codes (2@20) and passports (1@2) against ECR_CODE_LIBRARY: a code with a
	 * wrong check character, a passport of no known nation and one too short for a nation are reported, the right codes (check
	 * character '0' too) and a CHN passport are not.
	 */
	@Test
	public void validateChecksCreditCodesAndPassports() throws Exception {
		ARE.init();
		Connection c = ARE.getDBConnection("ecr");
		c.createStatement().executeUpdate("delete from ECR_VALIDATE_RULE");
		c.createStatement().executeUpdate("delete from ECR_CUST_BS where CustomerID like 'TVB%'");
		c.createStatement().executeUpdate("insert into ECR_CUST_BS (CustomerID,IDNum,IDType) values ('TVB1','91440300MA5D12340D','2@20'),"
				+ " ('TVB2','91440300MA5D12340E','2@20'), ('TVB3','CHNE1234567','1@2'), ('TVB4','ZZZE1234567','1@2'),"
				+ " ('TVB5','91440300MA5D123750','2@20'), ('TVB6','CH','1@2')");
		c.createStatement().executeUpdate("insert into ECR_VALIDATE_RULE values ('I000040102','110','select CustomerID as BUSIIDSERIALNO,"
				+ " IDNum as ERRFIELDVALUE, IDType as CHECKEDVALUE, ''I000040102'' as RULENO from ECR_CUST_BS where CustomerID like ''TVB%''','1')");

		assertEquals(1, TaskBuilder.buildTaskFromXML("etc/task/ecr_validate.xml").start());

		ResultSet rs = c.createStatement().executeQuery("select BUSIIDSERIALNO from ECR_VALIDATEERRORS order by BUSIIDSERIALNO");
		StringBuilder sb = new StringBuilder();
		while (rs.next()) sb.append(rs.getString(1)).append(' ');
		assertEquals("TVB2 TVB4 TVB6 ", sb.toString());
		c.close();
	}

	/** A credit code fails on an area code not in the list or a wrong organization code inside it; a passport over 12 characters fails. */
	@Test
	public void idCheckRejectsUnknownAreaBadOrgCodeLongPassport() throws Exception {
		ARE.init();
		ARE.setProperty("type", "ECR");
		ValidateErrorsHandlerI0000401 h = new ValidateErrorsHandlerI0000401();
		assertFalse(h.checkLC("91999999MA5D12340F"));
		assertFalse(h.checkLC("91440300MA5D12341D"));
		assertFalse(h.passportCheck("CHNE123456789"));
	}
}
