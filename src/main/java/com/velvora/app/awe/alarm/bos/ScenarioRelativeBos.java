/*
 * Service for jbo.sys.SCENARIO_RELATIVE rows, which link a scenario and group to models.
 * addGroupItems replaces a group's links by first calling deleteGroupItems and then saving one row
 * per ID, all in the caller's transaction.
 */
package com.velvora.app.awe.alarm.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;

/**
 * 预警方案模型
 */
public class ScenarioRelativeBos extends BizObjectService{
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.SCENARIO_RELATIVE";
	}
	
	/** 删除预警方案分组模型*/
	public void deleteGroupItems(JBOTransaction tx, String scenarioID, String groupID) throws JBOException{
		this.deleteObjects(tx, "delete from O where ScenarioID = :ScenarioID and O.GroupID = :GroupID",
				DataElement.valueOf("ScenarioID", scenarioID),
				DataElement.valueOf("GroupID", groupID));
	}
	
	/** 新增预警方案分组模型*/
	public void addGroupItems(JBOTransaction tx, String scenarioID, String groupID,String modelIDs) throws JBOException{
		//最先删除旧数据
		deleteGroupItems(tx, scenarioID, groupID);
		//新增数据
		if(modelIDs != null) {
			// A null modelIDs skips this block, so the group is left with no links at all.
			String[] modelIDArray = modelIDs.split("@");
			for(int i = 0;i < modelIDArray.length;i ++) {
				// Blank entries are skipped, so "M1@@M2" splits into M1, an empty entry and M2,
				// and only two rows are saved.
				if(!StringX.isSpace(modelIDArray[i])) {
					this.saveObject(tx, this.newObject().setAttributeValue("ScenarioID", scenarioID)
								.setAttributeValue("GroupID", groupID)
								.setAttributeValue("ModelID", modelIDArray[i]));
				}
			}
		}
	}
}
