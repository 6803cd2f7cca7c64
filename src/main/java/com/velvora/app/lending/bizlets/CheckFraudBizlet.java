/*
 * Runs the anti-fraud check for one object. The model is built on the main transaction, then a
 * second Transaction is opened on the data source named sDsName, and the model's run receives
 * both. Its result is returned as text, and the second transaction is disconnected afterwards. A
 * model construction failure returns the exception message, a connection failure throws "报表库连接失败",
 * and a failure inside the check returns a message starting with "failure:".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.logicCheck.AntiFraudCheckModel;
import com.velvora.app.logicCheck.IAntiFraudCheckModel;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckFraudBizlet extends Bizlet {
	
	public String run(Transaction Sqlca) throws Exception {
		String sObjectno = (String) this.getAttribute("sObjectno");
		String sObjectType = (String) this.getAttribute("sObjectType");
		String sUserID = (String) this.getAttribute("sUserID");
		String sDsName = (String) this.getAttribute("sDsName");
		
		String result = "";
		IAntiFraudCheckModel af = null;
		try {
			
			af = new AntiFraudCheckModel(Sqlca, sObjectno, sObjectType, sUserID,"1");
			
		} catch (Exception e1) {
			e1.printStackTrace();
			return e1.getMessage();
		}
		
		Transaction SqlcaRPT = null;

		try {
			ConnectionManager.getDataSource(sDsName);
			SqlcaRPT = new Transaction(sDsName);
		} catch (Exception e) {
			if (SqlcaRPT != null) {
				SqlcaRPT.disConnect();
				SqlcaRPT = null;
			}
			e.printStackTrace();
			throw new Exception("报表库连接失败");
		}
		try {
			
			// Concatenating "" turns any result into a String; a null result becomes "null".
			result = af.run(Sqlca,SqlcaRPT)+"";
			System.out.println(result);
			
		} catch (Exception e) {
			e.printStackTrace();
			result = "failure:执行检测出错"+e.getMessage();
			return result;
		}finally{//关闭报表库连接
			if (SqlcaRPT != null) {
				SqlcaRPT.disConnect();
				SqlcaRPT = null;
			}
		}
		
		return result;
		
	}

}
