/*
 * Turns the transfer sub-account rows of one loan put-out into debit/credit entry rows in
 * ENTRY_ARRAY_400 under its transaction sequence number. ReadyEntryData first deletes earlier rows
 * for that sequence. It then walks the qualifying PutOut_Account rows and calls setFcrPS or
 * setIcsPS in debit-then-credit pairs, all of which queue rows on one shared insert statement. The
 * two instance counters number each kind of row as it is queued. After the batch runs, the totals
 * are written back onto every row of the sequence, the work is committed and the connection
 * released.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PutOutAccDS extends WriteAccount {
    /**
     * Rows queued through setFcrPS in the current run. It supplies each such row's Entry_Serial_No
     * and ends as the Entry_Num total. Because it lives on the instance, ReadyEntryData zeroes it
     * after both success and failure.
     */
    private int sFcrNum = 0;
    /**
     * Same role for rows queued through setIcsPS, ending as Entry_Num_Ics.
     */
    private int sIcsNum = 0;

    public void ReadyEntryData(LoanObject aLoanObj) throws Exception
    {
        BusinessPutOut businessPutOut = (BusinessPutOut) aLoanObj;

        Transaction sqlca = StringTools.getSqlca();
        Connection conn = sqlca.conn;

        //初始化数据
        String sSeqNo = businessPutOut.getTransSerialNo();//得到记账流水号
        try {
            String accountDate = SystemConfig.getBusinessDate(conn);//得到会计日期
            String businessbankID = businessPutOut.getBankFlag();//得到银企直连标示
            String purposeType = businessPutOut.getPurposeType();//得到发放目的类型
            String operateOrgID = businessPutOut.getOperateOrgID();//经营机构
            String transName1;
            String jgjsjs;
            String jgjsjs1;
            // Two counterpart accounts for the operating org and currency, looked up with
            // 0000012/12 and 0000013/13. When money crosses between PAB and SDB, setFcrPS rows use
            // jgjsjs and setIcsPS rows use jgjsjs1.
            jgjsjs = OrgInfoConfig.getGjjNo(operateOrgID, "0000012", businessPutOut.getCurrency(), "12");
            jgjsjs1 = OrgInfoConfig.getGjjNo(operateOrgID, "0000013", businessPutOut.getCurrency(), "13");

            // Clearing earlier rows for this sequence number makes a rerun replace its entries
            // instead of duplicating them. The delete is committed only together with the new
            // rows.
            PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
            ps.setString(1, sSeqNo);
            ps.execute();
            ps.close();

            // One statement is reused for every entry. Each setter fills all 17 parameters and
            // calls addBatch, so rows reach the table only at executeBatch.
            ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,"
                    + "card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,OTHERNAME,OTHERRAC) "
                    + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");//插入数组表
            double jgjks1 = 0;
            String bankIDIn;
            String bankIDOut;
            String accountNoIn;
            String accountNoOut;
            String currency ;
            String accountInFlag ;//内部账标志
            String accountOutFlag;//内部账标志
            String kh = "";
            String serialNo = "";
            double businessSum;
            String accountType;
            //获得放款子账号信息
            PreparedStatement ps2 = conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? and TRANSPHASE='0010' "
                    +" and (status is null or status in('0102','3333')) and isTodayTrans='0' and TransDate<= ? ");
            // Only rows of this put-out are read that are in phase 0010, have status null, 0102 or
            // 3333, have isTodayTrans 0, and are dated on or before the business date.
            ps2.setString(1, businessPutOut.getSerialNo());
            ps2.setString(2, accountDate);
            ResultSet rs2 = ps2.executeQuery();
            while (rs2.next()) {
                accountType = DataConvert.toString(rs2.getString("AccountType"));//类型 自定义
                currency = DataConvert.toString(rs2.getString("Currency"));//币种
                accountNoIn = DataConvert.toString(rs2.getString("AccountInNo"));//转入账号
                accountNoOut = DataConvert.toString(rs2.getString("AccountOutNo"));//转出账号

                businessSum = rs2.getDouble("Sum");//金额
                accountInFlag = DataConvert.toString(rs2.getString("AccountInFlag"));
                accountOutFlag = DataConvert.toString(rs2.getString("AccountOutFlag"));
                bankIDIn = DataConvert.toString(rs2.getString("BankFlagIn"));
                bankIDOut = DataConvert.toString(rs2.getString("BankFlagOut"));
                serialNo = DataConvert.toString(rs2.getString("SerialNo"));

                // Rows not flagged for both in and out, or of a type other than 03, add no
                // entries.
                if (accountInFlag.equals("1") && accountOutFlag.equals("1"))//需要出入账
                {
                    if (accountType.equals("03"))//执行内部账
                    {
                        transName1 = getMsg1(businessPutOut.getOperateOrgID(),businessPutOut.getCustomerName());// 生成摘要
                        // For KH-prefixed serial numbers the side is chosen from the put-out's own
                        // bank flag, not the row's flags. Both rows carry Y in the KH column, and
                        // on the SDB side Tran_Type_Sdb is 4.
                        if (serialNo.startsWith("KH")) {
                            if ("PAB".equals(businessbankID)) {
                                setFcrPS(ps ,sSeqNo, accountDate, currency, "D", "B", accountNoOut, businessSum, transName1, "RCPM11", "Y");
                                setFcrPS(ps ,sSeqNo, accountDate, currency, "C", "B", accountNoIn, businessSum, transName1, "RCPM11", "Y");
                            } else {
                                setIcsPS(ps ,sSeqNo, accountDate, currency, "D", "B", accountNoOut, businessSum, transName1, "", "4", purposeType, "Y", "", "");
                                setIcsPS(ps ,sSeqNo, accountDate, currency, "C", "B", accountNoIn, businessSum, transName1, "", "4", purposeType, "Y", "", "");
                            }
                        } else {
                            // A same-bank transfer needs one balanced pair. Any other flag
                            // combination, such as a blank flag, fails all four tests and adds
                            // nothing.
                            if ("PAB".equals(bankIDOut) && "PAB".equals(bankIDIn)) {
                                setFcrPS(ps ,sSeqNo, accountDate, currency, "D", "B", accountNoOut, businessSum, transName1, "RCPM11", "");
                                setFcrPS(ps ,sSeqNo, accountDate, currency, "C", "B", accountNoIn, businessSum, transName1, "RCPM11", "");
                            } else if ("SDB".equals(bankIDOut) && "SDB".equals(bankIDIn)) {
                                setIcsPS(ps ,sSeqNo, accountDate, currency, "D", "B", accountNoOut, businessSum, transName1, "", "3", purposeType, "", "", "");
                                setIcsPS(ps ,sSeqNo, accountDate, currency, "C", "B", accountNoIn, businessSum, transName1, "", "3", purposeType, "", "", "");
                            }
                            else if ("SDB".equals(bankIDOut) && "PAB".equals(bankIDIn))
                            {
                                // In a cross transfer the SDB side balances through jgjsjs1 and
                                // the PAB side through jgjsjs, so each side's debits equal its
                                // credits. A Sum of 1000 queues ICS D 1000 / C 1000 and FCR D 1000
                                // / C 1000, raising both counters by 2.
                                setIcsPS(ps ,sSeqNo, accountDate, currency, "D", "B", accountNoOut, businessSum, transName1, "", "4", "", "", "", "");
                                setIcsPS(ps ,sSeqNo, accountDate, currency, "C", "B", jgjsjs1, businessSum, transName1, "", "4", "", "", "", "");

                                setFcrPS(ps ,sSeqNo, accountDate, currency, "D", "B", jgjsjs, businessSum, transName1, "RCPM11", "");
                                setFcrPS(ps ,sSeqNo, accountDate, currency, "C", "B", accountNoIn, businessSum, transName1, "RCPM11", "");
                            }
                            else if ("PAB".equals(bankIDOut) && "SDB".equals(bankIDIn))
                            {
                                // Reverse direction. Here the ICS rows also record the customer
                                // name and the out account in OTHERNAME and OTHERRAC.
                                setFcrPS(ps ,sSeqNo, accountDate, currency, "D", "B",accountNoOut   , businessSum, transName1, "RCPM11", "");
                                setFcrPS(ps ,sSeqNo, accountDate, currency, "C", "B", jgjsjs, businessSum, transName1, "RCPM11", "");

                                setIcsPS(ps ,sSeqNo, accountDate, currency, "D", "B",jgjsjs1   , businessSum, transName1, "", "4",  "", "", businessPutOut.getCustomerName(), accountNoOut);
                                setIcsPS(ps ,sSeqNo, accountDate, currency, "C", "B",accountNoIn  , businessSum, transName1, "", "4",  "", "",  businessPutOut.getCustomerName(), accountNoOut);
                            }
                        }
                    }
                }
            }
            // If no row qualified, the batch is empty, nothing is inserted and the update below
            // matches no rows.
            ps.executeBatch();
            rs2.close();
            ps2.close();
            ps.close();

            // Every row of the sequence gets both totals, replacing the blank Entry_Num written at
            // insert. Example: one cross row plus one PAB-to-PAB row gives Entry_Num 4 and
            // Entry_Num_Ics 2.
            ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '" + sFcrNum + "',Entry_Num_Ics='" + sIcsNum + "' where seq_no = ? ");
            ps.setString(1, sSeqNo);
            ps.execute();
            ps.close();
            sFcrNum = 0;
            sIcsNum = 0;
            conn.commit();
            sqlca.disConnect();
        } catch (Exception e) {
            // On failure the counters are zeroed so the next call numbers from 1. Nothing is
            // committed here, and the exception is rethrown after the connection is released.
            sFcrNum = 0;
            sIcsNum = 0;
            sqlca.disConnect();
            throw e;
        }
    }
    //FCR 的账
    private void setFcrPS(PreparedStatement ps, String SSeqNo, String taseDate, String currency, String s, String b, String accountNOOut, double businessSum, String liquidationcode, String codeString, String remark2) throws Exception
    {
        // Queues one PAB-side row with tran_type 1, BankFlag PAB, a blank Entry_Num and
        // Tran_Type_Sdb, and the next sFcrNum as Entry_Serial_No. The codeString argument goes
        // into Remark2 and the remark2 argument into KH.
        sFcrNum += 1;
        ps.setString(1, SSeqNo);
        ps.setString(2, "1");
        ps.setString(3, taseDate);
        ps.setString(4, currency);
        ps.setString(5, s);
        ps.setString(6, b);
        ps.setString(7, accountNOOut);
        ps.setDouble(8, businessSum);
        ps.setString(9, liquidationcode);
        ps.setString(10, codeString);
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
    private void setIcsPS(PreparedStatement ps,String SSeqNo,String taseDate,String currency,String String1,String b,String tran,double opreSum,String code1,String code2,String transSdb,String TranType,String KH,String otherName,String otherRac) throws Exception
    {
        String operNo = "";
        // Queues one SDB-side row. TranType fills tran_type, transSdb fills Tran_Type_Sdb and
        // BankFlag is SDB. The counterparty goes to OTHERNAME and OTHERRAC, and sIcsNum numbers
        // the row independently of PAB rows.
        sIcsNum += 1;
        ps.setString(1, SSeqNo);
        ps.setString(2, TranType);
        ps.setString(3, taseDate);
        ps.setString(4, currency);
        ps.setString(5, String1);
        ps.setString(6, b);
        ps.setString(7, tran);
        ps.setDouble(8, opreSum);
        ps.setString(9, code1);
        ps.setString(10, code2);
        ps.setString(11, operNo);
        ps.setInt(12, sIcsNum);
        ps.setString(13, transSdb);
        ps.setString(14, KH);
        ps.setString(15, "SDB");
        ps.setString(16, otherName);
        ps.setString(17, otherRac);
        ps.addBatch();
    }


    public void HandTransScheduler(LoanObject aLoanObj, Connection conn)
            throws Exception {
    }

    /**
     * Builds the entry narrative: the fixed prefix, the first six characters of the branch ID,
     * then as much of the customer name as fits a 20-unit budget. The prefix counts 4 units and
     * the branch 1 per character; null arguments become empty strings.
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
            // A character that is not whitespace, an ASCII word character or '^' costs 2 units.
            // CJK characters therefore cost 2, while Latin letters and digits cost 1.
            if (String.valueOf(ss).matches("[^\\s^\\w]")) {
                count += 2;// 如果是字符，长度为2个一般长度
            } else {
                count++;
                // 其余长度算为一个
            }
            // The check runs before the append, so the character that exceeds the budget is
            // dropped. Example: branch 200690 leaves 20 - 10 = 10 units, so a six-character CJK
            // name stops after five characters, while ten ASCII letters fit exactly.
            if (count > 20 - msglength) {
                break;
            }
            sb1.append(ss);
        }

        return sb1.toString();
    }
}
