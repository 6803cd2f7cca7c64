/*
 * Deletes one time-difference definition. The service reads timeDiffId from the request body and
 * passes it, with the caller's transaction, to TimeDiffComp, which removes the record by that ID.
 */
package com.velvora.app.awe.timediff.service;

import com.velvora.app.awe.timediff.comp.TimeDiffComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class TimeDiffServcie {
	
	/** 
	 * 根据时差ID删除时差
	 * @param tx JBOTransaction 数据库操作事务对象
	 * @param request ServiceMessage2 请求：timeDiffId = 时差ID
	 * @throws A3Exception
	 */
	public ExecuteResult deleteTimeDiff(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String timeDiffId = request.getBody().getString("timeDiffId");

		TimeDiffComp timeDiffComp = new TimeDiffComp();
		timeDiffComp.deleteById(tx, timeDiffId);
		
		// Reached only when the delete throws nothing; the response message stays empty.
		return ExecuteResult.createOkResult();
	}

}
