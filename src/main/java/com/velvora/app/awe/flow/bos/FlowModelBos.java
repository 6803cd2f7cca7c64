package com.velvora.app.awe.flow.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

import java.util.ArrayList;
import java.util.List;

public class FlowModelBos extends BizObjectService{
	/**
	 * 获取流程模型类
	 */
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.FLOW_MODEL";
	}
	/**
	 * 查询流程阶段
	 * @param tx
	 * @param flowNo
	 * @return
	 * @throws JBOException
	 */
	public QueryResult getFlowModel(JBOTransaction tx, String flowNo) throws JBOException{
		String queryStr = " select * from o where FlowNo =:FlowNo order by PhaseNo";
		return super.findObjects(tx, QueryResult.limit(), queryStr, new DataElement[]{DataElement.valueOf("FlowNo",flowNo)});
	}
	
	/**
	 * 删除流程模型
	 * @param tx
	 * @param flowNo
	 * @throws JBOException
	 */
	public void deleteFlowModel(JBOTransaction tx, String flowNo) throws JBOException{
		String queryStr = "delete from o where FlowNo =:FlowNo";
		this.deleteObjects(tx, queryStr, new DataElement[]{DataElement.valueOf("FlowNo",flowNo)});
	}
	
	 /**
	 * 删除单个流程阶段
	 * @param tx
	 * @param flowNo
	 * @param phaseNo
	 * @throws JBOException
	 */
	public void deleteFlowModelPhase(JBOTransaction tx, String flowNo,String phaseNo) throws JBOException{
		this.deleteObject(tx, new DataElement[]{DataElement.valueOf("FlowNo",flowNo),DataElement.valueOf("PhaseNo",phaseNo)});
	}
	
    /**
     * 删除单个流程阶段的所有信息
     * @param tx
     * @param flowNo
     * @param phaseNo
     * @param version
     * @throws JBOException
     */
   public void delFlowModelPhase(JBOTransaction tx,String flowNo,String phaseNo,String version) throws JBOException{
    	List<DataElement> parameters = new ArrayList<DataElement>();
    	parameters.add(DataElement.valueOf("flowNo",flowNo));
    	parameters.add(DataElement.valueOf("phaseNo",phaseNo));
    	parameters.add(DataElement.valueOf("version",version));
		this.deleteObjects(tx,"delete from O where flowNo=:flowNo and phaseNo=:phaseNo and version=:version",parameters);
	}
    
	/**
	 * 删除流程多个阶段
	 * @param tx
	 * @param flowNo
	 * @param version
	 * @throws JBOException
	 */
	public void delFlowModel(JBOTransaction tx,String flowNo,String version) throws JBOException{
		this.deleteObjects(tx, "delete from O where flowNo=:flowNo and version=:version",new DataElement[]{DataElement.valueOf("flowNo",flowNo),DataElement.valueOf("version",version)});
	}
	

	/**
	 * 查找流程定义对象
	 * @param tx
	 * @param flowNo
	 * @param phaseNo
	 * @param version
	 * @return
	 * @throws JBOException
	 */
	public BizObject findFlowModel(JBOTransaction tx,String flowNo,String phaseNo,String version) throws JBOException{
		return this.findObject(tx,"select * from O where flowNo =:flowNo and phaseNo =:phaseNo and version =:version",new DataElement[]{DataElement.valueOf("flowNo",flowNo),DataElement.valueOf("version",version),DataElement.valueOf("phaseNo",phaseNo)});
	}

	
}
