/*
 * A component that owns an AWEDictErrMsgBos and passes message deletions through to it, using the
 * caller's transaction.
 */
package com.velvora.app.awe.dictmsg.comp;

import com.velvora.app.awe.dictmsg.bos.AWEDictErrMsgBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

public class AWEDictErrMsgComp extends BizObjectComp<AWEDictErrMsgBos> {

	public AWEDictErrMsgComp(){
		super(new AWEDictErrMsgBos());
	}
	
	/**
	 * 删除
	 */
	public void delete(JBOTransaction tx, String msgtype, String msgno) throws JBOException{
		// The arguments go through unchanged, and the BOS query does the matching.
		bos().delete(tx, msgtype, msgno);
	}
}
