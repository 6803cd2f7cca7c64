/*
 * Fills the aheadwill_info row of a business application first from Business_Apply and then from
 * IND_INFO, using column mappings held in data_copy rows. CopyUnit builds an UPDATE when the row
 * already exists or an INSERT otherwise. pretreatConstant then replaces the #BusinessDate#,
 * #UserID# and #BusinessSum# tokens before execution.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class CreateAheadWillInfoFromBA extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// Single quotes are doubled because the serial number is concatenated into SQL string
		// literals below.
		String sSerialNo = DataConvert.toString((String) this.getAttribute("Serialno")).replace("'", "''");
		// #UserID# becomes the UUID of the sale_manager whose serialno equals the application's
		// operateuserid.
		String sFinCreator = DataConvert.toString(Sqlca.getString("   select UUID from sale_manager sm,business_apply ba where sm.serialno=ba.operateuserid and ba.serialno='"+ sSerialNo+ "'"));

		String sFinChangeTime = StringFunction.getToday();
		String businessSum = DataConvert.toString(Sqlca.getDouble("select ai.CreditFinalSum from analyst_info ai where ai.objectno='"+ sSerialNo + "'"));
		
		String[][] sRepChar = {{ "#BusinessDate#", sFinChangeTime+ " "+ StringFunction.getNow() }, // 将sSQL中的#BusinessDate#置换为当前系统时间
						{ "#UserID#", sFinCreator }, // 将sSQL中的‘#UserID#’置换为业务销售经理的UUID
						{ "#BusinessSum#", businessSum } }; // 将sSQL中的‘#BusinessSum#’置换为当前业务金额

		String sSQL = "";
		// With auto-commit on, each executeSQL below commits on its own.
		Sqlca.conn.setAutoCommit(true);
		String condition = " where SerialNo = '" + sSerialNo + "' ";

		// Yields '1' only when an aheadwill_info row with this serial number exists, and that
		// choice selects update or insert.
		String awi = DataConvert.toString(Sqlca.getString("select '1' from aheadwill_info where serialno='"+ sSerialNo + "'"));
		
		/* 复制并更改面签表 */
		String sObjectType = "";
		if ("1".equals(awi)) {
			System.out.println("开始执行aheadwill_info更新:" + condition);
			sSQL = CopyUnit.formatUpdate(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_AWI' and IsInUse = '1'"),"Business_Apply", "aheadwill_info",condition, condition);

			System.out.println("执行面签_更新AHEAD信息：" + CopyUnit.pretreatConstant(sSQL, sRepChar));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSQL, sRepChar));
		} else {
			System.out.println("开始执行aheadwill_info插入:" + condition);

			sSQL  = CopyUnit.formatInsert(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BA_AWI' and IsInUse = '1'"),"Business_Apply", "aheadwill_info",condition);

			System.out.println("执行面签_插入AHEAD信息：" + CopyUnit.pretreatConstant(sSQL, sRepChar));
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSQL, sRepChar));
		}

		String[][] sNoRepChar = new String[][] {};
		String customerid = DataConvert.toString(Sqlca.getString("select customerid from business_apply where serialno='"+ sSerialNo + "' ")).replace("'", "''");
		// Customer fields are read from IND_INFO by customerid and written to the aheadwill_info
		// row by serialno, using the II_AWI mapping.
		sSQL = CopyUnit.formatUpdate(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'II_AWI' and IsInUse = '1'"),"IND_INFO", "aheadwill_info"," where customerid='" + customerid + "'"," where serialno='" + sSerialNo + "'");
		System.out.println("执行面签_客户信息：" + CopyUnit.pretreatConstant(sSQL, sRepChar));
		// The executed statement is processed with the empty sNoRepChar table, so no tokens are
		// replaced in this copy.
		Sqlca.executeSQL(CopyUnit.pretreatConstant(sSQL, sNoRepChar));
		return "1";
	}
}
