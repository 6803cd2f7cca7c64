/*
 * Service entry points that read parameters from the request body, pass the work to DocumentComp
 * or DocAttachmentBos within the given transaction, and put any result into the response body.
 * getAttachments reads "docNo", while the other methods read "DocNo" and "AttachmentNo".
 */
package com.velvora.app.awe.doc.service;

import com.velvora.app.awe.doc.bos.DocAttachmentBos;
import com.velvora.app.awe.doc.comp.DocumentComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.common.BizException;
import com.velvora.osf.message.ServiceMessage2;

import java.io.IOException;

public class DocumentService {
	public ExecuteResult getAttachments(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception{
		String docNo = request.getBody().getString("docNo");
		// Only this method checks its input; error 1003 is given the method name and the missing
		// field.
		if(StringX.isEmpty(docNo)) throw new BizException(1003,new Object[] {"DocumentService.getAttachments","docNo"});	
		
		// The attachment list for the document goes into the response under "attachments".
		response.getBody().putElement("attachments", new DocAttachmentBos().getAttachmentList(tx, docNo));
		return ExecuteResult.createOkResult();
	}

	public ExecuteResult deleteAttachment(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception{
		String  docNo=request.getBody().getString("DocNo");
		String attachmentNo=request.getBody().getString("AttachmentNo");

		// The "SUCCESS"/"FAILED" string is discarded, so the result is ok even when the deletion
		// failed.
		DocumentComp.deleteAttachment(tx,docNo,attachmentNo);
		return ExecuteResult.createOkResult();
	}
	
	public ExecuteResult deleteMultiAttachments(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception{
		Json parms = request.getBody().getJson("parms");
		Json p;
		// Each pair is deleted separately; a JBOException in one is logged inside DocumentComp and
		// the loop carries on.
		for (JsonElement e : parms.elementList()) {
			p = e.getJson();
			DocumentComp.deleteAttachment(tx, p.getString("DocNo"), p.getString("AttachmentNo"));
		}
		return ExecuteResult.createOkResult();
	}
	
	/**
	 * example:
	 * 	{"parms":
	 * 		[
	 * 			{"DocNo":"Doc00005","AttachmentNo":"2"},
	 * 			{"DocNo":"Doc00005","AttachmentNo":"7"},
	 * 			{"DocNo":"Doc00005","AttachmentNo":"8"}
	 * 		]
	 *   }
	 * 	返回压缩文件编号zipFileNo
	 * @throws IOException
	 */
	public ExecuteResult downloadMultiAttachments(JBOTransaction tx, ServiceMessage2 request,ServiceMessage2 response) throws IOException {

		Json parms = request.getBody().getJson("parms");

		// Returns the registered record number, or the zip file name itself if registering failed.
		String zipFileNo=DocumentComp.downloadMultiAttachments(parms);

		response.getBody().putElement("zipFileNo",zipFileNo);
		return ExecuteResult.createOkResult();
	}

}
