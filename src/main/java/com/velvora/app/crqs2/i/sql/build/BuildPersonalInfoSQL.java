/*
 * Turns the PersonalInfo part of a report message into statement strings for four tables. It
 * appends them to the caller's list through the inherited list field, which buildSQL sets first.
 * Identity and Spouse each give one row, while Residence and Professional give one row per list
 * element, numbered by ItemNo from 1. Each table step has its own try block that drops its
 * exception, so one failing table does not stop the rest, which run in a fixed order.
 */
package com.velvora.app.crqs2.i.sql.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.PersonalInfo;
import com.velvora.app.crqs2.i.bean.two.Identity;
import com.velvora.app.crqs2.i.bean.two.Professional;
import com.velvora.app.crqs2.i.bean.two.Residence;
import com.velvora.app.crqs2.i.bean.two.Spouse;
import com.velvora.app.crqs2.sql.build.DefaultSQLBuild;
import com.velvora.app.crqs2.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BuildPersonalInfoSQL extends DefaultSQLBuild{

	public void buildSQL(IReportMessage msg,List<String> sqllist) {

		// This must come before the table steps, because they append through list rather than
		// through the parameter.
		list = sqllist;

		// If this returns null, every step below throws on its first dereference and is skipped,
		// leaving sqllist unchanged.
		PersonalInfo personalinfo = msg.getPersonalInfo();

		//获取table ICRP_Identity
		try {getICRP_Identity(personalinfo);} catch (Exception e) {}
		//获取table ICRP_Spouse
		try {getICRP_Spouse(personalinfo);} catch (Exception e) {}
		//获取table ICRP_Residence
		try {getICRP_Residence(personalinfo);} catch (Exception e) {}
		//获取table ICRP_Professional
		try {getICRP_Professional(personalinfo);} catch (Exception e) {}
	}



	/**
	 * to build table ICRP_Identity
	 */
	private void getICRP_Identity(PersonalInfo personalinfo) {
		// Ten columns, with values in the same order and all added unconverted, so each getter
		// returns String. A null Identity throws before list.add, so no row is written.
		Identity bean = personalinfo.getIdentity();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("Birthday");columnlist.add("EduDegree");columnlist.add("EduLevel");
		columnlist.add("Gender");columnlist.add("HomeTelephoneNo");columnlist.add("MaritalState");
		columnlist.add("Mobile");columnlist.add("OfficeTelephoneNo");columnlist.add("PostAddress");
		columnlist.add("RegisteredAddress");
		valuelist.add(bean.getBirthday());valuelist.add(bean.getEduDegree());valuelist.add(bean.getEduLevel());
		valuelist.add(bean.getGender());valuelist.add(bean.getHomeTelephoneNo());valuelist.add(bean.getMaritalState());
		valuelist.add(bean.getMobile());valuelist.add(bean.getOfficeTelephoneNo());valuelist.add(bean.getPostAddress());
		valuelist.add(bean.getRegisteredAddress());
		list.add(SQLBuilder.buildISQL("ICRP_Identity", columnlist, valuelist));

	}


	/**
	 * to build table ICRP_Spouse
	 */
	private void getICRP_Spouse(PersonalInfo personalinfo) {
		// One row of five columns. A null Spouse skips only this table.
		Spouse bean = personalinfo.getSpouse();
		List<String> columnlist = new LinkedList<String>();
		List<String> valuelist =  new LinkedList<String>();
		columnlist.add("Certno");columnlist.add("Certtype");columnlist.add("Employer");
		columnlist.add("Name");columnlist.add("TelephoneNo");
		valuelist.add(bean.getCertno());valuelist.add(bean.getCerttype());valuelist.add(bean.getEmployer());
		valuelist.add(bean.getName());valuelist.add(bean.getTelephoneNo());
		list.add(SQLBuilder.buildISQL("ICRP_Spouse", columnlist, valuelist));
	}


	/**
	 * to build table ICRP_Residence
	 */
	private void getICRP_Residence(PersonalInfo personalinfo) {
		List<Residence> beanlist = personalinfo.getResidence();
		// ItemNo follows list order from 1, so two residences give rows 1 and 2. An empty list
		// appends nothing, and a failing element keeps the earlier rows.
		int num = 1;
		Iterator<Residence> iter = beanlist.iterator();
		while(iter.hasNext()){
			Residence bean = iter.next();
			List<String> columnlist = new LinkedList<String>();
			List<String> valuelist =  new LinkedList<String>();
			columnlist.add("ItemNo");columnlist.add("Address");columnlist.add("GetTime");columnlist.add("ResidenceType");
			valuelist.add(String.valueOf(num));valuelist.add(bean.getAddress());valuelist.add(bean.getGetTime());valuelist.add(bean.getResidenceType());
			list.add(SQLBuilder.buildISQL("ICRP_Residence", columnlist, valuelist));
			num++;
		}
	}


	/**
	 * to build table ICRP_Professional
	 */
	private void getICRP_Professional(PersonalInfo personalinfo) {
		List<Professional> beanlist = personalinfo.getProfessional();
		// ItemNo numbering works the same as for residences, with nine columns per row and every
		// value except ItemNo taken unconverted from the bean.
		int num = 1;
		Iterator<Professional> iter = beanlist.iterator();
		while(iter.hasNext()){
			Professional bean = iter.next();
			List<String> columnlist = new LinkedList<String>();
			List<String> valuelist =  new LinkedList<String>();
			columnlist.add("ItemNo");columnlist.add("Duty");columnlist.add("Employer");
			columnlist.add("EmployerAddress");columnlist.add("GetTime");columnlist.add("Industry");
			columnlist.add("Occupation");columnlist.add("StartYear");columnlist.add("Title");
			valuelist.add(String.valueOf(num));valuelist.add(bean.getDuty());valuelist.add(bean.getEmployer());
			valuelist.add(bean.getEmployerAddress());valuelist.add(bean.getGetTime());valuelist.add(bean.getIndustry());
			valuelist.add(bean.getOccupation());valuelist.add(bean.getStartYear());valuelist.add(bean.getTitle());
			list.add(SQLBuilder.buildISQL("ICRP_Professional", columnlist, valuelist));
			num++;
		}
	}



}
