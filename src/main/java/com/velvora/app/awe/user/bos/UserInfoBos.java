/*
 * Data access for user records. It adds a status update keyed by user ID and overrides save
 * validation with a step that does nothing.
 */
package com.velvora.app.awe.user.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

/**
 * UserInfo数据操作类
 */
public class UserInfoBos extends BizObjectService {
	public String getBizObjectClass() {
		return "jbo.awe.USER_INFO";
	}

	/**
	 * 根据UserId,更新用户状态
	 * @param tx
	 * @param userID
	 * @param status
	 * @return
	 * @throws JBOException
	 */
	public int updateUserStatus(JBOTransaction tx,String userID,String status) throws JBOException{
		
		// Returns the number of rows changed, so 0 means no user has that ID.
		int count = updateObjects(tx,"UPDATE O SET Status = :Status WHERE UserID = :UserID",
			DataElement.valueOf("UserID", userID),
			DataElement.valueOf("Status", status)
		);
		
		return count;
	}

	@Override
	protected void saveValidate(JBOTransaction tx, BizObject objectTosave)
			throws JBOException {
	}
	
}
