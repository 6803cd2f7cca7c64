/*
 * Thin static facade over the flow business objects. Most methods take the caller's JBOTransaction
 * and pass it to FlowCatalogBos, FlowModelBos or CodeLibraryBos, so steps that touch both model
 * and catalog share one transaction. changeOperator is the exception: it takes no transaction and
 * runs its lookup and update through managers fetched from JBOFactory. getPhaseType alone is an
 * instance method, so callers must construct the class to use it.
 */
package com.velvora.app.awe.flow.comp;

import com.velvora.app.awe.code.bos.CodeLibraryBos;
import com.velvora.app.awe.flow.bos.FlowCatalogBos;
import com.velvora.app.awe.flow.bos.FlowModelBos;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;

/**
 * 流程
 *
 */
public class FlowManageComp {
	/**
	 * 获取流程基本信息
	 * @param tx
	 * @param flowNo
	 * @throws JBOException 
	 */
	public static void getModelBaseInfo(JBOTransaction tx,String flowNo) throws JBOException{
		new FlowCatalogBos().getModelBaseInfo(tx, flowNo);
	}
	/**
	 * 删除流程模型
	 * @param tx
	 * @param flowNo
	 * @throws JBOException 
	 */
	public static void deleteModel(JBOTransaction tx,String flowNo) throws JBOException{
		// Model rows for the flow are removed before its catalog entry, and both calls run in the
		// caller's tx.
		new FlowModelBos().deleteFlowModel(tx,flowNo);
		new FlowCatalogBos().deleteFlowCatalog(tx,flowNo);
	}
	/**
	 * 删除流程模型阶段
	 * @param tx
	 * @param flowNo
	 * @param phaseNo
	 * @throws JBOException 
	 */
	public static void deleteModelPhase(JBOTransaction tx,String flowNo,String phaseNo) throws JBOException{
		new FlowModelBos().deleteFlowModelPhase(tx,flowNo,phaseNo);
	}
	/**
	 * 启用流程
	 * @param tx
	 * @param flowNo
	 * @param version
	 * @throws JBOException 
	 */
	public static void enable(JBOTransaction tx,String flowNo,String version) throws JBOException{
		new FlowCatalogBos().enable(tx,flowNo,version);
	}
	
	/**
	 * 停用流程
	 * @param tx
	 * @param flowNo
	 * @param version
	 * @throws JBOException 
	 */
	public static void disable(JBOTransaction tx,String flowNo,String version) throws JBOException{
		new FlowCatalogBos().disable(tx,flowNo,version);
	}

	/**
	 * 变更任务处理人
	 * @param taskNo
	 * @param userID
	 * @throws JBOException 
	 */
	public static void changeOperator(String taskNo,String userID) throws JBOException{
		BizObjectManager bm = JBOFactory.getBizObjectManager("jbo.sys.USER_INFO");
		// Looks up the user's name together with the ID and name of the organisation given by the
		// user's belongOrg; a user whose belongOrg has no ORG_INFO row yields no result.
		BizObject bUser = bm.createQuery("select O.userName,OI.OrgID,OI.OrgName from O,jbo.sys.ORG_INFO OI where O.userID=:userID and O.belongOrg=OI.orgID")
		.setParameter("userID", userID)
		.getSingleResult(false);
		// With no match the task row is left as it was and no exception is raised, so the caller
		// cannot tell whether the reassignment happened.
		if(bUser!=null){
			bm = JBOFactory.getBizObjectManager("jbo.sys.FLOW_TASK");
			// Overwrites the handler and org fields of the task whose serialNo equals taskNo with
			// the values just read.
			bm.createQuery("update O set userID=:userID,userName=:userName,orgID=:orgID,orgName=:orgName where serialNo=:serialNo")
			.setParameter("serialNo", taskNo)
			.setParameter("userID", userID)
			.setParameter("userName", bUser.getAttribute("userName").getString())
			.setParameter("orgID", bUser.getAttribute("orgID").getString())
			.setParameter("orgName", bUser.getAttribute("orgName").getString())
			.executeUpdate();
        }
	}
	
	/**
	 * 删除流程阶段
	 * @param tx
	 * @throws JBOException 
	 */
	public static void delFlowModelPhase(JBOTransaction tx,String flowNo,String phaseNo,String version) throws JBOException{
		new FlowModelBos().delFlowModelPhase(tx, flowNo, phaseNo, version);
	}
	
	public static void delFlowModel(JBOTransaction tx,String flowNo,String version) throws JBOException{
		// Same order as deleteModel, but limited to one version: model rows for flowNo and version
		// first, then the matching catalog entry.
		new FlowModelBos().delFlowModel(tx, flowNo, version);
		new FlowCatalogBos().delFlowCatalog(tx, flowNo, version);
	}
	
	public QueryResult getPhaseType(JBOTransaction tx,String flowNo) throws JBOException{
		return new CodeLibraryBos().getPhaseType(tx,flowNo);
	}
}
