/*
 * Data access for the links between URLs and roles; its one added operation removes every link for
 * a given URL in the caller's transaction.
 */
package com.velvora.app.awe.urlauth.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class URLRoleBos extends BizObjectService{

	@Override
	public String getBizObjectClass() {
		return "jbo.awe.AWE_ROLE_URL";
	}
	
	/**
	 * 根据权限URL，删除该权限URL和角色的关系
	 * @param tx
	 * @param rightPointURL
	 * @throws JBOException
	 */
	public void deleteByUrl(JBOTransaction tx, String rightPointURL) throws JBOException {
		this.deleteObjects(tx,
				"DELETE FROM O WHERE URL = :URL",
				DataElement.valueOf("URL", rightPointURL)
		);
	}

}
