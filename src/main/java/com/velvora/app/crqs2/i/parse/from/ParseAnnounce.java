/*
 * Builds an Announce holding two lists, AnnounceParent items and Dissent items, either from an XML
 * node or from database rows. The XML path scans the node's direct children and fills one bean per
 * matching element through SetMethodTool.fillNode. The SQL path first stores the connection in the
 * inherited conn field. It then numbers rows by ItemNo from 1 and keeps filling beans until
 * iFillSql returns false.
 */
package com.velvora.app.crqs2.i.parse.from;

import com.velvora.app.crqs2.i.bean.one.Announce;
import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.parse.from.DefaultParse;
import com.velvora.app.crqs2.tool.SetMethodTool;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseAnnounce extends DefaultParse
{
	public Announce createObjectFromXML(Node node)
	{
		Announce a = new Announce();
		LinkedList<AnnounceParent> l1 = new LinkedList<AnnounceParent>();
		LinkedList<Dissent> l2 = new LinkedList<Dissent>();
		
		NodeList nl = node.getChildNodes();
		// Child names are matched ignoring case. Any other child, such as a text node, matches
		// neither branch and is skipped. Both lists are set on the Announce even when empty.
		for(int i=0; i<nl.getLength(); i++)
		{
			if(nl.item(i).getNodeName().equalsIgnoreCase("AnnounceInfo"))
			{
				AnnounceParent ap = new AnnounceParent();
				NodeList nd = nl.item(i).getChildNodes();
				//填充字段
				SetMethodTool smt = new SetMethodTool();
				smt.fillNode(ap, nd);
				//存入List
				l1.add(ap);
			}
			if(nl.item(i).getNodeName().equalsIgnoreCase("DissentInfo"))
			{
				Dissent d = new Dissent();
				NodeList nd = nl.item(i).getChildNodes();
				//填充字段
				SetMethodTool smt = new SetMethodTool();
				smt.fillNode(d, nd);
				//存入List
				l2.add(d);
			}
		}
		a.setAnnounceInfo(l1);
		a.setDissentInfo(l2);
		return a;
	}
	
	public Announce createObjectFormSQL(String conditions, Connection con)
	{
		// conn must be set before the helpers run, since they read the field rather than a
		// parameter.
		conn = con;
		Announce a = new Announce();
		a.setAnnounceInfo(createAnnounceInfo(conditions));
		a.setDissentInfo(createDissentInfo(conditions));
		return a;
	}
	
	//AnnounceInfo
	private List<AnnounceParent> createAnnounceInfo(String conditions)
	{
		List<AnnounceParent> as = new LinkedList<AnnounceParent>();
		int i = 1;
		boolean flag = true;
		while(flag)
		{
			AnnounceParent a = new AnnounceParent();
			// If iFillSql returns true for ItemNo 1 and 2 and false for 3, the list holds two
			// beans, the failed bean is dropped and ItemNo 4 is never tried.
			String cons = conditions+" and ItemNo='"+i+"'";
			flag = (new SetMethodTool()).iFillSql(a, "ICRP_AnnounceInfo", cons, conn);
			if(flag) as.add(a);
			i++;
		}
		return as;
	}
	
	//DissentInfo
	private List<Dissent> createDissentInfo(String conditions)
	{
		List<Dissent> ds = new LinkedList<Dissent>();
		int i = 1;
		boolean flag = true;
		while(flag)
		{
			Dissent d = new Dissent();
			String cons = conditions+" and ItemNo='"+i+"'";
			flag = (new SetMethodTool()).iFillSql(d, "ICRP_DissentInfo", cons, conn);
			if(flag) ds.add(d);
			i++;
		}
		return ds;
	}
}
