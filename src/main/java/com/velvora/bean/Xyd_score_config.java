/*
 * Entity for one configuration row holding an option's value, its range, the value it is changed
 * to, the original value and the score it gives. Every string field starts as an empty string and
 * the score starts at 0, so the getters return those rather than null until set.
 */
package com.velvora.bean;

/**
 * 配置表xyd_score_config的实体类<br>
 */
@SuppressWarnings("serial")
public class Xyd_score_config {

    private String sVAR_X = "";
    private String sVAR_VALUE = "";// 选项的值
    private String sVAR_TEAM = "";// 选项的选项范围
    private String sVAR_NEWVALUE = "";//选择后将被改成这个新值
    /**
     * This field is a double despite its s prefix, and its setter takes a parameter named
     * dVAR_TEAM_VALUE.
     */
    private double sVAR_TEAM_VALUE = 0;// 选择后所得的分数
    private String sVAR_OLD_VALUE = ""; //原始值
    
    

	public void setsVAR_OLD_VALUE(String sVAR_OLD_VALUE){
        this.sVAR_OLD_VALUE = sVAR_OLD_VALUE;
    }
    
    public void setsVAR_X(String sVAR_X) {
        this.sVAR_X = sVAR_X;
    }

    public void setsVAR_VALUE(String sVAR_VALUE) {
        this.sVAR_VALUE = sVAR_VALUE;
    }

    public void setsVAR_TEAM(String sVAR_TEAM) {
        this.sVAR_TEAM = sVAR_TEAM;
    }
    
    public void setsVAR_NEWVALUE(String sVAR_NEWVALUE){
        this.sVAR_NEWVALUE = sVAR_NEWVALUE;
    }

    public void setsVAR_TEAM_VALUE(double dVAR_TEAM_VALUE) {
        this.sVAR_TEAM_VALUE = dVAR_TEAM_VALUE;
    }
    
    public double getsVAR_TEAM_VALUE(){
    	return this.sVAR_TEAM_VALUE;
    }

    public String getsVAR_X() {
        return this.sVAR_X;
    }

    public String getsVAR_VALUE() {
        return this.sVAR_VALUE;
    }

    public String getsVAR_TEAM() {
        return this.sVAR_TEAM;
    }
    
    public String getsVAR_NEWVALUE(){
        return this.sVAR_NEWVALUE;
    }
    
    public String getsVAR_OLD_VALUE() {
        return this.sVAR_OLD_VALUE;
    }
}
