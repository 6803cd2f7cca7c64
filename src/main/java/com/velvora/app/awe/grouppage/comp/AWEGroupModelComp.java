/*
 * Coordinates the catalog and item data services for group page editing. It saves catalog entries
 * and moves items to a changed GroupID, copies a group or one item under a suffixed key, and
 * deletes items or whole groups. It also sets the default item. Each method creates its own
 * service instances and uses the transaction it is given, so a rename's item update and catalog
 * save share one transaction.
 */
package com.velvora.app.awe.grouppage.comp;

import com.velvora.app.awe.grouppage.bos.AWEGroupCatalogBos;
import com.velvora.app.awe.grouppage.bos.AWEGroupItemBos;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;

import java.util.List;

/**
 * 分组信息组件实现类
 */
public class AWEGroupModelComp {
	/**
	 * 保存目录信息
	 * @param tx
	 * @param catalogArray
	 * @throws JBOException 
	 */
	public void saveCatalogList(JBOTransaction tx,Json catalogArray ) throws JBOException{
		AWEGroupCatalogBos catalogBos = new AWEGroupCatalogBos();
		// One statement serves every entry; it runs against the item class, so it moves items from
		// the old key to the new one.
		String sql = "update O set GroupID = :NewGroupID where GroupID = :OldGroupID";
		for (JsonElement je : catalogArray) {
			Json catalogInfo =je.getJson();
			String old_GroupID = catalogInfo.getString("OriginGroupID");
			String cur_GroupID = catalogInfo.getString("GROUPID");
			// GROUPID must be present, since equals is called on it; an unchanged key skips the
			// item update.
			if(!cur_GroupID.equals(old_GroupID)){//分组编号变更时，同步更新菜单项的分组编号
				new AWEGroupItemBos().updateObjects(tx, sql, 
						new DataElement[]{DataElement.valueOf("NewGroupID", cur_GroupID),DataElement.valueOf("OldGroupID", old_GroupID)});
			}
			
			// The record is looked up by the old key, so a rename updates the existing row;
			// setAttributesValue then copies catalogInfo's fields, including the new GROUPID.
			BizObject bo = catalogBos.getOrNewObject(tx,old_GroupID);
			bo.setAttributesValue(catalogInfo);
			catalogBos.saveObject(tx, bo);
		}
	}
	
	
	/**
	 * 保存分组信息
	 */
	public BizObject saveCatalogInfo(JBOTransaction tx,Json catalogInfo) throws JBOException{
		// The old key is read from OrigGroupID here, while saveCatalogList reads OriginGroupID, so
		// each caller must send the field its method expects.
		String old_GroupID = catalogInfo.getString("OrigGroupID");
		String cur_GroupID = catalogInfo.getString("GROUPID");
		if(!cur_GroupID.equals(old_GroupID)){//分组编号变更时，同步更新菜单项的分组编号
			String sql = "update O set GroupID = :NewGroupID where GroupID = :OldGroupID";
			new AWEGroupItemBos().updateObjects(tx, sql, new DataElement[]{DataElement.valueOf("NewGroupID", cur_GroupID),DataElement.valueOf("OldGroupID", old_GroupID)});
		}
		AWEGroupCatalogBos catalogBos = new AWEGroupCatalogBos();
		BizObject bo = catalogBos.getOrNewObject(tx,old_GroupID);
		bo.setAttributesValue(catalogInfo);
		catalogBos.saveObject(tx, bo);
		return bo;
	}
	/**
	 * 快捷复制，菜单全部复制
	 * @param tx
	 * @param groupID
	 * @throws JBOException
	 */
	public void quickCopyCatalog(JBOTransaction tx, String groupID) throws JBOException{
		// Example: group MAIN copied at millisecond 123456 becomes MAIN_cp123456; two copies of
		// one group made in the same millisecond would get the same key.
		String newGroupID = groupID+"_cp"+System.currentTimeMillis();
		
		AWEGroupCatalogBos  catalogBos = new AWEGroupCatalogBos();	
		BizObject catalog = catalogBos.getGroupCatalog(tx, groupID);
		BizObject new_catalog = catalogBos.newObject();
		
		new_catalog.setAttributesValue(catalog);
		// The key is overwritten after all attributes are copied; otherwise the copy would keep
		// the source GroupID.
		new_catalog.setAttributeValue("GroupID", newGroupID);
		
		catalogBos.saveObject(tx, new_catalog);
		
		AWEGroupItemBos  itemBos = new AWEGroupItemBos();
		// The QueryResult is used as a List of BizObject; a group with no items copies only its
		// catalog row.
		List<BizObject> items = itemBos.findItemsByGroupID(tx, groupID);
		for (int i = 0; i < items.size(); i++) {
			BizObject newItem = itemBos.newObject();
			newItem.setAttributesValue(items.get(i));
			newItem.setAttributeValue("GroupID", newGroupID);
			// Every copied item is set in use, whatever the flag of its source.
			newItem.setAttributeValue("IsInUse", "1");
			itemBos.saveObject(tx, newItem);
		}
	}
	/**
	 * 快捷复制菜单项
	 * @param tx
	 * @param groupID
	 * @param itemNo
	 */
	public void  quickCopyItem(JBOTransaction tx, String groupID, String itemNo)throws JBOException{
		AWEGroupItemBos  bos = new AWEGroupItemBos();
		BizObject item = bos.getGroupItem(tx, groupID, itemNo);

		BizObject new_item  = bos.newObject();

		new_item.setAttributesValue(item);
		// Only ItemNo changes, so the copy stays in the same group; item A1 copied at millisecond
		// 123456 becomes A1_cp123456.
		new_item.setAttributeValue("ItemNo", item.getAttribute("ItemNo").getString()+"_cp"+System.currentTimeMillis());

		bos.saveObject(tx, new_item);
	}	
		
	/**
	 * 删除菜单项信息
	 * @param tx
	 * @param groupID
	 * @param itemNo
	 */
	public void deleteGroupItem(JBOTransaction tx, String groupID, String itemNo) throws JBOException{
		new AWEGroupItemBos().deleteGroupItem(tx, groupID, itemNo);
	}
	/**
	 * 根据分组编号删除菜单项
	 * @param tx
	 * @param groupID
	 * @throws JBOException
	 */
	public void deleteGroupItemByGroupID(JBOTransaction tx, String groupID) throws JBOException{
		new AWEGroupItemBos().deleteGroupItemByGroupID(tx, groupID);
	}
	
	/**
	 * Has the same effect as AWEGroupCatalogComp.deleteByGroupList, with the statements written
	 * inline: the catalog row first, then its items.
	 */
	public void deleteGroupModel(JBOTransaction tx, String groupID) throws JBOException{
		//删除目录信息
		new AWEGroupCatalogBos().deleteObjects(tx, "delete from O where GroupID=:GroupID", new DataElement[]{DataElement.valueOf("GroupID", groupID)});
		
		//删除菜单项信息
			new AWEGroupItemBos().deleteObjects(tx, "delete from o where o.GroupID = :GroupID", new DataElement[]{DataElement.valueOf("GroupID", groupID)});
	}
	
	/**
	 * 设置默认菜单项
	 * @param tx
	 * @param groupID
	 * @param itemNo
	 * @throws JBOException 
	 */
	public void setDefaultItem(JBOTransaction tx, String groupID, String itemNo) throws JBOException{
		new AWEGroupCatalogBos().setDefaultItem(tx, groupID, itemNo);
	}
	
	
}
