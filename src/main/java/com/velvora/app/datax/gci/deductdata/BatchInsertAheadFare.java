/*
 * Writes early-repayment fee rows into fare_detail for three loan product groups. The rows come
 * from the loans listed in ahead_deduct_data, joined with loan_balance, business_contract and
 * loanbalance_relative. execute runs the three insert passes in a fixed order on the inherited
 * connection. Before each insert, checkData skips any loan that already has a fare_detail row for
 * the same pay date. The small-consumer and management-fee passes prorate a fee by elapsed days
 * through getFareMoney. The car-loan pass charges whatever is left of the contract's total fee.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 批量生成fare_detail 提前还款 保费等数据(小消、信用卡车贷、新一贷管理费)
 */
public class BatchInsertAheadFare extends CommonExecuteUnit {
  public int execute() {
    try {
      // When init reports "skip", the method returns 1 without touching fare_detail.
      if(super.init().equalsIgnoreCase("skip")){
        return 1;
      }
            
      logger.info("生成fare_detail提前还款保费(小消)数据......");
      // The passes run one after another, so an exception in one means the later passes never run.
      // Control then goes to the catch block, which sets status 2.
      insertAheadFareDetail();                                                          //生成fare_detail提前还款保费(小消)数据    
      logger.info("生成fare_detail提前还款保费(小消)数据完成！");
      logger.info("生成fare_detail信用卡车贷提前还款数据......");
      insertAheadFareDetailCDTQHK();                                                    //生成fare_detail信用卡车贷提前还款数据      
      logger.info("生成fare_detail信用卡车贷提前还款数据完成！");
      logger.info("生成fare_detail新一贷账户管理费提前还款数据......");
      insertAheadFareDetailXYD();                                                       //生成fare_detail新一贷账户管理费提前还款数据
      logger.info("生成fare_detail新一贷账户管理费提前还款数据完成！");
      unitStatus = 1; // 执行成功
      clearResource(); // 清除资源	
    }catch (Exception e) {
      logger.error(e);
      e.printStackTrace();
      unitStatus = 2; // 执行失败
      clearResource(); // 清除资源
      return unitStatus;
    }
    return unitStatus;
  }
  
  /*生成fare_detail信用卡车贷提前还款数据*/
  private void insertAheadFareDetailCDTQHK() throws SQLException {
    String sInsertSql = " INSERT INTO Fare_Detail(PutOutNo,PayDate,PayMoney,OffFlag,Currency) " + " VALUES(?,?,?,?,?) ";
    PreparedStatement psInsert = connection.prepareStatement(sInsertSql);
    
    // Gives the contract's total fee as a percentage of its business sum, rounded to cents. For
    // example, a business sum of 100000 at rate 1.5 gives 1500.00. A null product becomes 0.
    String feeSql = "  select round(Nvl(businessSum*POUNDAGERATE/100,0),2) as fareSum from business_contract where serialno = ? ";
    PreparedStatement ps = connection.prepareStatement(feeSql);
    
    // Adds up the fares already recorded for every loan under the contract. Rows inserted earlier
    // in this same loop on this connection are included, so later loans of the contract see a
    // smaller remainder.
    String ofareSql = " select sum(fd.paymoney) as ofare from loan_balance lb,fare_detail fd where lb.putoutno = fd.putoutno and lb.contractserialno = ? ";
    PreparedStatement ofarePs = connection.prepareStatement(ofareSql);
    
    // Takes business type 1120030 loans without filtering on fee type. A row is kept only if its
    // fee method is non-empty, which is checked below.
    String recSql = " SELECT lb.putoutno,lb.contractserialno,lr.feemethod,lb.nextpaydate,lb.currency FROM ahead_deduct_data ada,loan_balance lb,business_contract bc,loanbalance_relative lr WHERE ada.Putoutno = lb.putoutno AND lb.contractserialno = bc.serialno AND lr.putoutno = lb.putoutno AND lb.businesstype = '1120030'";
    PreparedStatement psSearch = connection.prepareStatement(recSql);
    ResultSet rs = psSearch.executeQuery();
    
    while(rs.next()){
      String feeMethod = rs.getString("feemethod");
      if(feeMethod != null && !"".equals(feeMethod)){
        String putoutno = rs.getString("putoutno");
        String contractserialno = rs.getString("contractserialno");
        String payDate = rs.getString("nextpaydate");
        String currency = rs.getString("currency");
        // The fee is worked out before the duplicate check. The full remaining contract fee is
        // charged, with no day proration.
        double feeMoney = getFeeMoney(ps,ofarePs,contractserialno);
        // getFeeMoney returns 0 when fees already recorded meet or exceed the contract total, so
        // nothing is inserted in that case.
        if(feeMoney<=0){
          continue;
        }
        if(!checkData(putoutno,payDate)){
          continue;
        }
        psInsert.setDouble(3,feeMoney);
        psInsert.setString(1,putoutno);
        psInsert.setString(2,payDate);
        psInsert.setString(4,"0");
        psInsert.setString(5,currency);
        psInsert.execute();
      }
    }
    psInsert.close();
    psSearch.close();
    ps.close();
    ofarePs.close();
    rs.close();
  }
  
  /**
   * 提前还款保费（小消）
   */
  private void insertAheadFareDetail() throws SQLException {
    String sInsertSql = " INSERT INTO Fare_Detail(PutOutNo,PayDate,PayMoney,OffFlag,Currency) " + " VALUES(?,?,?,?,?) ";
    PreparedStatement psInsert = connection.prepareStatement(sInsertSql);
    
    // Limits the pass to business type 1150060 loans on pay type Q02, fee type 03, method 03,
    // money type 01 and a positive amount. The amount column is used directly as the full fee.
    String recSql = " SELECT lr.amount,lb.putoutno,lb.lastintedate,lb.nextpaydate,lb.currency FROM ahead_deduct_data ada,loan_balance lb,business_contract bc,loanbalance_relative lr WHERE ada.Putoutno = lb.putoutno AND lb.contractserialno = bc.serialno AND lr.putoutno = lb.putoutno AND bc.paytype = 'Q02' AND lb.businesstype = '1150060' AND lr.feetype = '03' AND lr.feemethod = '03' AND lr.faremoneytype = '01' AND lr.amount > 0";
    PreparedStatement psSearch = connection.prepareStatement(recSql);
    ResultSet rs = psSearch.executeQuery();
    
    while(rs.next()){
      double amount = rs.getDouble("amount");
      String putoutno = rs.getString("putoutno");
      String lastintedate = rs.getString("lastintedate");
      String nextpaydate = rs.getString("nextpaydate");
      double feeMoney = 0.0;
      if(!checkData(putoutno,nextpaydate)){
        continue;
      }
      
      // Counts the days from the last interest date to the inherited deductDate. If the count is
      // zero or negative, no row is written.
      int days = DateTools.getDays(lastintedate,deductDate);
      if(days <= 0){
        continue;
      }
      feeMoney = getFareMoney(days,amount);
      psInsert.setString(1,putoutno);
      psInsert.setString(2,nextpaydate);
      psInsert.setDouble(3,feeMoney);
      psInsert.setString(4,"0");
      psInsert.setString(5,rs.getString("currency"));
      psInsert.execute();
    }
    psInsert.close();    
    psSearch.close();
    rs.close();
  }
  
  /*生成fare_detail新一贷账户管理费提前还款数据*/
  private void insertAheadFareDetailXYD() throws SQLException {
    String sInsertSql = " INSERT INTO Fare_Detail(PutOutNo,PayDate,PayMoney,OffFlag,Currency) " + " VALUES(?,?,?,?,?) ";
    PreparedStatement psInsert = connection.prepareStatement(sInsertSql);
    
    // CorpBalance is the sum of the normal, default, overdue and current balances. calcFareAmount
    // uses it when the fee is based on the outstanding balance.
    String recSql = " SELECT lr.amount,lb.putoutno,lb.lastintedate,lb.nextpaydate,lr.MoneyProportion,lb.BusinessSum,lr.FareMoneyType,lr.FeeMethod,lb.Sterm,lb.currency ,(lb.NormalBalance+lb.DefaultBalance+lb.OverdueBalance+lb.CurrentBalance) as CorpBalance "
        + "FROM ahead_deduct_data ada,loan_balance lb,business_contract bc,loanbalance_relative lr WHERE ada.Putoutno = lb.putoutno AND lb.contractserialno = bc.serialno AND lr.putoutno = lb.putoutno AND lb.businesstype = '1140100' "
        + "AND lr.feetype = '02' AND lr.amount > 0";
    PreparedStatement psSearch = connection.prepareStatement(recSql);
    ResultSet rs = psSearch.executeQuery();
    
    while(rs.next()){
      double amount = rs.getDouble("amount");
      String putoutno = rs.getString("putoutno");
      String lastintedate = rs.getString("lastintedate");
      String nextpaydate = rs.getString("nextpaydate");
      String feeMethod = rs.getString("FeeMethod");
      int term = rs.getInt("Sterm");
      String fareMoneyType = rs.getString("FareMoneyType");
      double moneyProportion = rs.getDouble("MoneyProportion");
      double corpBalance = rs.getDouble("CorpBalance");
      double businesssum = rs.getDouble("BusinessSum");
      double feeMoney = 0.0;
      if(!checkData(putoutno,nextpaydate)){
        continue;
      }
      
      int days = DateTools.getDays(lastintedate,deductDate);
      if(days <= 0){
        continue;
      }
      
      // The raw amount is replaced by the computed fee base before proration. For example, method
      // 03, money type 02, amount 1.2 and CorpBalance 50000 give 600.00. With 10 days elapsed,
      // getFareMoney then makes that 200.00.
      amount = calcFareAmount(feeMethod,term,fareMoneyType,moneyProportion,amount,corpBalance,businesssum);
      
      feeMoney = getFareMoney(days,amount);
      psInsert.setString(1,putoutno);
      psInsert.setString(2,nextpaydate);
      psInsert.setDouble(3,feeMoney);
      psInsert.setString(4,"0");
      psInsert.setString(5,rs.getString("currency"));
      psInsert.execute();
    }
    psInsert.close();
    psSearch.close();
    rs.close();
  }
  
  /**
   * FareMoneyType must be non-null because equals is called on it. Only method
   * "03", or method "02" with Term 2, produces a fee; every other case returns 0.
   */
  public double calcFareAmount(String FeeMethod,int Term,String FareMoneyType,double MoneyProportion,double amount,double CorpBalance,double BusinessSum){
    // Any fee method other than 03, or 02 with a term of 2, keeps this 0. getFareMoney then turns
    // it into a 0.00 row, which is still inserted.
    double feeAmount = 0.0;
    //管理费,一次性收取
    if("03".equals(FeeMethod)){
      //固定金额收取
      if(FareMoneyType.equals("01")){
        // For money type 01, MoneyProportion is a fixed amount, not a rate.
        feeAmount = NumberTools.round(MoneyProportion,2);
        //按本金/合同金额收取
      }else{
        if(FareMoneyType.equals("02")){
          //按放款余额收取
          feeAmount = NumberTools.round(amount*CorpBalance/100.0,2);
        }else{
          // Every money type other than 01 and 02 falls back to a percentage of the contract
          // business sum.
          feeAmount = NumberTools.round(amount*BusinessSum/100.0,2);
        }
      }
    }
    //按期收取的特殊管理费(只存在二年期的)
    if("02".equals(FeeMethod)){
      // Method 02 only charges for a term of exactly 2. Any other term leaves the fee at 0.
      if(Term==2){
        // 固定金额收取
        if (FareMoneyType.equals("01")) {
          feeAmount = NumberTools.round(MoneyProportion,2);
          // 用合同价值乘以比例作为收取金额
        } else {
          //按放款余额收取
          if (FareMoneyType.equals("02")) {
            feeAmount = NumberTools.round(amount * CorpBalance / 100.0, 2);
          }else{
            feeAmount = NumberTools.round(amount * BusinessSum / 100.0, 2);
          }          
        }
      }
    }
    return feeAmount;
  }
  
  /**
   * 提前还款保费按天数折算（最多30天），四舍五入保留两位小数
   * @param days 账龄天数
   * @param amount 保费金额
   */
  private double getFareMoney(int days,double amount){
    double amt = 0;
    double fareMoney = 0;
    // Floating-point division turns elapsed days into a fraction of a 30-day month. For example,
    // 15 days gives 0.5, so an amount of 60 yields 30.00.
    amt = (days/30.0);
    // The cap stops the fee from growing past one full amount. For example, 45 days gives 1.5,
    // which is cut to 1.0.
    if(amt>1){
      amt=1.0;
    }
    fareMoney = NumberTools.round(amount*amt,2);
    return fareMoney;
  }
  
  /**
   * 数据检查：fare_detail中已存在该借据该还款日的记录时返回false
   * @throws SQLException 
   */
  private boolean checkData(String putoutno,String paydate) throws SQLException{
    boolean bStatus=true;
    int count=0;
    // COUNT always returns one row, so the loop below runs exactly once.
    String sql=" SELECT COUNT(1) as cnt FROM fare_detail WHERE putoutno = ? AND paydate = ?";
    PreparedStatement ps=connection.prepareStatement(sql);
    ps.setString(1, putoutno);
    ps.setString(2, paydate);
    ResultSet rs=ps.executeQuery();
    while(rs.next()){
      count = rs.getInt("cnt");
      if(count > 0){
        bStatus=false;
      }
    }
    // A new statement is prepared and closed on each call, which means one extra query per
    // candidate loan.
    ps.close();
    rs.close();
    return bStatus;
  }
  
  /**
   * 获取信用卡车贷提前还款保费
   * @throws SQLException 
   */
  private double getFeeMoney(PreparedStatement ps,PreparedStatement ofarePs,String contractserialno) throws SQLException{
    double fee=0.0;
    double fareSum=0.0;
    double ofare=0.0;
    
    // The caller prepares both statements once and reuses them for every contract, so only the
    // parameter changes here.
    ps.setString(1, contractserialno);
    ResultSet rs = ps.executeQuery();
    if(rs.next()){
      fareSum = rs.getDouble("fareSum");
    }
    rs.close();
    
    ofarePs.setString(1, contractserialno);
    ResultSet rsOfare = ofarePs.executeQuery();
    if(rsOfare.next()){
      // SUM returns null when the contract has no fare rows yet. getDouble reads that null as 0,
      // so the whole fareSum is charged.
      ofare = rsOfare.getDouble("ofare");
    }
    rsOfare.close();
    
    double paymoney = fareSum - ofare;
    
    // A negative or zero remainder gives 0.
    if(paymoney>0){
      fee=paymoney ;
    }
    return fee;
  }
}
