/*
 * Maintains the role-to-menu link rows of jbo.awe.AWE_ROLE_MENU, each row pairing one MenuID with
 * one RoleID. The lookups return one side of a pair for the other. The add methods take
 * "@"-separated id lists and rebuild links by deleting old rows before saving new ones, so the
 * delete must stay first within the same transaction. addMuchRoleMenus applies a list of menus to
 * a list of roles, either merging into existing links or replacing each role's links.
 */
package com.velvora.app.awe.menu.bos;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;

/**
 * BOS:角色菜单关联信息
 *
 */
public class RoleMenuBos extends BizObjectService {

	public String getBizObjectClass(){return "jbo.awe.AWE_ROLE_MENU";};
	
	public QueryResult findRolesByMenuId(JBOTransaction tx, String menuId) throws JBOException {
		return findObjects(tx, QueryResult.limit(), "select RoleID from O where MenuID=:MenuID",DataElement.valueOf("MenuID", menuId));
	}
	
	public QueryResult findMenusByRoleId(JBOTransaction tx, String roleId) throws JBOException {
		return findObjects(tx, QueryResult.limit(), "Select MenuID from O where RoleID=:RoleID", DataElement.valueOf("RoleID", roleId));
	}

	 /**
     * 角色删除时，将该角色下的菜单关联关系一起删除
     * @param tx
     * @param roleId 角色编号
     * @throws JBOException
     */
    public void deleteByRoleId(JBOTransaction tx,String roleId) throws JBOException{
        this.deleteObjects(tx, "DELETE FROM O WHERE roleId=:roleId", DataElement.valueOf("roleId",roleId));
    }
    /**
     * 根据菜单编号新增与之关联的角色。
     * 主要使用场景：在修改一个菜单时，修改与之关联的角色（先删除该菜单所有关联关系，再保存新传入的关联关系）。
     * 
     * @param tx
     * @param menuId
     * @param roleIds
     * @throws JBOException
     */
    public void addMenuRoles(JBOTransaction tx , String menuId , String roleIds ) throws JBOException{
        // This delete runs even when roleIds is null, so a null list clears every role from the
        // menu.
        this.deleteObjects(tx, "DELETE FROM O WHERE MenuID = :MenuID", DataElement.valueOf("MenuID",menuId));
        if(roleIds != null){
            // Splitting "R1@R2" yields ["R1","R2"] and saves two rows; entries that
            // StringX.isSpace flags are skipped.
            String roles[] = roleIds.split("@");
            for(int i=0; i<roles.length; i++){
            	if (!StringX.isSpace(roles[i])) {
            		saveObject(tx, newObject().setAttributeValue("MenuID", menuId).setAttributeValue("RoleID", roles[i]));
				}
            }
        }
    }
    
    /**
     * 根据角色编号新增与之关联的菜单。
     * 主要使用场景：在修改一个角色时，修改与之关联的菜单（先删除该角色所有关联关系，再保存新传入的关联关系）。
     * 
     * @param tx
     * @param roleId
     * @param menuIds
     * @throws JBOException
     */
    public void addRoleMenus(JBOTransaction tx, String roleId, String menuIds) throws JBOException{
        // Same replace pattern keyed by role: a null menuIds leaves the role with no menus at all.
        this.deleteObjects(tx, "DELETE FROM O WHERE RoleID = :RoleID", DataElement.valueOf("RoleID",roleId));
        if(menuIds!=null){
            String[] menus = menuIds.split("@");
            for(int i=0; i<menus.length; i++){
            	if (!StringX.isSpace(menus[i])) {
            		saveObject(tx, newObject().setAttributeValue("MenuID", menus[i]).setAttributeValue("RoleID", roleId));
				}
            }
        }
    }

    /**
     * 批量方式新增角色与菜单间的关联关系
     * @param tx
     * @param roleIDs
     * @param menuIDs
     * @param configType 为"1"时按增量方式处理，否则按覆盖方式处理
     * @throws JBOException
     */
    public void addMuchRoleMenus(JBOTransaction tx,String roleIDs,String menuIDs,String configType) throws JBOException{
        // Callers must pass non-null roleIDs, menuIDs and configType, since each is dereferenced
        // here or two lines below.
        String [] roleIDArray = roleIDs.split("@");
        String [] menuIDArray= menuIDs.split("@");
                // Incremental mode touches only the given pairs: roles "R1@R2" with menus "M1@M2"
                // give four delete-then-save steps, and other links of R1 and R2 stay. Deleting
                // the pair first keeps it from being stored twice.
                if(configType.equals("1")){//增量方式			
                        for(int i=0 ;i<roleIDArray.length;i++){
                                for(int j=0;j<menuIDArray.length ;j++){
                                        try {
                                                this.deleteObjects(tx, "delete from O where RoleID=:RoleID and MenuID=:MenuID",DataElement.valueOf("RoleID",roleIDArray[i]),DataElement.valueOf("MenuID",menuIDArray[j]));
                                                saveObject(tx,newObject().setAttributeValue("RoleID",roleIDArray[i]).setAttributeValue("MenuID",menuIDArray[j]));
                                        } catch (JBOException e) {
                                                // A failed pair is logged and skipped, so the loop
                                                // goes on with the remaining pairs.
                                                ARE.getLog(this.getClass()).error("增量方式批处理子系统、菜单关联关系失败！"+e.toString());
                                        }
                                }
                        }
                }else{//覆盖方式
                        for(int i=0 ;i<roleIDArray.length;i++){
                                // Overwrite mode wipes all links of the role before saving the new
                                // menu list, so menus left out of menuIDs lose that role.
                                this.deleteObjects(tx, "delete from O where RoleID=:RoleID",DataElement.valueOf("RoleID",roleIDArray[i]));
                                for(int j=0;j<menuIDArray.length ;j++){	
                                        try {
                                                saveObject(tx,newObject().setAttributeValue("RoleID",roleIDArray[i]).setAttributeValue("MenuID",menuIDArray[j]));
                                        } catch (JBOException e) {
                                                ARE.getLog(this.getClass()).error("覆盖方式批处理子系统、菜单关联关系失败！"+e.toString());
                                                // Unlike incremental mode, the failure is rethrown
                                                // after logging, stopping the whole batch.
                                                throw e;
                                        }
                                }
                                
                        }
                }
    }
}
