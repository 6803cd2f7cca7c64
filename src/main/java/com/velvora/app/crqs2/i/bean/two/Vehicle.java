/*
 * One Vehicle entry of PublicInfo with eight string fields; PledgeFlag and State are kept as
 * given, not mapped to flags or enums.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * Vehicle：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class Vehicle {
	private String Brand;
	private String CarType;
	private String EngineCode;
	private String GetTime;
	private String LicenseCode;
	private String PledgeFlag;
	private String State;
	private String UseCharacter;
}
