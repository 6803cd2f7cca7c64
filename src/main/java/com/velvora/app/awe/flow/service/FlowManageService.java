/*
 * Service endpoints for flow management. Each method reads its parameters from the input message,
 * calls FlowManageComp, FlowObjectBos or a tree view, writes any result into the output message
 * and returns an OK result. Exceptions are not caught here, so JBOException or A3Exception
 * propagates to the caller. Body keys are case-sensitive and differ between methods: most read
 * FlowNo and Version, while getPhaseType and finishlist read lower-case keys.
 */
package com.velvora.app.awe.flow.service;

import com.velvora.app.awe.flow.bos.FlowObjectBos;
import com.velvora.app.awe.flow.comp.FlowManageComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.json.JsonObject;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.AppHead;
import com.velvora.osf.message.FilterField;
import com.velvora.osf.message.ServiceMessage2;

import java.util.List;

public class FlowManageService {

	
	/**
	 * 流程监控tree
	 * @param tx
	 * @param input Body节点,
	 * @param output
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult getFlowTreeModel(JBOTransaction tx,ServiceMessage2 input,ServiceMessage2 output) throws A3Exception{
		//树图
		OHTMLTreeView tviTemp = new OHTMLTreeView("流程监控管理");
		// Only code-library items under FlowControlMain that are flagged in use ('1') become tree
		// nodes.
		String sSqlTreeView = "from O where CodeNo= 'FlowControlMain' and IsInUse='1' ";
		// The SortNo, ItemName and ItemDescribe columns of those rows are passed to the tree's
		// init together with the filter clause.
		tviTemp.init(JBOFactory.getBizObjectManager("jbo.sys.CODE_LIBRARY"),"SortNo","ItemName","ItemDescribe","","",sSqlTreeView);
		JsonObject body = new JsonObject();
		body.putElement("FlowTreeModel", tviTemp.getTreeModel());
		// The tree model goes into a free-form JSON body under FlowTreeModel rather than into the
		// standard body fields.
		output.setFreeBody(body);
		return ExecuteResult.createOkResult();
	}
	
	
	
	/**
	 * 按流程状态查询流程任务列表
	 * @param tx
	 * @param input
	 * @param output
	 * @return
	 * @throws JBOException 
	 */
	public ExecuteResult finishlist(JBOTransaction tx,ServiceMessage2 input,ServiceMessage2 output) throws JBOException{
		//获得参数
		String flowStatus = input.getBody().getString("flowStatus");
		String sortNo = input.getBody().getString("sortNo");
		
		//获取过滤器、分页等参数
		AppHead<?> appHead = input.getAppHead();
		// Filter fields and the paging window come from the app head, not the body.
		List<FilterField> filter = appHead.getFilterFields();
		// Paging starts at the app head's first row and covers at most its max-rows count; an
		// empty array is passed for the last argument.
		QueryResult.Limit limit = new QueryResult.Limit(6, appHead.getFirstRow(), appHead.getMaxRows(), new String[0]);
		
		QueryResult qrResult = new FlowObjectBos().findFlowList(tx,limit,filter,flowStatus,sortNo);
		// Body and app head are both filled from the query result, with the rows under flowList.
		output.fillBodyAndAppHead("flowList", qrResult);
		return ExecuteResult.createOkResult();
	}
	
	
	/** 
	 * 操作人转移
	 * @param tx
	 * @param input
	 * @param output
	 * @return
	 * @throws JBOException 
	 */
	public ExecuteResult changeOperator(JBOTransaction tx,ServiceMessage2 input,ServiceMessage2 output) throws JBOException{
		String taskNo = input.getBody().getString("TaskNo");
		String userID = input.getBody().getString("UserID");
		// tx is not passed on, and OK is returned even when UserID matches no user, because the
		// comp then updates nothing.
		FlowManageComp.changeOperator(taskNo, userID);
		
		return ExecuteResult.createOkResult();
	}

	/**
	 * 删除流程节点
	 * @param tx
	 * @param input
	 * @param output
	 * @return
	 * @throws JBOException 
	 */
	public ExecuteResult delModelPhase(JBOTransaction tx,ServiceMessage2 input,ServiceMessage2 output) throws JBOException{
		String flowNo = input.getBody().getString("FlowNo");
		String phaseNo = input.getBody().getString("PhaseNo");
		String version = input.getBody().getString("Version");
		// Deletes one phase of one flow version; the three keys are used as read, with no null
		// check.
		FlowManageComp.delFlowModelPhase(tx, flowNo, phaseNo, version);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 删除流程
	 * @param tx
	 * @param input
	 * @param output
	 * @return
	 * @throws JBOException 
	 */
	public ExecuteResult delModel(JBOTransaction tx,ServiceMessage2 input,ServiceMessage2 output) throws JBOException{
		String flowNo = input.getBody().getString("FlowNo");
		String version = input.getBody().getString("Version");
		// Removes both the model rows and the catalog entry for this flow version within tx.
		FlowManageComp.delFlowModel(tx, flowNo, version);
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult disableFlow(JBOTransaction tx,ServiceMessage2 input,ServiceMessage2 output) throws JBOException{
		String flowNo = input.getBody().getString("FlowNo");
		String version = input.getBody().getString("Version");
		// Enable and disable both act on the single version named by FlowNo and Version.
		FlowManageComp.disable(tx, flowNo, version);
		return ExecuteResult.createOkResult();
	}
	public ExecuteResult enableFlow(JBOTransaction tx,ServiceMessage2 input,ServiceMessage2 output) throws JBOException{
		String flowNo = input.getBody().getString("FlowNo");
		String version = input.getBody().getString("Version");
		FlowManageComp.enable(tx, flowNo, version);
		return ExecuteResult.createOkResult();
	}
	public ExecuteResult getPhaseType(JBOTransaction tx,ServiceMessage2 input,ServiceMessage2 output) throws JBOException{
		String flowNo = input.getBody().getString("flowNo");
		// getPhaseType is an instance method on FlowManageComp, hence the new instance; the result
		// is added under phaseTypeList to the existing output body.
		QueryResult result = (new FlowManageComp()).getPhaseType(tx,flowNo);
		output.getBody().putElement("phaseTypeList", result);
		return ExecuteResult.createOkResult();
	}

}
