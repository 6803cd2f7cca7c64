package com.velvora.app.awe.alarm.comp;

import com.velvora.app.awe.alarm.bos.ScenarioModelBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;

/**
 * Keeps the models of each warning template, keyed by ScenarioID and ModelID.
 */
public class ScenarioModelComp extends BizObjectComp<ScenarioModelBos> {
	public ScenarioModelComp() {
		super(new ScenarioModelBos());
	}
	
	/**
	 * 查询所有的方案模型
	 * 
	 * @param tx			事务
	 * @param ScenarioID	方案ID
	 * @return QueryResult
	 */
	public QueryResult findModelAll(JBOTransaction tx,String ScenarioID) throws Exception{
		// Returns only the models of one template, ordered by ModelID.
		return bos().findObjects(tx, QueryResult.limit(), "select * from O where ScenarioID=:ScenarioID order by ModelID",
				  DataElement.valueOf("ScenarioID", ScenarioID));
	}
	
	/** 
	 * 通过预警模板ID + 模型ID 获得预警模板模型
	 * 
	 * @param tx			事务
	 * @param ScenarioID	预警模板id
	 * @param ModelID		模型id
	 * @return BizObject
	 * @throws JBOException
	 */
	public BizObject getModelById(JBOTransaction tx,String ScenarioID,String ModelID) throws JBOException{
		return bos().getObject(tx,DataElement.valueOf("ScenarioID", ScenarioID),DataElement.valueOf("ModelID", ModelID));
	}
	
	/**
	 * 保存模板对象
	 * @param tx			事务
	 * @param modelInfo		方案模型信息
	 * @return 				返回模型对象
	 * @throws JBOException
	 */
	public BizObject saveModel(JBOTransaction tx,Json modelInfo) throws JBOException{
		// The key pair selects an existing row or creates a new one. Then every field of modelInfo
		// overwrites its attributes, so modelInfo must carry both key fields.
		BizObject bo = bos().getOrNewObject(tx,DataElement.valueOf("ScenarioID", modelInfo.getString("ScenarioID")),DataElement.valueOf("ModelID", modelInfo.getString("ModelID")));
		bo.setAttributesValue(modelInfo);
		bos().saveObject(tx,bo);
		return bo;
	}
	
	/**
	 * 删除预警模板模型
	 * 
	 * @param tx			事务	
	 * @param ScenarioID	预警模板id
	 * @param ModelID		模型id
	 * @throws JBOException
	 */
	public void deleteModel(JBOTransaction tx,String ScenarioID,String ModelID) throws JBOException{
		// Deletes only this model's row, matched on both ScenarioID and ModelID.
		bos().deleteObjects(tx, "delete from O where ScenarioID=:ScenarioID and ModelID=:ModelID",
				DataElement.valueOf("ScenarioID",ScenarioID),DataElement.valueOf("ModelID", ModelID));
	}
}
