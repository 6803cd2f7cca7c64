/*
 * Decides whether a task may be moved to a target user under flow-pool rules, returning one of
 * three strings. When no in-use AdjustTaskFlowPoolLimit code exists, or the task has no flow_pool
 * row, the check is skipped with "jump". Otherwise the result is "success" if the target user
 * holds an authno of the task's pool rows in auth_user, and "fail" if not. The target IDs OPS and
 * RCPM always get "jump".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 流程池调整校验
 */
public class TaskAdjustFlowPool extends Bizlet {
    /**
     * These three values are the only strings run returns.
     */
    public static String RETURN_VALUE_SUCCESS = "success";
    public static String RETURN_VALUE_FAIL = "fail";
    public static String RETURN_VALUE_JUMP = "jump";
	@Override
	public Object run(Transaction Sqlca) {
		// 返回值: success 目标用户与入池角色匹配, fail 不匹配, jump 不做校验
		String sReturnValue = RETURN_VALUE_JUMP;
		try {
			// 获取实体ID
			String objectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
			String objectType = DataConvert.toString((String) this.getAttribute("ObjectType"));
			String userId = DataConvert.toString((String) this.getAttribute("UserID"));
			String serialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
			String userName = DataConvert.toString((String) this.getAttribute("UserName"));
			String sInputUserID = DataConvert.toString((String) this.getAttribute("InputUserID"));

			ASUser CurUser = new ASUser(sInputUserID, Sqlca);
			// 查询目标用户信息
			ASUser taskUser = new ASUser(userId, Sqlca);
			
			//查询调整任务功能是否开启
			String codeAdjTaskLimitSql = "select * from code_library where codeno='AdjustTaskFlowPoolLimit' AND isinuse='1'";
			ASResultSet codeAdjTaskLimitRs = Sqlca.getASResultSet(codeAdjTaskLimitSql);
			// A missing in-use row switches the whole check off.
			if(!codeAdjTaskLimitRs.next()) {
				codeAdjTaskLimitRs.close();
				return RETURN_VALUE_JUMP;
			}
			codeAdjTaskLimitRs.close();
			
			//查询流程池流程
			String sSql = " SELECT * FROM flow_pool fp where  fp.serialno='"+StringEscapeUtils.escapeSql(serialNo)+"'";
			ASResultSet poolRS = Sqlca.getASResultSet(sSql);
			int poolCount = 0;
			// The row count serves only to test whether the task is in the pool.
			int poolRSCount = poolRS.getRowCount();
			poolRS.close();
			
			//判断调整任务的用户角色和入池角色是否匹配
			if(poolRSCount >0){
				// The join succeeds when any pool row's authno is held by the target user.
				sSql = " SELECT * FROM flow_pool fp ,auth_user au WHERE fp.serialno='"+StringEscapeUtils.escapeSql(serialNo)+"' and fp.authno=au.authno " 
					 + " AND au.userid='"+StringEscapeUtils.escapeSql(userId)+"'";
				ASResultSet au =  Sqlca.getASResultSet(sSql);
				if(au.next()) {
					sReturnValue=RETURN_VALUE_SUCCESS;
				}else {
					sReturnValue=RETURN_VALUE_FAIL;
				}
				au.close();
			}else {
				sReturnValue=RETURN_VALUE_JUMP;//未查询到流程池任务
			}
			
			//OPS和RCPM工号特殊处理
			if(userId.equals("OPS") || userId.equals("RCPM")) {
				sReturnValue=RETURN_VALUE_JUMP;
			}
			

			return sReturnValue;
		} catch (Exception e) {
			// On an exception, the value reached so far is returned; it starts as "jump".
			return sReturnValue;
		}

	}


}
