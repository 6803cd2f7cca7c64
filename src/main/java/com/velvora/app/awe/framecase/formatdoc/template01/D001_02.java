/*
 * Holds eight numbered pairs of a selection code and an opinion text for a report section, exposed
 * through getter and setter pairs. All sixteen fields start as empty strings. initObjectForEdit
 * overwrites every field with prompt text, and with code "1" for pairs one to four and "2" for
 * pairs five to eight, while read initialisation leaves the fields untouched. setUpdateFields does
 * nothing.
 */
package com.velvora.app.awe.framecase.formatdoc.template01;

import com.velvora.biz.formatdoc.model.FormatDocData;

import java.io.Serializable;

public class D001_02 extends FormatDocData implements Serializable{
	private static final long serialVersionUID = 1L;

    /**
     * Each opinionSelectN belongs with the opinionN of the same number; the pair numbers run from
     * 1 to 8.
     */
    private String opinionSelect1 = "";
    private String opinion1 = "";
    private String opinionSelect2 = "";
    private String opinion2 = "";
    private String opinionSelect3 = "";
    private String opinion3 = "";
    private String opinionSelect4 = "";
    private String opinion4 = "";
    private String opinionSelect5 = "";
    private String opinion5 = "";
    private String opinionSelect6 = "";
    private String opinion6 = "";
    private String opinionSelect7 = "";
    private String opinion7 = "";
    private String opinionSelect8 = "";
    private String opinion8 = "";
    
    // 设置更新字段
	public void setUpdateFields(){
		
	}
	
	// 继承父类后强制实现验证、初始化、编辑界面及关联数据的事件
	public boolean initObjectForRead(){
		// Reading keeps whatever values the fields already hold, including the empty defaults.
		return true;
	}

	/**
	 * Always returns true. Every field is replaced, so any value set before this call is lost.
	 */
	public boolean initObjectForEdit(){

    	opinion1 = "Please input opinion 1";
    	opinion2 = "Please input opinion 2";
    	opinion3 = "Please input opinion 3";
    	opinion4 = "Please input opinion 4";
    	opinion5 = "Please input opinion 5";
    	opinion6 = "Please input opinion 6";
    	opinion7 = "Please input opinion 7";
    	opinion8 = "Please input opinion 8";
    	// Pairs one to four start with code "1" and pairs five to eight with code "2".
    	opinionSelect1 = "1";
    	opinionSelect2 = "1";
    	opinionSelect3 = "1";
    	opinionSelect4 = "1";
    	opinionSelect5 = "2";
    	opinionSelect6 = "2";
    	opinionSelect7 = "2";
    	opinionSelect8 = "2";
		
		return true;
	}

	/**
	 * Each getter returns its field as stored, and each setter assigns its argument without
	 * checks, so null is accepted.
	 */
	public String getOpinionSelect1() {
		return opinionSelect1;
	}

	public void setOpinionSelect1(String opinionSelect1) {
		this.opinionSelect1 = opinionSelect1;
	}

	public String getOpinion1() {
		return opinion1;
	}

	public void setOpinion1(String opinion1) {
		this.opinion1 = opinion1;
	}

	public String getOpinionSelect2() {
		return opinionSelect2;
	}

	public void setOpinionSelect2(String opinionSelect2) {
		this.opinionSelect2 = opinionSelect2;
	}

	public String getOpinion2() {
		return opinion2;
	}

	public void setOpinion2(String opinion2) {
		this.opinion2 = opinion2;
	}

	public String getOpinionSelect3() {
		return opinionSelect3;
	}

	public void setOpinionSelect3(String opinionSelect3) {
		this.opinionSelect3 = opinionSelect3;
	}

	public String getOpinion3() {
		return opinion3;
	}

	public void setOpinion3(String opinion3) {
		this.opinion3 = opinion3;
	}

	public String getOpinionSelect4() {
		return opinionSelect4;
	}

	public void setOpinionSelect4(String opinionSelect4) {
		this.opinionSelect4 = opinionSelect4;
	}

	public String getOpinion4() {
		return opinion4;
	}

	public void setOpinion4(String opinion4) {
		this.opinion4 = opinion4;
	}

	public String getOpinionSelect5() {
		return opinionSelect5;
	}

	public void setOpinionSelect5(String opinionSelect5) {
		this.opinionSelect5 = opinionSelect5;
	}

	public String getOpinion5() {
		return opinion5;
	}

	public void setOpinion5(String opinion5) {
		this.opinion5 = opinion5;
	}

	public String getOpinionSelect6() {
		return opinionSelect6;
	}

	public void setOpinionSelect6(String opinionSelect6) {
		this.opinionSelect6 = opinionSelect6;
	}

	public String getOpinion6() {
		return opinion6;
	}

	public void setOpinion6(String opinion6) {
		this.opinion6 = opinion6;
	}

	public String getOpinionSelect7() {
		return opinionSelect7;
	}

	public void setOpinionSelect7(String opinionSelect7) {
		this.opinionSelect7 = opinionSelect7;
	}

	public String getOpinion7() {
		return opinion7;
	}

	public void setOpinion7(String opinion7) {
		this.opinion7 = opinion7;
	}

	public String getOpinionSelect8() {
		return opinionSelect8;
	}

	public void setOpinionSelect8(String opinionSelect8) {
		this.opinionSelect8 = opinionSelect8;
	}

	public String getOpinion8() {
		return opinion8;
	}

	public void setOpinion8(String opinion8) {
		this.opinion8 = opinion8;
	}
}
