/*
 * One Competence entry of PublicInfo; grade and the award, end and revoke dates are stored as raw
 * strings.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

/**
 * Competence：字段名即报文节点名（SetMethodTool按节点名反射填充），未出现的节点保持null
 */
@Setter
@Getter
public class Competence {
	private String Area;
	private String AwardDate;
	private String CompetencyName;
	private String EndDate;
	private String Grade;
	private String Organname;
	private String RevokeDate;
}
