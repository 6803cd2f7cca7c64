/*
 * Reads catalog rows of the jbo.ui.system.DATAOBJECT_CATALOG class through one query that names
 * its returned columns explicitly.
 */
package com.velvora.app.awe.ow.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class OWDoCatalogBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.ui.system.DATAOBJECT_CATALOG";
	}
	
	public QueryResult findAllDoCatalog(JBOTransaction tx) throws JBOException {
		String sql = "select DONO,DONAME,COLCOUNT,DOCLASS,MODEID,ISINUSE,DOTYPE,DODESCRIBE,REMARK,BUSINESSPROCESS,JBOCLASS,"
				+"JBOFROM,JBOWHERE,JBOGROUP,JBOORDER from O where IsInUse=:IsInUse";
		// IsInUse is bound to the string 1, so rows holding any other value are left out of the
		// result.
		return findObjects(tx, QueryResult.limit(), sql, DataElement.valueOf("IsInUse", "1"));
	}
}
