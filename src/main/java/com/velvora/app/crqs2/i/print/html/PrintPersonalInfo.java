/*
 * Writes the HTML section for a person's basic information, either to a file or to a PrintWriter.
 * The section is a heading block, then identity, spouse, residence and occupation sub-sections,
 * then a closing div tag. Each print overload writes the opening block, asks the four get methods
 * for their HTML strings in that fixed order, and then closes the div, so the three steps must run
 * in this order for the markup to nest. The inherited iPrMode, read by every method here, decides
 * how missing data is handled: mode 1 prints empty beans or placeholder rows, while modes 2 and 3
 * drop the section.
 */
package com.velvora.app.crqs2.i.print.html;

import com.velvora.app.crqs2.i.bean.one.PersonalInfo;
import com.velvora.app.crqs2.i.bean.two.Identity;
import com.velvora.app.crqs2.i.bean.two.Professional;
import com.velvora.app.crqs2.i.bean.two.Residence;
import com.velvora.app.crqs2.i.bean.two.Spouse;
import com.velvora.app.crqs2.tool.FileProcessHandler;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * 输出个人基本信息(Html)
 *
 */

public class PrintPersonalInfo extends IPrintHTML{

	/**
	 * output division part "个人基本信息" to File
	 * 个人基本信息
	 * @param bean
	 * @param htmlFile
	 */
	public void print(PersonalInfo bean, File htmlFile){
		// A null bean becomes an empty PersonalInfo in mode 1, so the headings and empty tables
		// still print. In modes 2 and 3 nothing is written at all, not even the heading.
		if(null == bean){
			if(iPrMode == 1){
				bean = new PersonalInfo();
			}
			if(iPrMode == 2 || iPrMode == 3){
				return;
			}
		}
		// The opening div stays open here; the divTail written at the end of this method closes it
		// after the four sub-sections have been written inside it.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<div id=\"PersonalInfo\" align=\"center\">"
                 + tableStyle + brTail
				 + trHead + "<td class=\"td-style4\" align=\"center\"><strong>" + printNo(bean.getSortno()) + "个人基本信息</strong></td>" + trTail
                 + tableTail);
		// Every fragment goes to the same path in turn, so the file receives the heading, then the
		// sub-sections, then the end tag, in that order.
		new FileProcessHandler().stringToFile(buffer.toString(), htmlFile.getPath(), true);

		/*2. 出不同表的信息*/
		// 2.1 身份信息
		try{
			// Each sub-section has its own try with an empty catch. An exception from one getter
			// or write skips only that sub-section, and the later ones and the closing tag are
			// still written.
			new FileProcessHandler().stringToFile(this.getIdentity(bean.getIdentity()), htmlFile.getPath(), true);
		}catch(Exception e){}
		// 2.2 配偶信息
		try{
			new FileProcessHandler().stringToFile(this.getSpouse(bean.getSpouse()), htmlFile.getPath(), true);
		}catch(Exception e){}
		// 2.3 居住信息
		try{
			new FileProcessHandler().stringToFile(this.getResidence(bean.getResidence()), htmlFile.getPath(), true);
		}catch(Exception e){}
		// 2.4 职业信息
		try{
			new FileProcessHandler().stringToFile(this.getProfessional(bean.getProfessional()), htmlFile.getPath(), true);
		}catch(Exception e){}

		/*3. end tag*/
		buffer = new StringBuffer();
		buffer.append(divTail);
		new FileProcessHandler().stringToFile(buffer.toString(), htmlFile.getPath(), true);
	}

	/**
	 * output division part "个人基本信息" to PrintWriter
	 * 个人基本信息
	 * @param bean
	 * @param out
	 */
	public void print(PersonalInfo bean, PrintWriter out){
		// Uses the same null handling and output order as the File overload, but prints straight
		// to the given PrintWriter.
		if(null == bean){
			if(iPrMode == 1){
				bean = new PersonalInfo();
			}
			if(iPrMode == 2 || iPrMode == 3){
				return;
			}
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("<div id=\"PersonalInfo\" align=\"center\">"
                + tableStyle + brTail
				+ trHead + "<td class=\"td-style4\" align=\"center\"><strong>" + printNo(bean.getSortno()) + "个人基本信息</strong></td>" + trTail
                + tableTail);
		out.print(buffer.toString());

		/*2. 出不同表的信息*/
		// 2.1 身份信息
		try{
			out.print(this.getIdentity(bean.getIdentity()));
		}catch(Exception e){}
		// 2.2 配偶信息
		try{
			out.print(this.getSpouse(bean.getSpouse()));
		}catch(Exception e){}
		// 2.3 居住信息
		try{
			out.print(this.getResidence(bean.getResidence()));
		}catch(Exception e){}
		// 2.4 职业信息
		try{
			out.print(this.getProfessional(bean.getProfessional()));
		}catch(Exception e){}

		/*3. end tag*/
		buffer = new StringBuffer();
		buffer.append(divTail);
		out.print(buffer.toString());
	}
	
	
	/**
	 * 身份信息
	 * 
	 * @param identity
	 * @return
	 */
	protected String getIdentity(Identity identity) {
		// The heading is built before the null check but is only used when a table is actually
		// produced.
		StringBuffer title = new StringBuffer();// 身份信息
		title.append( "<div id=\"Identity\" align=\"center\">"
                + tableStyle + trHead
				+ "<td class=\"td-style3\" align=\"center\">『身份信息』</td>"
				+ trTail + tableTail);

		// There are eight header cells; the address rows further down use two cells of colspan 4
		// each, so they span the same eight columns.
		String column = trHead + tdStyle + "性别" + tdTail + tdStyle + "出生日期"
				+ tdTail + tdStyle + "婚姻状况" + tdTail + tdStyle + "手机号码"
				+ tdTail + tdStyle + "单位电话" + tdTail + tdStyle + "住宅电话"
				+ tdTail + tdStyle + "学历" + tdTail + tdStyle + "学位" + tdTail
				+ trTail;

		// In mode 1 a missing Identity becomes an empty one, so all eight cells are printed
		// through printStyle from its unset fields. In modes 2 and 3 the whole block, heading
		// included, is left out.
		if (null == identity) {
			if (iPrMode == 1) {
				identity = new Identity();
			}
			// 只输出有数据的域
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}

		StringBuffer result = new StringBuffer();
		result.append(title);

		result.append(tableStyle + theadHead);
		result.append(column + theadTail);
		result.append(trHead + tdStyle + printStyle(identity.getGender())
				+ tdTail);
		result.append(tdStyle + printStyle(identity.getBirthday()) + tdTail);
		result.append(tdStyle + printStyle(identity.getMaritalState()) + tdTail);
		result.append(tdStyle + printStyle(identity.getMobile()) + tdTail);
		result.append(tdStyle + printStyle(identity.getOfficeTelephoneNo())
				+ tdTail);
		result.append(tdStyle + printStyle(identity.getHomeTelephoneNo())
				+ tdTail);
		result.append(tdStyle + printStyle(identity.getEduLevel()) + tdTail);
		result.append(tdStyle + printStyle(identity.getEduDegree()) + tdTail
				+ trTail);

		// A second header-and-data pair in the same table holds the two long addresses, 4 + 4
		// columns wide.
		result.append(theadHead + trHead);
		result.append("<td colspan=\"4\" align=\"center\">通讯地址</td>");
		result.append("<td colspan=\"4\" align=\"center\">户籍地址</td>");
		result.append(trTail + theadTail + trHead);
		result.append("<td colspan=\"4\" align=\"center\">"
				+ printStyle(identity.getPostAddress()) + tdTail);
		result.append("<td colspan=\"4\" align=\"center\">"
				+ printStyle(identity.getRegisteredAddress()) + tdTail);
		result.append(trTail + tableTail + divTail);

		return result.toString();
	}
	
	/**
	 * 配偶信息
	 * @param spouse
	 * @return
	 */
	protected String getSpouse(Spouse spouse) {
		// Unlike the Identity heading, this heading starts with a line break, which separates it
		// from the previous sub-section.
		StringBuffer title = new StringBuffer();
		title.append("<br /><div id=\"Spouse\" align=\"center\">"
                + tableStyle + trHead
				+ "<td class=\"td-style3\" align=\"center\">『配偶信息』</td>"
				+ trTail + tableTail);

		String column = trHead + tdStyle + "姓名" + tdTail + tdStyle + "证件类型"
				+ tdTail + tdStyle + "证件号码" + tdTail + tdStyle + "工作单位"
				+ tdTail + tdStyle + "联系电话" + tdTail + trTail;

		// The same mode rule as getIdentity applies: mode 1 prints one row from an empty Spouse,
		// and modes 2 and 3 return an empty string.
		if (null == spouse) {
			if (iPrMode == 1) {
				spouse = new Spouse();
			}
			// 只输出有数据的域
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		}

		StringBuffer result = new StringBuffer();
		result.append(title);

		result.append(tableStyle + theadHead);
		result.append(column + theadTail);
		result.append(trHead + tdStyle + printStyle(spouse.getName()) + tdTail);
		result.append(tdStyle + printStyle(spouse.getCerttype()) + tdTail);
		result.append(tdStyle + printStyle(spouse.getCertno()) + tdTail);
		result.append(tdStyle + printStyle(spouse.getEmployer()) + tdTail);
		result.append(tdStyle + printStyle(spouse.getTelephoneNo()) + tdTail);

		result.append(trTail + tableTail + divTail);
		return result.toString();
	}
	
	/**
	 * 居住信息
	 * @param lsResidence
	 * @return
	 */
	protected String getResidence(List<Residence> lsResidence) {
		StringBuffer title = new StringBuffer();// 居住信息
		title.append("<br /><div id=\"Residence\" align=\"center\">"
                + tableStyle + trHead
				+ "<td class=\"td-style3\" align=\"center\">『居住信息』</td>"
				+ trTail + tableTail);

		String column = trHead + tdStyle + "编号" + tdTail + tdStyle + "居住地址"
				+ tdTail + tdStyle + "居住状况" + tdTail + tdStyle + "信息更新日期"
				+ tdTail + trTail;

		// The heading and column header are appended before the emptiness check, so in mode 1 an
		// empty list still produces a complete table holding only the placeholder row.
		StringBuffer result = new StringBuffer();
		result.append(title);

		result.append(tableStyle + theadHead);
		result.append(column + theadTail);

		// A null list and an empty list are handled alike.
		if (null == lsResidence || lsResidence.size() == 0) {
			
			// 只输出有数据的域
			if (iPrMode == 1) {
				// The placeholder row comes from printDefault, which is given this table's header
				// row.
				result.append(printDefault(column));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}

		} else {
			for (int i = 0; i < lsResidence.size(); i++) {
				Residence residence = lsResidence.get(i);

				// Rows are numbered from 1 in list order; for example, three residences give 1, 2
				// and 3.
				result.append(trHead + tdStyle + (i + 1) + tdTail);
				result.append(tdStyle + printStyle(residence.getAddress())
						+ tdTail);
				result.append(tdStyle
						+ printStyle(residence.getResidenceType()) + tdTail);
				result.append(tdStyle + printStyle(residence.getGetTime())
						+ tdTail);

				result.append(trTail);
			}
		}
		result.append(tableTail + divTail);
		return result.toString();
	}
	
	/**
	 * 职业信息
	 * @param lsProfessional
	 * @return
	 */
	protected String getProfessional(List<Professional> lsProfessional) {
		StringBuffer title = new StringBuffer();// 职业信息
		title.append("<br /><div id=\"Professional\" align=\"center\">"
                + tableStyle + trHead
				+ "<td class=\"td-style3\" align=\"center\">『职业信息』</td>"
				+ trTail + tableTail);

		// This header has 1 + 4 + 2 = 7 columns through colspan, matching the seven cells of
		// column2, so both header rows of this one table line up.
		String column = trHead + tdStyle + "编号" + tdTail
				+ "<td colspan=\"4\" align=\"center\">" + "工作单位" + tdTail
				+ "<td colspan=\"2\" align=\"center\">" + "单位地址" + tdTail
				+ trTail;

		String column2 = trHead + tdStyle + "编号" + tdTail + tdStyle + "职业"
				+ tdTail + tdStyle + "行业" + tdTail + tdStyle + "职务" + tdTail
				+ tdStyle + "职称" + tdTail + tdStyle + "进入本单位年份" + tdTail
				+ tdStyle + "信息更新日期" + tdTail + trTail;

		StringBuffer result = new StringBuffer();
		result.append(title);

		result.append(tableStyle + theadHead);
		result.append(column + theadTail);

		// Two row groups share one table: employer and address first, then job details. Each group
		// is numbered from 1 in list order.
		if (null == lsProfessional || lsProfessional.size() == 0) {
			// 空列表只在第二张表中输出一行空记录
			if (iPrMode == 1) {
				// In mode 1 an empty list is replaced by a one-element list holding an empty
				// Professional. The first group still gets no rows because the else branch is
				// skipped. The second check below then sees size 1 and prints a single row
				// numbered 1.
				lsProfessional = new LinkedList<Professional>();
				lsProfessional.add(new Professional());
			}
			// 只输出有数据的域
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}
		} else {
			for (int i = 0; i < lsProfessional.size(); i++) {
				Professional professional = lsProfessional.get(i);

				result.append(trHead + tdStyle + (i + 1) + tdTail);
				result.append("<td colspan=\"4\" align=\"center\">"
						+ printStyle(professional.getEmployer()) + tdTail);
				result.append("<td colspan=\"2\" align=\"center\">"
						+ printStyle(professional.getEmployerAddress()) + tdTail);

				result.append(trTail);
			}
		}
		result.append(theadHead);
		result.append(column2 + theadTail);

		// The list is checked again because mode 1 may have replaced it above; on that path
		// execution falls through to the loop rather than to printDefault.
		if (null == lsProfessional || lsProfessional.size() == 0) {

			// 只输出有数据的域
			if (iPrMode == 1) {
				result.append(printDefault(column2));
			}
			if (iPrMode == 2 || iPrMode == 3) {
				return "";
			}

		} else {
			for (int i = 0; i < lsProfessional.size(); i++) {
				Professional professional = lsProfessional.get(i);

				result.append(trHead + tdStyle + (i + 1) + tdTail);
				result.append(tdStyle
						+ printStyle(professional.getOccupation()) + tdTail);
				result.append(tdStyle + printStyle(professional.getIndustry())
						+ tdTail);
				result.append(tdStyle + printStyle(professional.getDuty())
						+ tdTail);
				result.append(tdStyle + printStyle(professional.getTitle())
						+ tdTail);
				result.append(tdStyle + printStyle(professional.getStartYear())
						+ tdTail);
				result.append(tdStyle + printStyle(professional.getGetTime())
						+ tdTail);
				result.append(trTail);

			}
		}
		result.append(tableTail + divTail);
		return result.toString();
	}

}
