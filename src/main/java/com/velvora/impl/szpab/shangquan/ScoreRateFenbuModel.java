/*
 * Describes one band that maps a score range to a rate, with a flag for each end saying whether
 * that bound is inclusive. ProjectCalScoreModel builds one band per configuration row and asks
 * each whether a computed score falls inside it. The no-argument constructor gives zero bounds
 * with both ends exclusive, a band that holds no score.
 */
package com.velvora.impl.szpab.shangquan;

public class ScoreRateFenbuModel {
    private String codeNo;
    private String itemNo;
    private String itemName;
    /**
     * The value ProjectCalScoreModel returns when a score falls in this band.
     */
    private double rate;
    private double maxScore;
    private double minScore;
    /**
     * When true, maxScore itself is inside the band; isConMinScore does the same for minScore.
     */
    private boolean isConMaxScore;
    private boolean isConMinScore;
    public ScoreRateFenbuModel(String codeNo,String itemNo,String itemName,double rate,double maxScore,double minScore,boolean isConMaxScore,boolean isConMinScore){
        this.codeNo = codeNo;
        this.itemNo = itemNo;
        this.itemName = itemName;
        this.rate = rate;
        this.maxScore = maxScore;
        this.minScore = minScore;
        this.isConMaxScore = isConMaxScore;
        this.isConMinScore = isConMinScore;
    }

    public ScoreRateFenbuModel( ){
        this.codeNo = "";
        this.itemNo ="";
        this.itemName = "";
        this.rate = 0.0;
        this.maxScore = 0.0;
        this.minScore = 0.0;
        this.isConMaxScore = false;
        this.isConMinScore = false;
    }
    /**
     * 给定的得分是否在权重分数区间
     * @param score 权重分数
     * @return 在分数区间？
     */
    public boolean isBetweenScore(double score){
        // There is one branch per combination of the two flags, each using <= or >= for an
        // inclusive end and < or > for an exclusive one. For min 60, max 80 with max inclusive and
        // min exclusive, 80 is in the band and 60 is not. When minScore is above maxScore no score
        // matches, and NaN fails every comparison, so it returns false.
        if (isConMaxScore && isConMinScore){//含最大值与最小值
            if (score<=this.maxScore && score>= this.minScore){
                return true;
            }else {
                return false;
            }
        }else if(isConMaxScore && !isConMinScore){//含最大值不含最小值
            if (score<=this.maxScore && score>this.minScore){
                return true;
            }else {
                return false;
            }
        }else if(!isConMaxScore && isConMinScore){//不含最大值含最小值
            if (score< this.maxScore && score>= this.minScore){
                return true;
            }else {
                return false;
            }
        }else if(!isConMaxScore && !isConMinScore){//则不含最大值与最小值
            if (score< this.maxScore && score> this.minScore){
                return true;
            }else {
                return false;
            }

        }
        return false;
    }

    public String getCodeNo() {
        return codeNo;
    }

    public void setCodeNo(String codeNo) {
        this.codeNo = codeNo;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(double maxScore) {
        this.maxScore = maxScore;
    }

    public double getMinScore() {
        return minScore;
    }

    public void setMinScore(double minScore) {
        this.minScore = minScore;
    }

    public boolean isConMaxScore() {
        return isConMaxScore;
    }

    public void setConMaxScore(boolean conMaxScore) {
        isConMaxScore = conMaxScore;
    }

    public boolean isConMinScore() {
        return isConMinScore;
    }

    public void setConMinScore(boolean conMinScore) {
        isConMinScore = conMinScore;
    }
}
