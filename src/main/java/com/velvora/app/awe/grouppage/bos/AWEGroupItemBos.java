/*
 * Provides data access for group menu items of class jbo.awe.AWE_GROUP_ITEM, each identified by
 * the pair GroupID and ItemNo. Queries return every item or the items of one group, single items
 * are fetched or deleted by that pair, and one bulk statement clears a whole group. Every call
 * runs in the caller's JBOTransaction, so item changes can share a transaction with the matching
 * catalog change.
 */
package com.velvora.app.awe.grouppage.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

/**
 * 分组页面菜单项业务实体访问类
 */
public class AWEGroupItemBos extends BizObjectService {
	
	public AWEGroupItemBos() {}
	
	public String getBizObjectClass() {
		return "jbo.awe.AWE_GROUP_ITEM";
	}
	
	
	/**
	 * 查询所有的菜单项信息
	 * @param tx 事务
	 * @throws JBOException
	 */
	public QueryResult findAllGroupItems(JBOTransaction tx) throws JBOException {
		String sql  = "select GroupID,ItemNo,ItemName,SortNo,URL,Params,"
			+ "CheckMethod,IsInUse,Attribute1,Attribute2,"
			+ "Attribute3,Attribute4,Attribute5,"
			+ "INPUTORG,INPUTUSER,INPUTTIME,UPDATEUSER,UPDATETIME,"
			+ "REMARK from O ";
		return findObjects(tx, QueryResult.limit(), sql, new DataElement[]{});
	}
	/**
	 * 根据分组查询分组内菜单项
	 * @param tx
	 * @param groupID
	 * @return
	 * @throws JBOException
	 */
	public QueryResult findItemsByGroupID(JBOTransaction tx, String groupID) throws JBOException {
		// Uses the same column list as findAllGroupItems, filtered by GroupID; there is no ORDER
		// BY, so SortNo is returned but not applied to the row order.
		String sql  = "select GroupID,ItemNo,ItemName,SortNo,URL,Params,"
			+ "CheckMethod,IsInUse,Attribute1,Attribute2,"
			+ "Attribute3,Attribute4,Attribute5,"
			+ "INPUTORG,INPUTUSER,INPUTTIME,UPDATEUSER,UPDATETIME,"
			+ "REMARK from O where GroupID=:GroupID";
	
		return findObjects(tx, QueryResult.limit(), sql, new DataElement[]{				
				DataElement.valueOf("GroupID",groupID)});
	}
	/**
	 * 获取菜单项数据
	 * @param tx
	 * @param groupID
	 * @param itemNo
	 * @return
	 * @throws JBOException
	 */
	public BizObject getGroupItem(JBOTransaction tx,String groupID, String itemNo)throws JBOException{
		// Both fields form the key, because GroupID alone matches every item of the group.
		DataElement[] pk = new DataElement[]{
				DataElement.valueOf("GroupID",groupID),
				DataElement.valueOf("ItemNo",itemNo)};
		
		return getObject(tx, pk);

	}
	/**
	 * 删除菜单项
	 * @param tx
	 * @param groupID
	 * @param itemNo
	 * @throws JBOException
	 */
	public void deleteGroupItem(JBOTransaction tx,String groupID, String itemNo)throws JBOException{
		DataElement[] pk = new DataElement[]{
				DataElement.valueOf("GroupID",groupID),
				DataElement.valueOf("ItemNo",itemNo)};
		
		// Removes the one row matched by the pair; deleteGroupItemByGroupID is the bulk form.
		deleteObject(tx, pk);

	}
	
	/**
	 * 根据GroupID删除分组下菜单项
	 * @param tx
	 * @param groupID
	 * @throws JBOException
	 */
	public void deleteGroupItemByGroupID(JBOTransaction tx, String groupID)throws JBOException{
		// Clears every item of the group in one statement; a group with no items simply affects no
		// rows.
		deleteObjects(tx, 
			"DELETE FROM O where GroupID = :GroupID",
			new DataElement[]{DataElement.valueOf("GroupID", groupID)});
	}
	
}
