/*
 * Turns the report header into two single-row INSERT statements: one into ICRP_MessageHeader with
 * the query and report-creation times, and one into ICRP_QueryReq with the query request fields.
 * buildSQL points the inherited list field at the caller's list, and the two helpers append to it
 * in that order.
 */
package com.velvora.app.crqs2.i.sql.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.Header;
import com.velvora.app.crqs2.i.bean.two.MessageHeader;
import com.velvora.app.crqs2.i.bean.two.QueryReq;
import com.velvora.app.crqs2.sql.build.DefaultSQLBuild;
import com.velvora.app.crqs2.tool.SQLBuilder;

import java.util.LinkedList;
import java.util.List;

/**
 * 文档头生成SQL
 * @see DefaultSQLBuild
 */
public class BuildHeaderSQL extends DefaultSQLBuild {
	
	/**
	 * 执行ICRP_Header相关SQL生成
	 * @see DefaultSQLBuild#buildSQL(IReportMessage, List)
	 */
	public void buildSQL(IReportMessage reportMessage, List<String> list){
		this.list = list;
		Header header = reportMessage.getHeader();

		// Each helper runs in its own try with the exception discarded, so a missing message
		// header still lets the query request row be built; a null reportMessage fails before
		// either try.
		try{
			getICRP_MessageHeader(header);
		}catch(Exception e){
			
		}

		try{		
			getICRP_QueryReq(header);
		}catch(Exception e){
			
		}
	}

	/**
	 * 生成ICRP_MessageHeader SQL
	 * @param header 信贷报文头
	 */
	private void getICRP_MessageHeader(Header header){
		MessageHeader messageHeader = header.getMessageHeader();

		//初始化columns
		List<String> columns = new LinkedList<String>();		
		columns.add("QueryTime");
		columns.add("ReportCreateTime");

		//初始化values
		List<String> values = new LinkedList<String>();
		values.add(messageHeader.getQueryTime());
		values.add(messageHeader.getReportCreateTime());
		
		//生成ICRP_MessageHeader insert SQL
		list.add(SQLBuilder.buildISQL("ICRP_MessageHeader", columns, values));
	}
	
	/**
	 * 生成ICRP_QueryReq SQL
	 * @param header 信贷报文头
	 */
	private void getICRP_QueryReq(
			Header header){
	    QueryReq queryReq = header.getQueryReq();
			
		//初始化columns
		List<String> columns = new LinkedList<String>();
		columns.add("ProductType");
		columns.add("Format");
		columns.add("FormatVersion");

        columns.add("Certno");
        columns.add("Certtype");
		columns.add("Name");
		columns.add("QueryOrg");
		columns.add("QueryReason");
		columns.add("QueryResultCue");
		columns.add("UserCode");
		
		//初始化values
		List<String> values = new LinkedList<String>();

		// Values are matched to columns by position only, so each value must sit at the same index
		// as its column above; reordering one list without the other puts data in the wrong
		// column.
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

        //生成ICRP_QueryReq insert SQL
		list.add(SQLBuilder.buildISQL("ICRP_QueryReq", columns, values));
	}
}
