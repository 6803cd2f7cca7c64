/*
 * One EndowmentInsuranceDeliver entry of PublicInfo; eight string fields, money and dates
 * included, kept as text without conversion.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * EndowmentInsuranceDeliver：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class EndowmentInsuranceDeliver {
	private String Area;
	private String GetTime;
	private String Money;
	private String Organname;
	private String PauseReason;
	private String RetireType;
	private String RetiredDate;
	private String WorkDate;
}
