/*
 * Sorts a borrower into one of four grades, rising from sub through NearPrime and Prime to
 * SuperPrime. It uses the age from rcs_borrower_correlative and the first MTG_icr_paper_data row
 * for the borrower. A first pass sets the grade from overdue counts, account count, card usage,
 * queries and card spending. A second pass raises it one grade for a large housing loan or high
 * card spending.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 *  ICR纸质报告准入评分模型
 */
public class MtgPaperReportModel extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sBorrowerID = (String)this.getAttribute("BorrowerID");//干系人ID
		
		String sSql="";//查询sql
		ASResultSet rs = null;//数据集
		double OVERNINETYDAY_UP=0.0;//变量：90天以内逾期次数(不含90天)
		double OVERNINETYDAY_DOWN=0.0;//变量：90天以内逾期次数（含90天）
		double ACCTINUSE=0.0;//变量：在用账户数
		double LOANCARDUSE=0.0;//变量：贷记类卡在用授信额度使用率
		double QUERYTIMES=0.0;//变量：申请贷款审批查询次数（6个月）
		double EARLYOPENMONTH =0.0;//变量：个人信贷账户最早月份开立距查询日
		double CREDITCARDMAX=0.0;//变量：最大刷卡月份金额
		double CREDITCARDAVG=0.0;//变量：近3个月月均刷卡金额
		double HOUSELOAN=0.0;//变量：个人住房贷款金额
		double AGE=0.0;//变量：年龄
				
		AGE = Sqlca.getDouble(new SqlObject("select age from rcs_borrower_correlative where ID_Borrower_Correl = :BorrowerID").setParameter("BorrowerID",sBorrowerID));
		
		sSql = " select * from MTG_icr_paper_data where BORROWERID = :BorrowerID";//提取纸质征信报告信息
		rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("BorrowerID",sBorrowerID));
		
		// Without a data row every report variable stays 0.0. With age 35 that path ends at sub
		// through the EARLYOPENMONTH, CREDITCARDMAX and AGE test, while age 25 gives NearPrime.
		if(rs.next()){
			OVERNINETYDAY_UP = rs.getDouble("OVERNINETYDAY_UP");
			OVERNINETYDAY_DOWN = rs.getDouble("OVERNINETYDAY_DOWN");
			ACCTINUSE = rs.getDouble("ACCTINUSE");
			LOANCARDUSE = rs.getDouble("LOANCARDUSE");
			QUERYTIMES = rs.getDouble("QUERYTIMES");
			EARLYOPENMONTH = rs.getDouble("EARLYOPENMONTH");
			CREDITCARDMAX = rs.getDouble("CREDITCARDMAX");
			CREDITCARDAVG = rs.getDouble("CREDITCARDAVG");
			HOUSELOAN = rs.getDouble("HOUSELOAN");
		}
		// The statement is closed before scoring, which uses only the local copies of the values.
		rs.getStatement().close();
		
		String sReturn = "";
		//评分逻辑
		//第1步初步判断分值
		if(OVERNINETYDAY_UP==0&&OVERNINETYDAY_DOWN<3){
			if(ACCTINUSE<3){
				if((LOANCARDUSE>=90&&OVERNINETYDAY_DOWN>=2)||(LOANCARDUSE>=90&&QUERYTIMES>=8)){
					sReturn = "sub";
				}else if(QUERYTIMES>3){
					sReturn = "sub";
				}else if(EARLYOPENMONTH<=6&&CREDITCARDMAX<=5000&&AGE>=30){
					sReturn = "sub";
				}else{
					sReturn = "NearPrime";
				}
			}else{
				// With three or more accounts, the query limit is 10 instead of 8 and card
				// spending sets the grade. For example, QUERYTIMES 2 with CREDITCARDAVG 12000
				// falls in the 10000 to 50000 band and gives Prime.
				if((LOANCARDUSE>=90&&OVERNINETYDAY_DOWN>=2)||(LOANCARDUSE>=90&&QUERYTIMES>=10)){
					sReturn = "sub";
				}else if(QUERYTIMES>3){
					if(CREDITCARDAVG<5000){
						sReturn = "NearPrime";
					}else if(CREDITCARDAVG>=5000&&CREDITCARDAVG<30000){
						sReturn = "Prime";
					}else{
						sReturn = "SuperPrime";
					}
				}else{
					if(CREDITCARDAVG<10000){
						sReturn = "NearPrime";
					}else if(CREDITCARDAVG>=10000&&CREDITCARDAVG<50000){
						sReturn = "Prime";
					}else{
						sReturn = "SuperPrime";
					}
				}
			}
		}else{
			sReturn = "sub";
		}
		//第二步根据个人住房贷款金额或最大刷卡月份金额提升分档
		if(HOUSELOAN>=500000||CREDITCARDMAX>100000){
			if("sub".equals(sReturn)){
				sReturn="NearPrime";
			}else if("NearPrime".equals(sReturn)){
				sReturn="Prime";
			}else if("Prime".equals(sReturn)){
				sReturn="SuperPrime";
			}
		}

		return sReturn;
	}
}
