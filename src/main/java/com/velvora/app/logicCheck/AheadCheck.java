/*
 * Validates an early-repayment change application against the configured CBAheadCheck items and
 * returns the items it flags. getLogicHashMap first runs init, which loads MainPool (the loan
 * balance joined with the change application, plus the pivoted change fields), BCPool (the
 * contract row) and CheckCode (the applicable check items, ordered by item number). It then moves
 * items whose numbers extend a four-character item into a sub-list keyed by that item. Each
 * remaining item is dispatched by reflection to the method named in ATTRIBUTE4, and each check
 * appends a CheckItem through add when its condition holds. The shared fields MainPool, BCPool,
 * sPutOutNo and sBusinessDate must be loaded by init before any check method runs.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.AmarInterpreter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提前还款申请校验
 */
public class AheadCheck extends LogicCheck {
    // 合同信息数据池
    public ASValuePool BCPool = null;

    // CBAheadCheck配置的item项
    public ArrayList<ASValuePool> CheckCode = null;

    // 审批意见池
    public ASValuePool OpinionPool = null;

    /**
     * Business date used by checkChangeDate; init first fills it from ploan_setup and then
     * overwrites it with SystemConfig's business date.
     */
    public String sBusinessDate = "";

    // 告警标识
    public boolean bAlarmOnly = false;
    /**
     * Loan number copied from MainPool's PUTOUTNO in init; the checks that query by loan read it
     * rather than MainPool.
     */
    private String sPutOutNo = "";

    /**
     * 数据池包含LOAN_BALANCE数据和LOAN_CHANGE中的ChangeDate，RelativeSerialNo，CorpType，AheadCorp，
     * AheadTerm，Poundage，BillNo字段，校验表为CBAheadCheck配置表
     */
    @Override
    protected void init(String sObjectType, String sObjectNo, Transaction Sqlca) throws Exception {
        // Kept on the instance because every check method and runMethod's interpreter run their
        // SQL through this transaction.
        this.Sqlca = Sqlca;
        String sSql = "";
        // PhaseNo limits the check items to those whose Attribute5 names the current phase, is
        // null or is All.
        String sPhaseNo = DataConvert.toString((String) this.getAttribute("PhaseNo"));
        String sPhaseTerm = DataConvert.toString((String) this.getAttribute("TaskNo"));

        // Provisional value only; the assignment at the end of init replaces it.
        String businessDate = Sqlca.getString("SELECT curdeductdate from ploan_setup");
        this.sBusinessDate = businessDate;

        // 获取数据池
        sSql = "  select LB.*,LCA.* from LOAN_BALANCE LB,LOAN_CHANGEAPPLY LCA where LCA.ObjectNo=LB.PutOutNo and LCA.ChangeSerialNo = '" + sObjectNo
                + "'";
        // One row joining the loan balance to the change application by loan number; a null pool
        // means the application has no matching loan and submission is refused.
        MainPool = this.createDataPool(sSql, Sqlca.conn);
        if (MainPool == null)
            throw new Exception("请先进行客户匹配，再提交！");// 未客户匹配不允许提交

        // The contract number, business type and occur type drive the contract lookup and the item
        // filter below.
        String sContractSerialNo = MainPool.getString("CONTRACTSERIALNO"); // 合同编号
        String sBusinessType = MainPool.getString("BUSINESSTYPE"); // 业务品种
        String sOccurType = MainPool.getString("OCCURTYPE"); // 发生类型
        sPutOutNo = MainPool.getString("PUTOUTNO");

        // 提前还款申请的变更信息
        sSql = " select LC.ChangeDate, " + " LC.RelativeSerialNo,LCA.DEDUCTACCNO as lcaDeductAccNo, "
                + " max(decode(LC.colname, 'BillKind', LC.newValue, '')) as BillKind, "
                + " getItemName('BillKind',max(decode(LC.colname, 'BillKind', LC.newValue, ''))) as BillKindName, "
                + " getItemName('CorpType1', max(decode(LC.colname, 'CorpType', LC.newValue, ''))) as CorpType, "
                + " max(decode(LC.colname, 'AheadCorp', LC.newValue, '')) as AheadCorp, "
                + " max(decode(LC.colname, 'AheadTerm', LC.newValue,'')) as AheadTerm, "
                + " max(decode(LC.colname, 'Poundage', LC.newValue, '')) as Poundage, "
                + " max(decode(LC.colname, 'BillNo', LC.newValue, '')) as BillNo "
                + " from Loan_Change  LC,LOAN_CHANGEAPPLY LCA" + " where LC.RelativeSerialNo = '" + sObjectNo
                + "' and LCA.CHANGESERIALNO=LC.RelativeSerialNo " + " group by  LC.ChangeDate,LC.RelativeSerialNo,LCA.DEDUCTACCNO";

        // The query pivots Loan_Change rows (one row per changed column, name in colname, value in
        // newValue) into a single row per application, each max(decode(...)) picking the newValue
        // of one column; merging it lets checks read BillKind, AheadCorp, AheadTerm, ChangeDate
        // and the others from MainPool.
        MainPool.uniteFromValuePool(createDataPool(sSql, Sqlca.conn));
        // 根据借据表中业务合同号，加载合同相关信息
        sSql = " select * from Business_Contract where serialno = '" + sContractSerialNo + "'";
        // Contract row; checks that need contract fields return without flagging when it is null.
        BCPool = createDataPool(sSql, Sqlca.conn);

        // 获取提前还款检查项目，按项目编号排序
        sSql = " select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE3,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY where CodeNo = 'CBAheadCheck' "
                + "and isInUse = '1' " // 且处于启用状态
                + " and (ItemDescribe like '%" + sBusinessType + "%' or ItemDescribe is null or ItemDescribe = 'All') "
                + // 且适用此业务的或者为All的
                " and (Attribute5 like '%" + sPhaseNo + "%' or Attribute5 is null or Attribute5 = 'All') "
                +
                // 且适用当前阶段的
                " and (ItemAttribute not like '%" + sBusinessType + "%' or ItemAttribute is null) " + // 且不排除此业务的
                " and (Attribute1 = 'All' or Attribute1 like '%" + sOccurType + "%' or Attribute1 is null) "
                + // 且此业务发生类型的
                " order by ItemNo";// 排序

        System.out.println("CheckCode=" + sSql);
        // Items must be enabled, apply to this business type, phase and occur type, and not
        // exclude the business type; ordering by ItemNo puts each four-character item directly
        // before the longer numbers that start with it, which the grouping loop in getLogicHashMap
        // relies on.
        CheckCode = this.createDataSet(sSql, Sqlca.conn);
        // Later checks such as checkChangeDate compare against this value, not the deduct date
        // read earlier.
        this.sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);

    }

    /**
     * Each call re-runs init and starts a fresh Result list, so pools and item names loaded by a
     * previous call are discarded.
     */
    @Override
    @SuppressWarnings("unchecked")
	public ArrayList<ICheckItem> getLogicHashMap(String sObjectType, String sObjectNo, Transaction Sqlca) throws Exception {
        ArrayList<ASValuePool> temppool = null;
        init(sObjectType, sObjectNo, Sqlca);
        Result = new ArrayList<ICheckItem>();
        // Maps a four-character item number to the sub-items that belong to it; those sub-items
        // are handled only by the grouped check method.
        HashMap<String, ArrayList<ASValuePool>> sGroupedClauseID = new HashMap<String, ArrayList<ASValuePool>>(); // 定义需要组合判断的所有前缀编号

        // 处理需要组合判断前缀编号
        for (int i = 0; i < CheckCode.size(); i++) {
            // 编号为4位时，以其为前缀的后续编号归为一组，组内校验方法相同
            if (CheckCode.get(i).getString("ITEMNO").length() == 4) {
                // Example: with items 0010, 001001, 001002, 0020, both sub-items are removed and
                // stored under 0010, leaving 0010, 0020. Removing index j shifts the next item
                // into j, so j is left unchanged and the loop keeps testing the same position
                // until an item with another prefix appears.
                temppool = new ArrayList<ASValuePool>();
                int j = i + 1;
                while (j < CheckCode.size() && CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim())) {
                    temppool.add(CheckCode.get(j));
                    // 将需要组合的数据行从CheckCode中移除
                    CheckCode.remove(j);
                    j--;
                    j++;
                }

                // A four-character item with no following sub-items stays ungrouped and is
                // dispatched as a single check.
                if (temppool.size() > 0) {
                    sGroupedClauseID.put(CheckCode.get(i).getString("ITEMNO"), temppool);
                }
            }
        }

        // 执行校验
        Class clsLact = this.getClass(); // 获取当前实例的类，主要是为了后面使用反射机制
        for (ASValuePool cc : CheckCode) {
            try {
                // An item runs only when ATTRIBUTE4 names something and none of the
                // comma-separated item numbers in RELATIVECODE is already in Result, so an earlier
                // flagged item can suppress later related checks.
                if (!cc.getString("ATTRIBUTE4").trim().equals("") && !isExist(Result, cc.getString("RELATIVECODE"))) {

                    if (cc.getString("ATTRIBUTE4").trim().startsWith("!")) {// 配置表中以!开头的由runMethod解释执行

                        // ATTRIBUTE4 values starting with ! are scripts, and runMethod evaluates
                        // them itself.
                        Method mRun = clsLact.getMethod("runMethod", new Class[] { ArrayList.class, ASValuePool.class });
                        mRun.invoke(this, new Object[] { Result, cc });

                    } else if (sGroupedClauseID.get(cc.getString("ITEMNO")) == null) { // 非组合校验
                        // Single checks receive the result list and their own item pool.
                        Method mRun = clsLact.getMethod(cc.getString("ATTRIBUTE4").trim(), new Class[] { ArrayList.class, ASValuePool.class });
                        mRun.invoke(this, new Object[] { Result, cc });
                    } else {

                        // Grouped checks receive the whole sub-item list and choose which
                        // sub-items to add by clause number.
                        Method mRun = clsLact.getMethod(cc.getString("ATTRIBUTE4").trim(), new Class[] { ArrayList.class, ArrayList.class });
                        mRun.invoke(this, new Object[] { Result, sGroupedClauseID.get(cc.getString("ITEMNO")) });
                    }
                }
                // Items numbered with a single character are added every time, whether or not a
                // method ran.
                if (cc.getString("ITEMNO").length() == 1) {
                    add(Result, cc);
                }
            } catch (Exception e) {
                // Any failure, including exceptions thrown inside a reflected check, stops the
                // whole validation and is reported with the item number and name; the original
                // stack trace is only printed.
                e.printStackTrace();
                throw new Exception("在执行校验" + cc.getString("ITEMNO") + " " + cc.getString("ITEMNAME") + "时出错！");
            }
        }
        // Holds one entry per flagged item, in CheckCode order, with grouped sub-items inserted
        // where their group's method ran.
        return Result;
    }

    /**
     * Builds the CheckItem from the item number, the item name and the type taken from ATTRIBUTE2.
     */
    @Override
    protected void add(ArrayList<ICheckItem> Result, ASValuePool CC) throws Exception {
        String sAlarmFlag = CC.getString("ATTRIBUTE3");
        // In alarm-only mode, an item whose ATTRIBUTE3 is null or empty is downgraded to Alarm;
        // otherwise ATTRIBUTE2 is kept. The flag starts as false and nothing in this class sets
        // it.
        if (this.bAlarmOnly) {
            if ((sAlarmFlag == null) || (sAlarmFlag.equals("")))
                Result.add(new CheckItem(CC.getString("ITEMNO"), CC.getString("ITEMNAME"), "Alarm"));
            else {
                Result.add(new CheckItem(CC.getString("ITEMNO"), CC.getString("ITEMNAME"), CC.getString("ATTRIBUTE2")));
            }
        } else
            Result.add(new CheckItem(CC.getString("ITEMNO"), CC.getString("ITEMNAME"), CC.getString("ATTRIBUTE2")));
    }

    /**
     * Adds each sub-item whose trimmed ATTRIBUTE4 equals a collected clause number; e.g. clauses 1
     * and 4 add the sub-items configured as 1 and 4. A clause number listed twice adds its
     * sub-item twice.
     */
    @Override
    protected void add(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> CC, ArrayList<String> clauseNo) throws Exception {
        for (int i = 0; i < CC.size(); i++) {
            for (int k = 0; k < clauseNo.size(); k++) {
                if ((CC.get(i).getString("ATTRIBUTE4")).trim().equals(
                        clauseNo.get(k))) {
                    add(Result, CC.get(i));
                }
            }
        }
    }

    /**
     * 用解释器执行配置的脚本，结果不含TRUE时记录校验项
     */
    public void runMethod(ArrayList<ICheckItem> Result, ASValuePool CC)
            throws Exception {
        // The script has the form !name(arg,arg); arguments starting with # are replaced by
        // MainPool values before the interpreter evaluates it.
        AmarInterpreter aI = new AmarInterpreter();
        String sScriptString = CC.getString("ATTRIBUTE4").trim();
        // Only the first ( and first ) are used, so a parameter list may not contain nested
        // parentheses.
        int iBegin = sScriptString.indexOf("(");
        int iEnd = sScriptString.indexOf(")");
        System.out.println("iBegin=" + iBegin + " iEnd = " + iEnd + " length="
                + sScriptString.length() + "  "
                + sScriptString.substring(iBegin + 1, iEnd));
        // Rejects a script whose ) comes before ( or that has anything after the first ), so the
        // parameter list must end the script.
        if ((iEnd < iBegin) || (iEnd + 1 < sScriptString.length()))
            throw new Exception("方法配置出错，请重新配置！");

        String sParam = sScriptString.substring(iBegin + 1, iEnd);
        // Parameters are split on commas and are not trimmed, so a #name must sit directly after
        // the comma to be recognised.
        String[] params = StringFunction.toStringArray(sParam, ",");

        System.out.println("方法替换前：" + sScriptString);

        // Each #name parameter is swapped for MainPool's value under that name; e.g. #BUSINESSTYPE
        // becomes the loan's business type code.
        for (int m = 0; m < params.length; m++) {
            if (params[m] == null)
                throw new Exception("方法参数不能为空！");
            else if (params[m].startsWith("#"))
                sParam = StringFunction.replace(sParam, params[m], MainPool
                        .getString(params[m].substring(1).trim()));
        }
        // Puts the substituted parameter list back in place of the original one.
        sScriptString = StringFunction.replace(sScriptString, sScriptString
                .substring(iBegin + 1, iEnd), sParam);
        System.out.println("方法替换后：" + sScriptString);
        // A null result is treated as an empty string, which counts as a failed check.
        String sResult = aI.explain(this.Sqlca, sScriptString).toStringValue();
        if (sResult == null)
            sResult = "";
        System.out.println("运行结果：" + sResult);
        // The check passes when the result contains TRUE in any letter case; every other result,
        // including an empty one, flags the item.
        if (!(sResult.toUpperCase()).contains("TRUE")) {
            add(Result, CC);
        }
    }

    /**
     * Returns true when any existing entry's CheckNo equals one of the comma-separated numbers in
     * CheckNo1; a null or empty list returns false. Entries are not trimmed, and each Result entry
     * is cast to CheckItem, which is the only type add puts there.
     */
    protected boolean isExist(ArrayList<ICheckItem> Result, String CheckNo1)
            throws Exception {
        boolean rtBool = false;
        String[] rtArray = null;
        String tempNo = null;
        if (CheckNo1 != null && !CheckNo1.equals("")) {
            rtArray = CheckNo1.split(",");
            for (int i = 0; i < Result.size(); i++) {
                CheckItem tempCheck = (CheckItem) Result.get(i);
                tempNo = tempCheck.CheckNo;
                for (int m = 0; m < rtArray.length; m++) {
                    if (tempNo.equals(rtArray[m])) {
                        return true;
                    }
                }
            }
        }
        return rtBool;
    }

    /**
     * 用款后3个月内申请且自动提交标志为0时记录校验项
     */
    public void newCheck(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        // init throws when MainPool is null, so this guard matters only when the method is called
        // outside getLogicHashMap.
        if (this.MainPool == null)
            return;
        String sPutOutDate = MainPool.getString("PUTOUTDATE"); // 用款日期
        String sAutoSubmitFlag = MainPool.getString("AUTOSUBMITFLAG"); // 自动提交标志
        String sChangeDate = MainPool.getString("ChangeDate"); // 申请日期
        // The put-out date shifted forward by three months using DateTools' M unit.
        String sRelaDate = DateTools.getRelativeDate(sPutOutDate, "M", 3);

        // Dates are compared as strings, which orders them correctly only when both use the same
        // fixed-width format; an application on or before the three-month mark with auto-submit
        // flag 0 is flagged.
        if (sChangeDate.compareTo(sRelaDate) <= 0
                && "0".equals(sAutoSubmitFlag)) {
            add(ResultNew, CC);
            return;
        }
    }

    public void checkTerm(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        String sBusinessKind = DataConvert.toString(MainPool
                .getString("BUSINESSKIND")); // 业务种类
        String businessType = DataConvert.toString(MainPool
                .getString("BUSINESSTYPE")); // 业务品种

        // Syndicated loans (SWPM) are exempt from the term check.
        if ("SWPM".equals(sBusinessKind)) {// 银团业务不做此校验
            return;
        }

        // 1200开头的业务品种不做此校验
        if (businessType.startsWith("1200")) {
            return;
        }

        String sExeInfo = "";
        int i = 0;
        String billKind = DataConvert.toString(MainPool.getString("BillKind")); // 提前还款类型
        // 解析一个提前还款期数
        int term = DataConvert.toInt(MainPool.getString("AheadTerm"));
        // BillKind 11 is partial repayment; a term from 1 to 23 is flagged, e.g. 12 is flagged
        // while 24 and 0 pass.
        if ("11".equals(billKind) && term < 24 && term > 0) {
            add(ResultNew, CC);
            return;
        }
    }

    public void checkAhead(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        // 解析提前还款类型
        String billKind = DataConvert.toString(MainPool.getString("BillKind"));
        // 如果是部提校验
        if ("11".equals(billKind)) {
            // Flags every partial-repayment application (BillKind 11); the result's type then
            // comes from the item's ATTRIBUTE2.
            add(ResultNew, CC);
        }
    }

    /**
     * 本月内还款次数达到配置的上限时记录校验项
     */
    public void checkAheadPaymentLimit(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        String businessType = MainPool.getString("BUSINESSTYPE");
        // Counts posted repayment bills of types 21, 23 and 24 for this loan whose AccDate shares
        // its first seven characters with the current deduct date, which the code treats as this
        // month.
        int limit = DataConvert.toInt(Sqlca
                .getString("select count(*) from back_bill bb where bb.billtype in('21','23','24') and bb.billstatus = '1' and substr(bb.AccDate,0,7) = substr((select ploan_setup.curdeductdate from ploan_setup), 0, 7) and bb.putoutno = '"
                        + this.sPutOutNo + "'")); // 查询本月内还款次数
        // 获取本月还款次数限制
        String sAllowed = Sqlca
                        .getString("select Attribute3 from code_library where codeno = 'PutoutOrPaymentNumberLimit' and Attribute2 = '"
                                + businessType + "' and isinuse = '1'");
        // The limit comes from PutoutOrPaymentNumberLimit keyed by business type in Attribute2;
        // with no configured limit nothing is flagged.
        if (sAllowed == null || "".equals(sAllowed.trim()))
            return; // 未配置次数限制时不做此校验
        int allowed = DataConvert.toInt(sAllowed);
        // Flags once the count reaches the limit, e.g. a limit of 2 with 2 existing repayments
        // blocks another.
        if (limit >= allowed) {
            add(ResultNew, CC);
            return;
        }
    }

    public void checkAhead1(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        if (this.BCPool == null)
            return;
        String billKind = DataConvert.toString(MainPool.getString("BillKind"));
        String sPutOutNo = MainPool.getString("PutOutNo"); // 借据编号
        String sBCPayType = BCPool.getString("PayType"); // 还款方式

        // 如果是提前还款校验
        if ("11".equals(billKind)) {
            // Same rule as checkAhead, except that it also needs the contract row and returns
            // without flagging when the contract is missing.
            add(ResultNew, CC);
        }
    }

    public void checkAhead2(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        String sPutOutNo = MainPool.getString("PutOutNo");
        LoanBalance lb = new LoanBalance();
        // The LoanBalance object feeds the repayment schedule engine used below to step forward
        // through repayment dates.
        lb.SetLoanBalance(sPutOutNo, Sqlca.conn);

        String sNextPayDate = MainPool.getString("NextPayDate");
        String sChangeDate = MainPool.getString("ChangeDate");
        // Flags an application dated exactly on the next repayment date; one dated earlier passes.
        if (sChangeDate.equals(sNextPayDate))
            add(ResultNew, CC);
        else if (sChangeDate.compareTo(sNextPayDate) < 0) {
            return;
        } else if (sChangeDate.compareTo(sNextPayDate) > 0) {
            // 推算申请日期所在的还款日
            while (sChangeDate.compareTo(sNextPayDate) > 0) {
                // Treats the current repayment date as already settled and asks the loan's
                // repayment-type engine for the following one, repeating until that date reaches
                // or passes the application date.
                lb.setLastInteDate(sNextPayDate);
                sNextPayDate = RepayTypeConfig.getRepaymentType(lb
                        .getReturnType()).getRepayScheduleEngine().calNextPayDate(lb);
            }
            // After the loop the date is on or after the application date; only an exact match
            // flags the item.
            if (sChangeDate.equals(sNextPayDate))
                add(ResultNew, CC);
        }
    }

    public void checkAheadCorp(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        double sAheadCorp = DataConvert.toDouble(MainPool.getString("AHEADCORP"));
        // A repayment principal of zero or less is flagged.
        if (sAheadCorp <= 0.0D) {
            add(ResultNew, CC);
            return;
        }
    }

    public void checkChangeDate(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        String sChangeDate = MainPool.getString("CHANGEDATE"); // 申请日期
        String sBillKind = MainPool.getString("APPROVEOPINION"); // 审批意见

        // An application dated before the business date is flagged unless the approval opinion,
        // read here into sBillKind, is 020.
        if ((sChangeDate.compareTo(this.sBusinessDate) < 0)&& (!"020".equals(sBillKind))) { // 申请日期早于业务日期
        	// 审批意见为020时不做此校验
            add(ResultNew, CC);
        }
    }

    public void checkChangeDate1(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        String sChangeDate = MainPool.getString("CHANGEDATE"); // 申请日期
        String sMaturityDate = MainPool.getString("MATURITYDATE"); // 到期日期
        // Flags an application dated on or after the maturity date.
        if (sMaturityDate.compareTo(sChangeDate) <= 0) {
            add(ResultNew, CC);
        }
    }

    public void checkChangeDate2(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        String sChangeDate = MainPool.getString("CHANGEDATE"); // 申请日期
        String sPutOutDate = MainPool.getString("PUTOUTDATE");
        // Flags an application dated on or before the put-out date, so it must fall strictly after
        // disbursement.
        if (sPutOutDate.compareTo(sChangeDate) >= 0) {
            add(ResultNew, CC);
        }
    }

    public void checkChangeDate3(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        String sChangeDate = MainPool.getString("CHANGEDATE");
        String sNextPayDate = MainPool.getString("NEXTPAYDATE");

        // Flags when the next repayment date lies strictly before the application date.
        if (sNextPayDate.compareTo(sChangeDate) < 0) {
            add(ResultNew, CC);
        }
    }

    public void checkAutoSubmitFlag(ArrayList<ICheckItem> ResultNew,
            ASValuePool CC) throws Exception {
        if (this.MainPool == null)
            return;
        String sAutoSubmitFlag = MainPool.getString("AUTOSUBMITFLAG");
        String sAutoSubmitReason = MainPool.getString("AUTOSUBMITREASON");
        // 自动提交标志为1且未填写原因时记录校验项
        if ("1".equals(sAutoSubmitFlag) && "".equals(sAutoSubmitReason)) {
            add(ResultNew, CC);
        }
    }

    public void checkBoad(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        if (this.BCPool == null)
            return;
        String sBCSchemeNo = BCPool.getString("SchemeNo"); // 封包方案
        String billKind = DataConvert.toString(MainPool.getString("BillKind"));// 提前还款类型
        // Flags a partial repayment on a contract whose SchemeNo is 002.
        if ("11".equals(billKind) && "002".equals(sBCSchemeNo)) {
            add(ResultNew, CC);
        }
    }

    public void checkloanBalance1(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        if (this.BCPool == null)
            return;
        // 合同编号,提前还款类型
        String sBCSerialNo = BCPool.getString("SERIALNO");
        String billKind = DataConvert.toString(MainPool.getString("BillKind"));// 提前还款类型

        // Looks for an unfinished contract that names this contract in LoanRelaContractNo.
        String sSql = " select 'X' from Business_Contract where LoanRelaContractNo = '"
                + sBCSerialNo + "' and FinishDate is null  ";
        ASResultSet rs = Sqlca.getASResultSet(sSql);
        // The lookup runs first, and the item is flagged only when such a contract exists and the
        // application is a full repayment (BillKind 10).
        if ((rs.next()) && ("10".equals(billKind))) {
            add(ResultNew, CC);
        }
        rs.close();
    }

    public void checkloanBalance3(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        if (this.BCPool == null)
            return;
        String sBCSerialNo = BCPool.getString("SERIALNO");
        String billKind = DataConvert.toString(MainPool.getString("BillKind"));

        // Same rule as checkloanBalance1, but the link is through nRelativeContractNo.
        String sSql = " select 'X' from Business_Contract where nRelativeContractNo = '"
                + sBCSerialNo + "' and FinishDate is null  ";
        ASResultSet rs = Sqlca.getASResultSet(sSql);
        if ((rs.next()) && ("10".equals(billKind))) {
            add(ResultNew, CC);
        }
        rs.close();
    }

    /**
     * Grouped check; clause 1 is a minimum amount, 2 and 3 are minimum days since put-out for full
     * and partial repayment, and 4 is any overdue amount.
     */
    public void checkloanBalance2(ArrayList<ICheckItem> Result, ArrayList<ASValuePool> CC)
            throws Exception {

        String sPutOutNo = MainPool.getString("PutOutNo");
        LoanBalance lb = new LoanBalance();
        lb.SetLoanBalance(sPutOutNo, Sqlca.conn);

        String sCorpType = MainPool.getString("CorpType"); // 提前还款类型
        // ，1-部分,0-全部
        double sAheadCorp = DataConvert.toDouble(MainPool.getString("aheadCorp"));
        String sChangeDate = MainPool.getString("ChangeDate");
        String sBillKind = MainPool.getString("BillKind"); // 申请类型
        // For CorpType 0, interest for the application date is added to the amount, rounded to two
        // decimals, before the minimum-amount test.
        if (sCorpType.equals("0")) // 全提要加上此日应还利息
            sAheadCorp += NumberTools.round(CalInterest.getInterest(lb,
                    sCorpType, sAheadCorp, sChangeDate), 2);

        String sBusinessType = lb.getBusinessType(); // 业务品种

        // 根据合同找业务品种，1160050按合同上的品种取定义
        String sBusinessTypeNew = Sqlca
                .getString("select BusinessType from Business_Contract where SerialNo = '"
                        + lb.getContractSerialNo() + "'");

        // The contract's business type replaces the loan's only when it is 1160050, so that
        // product's definition is used.
        if ("1160050".equals(sBusinessTypeNew)) {
            sBusinessType = "1160050";
        }

        HashMap hash = BusinessTypeConfig.getBusinessDefineHashMap(
                sBusinessType, lb.getOrgID());
        double sAHEADPAYMINBALANCE = 0;// 最低提前还款金额为
        int sAHEADPAYDAYS = 0;// 允许产生提前还款申请的时间为
        int sPARTAHEADPAYDAYS = 0;// 允许产生部分提前还款的时间为
        // A missing key leaves its threshold at zero, so clause 2 or 3 cannot trigger for a
        // non-negative day count, and clause 1 triggers only for a negative amount.
        if (hash != null) {
            if (hash.get("AHEADPAYMINBALANCE") != null)
                sAHEADPAYMINBALANCE = Double.parseDouble((String) hash
                        .get("AHEADPAYMINBALANCE"));
            if (hash.get("PARTAHEADPAYDAYS") != null) {
                sPARTAHEADPAYDAYS = Integer.parseInt((String) hash
                        .get("PARTAHEADPAYDAYS"));
            }
            if (hash.get("ALLAHEADPAYDAYS") != null) {
                sAHEADPAYDAYS = Integer.parseInt((String) hash
                        .get("ALLAHEADPAYDAYS"));
            }
        }

        ArrayList<String> clauseNo = new ArrayList<String>();// 根据条件存放控制编号的数组

        // Days from put-out to the application date, compared with the configured day limits.
        int days = DateTools.getDays(lb.getPutOutDate(), sChangeDate);
        // 最低提前还款金额判断
        if (NumberTools.round(sAheadCorp, 2) < NumberTools.round(
                sAHEADPAYMINBALANCE, 2)) {
            // Example: minimum 5000 and amount 3000 gives clause 1.
            clauseNo.add("1");
        }

        // 全部提前还款的时间控制
        if (sBillKind.equals("10") && days < sAHEADPAYDAYS && !"SWPM".equals(lb.getBusinessKind())) {
            // Example: BillKind 10, 20 days since put-out and a limit of 30 gives clause 2;
            // syndicated loans are exempt.
            clauseNo.add("2");
        }
        // 部分提前还款的时间控制
        if (sBillKind.equals("11") && days < sPARTAHEADPAYDAYS && !"SWPM".equals(lb.getBusinessKind())) {
            clauseNo.add("3");
        }
        // 判断逾期金额
        if ((lb.getOverDueBalance() + lb.getPayInte() + lb.getPayInnerInte()
                + lb.getPayOutInte() + lb.getPayInnerInteFine() + lb
                .getPayOutInteFine()) > 0) {
            clauseNo.add("4");
        }

        for (int k = 0; k < CC.size(); k++) {
            ASValuePool cc1 = CC.get(k);
            // 在弹出框内动态展示金额和天数
            if (cc1.getString("ATTRIBUTE4").equals("1")) {
                cc1.setAttribute("ITEMNAME", cc1.getString("ITEMNAME") + "："
                        + sAHEADPAYMINBALANCE + "(元)!");
            }
            if (cc1.getString("ATTRIBUTE4").equals("2")) {
                cc1.setAttribute("ITEMNAME", cc1.getString("ITEMNAME") + "："
                        + sAHEADPAYDAYS + "(天)！");
            }
            if (cc1.getString("ATTRIBUTE4").equals("3")) {
                cc1.setAttribute("ITEMNAME", cc1.getString("ITEMNAME") + "："
                        + sPARTAHEADPAYDAYS + "(天)！");
            }
        }
        // Only sub-items whose ATTRIBUTE4 matches a collected clause are added.
        add(Result, CC, clauseNo);
    }

    public void checkBalanceAcc(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        // Flags when no account is configured for the loan's organisation and currency under the
        // fixed subject and type codes.
        LoanBalance lb = new LoanBalance();
        try {
            lb.SetLoanBalance(sPutOutNo, Sqlca.conn);
            if (lb != null) {
                String sAccountNo = OrgInfoConfig.getAccountNo(lb.getOrgID(),
                        "1330104", lb.getCurrency(), "40");
                if (sAccountNo == null) {
                    add(ResultNew, CC);
                }
            }
        } catch (Exception e) {
            // Any failure while loading the loan or looking up the account also flags the item,
            // and the exception is printed rather than rethrown.
            add(ResultNew, CC);
            e.printStackTrace();
        }
    }

    /**
     * 检查当前所申请日期是否在相应品种定义提前还款日期之前
     */
    public void checkPartAheadPayDays(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        LoanBalance lb = new LoanBalance();
        lb.SetLoanBalance(sPutOutNo, Sqlca.conn);
        if (lb != null) {
            // Only syndicated loans (SWPM) are checked, against the PARTAHEADPAYDAYS value in
            // their business-type definition.
            if ("SWPM".equals(lb.getBusinessKind())) {// 对银团的部提进行控制
                HashMap bdh = BusinessTypeConfig.getBusinessDefineHashMap(lb
                        .getBusinessType(), lb.getOrgID());
                int partAheadPayDays = DataConvert.toInt((String) bdh
                        .get("PARTAHEADPAYDAYS"));// 取得银团提前还款天数
                String putOutDate = lb.getPutOutDate();// 贷款投放日期
                String changeDate = DataConvert.toString(MainPool
                        .getString("ChangeDate"));// 提前还款申请日期
                // Either date not being exactly ten characters skips the check without flagging.
                if (putOutDate == null || putOutDate.length() != 10)
                    return;
                if (changeDate == null || changeDate.length() != 10)
                    return;
                // Example: a limit of 90 days with 60 days since put-out flags the item.
                if (DateTools.getDays(putOutDate, changeDate) < partAheadPayDays) {// 若提前还款申请日期小于设定的日期不允许申请
                    add(ResultNew, CC);
                }
            }
        }
    }

    /**
     * 提前还款方案校验
     */
    public void checkBusinessTypeForSchemeNo(ArrayList<ICheckItem> Result,
            ArrayList<ASValuePool> CC) throws Exception {
        ArrayList<String> clauseNo = new ArrayList<String>(); // 根据条件存放控制编号的数组
        // The scheme number is stored as a type-100 change row for this loan and this application
        // under the SchemeNo column.
        String sObjectNo = MainPool.getString("ChangeSerialNo");
        String sceSql = "SELECT NEWVALUE FROM LOAN_CHANGE WHERE CHANGETYPE = '100' AND OBJECTTYPE = 'LoanBalance' "
                + " AND OBJECTNO = '"
                + this.sPutOutNo
                + "' AND RELATIVESERIALNO = '"
                + sObjectNo
                + "'"
                + " AND COLNAME='SchemeNo'";
        String sSchemeNo = DataConvert.toString(Sqlca.getString(sceSql)); // 方案编号
        String sChangeDate = this.MainPool.getString("ChangeDate"); // 申请日期
        String sPutOutDate = this.MainPool.getString("PUTOUTDATE");
        String sBusinessType = this.MainPool.getString("BUSINESSTYPE"); // 业务品种

        // With no scheme chosen, no clause is collected and nothing from the group is added.
        if (!"".equals(sSchemeNo)) {

            // 业务品种不适用方案
            String sKindSql = "select relativecode FROM code_library WHERE codeno='AheadReturnSchemeNo_BusinessType' AND isinuse='1' AND itemno='1'";
            String sKindValue = Sqlca.getString(sKindSql);
            // Each list in AheadReturnSchemeNo_BusinessType is searched for @type@, so every code
            // in it must be wrapped by @ on both sides; a type missing from item 1 gives clause 1
            // and skips every other scheme test.
            if (sKindValue.indexOf("@" + sBusinessType + "@") == -1) {
                clauseNo.add("1");
            } else {
                // 方案手续费率
                String sPundRateSql = "select POUNDAGERATE from AHEADRETURN_SCHEMENO where SERIALNO='"
                        + sSchemeNo + "'";
                String sPoundageRate = DataConvert.toString(Sqlca
                        .getString(sPundRateSql)); // 手续费
                // The rate is compared as text, so only exactly 0 uses list 2 (clause 2); any
                // other text, including 0.00, uses list 3 (clause 5).
                if ("0".equals(sPoundageRate)) {
                    sKindSql = "select relativecode FROM code_library WHERE codeno='AheadReturnSchemeNo_BusinessType' AND isinuse='1' AND itemno='2'";
                    sKindValue = Sqlca.getString(sKindSql);
                    if (sKindValue.indexOf("@" + sBusinessType + "@") == -1) {// 适用品种
                        clauseNo.add("2");
                    }
                } else {
                    sKindSql = "select relativecode FROM code_library WHERE codeno='AheadReturnSchemeNo_BusinessType' AND isinuse='1' AND itemno='3'";
                    sKindValue = Sqlca.getString(sKindSql);
                    if (sKindValue.indexOf("@" + sBusinessType + "@") == -1) {// 适用品种
                        clauseNo.add("5");
                    }
                }
                // 方案期限
                double tempDate = DataConvert
                        .toDouble(Sqlca
                                .getString(" select round(months_between(to_date('"
                                        + sChangeDate
                                        + "','YYYY/MM/DD'),to_date('"
                                        + sPutOutDate
                                        + "','YYYY/MM/DD')),2) FROM DUAL "));// 投放至申请时间相差月数

                String sTermAttribute = Sqlca
                        .getString("select term from AHEADRETURN_SCHEMENO where SERIALNO='"
                                + sSchemeNo + "'");
                String sPeriodSql = "select attribute1, attribute2 FROM code_library WHERE codeno='AheadReturnSchemeNo_Term' AND isinuse='1' AND itemno='"
                        + sTermAttribute + "'";
                ASResultSet rs = Sqlca.getResultSet(sPeriodSql);
                String sCodeTerm1 = "", sCodeTerm2 = "";// 方案期限下限、上限
                if (rs.next()) {
                    sCodeTerm1 = DataConvert.toString(rs
                            .getString("attribute1"));
                    sCodeTerm2 = DataConvert.toString(rs
                            .getString("attribute2"));
                    if ("".equals(sCodeTerm1))
                        sCodeTerm1 = "0";
                    if ("".equals(sCodeTerm2))
                        sCodeTerm2 = Integer.toString(Integer.MAX_VALUE);
                    // The lower bound is inclusive and the upper exclusive, and blanks become 0
                    // and Integer.MAX_VALUE; e.g. a range of 12 to 36 accepts 24.5 and gives
                    // clause 3 for 36. If the term has no row, no clause is added.
                    if (tempDate >= Integer.valueOf(sCodeTerm1)
                            && tempDate < Integer.valueOf(sCodeTerm2)) {

                    } else {

                        clauseNo.add("3");
                    }
                }
                rs.close();

                // 申请日期须为当前业务日期
                String businessDate = SystemConfig
                        .getBusinessDate(Sqlca.conn);
                // Clause 4 when the application date is not the current business date.
                if (!businessDate.equals(sChangeDate)) {
                    clauseNo.add("4");
                }
                // 适用于“部提/全提”
                sKindSql = "select relativecode FROM code_library WHERE codeno='AheadReturnSchemeNo_BusinessType' AND isinuse='1' AND itemno='4'";
                sKindValue = Sqlca.getString(sKindSql);
                // Business types in list 4 always get clause 7, and also clause 6 when no more
                // than 24 months have passed.
                if (sKindValue.indexOf("@" + sBusinessType + "@") != -1) {
                    if (tempDate <= 24) {
                        clauseNo.add("6");
                    }
                    clauseNo.add("7");
                }

                // 金额超过方案企业限额

                double sOverLoanSum = DataConvert.toDouble(Sqlca
                        .getString("SELECT NEWVALUE FROM LOAN_CHANGE WHERE CHANGETYPE = '100' AND OBJECTTYPE = 'LoanBalance' "
                                + " AND OBJECTNO = '"
                                + sPutOutNo
                                + "' AND RELATIVESERIALNO = '"
                                + sObjectNo
                                + "'"
                                + " AND COLNAME='OverLoanSum'"));// 未提企业额度设置

                // Any positive OverLoanSum recorded on the application gives clause 8.
                if (sOverLoanSum > 0) {

                    clauseNo.add("8");

                }

            }

        }

        this.add(Result, CC, clauseNo);
    }

    /**
     * 还款后结清的校验
     */
    public void checkIsFinishAfterReturn(ArrayList<ICheckItem> Result,
            ArrayList<ASValuePool> CC) throws Exception {
        ArrayList<String> clauseNo = new ArrayList<String>(); // 根据条件存放控制编号的数组

        String sCONTRACTSERIALNO = this.MainPool
                .getString("CONTRACTSERIALNO");// 对应合同
        String sObjectNo = MainPool.getString("ChangeSerialNo");// 申请流水号
        String sceSql = "SELECT NEWVALUE FROM LOAN_CHANGE WHERE CHANGETYPE = '100' AND OBJECTTYPE = 'LoanBalance' "
                + " AND OBJECTNO = '"
                + this.sPutOutNo
                + "' AND RELATIVESERIALNO = '"
                + sObjectNo
                + "'"
                + " AND COLNAME='IsFinish'";
        // The IsFinish choice is read from the application's type-100 change rows; only the value
        // 1 triggers the clauses below.
        String sIsFinish = DataConvert.toString(Sqlca.getString(sceSql));

        if ("1".equals(sIsFinish)) {

            // Clause 1 is added whenever settlement is requested, and clause 2 when the repayment
            // is partial.
            clauseNo.add("1");

            String sBillKind = DataConvert.toString(MainPool
                    .getString("BillKind"));
            String sBizKind = DataConvert.toString(MainPool
                    .getString("BUSINESSKIND"));

            if ("11".equals(sBillKind)) {

                clauseNo.add("2");
            }

            // 同合同下其他未结清借据数
            String sIsCloseSQL = " select count(PutOutNo) as icount from Loan_Balance " + " where ContractSerialNo = '"
                    + sCONTRACTSERIALNO + "' " + " and FinishDate is null" + " and PutOutNo <> '" + this.sPutOutNo + "'"; // 不是本笔
            // For RCPM business, a contract whose CYCLEFLAG is not 1 gives clause 4.
            if (sBizKind.equals("RCPM")) {
                String sIsCycle = Sqlca
                        .getString("SELECT CYCLEFLAG FROM business_contract WHERE serialno='"
                                + sCONTRACTSERIALNO + "'");// 是否循环

                if (!DataConvert.toString(sIsCycle).equals("1")) {

                    clauseNo.add("4");
                }

            } else if (sBizKind.equals("SWPM")) {

                String sPutOutType = Sqlca
                        .getString("SELECT putouttype FROM business_putout WHERE serialno='"
                                + this.sPutOutNo + "'");// 借据类型

                // For syndicated business, a put-out type other than 050 gives clause 4.
                if (!"050".equals(DataConvert.toString(sPutOutType))) {
                    clauseNo.add("4");
                }

                String sRelativeCreditNo = Sqlca
                        .getString("SELECT BC.RelativeCreditNo FROM Business_Contract BC WHERE BC.SerialNo='"
                                + sCONTRACTSERIALNO + "'"); // 银团额度

                // For syndicated business, the count is widened to every contract sharing the same
                // RelativeCreditNo.
                sIsCloseSQL = " select count(PutOutNo) as icount from Loan_Balance "
                        + " where ContractSerialNo in (Select SerialNo From Business_Contract Where RelativeCreditNo = '"
                        + sRelativeCreditNo + "')" + " and FinishDate is null" + " and PutOutNo <> '" + this.sPutOutNo + "'";

            }
            int isClosed = DataConvert.toInt(Sqlca.getString(sIsCloseSQL)); // 对应合同下除这笔以外未结清的借据数
            // Any other unfinished loan found gives clause 3.
            if (isClosed != 0) {

                clauseNo.add("3");
            }
        }
        this.add(Result, CC, clauseNo);
    }

    /**
     * 检查是否有未支付的费用
     */
    public void checkFareDetail(ArrayList<ICheckItem> ResultNew, ASValuePool CC)
            throws Exception {
        if (this.MainPool == null)
            return;
        String sChangeDate = MainPool.getString("CHANGEDATE"); // 申请日期
        ASResultSet rs = null;
        String sSql = "";
        // Sums the unpaid fee amount, PayMoney minus ActualMoney, over this loan's fee rows with
        // OffFlag 0 that are due on or before the application date.
        sSql = "select (sum(PayMoney) - sum(ActualMoney)) as AccountFee from Fare_Detail "
                + "where PutOutNo = '" + this.sPutOutNo
                + "' and OffFlag = '0' and paydate<='" + sChangeDate + "' ";
        rs = Sqlca.getASResultSet(sSql);
        if (rs.next()) {
            // A positive outstanding total flags the item.
            if (rs.getDouble("AccountFee") > 0.0D) {

                add(ResultNew, CC);
            }
        }
        rs.close();
    }
}
