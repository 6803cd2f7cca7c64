/*
 * Reads and deletes items of the jbo.sys.CODE_LIBRARY business object, keyed by code number and
 * item number. Item lists can be limited to in-use items or to short sortNo values. getPhaseType
 * goes through the flow catalog and the ApplyType code items to find which code lists apply to a
 * flow. Every method works within the transaction it is handed.
 */
package com.velvora.app.awe.code.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class CodeLibraryBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.sys.CODE_LIBRARY";
	}

	public BizObject getCodeItem(JBOTransaction tx, String sCodeNo, String sItemNo) throws JBOException {
		DataElement[] args = { DataElement.valueOf("codeNo", sCodeNo), DataElement.valueOf("itemNo", sItemNo) };
		// The code number and item number are passed as named key values to getObject, which looks
		// up the single item they identify.
		return getObject(tx, args);
	}

	public QueryResult getCodeItemList(JBOTransaction tx, String CodeNo) throws JBOException {
		// Only items whose isInUse is '1' are returned, in sortno order.
		String queryString = " select * from o where codeNo =:CodeNo and  isInUse='1' order by sortno";
		return findObjects(tx, QueryResult.limit(), queryString, DataElement.valueOf("CodeNo", CodeNo));
	}

	public QueryResult getCodeListBySortNo(JBOTransaction tx, String sCodeNo, String sSortNoLength) throws JBOException {
		// Items are kept only if their sortNo is no longer than the given length. With
		// sSortNoLength "3", a sortNo of "010" is kept and "010010" is dropped.
		String sFields = "SELECT * FROM O WHERE codeNo=:codeNo AND length(sortNo)<=:sortNoLength  order by sortNo";
		DataElement[] parameter = { DataElement.valueOf("codeNo", sCodeNo),
				DataElement.valueOf("sortNoLength", sSortNoLength) };
		return findObjects(tx, QueryResult.limit(), sFields, parameter);
	}

	public void deleteByCodeNo(JBOTransaction tx, String sCodeNo) throws JBOException {
		String sFilter_Command = "DELETE FROM O " + "WHERE CodeNo =:CodeNo ";
		// Removes every item of the code number in one statement; delete below removes a single
		// item.
		deleteObjects(tx, sFilter_Command, DataElement.valueOf("CodeNo", sCodeNo));
	}

	public void delete(JBOTransaction tx, String sCodeNo, String sItemNo) throws JBOException {
		String sFilter_Command = "DELETE FROM O " + "WHERE CodeNo =:CodeNo and ItemNo =:ItemNo";
		DataElement args[] = { DataElement.valueOf("CodeNo", sCodeNo), DataElement.valueOf("ItemNo", sItemNo) };
		deleteObjects(tx, sFilter_Command, args);
	}

	public QueryResult getPhaseType(JBOTransaction tx, String sFlowNo) throws JBOException {

		// The chain runs inward to outward. The flow number selects FlowType values from
		// FLOW_CATALOG, and those match ItemNo values of the ApplyType code. The ItemDescribe
		// values of the matching items are the code numbers whose in-use items are returned, as
		// itemNo and itemName.
		String queryStr = "select itemNo,itemName from O where IsInUse='1' and codeNo in (select CI.ItemDescribe from jbo.sys.CODE_LIBRARY CI where CI.CodeNo='ApplyType' and CI.ItemNo in (select FC.FlowType from jbo.sys.FLOW_CATALOG FC where FC.FlowNo=:flowNo))";
		QueryResult qr = this.findObjects(tx, new QueryResult.Limit(), queryStr,
				DataElement.valueOf("flowNo", sFlowNo));
		return qr;
	}

}
