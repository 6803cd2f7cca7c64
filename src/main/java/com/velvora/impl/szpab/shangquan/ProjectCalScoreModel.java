/*
 * Scores a project against configuration loaded from code_library when the object is built. Score
 * items (CODENO starting with GK_PROJECT) become SectionBeans, and score-to-rate bands (CODENO
 * GK_SCORE_PROJECT) become ScoreRateFenbuModels. A score comes from handing the loaded items and a
 * list of input items to SectionModel; a rate comes from testing that score against each band. The
 * one-argument constructor leaves paraList null, so the no-argument getFinalSocre and getFinalRate
 * need the two-argument constructor or setParaList first.
 */
package com.velvora.impl.szpab.shangquan;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * 商权_项目推进得分计算类
 *
 */
public  class ProjectCalScoreModel {

    /**
     * Used only by init to run the two configuration queries.
     */
    private Transaction sqlca;
    private ArrayList<SectionBean> beanList;  //分数配置参数
    private ArrayList<SectionBean> paraList;  //分数入参数据，页面传入的分数参数
    /**
     * Bands from score range to rate, in the order the query returns them.
     */
    private ArrayList<ScoreRateFenbuModel> scoreRateFenbuList;//得分分布对应权重参数
    /**
     * 构造函数
     * @param sqlca 数据库连接对象
     */
    public ProjectCalScoreModel(Transaction sqlca){
        this.sqlca = sqlca;
        // Loading runs inside the constructor, so a failed query makes construction itself throw.
        init();
    }
    public ProjectCalScoreModel(Transaction sqlca,ArrayList<SectionBean> paraList){
        this.sqlca = sqlca;
        this.paraList = paraList;
        init();
    }
    /**
     * 类初始化函数，读取数据库中的得分、权重配置
     */
    private void init(){
        beanList = new ArrayList<>();
        scoreRateFenbuList = new ArrayList<>();
        String sqlScore = "select * from code_library where codeno  LIKE 'GK_PROJECT%'  AND  isinuse='1' ";//分数配置
        String sqlRate = "select *  FROM code_library WHERE codeno ='GK_SCORE_PROJECT' AND  isinuse='1' ";//权重配置
        try {
            //一、获取分数配置
            ASResultSet rs = sqlca.getASResultSet(sqlScore);
            // CODENO becomes the bean name and ITEMNO its value, which are the two fields
            // SectionBean matches on. Input beans must therefore carry the same code and item
            // number to score. ITEMATTRIBUTE is the weight as a percent and ITEMDESCRIBE the
            // score.
            while (rs.next()) {
                //CODENO,ITEMNO,ITEMNAME,ITEMATTRIBUTE,ITEMDESCRIBE
                //注意各个字段的配置与rs获取是一致的
                beanList.add(new SectionBean(
                        DataConvert.toString(rs.getString("CODENO")), //topCode
                        DataConvert.toString(rs.getString("ITEMNO")),//subCode
                        DataConvert.toString(rs.getString("ITEMNAME")),//typeName
                        DataConvert.toDouble(rs.getString("ITEMATTRIBUTE")),//weight
                        DataConvert.toDouble(rs.getString("ITEMDESCRIBE"))//score
                ));
            }
            rs.close();
            //二、获取分数得分对应的权重比例
            ASResultSet rs2 = sqlca.getASResultSet(sqlRate);
            while (rs2.next()){
                // Here the columns play different roles from the score rows: ITEMDESCRIBE is the
                // rate, ITEMATTRIBUTE the upper bound and ATTRIBUTE1 the lower bound. An end is
                // inclusive only when its flag column is exactly "1"; any other string makes it
                // exclusive.
                scoreRateFenbuList.add( new ScoreRateFenbuModel(
                       DataConvert.toString(rs2.getString("CODENO")),
                        DataConvert.toString(rs2.getString("ITEMNO")),
                        DataConvert.toString(rs2.getString("ITEMNAME")),
                        DataConvert.toDouble( rs2.getString("ITEMDESCRIBE")),//权重
                        DataConvert.toDouble( rs2.getString("ITEMATTRIBUTE")),//分数区间最大值
                        DataConvert.toDouble( rs2.getString("ATTRIBUTE1")),//分数区间最小值
                        DataConvert.toString(rs2.getString("RELATIVECODE")).equals("1"),//此条件：是否包含分数最大值
                        DataConvert.toString(rs2.getString("ATTRIBUTE2")).equals("1")//此条件：是否包含分数最小值
                ));
            }
            rs2.close();
        } catch (Exception e) {
            // A failure is passed on to the caller, so no scores or rates come from a partial set.
            e.printStackTrace();
            System.out.println("得分、权重参数配置表初始化失败...");
            throw new RuntimeException("得分、权重参数配置表初始化失败...", e);
        }
    }

    /**
     * 入参形式的数据，获取当前数据的得分
     * @param beanParaList 数据入参参数
     * @return 得分
     */
    public double getFinalSocre (ArrayList<SectionBean> beanParaList) {
        // A new SectionModel is built on every call, so a list replaced through setBeanList is
        // used from the next call on.
        SectionModel model = new SectionModel(this.beanList,beanParaList);
        return  model.getFinalTotalSectionScore();
    }
    /**
     * 初始化有入参参数的情况下，获取当前数据的得分
     * @return 得分
     */
    public double getFinalSocre () {
        SectionModel model = new SectionModel(this.beanList,this.paraList);
        return  model.getFinalTotalSectionScore();
    }

    /**
     * 返回当前分数的权重
     * @param finalScore 给定的分数
     * @return 权重值
     */
    public double getFinalRate (double finalScore) {
        // The rate stays 0 when no band holds the score. The loop does not stop at a match, so
        // with overlapping bands the last matching one wins. For bands [0,60) rate 0.5 and
        // [60,100] rate 1.0, a score of 60 gives 1.0.
        double rate  = 0d;
        ScoreRateFenbuModel rateModel = null;
        for (int i=0;i<scoreRateFenbuList.size();i++){
            rateModel = scoreRateFenbuList.get(i);
            if (rateModel.isBetweenScore(finalScore))
                rate = rateModel.getRate();
        }
        return rate;
    }
    public double getFinalRate ( ) {
        double rate  = 0d;
        ScoreRateFenbuModel rateModel = null;
        for (int i=0;i<scoreRateFenbuList.size();i++){
            rateModel = scoreRateFenbuList.get(i);
            // The score is recomputed for every band, one full scoring pass each. It gives the
            // same value each time as long as the lists are not changed meanwhile.
            if (rateModel.isBetweenScore(getFinalSocre()))
                rate = rateModel.getRate();
        }
        return rate;
    }

    /**
     * The list itself is returned, not a copy, so changes made through it affect later scores.
     */
    public List<SectionBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(ArrayList<SectionBean> beanList) {
        this.beanList = beanList;
    }

    public List<SectionBean> getParaList() {
        return paraList;
    }

    public void setParaList(ArrayList<SectionBean> paraList) {
        this.paraList = paraList;
    }

    public ArrayList<ScoreRateFenbuModel> getScoreRateFenbuList() {
        return scoreRateFenbuList;
    }

    public void setScoreRateFenbuList(ArrayList<ScoreRateFenbuModel> scoreRateFenbuList) {
        this.scoreRateFenbuList = scoreRateFenbuList;
    }
}
