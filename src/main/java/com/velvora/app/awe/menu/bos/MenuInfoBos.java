/*
 * Reads and updates menu rows of jbo.awe.AWE_MENU_INFO through the BizObjectService query helpers,
 * with the alias O standing for that class in every query. updateMenuStatus changes the IsInUse
 * flag of one menu or of a whole subtree found by SortNo prefix. getMenuInfo lists menus split by
 * whether AWE_ROLE_MENU links them to a given role.
 */
package com.velvora.app.awe.menu.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

/**
 * BOS:菜单信息维护相关操作。
 *
 */
public class MenuInfoBos extends BizObjectService {

	/**
	 * 获取业务对象类型编号
	 * @return jbo.awe.AWE_MENU_INFO
	 */
	public String getBizObjectClass(){
		return "jbo.awe.AWE_MENU_INFO"; 
	}
	/**
     * 根据父节点id更新对应的菜单、以及子菜单状态 
     * @param tx
     * @param menuId 父节点菜单编号
     * @param status 菜单状态
     * @param includeSubs 为"true"时同时更新子菜单
     * @throws JBOException
     */
    public int updateMenuStatus(JBOTransaction tx , String menuId , String status , String includeSubs) throws JBOException{
        // Only the exact string "true" selects the subtree branch; null or any other value updates
        // just the one menu by MenuID.
        if("true".equals(includeSubs)){
            //查询本节点以及子节点的菜单编号
            BizObject lo = findObject(tx, "select SortNo from o where menuId=:id", DataElement.valueOf("id", menuId));
            // Descendants carry their parent's SortNo as a prefix, so parent "0101" also matches
            // "010101"; a missing menu leaves a single space, giving the pattern " %".
            String sortno = lo==null ? " ":lo.getString("SortNo");
            return updateObjects(tx, "update O set IsInUse=:IsInUse where SortNo like :SortNo", DataElement.valueOf("IsInUse",status) , DataElement.valueOf("SortNo",sortno+"%"));
        }else{
            return updateObjects(tx, "update O set IsInUse=:IsInUse where MenuID = :MenuID", DataElement.valueOf("IsInUse",status) , DataElement.valueOf("MenuID",menuId));
        }    
    }
    
    /**
     * 查询当前角色下的菜单，flag为1时，查询除关联该角色外的所有菜单。flag为其他值时，查询关联该角色的所有菜单。
     * @param tx
     * @param roleId
     * @param flag
     * @return
     * @throws JBOException
     */
    
    public QueryResult getMenuInfo(JBOTransaction tx,String roleId,String flag)throws JBOException{
            String sb = "";
            QueryResult qr = null;
            // A flag of "1" gives the menus the role lacks; any other value, null included, gives
            // the menus linked to it.
            if("1".equals(flag)){
                    sb = "select MenuID,MenuName from O  where MenuID not in " +
                                    "(select rm.MenuID from jbo.awe.AWE_ROLE_MENU rm where rm.RoleID = :RoleID) " +
                                    "order by MenuID";
            }else{
                    sb = "select MenuID,MenuName from O  where MenuID in " +
                                    "(select rm.MenuID from jbo.awe.AWE_ROLE_MENU rm where rm.RoleID = :RoleID) order by MenuID";
            }
            qr =  findObjectsForUpdate(tx,QueryResult.limit(),sb,DataElement.valueOf("RoleID",roleId));
            return qr;
    }
}
