/*
 * Copies rows of XYD_RATE_CONFIG into XYD_RATE_CONFIG_LOG with one insert-select, stamping each
 * copy's lastmodifydate with the database's current time. The flag attribute picks which rows are
 * copied. With "save", the rows whose relativeserialno equals RelativeSerialNo are copied. With
 * "batchUpdate", every config row joined to a customer_column_rate row of the given CustomerType
 * is copied. Either statement binds a single parameter, and run returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class CustomerScoreLog extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String relativeSerialno = (String)this.getAttribute("RelativeSerialNo");
		String customerType = (String)this.getAttribute("CustomerType");
		String flag = (String)this.getAttribute("flag");
		String sql = "";
		String param = null;
		if("save".equals(flag)){
			// The insert maps the select list to the log columns by position, so the two lists
			// must keep the same order.
			sql = new StringBuilder("insert into XYD_RATE_CONFIG_LOG (")
			.append("relativeserialno,sorce_min,customerlevel,rate,sorce_max,inputdate,serialno,excuterate,lastmodifydate")
			.append(") ")
			.append("select relativeSerialno,sorce_min,customerlevel,rate,sorce_max,inputdate,serialno,excuterate,to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') from XYD_RATE_CONFIG where relativeserialno=?")
			.toString();
			param = relativeSerialno;
		}else if("batchUpdate".equals(flag)){
			sql = new StringBuilder("insert into XYD_RATE_CONFIG_LOG (")
			.append("relativeserialno,sorce_min,customerlevel,rate,sorce_max,inputdate,serialno,excuterate,lastmodifydate")
			.append(") ")
			.append("select xrc.relativeSerialno,xrc.sorce_min,xrc.customerlevel,xrc.rate,xrc.sorce_max,xrc.inputdate,xrc.serialno,")
			.append("xrc.excuterate,to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') ")
			.append("from XYD_RATE_CONFIG xrc,customer_column_rate ccr ")
			.append("where xrc.relativeserialno=ccr.serialno and ccr.customertype=?")
			.toString();
			param = customerType;
		}
		// copy the current XYD_RATE_CONFIG rows into the log table
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			// Both statements have exactly one placeholder, so index 1 takes the relative serial
			// number or the customer type.
			ps.setString(1, param);
			ps.executeUpdate();
		} finally {
			// The statement is closed in finally so it is released even when the insert throws; no
			// commit is issued here.
			ps.close();
		}
		return null;
	}

}
