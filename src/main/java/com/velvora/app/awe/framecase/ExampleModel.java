/*
 * Static helpers over the EXAMPLE_INFO business object: a name lookup with no transaction, a
 * plain-SQL lookup on a given Transaction, an update joined to a JBOTransaction, a bulk delete by
 * @-separated ids, and a copy-then-update change. Methods that take a JBOTransaction join the
 * manager to it before any query, so their writes run inside the caller's transaction.
 */
package com.velvora.app.awe.framecase;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;

public class ExampleModel {

	public static String getExampleName(String exampleId) throws JBOException {
		BizObjectManager bm = JBOFactory.getBizObjectManager("jbo.example.EXAMPLE_INFO");
		// A null result means no row matched, and it selects the not-found message below.
		BizObject bo = bm.createQuery("ExampleId=:ExampleId").setParameter("ExampleId", exampleId).getSingleResult(false);
		if (bo != null) {
			return exampleId + "在表EXAMPLE_INFO对应的ExampleName是[" + bo.getAttribute("ExampleName").getString() + "]";
		} else {
			return exampleId + "在表EXAMPLE_INFO的记录不存在";
		}
	}

	public static String getExampleNameSqlca(Transaction sqlca, String exampleId) throws Exception {
		SqlObject sqlObject = new SqlObject("select ExampleName from EXAMPLE_INFO where ExampleId=:ExampleId")
				.setParameter("ExampleId", exampleId);
		// Returns the ExampleName column of the row matching exampleId, bound as a named parameter
		// rather than placed in the SQL text.
		return sqlca.getString(sqlObject);
	}

	public static String getExampleNameTx(JBOTransaction tx, String exampleId) throws Exception {
		BizObjectManager bm = JBOFactory.getBizObjectManager("jbo.example.EXAMPLE_INFO");
		tx.join(bm);
		// The update runs on the joined manager, so it is part of tx, and it writes the fixed
		// value 2000 into ApplySum for the matching row.
		bm.createQuery("update O set ApplySum=:ApplySum where ExampleId=:ExampleId").setParameter("ApplySum", 2000)
				.setParameter("ExampleId", exampleId).executeUpdate();

		// Builds a sqlca Transaction from tx, and the user lookup below reads through it.
		Transaction sqlca = Transaction.createTransaction(tx);

		ARE.getLog(ExampleModel.class).debug("testTransaction：" + ASUser.getUser("test99", sqlca).getUserName());

		return "SUCCESS";
	}

	public static String deleteExampleByIds(String exampleIds) throws Exception {
		BizObjectQuery bq = JBOFactory.createBizObjectQuery("jbo.example.EXAMPLE_INFO",
				"delete from O where ExampleId=:ExampleId");
		// Ids are separated by @, so "A@B" runs the delete twice, first for A and then for B. The
		// query is not joined to any transaction passed by a caller.
		String[] ids = exampleIds.split("@");
		for (int i = 0; i < ids.length; i++) {
			bq.setParameter("ExampleId", ids[i]).executeUpdate();
		}
		return "SUCCESS";
	}

	public static String changeExample(JBOTransaction tx, String exampleId, String applySum) throws JBOException {
		BizObjectManager bm = JBOFactory.getBizObjectManager("jbo.example.EXAMPLE_INFO");
		tx.join(bm);
		BizObject bo = bm.createQuery("ExampleId=:ExampleId").setParameter("ExampleId", exampleId).getSingleResult(true);
		if (bo != null) {
			// The copy takes every value of bo before ApplySum changes, so it keeps the old sum.
			// Clearing ExampleId and setting ParentExampleId to the original id ties the copy back
			// to its source row.
			BizObject bo1 = bm.newObject();
			bo1.setValue(bo);
			bo1.getAttribute("ExampleId").setNull();
			bo1.setAttributeValue("ParentExampleId", exampleId);
			bm.saveObject(bo1);
			bo.setAttributeValue("ApplySum", applySum);
			bm.saveObject(bo);

			return "SUCCESS";
		} else {
			return "FAILURE";
		}
	}

}
