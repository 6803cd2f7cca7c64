/*
 * Component layer over MenuInfoBos: its methods call through bos() to read, save, delete or change
 * the state of menus. deleteMenuAndRela also uses a RoleMenuBos so that a menu's role links are
 * removed with it. saveMenu is the one method with its own logic, creating or updating a menu from
 * a Json payload keyed by MENUID.
 */
package com.velvora.app.awe.menu.comp;

import com.velvora.app.awe.menu.bos.MenuInfoBos;
import com.velvora.app.awe.menu.bos.RoleMenuBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;

/**
 * COMP:菜单信息。
 * 
 *
 */
public class MenuInfoComp extends BizObjectComp<MenuInfoBos> {

	public MenuInfoComp() {
		// Binds the component to a new MenuInfoBos, the type that bos() returns in the methods
		// below.
		super(new MenuInfoBos());
	}
	
	/**
	 * 查询所有菜单
	 */
	public QueryResult findAll(JBOTransaction tx) throws JBOException{
	    return bos().findObjects(tx,QueryResult.limit(), "select * from O order by MenuID");
	}
	
	public QueryResult findActiveAll(JBOTransaction tx) throws JBOException{
	    // Returns only rows whose status is '1', ordered by MenuID like findAll.
	    return bos().findObjects(tx,QueryResult.limit(), "select * from O where status ='1' order by MenuID");
	}
	
	/**
	 * 根据菜单编号查询一个菜单信息。
	 * @param tx
	 * @param menuId 菜单编号
	 * @return
	 * @throws JBOException
	 */
	public BizObject getMenuById(JBOTransaction tx,String menuId) throws JBOException{
	    return bos().getObject(tx, menuId);
	}
	
	/**
	 * 保存一条菜单数据。
	 * @param tx
	 * @param menuInfo
	 * @return
	 * @throws JBOException
	 */
	public BizObject saveMenu(JBOTransaction tx,Json menuInfo) throws JBOException{
	    String menuId = menuInfo.getString("MENUID");
	    // An empty MENUID saves nothing and returns null, so callers must check the result.
	    if(StringX.isEmpty(menuId)){
	        return null;
	    }
	    // Loads the existing menu or creates a new one under the id, then copies the Json values
	    // onto it before saving, so one call serves both insert and update.
	    BizObject bo = bos().getOrNewObject(tx, menuId);
	    bo.setAttributesValue(menuInfo);
	    bos().saveObject(tx, bo);
	    return bo;
	}
	
	/**
     * 删除一条菜单数据。
     * @param tx
     * @param menuId
     * @throws JBOException
     */
    public void deleteMenuAndRela(JBOTransaction tx,String menuId) throws JBOException{
        //删除与该菜单相关联的数据
        RoleMenuBos rm = new RoleMenuBos();
        // Link rows are removed before the menu row itself, both within tx.
        rm.deleteObjects(tx, "DELETE FROM O where MenuID = :MenuID", DataElement.valueOf("MenuID",menuId));
        bos().deleteObject(tx, menuId);
    }
    /**
     * 根据菜单编号变更该菜单的状态，includeSubs为"true"时包括其下所有子菜单。
     * @param tx
     * @param menuId 菜单编号
     * @param isInUse 状态
     * @param includeSubs 是否包含子菜单
     * @return
     * @throws JBOException
     */
    public int changeMenuState(JBOTransaction tx,String menuId , String isInUse , String includeSubs ) throws JBOException{
        return bos().updateMenuStatus(tx, menuId, isInUse ,includeSubs);
    }
    
    /**
     * 根据角色编号查询出已经与之关联的菜单信息，或该角色下未关联的所有菜单信息。
     * @param tx
     * @return QueryResult
     * @throws JBOException
     */
    public QueryResult getMenuInfo(JBOTransaction tx,String roleId,String flag) throws JBOException{
    	return bos().getMenuInfo(tx, roleId, flag);
    }
}
