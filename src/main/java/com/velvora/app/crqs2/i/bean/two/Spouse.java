/*
 * The single Spouse object of PersonalInfo: five string fields with Lombok accessors.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * Spouse：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class Spouse {
	private String Certno;
	private String Certtype;
	private String Employer;
	private String Name;
	private String TelephoneNo;
}
