/*
 * Stand-in for the platform's code-library service (OSF id awe.system.CodeService.getCodeListBySortNo): the in-use
 * items of a code (body codeNo) whose sort number matches the body's sortNo pattern ("__", "11__" ...), in sort order,
 * under "codeList". The area pickers call it with codeNo AreaCode.
 */
package com.velvora.awe.system;

import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class CodeService {
	public ExecuteResult getCodeListBySortNo(JBOTransaction tx, ServiceMessage2 in, ServiceMessage2 out) throws Exception {
		out.fillBodyAndAppHead("codeList", JBOFactory.getBizObjectManager("jbo.sys.CODE_LIBRARY", tx)
				.createQuery("CodeNo=:codeNo and SortNo like :sortNo and IsInUse='1' order by SortNo")
				.setParameter("codeNo", in.getBody().getString("codeNo")).setParameter("sortNo", in.getBody().getString("sortNo"))
				.getResultList(false));
		return ExecuteResult.createOkResult();
	}
}
