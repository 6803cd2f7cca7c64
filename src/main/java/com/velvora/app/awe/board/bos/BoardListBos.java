/*
 * Binds the generic business-object service to the jbo.sys.BOARD_LIST object class.
 */
package com.velvora.app.awe.board.bos;

import com.velvora.are.jbo.BizObjectService;

public class BoardListBos extends BizObjectService {

    @Override
    public String getBizObjectClass() {
        return "jbo.sys.BOARD_LIST";
    }

}
