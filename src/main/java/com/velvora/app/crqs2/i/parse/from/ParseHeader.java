/*
 * Builds a Header holding one MessageHeader and one QueryReq, either from the direct children of
 * an XML node or from database lookups. Both paths fill each bean through SetMethodTool. The SQL
 * path assigns the inherited conn field before its helpers read it.
 */
package com.velvora.app.crqs2.i.parse.from;

import com.velvora.app.crqs2.i.bean.one.Header;
import com.velvora.app.crqs2.i.bean.two.MessageHeader;
import com.velvora.app.crqs2.i.bean.two.QueryReq;
import com.velvora.app.crqs2.parse.from.DefaultParse;
import com.velvora.app.crqs2.tool.SetMethodTool;

import java.sql.Connection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseHeader extends DefaultParse
{
	public Header createObjectFromXML(Node node)
	{
		Header h = new Header();
		NodeList nl = node.getChildNodes();
		// A repeated element overwrites the earlier bean, so the last one wins. A missing element
		// leaves its setter uncalled.
		for(int i=0; i<nl.getLength(); i++)
		{
			if(nl.item(i).getNodeName().equalsIgnoreCase("MessageHeader"))
			{
				MessageHeader mh = new MessageHeader();
				NodeList nd = nl.item(i).getChildNodes();
				//填充字段
				SetMethodTool smt = new SetMethodTool();
				smt.fillNode(mh, nd);
				h.setMessageHeader(mh);
			}
			if(nl.item(i).getNodeName().equalsIgnoreCase("QueryReq"))
			{
				QueryReq q = new QueryReq();
				NodeList nd = nl.item(i).getChildNodes();
				//填充字段
				SetMethodTool smt = new SetMethodTool();
				smt.fillNode(q, nd);
				h.setQueryReq(q);
			}
		}
		return h;
	}
	
	public Header createObjectFormSQL(String conditions, Connection con)
	{
		conn = con;
		Header h = new Header();
		h.setMessageHeader(createMessageHeader(conditions));
		h.setQueryReq(createQueryReq(conditions));
		return h;
	}
	
	//MessageHeader
	private MessageHeader createMessageHeader(String conditions)
	{
		MessageHeader m = new MessageHeader();
		(new SetMethodTool()).iFillSql(m, "ICRP_MessageHeader", conditions, conn);
		return m;
	}
	
	//QueryReq
	private QueryReq createQueryReq(String conditions)
	{
		QueryReq q = new QueryReq();
		(new SetMethodTool()).iFillSql(q, "ICRP_QueryReq", conditions, conn);
		return q;
	}
}
