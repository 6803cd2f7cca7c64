/*
 * Gathers one credit report from the database and forwards it to a remote service. run takes the
 * report number and issues one select per ICR table, plus two against REPORTBASEINFO, all through
 * the caller's Transaction. Each row is copied column by column into a bean. Tables with many rows
 * per report fill lists, one-row tables keep a single bean, and an extra upload record gets a
 * fresh serial number. Only non-empty sections are attached to an IcrReportData, fixed status and
 * channel fields are added, and buildParam posts the JSON to DSPS_Q_007 and returns the parsed
 * reply, which run hands back as text.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.util.HttpClientUtils;
import com.seldetia.dsps.po.CreditUploadInfo;
import com.seldetia.dsps.po.IcrReportData;
import com.seldetia.dsps.po.Icraccfund;
import com.seldetia.dsps.po.Icrassurerrepay;
import com.seldetia.dsps.po.Icrcompetence;
import com.seldetia.dsps.po.Icrcreditcue;
import com.seldetia.dsps.po.Icrendowmentinsurancedeposit;
import com.seldetia.dsps.po.Icrfellbacksummary;
import com.seldetia.dsps.po.Icrforceexecution;
import com.seldetia.dsps.po.Icrguarantee;
import com.seldetia.dsps.po.Icrguaranteesummary;
import com.seldetia.dsps.po.Icridentity;
import com.seldetia.dsps.po.Icrlatest5yearoverduedetail;
import com.seldetia.dsps.po.Icrloancardinfo;
import com.seldetia.dsps.po.Icrloaninfo;
import com.seldetia.dsps.po.Icroverduesummary;
import com.seldetia.dsps.po.Icrprofessional;
import com.seldetia.dsps.po.Icrrecorddetail;
import com.seldetia.dsps.po.Icrrecordsummary;
import com.seldetia.dsps.po.Icrresidence;
import com.seldetia.dsps.po.Icrspecialtrade;
import com.seldetia.dsps.po.Icrspouse;
import com.seldetia.dsps.po.Icrundestoryloancard;
import com.seldetia.dsps.po.Icrundestorystandardloancard;
import com.seldetia.dsps.po.Icrunpaidloan;
import com.seldetia.dsps.po.Icrvehicle;
import com.seldetia.dsps.po.Reportbaseinfo;
import com.seldetia.util.CallDSDEUtils;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Collects every credit-report table row stored under one report number into a single
 * IcrReportData. It then posts that object as JSON to the DSPS_Q_007 endpoint and returns the
 * reply.
 */
public class IcrReportData2DSPS extends Bizlet {
    /**
     * Reads the report number from the "ReportNo" attribute. Each table is queried in turn and
     * every result set is closed before the next query. Any SQL or parse error is thrown out of
     * the method and no upload takes place.
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception {
        // 获取征信报告编号
        String rNo = (String) this.getAttribute("ReportNo");
        // 拼入SQL前转义单引号
        String sqlNo = rNo == null ? null : rNo.replace("'", "''");
        // Sections are attached to this object only after all queries have finished, so the order
        // of the table reads does not change the payload.
        IcrReportData reportData = new IcrReportData();

        // 征信-表=====================ICRACCFUND===================征信报告住房公积金明细信息表
        String sql = "";
        String serialno = null;
        // When the ReportNo attribute is null, sqlNo is null too, and string concatenation turns
        // it into the literal text null. Every query in this method then looks for reportno =
        // 'null'.
        sql = "select * from ICRACCFUND where reportno = '" + sqlNo + "'";
        // Every query runs through the Transaction passed into run, so these reads and the serial
        // number drawn later share the caller's connection. Nothing in this method commits, rolls
        // back or closes Sqlca, which stays with the caller.
        ASResultSet accfundasResultSet = Sqlca.getASResultSet(sql);
        // The row variable is declared before the loop and overwritten on each pass. For list
        // sections it only carries the current row into the list, and after the loop it is not
        // read again.
        Icraccfund icraccfund = null;
        // The select has no ORDER BY, so the query order this list keeps is whatever order the
        // database returns, and that order is not fixed by the SQL.
        List<Icraccfund> icraccfunds = new ArrayList<>();
        // List sections keep every matching row in query order. An empty result leaves the list
        // empty, and the setter further down is then skipped.
        while (accfundasResultSet.next()) {
            // A fresh bean is created per row because each one is stored in the list. Reusing a
            // single instance would leave every entry pointing at the values of the last row.
            icraccfund = new Icraccfund();
            // The report number comes from the caller's unescaped value, not from the reportno
            // column. All sections below follow the same rule.
            icraccfund.setReportno(rNo);
            // Columns are fetched by name, so their order in ICRACCFUND does not matter, but every
            // name used here must match a column that select * returns.
            icraccfund.setSerialno(accfundasResultSet.getString("serialno"));
            icraccfund.setArea(accfundasResultSet.getString("area"));
            icraccfund.setRegisterdate(accfundasResultSet.getString("registerdate"));
            icraccfund.setFirstmonth(accfundasResultSet.getString("firstmonth"));
            icraccfund.setTomonth(accfundasResultSet.getString("tomonth"));
            icraccfund.setState(accfundasResultSet.getString("state"));
            // Money values go through getBigDecimal, which keeps the decimal digits the column
            // stores instead of passing them through a binary floating value.
            icraccfund.setPay(accfundasResultSet.getBigDecimal("pay"));
            // The two contribution percentages are read with getDouble instead, so they reach the
            // JSON as doubles with binary floating-point precision, unlike pay beside them.
            icraccfund.setOwnpercent(accfundasResultSet.getDouble("ownpercent"));
            icraccfund.setCompercent(accfundasResultSet.getDouble("compercent"));
            icraccfund.setOrganname(accfundasResultSet.getString("organname"));
            icraccfund.setGettime(accfundasResultSet.getString("gettime"));
            // The bean is added only after every field is set, so a failing getter leaves no
            // half-filled entry in the list, though the exception still ends the whole run.
            icraccfunds.add(icraccfund);
        }
        // The result set is closed before the next getASResultSet call, so in the normal path no
        // more than one result set from this method is open on Sqlca at once.
        accfundasResultSet.close();

        // 征信-表=====================ICRASSURERREPAY===================征信报告担保人代偿信息表(共性表)
        sql = "select * from ICRASSURERREPAY where reportno = '" + sqlNo + "'";
        ASResultSet assurerrepayasResultSet = Sqlca.getASResultSet(sql);
        Icrassurerrepay icrassurerrepay = null;
        List<Icrassurerrepay> icrassurerrepays = new ArrayList<>();
        // Guarantor-repay rows follow the same list pattern: one bean per row, the report number
        // from rNo, serialno, organname and the two dates as text, and money and balance as
        // BigDecimal.
        while (assurerrepayasResultSet.next()) {
            icrassurerrepay = new Icrassurerrepay();
            icrassurerrepay.setReportno(rNo);
            icrassurerrepay.setSerialno(assurerrepayasResultSet.getString("serialno"));
            icrassurerrepay.setOrganname(assurerrepayasResultSet.getString("organname"));
            icrassurerrepay.setLatestassurerrepaydate(assurerrepayasResultSet.getString("latestassurerrepaydate"));
            icrassurerrepay.setMoney(assurerrepayasResultSet.getBigDecimal("money"));
            icrassurerrepay.setLatestrepaydate(assurerrepayasResultSet.getString("latestrepaydate"));
            icrassurerrepay.setBalance(assurerrepayasResultSet.getBigDecimal("balance"));
            icrassurerrepays.add(icrassurerrepay);
        }
        assurerrepayasResultSet.close();

        // 征信-表=====================ICRCOMPETENCE===================征信报告执业资格信息表
        sql = "select * from ICRCOMPETENCE where reportno = '" + sqlNo + "'";
        ASResultSet competenceasResultSet = Sqlca.getASResultSet(sql);
        Icrcompetence icrcompetence = null;
        List<Icrcompetence> icrcompetences = new ArrayList<>();
        // Qualification rows carry only text fields. The award, end and revoke dates are copied as
        // stored, with no parsing or comparison here.
        while (competenceasResultSet.next()) {
            icrcompetence = new Icrcompetence();
            icrcompetence.setReportno(rNo);
            icrcompetence.setSerialno(competenceasResultSet.getString("serialno"));
            icrcompetence.setCompetencyname(competenceasResultSet.getString("competencyname"));
            icrcompetence.setGrade(competenceasResultSet.getString("grade"));
            icrcompetence.setAwarddate(competenceasResultSet.getString("awarddate"));
            icrcompetence.setEnddate(competenceasResultSet.getString("enddate"));
            icrcompetence.setRevokedate(competenceasResultSet.getString("revokedate"));
            icrcompetence.setOrganname(competenceasResultSet.getString("organname"));
            icrcompetence.setArea(competenceasResultSet.getString("area"));
            icrcompetences.add(icrcompetence);
        }
        competenceasResultSet.close();

        // 征信-表=====================ICRCREDITCUE===================征信报告信用提示信息表
        sql = "select * from ICRCREDITCUE where reportno = '" + sqlNo + "'";
        ASResultSet creditcueasResultSet = Sqlca.getASResultSet(sql);
        Icrcreditcue icrcreditcue = null;
        // Single-record sections build a new object for each row and keep only the last one. With
        // no rows the variable stays null and the section is left out of the payload.
        while (creditcueasResultSet.next()) {
            // Because a new bean replaces the previous one on each pass, a report with two
            // ICRCREDITCUE rows sends only the second row the database returned. The first is
            // dropped with no warning.
            icrcreditcue = new Icrcreditcue();
            icrcreditcue.setReportno(rNo);
            // The count columns are read with getInt, so they are taken as numbers. Compare the
            // guarantee summary count below, which arrives as text and is parsed by hand.
            icrcreditcue.setHouseloancount(creditcueasResultSet.getInt("houseloancount"));
            icrcreditcue.setOtherloancount(creditcueasResultSet.getInt("otherloancount"));
            icrcreditcue.setFirstloanopenmonth(creditcueasResultSet.getString("firstloanopenmonth"));
            icrcreditcue.setLoancardcount(creditcueasResultSet.getInt("loancardcount"));
            icrcreditcue.setFirstloancardopenmonth(creditcueasResultSet.getString("firstloancardopenmonth"));
            icrcreditcue.setStandardloancardcount(creditcueasResultSet.getInt("standardloancardcount"));
            icrcreditcue.setFirststandardloancardopenmonth(creditcueasResultSet.getString("firststandardloancardopenmonth"));
            icrcreditcue.setAnnouncecount(creditcueasResultSet.getInt("announcecount"));
            icrcreditcue.setDissentcount(creditcueasResultSet.getInt("dissentcount"));
            // score and month stay text and are not converted or checked here.
            icrcreditcue.setScore(creditcueasResultSet.getString("score"));
            icrcreditcue.setMonth(creditcueasResultSet.getString("month"));
            // houseloan2count is one more integer count set alongside houseloancount. Both come
            // straight from their own columns, with no arithmetic between them.
            icrcreditcue.setHouseloan2count(creditcueasResultSet.getInt("houseloan2count"));
        }
        creditcueasResultSet.close();

        // 征信-表=====================ICRENDOWMENTINSURANCEDEPOSIT===================征信报告基本养老保险缴纳明细信息表
        sql = "select * from ICRENDOWMENTINSURANCEDEPOSIT where reportno = '" + sqlNo + "'";
        ASResultSet endowmentinsurancedepositasResultSet = Sqlca.getASResultSet(sql);
        Icrendowmentinsurancedeposit icrendowmentinsurancedeposit = null;
        List<Icrendowmentinsurancedeposit> icrendowmentinsurancedeposits = new ArrayList<>();
        // Pension deposit rows use the list pattern, one bean per row in query order.
        while (endowmentinsurancedepositasResultSet.next()) {
            icrendowmentinsurancedeposit = new Icrendowmentinsurancedeposit();
            icrendowmentinsurancedeposit.setReportno(rNo);
            icrendowmentinsurancedeposit.setSerialno(endowmentinsurancedepositasResultSet.getString("serialno"));
            icrendowmentinsurancedeposit.setArea(endowmentinsurancedepositasResultSet.getString("area"));
            icrendowmentinsurancedeposit.setRegisterdate(endowmentinsurancedepositasResultSet.getString("registerdate"));
            // monthduration is the only integer field in this section. The other values are text
            // or BigDecimal.
            icrendowmentinsurancedeposit.setMonthduration(endowmentinsurancedepositasResultSet.getInt("monthduration"));
            icrendowmentinsurancedeposit.setWorkdate(endowmentinsurancedepositasResultSet.getString("workdate"));
            icrendowmentinsurancedeposit.setState(endowmentinsurancedepositasResultSet.getString("state"));
            // The own base amount and the paid money are separate BigDecimal columns, copied
            // without being compared or summed.
            icrendowmentinsurancedeposit.setOwnbasicmoney(endowmentinsurancedepositasResultSet.getBigDecimal("ownbasicmoney"));
            icrendowmentinsurancedeposit.setMoney(endowmentinsurancedepositasResultSet.getBigDecimal("money"));
            icrendowmentinsurancedeposit.setOrganname(endowmentinsurancedepositasResultSet.getString("organname"));
            icrendowmentinsurancedeposit.setPausereason(endowmentinsurancedepositasResultSet.getString("pausereason"));
            icrendowmentinsurancedeposit.setGettime(endowmentinsurancedepositasResultSet.getString("gettime"));
            icrendowmentinsurancedeposits.add(icrendowmentinsurancedeposit);
        }
        endowmentinsurancedepositasResultSet.close();

        // 征信-表=====================ICRFORCEEXECUTION===================征信报告强制执行记录信息表(共性表)
        sql = "select * from ICRFORCEEXECUTION where reportno = '" + sqlNo + "'";
        ASResultSet forceexecutionasResultSet = Sqlca.getASResultSet(sql);
        Icrforceexecution icrforceexecution = null;
        List<Icrforceexecution> icrforceexecutions = new ArrayList<>();
        while (forceexecutionasResultSet.next()) {
            icrforceexecution = new Icrforceexecution();
            icrforceexecution.setReportno(rNo);
            icrforceexecution.setSerialno(forceexecutionasResultSet.getString("serialno"));
            icrforceexecution.setCourt(forceexecutionasResultSet.getString("court"));
            icrforceexecution.setCasereason(forceexecutionasResultSet.getString("casereason"));
            icrforceexecution.setRegisterdate(forceexecutionasResultSet.getString("registerdate"));
            icrforceexecution.setClosedtype(forceexecutionasResultSet.getString("closedtype"));
            icrforceexecution.setCasestate(forceexecutionasResultSet.getString("casestate"));
            icrforceexecution.setCloseddate(forceexecutionasResultSet.getString("closeddate"));
            icrforceexecution.setEnforceobject(forceexecutionasResultSet.getString("enforceobject"));
            // The amount to be enforced and the amount already enforced are sent as two separate
            // BigDecimal fields. No remaining amount is worked out here.
            icrforceexecution.setEnforceobjectmoney(forceexecutionasResultSet.getBigDecimal("enforceobjectmoney"));
            icrforceexecution.setAlreadyenforceobject(forceexecutionasResultSet.getString("alreadyenforceobject"));
            icrforceexecution.setAlreadyenforceobjectmoney(forceexecutionasResultSet.getBigDecimal("alreadyenforceobjectmoney"));
            icrforceexecutions.add(icrforceexecution);
        }
        forceexecutionasResultSet.close();

        // 征信-表=====================ICRGUARANTEE===================征信报告对外担保信息表(共性表)
        sql = "select * from ICRGUARANTEE where reportno = '" + sqlNo + "'";
        ASResultSet guaranteeasResultSet = Sqlca.getASResultSet(sql);
        Icrguarantee icrguarantee = null;
        List<Icrguarantee> icrguarantees = new ArrayList<>();
        while (guaranteeasResultSet.next()) {
            icrguarantee = new Icrguarantee();
            icrguarantee.setReportno(rNo);
            icrguarantee.setSerialno(guaranteeasResultSet.getString("serialno"));
            icrguarantee.setOrganname(guaranteeasResultSet.getString("organname"));
            icrguarantee.setContractmoney(guaranteeasResultSet.getBigDecimal("contractmoney"));
            icrguarantee.setBegindate(guaranteeasResultSet.getString("begindate"));
            icrguarantee.setEnddate(guaranteeasResultSet.getString("enddate"));
            // The column and the setter are both spelled guananteemoney. Columns are looked up by
            // name, so this text has to stay exactly as the table names it.
            icrguarantee.setGuananteemoney(guaranteeasResultSet.getBigDecimal("guananteemoney"));
            icrguarantee.setGuaranteebalance(guaranteeasResultSet.getBigDecimal("guaranteebalance"));
            icrguarantee.setClass5state(guaranteeasResultSet.getString("class5state"));
            icrguarantee.setBillingdate(guaranteeasResultSet.getString("billingdate"));
            icrguarantees.add(icrguarantee);
        }
        guaranteeasResultSet.close();

        // 征信-表=====================ICRGUARANTEESUMMARY===================征信报告对外担保汇总信息表(共性表)
        sql = "select * from ICRGUARANTEESUMMARY where reportno = '" + sqlNo + "'";
        ASResultSet guaranteesummaryasResultSet = Sqlca.getASResultSet(sql);
        Icrguaranteesummary icrguaranteesummary = null;
        // The guarantee summary is a single-record section, so with several matching rows only the
        // values of the last row read are kept.
        while (guaranteesummaryasResultSet.next()) {
            icrguaranteesummary = new Icrguaranteesummary();
            icrguaranteesummary.setReportno(rNo);
            // Unlike the other count columns this one is read as text and parsed. A null or empty
            // value counts as 0; any other non-numeric value makes Integer.valueOf throw
            // NumberFormatException, which ends the whole run before anything is sent.
            String guaranteeCount = guaranteesummaryasResultSet.getString("count");
            // Example: a stored value of ' 12 ' is trimmed to '12' and set as 12, and a value of
            // only spaces trims to empty and becomes 0.
            icrguaranteesummary.setCount(guaranteeCount == null || guaranteeCount.trim().isEmpty() ? 0 : Integer.valueOf(guaranteeCount.trim()));
            icrguaranteesummary.setAmount(guaranteesummaryasResultSet.getBigDecimal("amount"));
            icrguaranteesummary.setBalance(guaranteesummaryasResultSet.getBigDecimal("balance"));
        }
        guaranteesummaryasResultSet.close();

        // 征信-表=====================ICRIDENTITY===================征信报告身份识别信息表
        sql = "select * from ICRIDENTITY where reportno = '" + sqlNo + "'";
        ASResultSet identityasResultSet = Sqlca.getASResultSet(sql);
        Icridentity icridentity = null;
        while (identityasResultSet.next()) {
            icridentity = new Icridentity();
            icridentity.setReportno(rNo);
            // This gender comes from ICRIDENTITY. REPORTBASEINFO has its own gender column, and
            // each value is sent in its own section with no check that the two agree.
            icridentity.setGender(identityasResultSet.getString("gender"));
            icridentity.setBirthday(identityasResultSet.getString("birthday"));
            icridentity.setMaritalstate(identityasResultSet.getString("maritalstate"));
            // The three phone numbers and the two addresses are copied as text, with no formatting
            // or masking before they are sent.
            icridentity.setMobile(identityasResultSet.getString("mobile"));
            icridentity.setOfficetelephoneno(identityasResultSet.getString("officetelephoneno"));
            icridentity.setHometelephoneno(identityasResultSet.getString("hometelephoneno"));
            icridentity.setEdulevel(identityasResultSet.getString("edulevel"));
            icridentity.setEdudegree(identityasResultSet.getString("edudegree"));
            icridentity.setPostaddress(identityasResultSet.getString("postaddress"));
            icridentity.setRegisteredaddress(identityasResultSet.getString("registeredaddress"));
        }
        identityasResultSet.close();

        // 征信-表=====================ICRLATEST5YEAROVERDUEDETAIL===================征信报告最近5年逾期记录明细表(共性表)
        sql = "select * from ICRLATEST5YEAROVERDUEDETAIL where reportno = '" + sqlNo + "'";
        ASResultSet latest5yearoverduedetailasResultSet = Sqlca.getASResultSet(sql);
        Icrlatest5yearoverduedetail icrlatest5yearoverduedetail = null;
        List<Icrlatest5yearoverduedetail> icrlatest5yearoverduedetails = new ArrayList<>();
        // Five-year overdue details form a list. Each row carries its own account and biztype, and
        // rows are not grouped by either of them here.
        while (latest5yearoverduedetailasResultSet.next()) {
            icrlatest5yearoverduedetail = new Icrlatest5yearoverduedetail();
            icrlatest5yearoverduedetail.setReportno(rNo);
            icrlatest5yearoverduedetail.setAccount(latest5yearoverduedetailasResultSet.getString("account"));
            icrlatest5yearoverduedetail.setSerialno(latest5yearoverduedetailasResultSet.getString("serialno"));
            icrlatest5yearoverduedetail.setMonth(latest5yearoverduedetailasResultSet.getString("month"));
            // lastmonths is read as an int and amount as a BigDecimal, while the month column
            // stays text.
            icrlatest5yearoverduedetail.setLastmonths(latest5yearoverduedetailasResultSet.getInt("lastmonths"));
            icrlatest5yearoverduedetail.setAmount(latest5yearoverduedetailasResultSet.getBigDecimal("amount"));
            icrlatest5yearoverduedetail.setBiztype(latest5yearoverduedetailasResultSet.getString("biztype"));
            icrlatest5yearoverduedetails.add(icrlatest5yearoverduedetail);
        }
        latest5yearoverduedetailasResultSet.close();

        // 征信-表=====================ICRLOANCARDINFO===================征信报告贷记卡信息表
        sql = "select * from ICRLOANCARDINFO where reportno = '" + sqlNo + "'";
        ASResultSet loancardinfoasResultSet = Sqlca.getASResultSet(sql);
        Icrloancardinfo icrloancardinfo = null;
        List<Icrloancardinfo> icrloancardinfos = new ArrayList<>();
        while (loancardinfoasResultSet.next()) {
            icrloancardinfo = new Icrloancardinfo();
            icrloancardinfo.setReportno(rNo);
            // Card rows copy limit, usage and payment amounts as BigDecimal. Nothing here compares
            // the used limit against the shared limit, or the actual payment against the scheduled
            // one.
            icrloancardinfo.setSharecreditlimitamount(loancardinfoasResultSet.getBigDecimal("sharecreditlimitamount"));
            icrloancardinfo.setUsedcreditlimitamount(loancardinfoasResultSet.getBigDecimal("usedcreditlimitamount"));
            icrloancardinfo.setLatest6monthusedavgamount(loancardinfoasResultSet.getBigDecimal("latest6monthusedavgamount"));
            icrloancardinfo.setUsedhighestamount(loancardinfoasResultSet.getBigDecimal("usedhighestamount"));
            icrloancardinfo.setScheduledpaymentamount(loancardinfoasResultSet.getBigDecimal("scheduledpaymentamount"));
            icrloancardinfo.setScheduledpaymentdate(loancardinfoasResultSet.getString("scheduledpaymentdate"));
            icrloancardinfo.setActualpaymentamount(loancardinfoasResultSet.getBigDecimal("actualpaymentamount"));
            icrloancardinfo.setRecentpaydate(loancardinfoasResultSet.getString("recentpaydate"));
            // For cards, curroverduecyc is read as text. The loan section below reads a column of
            // the same name with getInt, because the setters of the two beans take different
            // types.
            icrloancardinfo.setCurroverduecyc(loancardinfoasResultSet.getString("curroverduecyc"));
            icrloancardinfo.setCurroverdueamount(loancardinfoasResultSet.getBigDecimal("curroverdueamount"));
            icrloancardinfo.setSerialno(loancardinfoasResultSet.getString("serialno"));
            icrloancardinfo.setBiztype(loancardinfoasResultSet.getString("biztype"));
            icrloancardinfo.setAccount(loancardinfoasResultSet.getString("account"));
            icrloancardinfo.setCue(loancardinfoasResultSet.getString("cue"));
            icrloancardinfo.setFinanceorg(loancardinfoasResultSet.getString("financeorg"));
            icrloancardinfo.setCurrency(loancardinfoasResultSet.getString("currency"));
            icrloancardinfo.setOpendate(loancardinfoasResultSet.getString("opendate"));
            icrloancardinfo.setCreditlimitamount(loancardinfoasResultSet.getBigDecimal("creditlimitamount"));
            icrloancardinfo.setGuaranteetype(loancardinfoasResultSet.getString("guaranteetype"));
            icrloancardinfo.setState(loancardinfoasResultSet.getString("state"));
            icrloancardinfo.setStateenddate(loancardinfoasResultSet.getString("stateenddate"));
            icrloancardinfo.setBeginmonth(loancardinfoasResultSet.getString("beginmonth"));
            icrloancardinfo.setEndmonth(loancardinfoasResultSet.getString("endmonth"));
            // latest24state is kept as one text value and is not split into per-month entries.
            icrloancardinfo.setLatest24state(loancardinfoasResultSet.getString("latest24state"));
            icrloancardinfo.setBalance(loancardinfoasResultSet.getBigDecimal("balance"));
            // badbalance goes through getInt and so is sent as a whole number, unlike balance
            // beside it, which keeps BigDecimal.
            icrloancardinfo.setBadbalance(loancardinfoasResultSet.getInt("badbalance"));
            icrloancardinfo.setLoanacctstate(loancardinfoasResultSet.getString("loanacctstate"));
            icrloancardinfos.add(icrloancardinfo);
        }
        loancardinfoasResultSet.close();

        // 征信-表=====================ICRLOANINFO===================征信报告贷款信息表
        sql = "select * from ICRLOANINFO where reportno = '" + sqlNo + "'";
        ASResultSet loaninfoasResultSet = Sqlca.getASResultSet(sql);
        Icrloaninfo icrloaninfo = null;
        List<Icrloaninfo> icrloaninfos = new ArrayList<>();
        while (loaninfoasResultSet.next()) {
            // Loan rows follow the list pattern. This is the widest section, and each field is
            // copied by column name into its own setter.
            icrloaninfo = new Icrloaninfo();
            icrloaninfo.setReportno(rNo);
            icrloaninfo.setClass5state(loaninfoasResultSet.getString("class5state"));
            icrloaninfo.setBalance(loaninfoasResultSet.getBigDecimal("balance"));
            icrloaninfo.setRemainpaymentcyc(loaninfoasResultSet.getInt("remainpaymentcyc"));
            icrloaninfo.setScheduledpaymentamount(loaninfoasResultSet.getBigDecimal("scheduledpaymentamount"));
            icrloaninfo.setScheduledpaymentdate(loaninfoasResultSet.getString("scheduledpaymentdate"));
            icrloaninfo.setActualpaymentamount(loaninfoasResultSet.getBigDecimal("actualpaymentamount"));
            icrloaninfo.setRecentpaydate(loaninfoasResultSet.getString("recentpaydate"));
            // Here curroverduecyc is an int, unlike the card section, where the column of the same
            // name is read as text.
            icrloaninfo.setCurroverduecyc(loaninfoasResultSet.getInt("curroverduecyc"));
            icrloaninfo.setCurroverdueamount(loaninfoasResultSet.getBigDecimal("curroverdueamount"));
            // The four overdue amounts, named 31to60, 61to90, 91to180 and over180, are each read
            // on their own, and no total across them is formed.
            icrloaninfo.setOverdue31to60amount(loaninfoasResultSet.getBigDecimal("overdue31to60amount"));
            icrloaninfo.setOverdue61to90amount(loaninfoasResultSet.getBigDecimal("overdue61to90amount"));
            icrloaninfo.setOverdue91to180amount(loaninfoasResultSet.getBigDecimal("overdue91to180amount"));
            icrloaninfo.setOverdueover180amount(loaninfoasResultSet.getBigDecimal("overdueover180amount"));
            icrloaninfo.setSerialno(loaninfoasResultSet.getString("serialno"));
            icrloaninfo.setBiztype(loaninfoasResultSet.getString("biztype"));
            icrloaninfo.setCue(loaninfoasResultSet.getString("cue"));
            icrloaninfo.setFinanceorg(loaninfoasResultSet.getString("financeorg"));
            icrloaninfo.setAccount(loaninfoasResultSet.getString("account"));
            icrloaninfo.setType(loaninfoasResultSet.getString("type"));
            icrloaninfo.setCurrency(loaninfoasResultSet.getString("currency"));
            icrloaninfo.setOpendate(loaninfoasResultSet.getString("opendate"));
            icrloaninfo.setEnddate(loaninfoasResultSet.getString("enddate"));
            icrloaninfo.setCreditlimitamount(loaninfoasResultSet.getBigDecimal("creditlimitamount"));
            icrloaninfo.setGuaranteetype(loaninfoasResultSet.getString("guaranteetype"));
            icrloaninfo.setPaymentrating(loaninfoasResultSet.getString("paymentrating"));
            icrloaninfo.setPaymentcyc(loaninfoasResultSet.getString("paymentcyc"));
            icrloaninfo.setState(loaninfoasResultSet.getString("state"));
            icrloaninfo.setStateenddate(loaninfoasResultSet.getString("stateenddate"));
            icrloaninfo.setStateendmonth(loaninfoasResultSet.getString("stateendmonth"));
            icrloaninfo.setBeginmonth(loaninfoasResultSet.getString("beginmonth"));
            icrloaninfo.setEndmonth(loaninfoasResultSet.getString("endmonth"));
            icrloaninfo.setLatest24state(loaninfoasResultSet.getString("latest24state"));
            // badbalance is again read with getInt, as in the card section.
            icrloaninfo.setBadbalance(loaninfoasResultSet.getInt("badbalance"));
            icrloaninfo.setLoanacctstate(loaninfoasResultSet.getString("loanacctstate"));
            icrloaninfos.add(icrloaninfo);
        }
        loaninfoasResultSet.close();

        // 征信-表=====================ICROVERDUESUMMARY===================征信报告逾期总体情况信息表
        sql = "select * from ICROVERDUESUMMARY where reportno = '" + sqlNo + "'";
        ASResultSet overduesummaryasResultSet = Sqlca.getASResultSet(sql);
        Icroverduesummary icroverduesummary = null;
        while (overduesummaryasResultSet.next()) {
            // If there are several overdue summary rows, only the last one survives, as with every
            // single-record section.
            icroverduesummary = new Icroverduesummary();
            icroverduesummary.setReportno(rNo);
            // Three groups of count, months, highest monthly amount and max duration are read,
            // with names ending in nothing, 2 and 3. Each group is copied as it is, with no totals
            // across groups.
            icroverduesummary.setCount(overduesummaryasResultSet.getInt("count"));
            icroverduesummary.setMonths(overduesummaryasResultSet.getInt("months"));
            icroverduesummary.setHighestoverdueamountpermon(overduesummaryasResultSet.getBigDecimal("highestoverdueamountpermon"));
            icroverduesummary.setMaxduration(overduesummaryasResultSet.getInt("maxduration"));
            icroverduesummary.setCount2(overduesummaryasResultSet.getInt("count2"));
            icroverduesummary.setMonths2(overduesummaryasResultSet.getInt("months2"));
            icroverduesummary.setHighestoverdueamountpermon2(overduesummaryasResultSet.getBigDecimal("highestoverdueamountpermon2"));
            icroverduesummary.setMaxduration2(overduesummaryasResultSet.getInt("maxduration2"));
            icroverduesummary.setCount3(overduesummaryasResultSet.getInt("count3"));
            icroverduesummary.setMonths3(overduesummaryasResultSet.getInt("months3"));
            icroverduesummary.setHighestoverdueamountpermon3(overduesummaryasResultSet.getBigDecimal("highestoverdueamountpermon3"));
            icroverduesummary.setMaxduration3(overduesummaryasResultSet.getInt("maxduration3"));
        }
        overduesummaryasResultSet.close();

        // 征信-表=====================ICRPROFESSIONAL===================征信报告职业信息表(共性表)
        sql = "select * from ICRPROFESSIONAL where reportno = '" + sqlNo + "'";
        ASResultSet professionalasResultSet = Sqlca.getASResultSet(sql);
        Icrprofessional icrprofessional = null;
        List<Icrprofessional> icrprofessionals = new ArrayList<>();
        // Professional rows keep query order. sortno is copied as text but is not used to sort the
        // list.
        while (professionalasResultSet.next()) {
            icrprofessional = new Icrprofessional();
            icrprofessional.setReportno(rNo);
            icrprofessional.setSerialno(professionalasResultSet.getString("serialno"));
            icrprofessional.setEmployer(professionalasResultSet.getString("employer"));
            icrprofessional.setEmployeraddress(professionalasResultSet.getString("employeraddress"));
            icrprofessional.setOccupation(professionalasResultSet.getString("occupation"));
            icrprofessional.setIndustry(professionalasResultSet.getString("industry"));
            icrprofessional.setDuty(professionalasResultSet.getString("duty"));
            icrprofessional.setTitle(professionalasResultSet.getString("title"));
            icrprofessional.setStartyear(professionalasResultSet.getString("startyear"));
            icrprofessional.setGettime(professionalasResultSet.getString("gettime"));
            icrprofessional.setSortno(professionalasResultSet.getString("sortno"));
            icrprofessionals.add(icrprofessional);
        }
        professionalasResultSet.close();

        // 征信-表=====================ICRRECORDDETAIL===================征信报告信息查询记录信息表
        sql = "select * from ICRRECORDDETAIL where reportno = '" + sqlNo + "'";
        ASResultSet recorddetailasResultSet = Sqlca.getASResultSet(sql);
        Icrrecorddetail icrrecorddetail = null;
        List<Icrrecorddetail> icrrecorddetails = new ArrayList<>();
        // Each query-record row keeps the date, the querier and the reason as text, one list entry
        // per row.
        while (recorddetailasResultSet.next()) {
            icrrecorddetail = new Icrrecorddetail();
            icrrecorddetail.setReportno(rNo);
            icrrecorddetail.setSerialno(recorddetailasResultSet.getString("serialno"));
            icrrecorddetail.setQuerydate(recorddetailasResultSet.getString("querydate"));
            icrrecorddetail.setQuerier(recorddetailasResultSet.getString("querier"));
            icrrecorddetail.setQueryreason(recorddetailasResultSet.getString("queryreason"));
            icrrecorddetails.add(icrrecorddetail);
        }
        recorddetailasResultSet.close();

        // 征信-表=====================ICRRECORDSUMMARY===================征信报告信息查询汇总信息表
        sql = "select * from ICRRECORDSUMMARY where reportno = '" + sqlNo + "'";
        ASResultSet recordsummaryasResultSet = Sqlca.getASResultSet(sql);
        Icrrecordsummary icrrecordsummary = null;
        while (recordsummaryasResultSet.next()) {
            icrrecordsummary = new Icrrecordsummary();
            icrrecordsummary.setReportno(rNo);
            // Every record summary field is an int taken from its own column. The towyear spelling
            // has to match the column names exactly, since lookup is by name.
            icrrecordsummary.setOrgsum1(recordsummaryasResultSet.getInt("orgsum1"));
            icrrecordsummary.setOrgsum2(recordsummaryasResultSet.getInt("orgsum2"));
            icrrecordsummary.setRecordsum1(recordsummaryasResultSet.getInt("recordsum1"));
            icrrecordsummary.setRecordsum2(recordsummaryasResultSet.getInt("recordsum2"));
            icrrecordsummary.setRecordsumself(recordsummaryasResultSet.getInt("recordsumself"));
            icrrecordsummary.setTowyearrecordsum1(recordsummaryasResultSet.getInt("towyearrecordsum1"));
            icrrecordsummary.setTowyearrecordsum2(recordsummaryasResultSet.getInt("towyearrecordsum2"));
            icrrecordsummary.setTowyearrecordsum3(recordsummaryasResultSet.getInt("towyearrecordsum3"));
        }
        recordsummaryasResultSet.close();

        // 征信-表=====================ICRRESIDENCE===================征信报告居住地址信息表(共性表)
        sql = "select * from ICRRESIDENCE where reportno = '" + sqlNo + "'";
        ASResultSet residenceasResultSet = Sqlca.getASResultSet(sql);
        Icrresidence icrresidence = null;
        List<Icrresidence> icrresidences = new ArrayList<>();
        // Residence rows carry address, residence type and gettime as text, one entry per row.
        while (residenceasResultSet.next()) {
            icrresidence = new Icrresidence();
            icrresidence.setReportno(rNo);
            icrresidence.setSerialno(residenceasResultSet.getString("serialno"));
            icrresidence.setAddress(residenceasResultSet.getString("address"));
            icrresidence.setResidencetype(residenceasResultSet.getString("residencetype"));
            icrresidence.setGettime(residenceasResultSet.getString("gettime"));
            icrresidences.add(icrresidence);
        }
        residenceasResultSet.close();

        // 征信-表=====================ICRSPECIALTRADE===================征信报告特殊交易信息表(共性表)
        sql = "select * from ICRSPECIALTRADE where reportno = '" + sqlNo + "'";
        ASResultSet specialtradeasResultSet = Sqlca.getASResultSet(sql);
        Icrspecialtrade icrspecialtrade = null;
        List<Icrspecialtrade> icrspecialtrades = new ArrayList<>();
        while (specialtradeasResultSet.next()) {
            icrspecialtrade = new Icrspecialtrade();
            icrspecialtrade.setReportno(rNo);
            icrspecialtrade.setAccount(specialtradeasResultSet.getString("account"));
            icrspecialtrade.setSerialno(specialtradeasResultSet.getString("serialno"));
            icrspecialtrade.setType(specialtradeasResultSet.getString("type"));
            icrspecialtrade.setGettime(specialtradeasResultSet.getString("gettime"));
            // changingmonths is an int and changingamount a BigDecimal, while type and content
            // stay text.
            icrspecialtrade.setChangingmonths(specialtradeasResultSet.getInt("changingmonths"));
            icrspecialtrade.setChangingamount(specialtradeasResultSet.getBigDecimal("changingamount"));
            icrspecialtrade.setContent(specialtradeasResultSet.getString("content"));
            icrspecialtrades.add(icrspecialtrade);
        }
        specialtradeasResultSet.close();

        // 征信-表=====================ICRSPOUSE===================征信报告配偶信息表
        sql = "select * from ICRSPOUSE where reportno = '" + sqlNo + "'";
        ASResultSet spouseasResultSet = Sqlca.getASResultSet(sql);
        Icrspouse icrspouse = null;
        // If ICRSPOUSE has no row, the spouse section is left out. With several rows, only the
        // last is sent.
        while (spouseasResultSet.next()) {
            icrspouse = new Icrspouse();
            icrspouse.setReportno(rNo);
            // The spouse's name and certificate come from ICRSPOUSE. They are kept apart from the
            // applicant's name and certno, which are read from REPORTBASEINFO.
            icrspouse.setName(spouseasResultSet.getString("name"));
            icrspouse.setCerttype(spouseasResultSet.getString("certtype"));
            icrspouse.setCertno(spouseasResultSet.getString("certno"));
            icrspouse.setEmployer(spouseasResultSet.getString("employer"));
            icrspouse.setTelephoneno(spouseasResultSet.getString("telephoneno"));
        }
        spouseasResultSet.close();

        // 征信-表=====================ICRUNDESTORYLOANCARD===================征信报告未销户贷记卡账户信息表
        sql = "select * from ICRUNDESTORYLOANCARD where reportno = '" + sqlNo + "'";
        ASResultSet undestoryLoancardasResultSet = Sqlca.getASResultSet(sql);
        Icrundestoryloancard icrundestoryloancard = null;
        while (undestoryLoancardasResultSet.next()) {
            // ICRUNDESTORYLOANCARD and ICRUNDESTORYSTANDARDLOANCARD are read with the same column
            // list into two different bean types. A column change to one table therefore has to be
            // made in that table's own loop.
            icrundestoryloancard = new Icrundestoryloancard();
            icrundestoryloancard.setReportno(rNo);
            icrundestoryloancard.setFinancecorpcount(undestoryLoancardasResultSet.getInt("financecorpcount"));
            icrundestoryloancard.setFinanceorgcount(undestoryLoancardasResultSet.getInt("financeorgcount"));
            icrundestoryloancard.setAccountcount(undestoryLoancardasResultSet.getInt("accountcount"));
            icrundestoryloancard.setCreditlimit(undestoryLoancardasResultSet.getBigDecimal("creditlimit"));
            icrundestoryloancard.setMaxcreditlimitperorg(undestoryLoancardasResultSet.getBigDecimal("maxcreditlimitperorg"));
            icrundestoryloancard.setMincreditlimitperorg(undestoryLoancardasResultSet.getBigDecimal("mincreditlimitperorg"));
            icrundestoryloancard.setUsedcreditlimit(undestoryLoancardasResultSet.getBigDecimal("usedcreditlimit"));
            icrundestoryloancard.setLatest6monthusedavgamount(undestoryLoancardasResultSet.getBigDecimal("latest6monthusedavgamount"));
        }
        undestoryLoancardasResultSet.close();

        // 征信-表=====================ICRUNDESTORYSTANDARDLOANCARD===================征信报告未销户准贷记卡账户信息表
        sql = "select * from ICRUNDESTORYSTANDARDLOANCARD where reportno = '" + sqlNo + "'";
        ASResultSet undestorystandardloancardasResultSet = Sqlca.getASResultSet(sql);
        Icrundestorystandardloancard icrundestorystandardloancard = null;
        while (undestorystandardloancardasResultSet.next()) {
            icrundestorystandardloancard = new Icrundestorystandardloancard();
            icrundestorystandardloancard.setReportno(rNo);
            icrundestorystandardloancard.setFinancecorpcount(undestorystandardloancardasResultSet.getInt("financecorpcount"));
            icrundestorystandardloancard.setFinanceorgcount(undestorystandardloancardasResultSet.getInt("financeorgcount"));
            icrundestorystandardloancard.setAccountcount(undestorystandardloancardasResultSet.getInt("accountcount"));
            icrundestorystandardloancard.setCreditlimit(undestorystandardloancardasResultSet.getBigDecimal("creditlimit"));
            icrundestorystandardloancard.setMaxcreditlimitperorg(undestorystandardloancardasResultSet.getBigDecimal("maxcreditlimitperorg"));
            icrundestorystandardloancard.setMincreditlimitperorg(undestorystandardloancardasResultSet.getBigDecimal("mincreditlimitperorg"));
            icrundestorystandardloancard.setUsedcreditlimit(undestorystandardloancardasResultSet.getBigDecimal("usedcreditlimit"));
            icrundestorystandardloancard.setLatest6monthusedavgamount(undestorystandardloancardasResultSet.getBigDecimal("latest6monthusedavgamount"));
        }
        undestorystandardloancardasResultSet.close();

        // 征信-表=====================ICRUNPAIDLOAN===================征信报告未销户贷款账户信息表
        sql = "select * from ICRUNPAIDLOAN where reportno = '" + sqlNo + "'";
        ASResultSet unpaidloanasResultSet = Sqlca.getASResultSet(sql);
        Icrunpaidloan icrunpaidloan = null;
        while (unpaidloanasResultSet.next()) {
            // The unpaid loan summary shares the three counts with the card summaries but carries
            // balance in place of the per-organisation limits and the used limit.
            icrunpaidloan = new Icrunpaidloan();
            icrunpaidloan.setReportno(rNo);
            icrunpaidloan.setFinancecorpcount(unpaidloanasResultSet.getInt("financecorpcount"));
            icrunpaidloan.setFinanceorgcount(unpaidloanasResultSet.getInt("financeorgcount"));
            icrunpaidloan.setAccountcount(unpaidloanasResultSet.getInt("accountcount"));
            icrunpaidloan.setCreditlimit(unpaidloanasResultSet.getBigDecimal("creditlimit"));
            icrunpaidloan.setBalance(unpaidloanasResultSet.getBigDecimal("balance"));
            icrunpaidloan.setLatest6monthusedavgamount(unpaidloanasResultSet.getBigDecimal("latest6monthusedavgamount"));
        }
        unpaidloanasResultSet.close();

        // 征信-表=====================ICRVEHICLE===================征信报告车辆信息表(共性表)
        sql = "select * from ICRVEHICLE where reportno = '" + sqlNo + "'";
        ASResultSet vehicleasResultSet = Sqlca.getASResultSet(sql);
        Icrvehicle icrvehicle = null;
        List<Icrvehicle> icrvehicles = new ArrayList<>();
        while (vehicleasResultSet.next()) {
            icrvehicle = new Icrvehicle();
            icrvehicle.setReportno(rNo);
            icrvehicle.setSerialno(vehicleasResultSet.getString("serialno"));
            icrvehicle.setEnginecode(vehicleasResultSet.getString("enginecode"));
            icrvehicle.setLicensecode(vehicleasResultSet.getString("licensecode"));
            icrvehicle.setBrand(vehicleasResultSet.getString("brand"));
            icrvehicle.setCartype(vehicleasResultSet.getString("cartype"));
            icrvehicle.setUsecharacter(vehicleasResultSet.getString("usecharacter"));
            icrvehicle.setState(vehicleasResultSet.getString("state"));
            // Vehicle rows keep state and pledgeflag as text, copied as stored, in the list
            // pattern.
            icrvehicle.setPledgeflag(vehicleasResultSet.getString("pledgeflag"));
            icrvehicle.setGettime(vehicleasResultSet.getString("gettime"));
            icrvehicles.add(icrvehicle);
        }
        vehicleasResultSet.close();

        // 征信-表=====================REPORTBASEINFO===================征信报告基本信息表
        sql = "select * from REPORTBASEINFO where reportno = '" + sqlNo + "'";
        ASResultSet reportbaseinfoasResultSet = Sqlca.getASResultSet(sql);
        Reportbaseinfo reportbaseinfo = null;
        while (reportbaseinfoasResultSet.next()) {
            // This first REPORTBASEINFO read fills the base-info section. The second read below
            // runs the same select to build the upload record.
            reportbaseinfo = new Reportbaseinfo();
            reportbaseinfo.setReportno(rNo);
            reportbaseinfo.setReporttype(reportbaseinfoasResultSet.getString("reporttype"));
            reportbaseinfo.setOperateuser(reportbaseinfoasResultSet.getString("operateuser"));
            reportbaseinfo.setOperateorg(reportbaseinfoasResultSet.getString("operateorg"));
            reportbaseinfo.setQueryreason(reportbaseinfoasResultSet.getString("queryreason"));
            // The report's "name" column goes into customername.
            reportbaseinfo.setCustomername(reportbaseinfoasResultSet.getString("name"));
            reportbaseinfo.setCerttype(reportbaseinfoasResultSet.getString("certtype"));
            reportbaseinfo.setCertno(reportbaseinfoasResultSet.getString("certno"));
            reportbaseinfo.setQuerytime(reportbaseinfoasResultSet.getString("querytime"));
            reportbaseinfo.setReportcreatetime(reportbaseinfoasResultSet.getString("reportcreatetime"));
            reportbaseinfo.setQuerymode(reportbaseinfoasResultSet.getString("querymode"));
            reportbaseinfo.setReportpath(reportbaseinfoasResultSet.getString("reportpath"));
            reportbaseinfo.setGender(reportbaseinfoasResultSet.getString("gender"));
            reportbaseinfo.setDigital(reportbaseinfoasResultSet.getString("digital"));
            reportbaseinfo.setReposition(reportbaseinfoasResultSet.getString("reposition"));
            reportbaseinfo.setTodescribe(reportbaseinfoasResultSet.getString("todescribe"));

        }
        reportbaseinfoasResultSet.close();

        // REPORTBASEINFO is read a second time to fill the upload record. This record takes the
        // name, certno, input and creation-time columns, which the base-info object above does not
        // carry.
        sql = "select * from REPORTBASEINFO where reportno = '" + sqlNo + "'";
        ASResultSet creditUploadInfoasResultSet = Sqlca.getASResultSet(sql);
        CreditUploadInfo creditUploadInfo = null;
        while (creditUploadInfoasResultSet.next()) {
            creditUploadInfo = new CreditUploadInfo();
            creditUploadInfo.setReportno(rNo);
            // A new serial number is drawn from CREDIT_UPLOAD_INFO for every row this loop reads.
            // With several matching rows, several numbers are used up but only the last object is
            // kept.
            creditUploadInfo.setSerialno(DBFunction.getSerialNo("CREDIT_UPLOAD_INFO", "serialno", Sqlca));
            // The customer name comes from the "name" column and the certificate id from "certno".
            creditUploadInfo.setCusname(creditUploadInfoasResultSet.getString("name"));
            creditUploadInfo.setCertid(creditUploadInfoasResultSet.getString("certno"));
            // The certificate type is always "1", whatever the certtype column of the row holds.
            creditUploadInfo.setCerttype("1");
            creditUploadInfo.setInputorgid(creditUploadInfoasResultSet.getString("inputorgid"));
            creditUploadInfo.setInputuserid(creditUploadInfoasResultSet.getString("inputuserid"));
            creditUploadInfo.setInputdate(creditUploadInfoasResultSet.getString("inputdate"));
            creditUploadInfo.setReportcreatetime(creditUploadInfoasResultSet.getString("reportcreatetime"));
            // The channel must match the channelflag "DSPM" set on the outer payload.
            creditUploadInfo.setChannel("DSPM");
            // iscalc is fixed at "0" in every upload record and, like certtype and channel, is
            // never taken from the row.
            creditUploadInfo.setIscalc("0");
            // The update time is copied from reportcreatetime, so both fields carry the same
            // value.
            creditUploadInfo.setUpdateTime(creditUploadInfoasResultSet.getString("reportcreatetime"));
            // This message is fixed here, before the upload happens. It does not reflect how the
            // upload turns out.
            creditUploadInfo.setRetMsg("处理成功");
        }
        creditUploadInfoasResultSet.close();

        // 征信-表=====================ICRFELLBACKSUMMARY===================征信报告垫款信息表(共性表)
        sql = "select * from ICRFELLBACKSUMMARY where reportno = '" + sqlNo + "'";
        ASResultSet icrfellbacksummaryAS = Sqlca.getASResultSet(sql);
        Icrfellbacksummary icrfellbacksummary = null;
        while (icrfellbacksummaryAS.next()) {
            icrfellbacksummary = new Icrfellbacksummary();
            icrfellbacksummary.setReportno(rNo);
            // Three counts and three balances are read from one row. As in the other single-record
            // sections, a second row would replace the first.
            icrfellbacksummary.setCount(icrfellbacksummaryAS.getInt("count"));
            icrfellbacksummary.setCount2(icrfellbacksummaryAS.getInt("count2"));
            icrfellbacksummary.setCount3(icrfellbacksummaryAS.getInt("count3"));
            icrfellbacksummary.setBalance(icrfellbacksummaryAS.getBigDecimal("balance"));
            icrfellbacksummary.setBalance2(icrfellbacksummaryAS.getBigDecimal("balance2"));
            icrfellbacksummary.setBalance3(icrfellbacksummaryAS.getBigDecimal("balance3"));
        }
        icrfellbacksummaryAS.close();

        // 组装上送数据

        if (creditUploadInfo != null) {
            // The upload record joins the payload only when REPORTBASEINFO has a row. With no row,
            // no serial number is drawn and this field stays as IcrReportData sets it by default.
            reportData.setCreditUploadInfo(creditUploadInfo);
        }


        // Each list section is attached only when it holds at least one row. An empty list leaves
        // the field as IcrReportData sets it by default.
        if (icrvehicles.size() > 0) {
            reportData.setIcrvehicle(icrvehicles);
        }
        if (icraccfunds.size() > 0) {
            reportData.setIcraccfund(icraccfunds);
        }
        if (icrassurerrepays.size() > 0) {
            reportData.setIcrassurerrepay(icrassurerrepays);
        }
        if (icrcompetences.size() > 0) {
            reportData.setIcrcompetence(icrcompetences);
        }
        // Each single-record section is attached only when a row was found, so a missing table row
        // drops the section rather than sending an empty object.
        if (icrcreditcue != null) {
            reportData.setIcrcreditcue(icrcreditcue);
        }
        if (icrendowmentinsurancedeposits.size() > 0) {
            reportData.setIcrendowmentinsurancedeposit(icrendowmentinsurancedeposits);
        }
        if (icrforceexecutions.size() > 0) {
            reportData.setIcrforceexecution(icrforceexecutions);
        }
        // Base info is attached under the same rule. With no REPORTBASEINFO row, neither the
        // base-info section nor the upload record is sent, since both come from that table.
        if (reportbaseinfo != null) {
            reportData.setReportbaseinfo(reportbaseinfo);
        }
        if (icrguarantees.size() > 0) {
            reportData.setIcrguarantee(icrguarantees);
        }
        if (icrguaranteesummary != null) {
            reportData.setIcrguaranteesummary(icrguaranteesummary);
        }
        if (icridentity != null) {
            reportData.setIcridentity(icridentity);
        }
        if (icrlatest5yearoverduedetails.size() > 0) {
            reportData.setIcrlatest5yearoverduedetail(icrlatest5yearoverduedetails);
        }
        if (icrloancardinfos.size() > 0) {
            reportData.setIcrloancardinfo(icrloancardinfos);
        }
        if (icrloaninfos.size() > 0) {
            reportData.setIcrloaninfo(icrloaninfos);
        }
        if (icroverduesummary != null) {
            reportData.setIcroverduesummary(icroverduesummary);
        }
        if (icrprofessionals.size() > 0) {
            reportData.setIcrprofessional(icrprofessionals);
        }
        if (icrrecorddetails.size() > 0) {
            reportData.setIcrrecorddetail(icrrecorddetails);
        }
        if (icrrecordsummary != null) {
            reportData.setIcrrecordsummary(icrrecordsummary);
        }
        if (icrresidences.size() > 0) {
            reportData.setIcrresidence(icrresidences);
        }
        if (icrspecialtrades.size() > 0) {
            reportData.setIcrspecialtrade(icrspecialtrades);
        }
        if (icrspouse != null) {
            reportData.setIcrspouse(icrspouse);
        }
        if (icrundestoryloancard != null) {
            reportData.setIcrundestoryloancard(icrundestoryloancard);
        }
        if (icrundestorystandardloancard != null) {
            reportData.setIcrundestorystandardloancard(icrundestorystandardloancard);
        }
        if (icrunpaidloan != null) {
            reportData.setIcrunpaidloan(icrunpaidloan);
        }
        if (icrvehicles.size() > 0) {
            reportData.setIcrvehicle(icrvehicles);
        }
        if (icrfellbacksummary != null) {
            reportData.setIcrfellbacksummary(icrfellbacksummary);
        }
        // These three fields are set whatever the queries found. If no table has a row for this
        // report, the request is still posted with only these fields and the report number inside
        // no section.
        reportData.setRetcode("SUC000");
        reportData.setRetmsg("处理成功");
        reportData.setChannelflag("DSPM");
        // This is net.sf.json, which builds the object from the bean's getters. The HTTP response
        // comes back as an org.json object, so two JSON libraries are in play and cannot be mixed.
        JSONObject reportObject = JSONObject.fromObject(reportData);
        // The URL starts empty and is replaced in both branches below, so the empty value never
        // reaches buildParam.
        String uploadUrl = "";
        // The switch chooses between two endpoint layouts: one adds "api/DSPS_Q_007.do" to
        // DSPS_URL_REPORT, the other adds "DSPS_Q_007" to DSPS_URL. The property value is
        // concatenated as is, so it has to end with the separator the path needs.
        if (CallDSDEUtils.ficoSwitch()) {
            // Example: a DSPS_URL_REPORT value of base/ yields base/api/DSPS_Q_007.do, while the
            // other branch, with a DSPS_URL value of base/, yields base/DSPS_Q_007.
            uploadUrl = EnvTools.getProperty("DSPS_URL_REPORT") + "api/DSPS_Q_007.do";
        } else {
            uploadUrl = EnvTools.getProperty("DSPS_URL") + "DSPS_Q_007";
        }
        // The string form of the response is the bizlet's return value. No check of the response
        // content is made here.
        org.json.JSONObject uploadJo = buildParam(uploadUrl, reportObject);
        // toString gives the reply back as JSON text, so the caller receives a String rather than
        // a JSON object.
        return uploadJo.toString();

    }

    /**
     * Posts the JSON text as the request body to the given URL and returns the parsed response.
     * The target URL and the payload size are written to standard output before the call.
     */
    public org.json.JSONObject buildParam(String url, JSONObject param) {
        // This goes to standard output, not to a logger, so it appears wherever the process's
        // stdout is captured.
        System.out.println("=======>>" + url);
        // Only the length of the JSON text is printed, not its content, so the report data itself
        // is not written out here. The length counts characters, not bytes.
        System.out.println("payload length: " + param.toString().length());
        // A new HttpClientUtils is created for each post, and the JSON is turned into text again
        // for the request body. buildParam declares no checked exception, so any unchecked failure
        // from doPost passes out through buildParam and run.
        return new HttpClientUtils().doPost(url, param.toString());
    }
}
