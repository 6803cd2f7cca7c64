/*
 * Builds the entry batch in ENTRY_ARRAY_400 for one loan put-out under its transaction sequence
 * number. ReadyEntryData clears old rows, queues an opening debit/credit pair on each side for the
 * put-out's own sum, then adds pairs for each qualifying PutOut_Account row. setFcrPS and setIcsPS
 * share one insert statement and the two instance counters. After the batch runs, the totals are
 * stamped on every row of the sequence and the work is committed. HandTransScheduler instead hands
 * the put-out to GetPutOutData on a connection supplied by the caller.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PutOutAccGjj extends WriteAccount
{
    /**
     * Rows queued through setFcrPS in the current run. It gives each row's Entry_Serial_No and, at
     * the end, the Entry_Num total.
     */
    private int sFcrNum = 0;
    /**
     * Same role for setIcsPS rows, ending as Entry_Num_ICS.
     */
    private int sIcsNum = 0;

    public void ReadyEntryData(LoanObject aLoanObj) throws Exception
    {
        BusinessPutOut businessPutOut = (BusinessPutOut) aLoanObj;

        Transaction sqlca = StringTools.getSqlca();
        Connection conn = sqlca.conn;

        //初始化数据
        String sSeqNo = businessPutOut.getTransSerialNo();//得到记账流水号
        // Entries are dated with the put-out date, not the business date.
        String taskdate = businessPutOut.getPutOutDate();//发放日期
        String currency = businessPutOut.getCurrency();// 得到币种信息RMB CAD......
        String remark2 = "";//摘要代码
        String accountNo = businessPutOut.getDeDuctAccNo();
        String transName = "";//交易名称
        String codeString = "";// 摘要
        String businessType = businessPutOut.getBusinessType();//得到业务品种
        try {
            String purposeType = businessPutOut.getPurposeType();//得到发放目的类型
            String operateOrgID = businessPutOut.getOperateOrgID();//经营机构
            String transName1;
            String jgjsjs;
            String jgjsjs1;
            String jgjsjs2;
            String jgjsjs3;

            // For business types 1200020 and 1200080, the code-90 account is looked up under the
            // operating org. Every other type uses the fixed org 200690020.
            if ("1200020".equals(businessType) || "1200080".equals(businessType)) {
                jgjsjs = OrgInfoConfig.getGjjNo(businessPutOut.getOperateOrgID(), "0000090", "RMB", "90");
            } else {
                jgjsjs = OrgInfoConfig.getGjjNo("200690020", "0000090", "RMB", "90");
            }
            // jgjsjs1 credits the opening SDB pair. jgjsjs2 and jgjsjs3 carry cross transfers and
            // type-20 rows on the PAB and SDB sides respectively.
            jgjsjs1 = OrgInfoConfig.getGjjNo(operateOrgID, "0000091", businessPutOut.getCurrency(), "91");
            jgjsjs2 = OrgInfoConfig.getGjjNo(operateOrgID, "0000012", businessPutOut.getCurrency(), "12");
            jgjsjs3 = OrgInfoConfig.getGjjNo(operateOrgID, "0000013", businessPutOut.getCurrency(), "13");

            // Removing earlier rows for this sequence lets a rerun replace its entries. The delete
            // commits only together with the new rows.
            PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
            ps.setString(1, sSeqNo);
            ps.execute();
            ps.close();

            ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,"
                    + "card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,OTHERNAME,OTHERRAC) "
                    + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");//插入数组表
            double jgjks1 = 0;

            String bankIDIn;
            String bankIDOut;
            String accountNoIn;
            String accountNoOut;
            String currency1;
            String accountInFlag ;//内部账标志
            String accountOutFlag;//内部账标志
            String kh = "";
            String serialNo = "";
            double businessSum;
            String accountType;
            //FCR需要进行拆账 公积金的账
            //需要得到的数量
            sFcrNum = 0;
            // Together with the line above, this zeroes both counters before any row is queued, so
            // numbering starts at 1 even after an earlier failed call on this instance.
            sIcsNum = 0;

            remark2 = "RCPM02";
            transName = "贷款";
            codeString = "";
            // 设置大小账
            accountNo = OrgInfoConfig.getAccountNo(operateOrgID, "4040203", businessPutOut.getCurrency(), "10");//贷款总账号 FCR
            currency = businessPutOut.getCurrency();
            // Opening PAB pair for the whole put-out sum: debit the account found under 4040203,
            // credit the deduct account. With the SDB pair below, every run that reaches the batch
            // holds at least two rows of each kind.
            setFcrPS(ps ,sSeqNo, taskdate, currency, "D", "B", accountNo, businessPutOut.getBusinessSum(), transName, remark2, "");//借方总账
            setFcrPS(ps ,sSeqNo, taskdate, currency, "C", "B", businessPutOut.getDeDuctAccNo(), businessPutOut.getBusinessSum(), transName, remark2, "");//贷方子账
            // 设置大小账
            transName = "贷款发放";
            codeString = "";
            // Opening SDB pair for the same sum, debiting jgjsjs and crediting jgjsjs1, with
            // Tran_Type_Sdb 1 and purposeType as tran_type.
            setIcsPS(ps ,sSeqNo, taskdate, currency, "D", "B", jgjsjs, businessPutOut.getBusinessSum(), transName, codeString, "1", purposeType, "", "", "");//附对账借方，境内总账借方
            setIcsPS(ps ,sSeqNo, taskdate, currency, "C", "B", jgjsjs1, businessPutOut.getBusinessSum(), transName, codeString, "1",purposeType, "", "", "");//境内总账贷方

            // All sub-account rows of the put-out are read, with no phase, status or date filter.
            PreparedStatement ps2 = conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
            ps2.setString(1, businessPutOut.getSerialNo());
            ResultSet rs2 = ps2.executeQuery();

            while (rs2.next()) {
                accountType = DataConvert.toString(rs2.getString("AccountType"));//类型 自定义
                        currency1 = DataConvert.toString(rs2.getString("Currency"));//币种
                        accountNoIn = DataConvert.toString(rs2.getString("AccountInNo"));//转入账号
                        accountNoOut = DataConvert.toString(rs2.getString("AccountOutNo"));//转出账号
                        businessSum = rs2.getDouble("Sum");//金额
                        accountInFlag = DataConvert.toString(rs2.getString("AccountInFlag"));
                        accountOutFlag = DataConvert.toString(rs2.getString("AccountOutFlag"));
                        bankIDIn = DataConvert.toString(rs2.getString("BankFlagIn"));
                        bankIDOut = DataConvert.toString(rs2.getString("BankFlagOut"));
                        serialNo = DataConvert.toString(rs2.getString("SerialNo"));
                        // Only rows flagged for both in and out and typed 03 or 20 add entries.
                        // Each uses the row's own currency, not the put-out's.
                        if (accountInFlag.equals("1") && accountOutFlag.equals("1"))//需要出入账
                        {
                            if (accountType.equals("03"))//执行内部账
                            {
                                transName1 = getMsg1(businessPutOut.getOperateOrgID(),businessPutOut.getCustomerName());// 生成摘要
                                // KH-prefixed rows always go to the PAB side as one pair with Y in
                                // KH, whatever the bank flags say.
                                if (serialNo.startsWith("KH")) {
                                    setFcrPS(ps ,sSeqNo, taskdate, currency1, "D", "B", accountNoOut, businessSum, transName1, "RCPM11", "Y");
                                    setFcrPS(ps ,sSeqNo, taskdate, currency1, "C", "B", accountNoIn, businessSum, transName1, "RCPM11", "Y");
                                }
                                else
                                {
                                    if ("PAB".equals(bankIDOut) && "PAB".equals(bankIDIn)) {
                                        setFcrPS(ps ,sSeqNo, taskdate, currency1, "D", "B", accountNoOut, businessSum, transName1, "RCPM11", "");
                                        setFcrPS(ps ,sSeqNo, taskdate, currency1, "C", "B", accountNoIn, businessSum, transName1, "RCPM11", "");
                                    } else if ("PAB".equals(bankIDOut) && "SDB".equals(bankIDIn)) {
                                        // PAB to SDB: the PAB side balances through jgjsjs2 and
                                        // the SDB side through jgjsjs3. A Sum of 500 queues four
                                        // rows of 500, and each counter rises by 2. Any other
                                        // combination, including an SDB out flag, adds nothing.
                                        setFcrPS(ps ,sSeqNo, taskdate, currency1, "D", "B", accountNoOut, businessSum, transName1, "RCPM11", "");
                                        setFcrPS(ps ,sSeqNo, taskdate, currency1, "C", "B", jgjsjs2, businessSum, transName1, "RCPM11", "");//如果发现是走银企直连的发放的话，各小账往大账放是走银企直连
                                        setIcsPS(ps ,sSeqNo, taskdate, currency1, "D", "B", jgjsjs3, businessSum, transName1, "", "4",purposeType, "", businessPutOut.getCustomerName(), accountNoOut);//附对账借方，境内总账借方
                                        setIcsPS(ps ,sSeqNo, taskdate, currency1, "C", "B", accountNoIn, businessSum, transName1, "", "4", purposeType, "", businessPutOut.getCustomerName(), accountNoOut);
                                    }
                                }
                            }
                            else if(accountType.equals("20")){//执行 冲减保证金账户 其中大小账的转账都做记账流水
                                // Type-20 rows ignore serial prefix and bank flags. They debit the
                                // out account against jgjsjs2 on the PAB side, then move jgjsjs3
                                // into the account found under 0000071 on the SDB side.
                                String transfuse1 = OrgInfoConfig.getAccountNo(operateOrgID, "0000071", businessPutOut.getCurrency(), "71");
                                transName1 = getMsg1(businessPutOut.getOperateOrgID(),businessPutOut.getCustomerName());// 生成摘要
                                setFcrPS(ps ,sSeqNo, taskdate, currency1, "D", "B", accountNoOut, businessSum, transName1, "RCPM11", "");
                                setFcrPS(ps ,sSeqNo, taskdate, currency1, "C", "B", jgjsjs2, businessSum, transName1, "RCPM11", "");//如果发现是走银企直连的发放的话，各小账往大账放是走银企直连
                                setIcsPS(ps ,sSeqNo, taskdate, currency1, "D", "B", jgjsjs3, businessSum, transName1, "", "4", "", "", businessPutOut.getCustomerName(), accountNoOut);
                                setIcsPS(ps ,sSeqNo, taskdate, currency1, "C", "B", transfuse1, businessSum, transName1, "", "4", "", "", businessPutOut.getCustomerName(), accountNoOut);
                            }
                        }
            }
            ps.executeBatch();
            rs2.close();
            ps2.close();
            ps.close();

            // Both totals are written into every row of the sequence, replacing the blank
            // Entry_Num set at insert. Example: no qualifying rows gives 2 and 2, and one
            // PAB-to-SDB row gives 4 and 4.
            ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '" + sFcrNum + "',Entry_Num_ICS='" + sIcsNum + "' where seq_no = ? ");
            ps.setString(1, sSeqNo);

            ps.execute();
            ps.close();
            sFcrNum = 0;
            sIcsNum = 0;
            // One commit covers the delete, the inserts and the count update.
            conn.commit();
            sqlca.disConnect();
        } catch (Exception e) {
            // On failure the connection is released and the exception rethrown without a commit
            // here. Leftover counter values are cleared by the next call's reset.
            sqlca.disConnect();
            throw e;
        }
    }
    //FCR 的账
    private void setFcrPS(PreparedStatement ps, String SSeqNo, String taskdate, String currency1, String dc, String cd, String accountNo2, double business, String liqiudation, String gainMsg, String remark2) throws Exception {
        // Queues one PAB-side row with tran_type 1, BankFlag PAB, a blank Entry_Num and
        // Tran_Type_Sdb, and the next sFcrNum as Entry_Serial_No. gainMsg fills Remark2 and
        // remark2 fills KH.
        sFcrNum += 1;
        ps.setString(1, SSeqNo);
        ps.setString(2, "1");
        ps.setString(3, taskdate);
        ps.setString(4, currency1);
        ps.setString(5, dc);
        ps.setString(6, cd);
        ps.setString(7, accountNo2);
        ps.setDouble(8, business);
        ps.setString(9, liqiudation);
        ps.setString(10, gainMsg);
        ps.setString(11, "");
        ps.setInt(12, sFcrNum);
        ps.setString(13, "");
        ps.setString(14, remark2);
        ps.setString(15, "PAB");
        ps.setString(16, "");
        ps.setString(17, "");
        ps.addBatch();
    }

    //ICS 的账
    private void setIcsPS(PreparedStatement ps ,String SSeqNo, String taskdate, String currency1, String dc, String cd,String accountNo2,double business,String liqiudation,String gainMsg,String TransSdb,String TransType,String KH,String otherName,String otherRac) throws Exception
    {
        // Queues one SDB-side row with TransType as tran_type, TransSdb as Tran_Type_Sdb and
        // BankFlag SDB. The counterparty goes to OTHERNAME and OTHERRAC, and sIcsNum numbers the
        // row apart from PAB rows.
        sIcsNum += 1;
        ps.setString(1, SSeqNo);
        ps.setString(2,TransType);
        ps.setString(3, taskdate);
        ps.setString(4,currency1);
        ps.setString(5, dc);
        ps.setString(6, cd);
        ps.setString(7, accountNo2);
        ps.setDouble(8,business);
        ps.setString(9,liqiudation);
        ps.setString(10,gainMsg);
        ps.setString(11, "");
        ps.setInt(12,sIcsNum);
        ps.setString(13, TransSdb);
        ps.setString(14, KH);
        ps.setString(15, "SDB");
        ps.setString(16, otherName);
        ps.setString(17, otherRac);
        ps.addBatch();
    }

    public void HandTransScheduler(LoanObject aLoanObj, Connection conn) throws Exception
    {
        // Delegates to GetPutOutData.PutOutAccSelf with the caller's connection. This method
        // neither opens nor commits that connection.
        BusinessPutOut businessPutOut = (BusinessPutOut) aLoanObj;
        new GetPutOutData().PutOutAccSelf(businessPutOut, conn);
    }

       /**
        * Builds the entry narrative: the fixed prefix, up to six branch characters, then the
        * customer name while a 20-unit budget lasts. The prefix counts 4 units and the branch 1
        * per character; null arguments become empty strings.
        */
       private String getMsg1(String operateBranchID,String custermname) {
        if (operateBranchID == null) {
            operateBranchID = "";
        }
        if (custermname == null) {
            custermname = "";
        }

        String ret1 = "";
        String ret2 = "";

        String branch;
           if (operateBranchID.length() > 6) {
               branch = operateBranchID.substring(0, 6);
           }
           else
           {
               branch = operateBranchID;
           }
        StringBuffer sb2 = new StringBuffer("示例");
        sb2.append(branch);

        int msglength = 4 + branch.length();
        //剩下只需要拼接用户姓名即可
        int count = 0;
        String s1 = custermname;
        StringBuffer sb1 = new StringBuffer(sb2.toString());
        for (int m = 0; m < s1.length(); m++) {
            char ss = s1.charAt(m);
            // A character that is not whitespace, an ASCII word character or '^' costs 2 units, so
            // CJK characters cost 2 and ASCII letters or digits cost 1.
            if (String.valueOf(ss).matches("[^\\s^\\w]")) {
                count += 2;// 如果是字符，长度为2个一般长度
            } else {
                count++;
                // 其余长度算为一个
            }
            // The character that overshoots is not appended. Example: a null branch leaves 20 - 4
            // = 16 units, so a nine-character CJK name stops after eight characters.
            if (count > 20 - msglength) {
                break;
            }
            sb1.append(ss);
        }
        return sb1.toString();
    }
}
