/*
 * Manages scenario catalog records and can remove a scenario from every related table.
 * saveCatalogAll creates or updates the record for each JSON element and returns the saved objects
 * in input order. deleteAlarmScenario empties the relative, group, argument and model tables for
 * the scenario and then deletes the catalog row, all in the caller's transaction.
 */
package com.velvora.app.awe.alarm.comp;

import com.velvora.app.awe.alarm.bos.ScenarioArgsBos;
import com.velvora.app.awe.alarm.bos.ScenarioCatalogBos;
import com.velvora.app.awe.alarm.bos.ScenarioGroupBos;
import com.velvora.app.awe.alarm.bos.ScenarioModelBos;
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
 * 预警模板目录
 */
public class ScenarioCatalogComp extends BizObjectComp<ScenarioCatalogBos>{

	public ScenarioCatalogComp() {
		super(new ScenarioCatalogBos());
	}	

	/** 查询所有的预警模板*/
	public QueryResult findCatalogAll(JBOTransaction tx) throws JBOException{
		// Returns every catalog record with no filter, sorted by ScenarioID.
		return bos().findObjects(tx, QueryResult.limit(), "select * from O order by ScenarioID");
	}
	
	/**
	 * 通过ScenarioID获取预警模板
	 * 
	 * @param ScenarioID
	 * @return BizObject
	 * @throws JBOException
	 */
	public BizObject getCatalogById(JBOTransaction tx,String ScenarioID) throws JBOException{
		// Looks up by the single ScenarioID key, whereas the other scenario tables use two-key
		// lookups.
		return bos().getObject(tx,ScenarioID);
	}
	
	/**
	 * 保存所有的预警方案
	 * 
	 * @param tx				事务
	 * @param catalogArray		当前方案信息
	 * @return 					返回所有保存的方案
	 * @throws JBOException
	 */
	public List<BizObject> saveCatalogAll(JBOTransaction tx,Json catalogArray) throws JBOException{
		List<BizObject> list=new ArrayList<BizObject>();
		// An empty array writes nothing and returns an empty list.
		for(JsonElement je:catalogArray){
			// The key is read as upper-case SCENARIOID, so each element must carry it in that
			// spelling. The other save methods read ScenarioID instead.
			BizObject bo=bos().getOrNewObject(tx,je.getJson().getString("SCENARIOID"));
			bo.setAttributesValue(je.getJson());
			bos().saveObject(tx,bo);
			list.add(bo);
		}
		// The list holds one object per element, in the order the elements arrived.
		return list;
	}
	
	/** 删除预警方案及其关联数据*/
	public void deleteAlarmScenario(JBOTransaction tx,String ScenarioID) throws JBOException{
		// 删除方案模型关联表
		ScenarioRelativeBos alarmScenRel = new ScenarioRelativeBos();
		// Rows are deleted by ScenarioID in a set order: relative links, groups, arguments and
		// models first, then the catalog row, all in the same transaction.
		alarmScenRel.deleteObjects(tx, "delete from O where ScenarioID=:ScenarioID",
				DataElement.valueOf("ScenarioID", ScenarioID));
		// 删除分组表
		ScenarioGroupBos alarmScenGrp = new ScenarioGroupBos();
		alarmScenGrp.deleteObjects(tx, "delete from O where ScenarioID=:ScenarioID", 
					DataElement.valueOf("ScenarioID", ScenarioID));
		// 删除方案参数表
		ScenarioArgsBos alarmScenArg = new ScenarioArgsBos();
		alarmScenArg.deleteObjects(tx, "delete from O where ScenarioID=:ScenarioID", 
				DataElement.valueOf("ScenarioID", ScenarioID));
		// 删除模型表
		ScenarioModelBos alarmScenModel = new ScenarioModelBos();
		alarmScenModel.deleteObjects(tx, "delete from O where ScenarioID=:ScenarioID", 
				DataElement.valueOf("ScenarioID", ScenarioID));
		// 删除目录表
		bos().deleteObjects(tx, "delete from O where ScenarioID=:ScenarioID", 
				DataElement.valueOf("ScenarioID", ScenarioID));
	}
	
	
}
