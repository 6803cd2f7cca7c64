/*
 * Records which contracts belong to an archive-transfer change. The ContractNo attribute is split
 * on '@', and each contract is looked up in Business_Contract. One ORG_CHANGE_RELATIVE row per
 * contract is added to a single JDBC batch, carrying the contract's customer, business type,
 * operating org, operator and sale team. The batch commits as a whole; on any exception the
 * connection is rolled back and the exception rethrown. Success returns "S".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;

public class InitOrgChangeRelativeData  extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sChangeSerialNo = DataConvert.toString((String)this.getAttribute("ChangeSerialNo"));//档案移交交表流水号
		String sContractNo = DataConvert.toString((String)this.getAttribute("ContractNo"));//合同流水号
		// For example, "C1@C2" gives two entries and so two batched rows.
		String [] sContractNoS = sContractNo.split("@");
		
		// Autocommit is turned off so the batch, the commit and the rollback act as one unit.
		Sqlca.conn.setAutoCommit(false);//设置事务手动控制
		String sSql = "";
		try {
			sSql =
				" insert into ORG_CHANGE_RELATIVE(ChangeSerialno,RelativeSerialNo,CustomerID,Businesstype,OperateorgID,Operater,SaleteamID) "+
				" values(?,?,?,?,?,?,?)";

			PreparedStatement p = Sqlca.conn.prepareStatement(sSql);
			for(int i=0; i<sContractNoS.length; i++) {
				
				String sContractNo_Temp=sContractNoS[i];
				
				// Each contract row is read before binding. Its single quotes are doubled so the
				// serial stays inside the quoted literal.
				ScriptObject vo=InitMemoryUnit.creditASValuePool(Sqlca,"select * from Business_Contract where serialno = '"+escapeSql(sContractNo_Temp)+"'",true);
				
				p.setString(1,sChangeSerialNo);
				p.setString(2,sContractNo_Temp);
				p.setString(3,DataConvert.toString((String)vo.getAttribute("CUSTOMERID")));
				p.setString(4,DataConvert.toString((String)vo.getAttribute("BUSINESSTYPE")));
				p.setString(5,DataConvert.toString((String)vo.getAttribute("OPERATEORGID")));
				p.setString(6,DataConvert.toString((String)vo.getAttribute("OPERATEUSERID")));
				p.setString(7,DataConvert.toString((String)vo.getAttribute("SALETEAMID")));
				p.addBatch();
			}
			// Rows reach the table only here, after every lookup has succeeded. A failing lookup
			// therefore leaves nothing inserted.
			p.executeBatch();
			p.close();
			Sqlca.conn.commit();
		}catch(Exception E) {
			Sqlca.conn.rollback();
			E.printStackTrace();
			throw E;
		}
		return "S";
	}

	/**
	 * Doubles single quotes so the value can sit inside a '...' SQL literal; null passes through
	 * as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
