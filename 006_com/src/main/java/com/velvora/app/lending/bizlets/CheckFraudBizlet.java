/*
 * Runs an anti-fraud check on one object: builds the check model from the request attributes,
 * opens a second transaction on the data source named by sDsName, and hands both transactions to
 * the model. Construction and run failures come back as message strings; only a failed connection
 * is rethrown as an exception.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.logicCheck.AntiFraudCheckModel;
import com.velvora.app.logicCheck.IAntiFraudCheckModel;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckFraudBizlet extends Bizlet{

	@SuppressWarnings("resource")
	public String run(Transaction Sqlca) throws Exception {
		String sObjectno = (String) this.getAttribute("sObjectno");		//流水号
		String sObjectType = (String) this.getAttribute("sObjectType");	//对象类型
		String sUserID = (String) this.getAttribute("sUserID");			//执行者
		String sDsName =  (String) this.getAttribute("sDsName");		//数据源
		
		//创建反欺诈检测模型
		IAntiFraudCheckModel antiFraudModel = null;
		Transaction rptSqlca = null;	
		try {
			antiFraudModel = new AntiFraudCheckModel(Sqlca, sObjectno, sObjectType, sUserID, "1");
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		try {
			// Opened only after the model is built, so a construction failure returns before this
			// connection exists.
			rptSqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDsName));
		} catch (Exception e) {
			if(rptSqlca!=null){
				rptSqlca.disConnect();
				rptSqlca = null;
			}
			e.printStackTrace();
			throw new Exception("报表库连接失败");
		}
		
		try {
			String antiFraudCheckResult = String.valueOf(antiFraudModel.run(Sqlca, rptSqlca));
			System.out.println(antiFraudCheckResult);
			return antiFraudCheckResult;
		} catch (Exception e) {
			e.printStackTrace();
			return "failure:执行检测出错"+e.getMessage();
		}finally{
			// Closes the second connection on every path out of the check, including when a
			// failure message is returned.
			if(rptSqlca !=null){
				rptSqlca.disConnect();
				rptSqlca = null;
			}
		}
	}
}
