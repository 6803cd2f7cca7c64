/*
 * Overdue amounts by bucket, used by loans and both card kinds; each COD row runs all six fields
 * through String.valueOf.
 */
package com.velvora.app.crqs2.i.bean.three;

import lombok.Getter;
import lombok.Setter;

/**
 * CurrOverdueParent：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class CurrOverdueParent {
	private String CurrOverdueAmount;
	private String CurrOverdueCyc;
	private String Overdue31To60Amount;
	private String Overdue61To90Amount;
	private String Overdue91To180Amount;
	private String OverdueOver180Amount;
}
