/*
 * Gathers the data for one loan put-out, keyed by the PutOutNo attribute, into an ASValuePool of
 * ScriptObjects: the loan_balance row as LBTask, its contract as BCTask, its customer as IITask
 * and, when one is found, a product definition as BDTask. The loan_balance row supplies the
 * contract serial, customer id and business type that the later lookups use, so it is read first.
 * queryScriptObject turns the first row of a parameterized query into a ScriptObject keyed by
 * column name, and queryString returns the first column of the first row.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * 	初始化场景
 * 		返回参数：{
 * 			[LBTask]Loan_Balance
 * 			[BCTask]Business_Contract
 * 			[BDTask]Business_Define
 * 			[IITask]Ind_Info
 * 		}
 * 		参数获取：{
 * 			[PutOutNo]
 * 			[CurUserID]
 * 		}
*/
public class InitMemoryOfCBLoanBalanceWF extends Bizlet {

	/**
	 * Requires a loan_balance row for PutOutNo. BCTask and IITask receive null when their rows are
	 * missing.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		SystemConfig.getBusinessDate(Sqlca.conn);
		
		ASValuePool as = new ASValuePool();//返回给上层的参数；
		
		String sPutOutNo = (String) this.getAttribute("PutOutNo");
		String sCurUserId = (String) this.getAttribute("CurUserID");
		
		if(sPutOutNo==null) throw new Exception("初始化场景时出错：没有接收到参数PutOutNo");
		
		//业务信息(Loan_Balance)
		ScriptObject LBTSO =queryScriptObject(Sqlca, "select * from loan_balance where PutOutNo = ?", sPutOutNo);
		// Keys such as CONTRACTSERIALNO and CUSTOMERID are read in upper case because
		// queryScriptObject stores names exactly as getColumnName reports them. These lookups
		// therefore depend on the driver reporting upper-case column names.
		LBTSO.setAttribute("CURUSERID",sCurUserId); // 当前的用户编号
		as.setAttribute("LBTask", LBTSO); // 把task返回给调用者		
		//合同对象(BUSINESS_CONTRACT)
		as.setAttribute("BCTask",queryScriptObject(Sqlca, "select * from business_contract where SerialNo = ?", (String) LBTSO.getAttribute("CONTRACTSERIALNO")));
		//客户对象（IND_INFO）
		as.setAttribute("IITask",queryScriptObject(Sqlca, "select * from IND_INFO where CustomerID = ?", (String) LBTSO.getAttribute("CUSTOMERID")));
		
		//获取产品对象-Business_Define(以业务品种编号去配置的产品对象)
		String sBusinessType=(String) LBTSO.getAttribute("BUSINESSTYPE");
		//SQL执行入参，所属机构
		String sBelongOrgId = DataConvert.toString(queryString(Sqlca, "select orgID as orgid from loan_balance where PutOutNo = ?", sPutOutNo));
		String sOrgIdT = null;
		//1.查找所属机构对应的三级机构的产品定义；
		sOrgIdT = DataConvert.toString(queryString(Sqlca, "select oi.orgid as orgid from org_info oi, org_belong ob where ob.belongorgid = ? and ob.orgid = oi.orgid and oi.orglevel in ('3')", sBelongOrgId));
		// The product is looked up first under the level-3 org that org_belong links to the loan's
		// org. If no in-use definition exists there, it falls back to OrgID '1'. For example,
		// belong org B mapped to level-3 org T with type L reads Business_define for T and L, then
		// for 1 and L. BDTask stays unset when both lookups miss.
		if (sOrgIdT != null) {
			String sSqlT = "select * from Business_define where OrgID = ? and TypeNo = ? and ISINUSE='1' ";
			String sSql = sSqlT;
			System.out.println(sSql);
			ScriptObject sO=queryScriptObject(Sqlca, sSql, sOrgIdT, sBusinessType);
			if( sO != null) {
				as.setAttribute("BDTask", sO);
				//发现同机构，且同产品，则退出查询，采用当前对象
			} else {
				//2.如果1中取不到,查找ORGID='1'的产品定义；
				ScriptObject sO1=queryScriptObject(Sqlca, "select * from Business_define where OrgID = '1' and TypeNo = ? and ISINUSE='1' ", sBusinessType);
				if( sO1 != null) {
					as.setAttribute("BDTask", sO1);
				}
			}
		}
		//3.查询orglevel为0的所属机构（结果未使用）；
		DataConvert.toString(queryString(Sqlca, "select oi.orgid as orgid from org_info oi, org_belong ob where ob.belongorgid = ? and ob.orgid = oi.orgid and oi.orglevel in ('0')", sBelongOrgId));
		
		return as;
	}
	//查找一行数据处理成ScriptObject对象
	public static ScriptObject getScriptObject(String sSql, Transaction Sqlca) throws Exception{
		ScriptObject sO = null;
		Statement sTempS = Sqlca.conn.createStatement();
		ResultSet sTempR = sTempS.executeQuery(sSql);
		if(sTempR.next()) {
			sO = new ScriptObject();
			ResultSetMetaData rsmd = sTempR.getMetaData();
            for (int i = 1; i <= rsmd.getColumnCount(); i++){
            	sO.setAttribute(rsmd.getColumnName(i),DataConvert.toString(sTempR.getString(rsmd.getColumnName(i))));
            }
            
		}
		sTempR.getStatement().close();
		return sO;
		
	}

	/**
	 * Binds params in order and returns the first column of the first row, or null when there is
	 * no row. The finally block closes the statement even when the query throws, and closing it
	 * also closes its ResultSet.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		String sValue = null;
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet r = ps.executeQuery();
			if (r.next()) {
				sValue = r.getString(1);
			}
		} finally {
			ps.close();
		}
		return sValue;
	}

	/**
	 * Binds params to the placeholders in order, then copies every column of the first row into a
	 * new ScriptObject under its column name, with each value passed through DataConvert.toString.
	 * It returns null when no row matches and ignores any further rows.
	 */
	private static ScriptObject queryScriptObject(Transaction Sqlca, String sSql, String... params) throws Exception {
		ScriptObject sO = null;
		PreparedStatement sTempS = Sqlca.conn.prepareStatement(sSql);
		for (int p = 0; p < params.length; p++) {
			sTempS.setString(p + 1, params[p]);
		}
		ResultSet sTempR = sTempS.executeQuery();
		if(sTempR.next()) {
			sO = new ScriptObject();
			ResultSetMetaData rsmd = sTempR.getMetaData();
            // JDBC column indexes start at 1, so the loop runs from 1 to the column count
            // inclusive.
            for (int i = 1; i <= rsmd.getColumnCount(); i++){
            	sO.setAttribute(rsmd.getColumnName(i),DataConvert.toString(sTempR.getString(rsmd.getColumnName(i))));
            }
            
		}
		sTempR.getStatement().close();
		return sO;
		
	}
}
