/*
 * Builds the daily collection report for deductDate. First it deletes that date's rows from
 * CollectionSystemImport_Report. Then it reads every loan that has an unpaid installment due on or
 * before deductDate, joined with its application, contract, putout, customer and contact data.
 * Each loan group becomes one report row, inserted in batches of commitNum. Outstanding amounts
 * are computed in SQL as payable minus actual, summed per loan component.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 催收系统导入报表
 * 
 */
public class CollectionSystemImportReport extends CommonExecuteUnit {

    /** 计算提交频率 */
    private int commitNum;

    /** 流水号 */
    private String sSerialNo = "";
    /** 处理笔数 */
    private int dealNum = 0;

    /**
     * Numbers report rows from 1 per instance; it is not reset inside execute, so a second execute
     * on the same object continues the sequence.
     */
    private int index = 1;

    /**
     * Returns 1 on skip or success and 2 on any exception, calling clearResource on both the
     * success and the failure path.
     */
    public int execute() {
        try {
            // 初始化基础功能，执行日期，并检测任务是否需要执行
            String RunType = super.init();
            // 如果不满足执行条件，直接返回正常，跳过此任务
            if (RunType.equalsIgnoreCase("skip"))
                return 1;

            logger.info("开始催收系统导入报表......");
            // 从配置表取commitNum配置项
            commitNum = DataConvert.toInt(getProperty("commitNum"));

            // A date one day away from deductDate as computed by DateTools; it is written to
            // ENTRUSTDATE for every row.
            String lastDay = DateTools.getRelativeDate(deductDate, "D", 1);

            PreparedStatement ps = null;

            logger.info("清理CollectionSystemImport_Report表中今日的信息......");
            String sql1 = " delete from CollectionSystemImport_Report where updatedate = '"
                    + deductDate + "'";
            // Deleting by updatedate first lets a rerun for the same date replace its rows instead
            // of duplicating them.
            ps = connection.prepareStatement(sql1);
            ps.execute();
            logger.info("清理CollectionSystemImport_Report完成!");

            String insertSql =
                    "insert into CollectionSystemImport_Report (SERIALNO,INDEXNO,"
                            + "ENTRUSTDATE,BILLSDATE,ORGNAME,UPDATEDATE,SBASERIALNO,PRODUCTCODE,"
                            + "CUSTOMERNAME,MATURITYDATE,BUSINESSRATE,PUTOUTDATE,CERTID,SEX,"
                            + "BUSINESSSUM,MEIQITANHUANSUM,PAYDAYS,LOANBALANCE,NORMALBALANCE,"
                            + "ENTRUSTSUM,OVERBALANCE,OVERDUEINTEREST,PRINCIPALPENALTY,"
                            + "INTERESTPENALTY,LATEMANAGEMENTFEE,REPAYMENTACCOUNT,ACCOUNTLINE,"
                            + "ACCOUNTNAME,OPERATEUSERNAME,SALEPHONE,FAMILYADD,MOBILETELEPHONE,FAMILYTEL,"
                            + "WORKCORP,WORKADD,WORKTEL,FAMILYNAME,FAMILYRELATIONSHIP,FAMILYMOBILETELEPHONE,"
                            + "NOFAMILYNAME,NOFAMILYRELATIONSHIP,NOFAMILYMOBILETELEPHONE,PartnerName,putoutno,"
                            + "OriginalPipeDoorID,CusName)values (?,?, ?, ?, ?, ?, ?, ?, ?, ?,"
                            + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
                            + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // The statement has 46 columns and 46 placeholders, bound in the same order in the
            // loop below.
            ps = connection.prepareStatement(insertSql);

            // Only installments with payoffflag '0' and paydate up to deductDate feed the sums, so
            // a loan with nothing due yet produces no row. PayAum is PayOverduecorpSum plus the
            // two fine components. Days counts from the earliest unpaid paydate of the loan to
            // deductDate. NormalBalance is all unpaid principal minus the due part, e.g. 3000
            // unpaid in total with 1000 due gives 2000.
            String sql =
                    " select ba.inputorgid as OrgName,ba.serialno as baSerialNo,ba.businesstype as BusinessType,bp.customername as CustomerName,"
                            + "  lb.maturitydate as MaturityDate,lb.executerate as ExecuteRate,lb.putoutdate as PutOutDate,"
                            + "ii.certid as CertID,ii.sex as Sex,lb.businesssum as BusinessSum,"
                            + "  ii.FamilyAdd,ii.mobiletelephone as MobiletelePhone,ii.FamilyTel as FamilyTel, "
                            + " ii.WorkCorp as WorkCorp,ii.WorkAdd as WorkAdd,ii.Worktel as Worktel,lb.putoutno as PutOutNo,"
                            + " lb.deductaccno as DeductAccNo,bp.accountinbank as AccountRepayBank,bp.gatheringname as AccountName,lb.partnername as PartnerName,"
                            + " nvl(sum((ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)+(ls.payamount1-ls.actualpayamount1)),0) as PayOverduecorpSum,"
                            + " (select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno) as PayDate,"
                            + " to_date('"
                            + deductDate
                            + "','yyyy/mm/dd')-to_date((select min(paydate) from loanback_status where  payoffflag='0' and putoutno=bp.serialno),'yyyy/mm/dd') as Days,"
                            + " (select nvl(sum(l.payoverduecorp-l.actualoverduecorp),0) from loanback_status l where l.putoutno=lb.putoutno and l.payoffflag='0')-nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as NormalBalance, "
                            + " (select nvl(sum(l.payoverduecorp-l.actualoverduecorp),0) from loanback_status l where l.putoutno=lb.putoutno and l.payoffflag='0') as OverdueBalance,"
                            + " nvl(sum((ls.payoverduecorp-ls.actualoverduecorp)+(ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)+(ls.payamount1-ls.actualpayamount1)+(ls.payoutintefine-ls.actualoutintefine)+(ls.payinnerintefine-ls.actualinnerintefine)),0) as PayAum,"
                            + " nvl(sum(ls.payoverduecorp-ls.actualoverduecorp),0) as PayOverDuecorp,"
                            + " nvl(sum((ls.payinte-ls.actualinte)+(ls.payinnerinte-ls.actualinnerinte)+(ls.payoutinte-ls.actualoutinte)),0) as PayInte,"
                            + " nvl(sum(ls.payoutintefine-ls.actualoutintefine),0) as PayOutInteFine,"
                            + " nvl(sum(ls.payinnerintefine-ls.actualinnerintefine),0) as PayInnerInteFine,"
                            + " nvl(sum(ls.payamount1-ls.actualpayamount1),0) as PayAmount,"
                            + " (select salername from SALE_MANAGER where serialno=ba.OperateUserID) as OperateUserName,"
                            + " (select phone from SALE_MANAGER where serialno=ba.OperateUserID) as SalePhone, "
                            + " (select familyname from business_ind_rela where objectno=ba.serialno) as FamilyName,"
                            + " (select familyrelationship from business_ind_rela where objectno=ba.serialno) as FamilyRelationShip,"
                            + " (select familymobiletelephone from business_ind_rela where objectno=ba.serialno) as FamilyMobileTelephone,"
                            + " (select nofamilyname from business_ind_rela where objectno=ba.serialno) as NofamilyName,"
                            + " (select nofamilyrelationship from business_ind_rela where objectno=ba.serialno) as NoFamilyRelationShip,"
                            + " (select nofamilymobiletelephone from business_ind_rela where objectno=ba.serialno) as NoFamilyMobiletelePhone,  "
                            + " ba.OriginalPipeDoorID  as OriginalPipeDoorID,ba.CusName  as CusName "
                            + " from business_apply ba,ind_info ii,business_contract bc,business_putout bp,loan_balance lb,loanback_status ls "
                            + " where ba.customerid=ii.customerid and ba.serialno=bc.relativeserialno  "
                            + " and bc.serialno=bp.contractserialno  and bp.serialno=lb.putoutno and lb.putoutno=ls.putoutno  "
                            + " and ls.payoffflag='0' and ls.paydate<=? "
                            + " group by ba.inputorgid,ba.serialno,ba.businesstype,bp.customername,bp.serialno,"
                            + " lb.maturitydate,lb.executerate,lb.putoutdate,ii.certid,ii.sex,lb.businesssum,ba.OperateUserID,"
                            + " ii.FamilyAdd,ii.mobiletelephone,ii.FamilyTel,ii.WorkCorp,ii.WorkAdd,ii.Worktel,lb.normalbalance,lb.overduebalance,"
                            + " lb.deductaccno,bp.accountinbank,bp.gatheringname,lb.partnername,lb.putoutno,ba.OriginalPipeDoorID,ba.CusName "
                            + " order by bp.customername asc ";

            PreparedStatement ps1 = connection.prepareStatement(sql);
            // Binds the one placeholder, paydate <= deductDate; the same date is also concatenated
            // into the to_date call and must follow the yyyy/mm/dd form.
            ps1.setString(1, deductDate);
            ResultSet rs = ps1.executeQuery();
            while (rs.next()) {

                // A new serial number with prefix "RL" is drawn for every row from DBFunction,
                // keyed on this table and column.
                sSerialNo = DBFunction.getSerialNo(
                        "CollectionSystemImport_Report", "SerialNo", "RL", null);

                ps.setString(1, sSerialNo);
                ps.setInt(2, index++);
                ps.setString(3, lastDay);
                ps.setString(4, rs.getString("PayDate"));
                ps.setString(5, rs.getString("OrgName"));
                ps.setString(6, deductDate);
                ps.setString(7, rs.getString("baSerialNo"));
                ps.setString(8, rs.getString("BusinessType"));
                ps.setString(9, rs.getString("CustomerName"));
                ps.setString(10, rs.getString("MaturityDate"));
                ps.setString(11, rs.getString("ExecuteRate"));
                ps.setString(12, rs.getString("PutOutDate"));
                ps.setString(13, rs.getString("CertID"));
                ps.setString(14, rs.getString("Sex"));
                ps.setString(15, rs.getString("BusinessSum"));
                ps.setString(16, rs.getString("PayOverduecorpSum"));
                // Adding one counts the earliest due date itself as day 1, so a loan first due on
                // deductDate gets 1; a null Days reads as 0 and also gives 1.
                ps.setInt(17, rs.getInt("Days") + 1);
                ps.setString(18, rs.getString("OverdueBalance"));
                ps.setString(19, rs.getString("NormalBalance"));
                ps.setString(20, rs.getString("PayAum"));
                ps.setString(21, rs.getString("PayOverDuecorp"));
                ps.setString(22, rs.getString("PayInte"));
                ps.setString(23, rs.getString("PayOutInteFine"));
                ps.setString(24, rs.getString("PayInnerInteFine"));
                ps.setString(25, rs.getString("PayAmount"));
                ps.setString(26, rs.getString("DeductAccNo"));
                ps.setString(27, rs.getString("AccountRepayBank"));
                ps.setString(28, rs.getString("AccountName"));
                ps.setString(29, rs.getString("OperateUserName"));
                ps.setString(30, rs.getString("SalePhone"));
                ps.setString(31, rs.getString("FamilyAdd"));
                ps.setString(32, rs.getString("MobiletelePhone"));
                ps.setString(33, rs.getString("FamilyTel"));
                ps.setString(34, rs.getString("WorkCorp"));
                ps.setString(35, rs.getString("WorkAdd"));
                ps.setString(36, rs.getString("Worktel"));
                ps.setString(37, rs.getString("FamilyName"));
                ps.setString(38, rs.getString("FamilyRelationShip"));
                ps.setString(39, rs.getString("FamilyMobileTelephone"));
                ps.setString(40, rs.getString("NofamilyName"));
                ps.setString(41, rs.getString("NoFamilyRelationShip"));
                // Slots 18 and 19 map OverdueBalance to LOANBALANCE and NormalBalance to
                // NORMALBALANCE, as shown above.
                ps.setString(42, rs.getString("NoFamilyMobiletelePhone"));
                ps.setString(43, rs.getString("PartnerName"));
                ps.setString(44, rs.getString("PutOutNo"));
                ps.setString(45, rs.getString("OriginalPipeDoorID"));
                ps.setString(46, rs.getString("CusName"));

                ps.addBatch();

                dealNum++;

                // 批量提交
                if (dealNum >= commitNum) {
                    ps.executeBatch();
                    dealNum = 0;
                }
            }
            rs.close();
            // Sends the rows left below the threshold after the result set is closed; the batch is
            // empty if no loan qualified.
            ps.executeBatch();
            ps.close();
            ps1.close();

            logger.info("催收系统导入报表完成！");
            // Success is only reached after every batch has executed.
            unitStatus = 1;
            // 清理资源
            clearResource();
            return unitStatus;
        } catch (Exception e) {
            // 记录错误日志
            logger.error(e);
            e.printStackTrace();

            unitStatus = 2;
            // 清理资源
            clearResource();
            return unitStatus;
        }
    }
}
