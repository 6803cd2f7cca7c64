/*
 * Before the common handler inserts a record, fills its DOCNO with a serial drawn for the
 * DOC_ATTACHMENT table's DOCNO column.
 */
package com.velvora.app.awe.board.dwhandler;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.osf.ow.service.CommonHandler;

public class BoardInfoHandler extends CommonHandler {
    @Override
    protected void beforeInsert(JBOTransaction tx, BizObject bo)  throws Exception{
        bo.setAttributeValue("DOCNO", DBKeyHelp.getSerialNo("DOC_ATTACHMENT", "DOCNO"));

    }

}
