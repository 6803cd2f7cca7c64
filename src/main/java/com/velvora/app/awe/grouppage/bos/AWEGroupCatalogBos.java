/*
 * Provides data access for group catalog records of object class jbo.awe.AWE_GROUP_CATALOG, using
 * the query, fetch, update and delete calls inherited from BizObjectService. Each method takes the
 * caller's JBOTransaction and binds named parameters through DataElement values; O in each
 * statement refers to the object class named by getBizObjectClass.
 */
package com.velvora.app.awe.grouppage.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

/**
 * 分组页面BOS实现类AWEGroupCatalogBos
 */
public class AWEGroupCatalogBos extends BizObjectService {
	
	public AWEGroupCatalogBos() {}
	
	/**
	 * Names the object class that every inherited call here works on; items live in a separate
	 * class served by AWEGroupItemBos.
	 */
	public String getBizObjectClass() {
		return "jbo.awe.AWE_GROUP_CATALOG";
	}
	
	/**
	 * 查询所有分组目录
	 * @param tx 事务
	 * @throws JBOException
	 */
	public QueryResult findAllGroupCatalog(JBOTransaction tx) throws JBOException {
		String sql = "select GroupID,GroupName,DisplayType,DefaultPage,"
					+"IsInUse,Attribute1,Attribute2,Attribute3," 
					+"Attribute4,Attribute5,"
					+"INPUTORG,INPUTUSER,INPUTTIME,UPDATEUSER,UPDATETIME,REMARK from O ";
		// The query has no placeholders, so the parameter array is empty; QueryResult.limit() is
		// passed as the row cap.
		return findObjects(tx, QueryResult.limit(), sql, new DataElement[]{});
	}
	
	public BizObject getGroupCatalog(JBOTransaction tx,String groupID)throws JBOException{
		// GroupID alone is used as the whole key for the lookup.
		return getObject(tx, DataElement.valueOf("GroupID",groupID));
	}
	/**
	 * 设置默认菜单项
	 * @param tx
	 * @param groupID
	 * @param itemNo
	 * @throws JBOException
	 */
	public void  setDefaultItem(JBOTransaction tx, String groupID, String itemNo)throws JBOException{
		DataElement de[]={
				DataElement.valueOf("GroupID",groupID),
				DataElement.valueOf("DefaultPage",itemNo)
		};
		// Only DefaultPage changes; itemNo is not checked against the group's items here.
		updateObjects(tx, "update O set DefaultPage=:DefaultPage where GroupID=:GroupID", de);
	}
	
	public void deleteByGroupID(JBOTransaction tx, String GroupID)throws JBOException{
		// Removes catalog rows only; the group's items remain unless they are deleted separately,
		// as AWEGroupCatalogComp does.
		deleteObjects(tx,"DELETE FROM O WHERE GroupID =:GroupID", new DataElement[]{DataElement.valueOf("GroupID",GroupID)});
	}
}
