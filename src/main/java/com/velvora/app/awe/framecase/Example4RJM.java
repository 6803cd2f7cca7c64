/*
 * Bean holding an example id and an apply sum, whose methods pass those two fields to the static
 * ExampleModel routines. Set both fields before calling changeExample, because null values are
 * passed through as they are.
 */
package com.velvora.app.awe.framecase;

import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.sql.Transaction;

public class Example4RJM {

	public String exampleId;

	public String applySum;

	public String getExampleName() throws JBOException {
		return ExampleModel.getExampleName(exampleId);
	}

	public String getExampleName(Transaction sqlca) throws Exception {
		return ExampleModel.getExampleNameSqlca(sqlca, exampleId);
	}

	/**
	 * Through getExampleNameTx this sets ApplySum to 2000 on the matching row and returns
	 * "SUCCESS", not a name.
	 */
	public String getExampleName(JBOTransaction tx) throws Exception {
		return ExampleModel.getExampleNameTx(tx, exampleId);
	}

	public String changeExample(JBOTransaction tx) throws JBOException {
		return ExampleModel.changeExample(tx, exampleId, applySum);
	}

	public String getExampleId() {
		return exampleId;
	}

	public void setExampleId(String ExampleId) {
		this.exampleId = ExampleId;
	}

	public String getApplySum() {
		return applySum;
	}

	public void setApplySum(String applySum) {
		this.applySum = applySum;
	}

}
