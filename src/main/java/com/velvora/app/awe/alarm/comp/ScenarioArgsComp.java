/*
 * Reads, saves and deletes scenario argument records keyed by ScenarioID plus AlarmArgID, using
 * the ScenarioArgsBos created in the constructor. Every method takes the caller's transaction, so
 * the writes commit or roll back with it.
 */
package com.velvora.app.awe.alarm.comp;

import com.velvora.app.awe.alarm.bos.ScenarioArgsBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;

/**
 * 预警模板参数
 */
public class ScenarioArgsComp extends BizObjectComp<ScenarioArgsBos>{
	public ScenarioArgsComp() {
		super(new ScenarioArgsBos());
	}
	/** 预警模板下所有的参数信息*/
	public QueryResult findArgsAll(JBOTransaction tx,String ScenarioID) throws Exception{
		// Returns only the given scenario's arguments, sorted by ALARMARGID.
		return bos().findObjects(tx, QueryResult.limit(), "select * from O where ScenarioID=:ScenarioID order by ALARMARGID",
				  DataElement.valueOf("ScenarioID", ScenarioID));
	}
	
	/**
	 * 通过预警模板ID + 模板参数ID 获取模板参数
	 * 
	 * @param ScenarioID		预警模板ID
	 * @param AlarmArgID		模板参数ID
	 * @return BizObject
	 * @throws JBOException
	 */
	public BizObject getByArgId(JBOTransaction tx,String ScenarioID,String AlarmArgID) throws JBOException{
		return bos().getObject(tx,DataElement.valueOf("ScenarioID", ScenarioID),DataElement.valueOf("AlarmArgID", AlarmArgID));
	}
	
	/**
	 * 保存模板参数对象
	 * @param tx			事务
	 * @param argInfo		方案参数信息
	 * @return 				返回参数对象
	 * @throws JBOException
	 */
	public BizObject saveModel(JBOTransaction tx,Json argInfo) throws JBOException{
		// Looks up the record by both key fields read from the JSON, so saving a pair that already
		// exists updates that record instead of adding a second one.
		BizObject bo = bos().getOrNewObject(tx,DataElement.valueOf("ScenarioID", argInfo.getString("ScenarioID")),DataElement.valueOf("AlarmArgID", argInfo.getString("AlarmArgID")));
		// Copies the JSON fields onto the object after the lookup, so both new and existing
		// records take the incoming values.
		bo.setAttributesValue(argInfo);
		bos().saveObject(tx,bo);
		return bo;
	}
	
	/** 删除方案参数*/
	public void deleteArg(JBOTransaction tx,String ScenarioID,String AlarmArgID) throws JBOException{
		// Matches on both keys, so the scenario's other arguments stay.
		bos().deleteObjects(tx, "delete from O where ScenarioID=:ScenarioID and AlarmArgID=:AlarmArgID", 
				DataElement.valueOf("ScenarioID", ScenarioID),DataElement.valueOf("AlarmArgID", AlarmArgID));
	}
	
	
}
