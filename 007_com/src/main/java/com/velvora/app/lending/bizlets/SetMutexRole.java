/*
 * Checks the "@"-separated roles selected for a user against each role's MUTEXROLE list in
 * ROLE_INFO. It returns "@" followed by one "A 与 B互斥@" message per conflicting pair. getMutexRole
 * builds a message in both directions for each comma-listed mutex role found in the selection.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SetMutexRole extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSelectedRoleID = (String)this.getAttribute("SelectedRoleID"); // 用户被分配的角色号
		if(sSelectedRoleID == null) sSelectedRoleID = "";
		String sReturn = "@";
		
		if(!"".equals(sSelectedRoleID)){
			String[] sTempRoleID = sSelectedRoleID.split("@");
			for(int i=0;i<sTempRoleID.length;i++){
				String sMutexRoleID = Sqlca.getString("select MUTEXROLE from ROLE_INFO where RoleID = '"+sTempRoleID[i].replace("'", "''")+"'");
				if(sMutexRoleID == null) sMutexRoleID = "";//MUTEXROLE角色的互斥角色
				String sReturnValues = getMutexRole(sSelectedRoleID,sMutexRoleID,sTempRoleID[i]);
				String[] sTempValue=null;
				if(!"".equals(sReturnValues)){
					sTempValue = sReturnValues.split("@");
				}
				// A message is skipped when its reverse is already present, so each mutual pair is
				// reported once; processing A then B yields only "A 与 B互斥".
				if(!"".equals(sReturnValues) && sReturn != null && sReturn.indexOf(sTempValue[1]) == -1){
					sReturn += sTempValue[0]+"@";
				}
			}
			return sReturn;
		}else{
			return sReturn;
		}
	}
	//判断当前角色与已选角色是否互斥
	public String getMutexRole(String SelectedRoleID,String MutexRoleID,String TempRoleID){
		String sReturn = "";
		if(!"".equals(MutexRoleID) && !"".equals(SelectedRoleID)){
			String[] sTempMutexRoleID = MutexRoleID.split(",");
			for(int i=0;i<sTempMutexRoleID.length;i++){
				// The match is a substring search within the whole "@"-joined selection string.
				if(SelectedRoleID.indexOf(sTempMutexRoleID[i]) > -1){
					sReturn += TempRoleID + " 与 "+sTempMutexRoleID[i]+"互斥"+"@"+sTempMutexRoleID[i] + " 与 "+TempRoleID+"互斥";
				}
			}
			return sReturn;
		}else{
			return sReturn;
		}
	}
}
