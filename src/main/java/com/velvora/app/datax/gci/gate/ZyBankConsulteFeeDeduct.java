/*
 * Collects unpaid consulting-fee balances, sends one single-deduct request per loan through
 * TLSendMessage, and records each outcome in third_deduct. zyBankDeduct reads loans where
 * CONSULEFEE exceeds actualconsulefee for sterm 999 and a fixed bankcodeno. It takes only rows
 * whose rowid file and block number modulo mod equal modvalue, so several callers can split the
 * table between them. For each loan without a pending third_deduct row it inserts and commits a
 * request row, posts the parameters, and hands the reply to dealTrans. dealTrans updates the row's
 * flag and amounts, and calls serialTally to post the fee when the reply reports success or
 * partial processing. All steps share the caller's connection, whose autocommit is switched off
 * once a row is processed.
 */
package com.velvora.app.datax.gci.gate;

import com.alibaba.fastjson.JSONObject;
import com.velvora.account.Deal.CounselFeeTransPay;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.seldetia.filestore.impl.TLSendMessage;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ZyBankConsulteFeeDeduct {
    /**
     * mod and modvalue pick this caller's slice: with mod 4, a row whose file number 1 and block
     * 203 concatenate to 1203 has remainder 3, so only the caller with modvalue 3 handles it.
     */
    public void zyBankDeduct(Connection conn, int mod, int modvalue, String singleDeductURL) throws Exception{

        PreparedStatement pStatement = null;
        ResultSet rs = null;
        PreparedStatement pStatement2 = null;
        ResultSet rs1 = null;
        PreparedStatement pStatement4 = null;
        ResultSet rs3 = null;
        String sql = "";
        String deductDate = "";
        String getDeductDateSql = "select curdeductdate from ploan_setup";
        String gatheringcardid = "";
        String custmerName = "";
        String certId = "";
        String mbTel = "";
        String serialNo = "";
        String payDate = "";
        String orgId = "";
        String bankCode = "";
        String bankCodeSub = "";
        String orgName = "";
        double payAmount = 0.0;
        String accountInBank = "";
        String sterm = "999";
        // sterm and bankCodeNo both filter the candidate loans and are written into third_deduct;
        // bankCodeNo goes in as InsertThirdDeduct's channel argument.
        String bankCodeNo = "RL20170912000001";
        String deductChannel = "auto";
        //获取当前扣款日期
        pStatement = conn.prepareStatement(getDeductDateSql);
        rs=pStatement.executeQuery();
        // Only the first row of ploan_setup is read; with no row deductDate stays "" and is
        // written as the business date.
        if (rs.next()) {
            deductDate = rs.getString("curdeductdate");
        }
        if(rs!=null){
            rs.close();
        }

        // bankCode and bankCodeSub come from the first bank_info row whose name contains
        // ACCOUNTINBANK, and are null when no name matches.
        sql = "select (ls.CONSULEFEE - ls.actualconsulefee) as payAmount,"
                + "ls.payDate,lb.lineId,bp.ACCOUNTINBANK,lb.orgId,bp.serialno,"
                + " getcertid(bp.customerid) as certId,"
                + "(select bankcode from bank_info where bankname like '%'||bp.ACCOUNTINBANK||'%' and rownum=1) as bankCode, "
                + "(select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobileTelephone,"
                + "bp.customerName, (select bankcodesub from bank_info where bankname like '%'||bp.ACCOUNTINBANK||'%' and rownum=1) as bankCodeSub,"
                + "bp.gatheringcardid,getorgname(bp.operateorgid) as orgName from loanback_status ls, "
                + "loan_balance lb,business_putout bp where ls.sterm = '" + sterm +  "' and ls.CONSULEFEE - ls.actualconsulefee > 0"
                + " and bp.serialno = ls.putoutno and lb.putoutno = ls.putoutno  and lb.bankcodeno = '"+bankCodeNo+"' and "
                + "MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?";
        pStatement2 = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        pStatement2.setInt(1, mod);
        pStatement2.setInt(2, modvalue);
        rs1=pStatement2.executeQuery();
        // The per-loan variables declared above the loop are overwritten on each row.
        while (rs1.next()) {
            PreparedStatement pStatement5 = null;
            ResultSet rs4 = null;
            Map<String,Object> resultParams = new HashMap<String,Object>();
            String tradeId = "";
            String idType = "";
            String sql2 = "";
            serialNo = rs1.getString("serialNo");
            // A third_deduct row for this putout with flag 5, 3, 4 or no flag counts as an
            // in-flight deduction. A newly inserted row has no flag until dealTrans sets one, and
            // a reply that leaves flag 5 makes later runs skip the loan.
            sql2 = "select putoutno from third_deduct td where  td." +
                    "putoutno = ? and (td.DEDUCTFLAG='5' or " +
                    "td.DEDUCTFLAG='3' or td.DEDUCTFLAG='4' or td.DEDUCTFLAG is null)";
            pStatement5 = conn.prepareStatement(sql2);
            pStatement5.setString(1, serialNo);
            rs4=pStatement5.executeQuery();
            if(rs4.next()){
                System.out.println("出账编号:"+serialNo+"存在在途扣款");
                rs4.close();
                pStatement5.close();
                continue;
            }
            if(rs4!=null){
                rs4.close();
            }
            pStatement5.close();
            gatheringcardid = rs1.getString("gatheringcardid");
            custmerName = rs1.getString("customerName");
            certId = rs1.getString("certId");
            mbTel = rs1.getString("mobileTelephone");
            payDate = rs1.getString("payDate");
            orgId = rs1.getString("orgId");
            bankCode = rs1.getString("bankCode");
            bankCodeSub = rs1.getString("bankCodeSub");
            orgName = rs1.getString("orgName");
            // payAmount is the outstanding fee; for example, CONSULEFEE 300 and actualconsulefee
            // 120 give 180.
            payAmount = DataConvert.toDouble(rs1.getString("payAmount"));
            accountInBank = rs1.getString("ACCOUNTINBANK");
            // With autocommit off, dealTrans's update waits for the next commit on this
            // connection: the next row's InsertThirdDeduct, or the calling thread's final commit.
            conn.setAutoCommit(false);
            // The request row is committed before the message is sent, so it survives a later
            // rollback by the caller. Its serial number is the tradeId that the reply is matched
            // against.
            tradeId = InsertThirdDeduct(conn, gatheringcardid,custmerName,bankCode,certId,mbTel, payAmount, bankCodeNo,payDate,sterm,orgId,deductChannel,serialNo,deductDate);
            conn.commit();
            String idTypeSql = "select ci.certtype as idType from business_putout bp,customer_info ci where " +
                    " bp.customerid=ci.customerid and bp.serialno=?";
            pStatement4 = conn.prepareStatement(idTypeSql);
            pStatement4.setString(1, serialNo);
            rs3=pStatement4.executeQuery();
            // idType stays "" when the customer has no customer_info row.
            if(rs3.next()){
                idType = rs3.getString("idType");
            }
            if(rs3!=null){
                rs3.close();
            }
            pStatement4.close();
            resultParams.put("amt",payAmount);
            // Keeps the text up to and including "银行", e.g. "中原银行郑州分行" becomes "中原银行". Without
            // "银行", or when ACCOUNTINBANK is null, the text is sent whole.
            int bankIdx = accountInBank == null ? -1 : accountInBank.indexOf("银行");
            resultParams.put("bankName",bankIdx >= 0 ? accountInBank.substring(0,bankIdx+2) : accountInBank);
            resultParams.put("company",orgName);
            resultParams.put("tradeId",tradeId);
            resultParams.put("putOutId",serialNo);
            resultParams.put("sterm",sterm);
            // For bankCode 313 the sub-code from bank_info is sent instead.
            if(!"313".equals(bankCode)){
                resultParams.put("bankCode",bankCode);
            }else{
                resultParams.put("bankCode",bankCodeSub);
            }
            resultParams.put("account",gatheringcardid);
            resultParams.put("accountName",custmerName);
            resultParams.put("certType",idType);
            resultParams.put("certId",certId);
            resultParams.put("phone",mbTel);
            resultParams.put("channel",deductChannel);
            resultParams.put("remark","中原银行咨询费代扣");
            TLSendMessage ts =  TLSendMessage.getInstance();
            // The reply string is passed on unchanged; dealTrans treats null, or any text
            // containing "error", as an unknown outcome.
            String resultStr = ts.sendMessages(resultParams,singleDeductURL);
            System.out.println("发送请求成功,接收返回来的数据为:"+resultStr);
            dealTrans(resultStr,payAmount,tradeId,serialNo,deductDate,conn,ts);
        }
        if(rs1!=null){
            rs1.close();
        }
    }
    /**
     * str is the raw reply. tradeId is the third_deduct serial number used as the update key, and
     * serialno is the putout number passed on to serialTally.
     */
    public void dealTrans(String str ,double payAmount,String tradeId,String serialno, String deductDate,Connection conn,TLSendMessage ts) throws Exception{
        PreparedStatement pStatement = null;
        String resultMsg = "";
        String deductChannel = "";
        String errMsg = "";
        double deductTotalAmt = 0.0;
        String deductFlag = null;
        // Unknown outcome: flag 5 marks the deduction as pending on channel TL, the amounts stay
        // untouched and nothing is posted.
        if(str==null||str.contains("error")){
            System.out.println("发送请求未知");
            deductChannel = "TL";
            String updateSql = "update third_deduct set deductflag=?,actualDeductChannel=? where serialno=?";
            pStatement = conn.prepareStatement(updateSql);
            pStatement.setString(1,"5");
            pStatement.setString(2,deductChannel);
            pStatement.setString(3,tradeId);
            pStatement.execute();
            if(pStatement!=null){
                pStatement.close();
            }
            resultMsg = "该笔扣款正在处理中!";
        }else {
            String resStr = str;
            JSONObject res = JSONObject.parseObject(resStr);
            JSONObject dataJsonObject = (JSONObject) res.get("data");
            // Matches only when code arrives as the string "0000".
            if ("0000".equals(res.get("code"))) {
                deductChannel = dataJsonObject.get("channel").toString();
                if ("0000".equals(dataJsonObject.get("code").toString())) {
                    deductFlag = "1";   // 扣款成功
                    deductTotalAmt = DataConvert.toDouble(dataJsonObject.get("amt").toString());
                    // For example, payAmount 100.0 and amt 60.0 produce a message with a failed
                    // amount of sub(100.0, 60.0) = 40.0.
                    if (deductTotalAmt == payAmount) {
                        resultMsg = "扣款成功金额:" + deductTotalAmt;
                    } else {
                        resultMsg = "扣款成功金额:" + deductTotalAmt + "   " + "扣款失败金额" + (sub(payAmount,deductTotalAmt));
                    }
                } else if ((deductChannel.concat("9999")).equals(dataJsonObject.get("code").toString())) {
                    deductFlag = "0"; //扣款失败
                    deductTotalAmt = DataConvert.toDouble(dataJsonObject.get("amt").toString());
                    resultMsg = "扣款失败!";

                } else if ("5555".equals(dataJsonObject.get("code").toString())) {
                    deductFlag = "5";
                    deductTotalAmt = DataConvert.toDouble(dataJsonObject.get("amt").toString());
                    resultMsg = "扣款成功金额:" + deductTotalAmt + "   " + "扣款处理中金额" + (sub(payAmount,deductTotalAmt));
                } else {
                    //其他返回码,扣款状态待定
                    deductFlag = "";
                    // Other data codes store an empty flag with the returned amount and are not
                    // posted below.
                    deductTotalAmt = DataConvert.toDouble(dataJsonObject.get("amt").toString());
                }
            } else {
                // A non-0000 top-level code leaves deductTotalAmt 0 and the channel empty, and
                // stores only the message as deduct_result.
                deductFlag = "0";   // 扣款失败
                errMsg = res.get("message").toString();
            }
            conn.setAutoCommit(false);
            String updateSql = "update third_deduct set deductflag=?,deducttotalamt=?,actualDeductChannel=?,deduct_result=? where serialno=?";
            pStatement = conn.prepareStatement(updateSql);
            pStatement.setString(1, deductFlag);
            pStatement.setDouble(2, deductTotalAmt);
            pStatement.setString(3, deductChannel);
            pStatement.setString(4, errMsg);
            pStatement.setString(5, tradeId);
            pStatement.execute();
            if(pStatement!=null){
                pStatement.close();
            }
            // Posting runs only for data codes 0000 and 5555, and uses the returned amount as the
            // deducted sum.
            if ("0000".equals(res.get("code"))) {
                if ("0000".equals(dataJsonObject.get("code").toString())) {
                    serialTally(serialno,deductDate,payAmount,deductTotalAmt,tradeId,deductChannel,conn);
                } else if ("5555".equals(dataJsonObject.get("code").toString())) {
                    serialTally(serialno,deductDate,payAmount,deductTotalAmt,tradeId,deductChannel,conn);
                } else{
                    System.out.println("扣款失败,无需记账");
                }
            }
        }
        System.out.println("出账编号："+tradeId+resultMsg);

    }



    /**
     * Inserts one third_deduct request row and commits it, returning the new serial number that
     * DBFunction.getSerialNo generates with prefix RL.
     */
    public static String InsertThirdDeduct(Connection conn, String bankaccount,String bankaccountname,String openbankno,String certid,String mobiletelpphone,double amount,String channel,String payDate,String sterm,String orgId,String deduct_channel,String putoutno,String businessDate) throws Exception {
        PreparedStatement pStatement = null;
        String sqlString = "";
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/ddHH:mm:ss");
        /*调用自定义函数获取下一编号*/
        String serialno=DBFunction.getSerialNo("THIRD_DEDUCT","SERIALNO","RL",null);
        // There are 27 placeholders. amount goes to ATM, channel to PARTNERNAME, and AMOUNT and
        // the DC payment columns to 0. CERTTYPE, CURRENCY, DEDUCT_TYPE and the result columns are
        // literals, and deductflag is left unset.
        sqlString = "insert into third_deduct (SERIALNO,REQUESTDATE, REQUESTTIME, BANKACCOUNT, BANKACCOUNTNAME,OPENBANKNO, CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY,ATM, PARTNERNAME, PAYDATE, STERM, ORGID, CORP, INTE, OUTFINE, INTEFINE, AMOUNT, DEDUCT_CHANNEL, DEDUCT_TYPE,PUTOUTNO, DCSTATUS, DCPAYCORP, DCPAYINTE,DCPAYOUTFINE, DCPAYINNERFINE, FUNDCOST, BUSINESSDATE, rootbatchno, deducttotalamt, acctotalamt, accflag) values(?,?,?,?,?,?,?,'0',?,'CNY',?,?,?,?,?,?,?,?,?,?,?,'Signle',?,?,?,?,?,?,?,?,'',0,0,'0')";
        pStatement = conn.prepareStatement(sqlString);
        pStatement.setString(1,serialno);
        // The same Date is formatted both times, so characters 0 to 10 give the yyyy/MM/dd date
        // and 10 to 18 the HH:mm:ss time of one instant.
        pStatement.setString(2,sdf.format(date).substring(0, 10));
        pStatement.setString(3,sdf.format(date).substring(10, 18));
        pStatement.setString(4,bankaccount);
        pStatement.setString(5,bankaccountname);
        pStatement.setString(6,openbankno);
        pStatement.setString(7,certid);
        pStatement.setString(8,mobiletelpphone);
        pStatement.setDouble(9,amount);
        pStatement.setString(10,channel);
        pStatement.setString(11,payDate);
        pStatement.setString(12,sterm);
        pStatement.setString(13,orgId);
        pStatement.setDouble(14,0.00);
        pStatement.setDouble(15,0.00);
        pStatement.setDouble(16,0.00);
        pStatement.setDouble(17,0.00);
        pStatement.setDouble(18,0.00);
        pStatement.setString(19,deduct_channel);
        pStatement.setString(20,putoutno);
        pStatement.setString(21,null);
        pStatement.setDouble(22,0.00);
        pStatement.setDouble(23,0.00);
        pStatement.setDouble(24,0.00);
        pStatement.setDouble(25,0.00);
        pStatement.setDouble(26,0.00);
        pStatement.setString(27,businessDate);
        pStatement.execute();
        conn.commit();
        return serialno;
    }
    /**
     * 功能描述  Double类型精确减法运算
     */
    public static double sub(double d1, double d2) {
        // Going through Double.toString keeps the decimal text, so sub(0.3, 0.1) returns 0.2
        // rather than the 0.19999999999999998 of plain double subtraction.
        BigDecimal bd1 = new BigDecimal(Double.toString(d1));
        BigDecimal bd2 = new BigDecimal(Double.toString(d2));
        return bd1.subtract(bd2).doubleValue();
    }
    /**
     * From dealTrans, orgID receives the putout number and serialNo the third_deduct tradeId.
     * rqAmt is the requested amount and deductAmt the deducted amount.
     */
    public void serialTally(String orgID , String businessDate,double rqAmt,double deductAmt,String serialNo,String deductChannel, Connection conn) throws Exception{
        PreparedStatement pStatement = null;
        CounselFeeTransPay counselTransPay = new CounselFeeTransPay();
        try{
            String sql = null;
            counselTransPay.counselFeeTransPay(orgID,businessDate,rqAmt,deductAmt,deductChannel,conn);
            // 入账完成之后订正 acctotalamt 为实际记账的金额, accflag 置为1
            sql = "update third_deduct set acctotalamt=?,accflag='1' where serialno=?";
            pStatement = conn.prepareStatement(sql);
            pStatement.setDouble(1,deductAmt);
            pStatement.setString(2,serialNo);
            pStatement.execute();
        }catch (SQLException e){
            System.out.println("记账异常："+e);
        }finally{
            if(pStatement!=null){
                pStatement.close();
            }
        }
    }

}
