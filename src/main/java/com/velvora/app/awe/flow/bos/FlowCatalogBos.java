package com.velvora.app.awe.flow.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class FlowCatalogBos extends BizObjectService{
	/**
	 * 获取流程目录类
	 */
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.FLOW_CATALOG";
	}
	/**
	 * 获取流程模型基本信息
	 * @param tx
	 * @param modelNo
	 * @return
	 * @throws JBOException
	 */
	public  BizObject getModelBaseInfo(JBOTransaction tx,String modelNo) throws JBOException{
		return this.getBrief(tx, modelNo, new String[] { "FLOWNO","FLOWNAME","FLOWTYPE","FLOWDESCRIBE","INITPHASE","ISINUSE","VERSION","BASEFLOWNO" });
	}
	
	 
	/**
	 * 获取流程目录信息
	 * @param tx
	 * @param objectNo
	 * @return
	 * @throws JBOException 
	 */
   public  BizObject getFlowCatalog(JBOTransaction tx,String objectNo) throws JBOException{
	    return this.getObject(tx, objectNo);
	}
	/**
	 * 删除单条流程目录信息
	 * @param tx
	 * @param objectNo
	 * @throws JBOException 
	 */
	public void deleteFlowCatalog(JBOTransaction tx,String objectNo) throws JBOException{
		this.deleteObject(tx, objectNo);
	}
	
	/**
	 * 启用流程模型
	 * @param tx
	 * @param modelNo
	 * @param version
	 * @throws JBOException
	 */
	public void enable(JBOTransaction  tx,String modelNo,String version) throws JBOException{
		this.updateObjects(tx,"update O set isInUse='2' where FlowNo=:FlowNo",new DataElement[]{DataElement.valueOf("FlowNo",modelNo)});
		this.updateObjects(tx,"update O set isInUse='1' where FlowNo=:FlowNo and Version=:Version",new DataElement[]{DataElement.valueOf("FlowNo",modelNo),DataElement.valueOf("Version",version)});
	}
	
	/**
	 * 停用流程模型
	 * @param tx
	 * @param modelNo
	 * @param version
	 * @throws JBOException
	 */
	public void disable(JBOTransaction  tx,String modelNo,String version) throws JBOException{
		this.updateObjects(tx,"update O set isInUse='2' where FlowNo=:FlowNo and Version=:Version",new DataElement[]{DataElement.valueOf("FlowNo",modelNo),DataElement.valueOf("Version",version)});
	}
	
	
	 /**
	 * 删除流程模型对象
	 * @param tx
	 * @param flowNo
	 * @param version
	 * @throws  JBOException
	 */
	 public void delFlowCatalog(JBOTransaction  tx,String flowNo,String version) throws  JBOException{
			this.deleteObjects(tx,"delete from O where flowNo=:flowNo and version=:version",new DataElement[]{DataElement.valueOf("flowNo",flowNo),DataElement.valueOf("version",version)});
	  }
	 
	 
	 
	/**
	 * 查找流程模型
	 * @param tx
	 * @param flowNo
	 * @param version
	 * @return
	 * @throws JBOException
	 */
	public BizObject findFlowCatalog(JBOTransaction  tx,String flowNo,String version) throws JBOException{
		return this.findObject(tx,"select * from O where flowNo =:flowNo and version =:version",new DataElement[]{DataElement.valueOf("flowNo",flowNo),DataElement.valueOf("version",version)});
	}
	
}
