/*
 * Converts the personal-information section of a credit report into SQL statement strings, which
 * are appended to a caller-supplied list. Identity and spouse data give one statement each.
 * Residence and professional entries give one statement each, numbered from 1 in list order. Each
 * section is built from a column-name list and a matching value list, which go with a table name
 * to the shared builder. Exceptions are swallowed per section, so a missing part only drops its
 * own statements.
 */
package com.velvora.app.crqs2.thread.i.build;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.bean.one.PersonalInfo;
import com.velvora.app.crqs2.i.bean.two.Identity;
import com.velvora.app.crqs2.i.bean.two.Professional;
import com.velvora.app.crqs2.i.bean.two.Residence;
import com.velvora.app.crqs2.i.bean.two.Spouse;
import com.velvora.app.crqs2.thread.build.DefaultSQLBuild;
import com.velvora.app.crqs2.thread.tool.SQLBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuildPersonalInfoSQL extends DefaultSQLBuild{
	/**
	 * Assigns the inherited list and builder fields that every private method writes through;
	 * these must be set before any section is built.
	 */
	public void buildSQL(IReportMessage reportMessage,List<String> list,SQLBuilder builder){
		this.list = list;
		this.sqlBuilder = builder;
		
		PersonalInfo personalInfo = reportMessage.getPersonalInfo();
		
		// The four sections are guarded separately, so a null identity or spouse skips only that
		// statement. A null PersonalInfo makes all four sections throw, and each failure is caught
		// on its own.
		try{
			getICRP_Identity(personalInfo);
		}catch(Exception ex){
			
		}
		try{
			getICRP_Spouse(personalInfo);
		}catch(Exception ex){
			
		}
		try{
			getICRP_Residence(personalInfo);
		}catch(Exception ex){
			
		}
		try{
			getICRP_Professional(personalInfo);
		}catch(Exception ex){
			
		}
	}
	/**
	 * 获取张量
	 * @param personalInfo
	 */
	private void getICRP_Identity(PersonalInfo personalInfo){
		Identity identity = personalInfo.getIdentity();
		// Column names and values are matched by position; any change to one list must be mirrored
		// in the other.
		List<String> subItemI = new LinkedList<String>();
		subItemI.add("Birthday");
		subItemI.add("EduDegree");
		subItemI.add("EduLevel");
		subItemI.add("Gender");
		subItemI.add("HomeTelephoneNo");
		subItemI.add("MaritalState");
		subItemI.add("Mobile");
		subItemI.add("OfficeTelephoneNo");
		subItemI.add("PostAddress");
		subItemI.add("RegisteredAddress");
		
		List<String> contentItemI = new LinkedList<String>();
		contentItemI.add(identity.getBirthday());
		contentItemI.add(identity.getEduDegree());
		contentItemI.add(identity.getEduLevel());
		contentItemI.add(identity.getGender());
		contentItemI.add(identity.getHomeTelephoneNo());
		contentItemI.add(identity.getMaritalState());
		contentItemI.add(identity.getMobile());
		contentItemI.add(identity.getOfficeTelephoneNo());
		contentItemI.add(identity.getPostAddress());
		contentItemI.add(identity.getRegisteredAddress());
		
		list.add(sqlBuilder.buildISQL("ICRP_Identity", subItemI, contentItemI));
	}
	/**
	 * 获取张量
	 * @param personalInfo
	 */
	private void getICRP_Spouse(PersonalInfo personalInfo){
		Spouse spouse = personalInfo.getSpouse();
		List<String> subItemS = new LinkedList<String>();
		subItemS.add("Certno");
		subItemS.add("Certtype");
		subItemS.add("Employer");
		subItemS.add("Name");
		subItemS.add("TelephoneNo");
		
		List<String> contentItemS = new LinkedList<String>();
		contentItemS.add(spouse.getCertno());
		contentItemS.add(spouse.getCerttype());
		contentItemS.add(spouse.getEmployer());
		contentItemS.add(spouse.getName());
		contentItemS.add(spouse.getTelephoneNo());
		
		list.add(sqlBuilder.buildISQL("ICRP_Spouse", subItemS, contentItemS));
	}
	/**
	 * 获取张量
	 * @param personalInfo
	 */
	private void getICRP_Residence(PersonalInfo personalInfo){
		List<Residence> residence = personalInfo.getResidence();
		Iterator<Residence> iter = residence.iterator();
		// ItemNo starts at 1 for the first residence. The value is turned into text before the
		// increment, so incrementing ahead of the append does not shift the numbers.
		int num = 1;
		// With no per-entry try block, an exception on one residence ends the loop and keeps only
		// the rows already appended; an empty list adds nothing.
		while(iter.hasNext()){
			Residence res = iter.next();
			List<String> subItemR = new LinkedList<String>();
			subItemR.add("ItemNo");
			subItemR.add("Address");
			subItemR.add("GetTime");
			subItemR.add("ResidenceType");
			
			List<String> contentItemR = new LinkedList<String>();
			contentItemR.add(String.valueOf(num));
			contentItemR.add(res.getAddress());
			contentItemR.add(res.getGetTime());
			contentItemR.add(res.getResidenceType());
			num++;
			
			list.add(sqlBuilder.buildISQL("ICRP_Residence", subItemR, contentItemR));
		}
	}
	/**
	 * 获取张量
	 * @param personalInfo
	 */
	private void getICRP_Professional(PersonalInfo personalInfo){
		List<Professional> prof = personalInfo.getProfessional();
		Iterator<Professional> iterPro = prof.iterator();
		// Numbered the same way as residences: the first job gets ItemNo 1, and one failing entry
		// stops the rest of the loop.
		int num = 1;
		while(iterPro.hasNext()){
			Professional professional = iterPro.next();
			
			List<String> subItemP = new LinkedList<String>();
			subItemP.add("ItemNo");
			subItemP.add("Duty");
			subItemP.add("Employer");
			subItemP.add("EmployerAddress");
			subItemP.add("GetTime");
			subItemP.add("Industry");
			subItemP.add("Occupation");
			subItemP.add("StartYear");
			subItemP.add("Title");
			
			List<String> contentItemP = new LinkedList<String>();
			contentItemP.add(String.valueOf(num));
			contentItemP.add(professional.getDuty());
			contentItemP.add(professional.getEmployer());
			contentItemP.add(professional.getEmployerAddress());
			contentItemP.add(professional.getGetTime());
			contentItemP.add(professional.getIndustry());
			contentItemP.add(professional.getOccupation());
			contentItemP.add(professional.getStartYear());
			contentItemP.add(professional.getTitle());
			
			num++;
			
			list.add(sqlBuilder.buildISQL("ICRP_Professional", subItemP, contentItemP));
		}
	}
	
	
}
