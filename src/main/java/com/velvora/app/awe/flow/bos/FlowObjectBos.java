/*
 * Queries jbo.sys.FLOW_OBJECT records for organisations whose SortNo starts with a given prefix.
 * Caller filters are applied, and flowStatus decides which phases are kept.
 */
package com.velvora.app.awe.flow.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;
import com.velvora.osf.common.util.QueryUtil;
import com.velvora.osf.message.FilterField;

import java.util.List;

public class FlowObjectBos  extends BizObjectService {
	/**
	 * 获取流程对象模型类
	 */
	@Override
	public String getBizObjectClass() {
		return "jbo.sys.FLOW_OBJECT";
	}
	
	/**
	 * 查询流程活动
	 * @param tx
	 * @param limit
	 * @param filter
	 * @param flowStatus
	 * @param sortNo
	 * @return
	 * @throws JBOException 
	 */
	public QueryResult findFlowList(JBOTransaction tx,QueryResult.Limit limit,List<FilterField> filter,String flowStatus,String sortNo) throws JBOException{
		List<DataElement> parameterList = QueryUtil.setQueryParameter(filter);
		// The trailing % makes the LIKE a prefix match, so sortNo "0101" matches "0101" and
		// "010102".
		parameterList.add(DataElement.valueOf("sortNo",sortNo+"%"));
		String query = "select o.ObjectType,o.ObjectNo,o.FlowNo,o.FlowName,o.PhaseNo,o.PhaseName,o.OrgID,o.OrgName,o.UserID,o.UserName,o.InputDate from o where OrgID in (select OI.OrgID from jbo.sys.ORG_INFO OI where OI.SortNo like :sortNo)";
		query += QueryUtil.getQueryStatement(filter, false);
		
		// Status "01" keeps rows outside phases 1000 and 8000. Any other value, null included,
		// keeps only rows in those two phases.
		if("01".equals(flowStatus))
			query += " and PhaseNo not in ('1000','8000') order by objectNo DESC";
		else
			query += " and PhaseNo in ('1000','8000') order by objectNo DESC";
		return this.findObjects(tx, limit, query, parameterList);
	}
}
