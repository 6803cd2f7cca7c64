/*
 * Service entry points for organization management that report through the response message. The
 * tree call builds a view of all organizations from the SortNo, OrgName and OrgID columns and
 * places it in the free body under OrgTreeModel. The delete call removes the organization named by
 * orgId in the request body, using the caller's transaction.
 */
package com.velvora.app.awe.org.service;

import com.velvora.app.awe.org.bos.OrgInfoBos;
import com.velvora.app.awe.org.comp.OrgInfoComp;
import com.velvora.app.awe.util.ACLUtil;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.JsonObject;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

/**
 * 机构管理服务
 */
public class OrgService {
	/**
	 * 返回机构树
	 * @param t
	 * @param req
	 * @param res
	 * @return
	 * @throws A3Exception
	 */
	public ExecuteResult getOrgTreeModel(JBOTransaction t, ServiceMessage2 req,ServiceMessage2 res) throws A3Exception {
		OHTMLTreeView tviTemp=new OHTMLTreeView("机构管理");
		// The organization list is read with a null transaction, not the t passed in.
		tviTemp.init(new OrgInfoBos().findAllOrg(null), "SortNo", "OrgName", "OrgID", "");
		JsonObject freeBody=new JsonObject();
		freeBody.putElement("OrgTreeModel", tviTemp.getTreeModel());
		res.setFreeBody(freeBody);
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * 删除机构
	 * @param t
	 * @param req
	 * @param res
	 * @return
	 */
	public ExecuteResult deleteById(JBOTransaction t, ServiceMessage2 req,ServiceMessage2 res) throws JBOException {
		String orgId = req.getBody().getString("orgId");
		// Only a data administrator may delete; anyone else gets a "403" result and nothing is
		// removed.
		if(ACLUtil.hasDataAdmin()){
			new OrgInfoComp().deleteById(t,orgId);
		}else{
			return ExecuteResult.createResult("403", "operation forbidden!");
		}
		
		return ExecuteResult.createOkResult();
	}
	
}
