/*
 * Applies one deducted amount to a loan's due, unpaid instalments and records the result as
 * repayment bills, status updates and ledger entries. getSql reads the product's payment-order
 * settings and builds a union query over LoanBack_Status that lists the principal, interest and
 * fines still owed. getDeductDataList runs that query, spends the amount row by row and groups the
 * results per term entry. PayAcc loads the loan balance and drives both steps. It then writes a
 * bill for each entry that received money, using batched statements that run only at the end. The
 * LoanBalance object is shared: it is loaded first, feeds the query's filters, and takes each
 * bill's changes before its single final write.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Extends TransProvider, whose SetInputPara, LedgerDeal and register helpers PayAcc uses to build
 * each bill's parameter map and post ledger entries.
 */
public class NetBankPayAcc extends TransProvider {
    /**
     * Returns query text only. The one query run here, on conn, reads PaySeq and PaySubjectSeq.
     * Balance must already be loaded, because its business type, org, loan status and PutOutNo
     * filter both queries.
     */
    public static String getSql(LoanBalance Balance,Connection conn) throws Exception {
        String sSql = "";
        String PaySeq = "";
        String PaySubjectSeq = "";
        // Settings come from product_condition for the loan's type, org and status. The unions add
        // the fixed pair ('1','2') when this loan's balance row has status '0', and ('5','6') when
        // it has status '1'. Every value is passed through escapeSql before it is concatenated.
        String sSubName = "select PaySeq,PaySubjectSeq from product_condition where "
            +"typeNo = '"+StringEscapeUtils.escapeSql(Balance.getBusinessType())+"' and orgid = '"+StringEscapeUtils.escapeSql(Balance.getOrgID())+"' and loanstatus = '"+StringEscapeUtils.escapeSql(Balance.getLoanStatus())+"'"
            +"union select '1' as PaySeq,'2' as PaySubjectSeq from Loan_balance Where PutOutNo = '"+StringEscapeUtils.escapeSql(Balance.getPutOutNo())+"' And loanstatus = '"+StringEscapeUtils.escapeSql("0")+"'"
            +"union select '5' as PaySeq,'6' as PaySubjectSeq from Loan_balance Where PutOutNo = '"+StringEscapeUtils.escapeSql(Balance.getPutOutNo())+"' And loanstatus = '"+"1"+"'";
        Statement stmt = conn.createStatement(); 
        ResultSet rs = stmt.executeQuery(sSubName);
        // Only the first returned row is read. With no row, both settings stay empty strings,
        // which later selects the order STerm,PaySeq.
        if (rs.next()){
            PaySeq = rs.getString("PaySeq");
            PaySubjectSeq = rs.getString("PaySubjectSeq");
        }
        rs.close();        
        // Each fragment yields rows not yet paid off (PayOffFlag '0') whose PayDate is on or
        // before the system business date. Owed amounts are Pay minus Actual columns. Unused sum
        // slots are 0, so all three fragments share one column layout for the union.
        String sCorp =
            " 'Corp' As MoneyType,STerm,AheadNum,PayDate,"
                +"PayOverdueCorp-ActualOverdueCorp as PaySum1,"
                +"0 as PaySum2,0 as PaySum3 "
                +"From LoanBack_Status Where PutOutNo='"+StringEscapeUtils.escapeSql(Balance.getPutOutNo())+"' And PayOffFlag='0' And paydate<='"+SystemConfig.getBusinessDate()+"'";
        // Interest rows carry three owed amounts (normal, inner and out) in slots 1 to 3, and
        // getDeductDataList pays them in that order.
        String sInte =
            " 'Inte' As MoneyType,STerm,AheadNum,PayDate,"
                +"PayInte-ActualInte as PaySum1,"
                +"PayInnerInte-ActualInnerInte as PaySum2,"
                +"PayOutInte-ActualOutInte as PaySum3 "
                +"From LoanBack_Status Where PutOutNo='"+StringEscapeUtils.escapeSql(Balance.getPutOutNo())+"' And PayOffFlag='0' And paydate<='"+SystemConfig.getBusinessDate()+"'";
        // Fine rows use only slots 1 and 2, for inner and out fines.
        String sFine = 
            " 'Fine' As MoneyType,STerm,AheadNum,PayDate,"
            +"PayInnerInteFine-ActualInnerInteFine as PaySum1,"
            +"PayOutInteFine-ActualOutInteFine as PaySum2,0 as PaySum3 "
            +"From LoanBack_Status Where PutOutNo='"+StringEscapeUtils.escapeSql(Balance.getPutOutNo())+"' And PayOffFlag='0' And paydate<='"+SystemConfig.getBusinessDate()+"'";                
        // Whatever PaySubjectSeq holds, the fragments are tagged PaySeq 1 for Corp, 2 for Inte and
        // 3 for Fine. This column is the row's kind rank, distinct from the PaySeq setting read
        // above.
        if (PaySubjectSeq.equals("1")){
            sSql +=  "select '1' as PaySeq,"+myTrans(sCorp);
            sSql += " union ";
            sSql += "select '2' as PaySeq,"+myTrans(sInte);
            sSql += " union ";
            sSql += "select '3' as PaySeq,"+myTrans(sFine);
        }else{
            sSql +=  "select '1' as PaySeq,"+myTrans(sCorp);
            sSql += " union ";
            sSql += "select '2' as PaySeq,"+myTrans(sInte);
            sSql += " union ";
            sSql += "select '3' as PaySeq,"+myTrans(sFine);
        }
        // The ordering decides which debts the amount covers first. With setting '1', all
        // principal across terms is paid before any interest, and fines come last. Otherwise each
        // term's principal, interest and fine come before the next term's. Example: terms 1 and 2
        // each owing principal and interest give Corp1, Corp2, Inte1, Inte2 in the first case and
        // Corp1, Inte1, Corp2, Inte2 in the second.
        if (PaySeq.equals("1")){
            sSql += " order by PaySeq,STerm";
        }
        else{
            sSql += " order by STerm,PaySeq";
        }
        return sSql;
    }
    
    /**
     * Returns the fragment unchanged, so each fragment goes into the union exactly as built.
     */
    public static String myTrans(String sql) {
        return sql;
    }
    
    /**
     * Runs the query from getSql and spends DeductSum over its rows in result order. It returns a
     * map from the integer STerm+AheadNum to a DeductData that holds the owed and applied amounts
     * for each money type of that entry.
     */
    public static HashMap getDeductDataList(String sql,double DeductSum,Connection conn) throws Exception {
        HashMap<Integer,Object> deductDataMap = new HashMap<Integer,Object>();

        //记录每期的情况
        String sMoneyType = "";
        int flag = 0;
        double dOverCorp = 0;
        double dOverInte = 0;
        double dActCorp = 0;
        double dActInte = 0;
        double dActInnerInte = 0;
        double dOutInte = 0;
        DeductData deductData = null;
        DeductData deductDataNew = null;
        
        PreparedStatement pstmt = conn.prepareStatement(sql);
        ResultSet rs = pstmt.executeQuery();    
        while (rs.next()){
            double dPayCorp = 0;
            double dPayInnerInte = 0;
            double dPayOutInte = 0;
            int STerm = rs.getInt("STerm");
            int AheadNum = rs.getInt("AheadNum");
            String MoneyType  = rs.getString("MoneyType");
            String PayDate = rs.getString("PayDate");
            // The remaining DeductSum is spent on slots 1, 2 and 3 in turn. A slot takes its full
            // owed amount while enough remains; otherwise it takes what is left and DeductSum
            // drops to 0, so every later slot and row gets 0. Example: with 100 left, an Inte row
            // owing 60, 30 and 20 pays 60, 30 and 10, leaving 0.
            double PaySum1 = rs.getDouble("PaySum1");
            double PaySum2 = rs.getDouble("PaySum2");
            double PaySum3 = rs.getDouble("PaySum3");
            //用来存储ledgerdeatil的实收本金
            if (DeductSum >= PaySum1) {
                dPayCorp = PaySum1;
                DeductSum =  DeductSum - PaySum1;

            } else {
                dPayCorp = DeductSum;                   
                DeductSum =  0;
            }
            if (DeductSum >= PaySum2) {
                dPayInnerInte = PaySum2;
                DeductSum =  DeductSum - PaySum2;
            } else {
                dPayInnerInte = DeductSum;                   
                DeductSum =  0;
            }
            if (DeductSum >= PaySum3) {
                dPayOutInte = PaySum3;
                DeductSum =  DeductSum - PaySum3;
            } else {
                dPayOutInte = DeductSum;                   
                DeductSum =  0;
            }                               
            
            // The first row seen for a key creates its DeductData with term, AheadNum and PayDate,
            // and later rows with that key fill in their own money type on the same object. Corp
            // rows record only slot 1, since their other slots are 0. Fine rows record slots 1 and
            // 2 as inner and out fine.
            if(deductDataMap.get(STerm+AheadNum) == null){
                deductDataNew = new DeductData();
                deductDataNew.setSTerm (STerm);
                deductDataNew.setAheadNum (AheadNum);
                deductDataNew.setPayDate (PayDate);
                
                if (MoneyType.equals("Corp")){
                    deductDataNew.setPayOverdueCorp(PaySum1);   
                    deductDataNew.setActualOverdueCorp(dPayCorp);                 
                }else if(MoneyType.equals("Inte")){
                    deductDataNew.setPayInte(PaySum1);
                    deductDataNew.setPayInnerInte(PaySum2);
                    deductDataNew.setPayOutInte(PaySum3);
                    deductDataNew.setActualInte(dPayCorp);  
                    deductDataNew.setActualInnerInte(dPayInnerInte);  
                    deductDataNew.setActualOutInte(dPayOutInte);                  
                }else{
                    deductDataNew.setPayInnerInteFine(PaySum1);
                    deductDataNew.setPayOutInteFine(PaySum2);
                    deductDataNew.setActualInnerInteFine(dPayCorp);
                    deductDataNew.setActualOutInteFine(dPayInnerInte);
                }
                deductDataMap.put(STerm+AheadNum, deductDataNew);
            }
            else{
                // The existing entry is removed and then put back under the same key once this
                // money type's fields are set.
                deductData = (DeductData)deductDataMap.get(STerm+AheadNum);
                deductDataMap.remove(STerm+AheadNum) ;

                if (MoneyType.equals("Corp")){
                    deductData.setPayOverdueCorp(PaySum1);   
                    deductData.setActualOverdueCorp(dPayCorp);                 
                }else if(MoneyType.equals("Inte")){
                    deductData.setPayInte(PaySum1);
                    deductData.setPayInnerInte(PaySum2);
                    deductData.setPayOutInte(PaySum3);

                    deductData.setActualInte(dPayCorp);  
                    deductData.setActualInnerInte(dPayInnerInte);  
                    deductData.setActualOutInte(dPayOutInte);                  
                }else{
                    deductData.setPayInnerInteFine(PaySum1);                    
                    deductData.setPayOutInteFine(PaySum2);
                    deductData.setActualInnerInteFine(dPayCorp);
                    deductData.setActualOutInteFine(dPayInnerInte);
                }                
                //修改这期记录的本金信息                                            
                deductDataMap.put(STerm+AheadNum, deductData);                    
            }             
        }
        // Only the prepared statement and its result set are closed here; conn stays open for the
        // caller.
        rs.close();
        pstmt.close();
        return deductDataMap;   
    } 
    
    /**
     * Applies DeductSum to the loan identified by PutOutNo and records it under TransNo and
     * AccDate. Statements are only queued per bill and all run together after the loop, so nothing
     * is written until every bill has been computed.
     */
    public void PayAcc(String TransNo,String PutOutNo,String LoanAccNo
            ,String LoanInnerAccNo,double DeductSum,String AccDate
                ,Connection conn) throws Exception {
        String CorpAmountType="";
        String InteAmountType="";
        // Starting counter for bill numbers under the prefix "Net"+PutOutNo. Each billed entry
        // increments it before use, so the first bill uses the returned value plus one.
        int BillNo =  NumberTools.getMaxNo("Back_Bill", "BillNo","Net"+PutOutNo, 8, conn);  
        LedgerDetail Detail               = new LedgerDetail();
        LedgerGeneral General             = new LedgerGeneral();
        //获得Business 主对象，用于批量更新数据库
        BackBill backBill = new BackBill ();
        LoanBackStatus LBStatus           = new LoanBackStatus();
        LoanBalance Balance = new LoanBalance();
        //设置批量更新方式
        backBill.OpenInsertBackBill(conn);
        LBStatus.OpenUpdateSql(conn);
        Balance.OpenUpdateLoanBalance(conn);
        Detail.OpenInsertLedgerDetail(conn);
        General.OpenUpAndInLedgerGeneral(conn);          
        // The update and insert statements are opened on conn first. SetLoanBalance must run
        // before getSql, which reads the loaded business type, org, status and PutOutNo to pick
        // the payment order and rows.
        Balance.SetLoanBalance(PutOutNo,conn);   

        //根据ProductCondition 处理还款顺序，获取到每期的还款信息
        HashMap oMap = getDeductDataList(getSql(Balance,conn),DeductSum,conn);
        // Iteration follows the HashMap's own key order, not the order in which the query returned
        // rows.
        Iterator iter = oMap.keySet().iterator();
        
        while (iter.hasNext()) {
            Object sKey = iter.next();
            DeductData deductData = (DeductData)oMap.get(sKey);
            // An entry gets a bill only if the sum of its applied amounts is above 0. The first
            // entry without this ends the loop, so entries later in iteration order get no bill.
            if (deductData.getActualOverdueCorp()+deductData.getActualInte()+deductData.getActualInnerInte()+deductData.getActualOutInte()+deductData.getActualInnerInteFine()+deductData.getActualOutInteFine() > 0){
                BillNo++;
                // The bill number is "Net"+PutOutNo followed by the counter formatted by
                // NumberTools.lPad with width 8 and fill '0'. SerialNo puts TransNo in front of
                // it.
                String sBillNo =  "Net"+PutOutNo+NumberTools.lPad(BillNo, 8, '0');                  
                HashMap oHashMap = new HashMap();
                String SerialNo     = TransNo+sBillNo;             
                oHashMap = SetInputPara(oHashMap, "TransNo", TransNo);
                oHashMap = SetInputPara(oHashMap, "BillNo",sBillNo);
                oHashMap = SetInputPara(oHashMap, "SerialNo",SerialNo);
                // Fixed codes for this repayment path: bill type "22", deduct type "B" under
                // DeductTpye, and return channel "20".
                oHashMap = SetInputPara(oHashMap, "BillType","22");
                oHashMap = SetInputPara(oHashMap, "AccDate",AccDate);
                oHashMap = SetInputPara(oHashMap, "DeductTpye","B");
                oHashMap = SetInputPara(oHashMap, "ReturnChannel","20",false);                                                          
                oHashMap = SetInputPara(oHashMap, "STerm",deductData.getSTerm());     
                oHashMap = SetInputPara(oHashMap, "AheadNum",deductData.getAheadNum());
                oHashMap = SetInputPara(oHashMap, "PayDate",deductData.getPayDate());
                oHashMap = SetInputPara(oHashMap, "Currency",Balance.getCurrency());                                              
                oHashMap = SetInputPara(oHashMap, "DeductAccNo",Balance.getDeDuctAccNo(),false);
                oHashMap = SetInputPara(oHashMap, "DeductAccNo1",Balance.getDeDuctAccNo1(),false);
                oHashMap = SetInputPara(oHashMap, "DeductAccNo2",Balance.getDeDuctAccNo2(),false);
                oHashMap = SetInputPara(oHashMap, "PutOutNo",PutOutNo);
                oHashMap = SetInputPara(oHashMap, "OrgID",Balance.getOrgID());
                oHashMap = SetInputPara(oHashMap, "LoanTerm",Balance.getLoanTerm());
                oHashMap = SetInputPara(oHashMap, "BusinessType",Balance.getBusinessType());
                oHashMap = SetInputPara(oHashMap, "DisDate",Balance.getDisDate());
                // Current and default principal are set to 0, so principal paid here reaches the
                // bill only through the overdue fields filled from Corp rows.
                oHashMap = SetInputPara(oHashMap, "PayCurrentCorp",0);                                         
                oHashMap = SetInputPara(oHashMap, "PayInte",deductData.getPayInte());
                oHashMap = SetInputPara(oHashMap, "ActualCurrentCorp",0);                                             
                oHashMap = SetInputPara(oHashMap, "ActualInte",deductData.getActualInte());
                oHashMap = SetInputPara(oHashMap, "PayDefaultCorp",0);                                             
                oHashMap = SetInputPara(oHashMap, "PayInnerInte",deductData.getPayInnerInte());
                oHashMap = SetInputPara(oHashMap, "ActualDefaultCorp",0);                                             
                oHashMap = SetInputPara(oHashMap, "ActualInnerInte",deductData.getActualInnerInte());
                oHashMap = SetInputPara(oHashMap, "PayOverdueCorp",deductData.getPayOverdueCorp());
                oHashMap = SetInputPara(oHashMap, "PayOutInte",deductData.getPayOutInte());
                oHashMap = SetInputPara(oHashMap, "ActualOverdueCorp",deductData.getActualOverdueCorp()); 
                oHashMap = SetInputPara(oHashMap, "ActualOutInte",deductData.getActualOutInte()); 
                oHashMap = SetInputPara(oHashMap, "PayInnerInteFine",deductData.getPayInnerInteFine()); 
                oHashMap = SetInputPara(oHashMap, "PayOutInteFine",deductData.getPayOutInteFine());                                                 
                oHashMap = SetInputPara(oHashMap, "ActualInnerInteFine",deductData.getActualInnerInteFine());    
                oHashMap = SetInputPara(oHashMap, "ActualOutInteFine",deductData.getActualOutInteFine()); 
                oHashMap = SetInputPara(oHashMap, "BusinessSubType",Balance.getBusinessSubType());
                oHashMap = SetInputPara(oHashMap, "CustomerType",Balance.getCustomerType());
                //构造对应业务对象并赋值
                CalcLoanPay CalcLoanPay = new CalcLoanPay();
                //调用计算类，并获得对应的贷款信息                    
                CalcLoanPay.CalcBackBill(oHashMap, backBill);
                // The calculations write this entry's parameter map into the backBill, LBStatus
                // and Balance objects created above, and those same objects are reused for every
                // entry.
                CalcLoanPay.CalcLoanBackStatus(oHashMap, LBStatus);
                CalcLoanPay.CalcLoanBalance(oHashMap,Balance  );    
                
                //对于每笔业务，添加分户账信息
                LedgerDeal(Detail, General, oHashMap, this.register("BackBill", backBill).register("LoanBalance", Balance));
                // After LedgerDeal posts this entry with the bill and balance registered as
                // "BackBill" and "LoanBalance", the bill insert and the status update are queued.
                // Neither reaches the database until executeBatch below.
                backBill.InsertBackBill();
                LBStatus.UpdateSql();
            }
            else{
                break;
            }
        }    
        //执行更新操作
        Balance.UpdateLoanBalance();
        // The loan balance update is queued once, after all entries have been applied to Balance.
        // The batches then run in order: bills, statuses, balance, ledger detail, ledger general.
        // Close follows only after all of them have run.
        backBill.executeBatch();
        LBStatus.executeBatch();
        Balance.executeBatch();
        Detail.executeBatch();
        General.executeBatch();
        //关闭更新对象
        backBill.close();
        LBStatus.close();
        Balance.close();
        Detail.close();
        General.close();
    }    
}
