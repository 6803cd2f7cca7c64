/*
 * Groups an investigation's concluded result with an ordered list of its reason codes.
 */
package com.velvora.app.lending.bizlets;

import java.util.LinkedList;

/**
 * 风控模型调查结果信息  
 * "Concluded":"审结结果"      
 * "FicoInvestigateCode":"调查结果详情"                                                                                            
 *
 */
public class FicoInvestigateInfo {
    private String Concluded;
    /**
     * The list starts empty rather than null, so callers can append without creating it first.
     */
    private LinkedList<FicoInvestigateCode>  FicoInvestigateCode=new LinkedList<FicoInvestigateCode>();
	
	public String getConcluded() {
		return Concluded;
	}
	public void setConcluded(String concluded) {
		Concluded = concluded;
	}
	/**
	 * Returns the stored list itself, so adding to it changes this object.
	 */
	public LinkedList<FicoInvestigateCode> getFicoInvestigateCode() {
		return FicoInvestigateCode;
	}
	/**
	 * Replaces the whole list reference, and a null argument is stored as given.
	 */
	public void setFicoInvestigateCode(
			LinkedList<FicoInvestigateCode> ficoInvestigateCode) {
		FicoInvestigateCode = ficoInvestigateCode;
	}

}
