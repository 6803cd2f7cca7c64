/*
 * Undoes a restructuring request. It deletes the workflow tasks and the flow object for the given
 * object number and type, then deletes the restructure_relative rows of type 01 or 02 that point
 * to the same serial number. It returns "Success" when all three deletes run; an SQL error
 * propagates to the caller instead.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class CancelRestructure extends Bizlet {

		public Object run(Transaction Sqlca) throws Exception {
			String sSerialNo = (String)this.getAttribute("RelativeSerialNo");
			String sObjectType = (String)this.getAttribute("ObjectType");
			
			PreparedStatement ps = Sqlca.conn.prepareStatement("DELETE FROM flow_task WHERE ObjectNo = ? and ObjectType = ?");
			ps.setString(1, sSerialNo);
			ps.setString(2, sObjectType);
			ps.executeUpdate();
			ps.close();
			ps = Sqlca.conn.prepareStatement("DELETE FROM flow_object WHERE ObjectNo = ? and ObjectType = ?");
			ps.setString(1, sSerialNo);
			ps.setString(2, sObjectType);
			ps.executeUpdate();
			ps.close();
			// The same RelativeSerialNo served as the workflow ObjectNo above; ObjectType plays no
			// part in this delete.
			ps = Sqlca.conn.prepareStatement("DELETE FROM restructure_relative WHERE RelativeSerialNo = ? and (RestructType = '01' or RestructType = '02')");
			ps.setString(1, sSerialNo);
			ps.executeUpdate();
			ps.close();
			return "Success";
		}
}
