/*
 * Adds up a project score by matching input items against configured items. For each input bean it
 * finds the first configured bean with the same name and value and adds that bean's weighted
 * score. Both lists are kept by reference, not copied.
 */
package com.velvora.impl.szpab.shangquan;

import java.util.ArrayList;
import java.util.List;

/**
 * 分数分段配置计算模型类
 */
public class SectionModel {
    private List<SectionBean> beanList;  //分数配置参数
    private List<SectionBean> paraList;  //分数入参数据，页面传入的分数参数

    //init
    public SectionModel(){
        this.beanList = new ArrayList<>();
        this.paraList = new ArrayList<>();
    }
    public SectionModel(ArrayList<SectionBean> beanList, ArrayList<SectionBean> paraList){
        this.beanList = beanList;
        this.paraList = paraList;
    }

    /**
     * 获取当前数据的总分
     * @return  总分数
     */
    public double getFinalTotalSectionScore(){
        // Input items that match nothing add 0, and an input item listed twice is counted twice.
        // For example, config (A,1) with score 80 and weight 25, and (B,2) with score 50 and
        // weight 40, give 20 + 20 = 40 for inputs (A,1) and (B,2).
        double total= 0d;
        double sectionScore = 0d;
        SectionBean bean1,sb;
        bean1=sb=null;
        for (int i=0;i<this.paraList.size();i++) {
            // Resetting here keeps an unmatched item from reusing the previous item's score.
            sectionScore = 0.0D;
            sb = this.paraList.get(i);

            for (int j = 0; j < this.beanList.size(); j++) {
                bean1 = this.beanList.get(j);
                if (sb.equals(bean1)) {//相等的项，才进行取值
                    sectionScore = bean1.getSectionFinalScore();
                    // Only the first matching config row counts; later duplicates with the same
                    // name and value are never read.
                    break;
                }
            }
            total += sectionScore;
        }
        return  total;
    }


    /**
     * 获取单个细项的得分
     * @param bean  当前分数配置后的实体类，包含名称、值、分数
     * @return 分数
     */
    public double getSigleSectionScore(SectionBean bean){
        // Uses the same lookup as the total for a single bean, ignores paraList, and returns 0
        // when nothing matches.
        double sectionScore = 0.0D;
        SectionBean bean1 =null;
        for (int j = 0; j < this.beanList.size(); j++) {
            bean1 = this.beanList.get(j);
            if (bean.equals(bean1)) {//相等的项，才进行取值
                sectionScore = bean1.getSectionFinalScore();
                break;
            }
        }
        return sectionScore;
    }
    public List<SectionBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<SectionBean> beanList) {
        this.beanList = beanList;
    }

    public List<SectionBean> getParaList() {
        return paraList;
    }

    public void setParaList(List<SectionBean> paraList) {
        this.paraList = paraList;
    }
}
