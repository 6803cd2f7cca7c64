/*
 * Records a fee that is paid by external deduction and posts its accounting. payFeeOut first
 * writes an AcctFeeDetail row built from the clearing record. It then evaluates each configured
 * fare subject entry against a fixed set of conditions. For every entry that matches, it inserts a
 * zero-amount ledger general row. Finally it calls LedgerDeal with transaction 8013, which hands
 * the fee amounts to the inherited LedgerDeal posting and marks the clearing record as processed.
 * getExpression turns each rule into something Expression can evaluate by replacing #FIELD#
 * placeholders with parameter values. Fee serials and balance serials are both drawn from the
 * SEQ_CLEAN sequence.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AcctFeeDetail;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.TransEntry;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.amarscript.Expression;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/***
 * 费用分摊外扣
 * 费用分摊到贷款
 */
public class PayFeeOutFare extends TransProvider {

    /**
     * 费用外扣处理，生成分录表及台账表中费用数据
     * @param cleanTabValue (客户清分信息表)
     * @param connection
     */
    public void payFeeOut(AcctFeeInfo cleanTabValue, Connection connection) throws Exception {

        //台账表
        LedgerGeneral balance = new LedgerGeneral();
        // Opens the balance statements on the caller's connection. The balance loop below depends
        // on them being open.
        balance.OpenUpAndInLedgerGeneral(connection);
        //记录表
        AcctFeeDetail feedetail = new AcctFeeDetail();    //费用交易信息表
        feedetail.OpenInsertAcctFeeDetail(connection);
        // The business date is used as both the fee's begin date and its occurrence date.
        String sOccurDate = SystemConfig.getBusinessDate(connection);
        // The clearing record's ObjectNo serves as both the fee's object number and its owning
        // organization.
        String sOrgId = cleanTabValue.getObjectNo();
        // The fee serial is "SXP" plus the next SEQ_CLEAN value. LedgerDeal later prefixes it with
        // the transaction number.
        String serialNo = "SXP" + getSerialNo(connection);  //流水码
        feedetail.setSerialNo(serialNo);                                                          //应收交易流水号
        feedetail.setObjectNo(cleanTabValue.getObjectNo());                                       // 选用 流水号 对象编号
        feedetail.setObjectType(cleanTabValue.getObjectType());                                       //对象类型
        // The fee balance is rounded to 2 decimals before it is stored. That rounded amount is
        // what LedgerDeal posts.
        feedetail.setAmount(NumberTools.round(cleanTabValue.getFeeBalance(), 2));                                        //费用总金额
        feedetail.setFeeType(cleanTabValue.getFeeType());                                         //费用类型
        feedetail.setOrgid(sOrgId);                                                    //所属机构
        feedetail.setCurrency(cleanTabValue.getCurrency()); //币种
        feedetail.setBeginDate(sOccurDate);
        feedetail.setEndDate(cleanTabValue.getFeeEndDate());
        // A new fee starts with status "0" and, below, a finished amount of 0.
        feedetail.setStatus("0");                                                          //状态 交易状态

        feedetail.setIfDeferred(cleanTabValue.getOriginationFeeDelay());                                      //是否递延
        feedetail.setInputUserID(cleanTabValue.getInputUserID());  //录入人
        feedetail.setInputOrgID(cleanTabValue.getInputOrgID());   //录入机构


        feedetail.setFinishAmt(0);                                 //摊销总金额
        feedetail.setOccurDate(sOccurDate); //交易日期
        feedetail.setDeductAccNo(cleanTabValue.getFeeAccountNo());                          //扣款账号 PayAccount
        feedetail.setFlag(cleanTabValue.getFeeChargeFlag());                           //是否收现金 PayType
        feedetail.setBankFlag(cleanTabValue.getBankFlag());                          //银行简称
        feedetail.setPayMethod(cleanTabValue.getPayMethod());                          //付款方式
        feedetail.setDocumentSerialNo(cleanTabValue.getSerialNo());                    //交易凭证号
        feedetail.setIsIntermediaryFee(cleanTabValue.getIsIntermediaryFee());
        // The fee row is inserted and its batch executed right away, before any posting is done.
        feedetail.InsertAcctFeeDetail();
        feedetail.executeBatch();

        //生成流水
        //费用支付
        HashMap<String, AttributeField> svcfields = new HashMap<String, AttributeField>();
        svcfields = SetInputPara(svcfields, "SerialNo", feedetail.getSerialNo());
        svcfields = SetInputPara(svcfields, "LoanFeeType", feedetail.getFeeType());
        // The "FCR" pay method maps to the integer 0 and every other value maps to 1. This is the
        // value that rule expressions compare against.
        if ("FCR".equals(feedetail.getPayMethod())) {
            svcfields = SetInputPara(svcfields, "PayMethod", 0); //付款方式
        } else {
            svcfields = SetInputPara(svcfields, "PayMethod", 1);//付款方式
        }
        svcfields = SetInputPara(svcfields, "OrgID", feedetail.getOrgid());               //机构
        svcfields = SetInputPara(svcfields, "Currency", feedetail.getCurrency());         //币种
        // These condition values are fixed and do not come from the fee. Rules that test these
        // fields always see the same values.
        svcfields = SetInputPara(svcfields, "BusinessType", "100000000");                 //产品大类   写死
        svcfields = SetInputPara(svcfields, "LoanTerm", "999");                           //腾挪条件，期限  写死
        svcfields = SetInputPara(svcfields, "CustomerType", "1111");                      //腾挪条件  写死
        svcfields = SetInputPara(svcfields, "BusinessSubType", "100000000");              //腾挪条件  写死
        svcfields = SetInputPara(svcfields, "Purpose", "3000000");                        //腾挪条件   写死
        svcfields = SetInputPara(svcfields, "HouseType", "4000000");                      //腾挪条件   写死


        String bankFlag = feedetail.getBankFlag();
        // An empty, null or "PAB" bank flag becomes "0" and "SDB" becomes "1". Any other value
        // leaves BankFlag unset, so a rule referencing it keeps its placeholder unreplaced.
        if ("".equals(bankFlag) || bankFlag == null ||"PAB".equals(bankFlag) ) {
            svcfields = SetInputPara(svcfields, "BankFlag", "0");
        } else {
            if (bankFlag.equals("SDB")) {
                svcfields = SetInputPara(svcfields, "BankFlag", "1");
            }
        }

        //执行事务处理
        //----记录流水 ---------
        //通过流水实例生成的分录获取需上账的分录
        ArrayList<LedgerDetail> entry_paybackdetails = new ArrayList<LedgerDetail>(); //记录待处理流水
        LedgerDetail tempdetail = null;
        TransEntry entry;
        HashMap<String, TransEntry> TransEntryHashMap = null;
        TransEntryHashMap = LedgerSubjectConfig.getFareLedgerSubjectHashMap();
        // The config map is a HashMap, so the matched entries are collected in no defined order.
        for (String keyTransNo : TransEntryHashMap.keySet()) {
            tempdetail = null;
            entry = TransEntryHashMap.get(keyTransNo);
            //科目匹配
            if (Expression.getExpressionValue(getExpression(svcfields, entry.getValidExpression()), null).booleanValue()) {
                tempdetail = new LedgerDetail();
                tempdetail.setPutOutNo(getStringInputPara(svcfields, "SerialNo"));// 费用编号
                // The entry's team flag is stored as the account number. It becomes the balance
                // row's account below.
                tempdetail.setAccountNo(entry.getTeamFlag());     // 组别信息
                tempdetail.setOrgID(getStringInputPara(svcfields, "OrgID"));                // 机构代码
                tempdetail.setCurrency(getStringInputPara(svcfields, "Currency"));          // 币种代码
                // Matched entries start with zero debit and credit. The balance rows inserted from
                // them therefore open at zero.
                tempdetail.setDebitAmt(0);                                                                    // 借方发生额
                tempdetail.setCreditAmt(0);                                                                   // 贷方发生额
                tempdetail.setSubjectNo(entry.getSubjectNo());   // 科目
                tempdetail.setSubjectname(entry.getDigest());                                                 // 分录描述
                tempdetail.setLoanWay(entry.getDirection());                               // 借贷方向
                //匹配成功则保存数据
                entry_paybackdetails.add(tempdetail);
            }
        }
        //台账余额数据生成
        for (int i = 0; i < entry_paybackdetails.size(); i++) {
            LedgerDetail led = entry_paybackdetails.get(i);
            balance.setPutOutNo(led.getPutOutNo());
            balance.setAccountNo(led.getAccountNo());
            balance.setSubjectNo(led.getSubjectNo());
            balance.setCurrency(led.getCurrency());
            balance.setDebitBalance(led.getDebitAmt());
            balance.setCreditBalance(led.getCreditAmt());
            balance.setOrgID(led.getOrgID());
            balance.setSerialNo(getSerialNo(connection));
            balance.setSubjectName(led.getSubjectname());
            balance.setDirection(led.getLoanWay());
            balance.InsertLedgerGeneral();
            balance.executeBatch();
        }

        //记录台账
        LedgerDeal("8013", feedetail, sOccurDate, connection);
        feedetail.close();
        balance.close();
    }


    /**
     * 执行会计分录生成 记录更新台账余额
     *
     * @param sTransNo       交易号 字段值
     * @param feedetail      记录流水
     * @param businessDate   会计日期
     * @param connection
     * @throws Exception
     */
    private void LedgerDeal(String sTransNo, AcctFeeDetail feedetail, String businessDate, Connection connection) throws Exception {

        LedgerDetail ledgerDetail = new LedgerDetail();      //分户帐流水
        LedgerGeneral ledgerGeneral = new LedgerGeneral();    //分户帐余额
        ledgerDetail.OpenInsertLedgerDetail(connection);        //分户帐流水记录
        ledgerGeneral.OpenUpAndInLedgerGeneral(connection);

        AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
        HashMap<String, AttributeField> svcfields = new HashMap<String, AttributeField>();
        // The ledger serial is the transaction number followed by the fee serial, for example 8013
        // + SXP123 gives 8013SXP123.
        String sSerialNo = sTransNo + feedetail.getSerialNo();   //对应分户帐流水号

        // 银行
        String bankFlag = feedetail.getBankFlag();
        // Uses the same bank flag mapping as payFeeOut. Values other than empty, null, PAB or SDB
        // leave BankFlag unset.
        if ("".equals(bankFlag) || bankFlag == null ||"PAB".equals(bankFlag) ) {
            svcfields = SetInputPara(svcfields, "BankFlag", "0");
        } else {
            if (bankFlag.equals("SDB")) {
                svcfields = SetInputPara(svcfields, "BankFlag", "1");
            }
        }
        svcfields = SetInputPara(svcfields, "TransNo", sTransNo);
        svcfields = SetInputPara(svcfields, "Currency", feedetail.getCurrency());     //币种
        svcfields = SetInputPara(svcfields, "OrgID", feedetail.getOrgid());         //机构条件
        svcfields = SetInputPara(svcfields, "PutOutNo", feedetail.getSerialNo());    //借据编号
        svcfields = SetInputPara(svcfields, "AccDate", feedetail.getOccurDate());      //发生日期

        if ("FCR".equals(feedetail.getPayMethod())) {
            svcfields = SetInputPara(svcfields, "PayMethod", 0); //付款方式
        } else {
            svcfields = SetInputPara(svcfields, "PayMethod", 1);//付款方式
        }
        svcfields = SetInputPara(svcfields, "SerialNo", sSerialNo);
        // A deferred fee (IfDeferred "1") puts the whole amount in FeeActualMoney and 0 in
        // ActualMoney. A non-deferred fee is the reverse. For example, a deferred 50.0 gives
        // FeeActualMoney 50.0 and ActualMoney 0.
        if ("1".equals(feedetail.getIfDeferred())) {                                      //递延
            svcfields = SetInputPara(svcfields, "FeeActualMoney", feedetail.getAmount());             //应收服务费 实收服务费
            svcfields = SetInputPara(svcfields, "ActualMoney", 0);                  // 实收费用
        } else {
            svcfields = SetInputPara(svcfields, "FeeActualMoney", 0);             //应收服务费 实收服务费
            svcfields = SetInputPara(svcfields, "ActualMoney", feedetail.getAmount());                  // 实收费用
        }

        //分户帐处理 8013
        LedgerDeal(ledgerDetail, ledgerGeneral, svcfields, register("FeeDetail", feedetail));
        //修改清分表为“已处理”
        acctFeeInfo.updateStatus(feedetail.getDocumentSerialNo(), connection);

        // All three batches are executed before their objects are closed.
        acctFeeInfo.executeBatch();
        ledgerDetail.executeBatch();
        ledgerGeneral.executeBatch();

        acctFeeInfo.close();
        ledgerDetail.close();
        ledgerGeneral.close();
    }

    /**
     * Every call draws a fresh value from the SEQ_CLEAN sequence.
     */
    private String getSerialNo(Connection connection) throws Exception {
        return StringTools.getSequence(connection, "SEQ_CLEAN");
    }

    /**
     * 根据入参定义表达式转换规则
     *
     * @param mapInPutPara 入参定义
     * @param sCode        原始表达式
     * @return 转换后表达式
     */
    public static String getExpression(HashMap<String, AttributeField> mapInPutPara, String sCode) throws Exception {

        // A null or empty rule becomes "1=1" and is returned without substitution.
        if (sCode == null || sCode.equals("")) {
            return "1=1";
        }
        // A null parameter map with a non-empty rule is an error.
        if (mapInPutPara == null) {
            throw new Exception("=============\uff01");
        }
        AttributeField attributefield;

        for (String s : mapInPutPara.keySet()) {
            attributefield = mapInPutPara.get(s);
            // Fields whose status flag is off are never substituted.
            if (!attributefield.isFieldStatus()) {
                continue;
            }

            // Every pass upper-cases the whole expression, including values inserted by earlier
            // passes. replaceAll treats the placeholder as a regex and treats "$" and "\" in the
            // value specially.
            if (mapInPutPara.get(s).getFieldType().equalsIgnoreCase("Integer")) {
                sCode = sCode.toUpperCase().replaceAll("#" + mapInPutPara.get(s).getFieldID() + "#", String.valueOf(mapInPutPara.get(s).getFieldIntegerValue()));
            } else if (mapInPutPara.get(s).getFieldType().equalsIgnoreCase("Double")) {
                sCode = sCode.toUpperCase().replaceAll("#" + mapInPutPara.get(s).getFieldID() + "#", String.valueOf(mapInPutPara.get(s).getFieldDoubleValue()));
            } else if (mapInPutPara.get(s).getFieldType().equalsIgnoreCase("String")) {
                sCode = sCode.toUpperCase().replaceAll("#" + mapInPutPara.get(s).getFieldID() + "#", mapInPutPara.get(s).getFieldStringValue());
            } else {
                // A field type other than Integer, Double or String aborts the conversion.
                throw new Exception("参数类型为" + mapInPutPara.get(s).getFieldType() + "找不到对应参数类型！");
            }
            // Stops as soon as no "#" remains, so later fields are skipped. Otherwise every
            // enabled field is processed in map order.
            if (sCode.indexOf("#") < 0) {
                break;
            }
        }
        return sCode;
    }
}
