/*
 * Adds insert statements for a report's header to the shared list: one row with the message header
 * times and one row with the query request fields. Each part runs in its own try block that
 * swallows exceptions. A missing header or sub-object skips that row without stopping the other.
 */
package com.velvora.app.crqs2.thread.i.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.Header;
import com.velvora.app.crqs2.i.bean.two.MessageHeader;
import com.velvora.app.crqs2.i.bean.two.QueryReq;
import com.velvora.app.crqs2.thread.build.DefaultSQLBuild;
import com.velvora.app.crqs2.thread.tool.SQLBuilder;

import java.util.LinkedList;
import java.util.List;

public class BuildHeaderSQL extends DefaultSQLBuild{

	public void buildSQL(IReportMessage message, List<String> list, SQLBuilder sqlBuilder) {
		// These fields must be set before the helpers run, since both helpers write through them.
		this.list = list;
		this.sqlBuilder = sqlBuilder;
		Header header = message.getHeader();
		/**
		 * 头部信息
		 */
		//头部信息-报文头
		try {
			getICRP_MessageHeader(header);
		} catch (Exception e) {
		}
		//头部信息-查询请求头
		try {
			getICRP_QueryReq(header);
		} catch (Exception e) {
		}
		
	}

	private void getICRP_MessageHeader(Header header) {
		MessageHeader messageHeader = header.getMessageHeader();
		// The header holds a single MessageHeader rather than a list, so this always adds one
		// statement or none.
		List<String> names = new LinkedList<String>();
		names.add("QueryTime");
		names.add("ReportCreateTime");
		List<String> values = new LinkedList<String>();
		values.add(messageHeader.getQueryTime());
		values.add(messageHeader.getReportCreateTime());
		list.add(sqlBuilder.buildISQL("ICRP_MessageHeader", names, values));
	}

	private void getICRP_QueryReq(Header header) {
		QueryReq queryReq = header.getQueryReq();
		// The ten names and the ten values are added in matching order. Adding a column means
		// inserting into both lists at the same position.
		List<String> names = new LinkedList<String>();
		names.add("ProductType");
		names.add("Format");
		names.add("FormatVersion");
		names.add("Certno");
		names.add("Certtype");
		names.add("Name");
		names.add("QueryOrg");
		names.add("QueryReason");
		names.add("QueryResultCue");
		names.add("UserCode");
		List<String> values = new LinkedList<String>();
		values.add(queryReq.getProductType());
		values.add(queryReq.getFormat());
		values.add(queryReq.getFormatVersion());
		values.add(queryReq.getCertno());
		values.add(queryReq.getCerttype());
		values.add(queryReq.getName());
		values.add(queryReq.getQueryOrg());
		values.add(queryReq.getQueryReason());
		values.add(queryReq.getQueryResultCue());
		values.add(queryReq.getUserCode());
		list.add(sqlBuilder.buildISQL("ICRP_QueryReq", names, values));
	}

}
