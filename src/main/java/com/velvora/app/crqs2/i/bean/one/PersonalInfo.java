/*
 * Holds the personal part of a report: single Identity and Spouse beans, and lists for
 * Professional and Residence entries.
 */
package com.velvora.app.crqs2.i.bean.one;

import com.velvora.app.crqs2.i.bean.two.Identity;
import com.velvora.app.crqs2.i.bean.two.Professional;
import com.velvora.app.crqs2.i.bean.two.Residence;
import com.velvora.app.crqs2.i.bean.two.Spouse;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * PersonalInfo：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class PersonalInfo {
	private Identity Identity;
	private List<Professional> Professional;
	private List<Residence> Residence;
	/**
	 * Defaults to 0, not null, being an int.
	 */
	private int Sortno;
	private Spouse Spouse;
}
