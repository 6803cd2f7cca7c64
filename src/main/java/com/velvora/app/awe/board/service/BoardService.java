/*
 * Exposes board operations as service calls that read their parameters from a ServiceMessage2
 * request and create a new BoardListComp for each call. findAllNotices puts the user's visible
 * boards into the response body under "boards". deleteBoard requires a BoardNo and data-admin
 * rights, and answers 403 when those rights are missing.
 */
package com.velvora.app.awe.board.service;

import com.velvora.app.awe.board.comp.BoardListComp;
import com.velvora.app.awe.util.ACLUtil;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.StringX;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.common.BizException;
import com.velvora.osf.message.ServiceMessage2;

public class BoardService {

    public ExecuteResult findAllNotices(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response)
    		throws A3Exception {
        String userId = request.getSysHead().getUserId();
        // The user id in the system header takes precedence; the body's UserId is used only when
        // the header has none.
        if (StringX.isEmpty(userId)) userId = request.getBody().getString("UserId");
        response.getBody().putElement("boards", new BoardListComp().getBoards(tx, userId));
        return ExecuteResult.createOkResult();

    }

    
    public ExecuteResult deleteBoard(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws Exception {
        String boardNo = request.getBody().getString("BoardNo");
        String docNo = request.getBody().getString("DocNo");
        // A missing BoardNo fails before any rights check or deletion is attempted.
        if (StringX.isEmpty(boardNo)) throw new BizException(1003, new Object[]{"BoardService.deleteBoard", "boardNo"});
        if (ACLUtil.hasDataAdmin()) {
            new BoardListComp().deleteBoard(tx, boardNo, docNo);
            return ExecuteResult.createOkResult();
        } else {
            return ExecuteResult.createResult("403", "operation forbidden!");
        }
    }

    
}
