/*
 * Builds JSON requests for two DSPS endpoints from joined application, customer, school, house and
 * policy rows, posts them, and turns each reply into a status string plus database writes.
 * productRuleEngine sends the first request and updates apply_loan_info. The two preferred-engine
 * methods send a larger request and write business_result, business_result_history and PETTY_LOAN
 * rows. Every query and update, including those made through queryString and executeUpdate, runs
 * on the caller's Transaction connection without its own commit. Each public method's final commit
 * therefore makes all of that run's deletes and inserts permanent together, and an exception
 * before it skips that commit.
 */
package com.seldetia.dspc.product.optengine;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.api.dto.DecisionResponse;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.HttpClientUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * These are static helpers that build DSPS requests from stored application data, post them, and
 * save the replies. All of them work on the caller's Transaction connection and commit it before
 * returning.
 */
public class ProductPreferredEngine {
    /**
     * This calls DSPS_P_001 for product admission and records the returned flag on
     * apply_loan_info.
     */
    public static String productRuleEngine(String applySerialNo, String applyNo, Transaction Sqlca) throws Exception {

        // sReturn stays "REJECT" unless a request is actually posted. Only the reply-handling
        // branches below overwrite it, so a missing row and a blank required field both end as
        // "REJECT".
        String sReturn = "REJECT";
        // isCarLoan can change only when a non-null reply carries ISCARLOAN. In every other case
        // the second half of the return value is "0".
        String isCarLoan ="0";
        ResultSet rs = null ;
        // The endpoint name is appended directly to DSPS_URL, so the property must already end
        // with the path separator.
        String address = EnvTools.getProperty("DSPS_URL");
        // Only the endpoint suffix differs from the preferred-engine methods, which post to
        // DSPS_P_002 on the same base address.
        String url = address + "DSPS_P_001";// POST地址
        String channel ="";
        String reportNo = "" ;
        String customerType = "" ;
        String certType ="1";//证件类型
        String certId ="" ; //身份证
        String customerName = "";
        String isInsurance = "";
        String insuranceFee ="";
        String monthIncome="";
        String educationExperience="";
        String SchoolName="";
        String customerTypeCode="";
        String sql = "select al.channel,sc.reportno,ci.dspccustomertype as customertype,ii.certtype,ii.certid,ii.fullname,ii.monthincomedspc,ii.eduexperiencedspc,gc.schoolname,ai.serialno "+
                "from scorecard_consule sc,  apply_loan_info  al, customer_info  ci,ind_info  ii,SCHOOL_DATA gc,aheadwill_info ai where al.serialno = ai.dspcrelativeserialno and sc.applyserialno = al.serialno "+
                "and ci.customerid = al.customerid and ii.customerid = al.customerid and ii.edurecord = gc.SCHOOLNO(+) and al.serialno=?";
        // The statement is bound to applySerialNo, which matches apply_loan_info.serialno. applyNo
        // is used only for the decision-response lookup further down.
        PreparedStatement psQuery = Sqlca.conn.prepareStatement(sql);
        psQuery.setString(1, applySerialNo);
        rs = psQuery.executeQuery();
        // Only the first joined row is read. The join needs matching scorecard_consule,
        // customer_info, ind_info and aheadwill_info rows. school_data is outer-joined, so a
        // missing school only leaves COLLEGENAME blank.
        if(rs.next()){
            channel = DataConvert.toString(rs.getString("channel"));//渠道
            reportNo= DataConvert.toString(rs.getString("reportno"));
            // customerType keeps the raw stored value. Only the mapped customerTypeCode goes into
            // the request and into the required-field check.
            customerType= (DataConvert.toString(rs.getString("customertype")));//申请类型
            //客群
            if ("01010".equals(customerType)) {
                customerTypeCode = "01010";
            } else if ("01020".equals(customerType)) {
                customerTypeCode = "020";
            } else if ("01030".equals(customerType)) {
                customerTypeCode = "010";
            } else if (customerType.startsWith("020")) {
                customerTypeCode = "060";
            }
            certId=DataConvert.toString(rs.getString("certid"));//身份证
            customerName= DataConvert.toString(rs.getString("fullname")); //客户名称
            monthIncome = DataConvert.toString(rs.getString("monthincomedspc")); //月收入
            educationExperience =  DataConvert.toString(rs.getString("eduexperiencedspc"));//学制
            // Only U, M and D are mapped, and other values are sent as stored.
            if("U".equals(educationExperience) ) {
                educationExperience = "20";
            }else if("M".equals(educationExperience) ){
                educationExperience = "11";
            }else if("D".equals(educationExperience) ){
                educationExperience = "12";
            }
            SchoolName = DataConvert.toString(rs.getString("schoolname"));

            //社保总额
            String sumInsurance = DataConvert.toString(queryString(Sqlca, "select sum(YEARAMT) from ((select * from POLICY_INFO where OBJECTNO =?) order by YEARAMT desc) where rownum<=3", applySerialNo));
            if ("".equals(sumInsurance)) {
                sumInsurance = "0.00";
            }
            if ("".equals(monthIncome)) {
                monthIncome = "0.00";
            }

            // certType is always "1", and monthIncome and sumInsurance were defaulted to "0.00"
            // above. So only a blank channel, reportNo, customerTypeCode, certId or customerName
            // can stop the request here.
            if (!("".equals(channel) || "".equals(reportNo) || "".equals(customerTypeCode) || "".equals(certType) || "".equals(certId) || "".equals(customerName) || "".equals(monthIncome) || "".equals(sumInsurance))) {
                // The reply from doPost comes back already parsed as a JSONObject. A null return
                // is handled below as "no reply".
                HttpClientUtils utils = new HttpClientUtils();
                JSONObject queryDSPC = new JSONObject();
                queryDSPC.put("CHANNEL", channel);
                queryDSPC.put("REPORTNO", reportNo);
                queryDSPC.put("CUSTOMERTYPE", customerTypeCode);
                queryDSPC.put("CERTTYPE", certType);
                queryDSPC.put("CERTID", certId);
                queryDSPC.put("CUSTOMERNAME", customerName);
                queryDSPC.put("INSURANCEFEE", sumInsurance);
                queryDSPC.put("DMONTHINCOME", monthIncome);
                queryDSPC.put("EDUEXERIENCE", educationExperience);
                queryDSPC.put("COLLEGENAME", SchoolName);
                // queryDecisionresponse reads through the same Sqlca connection. "002" is also one
                // of the two engine nodes that productPreferredEngine reads products from.
                DecisionResult dr=new DecisionResult();
                DecisionResponse dre=null;
                // The lookup uses applyNo, not applySerialNo.
                dre=dr.queryDecisionresponse(Sqlca,applyNo,"002");
                // QUERYCOUNT comes from the decision response for applyNo at node "002". A missing
                // response or a blank value is sent as "0".
                if(dre!=null&&dre.getnLoanccInq6M()!=null&&!"".equals(dre.getnLoanccInq6M())){
                    queryDSPC.put("QUERYCOUNT", dre.getnLoanccInq6M());
                }else{
                    queryDSPC.put("QUERYCOUNT", "0");
                }
                System.out.println("申请编号为："+applySerialNo+"产品准入请求的报文为："+queryDSPC.toString());
                // The body is the JSON text of queryDSPC. Control continues only after doPost has
                // returned a parsed reply or null.
                JSONObject value = utils.doPost(url, queryDSPC.toString());
                if (value == null) {
                    // Because isCarLoan cannot have been set without a reply, the caller receives
                    // "FALSE@0" here.
                    sReturn = "FALSE";
                    System.out.println("DSPS系统未返回报文，请核实");
                    // Only a mail and a log line are produced. apply_loan_info is not updated, so
                    // any flag stored by an earlier call stays.
                    DspcConstants.sendMail(applySerialNo,"DSPS系统未返回报文请核实");
                }else {
                    System.out.println("申请编号为："+applySerialNo+"产品准入收到的报文为："+value.toString());
                    String RET_CODE = value.getString("RETCODE");
                    // ISCARLOAN is read before RETCODE is checked, so a reply whose RETCODE begins
                    // with "F" can still return "FALSE@1".
                    if (value.has("ISCARLOAN")) {
                        isCarLoan = value.getString("ISCARLOAN");
                    }
                    // An "F" RETCODE is an engine error. RETMSG is mailed and nothing is written
                    // to apply_loan_info. RETCODE, RETMSG, FLAG and LOGID are read with getString,
                    // which throws JSONException when the key is absent. ISCARLOAN is optional.
                    if (RET_CODE.startsWith("F")) {
                        String errorNo = value.getString("RETMSG");
                        sReturn = "FALSE";
                        System.out.println("DSPS接口调用发生异常");
                        DspcConstants.sendMail(applySerialNo,errorNo);
                    } else {
                        // FLAG becomes both the stored flag and the first part of the return
                        // value.
                        sReturn = DataConvert.toString(value.getString("FLAG"));
                        String sProRuleLog = DataConvert.toString(value.getString("LOGID"));
                        // The flag and the log id are written only on a successful engine reply.
                        // The commit at the end of the method makes them permanent.
                        PreparedStatement psFlag = Sqlca.conn.prepareStatement(" update  apply_loan_info set flag = ?,prorulelog = ? where serialno = ?");
                        psFlag.setString(1, sReturn);
                        psFlag.setString(2, sProRuleLog);
                        psFlag.setString(3, applySerialNo);
                        psFlag.executeUpdate();
                        psFlag.close();
                    }
                }
            } else {
                // No mail is sent on this path, and the caller receives "REJECT@0".
                System.out.println("申请编号为："+applySerialNo+"在产品准入必传参数校验中有空值，请核实");
            }
        }else{
            // No joined row, for example when aheadwill_info or scorecard_consule has no match for
            // this application, also returns "REJECT@0" without posting anything.
            System.out.println("申请编号为："+applySerialNo+"在产品准入校验中未查询到数据，请核实");
        }
        //释放数据集
        if(rs != null )rs.close();
        psQuery.close();
        // This single commit covers the update above. Any exception thrown earlier skips it.
        Sqlca.conn.commit();
        // The caller gets "<flag>@<isCarLoan>" and must split on "@". The flag is "REJECT" when no
        // row matched or a required field was blank. It is "FALSE" when there was no response or
        // RETCODE began with "F", and otherwise it is the engine's FLAG. isCarLoan stays "0"
        // unless the response carried ISCARLOAN.
        return sReturn + "@"+isCarLoan;
    }


    /**
     * This returns "TRUE" when WORKLIST rows were saved, and "TURNOVER" for RETCODE F00001 or an
     * empty WORKLIST. It returns "NOCALSCORE" when no engine products were found, and "FALSE" in
     * every other case. isCarLoan is the second part of productRuleEngine's result. isPreScam set
     * to true suppresses the extra car-loan row.
     */
    public static String productPreferredEngine(String applySerialNo, Transaction Sqlca,String isCarLoan,boolean isPreScam) throws Exception {
        // sReturn stays "FALSE" for four cases: a missing joined row, a blank required field, a
        // null reply, and a RETCODE other than F00001 or SUC000.
        String sReturn = "FALSE";
        ResultSet rs = null ;
        // ps, ps_h and jxAheadwill are declared at method level so the success branch and the
        // car-loan block can share them. Each stays null when its branch does not run, which the
        // null-guarded closes near the end allow for.
        PreparedStatement ps = null ;
        PreparedStatement ps_h = null ;
        PreparedStatement jxAheadwill = null ;
        String address = EnvTools.getProperty("DSPS_URL");
        // Both preferred-engine methods post to DSPS_P_002. Only productRuleEngine uses
        // DSPS_P_001.
        String url = address + "DSPS_P_002";// POST地址
        String channel = "";
        String reportNo = "";
        String customerType = "";
        String certType = "";//证件类型
        String certId = ""; //身份证
        String customerName = "";
        String IsInsurance = "";
        String insuranceFee = "";
        String monthlyIncome = "";
        String monthlyExpenditure = "";
        String orgId = "";
        String nativeAdd = "";
        String graduateYear = "";
        String occupation = "";
        String educationExperience = "";
        String queryInstitution = "";
        String pricingType = "";
        String SchoolName = "";
        String customerTypeCode = "";
        String applyNo = "";
        // houseValue and houseShare start at "0.00", so an applicant without house rows sends
        // zeros for both. The literal "0.00" is also the marker that later checks compare against.
        String houseValue="0.00"; //最大房屋价值
        String houseLevel="";
        String houseShare="0.00";
        // Beyond productRuleEngine's columns, this also selects carloanpayments, orgid,
        // graduateyear, occupationdspc, queryorg, pricingtype and the two housing-fund columns.
        // ai.serialno is the aheadwill_info serial that keys the product lookup.
        String sql = "select al.channel,sc.reportno, ci.dspccustomertype as customertype, ii.certtype,ii.certid,ii.fullname, ii.monthincomedspc,ii.carloanpayments,al.orgid, ii.nativeadd, ii.graduateyear,ii.occupationdspc,ii.eduexperiencedspc, al.queryorg,ii.pricingtype,gc.schoolname,ii.housefund,ii.housefundlastpay,ai.serialno  " +
                "from scorecard_consule sc, apply_loan_info  al, customer_info    ci,ind_info  ii,school_data gc ,aheadwill_info ai " +
                "where al.serialno = ai.dspcrelativeserialno and sc.applyserialno = al.serialno and ci.customerid = al.customerid and ii.customerid = al.customerid and ii.edurecord = gc.SCHOOLNO(+) and al.serialno=?";
        PreparedStatement psQuery = Sqlca.conn.prepareStatement(sql);
        psQuery.setString(1, applySerialNo);
        rs = psQuery.executeQuery();
        // Only the first joined row is used. With none, the method logs, posts nothing and returns
        // "FALSE".
        if (rs.next()) {
            channel = DataConvert.toString(rs.getString("channel"));//渠道
            reportNo = DataConvert.toString(rs.getString("reportno"));
            // The application serial is sent as APPLYID.
            applyNo = applySerialNo;
            customerType = DataConvert.toString(rs.getString("customertype"));//申请类型
            //客群
            if ("01010".equals(customerType)) {
                customerTypeCode = "01010";
            } else if ("01020".equals(customerType)) {
                customerTypeCode = "020";
            } else if ("01030".equals(customerType)) {
                customerTypeCode = "010";
            } else if (customerType.startsWith("020")) {
                customerTypeCode = "060";
            }
            certType="1";//身份证
            certId = DataConvert.toString(rs.getString("certid"));//身份证
            customerName = DataConvert.toString(rs.getString("fullname")); //客户名称
            monthlyIncome = DataConvert.toString(rs.getString("monthincomedspc")); //月收入
            // carloanpayments is sent as CARLOANPAYMENTS and is replaced by "0.00" when blank,
            // further down.
            monthlyExpenditure = DataConvert.toString(rs.getString("carloanpayments"));//月支出
            orgId = DataConvert.toString(rs.getString("orgid"));//检巡区域
            DataConvert.toString(rs.getString("nativeadd"));
            // NATIVEADD is always sent as "1".
            nativeAdd= "1";//籍贯固定传1
            graduateYear = DataConvert.toString(rs.getString("graduateyear"));//毕业年份
            occupation = DataConvert.toString(rs.getString("occupationdspc"));//公务员级别

            // GWYLEVEL is sent only for customer group "01010" and is blank otherwise.
            if (!"01010".equals(customerTypeCode)) {
                occupation = "";
            }
            // This serial, not applySerialNo, keys the engine-product lookup below.
            String applySerialNo_H=DataConvert.toString(rs.getString("serialno"));//aheadwill_info流水号
            queryInstitution = DataConvert.toString(rs.getString("queryorg"));//查询机构数
            pricingType = DataConvert.toString(rs.getString("pricingtype"));//定价类型

            // Pricing types 1, 2 and 3 map to the same codes CUSTOMERTYPE uses. Any other
            // non-blank value is sent unchanged.
            if (!"".equals(pricingType)){
                if ("1".equals(pricingType)) {
                    pricingType = "020";
                } else if ("2".equals(pricingType)) {
                    pricingType = "010";
                } else if ("3".equals(pricingType)) {
                    pricingType = "060";
                }
            }
            educationExperience = DataConvert.toString(rs.getString("eduexperiencedspc"));//学制
            // Slashes are removed, e.g. "2015/07" becomes "201507".
            if(!"".equals(graduateYear)){
                graduateYear=graduateYear.replaceAll("/","");
            }
            // Only U, M and D are mapped, and other values are sent as stored.
            if("U".equals(educationExperience) ) {
                educationExperience = "20";
            }else if("M".equals(educationExperience) ){
                educationExperience = "11";
            }else if("D".equals(educationExperience) ){
                educationExperience = "12";
            }
            SchoolName = DataConvert.toString(rs.getString("schoolname"));
            //按价值*份额取前两套房产的价值合计
            houseValue=DataConvert.toString(queryString(Sqlca, "select sum(to_number(housevalue)) from (select * from (select * from house_insurance_info h where h.applyserialno = ?  order by to_number(housevalue)*to_number(houseshare) desc)  where rownum<=2)  ", applySerialNo));
            // Replacing a null or blank sum with "0.00" lets the share query and the houseLevel
            // check below detect the no-house case by comparing against that exact literal.
            if(houseValue==null||"".equals(houseValue)){
                houseValue="0.00";
            }
            //贷款成数
            if(!"0.00".equals(houseValue)){
                // The first ? takes houseValue and the second takes applySerialNo, so the argument
                // order matters. The result is the value-weighted share of the same top two houses
                // as a fraction. For example, (300*50/100 + 200*100/100) / 500 = 0.7.
                String houseShareSum=DataConvert.toString(queryString(Sqlca, "select sum(to_number(housevalue)*to_number(houseshare)/to_number('100')/to_number(?)) from (select * from (select * from house_insurance_info h where h.applyserialno = ?  order by to_number(housevalue)*to_number(houseshare) desc) where rownum<=2) ", houseValue, applySerialNo));
                if(houseShareSum!=null&&!"".equals(houseShareSum)){
                    // The value is re-parsed through Double, so its format is normalized, e.g.
                    // "0.70" becomes "0.7". Non-numeric text throws NumberFormatException.
                    houseShare=String.valueOf(Double.valueOf(houseShareSum));
                }else{
                    houseShare="0.00";
                }
            }
            //社保总额
            String sumInsurance = DataConvert.toString(queryString(Sqlca, "select sum(YEARAMT)from (select * from POLICY_INFO where OBJECTNO =? order by to_number(YEARAMT) desc) where rownum <=3 ", applySerialNo));
            if ("".equals(sumInsurance)) {
                sumInsurance = "0.00";
            }
            if ("".equals(monthlyIncome)) {
                monthlyIncome = "0.00";
            }
            if("".equals(monthlyExpenditure)) {
                monthlyExpenditure = "0.00";
            }
            // ISFUND and MONTHS are sent exactly as read from ind_info. No default is applied to
            // either.
            String isFund = DataConvert.toString(rs.getString("housefund"));//有无公积金
            String housefundmonth = DataConvert.toString(rs.getString("housefundlastpay"));//公积金最后一次缴纳时间
            String serialNo = "";
            //判断是否是首次申请,即判断报文是否第一次发送
            String noticeMessage_s="select max(serialno) from notice_message n where n.applyserilano = ? and (n.sendmessages like '%产品初评结果%' or n.sendmessages like '%推荐产品结果%') ";
            serialNo = DataConvert.toString(queryString(Sqlca, noticeMessage_s, applySerialNo));
            ResultSet rs_h = null ;
            // decode matches houseaddr exactly, so an address with any extra text maps to '0'. It
            // uses the same top-two ranking as HOUSEVALUE.
            PreparedStatement psHouse = Sqlca.conn.prepareStatement(" select * from  (select decode(i.houseaddr,'深圳','1','广州','1','北京','1','南京','1','天津','1','苏州','1','珠海','1','上海','1','0') as housetype from house_insurance_info i where i.applyserialno = ? order by to_number(housevalue)*to_number(houseshare) desc) where rownum<=2 ");
            psHouse.setString(1, applySerialNo);
            rs_h=psHouse.executeQuery();
            // For two ranked houses, one in a listed city and one not, levelNum goes 1 then 0.
            // houseLevel is set to "H" on the first row and overwritten with "L" on the second.
            // Once levelNum reaches zero it stays zero, so later rows cannot bring "H" back.
            int levelNum=1;
            // The product stays above zero only when every ranked house is in a listed city.
            // houseLevel is then "H" if houseValue is not the default, and "L" otherwise. It stays
            // blank when the applicant has no house rows.
            while (rs_h.next()) {
                levelNum*=DataConvert.toInt(rs_h.getString("housetype"));
                if(levelNum>0&&!"0.00".equals(houseValue)){
                    houseLevel="H";
                }else{
                    houseLevel="L";
                }
            }
            rs_h.close();
            psHouse.close();

            // listMap holds the PRODUCTLIST entries. Whether it is empty also decides whether the
            // engine is called at all.
            List listMap = new ArrayList();
            Map<String, String> basMap = null;
            DecisionResponse dresponse=null;
            DecisionResult dr=new DecisionResult();
            //查询融合规则引擎传过来的产品
            String productselected_h="select p.productcode,p.riskscorelevel from decisionresponse d, productselected p "+
                    "where p.decisionresponseserialno = d.serialno "+
                    "  and d.isrecent = '1' "+
                    "  and d.applyserialno = ? "+
                    "  and d.enginenode in( '"+"002"+"','"+"003"+"') "+
                    " group by p.productcode,p.riskscorelevel";

            PreparedStatement psProduct = Sqlca.conn.prepareStatement(productselected_h);
            psProduct.setString(1, applySerialNo_H);
            rs_h = psProduct.executeQuery();
            while(rs_h.next()){
                // A fresh map is needed per row, because each map is added to the list by
                // reference.
                basMap = new HashMap<>();
                // Rows with a blank product code or score level are left out of PRODUCTLIST.
                if(rs_h.getString("productcode") != null && !"".equals(rs_h.getString("productcode")) && rs_h.getString("riskscorelevel") != null && !"".equals(rs_h.getString("riskscorelevel"))){
                    basMap.put("PRODUCTID",DataConvert.toString(rs_h.getString("productcode")));
                    basMap.put("SCORELEVEL",DataConvert.toString(rs_h.getString("riskscorelevel")));
                    listMap.add(basMap);
                }
            }


            rs_h.close();
            psProduct.close();
            // With no usable product the engine is not called, and stored results are left
            // untouched.
            if(listMap.size() != 0 && listMap != null){
                // As in productRuleEngine, only channel, reportNo, customerTypeCode, certId and
                // customerName can fail this check, because the other fields are fixed or
                // defaulted above. A failure logs and returns "FALSE".
                if (!("".equals(channel) || "".equals(reportNo) || "".equals(customerTypeCode) || "".equals(certType) || "".equals(certId)
                        || "".equals(customerName) || "".equals(monthlyIncome) || "".equals(sumInsurance))) {

                    HttpClientUtils utils = new HttpClientUtils();
                    JSONObject queryDSPC = new JSONObject();
                    // CHANNEL is always "DISP", but the stored channel must still be non-blank to
                    // pass the check above.
                    queryDSPC.put("CHANNEL", "DISP");//渠道改成DISP
                    queryDSPC.put("REPORTNO", reportNo);
                    queryDSPC.put("APPLYID", applyNo);
                    queryDSPC.put("CUSTOMERTYPE", customerTypeCode);
                    queryDSPC.put("CERTTYPE", certType);
                    queryDSPC.put("CERTID", certId);
                    queryDSPC.put("CUSTOMERNAME", customerName);
                    queryDSPC.put("INSURANCEFEE", sumInsurance);//社保总金额
                    queryDSPC.put("DMONTHINCOME", monthlyIncome);
                    queryDSPC.put("CARLOANPAYMENTS", monthlyExpenditure);
                    queryDSPC.put("ORGID", orgId);
                    queryDSPC.put("NATIVEADD", nativeAdd);
                    queryDSPC.put("GRADUATEYEAR", graduateYear);
                    queryDSPC.put("GWYLEVEL", occupation);
                    queryDSPC.put("EDUEXERIENCE", educationExperience);
                    queryDSPC.put("QUERYORG", queryInstitution);
                    queryDSPC.put("PRICINGTYPE", pricingType);
                    queryDSPC.put("COLLEGENAME", SchoolName);
                    queryDSPC.put("HOUSEVALUE", houseValue);//最大房屋价值
                    queryDSPC.put("HOUSESHARE", houseShare);//贷款成数
                    queryDSPC.put("ISFUND", isFund);//有无公积金
                    queryDSPC.put("MONTHS", housefundmonth);//公积金缴纳月份数
                    queryDSPC.put("HOUSELEVEL", houseLevel);//房屋等级
                    // org.json wraps the List as a JSONArray, so PRODUCTLIST is sent as an array
                    // of {PRODUCTID, SCORELEVEL} objects.
                    queryDSPC.put("PRODUCTLIST", listMap);
                    // isFirst is "1" when no earlier result notice exists for this serial, and "0"
                    // otherwise. It drives ISFIRST, STAGE and whether LOANLIST is stored.
                    String isFirst="";
                    if("".equals(serialNo)){
                        isFirst="1";
                    }else{
                        isFirst="0";
                    }
                    queryDSPC.put("ISFIRST", isFirst);//是否第一次发起
                    String icount ="select count(1) cnt from PETTY_LOAN p where p.iswbank = '0' and  p.applyserialno = ?";
                    // count(1) always returns a row, so LOANNUM is never null. PETTY_LOAN rows
                    // saved below carry ISWBANK "0", so this counts the loans stored by the
                    // earlier first request.
                    queryDSPC.put("LOANNUM", queryString(Sqlca, icount, applySerialNo));//网贷笔数
                    //签约后置开关开启且非首次请求时，STAGE传1
                    if("TRUE".equals(DspcConstants.signAfterSwitch(orgId))&&!"1".equals(isFirst)){
                        queryDSPC.put("STAGE", "1");//是否后置
                    }else {
                        queryDSPC.put("STAGE", "0");//是否后置
                    }
                    System.out.println("申请编号为："+applySerialNo+"产品优选可贷金额计算请求的报文为："+queryDSPC.toString());
                    // value is null when doPost gives no reply. That case skips every result write
                    // except the car-loan block further down.
                    JSONObject value = utils.doPost(url, queryDSPC.toString());//请求后返回的数据
                    String inputtime="";
                    // One timestamp is used for every row written in this call.
                    SimpleDateFormat time= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date=new Date();
                    inputtime= time.format(date);//当前时间
                    // A null response is printed as "null" here and then handled below.
                    System.out.println("申请编号为："+applySerialNo+"产品优选可贷金额计算收到的报文为："+value);

                    // Both inserts take sixteen parameters in the same order. They differ only in
                    // column 15, which is FROMFLAG in business_result and BRSERIALNO, the main
                    // row's serial, in the history table.
                    String sqlBaseMain ="insert into business_result (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME," +
                            "UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,FROMFLAG,ISSMALL) " +
                            "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    String sqlBase ="insert into business_result_history (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME," +
                            "UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,BRSERIALNO,ISSMALL) " +
                            "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    // The null check must come first, because every later branch calls getString
                    // on value. F00001 returns "TURNOVER" without touching stored results. Any
                    // other non-SUC000 code leaves "FALSE".
                    if (value == null) {
                        System.out.println("DSPS系统未返回报文，请核实");
                    }else if(value.getString("RETCODE").equals("F00001")){
                        sReturn="TURNOVER";
                    }else if (!(value.getString("RETCODE").equals("SUC000"))) {
                        System.out.println("DSPS系统未返回结果为false,请核实");
                    }else if(value.getString("RETCODE").equals("SUC000")){
                        //先删除产品优选保存的历史可贷金额信息
                        executeUpdate(Sqlca, "delete business_result where applyserialno = ?", applySerialNo);
                        // getJSONArray throws when WORKLIST is absent. This happens after the
                        // delete, and the exception skips the commit.
                        JSONArray workList = value.getJSONArray("WORKLIST");
                        JSONObject json;

                        String productId="";//产品类型编号
                        String brSerialNo="" ;
                        String brSerialNo_h="" ;
                        String businessTypeName="";//产品类型名称

                        // Both statements are prepared before the emptiness check, so the
                        // executeBatch calls below run even when WORKLIST is empty. In that case
                        // nothing has been added to either batch.
                        ps = Sqlca.conn.prepareStatement(sqlBaseMain);
                        ps_h = Sqlca.conn.prepareStatement(sqlBase);
                        if(workList!=null &&workList.length()>0){
                            // Each WORKLIST entry yields one business_result row and one history
                            // row, each with a newly fetched serial.
                            for (int i = 0; i < workList.length(); i++) {
                                businessTypeName = "";
                                // An element that is not a JSON object throws ClassCastException
                                // at this cast, before either batch runs.
                                json = (JSONObject) workList.get(i);

                                //业务主表流水号
                                brSerialNo = DBFunction.getSerialNo("BUSINESS_RESULT", "SerialNo", "", null);

                                //业务从表流水号
                                brSerialNo_h = DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY", "SerialNo", "", null);

                                productId = json.getString("PRODUCTID");
                                // An unlisted product id is saved with an empty name.
                                if ("1010120".equals(productId)  ){
                                    businessTypeName = "工资贷";
                                }else if("1010110".equals(productId)){
                                    businessTypeName = "车供贷";
                                }else if("1010140".equals(productId)){
                                    businessTypeName = "学历贷";
                                }else if("1010130".equals(productId)){
                                    businessTypeName = "公务贷";
                                }else if("1010100".equals(productId)){
                                    businessTypeName = "房供贷(12期以上)";
                                }else if("1010010".equals(productId)){
                                    businessTypeName = "流水贷";
                                }else if("1010150".equals(productId)){
                                    businessTypeName = "房帮贷";
                                }else if("1010090".equals(productId)){
                                    businessTypeName = "房供贷(6-12期)";
                                }else if("1010080".equals(productId)){
                                    businessTypeName = "保单贷";
                                }else if("1010180".equals(productId)){
                                    businessTypeName = "超分贷";
                                }else if("1010200".equals(productId)){
                                    businessTypeName = "房产贷";
                                }

                                //业务主表
                                ps.setString(1, brSerialNo);
                                ps.setString(2, applySerialNo);
                                ps.setString(3, productId);
                                //产品名称按产品编号映射，不使用引擎返回的名称
                                ps.setString(4, businessTypeName);
                                // Every engine row is inserted with CHECKED "0", "sys" as both
                                // input and update user, and the single inputtime taken before the
                                // reply was examined.
                                ps.setString(5, "0");
                                ps.setString(6, "sys");
                                ps.setString(7, inputtime);
                                ps.setString(8, "sys");
                                // HIGHLOANABLEFUND and ISSMALL are read with getString, which
                                // throws when the key is absent. One bad WORKLIST entry aborts the
                                // whole method before either batch runs.
                                ps.setString(9, json.getString("HIGHLOANABLEFUND"));
                                ps.setString(10, json.getString("LOANPERIOD")== null ? "" : json.getString("LOANPERIOD"));
                                ps.setString(11, json.getString("GROSSINTEREST")== null ? "" : json.getString("GROSSINTEREST"));
                                ps.setString(12, json.getString("MONTHLYAMOUNT")== null ? "" : json.getString("MONTHLYAMOUNT"));
                                ps.setString(13, json.getString("MONTHCOSTING")== null ? "" : json.getString("MONTHCOSTING"));
                                ps.setString(14, json.getString("APPLICATIONMATERIAL")== null ? "" : json.getString("APPLICATIONMATERIAL"));
                                // A blank FROMFLAG is stored as a single space. The history table
                                // has no FROMFLAG column; its column 15 is BRSERIALNO.
                                if(json.getString("FROMFLAG")==null || "".equals(json.getString("FROMFLAG"))){
                                    ps.setString(15," ");
                                }else{
                                    ps.setString(15,json.getString("FROMFLAG"));
                                }

                                ps.setString(16,json.getString("ISSMALL"));

                                ps.addBatch();

                                //业务从表
                                ps_h.setString(1,brSerialNo_h);
                                ps_h.setString(2,applySerialNo);
                                ps_h.setString(3,productId);
                                //产品名称
                                ps_h.setString(4,businessTypeName);
                                ps_h.setString(5,"0");
                                ps_h.setString(6,"sys");
                                ps_h.setString(7,inputtime);
                                ps_h.setString(8,"sys");
                                ps_h.setString(9,json.getString("HIGHLOANABLEFUND"));
                                ps_h.setString(10,json.getString("LOANPERIOD")== null ? "" : json.getString("LOANPERIOD"));
                                ps_h.setString(11,json.getString("GROSSINTEREST")== null ? "" : json.getString("GROSSINTEREST"));
                                ps_h.setString(12,json.getString("MONTHLYAMOUNT")== null ? "" : json.getString("MONTHLYAMOUNT"));
                                ps_h.setString(13,json.getString("MONTHCOSTING")== null ? "" : json.getString("MONTHCOSTING"));
                                ps_h.setString(14,json.getString("APPLICATIONMATERIAL")== null ? "" : json.getString("APPLICATIONMATERIAL"));
                                ps_h.setString(15,brSerialNo);
                                ps_h.setString(16,json.getString("ISSMALL"));
                                ps_h.addBatch();

                            }
                            // "TRUE" is set once all entries are batched. The batch executions and
                            // LOANLIST handling that follow can still throw before the method
                            // returns.
                            sReturn = "TRUE";
                        }else{
                            // An empty WORKLIST has already cleared business_result above. So the
                            // applicant ends with no engine rows, and the method returns
                            // "TURNOVER" unless a later step throws.
                            sReturn = "TURNOVER";
                        }

                        // The main and history batches are executed together, so both tables
                        // receive the same products.
                        ps.executeBatch();
                        ps_h.executeBatch();




                        // LOANLIST is read only on a first request. getJSONArray throws if it is
                        // absent then.
                        if("1".equals(isFirst)){
                            //首次请求储存相应的小贷信息
                            JSONArray pettyLoan = value.getJSONArray("LOANLIST");
                            // Old PETTY_LOAN rows are deleted only when the new list is non-empty.
                            // An empty list keeps them.
                            if(pettyLoan!=null&&pettyLoan.length()>0){
                                //先清除之前保存的小贷信息
                                executeUpdate(Sqlca, " delete PETTY_LOAN p where p.APPLYSERIALNO = ? ", applySerialNo);

                                String loanSerialNo = "";
                                jxAheadwill = Sqlca.conn.prepareStatement("insert into PETTY_LOAN (SERIALNO, APPLYSERIALNO, FINANCEORG, CREDITLIMITAMOUNT, LOANSTATE, ENDMONTH, REPORTNO, ISWBANK, INPUTUSER, INPUTTIME, UPDATEUSER, UPDATETIME)" +
                                        "values (?,?,?,?,?,?,?,?,?,?,?,?)");
                                for ( int jx = 0; jx < pettyLoan.length(); jx++) {
                                    // Each LOANLIST entry gets its own PETTY_LOAN serial,
                                    // independent of the business_result serials.
                                    loanSerialNo = DBFunction.getSerialNo("PETTY_LOAN", "SerialNo", "", null);

                                    json = (JSONObject) pettyLoan.get(jx);

                                    jxAheadwill.setString(1, loanSerialNo);
                                    jxAheadwill.setString(2, applySerialNo);
                                    // FINANCEORG, CREDITLIMITAMOUNT, LOANSTATE and ENDMONTH must
                                    // all be present in each entry, or getString throws.
                                    jxAheadwill.setString(3, json.getString("FINANCEORG"));
                                    jxAheadwill.setString(4,  json.getString("CREDITLIMITAMOUNT"));
                                    jxAheadwill.setString(5, json.getString("LOANSTATE"));
                                    jxAheadwill.setString(6, json.getString("ENDMONTH"));
                                    jxAheadwill.setString(7, reportNo);
                                    // ISWBANK "0" is the value the LOANNUM count filters on. On
                                    // later, non-first requests, LOANNUM therefore reports how
                                    // many loans this list stored.
                                    jxAheadwill.setString(8, "0");
                                    jxAheadwill.setString(9, "SYS");
                                    jxAheadwill.setString(10, inputtime);
                                    jxAheadwill.setString(11, "SYS");
                                    jxAheadwill.setString(12, inputtime);
                                    jxAheadwill.addBatch();
                                }
                                jxAheadwill.executeBatch();
                            }
                        }

                    }

                    System.out.println("isCarLoan:"+isCarLoan);
                    //车产贷，加入到可贷结果中
                    if("1".equals(isCarLoan)&&!isPreScam){
                        // Fresh statements are prepared here because ps and ps_h are null unless
                        // the SUC000 branch ran. When that branch did run, their batches have
                        // already been executed.
                        if(ps!=null)ps.close();
                        if(ps_h!=null)ps_h.close();
                        ps = Sqlca.conn.prepareStatement(sqlBaseMain);
                        ps_h = Sqlca.conn.prepareStatement(sqlBase);
                        //车产贷使用固定的产品编号和名称
                        String businessTypeName = "车产贷";
                        //业务主表流水号
                        String brSerialNo = DBFunction.getSerialNo("BUSINESS_RESULT", "SerialNo", "", null);

                        //业务从表流水号
                        String brSerialNo_h = DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY", "SerialNo", "", null);

                        //业务主表
                        ps.setString(1, brSerialNo);
                        ps.setString(2, applySerialNo);
                        // The car-loan row is told apart by BUSINESSTYPE "9999999". Its amount
                        // columns, FROMFLAG and ISSMALL are all blank.
                        ps.setString(3, "9999999");
                        //产品名称
                        ps.setString(4, businessTypeName);
                        ps.setString(5, "0");
                        ps.setString(6, "sys");
                        ps.setString(7, inputtime);
                        ps.setString(8, "sys");
                        ps.setString(9, "");
                        ps.setString(10, "");
                        ps.setString(11, "");
                        ps.setString(12, "");
                        ps.setString(13, "");
                        ps.setString(14, "");
                        ps.setString(15, "");
                        ps.setString(16, "");

                        ps.addBatch();

                        //业务从表
                        ps_h.setString(1,brSerialNo_h);
                        ps_h.setString(2,applySerialNo);
                        ps_h.setString(3,"9999999");
                        //产品名称
                        ps_h.setString(4,businessTypeName);
                        ps_h.setString(5,"0");
                        ps_h.setString(6,"sys");
                        ps_h.setString(7,inputtime);
                        ps_h.setString(8,"sys");
                        ps_h.setString(9,"");
                        ps_h.setString(10,"");
                        ps_h.setString(11,"");
                        ps_h.setString(12,"");
                        ps_h.setString(13,"");
                        ps_h.setString(14,"");
                        // The history row points to the main car-loan row through BRSERIALNO, the
                        // same as the WORKLIST rows do.
                        ps_h.setString(15,brSerialNo);
                        ps_h.setString(16,"");
                        ps_h.addBatch();

                        ps.executeBatch();
                        ps_h.executeBatch();
                    }

                    // On the blank-field path these statements were never created, so the closes
                    // appear only on the request path.
                    if(ps_h!=null)ps_h.close();
                    if(ps!=null)ps.close();
                    if(jxAheadwill!=null)jxAheadwill.close();
                } else {
                    System.out.println("申请编号为："+applySerialNo+"在产品优选可贷金额计算必传参数校验中有空值，请核实");
                }
            }else{
                // The product check runs before the required-field check. So an application with
                // no usable products returns "NOCALSCORE" even if its required fields are also
                // blank.
                sReturn="NOCALSCORE";
                System.out.println("申请编号为："+applySerialNo+"没有FICO产品优选信息，请核实");
            }
        }else{
            System.out.println("申请编号为："+applySerialNo+"在产品优选可贷金额计算校验中数据有误，请核实");
        }
        //释放数据集
        if(rs != null )rs.close();
        psQuery.close();
        // One commit covers the deletes and all inserts from this call.
        Sqlca.conn.commit();
        return sReturn;
    }

    /**
     * This follows the same flow as productPreferredEngine, but it needs no aheadwill_info row and
     * sends no PRODUCTLIST. So it never returns "NOCALSCORE".
     */
    public static String productPreferredEngineOld(String applySerialNo, Transaction Sqlca,String isCarLoan,boolean isPreScam) throws Exception {
        // The possible results are "TRUE", "TURNOVER" and "FALSE", with the same meaning as in
        // productPreferredEngine.
        String sReturn = "FALSE";
        ResultSet rs = null ;
        PreparedStatement ps = null ;
        PreparedStatement ps_h = null ;
        PreparedStatement jxAheadwill = null ;
        String address = EnvTools.getProperty("DSPS_URL");
        String url = address + "DSPS_P_002";// POST地址
        String channel = "";
        String reportNo = "";
        String customerType = "";
        String certType = "";//证件类型
        String certId = ""; //身份证
        String customerName = "";
        String IsInsurance = "";
        String insuranceFee = "";
        String monthlyIncome = "";
        String monthlyExpenditure = "";
        String orgId = "";
        String nativeAdd = "";
        String graduateYear = "";
        String occupation = "";
        String educationExperience = "";
        String queryInstitution = "";
        String pricingType = "";
        String SchoolName = "";
        String customerTypeCode = "";
        String applyNo = "";
        String houseValue="0.00"; //最大房屋价值
        String houseLevel="";
        String houseShare="0.00";
        // Without aheadwill_info in the join, an application lacking that row still gets a
        // request.
        String sql = "select al.channel,sc.reportno, ci.dspccustomertype as customertype, ii.certtype,ii.certid,ii.fullname, ii.monthincomedspc,ii.carloanpayments,al.orgid, ii.nativeadd, ii.graduateyear,ii.occupationdspc,ii.eduexperiencedspc, al.queryorg,ii.pricingtype,gc.schoolname,ii.housefund,ii.housefundlastpay  " +
                "from scorecard_consule sc, apply_loan_info  al, customer_info    ci,ind_info  ii,school_data gc " +
                "where sc.applyserialno = al.serialno and ci.customerid = al.customerid and ii.customerid = al.customerid and ii.edurecord = gc.SCHOOLNO(+) and al.serialno=?";
        PreparedStatement psQuery = Sqlca.conn.prepareStatement(sql);
        psQuery.setString(1, applySerialNo);
        rs = psQuery.executeQuery();
        // With no joined row, nothing is posted and "FALSE" is returned after the commit.
        if (rs.next()) {
            channel = DataConvert.toString(rs.getString("channel"));//渠道
            reportNo = DataConvert.toString(rs.getString("reportno"));
            // APPLYID is the application serial itself.
            applyNo = applySerialNo;
            customerType = DataConvert.toString(rs.getString("customertype"));//申请类型
            //客群
            if ("01010".equals(customerType)) {
                customerTypeCode = "01010";
            } else if ("01020".equals(customerType)) {
                customerTypeCode = "020";
            } else if ("01030".equals(customerType)) {
                customerTypeCode = "010";
            } else if (customerType.startsWith("020")) {
                customerTypeCode = "060";
            }
            certType="1";//身份证
            certId = DataConvert.toString(rs.getString("certid"));//身份证
            customerName = DataConvert.toString(rs.getString("fullname")); //客户名称
            monthlyIncome = DataConvert.toString(rs.getString("monthincomedspc")); //月收入
            monthlyExpenditure = DataConvert.toString(rs.getString("carloanpayments"));//月支出
            orgId = DataConvert.toString(rs.getString("orgid"));//检巡区域
            // The stored nativeadd value is read, but NATIVEADD is sent as the fixed "1" set on
            // the next line.
            DataConvert.toString(rs.getString("nativeadd"));
            nativeAdd= "1";//籍贯固定传1
            graduateYear = DataConvert.toString(rs.getString("graduateyear"));//毕业年份
            occupation = DataConvert.toString(rs.getString("occupationdspc"));//公务员级别

            // GWYLEVEL keeps the stored occupation only for customer group "01010". For every
            // other group it is sent blank.
            if (!"01010".equals(customerTypeCode)) {
                occupation = "";
            }
            queryInstitution = DataConvert.toString(rs.getString("queryorg"));//查询机构数
            pricingType = DataConvert.toString(rs.getString("pricingtype"));//定价类型

            // Pricing types "1", "2" and "3" become "020", "010" and "060". Any other non-blank
            // value, such as "4", is sent unchanged.
            if (!"".equals(pricingType)){
                if ("1".equals(pricingType)) {
                    pricingType = "020";
                } else if ("2".equals(pricingType)) {
                    pricingType = "010";
                } else if ("3".equals(pricingType)) {
                    pricingType = "060";
                }
            }
            educationExperience = DataConvert.toString(rs.getString("eduexperiencedspc"));//学制
            // Slashes are stripped, so "2015/07" is sent as "201507".
            if(!"".equals(graduateYear)){
                graduateYear=graduateYear.replaceAll("/","");
            }
            // U, M and D become "20", "11" and "12". Any other stored value is sent as is.
            if("U".equals(educationExperience) ) {
                educationExperience = "20";
            }else if("M".equals(educationExperience) ){
                educationExperience = "11";
            }else if("D".equals(educationExperience) ){
                educationExperience = "12";
            }
            SchoolName = DataConvert.toString(rs.getString("schoolname"));
            //按价值*份额取前两套房产的价值合计
            houseValue=DataConvert.toString(queryString(Sqlca, "select sum(to_number(housevalue)) from (select * from (select * from house_insurance_info h where h.applyserialno = ?  order by to_number(housevalue)*to_number(houseshare) desc)  where rownum<=2)  ", applySerialNo));
            if(houseValue==null||"".equals(houseValue)){
                houseValue="0.00";
            }
            //贷款成数
            if(!"0.00".equals(houseValue)){
                // The first ? takes houseValue as the divisor and the second takes applySerialNo.
                // Houses of 300 at 50 and 200 at 100 give (150 + 200) / 500 = 0.7, which Double
                // re-parsing keeps as "0.7".
                String houseShareSum=DataConvert.toString(queryString(Sqlca, "select sum(to_number(housevalue)*to_number(houseshare)/to_number('100')/to_number(?)) from (select * from (select * from house_insurance_info h where h.applyserialno = ?  order by to_number(housevalue)*to_number(houseshare) desc) where rownum<=2) ", houseValue, applySerialNo));
                if(houseShareSum!=null&&!"".equals(houseShareSum)){
                    houseShare=String.valueOf(Double.valueOf(houseShareSum));
                }else{
                    houseShare="0.00";
                }
            }
            //社保总额
            String sumInsurance = DataConvert.toString(queryString(Sqlca, "select sum(YEARAMT)from (select * from POLICY_INFO where OBJECTNO =? order by to_number(YEARAMT) desc) where rownum <=3 ", applySerialNo));
            if ("".equals(sumInsurance)) {
                sumInsurance = "0.00";
            }
            if ("".equals(monthlyIncome)) {
                monthlyIncome = "0.00";
            }
            if("".equals(monthlyExpenditure)) {
                monthlyExpenditure = "0.00";
            }
            String isFund = DataConvert.toString(rs.getString("housefund"));//有无公积金
            String housefundmonth = DataConvert.toString(rs.getString("housefundlastpay"));//公积金最后一次缴纳时间
            String serialNo = "";
            //判断是否是首次申请,即判断报文是否第一次发送
            String noticeMessage_s="select max(serialno) from notice_message n where n.applyserilano = ? and (n.sendmessages like '%产品初评结果%' or n.sendmessages like '%推荐产品结果%') ";
            // Any matching notice_message row makes ISFIRST "0" below. Otherwise it is "1".
            serialNo = DataConvert.toString(queryString(Sqlca, noticeMessage_s, applySerialNo));
            ResultSet rs_h = null ;
            // This city list is not the same as the one in productPreferredEngine, so HOUSELEVEL
            // can differ between the two methods for the same houses.
            PreparedStatement psHouse = Sqlca.conn.prepareStatement(" select * from  (select decode(i.houseaddr,'深圳','1','广州','1','北京','1','南京','1','天津','1','苏州','1','珠海','1','0') as housetype from house_insurance_info i where i.applyserialno = ? order by to_number(housevalue)*to_number(houseshare) desc) where rownum<=2 ");
            psHouse.setString(1, applySerialNo);
            rs_h=psHouse.executeQuery();
            int levelNum=1;
            // A top house in 上海 maps to '0' in this method's list, so levelNum drops to 0 and
            // houseLevel ends "L". The same house can yield "H" in productPreferredEngine, whose
            // list includes that city.
            while (rs_h.next()) {
                levelNum*=DataConvert.toInt(rs_h.getString("housetype"));
                if(levelNum>0&&!"0.00".equals(houseValue)){
                    houseLevel="H";
                }else{
                    houseLevel="L";
                }
            }
            rs_h.close();
            psHouse.close();
            // A blank required field only logs, and the method returns "FALSE".
            if (("".equals(channel) || "".equals(reportNo) || "".equals(customerTypeCode) || "".equals(certType) || "".equals(certId)
                    || "".equals(customerName) || "".equals(monthlyIncome) || "".equals(sumInsurance))) {
                System.out.println("申请编号为："+applySerialNo+"在产品优选可贷金额计算必传参数校验中有空值，请核实");
            }else{
                // The request carries the same fields as productPreferredEngine's, except that no
                // PRODUCTLIST is added. CHANNEL is again fixed to "DISP".
                HttpClientUtils utils = new HttpClientUtils();
                JSONObject queryDSPC = new JSONObject();
                queryDSPC.put("CHANNEL", "DISP");//渠道改成DISP
                queryDSPC.put("REPORTNO", reportNo);
                queryDSPC.put("APPLYID", applyNo);
                queryDSPC.put("CUSTOMERTYPE", customerTypeCode);
                queryDSPC.put("CERTTYPE", certType);
                queryDSPC.put("CERTID", certId);
                queryDSPC.put("CUSTOMERNAME", customerName);
                queryDSPC.put("INSURANCEFEE", sumInsurance);//社保总金额
                queryDSPC.put("DMONTHINCOME", monthlyIncome);
                queryDSPC.put("CARLOANPAYMENTS", monthlyExpenditure);
                queryDSPC.put("ORGID", orgId);
                queryDSPC.put("NATIVEADD", nativeAdd);
                queryDSPC.put("GRADUATEYEAR", graduateYear);
                queryDSPC.put("GWYLEVEL", occupation);
                queryDSPC.put("EDUEXERIENCE", educationExperience);
                queryDSPC.put("QUERYORG", queryInstitution);
                queryDSPC.put("PRICINGTYPE", pricingType);
                queryDSPC.put("COLLEGENAME", SchoolName);
                queryDSPC.put("HOUSEVALUE", houseValue);//最大房屋价值
                queryDSPC.put("HOUSESHARE", houseShare);//贷款成数
                queryDSPC.put("ISFUND", isFund);//有无公积金
                queryDSPC.put("MONTHS", housefundmonth);//公积金缴纳月份数
                queryDSPC.put("HOUSELEVEL", houseLevel);//房屋等级

                // ISFIRST is "1" only when no earlier result notice was found. It also controls
                // STAGE and whether LOANLIST is stored.
                String isFirst="";
                if("".equals(serialNo)){
                    isFirst="1";
                }else{
                    isFirst="0";
                }
                queryDSPC.put("ISFIRST", isFirst);//是否第一次发起
                String icount ="select count(1) cnt from PETTY_LOAN p where p.iswbank = '0' and  p.applyserialno = ?";
                // count(1) always returns one row, so LOANNUM is a count, for example "0" before
                // any PETTY_LOAN rows exist.
                queryDSPC.put("LOANNUM", queryString(Sqlca, icount, applySerialNo));//网贷笔数
                //签约后置开关开启且非首次请求时，STAGE传1
                if("TRUE".equals(DspcConstants.signAfterSwitch(orgId))&&!"1".equals(isFirst)){
                    queryDSPC.put("STAGE", "1");//是否后置
                }else {
                    queryDSPC.put("STAGE", "0");//是否后置
                }
                System.out.println("申请编号为："+applySerialNo+"产品优选可贷金额计算请求的报文为："+queryDSPC.toString());
                // A null reply is printed as "null" below and keeps "FALSE". The car-loan block
                // can still insert a row afterwards.
                JSONObject value = utils.doPost(url, queryDSPC.toString());//请求后返回的数据
                String inputtime="";
                SimpleDateFormat time= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date=new Date();
                inputtime= time.format(date);//当前时间
                System.out.println("申请编号为："+applySerialNo+"产品优选可贷金额计算收到的报文为："+value);

                // Column 15 is FROMFLAG in business_result but BRSERIALNO in
                // business_result_history. The other fifteen columns match in order.
                String sqlBaseMain ="insert into business_result (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME," +
                        "UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,FROMFLAG,ISSMALL) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                String sqlBase ="insert into business_result_history (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME," +
                        "UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,BRSERIALNO,ISSMALL) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                // The branches mirror productPreferredEngine's. A null reply and any unknown
                // RETCODE keep "FALSE", F00001 gives "TURNOVER", and SUC000 writes results.
                if (value == null) {
                    System.out.println("DSPS系统未返回报文，请核实");
                }else if(value.getString("RETCODE").equals("F00001")){
                    sReturn="TURNOVER";
                }else if (!(value.getString("RETCODE").equals("SUC000"))) {
                    System.out.println("DSPS系统未返回结果为false,请核实");
                }else if(value.getString("RETCODE").equals("SUC000")){
                    //先删除产品优选保存的历史可贷金额信息
                    executeUpdate(Sqlca, "delete business_result where applyserialno = ?", applySerialNo);
                    // getJSONArray throws when WORKLIST is absent. The delete above has then
                    // already run, and the exception skips this method's commit.
                    JSONArray workList = value.getJSONArray("WORKLIST");
                    JSONObject json;

                    String productId="";//产品类型编号
                    String brSerialNo="" ;
                    String brSerialNo_h="" ;
                    String businessTypeName="";//产品类型名称

                    // The statements are prepared before the emptiness check so that both
                    // executeBatch calls below can run even for an empty WORKLIST.
                    ps = Sqlca.conn.prepareStatement(sqlBaseMain);
                    ps_h = Sqlca.conn.prepareStatement(sqlBase);
                    if(workList!=null &&workList.length()>0){
                        // Each entry produces a main row and a linked history row, each with its
                        // own newly fetched serial.
                        for (int i = 0; i < workList.length(); i++) {
                            businessTypeName = "";
                            json = (JSONObject) workList.get(i);

                            //业务主表流水号
                            brSerialNo = DBFunction.getSerialNo("BUSINESS_RESULT", "SerialNo", "", null);

                            //业务从表流水号
                            brSerialNo_h = DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY", "SerialNo", "", null);

                            productId = json.getString("PRODUCTID");
                            if ("1010120".equals(productId)  ){
                                businessTypeName = "工资贷";
                            }else if("1010110".equals(productId)){
                                businessTypeName = "车供贷";
                            }else if("1010140".equals(productId)){
                                businessTypeName = "学历贷";
                            }else if("1010130".equals(productId)){
                                businessTypeName = "公务贷";
                            }else if("1010100".equals(productId)){
                                businessTypeName = "房供贷(12期以上)";
                            }else if("1010010".equals(productId)){
                                businessTypeName = "流水贷";
                            }else if("1010150".equals(productId)){
                                businessTypeName = "房帮贷";
                            }else if("1010090".equals(productId)){
                                businessTypeName = "房供贷(6-12期)";
                            }else if("1010080".equals(productId)){
                                businessTypeName = "保单贷";
                            }else if("1010180".equals(productId)){
                                businessTypeName = "超分贷";
                            }else if("1010200".equals(productId)){
                                businessTypeName = "房产贷";
                            }
                            //业务主表
                            ps.setString(1, brSerialNo);
                            ps.setString(2, applySerialNo);
                            ps.setString(3, productId);
                            //产品名称按产品编号映射，不使用引擎返回的名称
                            ps.setString(4, businessTypeName);
                            ps.setString(5, "0");
                            ps.setString(6, "sys");
                            ps.setString(7, inputtime);
                            ps.setString(8, "sys");
                            // HIGHLOANABLEFUND and ISSMALL are read with getString, which throws
                            // when either key is missing. One such entry aborts the method before
                            // either batch runs.
                            ps.setString(9, json.getString("HIGHLOANABLEFUND"));
                            ps.setString(10, json.getString("LOANPERIOD")== null ? "" : json.getString("LOANPERIOD"));
                            ps.setString(11, json.getString("GROSSINTEREST")== null ? "" : json.getString("GROSSINTEREST"));
                            ps.setString(12, json.getString("MONTHLYAMOUNT")== null ? "" : json.getString("MONTHLYAMOUNT"));
                            ps.setString(13, json.getString("MONTHCOSTING")== null ? "" : json.getString("MONTHCOSTING"));
                            ps.setString(14, json.getString("APPLICATIONMATERIAL")== null ? "" : json.getString("APPLICATIONMATERIAL"));
                            // A blank FROMFLAG is stored as a single space.
                            if(json.getString("FROMFLAG")==null || "".equals(json.getString("FROMFLAG"))){
                                ps.setString(15," ");
                            }else{
                                ps.setString(15,json.getString("FROMFLAG"));
                            }

                            ps.setString(16,json.getString("ISSMALL"));

                            ps.addBatch();

                            //业务从表
                            ps_h.setString(1,brSerialNo_h);
                            ps_h.setString(2,applySerialNo);
                            ps_h.setString(3,productId);
                            //产品名称
                            ps_h.setString(4,businessTypeName);
                            ps_h.setString(5,"0");
                            ps_h.setString(6,"sys");
                            ps_h.setString(7,inputtime);
                            ps_h.setString(8,"sys");
                            ps_h.setString(9,json.getString("HIGHLOANABLEFUND"));
                            ps_h.setString(10,json.getString("LOANPERIOD")== null ? "" : json.getString("LOANPERIOD"));
                            ps_h.setString(11,json.getString("GROSSINTEREST")== null ? "" : json.getString("GROSSINTEREST"));
                            ps_h.setString(12,json.getString("MONTHLYAMOUNT")== null ? "" : json.getString("MONTHLYAMOUNT"));
                            ps_h.setString(13,json.getString("MONTHCOSTING")== null ? "" : json.getString("MONTHCOSTING"));
                            ps_h.setString(14,json.getString("APPLICATIONMATERIAL")== null ? "" : json.getString("APPLICATIONMATERIAL"));
                            ps_h.setString(15,brSerialNo);
                            ps_h.setString(16,json.getString("ISSMALL"));
                            ps_h.addBatch();

                        }
                        // Reaching this point means every WORKLIST entry was batched without an
                        // exception.
                        sReturn = "TRUE";
                    }else{
                        // An empty WORKLIST leaves business_result cleared by the delete above,
                        // and the method reports "TURNOVER".
                        sReturn = "TURNOVER";
                    }

                    // The main and history batches run back to back, so both tables receive the
                    // same products with matching serial links.
                    ps.executeBatch();
                    ps_h.executeBatch();




                    // LOANLIST is read only on a first request, and old loans are replaced only
                    // when the new list is non-empty.
                    if("1".equals(isFirst)){
                        //首次请求储存相应的小贷信息
                        JSONArray pettyLoan = value.getJSONArray("LOANLIST");
                        // Old PETTY_LOAN rows are replaced only when the new list is non-empty. An
                        // empty LOANLIST keeps them.
                        if(pettyLoan!=null&&pettyLoan.length()>0){
                            //先清除之前保存的小贷信息
                            executeUpdate(Sqlca, " delete PETTY_LOAN p where p.APPLYSERIALNO = ? ", applySerialNo);

                            String loanSerialNo = "";
                            jxAheadwill = Sqlca.conn.prepareStatement("insert into PETTY_LOAN (SERIALNO, APPLYSERIALNO, FINANCEORG, CREDITLIMITAMOUNT, LOANSTATE, ENDMONTH, REPORTNO, ISWBANK, INPUTUSER, INPUTTIME, UPDATEUSER, UPDATETIME)" +
                                    "values (?,?,?,?,?,?,?,?,?,?,?,?)");
                            for ( int jx = 0; jx < pettyLoan.length(); jx++) {
                                loanSerialNo = DBFunction.getSerialNo("PETTY_LOAN", "SerialNo", "", null);

                                json = (JSONObject) pettyLoan.get(jx);

                                jxAheadwill.setString(1, loanSerialNo);
                                jxAheadwill.setString(2, applySerialNo);
                                // FINANCEORG, CREDITLIMITAMOUNT, LOANSTATE and ENDMONTH must be
                                // present in each LOANLIST entry, or getString throws.
                                jxAheadwill.setString(3, json.getString("FINANCEORG"));
                                jxAheadwill.setString(4,  json.getString("CREDITLIMITAMOUNT"));
                                jxAheadwill.setString(5, json.getString("LOANSTATE"));
                                jxAheadwill.setString(6, json.getString("ENDMONTH"));
                                jxAheadwill.setString(7, reportNo);
                                // ISWBANK "0" is the value the LOANNUM count filters on in later
                                // requests.
                                jxAheadwill.setString(8, "0");
                                jxAheadwill.setString(9, "SYS");
                                jxAheadwill.setString(10, inputtime);
                                jxAheadwill.setString(11, "SYS");
                                jxAheadwill.setString(12, inputtime);
                                jxAheadwill.addBatch();
                            }
                            jxAheadwill.executeBatch();
                        }
                    }

                }

                System.out.println("isCarLoan:"+isCarLoan);
                //车产贷，加入到可贷结果中
                if("1".equals(isCarLoan)&&!isPreScam){
                    // Fresh statements are needed because ps and ps_h are null unless the SUC000
                    // branch ran, and their earlier batches have already been executed.
                    if(ps!=null)ps.close();
                    if(ps_h!=null)ps_h.close();
                    ps = Sqlca.conn.prepareStatement(sqlBaseMain);
                    ps_h = Sqlca.conn.prepareStatement(sqlBase);
                    //车产贷使用固定的产品编号和名称
                    String businessTypeName = "车产贷";
                    //业务主表流水号
                    String brSerialNo = DBFunction.getSerialNo("BUSINESS_RESULT", "SerialNo", "", null);

                    //业务从表流水号
                    String brSerialNo_h = DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY", "SerialNo", "", null);

                    //业务主表
                    ps.setString(1, brSerialNo);
                    ps.setString(2, applySerialNo);
                    // BUSINESSTYPE "9999999" marks the car-loan row. All amount columns, FROMFLAG
                    // and ISSMALL are blank.
                    ps.setString(3, "9999999");
                    //产品名称
                    ps.setString(4, businessTypeName);
                    ps.setString(5, "0");
                    ps.setString(6, "sys");
                    ps.setString(7, inputtime);
                    ps.setString(8, "sys");
                    ps.setString(9, "");
                    ps.setString(10, "");
                    ps.setString(11, "");
                    ps.setString(12, "");
                    ps.setString(13, "");
                    ps.setString(14, "");
                    ps.setString(15, "");
                    ps.setString(16, "");

                    ps.addBatch();

                    //业务从表
                    ps_h.setString(1,brSerialNo_h);
                    ps_h.setString(2,applySerialNo);
                    ps_h.setString(3,"9999999");
                    //产品名称
                    ps_h.setString(4,businessTypeName);
                    ps_h.setString(5,"0");
                    ps_h.setString(6,"sys");
                    ps_h.setString(7,inputtime);
                    ps_h.setString(8,"sys");
                    ps_h.setString(9,"");
                    ps_h.setString(10,"");
                    ps_h.setString(11,"");
                    ps_h.setString(12,"");
                    ps_h.setString(13,"");
                    ps_h.setString(14,"");
                    // The history row links to the main car-loan row through BRSERIALNO, as the
                    // WORKLIST history rows do.
                    ps_h.setString(15,brSerialNo);
                    ps_h.setString(16,"");
                    ps_h.addBatch();

                    ps.executeBatch();
                    ps_h.executeBatch();
                }

                if(ps_h!=null)ps_h.close();
                if(ps!=null)ps.close();
                if(jxAheadwill!=null)jxAheadwill.close();
            }
        }else{
            System.out.println("申请编号为："+applySerialNo+"在产品优选可贷金额计算校验中数据有误，请核实");
        }
        //释放数据集
        if(rs != null )rs.close();
        psQuery.close();
        // This one commit covers the delete, the batches and the PETTY_LOAN replacement. On the
        // no-row and blank-field paths, nothing new has been written before it.
        Sqlca.conn.commit();
        return sReturn;
    }

    /**
     * This binds params as strings to positions 1..n in order. It returns the first column of the
     * first row, or null when no row comes back. Aggregates over no rows return one null row, so
     * callers see null either way. The statement and result set are closed even on failure.
     */
    private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
        // Every parameter is bound with setString. Numeric use therefore relies on the database
        // converting the text, as in the to_number(?) divisor of the house-share query.
        PreparedStatement stmt = Sqlca.conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            ResultSet result = stmt.executeQuery();
            try {
                return result.next() ? result.getString(1) : null;
            } finally {
                result.close();
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * This binds params as strings in order and discards the row count. It does not commit; the
     * caller's commit covers it.
     */
    private static void executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
        // This runs the business_result and PETTY_LOAN deletes. A delete that matches no rows
        // completes normally.
        PreparedStatement stmt = Sqlca.conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

}
