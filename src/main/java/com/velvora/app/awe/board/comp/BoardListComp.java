/*
 * Reads and maintains board notices through a BoardListBos, with every call running in the
 * caller's JBOTransaction. getBoards runs findAll, which returns the published boards the user may
 * see, and adds an HTML-escaped display title to each row. deleteBoard clears a board's attachment
 * files and records before deleting its row. saveBoard inserts or updates a board from JSON.
 */
package com.velvora.app.awe.board.comp;

import com.velvora.app.awe.board.bos.BoardListBos;
import com.velvora.app.awe.doc.bos.DocAttachmentBos;
import com.velvora.app.awe.doc.comp.DocumentComp;
import com.velvora.are.A3Exception;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectExtender;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.jbo.util.BizObjectHelper;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;
import com.velvora.are.sql.tools.DBKeyUtil;

import java.util.List;

public class BoardListComp extends BizObjectComp<BoardListBos> {

    public BoardListComp() {
        super(new BoardListBos());
    }

    public List<BizObject> getBoards(JBOTransaction tx, String userId) throws A3Exception {
        List<BizObject> l = findAll(tx, userId);
        // The extender adds a BOARDTITLEDISPLAY attribute to each returned row, computed from
        // BoardTitle; BoardTitle itself is left unchanged.
        BizObjectExtender ex = new BizObjectExtender() {
            public DataElement[] getExtendedAttributes() {
                return new DataElement[]{
                        DataElement.valueOf("BOARDTITLEDISPLAY", "公告显示标题")
                };
            }

            @Override
            public void setExtendedAttributesValue(BizObject extendedObject)
                    throws JBOException {
                String boardTitle = extendedObject.getString("BoardTitle");
                // The ampersand is replaced first so that ampersands added by the later entity
                // replacements are not escaped again, e.g. "A<B" becomes "A&lt;B" rather than
                // "A&amp;lt;B".
                boardTitle = boardTitle.replaceAll("&", "&amp;")
                        .replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;")
                        .replaceAll(" ", "&nbsp;")
                        .replaceAll("\'", "&acute;")
                        .replaceAll("\"", "&quot;");
                extendedObject.setAttributeValue("BOARDTITLEDISPLAY", boardTitle);
            }
        };
        return BizObjectHelper.extendBizObjectList(l, new BizObjectExtender[] { ex });
    }

    @SuppressWarnings("unchecked")
    public QueryResult findAll(JBOTransaction tx, String userId) throws JBOException {
        // A row is kept only when IsPublish is '1' and ShowToRoles is either null or one of the
        // user's roles. Rows come back newest BoardNo first.
        String ql = "select O.BoardNo, O.BoardTitle, O.DocNo, O.IsNew, O.IsEject from O" +
                    " where O.IsPublish = '1'" +
                    " and (O.ShowToRoles is null or O.ShowToRoles in (select UR.RoleID from jbo.sys.USER_ROLE UR where UR.UserID=:UserID))" +
                    " order by O.BoardNo desc";
        return bos().findObjects(tx, QueryResult.limit(), ql,
                new DataElement[]{DataElement.valueOf("USERID", userId)});
    }

    public void deleteBoard(JBOTransaction tx, String boardNo, String docNo) throws Exception {
        // Attachment files are removed first, then their attachment records, then the board row
        // itself; the first two steps are keyed by the board's DocNo.
        DocumentComp.delDocAttachFile(docNo, null);
        new DocAttachmentBos().deleteAttachments(tx, docNo);
        bos().deleteObject(tx, boardNo);
    }

    public BizObject saveBoard(JBOTransaction tx, Json boardInfo) throws Exception {
        BizObject bo = bos().getOrNewObject(tx, boardInfo.getString("BOARDNO"));
        bo.setAttributesValue(boardInfo);

        // getOrNewObject returns a fresh object when BOARDNO matches no row. Only in that case,
        // marked by state 2, is a DocNo serial generated, so an update keeps the existing DocNo.
        if (bo.getState() == 2) { // new
            bo.setAttributeValue("DocNo", DBKeyUtil.getSerialNo("DOC_LIBRARY", "DocNo", "yyyyMMdd", "000000", 1));
        }

        bos().saveObject(tx, bo);
        return bo;
    }

}
