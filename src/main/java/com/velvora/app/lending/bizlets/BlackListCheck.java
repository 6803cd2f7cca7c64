/*
 * Runs the blacklist check of ApplyRiskCheck for the given object type and number and returns the
 * result as the string 'true' or 'false'. The transaction is committed only when the result is
 * 'true'; a 'false' result or an exception rolls it back. On an exception, the return value is set
 * to an error message and the exception is rethrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.check.ApplyRiskCheck;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class BlackListCheck extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		// Missing attributes become empty strings before they reach init.
		if(sObjectType == null){sObjectType = "";}
		if(sObjectNo == null){sObjectNo = "";}
		String sReturn = "";
		// 查询语句
		PreparedStatement pstmt = null;
		// 查询结果
		ResultSet rs = null;
		// 检查结果
		boolean bFlag = true;
		try {
			com.velvora.app.check.ApplyRiskCheck applyRiskCheck = new ApplyRiskCheck();
			applyRiskCheck.init(Sqlca, sObjectType, sObjectNo);

			bFlag = applyRiskCheck.checkBlackList(Sqlca);
			sReturn = String.valueOf(bFlag);
		} catch (Exception e) {
			sReturn = "检查黑名单异常!";
			e.printStackTrace();
			throw e;
		} finally {
			// 如果返回为true 则提交事务 否则回滚
			if ("true".equals(sReturn)) {
				Sqlca.commit();
			} else {
				Sqlca.rollback();
			}

			if (rs == null) {
				rs = null;
			}
			if (pstmt == null) {
				pstmt = null;
			}
		}
		return sReturn;
	}
}
