/*
 * Maintains scenario groups keyed by ScenarioID and GroupID. saveGroupAll creates or updates a
 * record for each JSON element and returns the saved objects in input order. deleteScenarioGroup
 * first removes the group's model links through ScenarioRelativeBos.deleteGroupItems and then
 * deletes the group row, both in the caller's transaction.
 */
package com.velvora.app.awe.alarm.comp;

import com.velvora.app.awe.alarm.bos.ScenarioGroupBos;
import com.velvora.app.awe.alarm.bos.ScenarioRelativeBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 预警方案分类维护
 */
public class ScenarioGroupComp extends BizObjectComp<ScenarioGroupBos>{

	public ScenarioGroupComp() {
		super(new ScenarioGroupBos());
	}
	
	/**
	 * 查询所有的预警组信息
	 * 
	 * @param tx
	 * @return QueryResult
	 * @throws Exception
	 */
	public QueryResult findGroupAll(JBOTransaction tx) throws Exception{
		// Returns the groups of all scenarios with no filter, sorted by GROUPID.
		return bos().findObjects(tx, QueryResult.limit(), "select * from O order by GROUPID");
	}
	
	/**
	 * 保存预警组信息
	 * 
	 * @param tx				事务
	 * @param groupArray		预警组信息对象
	 * @return 					返回所有保存的预警组
	 * @throws JBOException
	 */
	public List<BizObject> saveGroupAll(JBOTransaction tx,Json groupArray) throws JBOException{
		// An array of two groups yields a two-element list, and an empty array yields an empty
		// list.
		List<BizObject> list=new ArrayList<BizObject>();
		for(JsonElement je:groupArray){
			// Looks up the group by the element's ScenarioID and GroupID, so an existing group is
			// updated and otherwise a new object is filled in and saved.
			BizObject bo=bos().getOrNewObject(tx,DataElement.valueOf("ScenarioID", je.getJson().getString("ScenarioID")),DataElement.valueOf("GroupID", je.getJson().getString("GroupID")));
			bo.setAttributesValue(je.getJson());
			bos().saveObject(tx,bo);
			list.add(bo);
		}
		return list;
	}
	
	
	/**
	 * 删除预警组下的数据
	 * 
	 * @param tx
	 * @param ScenarioID	
	 * @param GroupID
	 * @throws JBOException
	 */
	public void deleteScenarioGroup(JBOTransaction tx,String ScenarioID,String GroupID) throws JBOException {
		// 删除预警组下的数据
		ScenarioRelativeBos alarmScenRel = new ScenarioRelativeBos();
		
		//删除GROUP下面的MODEL相关关联表
		alarmScenRel.deleteGroupItems(tx, ScenarioID, GroupID);
		//删除GROUP
		bos().deleteObjects(tx, "delete from O where ScenarioID=:ScenarioID and GroupID=:GroupID",
				DataElement.valueOf("ScenarioID", ScenarioID),DataElement.valueOf("GroupID", GroupID));
		
	}
}
