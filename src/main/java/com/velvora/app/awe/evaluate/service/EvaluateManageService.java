/*
 * Service endpoints for system model configuration: one builds the navigation tree, and the others
 * delete evaluation and classification data. Each reads its keys from the request body and runs
 * the deletes through the bos and comp classes in the transaction it receives.
 */
package com.velvora.app.awe.evaluate.service;

import com.velvora.app.awe.evaluate.bos.EvaluateCatalogBos;
import com.velvora.app.awe.evaluate.bos.EvaluateModelBos;
import com.velvora.app.awe.evaluate.comp.ClassifyComp;
import com.velvora.app.awe.evaluate.comp.EvaluateModelComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.JsonObject;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class EvaluateManageService{
public ExecuteResult gettreemodle(JBOTransaction tx,ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {

	// Top-level pages hang under root with sort numbers 2, 4, 6, 7 and 8. The folder id returned
	// by insertFolder is the parent of the two finance pages, which sort 1 and 2 inside it.
	OHTMLTreeView tviTemp = new OHTMLTreeView("系统模型配置");
	tviTemp.insertPage("0020","root","客户评级模型", "/EvaluateManage/EvaluateConfigFrame.view@Type=CreditLevel", "", 2);
	tviTemp.insertPage("0040","root","风险分类模型", "/EvaluateManage/EvaluateConfigFrame.view@Type=Classify", "", 4);
	String sFolder1 = tviTemp.insertFolder("0060","root","财务报表模型设置", "","", 6);
	tviTemp.insertPage("0060010",sFolder1,"财务科目", "/ReportManage/FinanceItemList.view", "", 1);
	tviTemp.insertPage("0060020",sFolder1,"财务报表", "/ReportManage/ReportConfigFrame.view", "", 2);
	tviTemp.insertPage("0070","root","预警设置", "/AppConfig/AlarmManage/AlarmFrame.view", "", 7);
	tviTemp.insertPage("0080","root","电子合同模型", "/AppConfig/EDoc/EDocMain.jsp", "", 8);

	// The tree model is returned under EvaTreeModel in the response's free body.
	JsonObject body = new JsonObject();
	body.putElement("EvaTreeModel", tviTemp.getTreeModel());
	response.setFreeBody(body);
	return ExecuteResult.createOkResult();	
}
	/**
	 * 
	 * Description: 通用的删除评级模型的方法
	 */

	public void deleteEvaluateCatalog(JBOTransaction tx,ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		// Model rows are deleted before catalog rows, both by the same ModelNo. Unlike the
		// classify deletes, this method returns no ExecuteResult.
		String ModelNo = request.getBody().getString("ModelNo");
		new EvaluateModelBos().deleteByModelNo(tx, ModelNo);
		new EvaluateCatalogBos().deleteByModelNo(tx,ModelNo);
	}
	public void deleteEvaluateModel(JBOTransaction tx,ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String modelNo = request.getBody().getString("ModelNo");
		String itemNo = request.getBody().getString("ItemNo");
		new EvaluateModelComp().deleteEvaluateModelItem(tx,modelNo,itemNo);

	}
	public ExecuteResult delClassifyCatalog(JBOTransaction tx,ServiceMessage2 request, ServiceMessage2 response) throws A3Exception{
		String modelNo = request.getBody().getString("ModelNo");
		new ClassifyComp().delClassifyCatalog(tx, modelNo);
		return ExecuteResult.createOkResult();
	}
	public ExecuteResult delClassifyModel(JBOTransaction tx,ServiceMessage2 request, ServiceMessage2 response) throws A3Exception{
		// Reads lower-case keys, unlike the other methods' ModelNo, so callers must send modelNo,
		// groupNo, conditionNo and status.
		String modelNo = request.getBody().getString("modelNo");
		String groupNo = request.getBody().getString("groupNo");
		String conditionNo = request.getBody().getString("conditionNo");
		String status = request.getBody().getString("status");
		new ClassifyComp().delClassifyModel(tx, modelNo, groupNo, conditionNo,status);
		return ExecuteResult.createOkResult();
	}
}
