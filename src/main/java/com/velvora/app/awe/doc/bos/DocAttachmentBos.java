/*
 * Data access for document attachments, keyed by document number plus attachment number. The list
 * method reads summary columns and adds three values to each row: a shortened file name, an icon
 * class chosen by DocContentType, and a readable size. The other methods query, fetch or delete
 * one attachment or all of a document's attachments. A null attachment number always widens the
 * query or delete to the whole document.
 */
package com.velvora.app.awe.doc.bos;

import com.velvora.app.awe.doc.comp.DocContentType;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectExtender;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.jbo.util.BizObjectHelper;
import com.velvora.are.lang.DataElement;
import com.velvora.awe.util.FormatHelp;

import java.util.List;

public class DocAttachmentBos extends BizObjectService {

    public String getBizObjectClass() {
        return "jbo.sys.DOC_ATTACHMENT";
    }

    public List<BizObject> getAttachmentList(JBOTransaction tx, String docNo) throws JBOException {
        String queryStr = "select AttachmentNo,FileName,ContentType,ContentLength from O where DOCNO=:DOCNO order by AttachmentNo desc";
        // Rows are ordered by attachment number, highest first.
        List<BizObject> list = findObjects(tx, QueryResult.limit(), queryStr,
                new DataElement[] { DataElement.valueOf("DocNo", docNo) });
        // The extender declares three computed attributes, and setExtendedAttributesValue fills
        // them for each row.
        BizObjectExtender ex = new BizObjectExtender() {

            public DataElement[] getExtendedAttributes() {
                return new DataElement[] { DataElement.valueOf("FILESHORTNAME", "文件名缩写"),
                        DataElement.valueOf("ICONCLASS", "文件样式"),DataElement.valueOf("FILESIZE", "文件大小") };
            }

            public void setExtendedAttributesValue(BizObject extendedObject) throws JBOException {
                String fileName = extendedObject.getAttribute("FileName").getString();
                String fileShortName = fileName;
                // Names over 18 characters keep their first 11 characters, an ellipsis and the
                // extension, so quarterly_summary.pdf becomes quarterly_s···.pdf. With no dot,
                // lastIndexOf returns -1, so the whole name follows the ellipsis.
                if (fileName.length() > 18) {
                    fileShortName = fileName.substring(0, 11) + "···." + fileName.substring(fileName.lastIndexOf(".")+1);
                }
                extendedObject.setAttributeValue("FILESHORTNAME", fileShortName);
                
                // The content type is trimmed before lookup so that surrounding spaces do not
                // change the icon class match.
                String sContentType = extendedObject.getAttribute("ContentType").getString().trim();
                String iconClass = DocContentType.getContentTypeClass(sContentType);
                extendedObject.setAttributeValue("ICONCLASS", iconClass);
                
                double iContentLength = extendedObject.getAttribute("ContentLength").getDouble();
                String sLength = "";
                // 1048576 bytes is one MB. Sizes at or above it are shown in MB and smaller ones
                // in KB, so 2621440 bytes formats 2.5 and 1536 bytes formats 1.5 before the unit.
                if (iContentLength >= 1048576) {
                    sLength = FormatHelp.formatDouble("###.0",(iContentLength / 1048576)) + " MB";
                } else {
                    sLength = FormatHelp.formatDouble("###.0",(iContentLength / 1024)) + " KB";
                }
                extendedObject.setAttributeValue("FILESIZE", sLength);
            }
        };
        // The returned list carries the three extended attributes on each row.
        return BizObjectHelper.extendBizObjectList(list,ex);
    }

    /**
     * This overload returns a QueryResult: a null attachmentNo lists every attachment of the
     * document, and any other value narrows the query to that one attachment.
     */
    public QueryResult getAttachmentList(JBOTransaction tx, String docNo, String attachmentNo) throws JBOException {
        String queryStr = "select * from O where DocNo=:DocNo";
        if (attachmentNo != null) {
            queryStr += " and AttachmentNo=:AttachmentNo";
            return findObjects(tx, QueryResult.limit(), queryStr,
                    new DataElement[] { DataElement.valueOf("DocNo", docNo),
                            DataElement.valueOf("AttachmentNo", attachmentNo) });
        } else {
            return findObjects(tx, QueryResult.limit(), queryStr, new DataElement[] { DataElement.valueOf("DocNo", docNo) });
        }
    }

    public BizObject getAttachment(JBOTransaction tx, String docNo, String attachmentNo) throws JBOException{
        // The key is the pair of document number and attachment number, passed in that order.
        DataElement[] args = {DataElement.valueOf("DocNo", docNo), DataElement.valueOf("AttachmentNo", attachmentNo)};
        return getObject(tx, args);
    }

    public void deleteAttachment(JBOTransaction tx, String docNo, String attachmentNo) throws JBOException{
        String queryString = "delete from O where DocNo = :DocNo and AttachmentNo=:AttachmentNo";
        deleteObjects(tx, queryString, 
                new DataElement[] { DataElement.valueOf("DocNo", docNo),
                DataElement.valueOf("AttachmentNo", attachmentNo) });
    }

    public void deleteAttachments(JBOTransaction tx, String docNo) throws JBOException {
        // Removes every attachment row of the document in one delete by query.
        deleteObjects(tx, "delete from O where DocNo = :DocNo", new DataElement[] {DataElement.valueOf("DocNo", docNo)});
    }

    public void deleteAttachments(JBOTransaction tx, String docNo, String attachmentNo) throws JBOException {
        // A null attachmentNo removes all of the document's attachments, so callers must pass a
        // value to delete just one.
        if(attachmentNo != null){
            deleteAttachment(tx, docNo, attachmentNo);
        }else {
            deleteAttachments(tx, docNo);
        }
    }
}
