/*
 * Builds a PublicInfo made of twelve record lists, either from the child elements of a DOM node or
 * from numbered rows read through SetMethodTool. The XML path makes one pass over the node's
 * direct children. Each child whose name matches a record type, ignoring case, becomes a new bean
 * filled by fillNode and appended to that type's list. The SQL path first stores the connection in
 * the inherited conn field, then calls one private helper per record type. Each helper queries its
 * own table for ItemNo 1, 2, 3 and so on until iFillSql reports a miss. On both paths every list
 * is set on the result, so a record type with no data yields an empty list rather than null.
 */
package com.velvora.app.crqs2.i.parse.from;

import com.velvora.app.crqs2.i.bean.one.PublicInfo;
import com.velvora.app.crqs2.i.bean.one.Salvation;
import com.velvora.app.crqs2.i.bean.two.AccFund;
import com.velvora.app.crqs2.i.bean.two.AdminAward;
import com.velvora.app.crqs2.i.bean.two.AdminPunishment;
import com.velvora.app.crqs2.i.bean.two.CivilJudgement;
import com.velvora.app.crqs2.i.bean.two.Competence;
import com.velvora.app.crqs2.i.bean.two.EndowmentInsuranceDeliver;
import com.velvora.app.crqs2.i.bean.two.EndowmentInsuranceDeposit;
import com.velvora.app.crqs2.i.bean.two.ForceExecution;
import com.velvora.app.crqs2.i.bean.two.TaxArrear;
import com.velvora.app.crqs2.i.bean.two.TelPayment;
import com.velvora.app.crqs2.i.bean.two.Vehicle;
import com.velvora.app.crqs2.parse.from.DefaultParse;
import com.velvora.app.crqs2.tool.SetMethodTool;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParsePublicInfo extends DefaultParse{

	/**
	 * Children are appended in document order, so each list keeps the order of its elements in the
	 * source. Children with any other name, including text and comment nodes, are skipped. The
	 * name tests are separate ifs rather than else-ifs, but the names are all distinct, so at most
	 * one branch runs for any child.
	 */
	public PublicInfo createObjectFromXML(Node fromObjectNode) {

		PublicInfo object = new PublicInfo(); 
		TaxArrear iBean_taxArrear = null;
		// Every list exists before the loop starts, which keeps the setters at the end from
		// receiving null when a record type never appears.
		LinkedList<TaxArrear> linkedList_taxArrear = new LinkedList<TaxArrear>();
		CivilJudgement iBean_civilJudgement = null;
		LinkedList<CivilJudgement> linkedList_civilJudgement = new LinkedList<CivilJudgement>();
		ForceExecution iBean_forceExecution = null;
		LinkedList<ForceExecution> linkedList_forceExecution = new LinkedList<ForceExecution>();
		AdminPunishment iBean_adminPunishment = null;
		LinkedList<AdminPunishment> linkedList_adminPunishment = new LinkedList<AdminPunishment>();
		
		AccFund iBean_accFund = null;
		LinkedList<AccFund> linkedList_accFund = new LinkedList<AccFund>();
		EndowmentInsuranceDeposit iBean_endowmentInsuranceDeposit = null;
		LinkedList<EndowmentInsuranceDeposit> linkedList_endowmentInsuranceDeposit = new LinkedList<EndowmentInsuranceDeposit>();
		EndowmentInsuranceDeliver iBean_endowmentInsuranceDeliver = null;
		LinkedList<EndowmentInsuranceDeliver> linkedList_endowmentInsuranceDeliver = new LinkedList<EndowmentInsuranceDeliver>();

		Salvation iBean_salvation = null;
		LinkedList<Salvation> linkedList_salvation = new LinkedList<Salvation>();
		Competence iBean_competence = null;
		LinkedList<Competence> linkedList_competence = new LinkedList<Competence>();
		AdminAward iBean_adminAward = null;
		LinkedList<AdminAward> linkedList_adminAward = new LinkedList<AdminAward>();
		Vehicle iBean_vehicle = null;
		LinkedList<Vehicle> linkedList_vehicle = new LinkedList<Vehicle>();
		TelPayment iBean_telPayment = null;
		LinkedList<TelPayment> linkedList_telPayment = new LinkedList<TelPayment>();
		
		
		NodeList nl_PublicInfo = fromObjectNode.getChildNodes();
		
		// The child count is read again on each pass; the loop only reads the node list and never
		// changes it.
		for (int pi = 0;  pi < nl_PublicInfo.getLength(); pi++) {
			//TaxArrear
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("TaxArrear")){
				// A new bean is made for each match, so list entries are never shared even though
				// the iBean variable outlives the iteration.
				iBean_taxArrear = new TaxArrear();
				NodeList nl_ta = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_taxArrear, nl_ta);
				linkedList_taxArrear.add(iBean_taxArrear);
			}
			
             //CivilJudgement
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("CivilJudgement")){
				iBean_civilJudgement = new CivilJudgement();
				NodeList nl_cj = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_civilJudgement, nl_cj);
				linkedList_civilJudgement.add(iBean_civilJudgement);
			}

			//ForceExecution
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("ForceExecution")){
				iBean_forceExecution = new ForceExecution();
				NodeList nl_fe = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_forceExecution, nl_fe);
				linkedList_forceExecution.add(iBean_forceExecution);
			}
			
			//AdminPunishment
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("AdminPunishment")){
				iBean_adminPunishment = new AdminPunishment();
				NodeList nl_aps = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_adminPunishment, nl_aps);
				linkedList_adminPunishment.add(iBean_adminPunishment);
			}	
			
			
			//AccFund
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("AccFund")){
				iBean_accFund = new AccFund();
				NodeList nl_AccFund = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_accFund, nl_AccFund);
				linkedList_accFund.add(iBean_accFund);
			}
			
            //EndowmentInsuranceDeposit
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("EndowmentInsuranceDeposit")){
				// EndowmentInsuranceDeposit and EndowmentInsuranceDeliver reuse the local name
				// nl_eid; each is scoped to its own if-block, so they do not clash.
				iBean_endowmentInsuranceDeposit = new EndowmentInsuranceDeposit();
				NodeList nl_eid = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_endowmentInsuranceDeposit, nl_eid);
				linkedList_endowmentInsuranceDeposit.add(iBean_endowmentInsuranceDeposit);
			}

			//EndowmentInsuranceDeliver
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("EndowmentInsuranceDeliver")){
				iBean_endowmentInsuranceDeliver = new EndowmentInsuranceDeliver();
				NodeList nl_eid = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_endowmentInsuranceDeliver, nl_eid);
				linkedList_endowmentInsuranceDeliver.add(iBean_endowmentInsuranceDeliver);
			}
			
			//Salvation
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("Salvation")){
				iBean_salvation = new Salvation();
				NodeList nl_salvation = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_salvation, nl_salvation);
				linkedList_salvation.add(iBean_salvation);
			}	
			
			//Competence
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("Competence")){
				iBean_competence = new Competence();
				NodeList nl_competence = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_competence, nl_competence);
				linkedList_competence.add(iBean_competence);
			}
			
            //AdminAward
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("AdminAward")){
				iBean_adminAward = new AdminAward();
				NodeList nl_adminAward = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_adminAward, nl_adminAward);
				linkedList_adminAward.add(iBean_adminAward);
			}

			//Vehicle
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("Vehicle")){
				iBean_vehicle = new Vehicle();
				NodeList nl_vehicle = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_vehicle, nl_vehicle);
				linkedList_vehicle.add(iBean_vehicle);
			}
			
			//TelPayment
			if(nl_PublicInfo.item(pi).getNodeName().equalsIgnoreCase("TelPayment")){
				iBean_telPayment = new TelPayment();
				NodeList nl_telPayment = nl_PublicInfo.item(pi).getChildNodes();				
				SetMethodTool tool = new SetMethodTool();
				
				tool.fillNode(iBean_telPayment, nl_telPayment);
				linkedList_telPayment.add(iBean_telPayment);
			}			
			
		}
		// All twelve lists are set whether or not they are empty. The order of these calls does
		// not matter, because each setter takes its own list.
		object.setTaxArrear(linkedList_taxArrear);
		object.setCivilJudgement(linkedList_civilJudgement);
		object.setForceExecution(linkedList_forceExecution);
		
		object.setAdminAward(linkedList_adminAward);
		object.setAccFund(linkedList_accFund);
		object.setEndowmentInsuranceDeposit(linkedList_endowmentInsuranceDeposit);
		object.setEndowmentInsuranceDeliver(linkedList_endowmentInsuranceDeliver);
		
		object.setSalvation(linkedList_salvation);
		object.setCompetence(linkedList_competence);
		
		object.setAdminPunishment(linkedList_adminPunishment);
		object.setVehicle(linkedList_vehicle);
		object.setTelPayment(linkedList_telPayment);
		return object;
	}

	/**
	 * The helper calls run one after another on the same connection, one record type at a time;
	 * none of them depends on another's result.
	 */
	public PublicInfo createObjectFormSQL(String conditionStr, Connection conn) {
		// Each private helper reads conn, so this assignment has to come before the first helper
		// call. A later call on the same instance with another connection replaces it.
		this.conn = conn;
		PublicInfo object = new PublicInfo();
		
		object.setTaxArrear(createTaxArrear(conditionStr));
		object.setCivilJudgement(createCivilJudgement(conditionStr));
		object.setForceExecution(createForceExecution(conditionStr));
		object.setAdminPunishment(createAdminPunishment(conditionStr));
		
		object.setAccFund(createAccFund(conditionStr));
		object.setEndowmentInsuranceDeposit(createEndowmentInsuranceDeposit(conditionStr));
		object.setEndowmentInsuranceDeliver(createEndowmentInsuranceDeliver(conditionStr));
		
		object.setSalvation(createSalvation(conditionStr));
		object.setCompetence(createCompetence(conditionStr));
		object.setAdminAward(createAdminAward(conditionStr));
		
		object.setVehicle(createVehicle(conditionStr));
		object.setTelPayment(createTelPayment(conditionStr));

		return object;
	}
	
	/**
	 * Each pass appends " and ItemNo='n'" to conditionStr, so the caller's condition must be a
	 * fragment that can take a trailing and-clause. Starting at 1, the loop keeps a bean only when
	 * iFillSql returns true and stops at the first false. If ItemNo 1 and 2 match but 3 does not,
	 * the list holds two beans and the third probe's bean is discarded. A gap in the numbering
	 * therefore hides every later item.
	 */
	private List<TaxArrear> createTaxArrear(String conditionStr) {
		List<TaxArrear> list = new LinkedList<TaxArrear>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			TaxArrear bean = new TaxArrear();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_TaxArrear",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop as createTaxArrear, reading from the ICRP_CJE table.
	 */
	private List<CivilJudgement> createCivilJudgement(String conditionStr) {
		List<CivilJudgement> list = new LinkedList<CivilJudgement>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			CivilJudgement bean = new CivilJudgement();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_CJE",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_FET table; when ItemNo 1 has no row the
	 * result is an empty list.
	 */
	private List<ForceExecution> createForceExecution(String conditionStr) {
		List<ForceExecution> list = new LinkedList<ForceExecution>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			ForceExecution bean = new ForceExecution();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_FET",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_APS table.
	 */
	private List<AdminPunishment> createAdminPunishment(String conditionStr) {
		List<AdminPunishment> list = new LinkedList<AdminPunishment>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			AdminPunishment bean = new AdminPunishment();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_APS",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_AccFund table.
	 */
	private List<AccFund> createAccFund(String conditionStr) {
		List<AccFund> list = new LinkedList<AccFund>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			AccFund bean = new AccFund();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_AccFund",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_EndowmentIDS table, which is separate from
	 * the one createEndowmentInsuranceDeliver reads.
	 */
	private List<EndowmentInsuranceDeposit> createEndowmentInsuranceDeposit(String conditionStr) {
		List<EndowmentInsuranceDeposit> list = new LinkedList<EndowmentInsuranceDeposit>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			EndowmentInsuranceDeposit bean = new EndowmentInsuranceDeposit();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_EndowmentIDS",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_EndowmentIDI table.
	 */
	private List<EndowmentInsuranceDeliver> createEndowmentInsuranceDeliver(String conditionStr) {
		List<EndowmentInsuranceDeliver> list = new LinkedList<EndowmentInsuranceDeliver>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			EndowmentInsuranceDeliver bean = new EndowmentInsuranceDeliver();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_EndowmentIDI",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_Salvation table.
	 */
	private List<Salvation> createSalvation(String conditionStr) {
		List<Salvation> list = new LinkedList<Salvation>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			Salvation bean = new Salvation();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_Salvation",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_Competence table.
	 */
	private List<Competence> createCompetence(String conditionStr) {
		List<Competence> list = new LinkedList<Competence>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			Competence bean = new Competence();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_Competence",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_AdminAward table.
	 */
	private List<AdminAward> createAdminAward(String conditionStr) {
		List<AdminAward> list = new LinkedList<AdminAward>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			AdminAward bean = new AdminAward();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_AdminAward",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_Vehicle table.
	 */
	private List<Vehicle> createVehicle(String conditionStr) {
		List<Vehicle> list = new LinkedList<Vehicle>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			Vehicle bean = new Vehicle();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_Vehicle",condition, conn);
			
			if(isTrue)
				list.add(bean);
			num++;
		}
		return list;
	}
	
	/**
	 * Uses the same probing loop, reading from the ICRP_TelPayment table. It is the last helper
	 * that createObjectFormSQL calls.
	 */
	private List<TelPayment> createTelPayment(String conditionStr) {
		List<TelPayment> list = new LinkedList<TelPayment>();
		
		int num = 1;
		boolean isTrue = true;
		while(isTrue){
			TelPayment bean = new TelPayment();
			String condition = conditionStr + " and ItemNo='"+num+"'";
			SetMethodTool tool = new SetMethodTool();
			
			isTrue = tool.iFillSql(bean,"ICRP_TelPayment",condition, conn);
			
			if(isTrue)
				list.add(bean);
			// The counter advances after the test, so when the loop ends num is one past the last
			// number probed.
			num++;
		}
		return list;
	}
}
