/*
 * Models one scoring item, identified by a name and a value. Configured items also carry a weight
 * in percent and a score, from which getSectionFinalScore gives score times weight/100. Matching
 * uses only name and value, through overloaded equals methods that take a String pair or a
 * SectionBean. They do not override Object.equals, so List.contains and hash-based collections do
 * not use this matching.
 */
package com.velvora.impl.szpab.shangquan;

/**
 * 分数分段数据Model
 */
public class SectionBean {
    private String name;
    private String value;
    private String desc;

    /**
     * A percent: 25 means a quarter of the score counts.
     */
    private double weigth;
    private double score;
    public SectionBean(){
        this.name ="";
        this.value = "";
        this.desc = "";
        this.weigth = 0.0d;
        this.score = 0.0d;
    }

    public SectionBean(String sectionName, String sectionValue){
        this.name = sectionName;
        this.value = sectionValue;
        this.desc = "";
        this.weigth = 0.0d;
        this.score = 0.0d;
    }

    public SectionBean(String sectionName,String sectionValue,String sectionDesc,double sectionWeight,double score){
        this.name = sectionName;
        this.value = sectionValue;
        this.desc = sectionDesc;
        this.weigth = sectionWeight;
        this.score = score;
    }

    /**
     * The comparison is case-sensitive and exact; a null name or value on this bean throws
     * NullPointerException.
     */
    public boolean equals(String sectionName,String sectionValue){
        if( name.equals(sectionName) && value.equals(sectionValue))
            return  true;
        else
            return false;
    }

    /**
     * Description, weight and score are ignored. This lets an input bean that carries only a name
     * and value match a fully configured one.
     */
    public boolean equals(SectionBean sectionBean){
        if (this.name.equals( sectionBean.getName()) && this.value.equals(sectionBean.getValue())){
            return true;
        }else {
			return false;
		}
    }
    
    public double getSectionFinalScore(){
        // Score 80 with weight 25 gives 80 × 0.25 = 20.
        double finalScore = this.score*(this.weigth/100);
        return finalScore;
    }
    public String getName() {
       return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getWeigth() {
        return weigth;
    }

    public void setWeigth(double weigth) {
        this.weigth = weigth;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
