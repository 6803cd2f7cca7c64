/*
 * Builds a PersonalInfo either from the child elements of a DOM node or from rows read through
 * SetMethodTool with a caller-supplied condition and JDBC connection. On the XML path each child
 * is matched by name, ignoring case, and passed to SetMethodTool.fillNode to fill a new bean;
 * Identity and Spouse are single values, while Residence and Professional collect into lists. On
 * the SQL path createObjectFormSQL first stores the connection in the inherited conn field, which
 * the private helpers read, then fills each part from its own table.
 */
package com.velvora.app.crqs2.i.parse.from;

import com.velvora.app.crqs2.i.bean.one.PersonalInfo;
import com.velvora.app.crqs2.i.bean.two.Identity;
import com.velvora.app.crqs2.i.bean.two.Professional;
import com.velvora.app.crqs2.i.bean.two.Residence;
import com.velvora.app.crqs2.i.bean.two.Spouse;
import com.velvora.app.crqs2.parse.from.DefaultParse;
import com.velvora.app.crqs2.tool.SetMethodTool;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParsePersonalInfo extends DefaultParse{

	/**
	 * Only the direct children of the node are examined; a child matching none of the four names,
	 * such as a whitespace text node, is skipped. A second Identity or Spouse element replaces the
	 * first, because each match calls the setter again.
	 */
	public PersonalInfo createObjectFromXML(Node fromObjectNode) {

		PersonalInfo object = new PersonalInfo(); 
		Residence iBean_residence = null;
		// The lists are created before the loop so the result carries an empty list, not null,
		// when no Residence or Professional child is present.
		LinkedList<Residence> linkedList_residence = new LinkedList<Residence>();
		Professional iBean_professional = null;
		LinkedList<Professional> linkedList_professional = new LinkedList<Professional>();
		
		NodeList nl_PersonalInfo = fromObjectNode.getChildNodes();
		
		for (int pi = 0;  pi < nl_PersonalInfo.getLength(); pi++) {
			//Identity
			if(nl_PersonalInfo.item(pi).getNodeName().equalsIgnoreCase("Identity")){
				Identity identity = new Identity();
				NodeList nl_iv = nl_PersonalInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(identity, nl_iv);
				object.setIdentity(identity);
			}
			
             //Spouse
			if(nl_PersonalInfo.item(pi).getNodeName().equalsIgnoreCase("Spouse")){
				Spouse spouse = new Spouse();
				NodeList nl_iv = nl_PersonalInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(spouse, nl_iv);
				object.setSpouse(spouse);
			}

			//Residence
			if(nl_PersonalInfo.item(pi).getNodeName().equalsIgnoreCase("Residence")){
				// A new bean for each matching element keeps the list entries distinct even though
				// the variable is reused across iterations.
				iBean_residence = new Residence();
				NodeList nl_iv = nl_PersonalInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_residence, nl_iv);
				linkedList_residence.add(iBean_residence);
			}
			
			//Professional
			if(nl_PersonalInfo.item(pi).getNodeName().equalsIgnoreCase("Professional")){
				iBean_professional = new Professional();
				NodeList nl_iv = nl_PersonalInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_professional, nl_iv);
				linkedList_professional.add(iBean_professional);
			}	
			
		}
		object.setResidence(linkedList_residence);
		object.setProfessional(linkedList_professional);
		return object;
	}

	public PersonalInfo createObjectFormSQL(String conditionStr, Connection conn) {
		// This must be assigned before the helpers run, because they read conn rather than taking
		// the connection as a parameter.
		this.conn = conn;
		PersonalInfo object = new PersonalInfo();
		
		object.setIdentity(createIdentity(conditionStr));
		object.setSpouse(createSpouse(conditionStr));
		
		object.setResidence(createResidence(conditionStr));
		object.setProfessional(createProfessional(conditionStr));

		return object;
	}
	
	private Identity createIdentity(String conditionStr) {
		Identity identity = new Identity();
		SetMethodTool tool = new SetMethodTool();
		
		tool.iFillSql(identity,"ICRP_Identity",conditionStr, conn);
		
		return identity;
	}
	
	private Spouse createSpouse(String conditionStr) {
		Spouse spouse = new Spouse();
		SetMethodTool tool = new SetMethodTool();
		
		tool.iFillSql(spouse,"ICRP_Spouse",conditionStr, conn);
		
		return spouse;
	}	
	
	
	/**
	 * Probes ItemNo 1, 2, 3 and so on by appending " and ItemNo='n'" to the condition, so
	 * conditionStr must accept a trailing and-clause. The loop stops at the first number for which
	 * iFillSql returns false, and that probe's bean is dropped. For example, with items 1, 2 and 4
	 * present, the list holds items 1 and 2, and item 4 is never reached.
	 */
	private List<Residence> createResidence(String conditionStr) {
		List<Residence> list = new LinkedList<Residence>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			Residence bean = new Residence();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_Residence",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same numbered probing as createResidence, against the ICRP_Professional table.
	 */
	private List<Professional> createProfessional(String conditionStr) {
		List<Professional> list = new LinkedList<Professional>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			Professional bean = new Professional();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_Professional",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
}
