/*
 * One Professional entry in PersonalInfo's list; employer, industry, occupation, title and start
 * year are all kept as strings.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * Professional：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class Professional {
	private String Duty;
	private String Employer;
	private String EmployerAddress;
	private String GetTime;
	private String Industry;
	private String Occupation;
	private String StartYear;
	private String Title;
}
