/*
 * Service endpoints for the security audit module. One builds the navigation tree of audit pages,
 * one returns the audit options, and three change an option's state through SecurityOptionManager.
 * Each endpoint reads from the request body where needed, writes its data into the response body,
 * and returns an OK result. Option changes record the current user's id, which is taken from the
 * OperationContext.
 */
package com.velvora.app.awe.securityaudit.service;

import com.velvora.app.awe.securityaudit.comp.SecurityAuditComp;
import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.res.LanguageManager;
import com.velvora.awe.security.SecurityOptionManager;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.OsfJsonObject;
import com.velvora.osf.message.ServiceMessage2;

public class SecurityAuditService {
	
	/**
	 * 获取目录树信息
	 * @param tx
	 * @param request
	 * @param response
	 * @return
	 * @throws A3Exception 
	 */
	public ExecuteResult getTreeView(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		// Each tree entry points to a .view URL handled by SecurityAuditController under
		// /Common/SecurityAudit. Entry titles pass through LanguageManager so they appear in the
		// page language.
		OHTMLTreeView tviTemp = new OHTMLTreeView("安全审计查询");
		tviTemp.insertPage("010", "root", LanguageManager.getPageLanguage("安全信息汇总"), "/Common/SecurityAudit/AuditInfoTotal.view", "", 1);
		tviTemp.insertPage("030", "root", LanguageManager.getPageLanguage("当日页面访问情况"), "/Common/SecurityAudit/AuditUserPageList.view", "", 3);
		tviTemp.insertPage("040", "root", LanguageManager.getPageLanguage("用户角色变更情况"), "/Common/SecurityAudit/AuditUserChangeList.view", "", 4);
		tviTemp.insertPage("050", "root", LanguageManager.getPageLanguage("用户登录信息一览"), "/Common/SecurityAudit/AuditUserLogonFrame.view", "", 5);
		tviTemp.insertPage("060", "root", LanguageManager.getPageLanguage("安全选项设置"), "/Common/SecurityAudit/AuditOptionList.view", "", 6);
		tviTemp.insertPage("060", "root", LanguageManager.getPageLanguage("安全选项查看"), "/Common/SecurityAudit/AuditOptionShow.view", "", 6);
		tviTemp.insertPage("070", "root", LanguageManager.getPageLanguage("安全选项变更情况"), "/Common/SecurityAudit/AuditOptionLogList.view", "", 7);
		// The client reads the tree from the treeView key of the response body.
		response.getBody().putElement("treeView", tviTemp.getTreeModel());
		return ExecuteResult.createOkResult();
	}

	public ExecuteResult findAuditOptions(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		// Uses the same comp method as the option list pages, so the service and the pages return
		// identical option data, including ISINUSE_NAME.
		Json serviceBo = new SecurityAuditComp().findAuditOptions();
		response.getBody().putElement("auditOptions", serviceBo);
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult saveAuditOption(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		OsfJsonObject reqData = request.getBody();
		String crtUserId ="";
		// If the context lookup fails, the error is only logged and the option is still saved,
		// with an empty user id.
		try {
			crtUserId = OperationContext.currentContext().getUserId();
		} catch (AREException e) {
			ARE.getLog(getClass()).error("获取上下文失败"+e.getLocalizedMessage());
		}
		// Saves the value and in-use flag taken from the request fields ItemNo, ItemValue and
		// IsInUse; the last argument is passed empty.
		SecurityOptionManager.setRulesState(reqData.getString("ItemNo"), reqData.getString("ItemValue"), reqData.getString("IsInUse"), crtUserId, "");
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult enableAuditOption(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		OsfJsonObject reqData = request.getBody();
		String crtUserId ="";
		try {
			crtUserId = OperationContext.currentContext().getUserId();
		} catch (AREException e) {
			ARE.getLog(getClass()).error("获取上下文失败"+e.getLocalizedMessage());
		}
	
		// Enabling passes an empty value and the flag "Y"; only ItemNo is read from the request.
		SecurityOptionManager.setRulesState(reqData.getString("ItemNo"), "", "Y", crtUserId, "");
		
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult disbleAuditOption(JBOTransaction tx,ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		OsfJsonObject reqData = request.getBody();
		String crtUserId ="";
		try {
			crtUserId = OperationContext.currentContext().getUserId();
		} catch (AREException e) {
			ARE.getLog(getClass()).error("获取上下文失败"+e.getLocalizedMessage());
		}
		
		// Same call as enableAuditOption, but with the flag "N".
		SecurityOptionManager.setRulesState(reqData.getString("ItemNo"), "", "N", crtUserId, "");

		return ExecuteResult.createOkResult();
	}
}
