/*
 * Service methods for the system message dictionary. One builds a tree model for the client. The
 * other deletes the message entries that match a type and a number read from the request.
 */
package com.velvora.app.awe.dictmsg.service;

import com.velvora.app.awe.dictmsg.comp.AWEDictErrMsgComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class DictMsgManageService {

	public ExecuteResult getmsgtree(JBOTransaction tx, ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		OHTMLTreeView tviTemp = new OHTMLTreeView("系统信息字典");
		// init must run before getTreeModel so the model has content; the response carries the
		// model as MsgTreeModel.
		tviTemp.init("MsgType");
		response.getBody().putElement("MsgTreeModel", tviTemp.getTreeModel());
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult delete(JBOTransaction tx, ServiceMessage2 request,ServiceMessage2 response) throws A3Exception{
		String MSGTYPE = request.getBody().getString("MSGTYPE");
		String MSGNO = request.getBody().getString("MSGNO");
		AWEDictErrMsgComp comp = new AWEDictErrMsgComp();
		// The type and number from the request body choose the rows to delete, within the caller's
		// transaction.
		comp.delete(tx,MSGTYPE,MSGNO);
		return ExecuteResult.createOkResult();
	}
}
