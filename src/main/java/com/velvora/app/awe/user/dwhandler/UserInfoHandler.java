/*
 * Validates and prepares user records for a data-window handler. Before a save, it rejects a
 * UserID that already exists in jbo.sys.USER_INFO. It clears the ID on the add form, and on insert
 * it fills in an encrypted initial password and Chinese as the default language.
 */
package com.velvora.app.awe.user.dwhandler;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.are.lang.StringX;
import com.velvora.awe.util.encrypt.AWEDefaultEncryptFactory;
import com.velvora.osf.ow.service.CommonHandler;

public class UserInfoHandler extends CommonHandler {
    
	@Override
    protected boolean validityCheck(BizObject obj,boolean isInsert){
    	try {
    		errors="";
			String uid = obj.getAttribute("UserID").getString();
			String uidO = (String) ((StateBizObject)obj).getOriginalValue("UserID");
			BizObjectManager configManager = JBOFactory.getFactory().getManager("jbo.sys.USER_INFO");
	    	// Uniqueness is checked only on insert or when an edit changed UserID, so re-saving a
	    	// record under its own ID does not match itself.
	    	if((isInsert||!uid.equals(uidO)) && configManager.createQuery(" UserID = :UserID ").setParameter("UserID", uid).getTotalCount() > 0){
	    		errors+="用户编号已存在，请检查输入！<br>";
	    	}
    	} catch (JBOException e) {
			// A lookup failure is also appended to errors, so it makes validation fail just as a
			// duplicate ID does.
			errors+=e.getMessage();
			ARE.getLog(this.getClass()).debug(e);
		}
    	
		if(!StringX.isEmpty(errors)){//存在异常
			return false;
		}else{
			return true;
		}
    }
    
    protected void initDisplayForAdd(BizObject boDisplay) throws Exception {
    	boDisplay.setAttributeValue("UserID", "");
    }
    
    protected void beforeInsert(JBOTransaction tx,BizObject bo) throws Exception {
    	String password=AWEDefaultEncryptFactory.encrypt("000000als".toCharArray());
		bo.setAttributeValue("Password",password );
		bo.setAttributeValue("Language", "zh");//默认中文
	}

}
