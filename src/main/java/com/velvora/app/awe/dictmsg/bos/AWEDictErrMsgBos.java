/*
 * Data access for the jbo.awe.AWE_DICT_ERRMSG object class: it deletes error-message entries that
 * match a message type and a message number.
 */
package com.velvora.app.awe.dictmsg.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class AWEDictErrMsgBos extends BizObjectService {

	public String getBizObjectClass() {
		return "jbo.awe.AWE_DICT_ERRMSG";
	}

	/**
	 * 删除
	 */
	public void delete(JBOTransaction tx, String msgtype, String msgno) throws JBOException{
		// Deletes by query rather than by key, so every row that matches both MSGTYPE and MSGNO is
		// removed.
		String sSql = "DELETE FROM O WHERE MSGTYPE =:MSGTYPE and MSGNO =:MSGNO";
		deleteObjects(tx,sSql,DataElement.valueOf("MSGTYPE", msgtype),DataElement.valueOf("MSGNO", msgno));
	}
}
