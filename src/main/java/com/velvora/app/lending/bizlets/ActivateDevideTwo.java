/*
 * Reads the author reason of the aheadwill_info record named by the ObjectNo attribute, and only
 * when it is "010" looks at the records that point to it through relativeloanserialno. If the
 * linked record's reason is "050", the decision engine holds a recent non-D result for it at node
 * 009, and CheckPrevState reports it has not reached loan review, that record is handed to
 * AuditPendingActivation. An empty string is returned in every case.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.service.AuditPendingActivation;

public class ActivateDevideTwo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String serialNo = (String)this.getAttribute("ObjectNo");
		if(serialNo==null){
			serialNo = "";
		}
		// 授权原因
		String authorReason = DataConvert
		.toString(Sqlca.getString("select ai.authorreason  from aheadwill_info ai where ai.serialno='"+escapeSql(serialNo)+"'"));
		
		if("010".equals(authorReason)){
			ASResultSet asAll = null;
			String authorReasonAll = "";
			String serialNoAll ="";
			String certificateNoAll = "";
			
			String sSqlAll = "select serialno,AUTHORREASON,LINEID,certid from aheadwill_info where relativeloanserialno='"+escapeSql(serialNo)+"'";
			asAll = Sqlca.getASResultSet(sSqlAll);
			// Each row overwrites the previous values, so only the last row returned is checked;
			// with no rows the reason stays empty and nothing is activated.
			while(asAll.next()){
				authorReasonAll = DataConvert.toString(asAll.getString("AUTHORREASON"));
				serialNoAll = DataConvert.toString(asAll.getString("serialno"));
				certificateNoAll = DataConvert.toString(asAll.getString("certid"));
			}
			asAll.getStatement().close();
			if("050".equals(authorReasonAll)){
//				判断第二笔是否处于决策引擎009节点且结果非D
				int count = DataConvert.toInt(Sqlca.getString("select count(1) as enginenode from decisionresponse d where isrecent = '1' and d.applyserialno = '"+ serialNoAll +"' and enginenode='009' and FINALRESULT <>'D'"));
//				判断第二笔是否进入放款审查及以后节点
				boolean aheadWillCheckled = CheckPrevState.checkApplyReachedLoanReview(serialNoAll, Sqlca);
				if(count>0&&aheadWillCheckled==false){
					System.out.println(certificateNoAll+"分两笔业务：第一笔申请编号为"+serialNo+"授权原因为："+authorReason+"第二笔申请编号为"+serialNoAll+"授权原因为:"+authorReasonAll+"处于审核状态,开始审核待激活。。。。");
//				对第二笔审核待激活
					AuditPendingActivation apa = new AuditPendingActivation();
					apa.Activation(Sqlca, serialNoAll);
					
				}
			}
		}
		
		return "";
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
