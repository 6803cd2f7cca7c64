/*
 * Holds an applicant's type, name, certificate type, ID and phone, plus two lists of history
 * records that start empty. The class has no getters or setters.
 */
package com.velvora.app.lending.bizlets;

import java.util.LinkedList;

/**
 * 风控模型 申请人征信信息
 *
 */
public class FicoRelativeHistoryInfo {
    private String ApplicationType;
    private String Customername;
    private String Certtype;
    private String ID;
    private String Cell;
    private LinkedList<FicoOwnerLoanHistory> FicoOwnerLoanHistory=new LinkedList<FicoOwnerLoanHistory>();
    private LinkedList<FicoApplicatHistory>  FicoApplicatHistory =new LinkedList<FicoApplicatHistory>();
	

}
