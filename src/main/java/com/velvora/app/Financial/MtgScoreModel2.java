/*
 * Scores a loan application with a fixed logistic model and returns the score as text. It reads
 * the requested amount and term from business_apply and the borrower's sex, education, marriage
 * and incomes from rcs_borrower_correlative. These become 0/1 indicators plus the reciprocal of an
 * income-based amount. A weighted sum of them gives a logit, which is turned into a probability
 * and then into points, at 20 points per doubling of the odds around 600.
 */
package com.velvora.app.Financial;

import java.sql.ResultSet;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class MtgScoreModel2 extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		  String sSerialNo = (String)this.getAttribute("SerialNo");
		  String sBorrowerID = (String)this.getAttribute("BorrowerID");
		
		  if (sSerialNo == null) sSerialNo = "";
		  if (sBorrowerID == null) sBorrowerID = "";
		
		  String sSql = "";
		  ResultSet rs = null;
		  String sSex = "";
		  String sEduExperience = "";
		  String sMarriage = "";
		  double sSpouseIncome = 0.0;
		  double sApplySum = 0.0;
		  double sLoanTerm = 0.0;
		  double sSalary = 0.0;
		  double sMonthPay = 0.0;
		  double sLoanSum = 0.0;
		  double Annually_Family_Income = 0.0;
		
		  sSql = "select BUSINESSSUM,LOANTERM from business_apply where serialno = ?";
		  java.sql.PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		  ps.setString(1, sSerialNo);
		  rs = ps.executeQuery();
		  // When no row matches, the amount and term stay 0.0.
		  if (rs.next()) {
			  sApplySum = DataConvert.toDouble(rs.getString("BUSINESSSUM"));
			  sLoanTerm = DataConvert.toDouble(rs.getString("LOANTERM"));
		  }
		  rs.getStatement().close();
		
		  sSql = "select SEX,EDUEXPERIENCE,MARRIAGE,ANNUALLY_INCOME,ANNUALLY_FAMILY_INCOME from rcs_borrower_correlative where ID_Borrower_Correl = ?";
		  ps = Sqlca.getConnection().prepareStatement(sSql);
		  ps.setString(1, sBorrowerID);
		  rs = ps.executeQuery();
		  // When no borrower row matches, the strings stay empty and the incomes 0.0, so every
		  // string check below falls to its else branch.
		  if (rs.next()) {
			  sSex = DataConvert.toString(rs.getString("SEX"));
			  sEduExperience = DataConvert.toString(rs.getString("EDUEXPERIENCE"));
			  sMarriage = DataConvert.toString(rs.getString("MARRIAGE"));
			  sSalary = DataConvert.toDouble(rs.getString("ANNUALLY_INCOME"));
			  Annually_Family_Income = DataConvert.toDouble(rs.getString("ANNUALLY_FAMILY_INCOME"));
		  }
		  rs.getStatement().close();
		
		  // Spouse income is family income minus own income. For example, 100000 - 60000 = 40000,
		  // which is above 0, so sincome_tf becomes 0.
		  sSpouseIncome = Annually_Family_Income - sSalary;
		  // This is double division, so a term of 0 gives Infinity, or NaN when the amount is also
		  // 0, instead of throwing. Infinity counts as above 2000 below, and NaN does not.
		  sMonthPay = sApplySum/sLoanTerm;
		  // For example, a salary of 5000 gives 5000*12*1.2 = 72000, which is under the cap. A
		  // salary of 20000 gives 288000, which is capped to 150000.
		  sLoanSum = Math.round(Math.min(sSalary*12*1.2, 150000));
		
		  double sex_tf = 0.0;
		  if ("2".equals(sSex)) {
			  sex_tf = 0;
		  } else {
			  sex_tf = 1;
		  }
		 
		  double aducation_tf = 0.0;
		  if ("06".equals(sEduExperience) || "07".equals(sEduExperience)) {
			  aducation_tf = 0;
		  } else {
			  aducation_tf = 1;
		  }
		  
		  double marry_tf = 0.0;
		  if ("02".equals(sMarriage) || "03".equals(sMarriage)) {
			  marry_tf = 0;
		  } else {
			  marry_tf = 1;
		  }
		
		  double sincome_tf = 0.0;
		  if (sSpouseIncome > 0) {
			  sincome_tf = 0;
		  } else {
			  sincome_tf = 1;
		  }
		  
		  double instamt_tf = 0.0;
		  if (sMonthPay > 2000) {
			  instamt_tf = 0;
		  } else {
			  instamt_tf = 1;
		  }
		  
		  double dif_tf = 0.0;
		  // Exact equality between the requested amount and the rounded, capped amount computed
		  // above.
		  if ((sApplySum - sLoanSum) == 0) {
			  dif_tf = 0;
		  } else {
			  dif_tf = 1;
		  }
		  
		  double disb_amtr = 0.0;
		  // A non-positive amount gives 0 instead of a division by zero. With 72000, the term
		  // -16773.5/72000 takes about 0.233 off the logit.
		  if (sLoanSum > 0) {
			  disb_amtr = 1/sLoanSum;
		  } else {
			  disb_amtr = 0;
		  }
		 
		  double term_tf = 0.0;
		  // The bounds are inclusive, so terms of 6 and 36 both give 0.
		  if (sLoanTerm >= 6 && sLoanTerm <= 36) {
			  term_tf = 0;
		  } else {
			  term_tf = 1;
		  }
		 
		  // With every indicator at 0 and disb_amtr at 0, the logit is the intercept -5.1348. Each
		  // indicator set to 1 adds its weight, and sincome_tf subtracts 0.8076.
		  double logit = -5.1348 + 1.3200 * term_tf + 0.7251 * sex_tf +
		                            0.8212 * dif_tf + 0.8298 * instamt_tf - 16773.5 * disb_amtr +
		  		                + 0.7153 * aducation_tf + 0.4596 * marry_tf - 0.8076 * sincome_tf;
		  
		  double phat = 1 / (1 + Math.exp(-logit));
		  
		  // log2 of the odds equals logit/ln 2. So a logit of 0 (phat 0.5) scores 600, and a logit
		  // of about 0.693 scores 620.
		  double score = Math.round((Math.log(phat/(1 - phat))/Math.log(2) * 20 + 600));
		  // Math.round returns a long that is widened back to double, so the text carries a ".0"
		  // suffix, for example "600.0".
		  String sScore = Double.toString(score);
		
		return sScore;
	}

}
