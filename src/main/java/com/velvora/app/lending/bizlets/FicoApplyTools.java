/*
 * Gathers one loan application's data from the lending database and copies it into the objects a
 * scoring request is built from: a profile (ApplyInfo), an application form, amount-calculation
 * and property lists, survey findings, active credit, application history and applicant records.
 * Every query is a SQL string built around the application serial number or a value looked up from
 * it, with each such value passed through escapeQuotes, and run on the caller's Transaction.
 * getApplyInfo is the hub: it picks one of three loaders from product, input type and phase, and
 * the form, amount-calculation, active-credit and history builders read the certificate number or
 * business type from its result. The list builders turn each result row into a fresh object and
 * copy a column only when it is neither null nor empty, so absent columns keep the object's
 * defaults. getPhaseNo returns After or Before, the values getApplyInfo's phaseNo argument is
 * tested against.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.AppTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.seldetia.api.dto.Applicant;
import com.seldetia.api.dto.OwnerLoanHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no instance fields, so one instance can serve any number of applications; all state lives
 * in the database reached through the Transaction argument.
 */
public class FicoApplyTools {

    /**
     * Formatted once when the class is loaded and never refreshed; the queries here that
     * compare against the current date call currentDate() instead. The yyyy/MM/dd pattern matches the
     * to_date masks and the slash-separated date strings the SQL compares it with; changing one
     * means changing the others.
     */
    private final static String sCurrentDate = AppTools.getDateTime(new Date(),"yyyy/MM/dd");

    private static String currentDate() {
        // Recomputed on every call, so a process that has run past midnight still compares against
        // today's date while sCurrentDate keeps the date of class loading.
        return AppTools.getDateTime(new Date(),"yyyy/MM/dd");
    }

    /**
     * 转义SQL字符串字面量中的单引号
     * @param value
     * @return
     */
    private static String escapeQuotes(String value) {
        // Doubling each single quote keeps a value inside its quoted SQL literal: ab'c becomes
        // ab''c, which the database reads back as ab'c. A null passes through and is then
        // concatenated by the callers as the text null, so their literal becomes 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 获取业务渠道
     * @return
     * @throws Exception
     */
    public String getChannel(String serialNo,Transaction Sqlca) throws Exception {
        String channel = "";
        // Serial numbers prefixed DS are channel 01 with no lookup; a null serialNo throws
        // NullPointerException here.
        if(serialNo.startsWith("DS")){
            channel = "01";
        }else{
            // Any other serial number is 01 when its aheadwill_info row has an isdspc value and 02
            // when DataConvert.toString yields the empty string, e.g. an isdspc of Y gives 01.
            String isdspc = DataConvert.toString(Sqlca.getString("select a.isdspc from aheadwill_info a where a.serialno = '"+escapeQuotes(serialNo)+"' "));
            if("".equals(isdspc)){
                channel = "02";
            }else{
                channel = "01";
            }
        }
        return channel;
    }
    /**
     * 申请阶段
     * @param Sqlca
     * @return
     * @throws Exception
     */
    public String getPhaseNo(String serialNo,Transaction Sqlca) throws Exception {
        String phaseNo = "";

        // count(*) always returns exactly one row, so the parsed count is 0 or more; any
        // Business_Apply row with this serial number gives After, which getApplyInfo routes to
        // getDSPMAfterInfo, and none gives Before.
        double count = DataConvert.toDouble(Sqlca.getString(" select count(*) from Business_Apply where SerialNo='"+escapeQuotes(serialNo)+"' "));
        if(count > 0){
            phaseNo = "After";
        }else{
            phaseNo = "Before";
        }

        return phaseNo;
    }

    /**
     * 电商普融授-申请阶段
     * @param serialNo
     * @param Sqlca
     * @return
     * @throws Exception
     */
    public ApplyInfo getDSPMAfterInfo(String serialNo,Transaction Sqlca) throws Exception {
        ApplyInfo applyInfo = new ApplyInfo();

        //获取rwa系统的授权信息
        ScriptObject aheadWillInfo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from AheadWill_Info where SerialNo = '"+escapeQuotes(serialNo)+"'", false);
        //获取个人的信息
        ScriptObject indInfo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from IND_INFO where CertID = '"+escapeQuotes((String)aheadWillInfo.getAttribute("CERTID"))+"'", false);
        //获取业务申请的基础信息
        ScriptObject businessApply = InitMemoryUnit.creditASValuePool(Sqlca, " select * from Business_Apply where SerialNo = '"+escapeQuotes(serialNo)+"'", false);

        // Personal fields come from the IND_INFO row whose CertID equals the certificate number on
        // the AheadWill_Info row, so this path needs both tables to hold the same certificate
        // number.
        applyInfo.setCustomerName((String) indInfo.getAttribute("FULLNAME"));
        applyInfo.setUsedName((String) indInfo.getAttribute("USEDNAME"));
        applyInfo.setBirthday((String)indInfo.getAttribute("BIRTHDAY"));
        applyInfo.setCertType((String)indInfo.getAttribute("CERTTYPE"));
        applyInfo.setCertID((String)indInfo.getAttribute("CERTID"));
        applyInfo.setSex((String)indInfo.getAttribute("SEX"));
        applyInfo.setEmployeetype((String)indInfo.getAttribute("EMPLOYEETYPE"));
        applyInfo.setCertificateduedate((String)indInfo.getAttribute("CERTIFICATEDUEDATE"));
        applyInfo.setCustomerLocation((String)indInfo.getAttribute("CUSTOMERLOCATION"));
        applyInfo.setProvidentFund((String)indInfo.getAttribute("PROVIDENTFUND"));
        applyInfo.setLocalHouseFlag((String)indInfo.getAttribute("LOCALHOUSEFLAG"));
        applyInfo.setMarriage((String)indInfo.getAttribute("MARRIAGE"));
        applyInfo.setUnitKind((String)indInfo.getAttribute("UNITKIND"));
        applyInfo.setEnroll((String)indInfo.getAttribute("ENROLL"));
        applyInfo.setTakenCase((String)indInfo.getAttribute("TAKENCASE"));
        applyInfo.setAddressID((String)indInfo.getAttribute("ADDRESSID"));
        applyInfo.setNativeAdd((String)indInfo.getAttribute("NATIVEADD"));
        applyInfo.setCreditCustomerType((String)indInfo.getAttribute("CREDITCUSTOMERTYPE"));
        applyInfo.setPosionLevel((String)indInfo.getAttribute("POSIONLEVEL"));
        applyInfo.setEduExperience((String)indInfo.getAttribute("EDUEXPERIENCE"));
        applyInfo.setOccupation((String)indInfo.getAttribute("OCCUPATION"));
        applyInfo.setCarloanPayments((String)indInfo.getAttribute("CARLOANPAYMENTS"));
        applyInfo.setFamilyProvinces((String)indInfo.getAttribute("FAMILYPROVINCES"));
        applyInfo.setWorkProvinces((String)indInfo.getAttribute("WORKPROVINCES"));

        // Only the reason, input date and business type come from Business_Apply; the grab flag
        // and grab input date that getDSPMBeforeInfo fills stay unset on this path.
        applyInfo.setAutreason((String)businessApply.getAttribute("AUTHORREASON"));
        applyInfo.setInputDate((String)businessApply.getAttribute("INPUTDATE"));
        applyInfo.setBusinessType((String)businessApply.getAttribute("BUSINESSTYPE"));

        return applyInfo;

    }

    /**
     * 电商普融授-授权登记阶段
     * @param serialNo
     * @param Sqlca
     * @return
     * @throws Exception
     */
    public ApplyInfo getDSPMBeforeInfo(String serialNo,Transaction Sqlca) throws Exception {
        ApplyInfo applyInfo = new ApplyInfo();

        //获取rwa系统的授权信息
        ScriptObject aheadWillInfo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from AheadWill_Info where SerialNo = '"+escapeQuotes(serialNo)+"'", false);

        // Unlike the After loader, no IND_INFO or Business_Apply lookup is made: every field,
        // personal and business alike, is read from the one AheadWill_Info row.
        applyInfo.setCustomerName((String)aheadWillInfo.getAttribute("FULLNAME"));
        applyInfo.setUsedName((String)aheadWillInfo.getAttribute("USEDNAME"));
        applyInfo.setBirthday((String)aheadWillInfo.getAttribute("BIRTHDAY"));
        applyInfo.setCertType((String)aheadWillInfo.getAttribute("CERTTYPE"));
        applyInfo.setCertID((String)aheadWillInfo.getAttribute("CERTID"));
        applyInfo.setSex((String)aheadWillInfo.getAttribute("SEX"));
        applyInfo.setEmployeetype((String)aheadWillInfo.getAttribute("EMPLOYEETYPE"));
        applyInfo.setCertificateduedate((String)aheadWillInfo.getAttribute("CERTIFICATEDUEDATE"));
        applyInfo.setCustomerLocation((String)aheadWillInfo.getAttribute("CUSTOMERLOCATION"));
        applyInfo.setProvidentFund((String)aheadWillInfo.getAttribute("PROVIDENTFUND"));
        applyInfo.setLocalHouseFlag((String)aheadWillInfo.getAttribute("LOCALHOUSEFLAG"));
        applyInfo.setMarriage((String)aheadWillInfo.getAttribute("MARRIAGE"));
        applyInfo.setUnitKind((String)aheadWillInfo.getAttribute("UNITKIND"));
        applyInfo.setEnroll((String)aheadWillInfo.getAttribute("ENROLL"));
        applyInfo.setTakenCase((String)aheadWillInfo.getAttribute("TAKENCASE"));
        applyInfo.setAddressID((String)aheadWillInfo.getAttribute("ADDRESSID"));
        applyInfo.setNativeAdd((String)aheadWillInfo.getAttribute("NATIVEADD"));
        applyInfo.setCreditCustomerType((String)aheadWillInfo.getAttribute("CREDITCUSTOMERTYPE"));
        applyInfo.setPosionLevel((String)aheadWillInfo.getAttribute("POSIONLEVEL"));
        applyInfo.setEduExperience((String)aheadWillInfo.getAttribute("EDUEXPERIENCE"));
        applyInfo.setOccupation((String)aheadWillInfo.getAttribute("OCCUPATION"));
        applyInfo.setCarloanPayments((String)aheadWillInfo.getAttribute("CARLOANPAYMENTS"));
        applyInfo.setFamilyProvinces((String)aheadWillInfo.getAttribute("FAMILYPROVINCES"));
        applyInfo.setWorkProvinces((String)aheadWillInfo.getAttribute("WORKPROVINCES"));

        applyInfo.setAutreason((String)aheadWillInfo.getAttribute("AUTHORREASON"));
        // IsGrap and GrapInputDate are filled only by this loader.
        applyInfo.setIsGrap((String)aheadWillInfo.getAttribute("ISGRAP"));
        applyInfo.setInputDate((String)aheadWillInfo.getAttribute("INPUTDATE"));
        applyInfo.setGrapInputDate((String)aheadWillInfo.getAttribute("GRAPINPUTDATE"));
        applyInfo.setBusinessType((String)aheadWillInfo.getAttribute("BUSINESSTYPE"));

        return applyInfo;

    }
    /**
     * 电商普融授-消费贷获取基础信息
     * @param serialNo
     * @param Sqlca
     * @return
     * @throws Exception
     */
    public ApplyInfo getDSPCInfo(String serialNo,Transaction Sqlca) throws Exception {
        ApplyInfo applyInfo = new ApplyInfo();

        //获取rwa系统的输入业务的基本信息
        ScriptObject applyLoanInfo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from apply_loan_info where SerialNo = '"+escapeQuotes(serialNo)+"'", false);
        //获取个人信息的信息
        ScriptObject indInfo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from IND_INFO where CertID = '"+escapeQuotes((String)applyLoanInfo.getAttribute("CERTID"))+"'", false);
        //获取rwa系统的客户基本信息
        ScriptObject customerInfo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from customer_info where CertID = '"+escapeQuotes((String)applyLoanInfo.getAttribute("CertID"))+"'", false);

        //以下系统存的客户类型，和授信中的客户类型的对照处理
        String employeetype = "";
        // Translates the stored customer type into the credit system's employee type: 020 becomes
        // 060, 01030 becomes 020, and anything else, null included, becomes 010.
        if("020".equals((String)customerInfo.getAttribute("DSPCCUSTOMERTYPE"))){
            employeetype = "060";
        }else if("01030".equals((String)customerInfo.getAttribute("DSPCCUSTOMERTYPE"))){
            employeetype = "020";
        }else{
            employeetype = "010";
        }
        String EduExperience = "";//最高教育水平,null--空，U:本科以上---20，M:研究生---11，D：博士研究生---10
        // Each attribute value is compared against the letters in turn and the first match wins;
        // an unlisted letter leaves the field empty, the same as null.
        if("U".equals((String)indInfo.getAttribute("EDUEXPERIENCEDSPC"))){
            EduExperience = "20";
        }else if("M".equals((String)indInfo.getAttribute("EDUEXPERIENCEDSPC"))){
            EduExperience = "11";
        }else if("D".equals((String)indInfo.getAttribute("EDUEXPERIENCEDSPC"))){
            EduExperience = "10";
        }else{
            EduExperience = "";
        }

        //null--空，S:未婚---10，M:已婚---20，D：离婚---40，R:再婚---22，W：丧偶---30
        String Marriage = "";
        if("S".equals((String)indInfo.getAttribute("MARRIAGEDSPC"))){
            Marriage = "10";
        }else if("M".equals((String)indInfo.getAttribute("MARRIAGEDSPC"))){
            Marriage = "20";
        }else if("D".equals((String)indInfo.getAttribute("MARRIAGEDSPC"))){
            Marriage = "40";
        }else if("R".equals((String)indInfo.getAttribute("MARRIAGEDSPC"))){
            Marriage = "22";
        }else if("W".equals((String)indInfo.getAttribute("MARRIAGEDSPC"))){
            Marriage = "30";
        }else{
            Marriage = "";
        }

        // Only these fields and the name, certificate and sex below are filled on this path;
        // customer location, provident fund, unit kind, position level, provinces, reason and
        // business type stay at ApplyInfo's defaults, so the form and amount-calculation builders
        // see those defaults for consumer loans. The certificate expiry goes into IDMaturity here
        // rather than the certificate due date the other loaders fill.
        applyInfo.setIDMaturity((String)indInfo.getAttribute("CERTIFICATEDUEDATE"));
        applyInfo.setLocalHouseFlag((String)indInfo.getAttribute("LOCALHOUSEFLAG"));
        applyInfo.setEmployeetype(employeetype);
        applyInfo.setEduExperience(EduExperience);
        applyInfo.setMarriage(Marriage);

        // The name comes from customer_info, while certificate type, number and sex come from
        // IND_INFO.
        applyInfo.setCustomerName((String) customerInfo.getAttribute("CUSTOMERNAME"));
        applyInfo.setCertType((String)indInfo.getAttribute("CERTTYPE"));
        applyInfo.setCertID((String)indInfo.getAttribute("CERTID"));
        applyInfo.setSex((String)indInfo.getAttribute("SEX"));

        // This path records an input time; no input date is set.
        applyInfo.setInputTime((String)applyLoanInfo.getAttribute("INPUTTIME"));

        return applyInfo;

    }

    /**
     * 根据渠道类型、申请阶段、申请产品，获取申请信息
     * @param inputType
     * @param phaseNo
     * @param businessType
     * @param Sqlca
     * @return
     * @throws Exception
     */
    public ApplyInfo getApplyInfo(String serialNo,String inputType, String phaseNo, String businessType,Transaction Sqlca) throws Exception{
        // This empty object is always replaced by one of the three loaders below.
        ApplyInfo applyInfo = new ApplyInfo();

        // The consumer path needs both product 001 and input type DISP; product 001 with any other
        // input type falls through to the phase check.
        if("001".equals(businessType) && "DISP".equals(inputType)){//消费贷申请阶段，直接取rwa系统基础信息表的数据
            applyInfo = getDSPCInfo(serialNo,Sqlca);
        }else{//其他产品
            // Only the exact string After selects the Business_Apply-backed loader; Before, null
            // or any other value reads AheadWill_Info alone.
            if("After".equals(phaseNo)){//授信申请阶段,从rwa系统的业务申请基本信息表获取
                applyInfo = getDSPMAfterInfo(serialNo,Sqlca);
            }else{//授权登记阶段,从rwa系统的授权信息表获取
                applyInfo = getDSPMBeforeInfo(serialNo,Sqlca);
            }
        }

        return applyInfo;
    }

    /**
     * 获取申请表信息
     * @param inputType
     * @param phaseNo
     * @param businessType
     * @param Sqlca
     * @return
     * @throws Exception
     */
    public LinkedList<FicoApplicationFormInfo> getApplicationFormInfo(String serialNo,String inputType, String phaseNo, String businessType,Transaction Sqlca) throws Exception{
        // Always returns a list holding exactly one form.
        LinkedList<FicoApplicationFormInfo>  ficoApplicationFormInfo = new LinkedList<FicoApplicationFormInfo>();

        FicoApplicationFormInfo ficoApplicationForm = new FicoApplicationFormInfo();

        // Each field calls getApplyInfo again, so the chosen loader's queries run once per field,
        // twenty times in all; every call takes the same branch because the arguments never
        // change.
        ficoApplicationForm.setEmployeetype(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getEmployeetype());
        // Several form fields take differently named profile values: residence place from customer
        // location, accumulation fund from provident fund, industry code from unit kind,
        // profession code from position level, register from enroll, share situation from taken
        // case, and the car-loan field from car-loan payments.
        ficoApplicationForm.setResidencePlace(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getCustomerLocation());
        ficoApplicationForm.setAutreason(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getAutreason());
        ficoApplicationForm.setEduExperience(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getEduExperience());
        ficoApplicationForm.setAccumulationfund(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getProvidentFund());
        ficoApplicationForm.setFlocalhouse(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getLocalHouseFlag());
        ficoApplicationForm.setMarriage(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getMarriage());
        ficoApplicationForm.setIndustryCode(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getUnitKind());
        ficoApplicationForm.setProfessionCode(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getPosionLevel());
        ficoApplicationForm.setRegister(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getEnroll());
        ficoApplicationForm.setSharesituation(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getTakenCase());
        ficoApplicationForm.setAddressID(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getAddressID());
        ficoApplicationForm.setWorkProvinces(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getWorkProvinces());
        ficoApplicationForm.setFamilyProvinces(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getFamilyProvinces());
        ficoApplicationForm.setCustomername(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getCustomerName());
        ficoApplicationForm.setCerttype(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getCertType());
        ficoApplicationForm.setCertId(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getCertID());
        // IDMaturity is set only by getDSPCInfo, so on the two other paths this copies ApplyInfo's
        // default.
        ficoApplicationForm.setIDMaturity(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getIDMaturity());
        ficoApplicationForm.setSex(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getSex());
        ficoApplicationForm.setCreditcardInCarLoan(getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getCarloanPayments());

        ficoApplicationFormInfo.add(ficoApplicationForm);
        return ficoApplicationFormInfo;
    }

    /**
     * 首付申报----》简化申请信息
     * @param serialNo
     * @return
     * @throws Exception
     */
    public LinkedList<FicoSimpleAmtCalcInfo> getSimpleAmtCalcInfo(String serialNo,Transaction Sqlca) throws Exception {
        LinkedList<FicoSimpleAmtCalcInfo>  ficoSimpleAmtCalcInfos = new LinkedList<FicoSimpleAmtCalcInfo> ();
        LinkedList<FicoSimpleAmtCalcPtyInfo>  ficoSimpleAmtCalcPtyInfos = new LinkedList<FicoSimpleAmtCalcPtyInfo> ();

        FicoSimpleAmtCalcInfo ficoSimpleAmtCalcInfo = null;

        // Each alias matches the label read below; loan_amount_info may hold several rows for one
        // application and each becomes its own entry, while no row gives an empty list.
        ASResultSet rs = Sqlca.getASResultSet(" select  PrimaryProduct as  PrimaryProduct, LoanTerm as Loanterm,IncomeSource as IncomeSource,MonthlyTurnover as MonthIncome, " +
                "shipLevel as Gwylevel,Preloanamt as OriginalLoanAMT,Education as EducationEx,Edudegree  as EduDegree," +
                "MonthlyRepayamt as OriginalPayment,Totalinsurancefee as Insurancefee,Issixmonthpayfund as Accumulationfund,     GraduateDate as Graduatetime     " +
                "from  loan_amount_info where applyserialno ='"+escapeQuotes(serialNo)+"'   ");

        while(rs.next()){
            ficoSimpleAmtCalcInfo = new FicoSimpleAmtCalcInfo();


            if(rs.getString("PrimaryProduct")!=null && !"".equals(rs.getString("PrimaryProduct"))){
                ficoSimpleAmtCalcInfo.setPrimaryProduct(DataConvert.toString(rs.getString("PrimaryProduct")));
            }
            if(rs.getString("LoanTerm")!=null && !"".equals(rs.getString("LoanTerm"))){
                ficoSimpleAmtCalcInfo.setLoanterm(DataConvert.toInt(rs.getString("LoanTerm")));
            }
            if(rs.getString("Graduatetime")!=null && !"".equals(rs.getString("Graduatetime"))){
                ficoSimpleAmtCalcInfo.setGraduatetime(DataConvert.toString(rs.getString("Graduatetime")));
            }
            if(rs.getString("EducationEx")!=null && !"".equals(rs.getString("EducationEx"))){
                ficoSimpleAmtCalcInfo.setEducationEx(DataConvert.toString(rs.getString("EducationEx")));
            }
            if(rs.getString("EduDegree")!=null && !"".equals(rs.getString("EduDegree"))){
                ficoSimpleAmtCalcInfo.setEduDegree(DataConvert.toString(rs.getString("EduDegree")));
            }
            if(rs.getString("IncomeSource")!=null && !"".equals(rs.getString("IncomeSource"))){
                ficoSimpleAmtCalcInfo.setIncomeSource(DataConvert.toString(rs.getString("IncomeSource")));
            }
            if(rs.getString("MonthIncome")!=null && !"".equals(rs.getString("MonthIncome"))){
                ficoSimpleAmtCalcInfo.setMonthIncome(DataConvert.toDouble(rs.getString("MonthIncome")));
            }
            if(rs.getString("OriginalPayment")!=null && !"".equals(rs.getString("OriginalPayment"))){
                ficoSimpleAmtCalcInfo.setOriginalPayment(DataConvert.toDouble(rs.getString("OriginalPayment")));
            }
            if(rs.getString("Insurancefee")!=null && !"".equals(rs.getString("Insurancefee"))){
                ficoSimpleAmtCalcInfo.setInsurancefee(DataConvert.toDouble(rs.getString("Insurancefee")));
            }
            if(rs.getString("Accumulationfund")!=null && !"".equals(rs.getString("Accumulationfund"))){
                ficoSimpleAmtCalcInfo.setAccumulationfund(DataConvert.toString(rs.getString("Accumulationfund")));
            }
            if(rs.getString("Gwylevel")!=null && !"".equals(rs.getString("Gwylevel"))){
                ficoSimpleAmtCalcInfo.setGwylevel(DataConvert.toString(rs.getString("Gwylevel")));
            }
            if(rs.getString("OriginalLoanAMT")!=null && !"".equals(rs.getString("OriginalLoanAMT"))){
                ficoSimpleAmtCalcInfo.setOriginalLoanAMT(DataConvert.toDouble(rs.getString("OriginalLoanAMT")));
            }

            // The property list is queried by the same serial number, not per row, so every entry
            // gets the houses from all rows; e.g. two rows with one house each give both entries
            // the same two-house list.
            ficoSimpleAmtCalcPtyInfos = getSimpleAmtCalcPtyInfo(serialNo,Sqlca);
            // An empty property list is not attached, leaving that field at the DTO's default.
            if(ficoSimpleAmtCalcPtyInfos!=null && ficoSimpleAmtCalcPtyInfos.size()>0){
                ficoSimpleAmtCalcInfo.setFicoSimpleAmtCalcPtyInfo(ficoSimpleAmtCalcPtyInfos);
            }

            ficoSimpleAmtCalcInfos.add(ficoSimpleAmtCalcInfo);
        }
        rs.close();

        return ficoSimpleAmtCalcInfos;
    }

    /**
     * 首付申报----》简化申请信息----》简化计算的房产信息
     * @param serialNo
     * @return
     * @throws Exception
     */
    public LinkedList<FicoSimpleAmtCalcPtyInfo> getSimpleAmtCalcPtyInfo(String serialNo,Transaction Sqlca) throws Exception {
        LinkedList<FicoSimpleAmtCalcPtyInfo>  ficoSimpleAmtCalcPtyInfos = new LinkedList<FicoSimpleAmtCalcPtyInfo> ();
        FicoSimpleAmtCalcPtyInfo ficoSimpleAmtCalcPtyInfo = null;

        //查询申请录入的房产价值和地址
        String sql = "";

        // Each loan_amount_info row carries up to two houses as paired value and address columns,
        // giving at most two entries per row.
        ASResultSet rs = Sqlca.getASResultSet(" select  Householdvalue as Housevalue,HouseAddress as Houseaddress, " +
                "Householdvalue2 as Housevalue2,HouseAddress2 as Houseaddress2  " +
                "from   loan_amount_info where applyserialno ='"+escapeQuotes(serialNo)+"'    ");

        while(rs.next()){
            ficoSimpleAmtCalcPtyInfo = new FicoSimpleAmtCalcPtyInfo();

            // Each half of a pair is copied only when present, so a house can end up with an
            // address and no value or the reverse.
            if(rs.getString("Housevalue")!=null && !"".equals(rs.getString("Housevalue"))){
                ficoSimpleAmtCalcPtyInfo.setHousevalue(DataConvert.toDouble(rs.getString("Housevalue")));
            }
            if(rs.getString("Houseaddress")!=null && !"".equals(rs.getString("Houseaddress"))){
                ficoSimpleAmtCalcPtyInfo.setHouseaddress(DataConvert.toString(rs.getString("Houseaddress")));
            }
            // When either second-house column is present, the first house is added under the same
            // test used at the end and a fresh object takes the second pair; otherwise the first
            // house stays in the object and the final add covers it. E.g. value 500000 with
            // address A and no second house gives one entry, and adding value2 300000 gives two.
            if((rs.getString("Housevalue2")!=null && !"".equals(rs.getString("Housevalue2"))) || (rs.getString("Houseaddress2")!=null && !"".equals(rs.getString("Houseaddress2")))){
                if(!"".equals(ficoSimpleAmtCalcPtyInfo.getHouseaddress())&&!"".equals(ficoSimpleAmtCalcPtyInfo.getHousevalue()) ){
                    ficoSimpleAmtCalcPtyInfos.add(ficoSimpleAmtCalcPtyInfo);
                }
                ficoSimpleAmtCalcPtyInfo = new FicoSimpleAmtCalcPtyInfo();
            }
            if(rs.getString("Housevalue2")!=null && !"".equals(rs.getString("Housevalue2"))){
                ficoSimpleAmtCalcPtyInfo.setHousevalue(DataConvert.toDouble(rs.getString("Housevalue2")));
            }
            if(rs.getString("Houseaddress2")!=null && !"".equals(rs.getString("Houseaddress2"))){
                ficoSimpleAmtCalcPtyInfo.setHouseaddress(DataConvert.toString(rs.getString("Houseaddress2")));
            }

            // Adds whichever object is current: the only house of a one-house row or the second
            // house of a two-house row.
            if(!"".equals(ficoSimpleAmtCalcPtyInfo.getHouseaddress())&&!"".equals(ficoSimpleAmtCalcPtyInfo.getHousevalue()) ){
                ficoSimpleAmtCalcPtyInfos.add(ficoSimpleAmtCalcPtyInfo);
            }
        }
        rs.close();

        return ficoSimpleAmtCalcPtyInfos;
    }

    /**
     * 首付额度中的首付计算
     * @param serialNo
     * @return
     * @throws Exception
     */
    public LinkedList<FicoAmtCalcInfoInfo> getAmtCalcInfoInfo(String serialNo,String inputType, String phaseNo, String businessType,Transaction Sqlca) throws Exception {
        LinkedList<FicoAmtCalcInfoInfo>  ficoAmtCalcInfoInfos = new LinkedList<FicoAmtCalcInfoInfo> ();
        FicoAmtCalcInfoInfo ficoAmtCalcInfoInfo = new FicoAmtCalcInfoInfo();
        ASResultSet rs = null;
        String sql = "";//适用于每个产品

        // The business type comes from the profile; getDSPCInfo sets none, so on the consumer path
        // this is whatever ApplyInfo holds by default.
        String BusinessTypeFP= getApplyInfo(serialNo,inputType, phaseNo,businessType,Sqlca).getBusinessType();
        // Each branch returns the same ten aliases so the mapping loop below serves every product;
        // columns the source table lacks are selected as empty literals, which the null-or-empty
        // guard then skips.
        if("1010110".equals(BusinessTypeFP)){//车贷
            sql = " select  '' as IncomeSource,'' as MonthIncome,LoanBank as LoanIssAgency, Monthrepayamount as  OriginalPayment," +
                    "'' as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,'' as EducationEx,''  as EduDegree,     '' as Graduatetime     " +
                    "from carloan_info where ObjectNo = '"+escapeQuotes(serialNo)+"' and ObjectType = 'CBCreditApply'   ";
        }else if("1010080".equals(BusinessTypeFP)){//保单贷，
            // sum without GROUP BY always yields one row, so a policy loan with no policy_info
            // rows still gives one entry, whose insurance fee stays unset because the sum is null.
            sql = " select  '' as IncomeSource,'' as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment," +
                    " sum(tolsum) as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,'' as EducationEx,''  as EduDegree," +
                    "     '' as Graduatetime     from policy_info where ObjectNo = '"+escapeQuotes(serialNo)+"' and ObjectType = 'CBCreditApply'   ";
        }else if("1010140".equals(BusinessTypeFP)){//教育贷
            // The education branch matches aheadwill_info on its serialno alone, with no ObjectNo
            // or ObjectType filter.
            sql = " select  '' as IncomeSource,'' as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment," +
                    " '' as Insurancefee,'' as Gwylevel,'' as OriginalLoanAMT,EducationEx as EducationEx,EduDegree  as EduDegree," +
                    "     GraduateTime as Graduatetime     from aheadwill_info where serialno = '"+escapeQuotes(serialNo)+"'    ";
        }else{//其他
            // Any other business type, null included, reads income data from product_income.
            sql = " select  IncomeSource as IncomeSource,MonthIncome as MonthIncome,'' as LoanIssAgency, '' as  OriginalPayment," +
                    " '' as Insurancefee,ShipLevel as Gwylevel,OriginalLoanAmount as OriginalLoanAMT,'' as EducationEx,''  as EduDegree," +
                    "     '' as Graduatetime     from product_income where ObjectNo = '"+escapeQuotes(serialNo)+"' and ObjectType = 'CBCreditApply'   ";
        }
        rs = Sqlca.getASResultSet(sql);
        while(rs.next()){
            // The object made before the query is replaced on each row, so a query with no rows
            // yields an empty list.
            ficoAmtCalcInfoInfo = new FicoAmtCalcInfoInfo();
            if(rs.getString("IncomeSource")!=null && !"".equals(rs.getString("IncomeSource"))){
                ficoAmtCalcInfoInfo.setIncomeSource(DataConvert.toString(rs.getString("IncomeSource")));
            }
            if(rs.getString("MonthIncome")!=null && !"".equals(rs.getString("MonthIncome"))){
                ficoAmtCalcInfoInfo.setMonthIncome(DataConvert.toDouble(rs.getString("MonthIncome")));
            }
            if(rs.getString("Gwylevel")!=null && !"".equals(rs.getString("Gwylevel"))){
                ficoAmtCalcInfoInfo.setGwylevel(DataConvert.toString(rs.getString("Gwylevel")));
            }
            if(rs.getString("LoanIssAgency")!=null && !"".equals(rs.getString("LoanIssAgency"))){
                ficoAmtCalcInfoInfo.setLoanIssAgency(DataConvert.toString(rs.getString("LoanIssAgency")));
            }
            if(rs.getString("OriginalPayment")!=null && !"".equals(rs.getString("OriginalPayment"))){
                ficoAmtCalcInfoInfo.setOriginalPayment(DataConvert.toDouble(rs.getString("OriginalPayment")));
            }
            if(rs.getString("Insurancefee")!=null && !"".equals(rs.getString("Insurancefee"))){
                ficoAmtCalcInfoInfo.setInsurancefee(DataConvert.toDouble(rs.getString("Insurancefee")));
            }
            if(rs.getString("OriginalLoanAMT")!=null && !"".equals(rs.getString("OriginalLoanAMT"))){
                ficoAmtCalcInfoInfo.setOriginalLoanAMT(DataConvert.toDouble(rs.getString("OriginalLoanAMT")));
            }
            if(rs.getString("EducationEx")!=null && !"".equals(rs.getString("EducationEx"))){
                ficoAmtCalcInfoInfo.setEducationEx(DataConvert.toString(rs.getString("EducationEx")));
            }
            if(rs.getString("EduDegree")!=null && !"".equals(rs.getString("EduDegree"))){
                ficoAmtCalcInfoInfo.setEduDegree(DataConvert.toString(rs.getString("EduDegree")));
            }
            if(rs.getString("Graduatetime")!=null && !"".equals(rs.getString("Graduatetime"))){
                ficoAmtCalcInfoInfo.setGraduatetime(DataConvert.toString(rs.getString("Graduatetime")));
            }

            ficoAmtCalcInfoInfos.add(ficoAmtCalcInfoInfo);
        }
        rs.close();
        return ficoAmtCalcInfoInfos;
    }


    /**
     * 首付申报----》房产信息
     * @param serialNo
     * @return
     * @throws Exception
     */
    public LinkedList<FicoHousePropertyInfo> getHousePropertyInfo(String serialNo,Transaction Sqlca) throws Exception {
        LinkedList<FicoHousePropertyInfo>  ficoHousePropertyInfos = new LinkedList<FicoHousePropertyInfo> ();

        FicoHousePropertyInfo ficoHousePropertyInfo = null;

        //查询主借款人房产信息
        ASResultSet rs = Sqlca.getASResultSet(" select serialno as houseInfoSerialno, HouseAddress as  Houseaddress ," +
                "Guaranty as MorLoan,OwnedProportion as ProRightRatio,holdingdate as HousePosDate,     HouseAcreage as Area,AverAgePrice as AvePrice,   " +
                "HouseProperty as HousePropertyType,OwnedAmount as MutNumbers     from House_property_info  where ObjectNo = '"+escapeQuotes(serialNo)+"'");

        String SerialNo = null;
        while(rs.next()){
            ficoHousePropertyInfo = new FicoHousePropertyInfo();
            if(rs.getString("Houseaddress")!=null && !"".equals(rs.getString("Houseaddress"))){
                ficoHousePropertyInfo.setHouseaddress(DataConvert.toString(rs.getString("Houseaddress")));
            }
            // The mortgage balance is computed for the whole application by getHouseLoanBalance,
            // not per house, so every property entry carries the same total and its queries run
            // again for each house.
            ficoHousePropertyInfo.setMutLoanBalance(getHouseLoanBalance(serialNo, Sqlca));
            if(rs.getString("MorLoan")!=null && !"".equals(rs.getString("MorLoan"))){
                ficoHousePropertyInfo.setMorLoan(DataConvert.toString(rs.getString("MorLoan")));
            }
            SerialNo = "";
            if(rs.getString("houseInfoSerialno")!=null && !"".equals(rs.getString("houseInfoSerialno"))){
                SerialNo = DataConvert.toString(rs.getString("houseInfoSerialno"));

                //共有人序号，依次填入第1至第3共有人
                int i = 0;
                // Co-owners are linked by the house's own serial number and read in serial order;
                // the first three fill slots 1 to 3 and any further rows are read but ignored
                // because i has passed 2.
                String sql = " select ci.certtype,ci.certid,ci.ownedproportion from coowner_info ci where ci.objectno = '"+escapeQuotes(SerialNo)+"' order by serialno asc ";
                ASResultSet rs1 = Sqlca.getASResultSet(sql);
                while (rs1.next()){
                    // Each slot field is set only when its value is present, while i advances on
                    // every row, so a co-owner with a missing certificate type still takes its
                    // slot and leaves that field empty.
                    if(rs1.getString("certtype")!=null && !"".equals(rs1.getString("certtype"))){
                        if(i==0){
                            ficoHousePropertyInfo.setMutIDType1(DataConvert.toString(rs1.getString("certtype")));
                        }else  if(i==1){
                            ficoHousePropertyInfo.setMutIDType2(DataConvert.toString(rs1.getString("certtype")));
                        }else  if(i==2){
                            ficoHousePropertyInfo.setMutIDType3(DataConvert.toString(rs1.getString("certtype")));
                        }
                    }
                    if(rs1.getString("certid")!=null && !"".equals(rs1.getString("certid"))){
                        if(i==0){
                            ficoHousePropertyInfo.setMutID01(DataConvert.toString(rs1.getString("certid")));
                        }else  if(i==1){
                            ficoHousePropertyInfo.setMutID02(DataConvert.toString(rs1.getString("certid")));
                        }else  if(i==2){
                            ficoHousePropertyInfo.setMutID03(DataConvert.toString(rs1.getString("certid")));
                        }
                    }
                    if(rs1.getString("ownedproportion")!=null && !"".equals(rs1.getString("ownedproportion"))){
                        if(i==0){
                            ficoHousePropertyInfo.setMut01ProRightRatio(DataConvert.toDouble(rs1.getString("ownedproportion")));
                        }else  if(i==1){
                            ficoHousePropertyInfo.setMut02ProRightRatio(DataConvert.toDouble(rs1.getString("ownedproportion")));
                        }else  if(i==2){
                            ficoHousePropertyInfo.setMut03ProRightRatio(DataConvert.toDouble(rs1.getString("ownedproportion")));
                        }
                    }
                    i++;
                }
                rs1.close();

                // The owned proportion is copied only for houses that have a serial number; houses
                // without one also get no co-owner slots.
                if(rs.getString("ProRightRatio")!=null && !"".equals(rs.getString("ProRightRatio"))){
                    ficoHousePropertyInfo.setProRightRatio(DataConvert.toDouble(rs.getString("ProRightRatio")));
                }
            }

            if(rs.getString("Area")!=null && !"".equals(rs.getString("Area"))){
                ficoHousePropertyInfo.setArea(DataConvert.toDouble(rs.getString("Area")));
            }
            if(rs.getString("AvePrice")!=null && !"".equals(rs.getString("AvePrice"))){
                ficoHousePropertyInfo.setAvePrice(DataConvert.toDouble(rs.getString("AvePrice")));
            }
            if(rs.getString("HousePropertyType")!=null && !"".equals(rs.getString("HousePropertyType"))){
                ficoHousePropertyInfo.setHousePropertyType(DataConvert.toString(rs.getString("HousePropertyType")));
            }
            if(rs.getString("MutNumbers")!=null && !"".equals(rs.getString("MutNumbers"))){
                ficoHousePropertyInfo.setMutNumbers(DataConvert.toInt(rs.getString("MutNumbers")));
            }
            if(rs.getString("HousePosDate")!=null && !"".equals(rs.getString("HousePosDate"))){
                ficoHousePropertyInfo.setHousePosDate(DataConvert.toString(rs.getString("HousePosDate")));
            }

            // One entry per House_property_info row for the application; no row gives an empty
            // list.
            ficoHousePropertyInfos.add(ficoHousePropertyInfo);
        }
        rs.close();
        return ficoHousePropertyInfos;
    }



    /**
     * 首付申报----》调查报告
     * @param serialNo
     * @return
     * @throws Exception
     */
    public LinkedList<FicoInvestigateInfo> getInvestigateInfo(String serialNo,Transaction Sqlca) throws Exception {
        LinkedList<FicoInvestigateInfo>  ficoInvestigateInfos = new LinkedList<FicoInvestigateInfo> ();

        FicoInvestigateInfo ficoInvestigateInfo = null;

        //调查结论由各调查项拼接而成
        ASResultSet rs = Sqlca.getASResultSet(" select  sr.Concluded as SrConcluded," +
                "OPERATETRUTH || OPERATESTATUS || HIDDENRISK || SERVICEINVESTMENTDESCRIBE||CASHFLOW||OPERATIONSTABILITY ||OTHEREXCEPTION as Concluded    " +
                "from Survey_Report sr where sr.RelativeSerialNo = '"+escapeQuotes(serialNo)+"'   ");
        while(rs.next()){
            ficoInvestigateInfo = new FicoInvestigateInfo();

            // Concluded joins seven survey columns with ||, which in Oracle treats a null part as
            // empty, so the result is null only when all seven are null and the field is then left
            // unset.
            if(rs.getString("Concluded")!=null && !"".equals(rs.getString("Concluded"))){
                ficoInvestigateInfo.setConcluded(DataConvert.toString(rs.getString("Concluded")));
            }

            // Codes are queried by the same serial number rather than per report, so each report
            // entry gets the codes of all reports; e.g. with two reports each entry holds up to
            // two codes.
            LinkedList<FicoInvestigateCode>  ficoInvestigateCodes = getInvestigateCode(serialNo,Sqlca);
            // An empty code list is not attached.
            if(ficoInvestigateCodes!=null && ficoInvestigateCodes.size()>0){
                ficoInvestigateInfo.setFicoInvestigateCode(ficoInvestigateCodes);
            }

            ficoInvestigateInfos.add(ficoInvestigateInfo);
        }
        rs.close();
        return ficoInvestigateInfos;
    }

    /**
     * 首付申报----》调查意见
     * @param serialNo
     * @return
     * @throws Exception
     */
    public LinkedList<FicoInvestigateCode> getInvestigateCode(String serialNo,Transaction Sqlca) throws Exception {
        LinkedList<FicoInvestigateCode>  ficoInvestigateCodes = new LinkedList<FicoInvestigateCode> ();

        //拼接各调查项作为原因码
        ASResultSet rs = Sqlca.getASResultSet(" select  OPERATETRUTH || OPERATESTATUS || HIDDENRISK || SERVICEINVESTMENTDESCRIBE||CASHFLOW||OPERATIONSTABILITY ||OTHEREXCEPTION as ReasonCode    " +
                "from Survey_Report  where RelativeSerialNo = '"+escapeQuotes(serialNo)+"'   ");

        FicoInvestigateCode ficoInvestigateCode = null;
        while(rs.next()){
            ficoInvestigateCode = new FicoInvestigateCode();
            // A report whose seven columns are all empty yields no code, so this list can be
            // shorter than the number of reports.
            if(rs.getString("ReasonCode")!=null && !"".equals(rs.getString("ReasonCode"))){
                ficoInvestigateCode.setReasonCode(DataConvert.toString(rs.getString("ReasonCode")));
                ficoInvestigateCodes.add(ficoInvestigateCode);
            }
        }
        rs.close();
        return ficoInvestigateCodes;
    }

    /**
     * 有效授信名单的一些要素信息：  贷款方案号、申请人类别、客户定价类型、贷款额度、贷款开始时间、贷款结束时间、
     * @param serialNo
     * @return
     * @throws Exception
     */
    public LinkedList<FicoActiveCreditInfo> getActiveCredit(String serialNo,String inputType, String phaseNo, String productCode,Transaction Sqlca) throws Exception {
        LinkedList<FicoActiveCreditInfo>  ficoActiveCreditInfos = new LinkedList<FicoActiveCreditInfo> ();
        // productCode is handed to getApplyInfo as its business type, so 001 with input type DISP
        // takes the certificate number from the consumer loader.
        FicoActiveCreditInfo ficoActiveCreditInfo = new FicoActiveCreditInfo();

        // The inner query picks the latest INPUTDATE among list entries in force on the current date,
        // meaning commencement on or before it and expiry on or after it. The outer query then
        // returns every row of that CertID in force on that date and carrying that INPUTDATE. The
        // string comparisons order correctly only because both sides are yyyy/MM/dd, where text
        // order equals date order.
        ASResultSet rs = Sqlca.getASResultSet(" select LoanSchemecode as SolutionNo, CustomerType as Employeetype," +
                "CustomerPricingType as CreCustomerType,PersonalIncomeMonthly as PersonalIncomeMonthly,  CreditAmount as CreAMT," +
                " DateOfCommencement as Startdate, DateOfExpiry as  Enddate from ActiveCreditList where CERTID = '"+escapeQuotes(getApplyInfo(serialNo,inputType, phaseNo,productCode,Sqlca).getCertID())+"' " +
                "  and DATEOFCOMMENCEMENT<='"+currentDate()+"' and DATEOFEXPIRY>='"+currentDate()+"' and INPUTDATE = (select max(INPUTDATE) " +
                "from  ActiveCreditList where CERTID = '"+escapeQuotes(getApplyInfo(serialNo,inputType, phaseNo,productCode,Sqlca).getCertID())+"' " +
                "and DATEOFCOMMENCEMENT<='"+currentDate()+"' and DATEOFEXPIRY>='"+currentDate()+"')  ");

        // Several list entries can share the latest INPUTDATE and each becomes its own object;
        // when no entry is in force today the result is an empty list.
        while(rs.next()){
            ficoActiveCreditInfo = new FicoActiveCreditInfo();
            if(rs.getString("SolutionNo")!=null && !"".equals(rs.getString("SolutionNo"))){
                ficoActiveCreditInfo.setSolutionNo(DataConvert.toString(rs.getString("SolutionNo")));
            }
            if(rs.getString("Employeetype")!=null && !"".equals(rs.getString("Employeetype"))){
                ficoActiveCreditInfo.setEmployeetype(DataConvert.toString(rs.getString("Employeetype")));
            }
            if(rs.getString("CreCustomerType")!=null && !"".equals(rs.getString("CreCustomerType"))){
                ficoActiveCreditInfo.setCreCustomerType(DataConvert.toString(rs.getString("CreCustomerType")));
            }
            if(rs.getString("PersonalIncomeMonthly")!=null && !"".equals(rs.getString("PersonalIncomeMonthly"))){
                ficoActiveCreditInfo.setPersonalIncomeMonthly(DataConvert.toDouble(rs.getString("PersonalIncomeMonthly")));
            }
            if(rs.getString("CreAMT")!=null && !"".equals(rs.getString("CreAMT"))){
                ficoActiveCreditInfo.setCreAMT(DataConvert.toDouble(rs.getString("CreAMT")));
            }
            if(rs.getString("Startdate")!=null && !"".equals(rs.getString("Startdate"))){
                ficoActiveCreditInfo.setStartdate(DataConvert.toString(rs.getString("Startdate")));
            }
            if(rs.getString("Enddate")!=null && !"".equals(rs.getString("Enddate"))){
                ficoActiveCreditInfo.setEnddate(DataConvert.toString(rs.getString("Enddate")));
            }
            ficoActiveCreditInfos.add(ficoActiveCreditInfo);
        }
        return ficoActiveCreditInfos;
    }
    /**
     * 已申贷房贷业务的余额
     * @param serialNo
     * @return
     * @throws Exception
     */
    public double getHouseLoanBalance(String serialNo,Transaction Sqlca) throws Exception {
        // Holds the applicant's own mortgage balance, kept apart from the co-owner total until the
        // final sum.
        double HouseLoanBalance = 0;//申贷房贷余额
        double HouseLoanBalance2 = 0;//共有人房贷余额
        String sql = "";

        //通过证件号查询客户号
        String CertID = DataConvert.toString(Sqlca.getString(" select CertID from AheadWill_Info AI where SerialNo='"+escapeQuotes(serialNo)+"' "));//证件号码
        // The customer number is reached in two steps, serial number to certificate on
        // AheadWill_Info and certificate to customer on Ind_Info; each step takes a single value.
        String CustomerID = DataConvert.toString(Sqlca.getString(" select CustomerID from Ind_Info  where CertID='"+escapeQuotes(CertID)+"' "));//客户号CustomerID

        //查询客户房贷业务余额
        ASResultSet rs = Sqlca.getASResultSet("select  sum(normalbalance+overduebalance)  as  totalbalance  " +
                "from  loan_balance where  commonflag is null  and  businesstype='1010200' and   customerid='"+escapeQuotes(CustomerID)+"'  ");
        // sum without GROUP BY returns exactly one row, so this loop assigns once.
        while(rs.next()){
            HouseLoanBalance = DataConvert.toDouble(rs.getString("totalbalance"));
        }
        // Closing the statement also closes its result set under JDBC, before the co-owner query
        // is opened.
        rs.getStatement().close();

        //查询共有人的借款情况
        ASResultSet rsOwner = Sqlca.getASResultSet("select  CertID  from  coowner_info where  objectno='"+escapeQuotes(serialNo)+"'  ");
        // Co-owners here are matched on the application serial number, whereas
        // getHousePropertyInfo matches them on each house's serial number. Each co-owner's 1010200
        // loans with a null commonflag are summed through ind_info and added to the running total;
        // e.g. an applicant balance of 100000 plus co-owners with 50000 and 30000 returns 180000.
        while (rsOwner.next()){
            //通过证件号查询客户号
            String certidOwner = DataConvert.toString(rsOwner.getString("CertID"));//证件号码

            HouseLoanBalance2 = DataConvert.toDouble(Sqlca.getString(" select sum(lb.normalbalance+lb.overduebalance)  as  Coobalance  from  loan_balance lb,ind_info ii  where ii.CertID='"+escapeQuotes(certidOwner)+"' " +
                            "and lb.customerid=ii.customerid and lb.commonflag is null  and  lb.businesstype='1010200' ")) + HouseLoanBalance2;

        }

        rsOwner.getStatement().close();

        return HouseLoanBalance + HouseLoanBalance2;
    }

    /**
     * 所有借款人的贷款余额
     * @param serialNo
     * @return
     * @throws Exception
     */
    public double getAllOwnerLoanBalance(String serialNo,Transaction Sqlca) throws Exception {
        double OwnerLoanBalance = 0;//所有借款人的贷款余额
        String sql = "";

        //通过证件号查询客户号
        String CertID = DataConvert.toString(Sqlca.getString(" select CertID from AheadWill_Info AI where SerialNo='"+escapeQuotes(serialNo)+"' "));//证件号码
        // Uses the same serial-to-certificate-to-customer lookup as getHouseLoanBalance.
        String CustomerID = DataConvert.toString(Sqlca.getString(" select CustomerID from Ind_Info  where CertID='"+escapeQuotes(CertID)+"' "));//客户号CustomerID

        //查询信贷系统
        ASResultSet rs = Sqlca.getASResultSet("select  sum(normalbalance+overduebalance)  as  totalbalance  " +
                "from  loan_balance where  commonflag is null  and   customerid='"+escapeQuotes(CustomerID)+"'  ");
        // Unlike getHouseLoanBalance there is no business-type filter and no co-owner step: every
        // loan_balance row of the customer with a null commonflag counts toward the sum.
        while(rs.next()){
            OwnerLoanBalance = DataConvert.toDouble(rs.getString("totalbalance"));
        }
        rs.getStatement().close();

        return OwnerLoanBalance;
    }


    /**
     * 所有借款人最长贷款逾期天数(通过从信贷系统：loanback_status表里面的转入日期（accdate）———计划还款日（paydate））
     * @param serialNo
     * @return
     * @throws Exception
     */
    public double getAllOwnerLoanOdDays(String serialNo,Transaction Sqlca) throws Exception {
        double OwnerLoanOdDays = 0;//所有借款人最长贷款逾期天数
        String sql = "";

        //通过证件号查询客户号
        String CertID = DataConvert.toString(Sqlca.getString(" select CertID from AheadWill_Info AI where SerialNo='"+escapeQuotes(serialNo)+"' "));//证件号码
        // The customer number is resolved in the same two steps as in the balance methods.
        String CustomerID = DataConvert.toString(Sqlca.getString(" select CustomerID from Ind_Info  where CertID='"+escapeQuotes(CertID)+"' "));//客户号CustomerID

        //查询信贷系统
        ASResultSet rs = Sqlca.getASResultSet(" select max(to_date(accdate,'yyyy/mm/dd') - to_date(paydate,'yyyy/mm/dd'))  as  LoanOdDay " +
                "from (select case when ls.payoffflag = '1' then ls.accdate else  " +
                "(select ps.curdeductdate from ploan_setup ps) end as accdate,ls.paydate as paydate " +
                "from loanback_status ls where ls.putoutno in  " +
                "(select lb.putoutno from loan_balance lb where lb.customerid = '"+escapeQuotes(CustomerID)+"' and lb.commonflag is not null) and " +
                "  ls.paydate < (select ps.curdeductdate from ploan_setup ps)) ");
        // Only installments due before the current deduction date in ploan_setup count. A paid-off
        // one (payoffflag 1) runs to its accdate and any other to the deduction date, and the
        // largest gap in days is returned; e.g. one installment repaid 5 days late and one still
        // unpaid 40 days after its due date give 40. Loans are chosen where commonflag is not
        // null, unlike the balance methods, and ploan_setup must hold a single row for its scalar
        // subqueries.
        while(rs.next()){
            OwnerLoanOdDays = DataConvert.toDouble(rs.getString("LoanOdDay"));
        }
        rs.getStatement().close();

        return OwnerLoanOdDays;
    }



    /**
     * 所有借款人管户贷款余额(通过balance_data表查询)
     * @param serialNo
     * @return
     * @throws Exception
     */
    public double getAllManagedLoanBalance(String serialNo,Transaction Sqlca) throws Exception {
        double ManagedLoanBalance = 0;//所有借款人管户贷款余额
        String sql = "";

        //查询证件号
        String CertID = DataConvert.toString(Sqlca.getString(" select CertID from AheadWill_Info AI where SerialNo='"+escapeQuotes(serialNo)+"' "));//证件号码

        //查询信贷系统
        ASResultSet rs = Sqlca.getASResultSet(" select sum(NormalBalance) as ManagedLoanBalance from balance_Data where  certid ='"+escapeQuotes(CertID)+"' ");
        // Sums only normal balances from balance_Data matched directly on certificate number, so
        // overdue amounts are not part of this figure.
        while(rs.next()){
            ManagedLoanBalance = DataConvert.toDouble(rs.getString("ManagedLoanBalance"));
        }
        rs.getStatement().close();

        return ManagedLoanBalance;
    }


    /**
     * 最新评分拒绝的间隔
     * @param serialNo
     * @return
     * @throws Exception
     */
    public double getAllLatelyScoreRefuseDays(String serialNo,Transaction Sqlca) throws Exception {
        double LatelyScoreRefuseDays = 0;//最新评分拒绝的间隔
        String sql = "";

        //查询证件号
        String CertID = DataConvert.toString(Sqlca.getString(" select CertID from AheadWill_Info AI where SerialNo='"+escapeQuotes(serialNo)+"' "));//证件号码

        //查询信贷系统
        ASResultSet rs = Sqlca.getASResultSet(" select (to_date('"+currentDate()+"','yyyy/MM/dd')- " +
                "(to_date(substr(inputdate,0,11),'yyyy/MM/dd')) )as LatelyScoreRefuseDays " +
                "from AheadWill_Info where serialno=" +
                "(select  max(serialno) from  aheadwill_info where  certid ='"+escapeQuotes(CertID)+"' and  serialno <> '"+escapeQuotes(serialNo)+"' and flag='15') ");

        // Takes the other application for this certificate with flag 15 and the greatest serial
        // number in string order, and returns the days from its input date to today, parsing the
        // first 11 characters of inputdate as yyyy/MM/dd; e.g. an input eight days ago gives 8.
        // With no such application the subquery is null, no row matches and 0 is returned.
        while(rs.next()){
            LatelyScoreRefuseDays = DataConvert.toDouble(rs.getString("LatelyScoreRefuseDays"));
        }
        rs.getStatement().close();

        return LatelyScoreRefuseDays;
    }




    /**
     * 申请历史信息
     * @return
     * @throws Exception
     */
    public LinkedList<FicoApplicationHistoryInfo> ApplicationHistory(String serialNo,String inputType, String phaseNo, String productCode,Transaction Sqlca) throws Exception {
        LinkedList<FicoApplicationHistoryInfo>  ficoApplicationHistoryInfos = new LinkedList<FicoApplicationHistoryInfo> ();

        FicoApplicationHistoryInfo ficoApplicationHistoryInfo = null;

        String LastFullNameAll = "";
        String LastFullName = "";
        double LaytelyArchiveDate = 0;

        //查询该客户的其他申请流水
        ASResultSet rs = Sqlca.getASResultSet("  select  serialno  from aheadwill_info ai   where  serialno <> '"+escapeQuotes(serialNo)+"'" +
                " and certid= '"+escapeQuotes(getApplyInfo(serialNo,inputType, phaseNo,productCode,Sqlca).getCertID())+"' ");

        // Each other application with the same certificate number becomes one history entry; the
        // current serial number is left out by the <> filter.
        while (rs.next()){
            ficoApplicationHistoryInfo = new FicoApplicationHistoryInfo();

            String SerialNo = DataConvert.toString(rs.getString("serialno"));
            // The full AheadWill_Info row is loaded so its WORKCORP, OPERATEUSERID and CHANNEL
            // values can drive the list checks below.
            ScriptObject aheadWillInfo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from AheadWill_Info where SerialNo = '"+escapeQuotes(SerialNo)+"'", false);

            //全部资金归档日期
            if(SerialNo!=null && !"".equals(SerialNo)){
                //计算距申请录入的天数
                ASResultSet rs1 = Sqlca.getASResultSet(" select (sysdate - to_date(substr(ai.inputdate, 0, 11), 'yyyy/MM/dd') )" +
                        " as  LaytelyArchiveDate from AheadWill_Info ai where serialno='"+escapeQuotes(SerialNo)+"'  " );

                // sysdate keeps the time of day while the parsed input date starts at midnight, so
                // the count is fractional; e.g. run at noon three days after the input date it
                // gives 3.5.
                while(rs1.next()){
                    LaytelyArchiveDate = DataConvert.toDouble(rs1.getString("LaytelyArchiveDate"));
                }
                rs1.getStatement().close();
                ficoApplicationHistoryInfo.setLaytelyArchiveDate(LaytelyArchiveDate);

                // Company flags come from active customer_xiaoxiao rows of type 4 whose corpname
                // equals the application's work unit: FraudType 1 marks refusal and 2 suspicion.
                // Flags are only ever set to 1, so with no match they keep
                // FicoApplicationHistoryInfo's defaults, and a duplicate match just sets the same
                // flag again.
                String[] comFlags = Sqlca.getStringArray("select FraudType from customer_xiaoxiao  cx where cx.corpname = '"+escapeQuotes((String)aheadWillInfo.getAttribute("WORKCORP"))+"' and cx.status1 = '1' and CustomerType = '4'");
                if(comFlags.length>0){
                    for(int j=0;j<comFlags.length;j++){
                        String type = comFlags[j];
                        if(type!=null&&!"".equals(type)){
                            if("1".equals(type)){//拒绝
                                ficoApplicationHistoryInfo.setComRefuseFlag("1");
                            }
                            if("2".equals(type)){//疑似
                                ficoApplicationHistoryInfo.setComSuspectedFlag("1");
                            }
                        }
                    }
                }


                // The same scheme applies to the operator (type 5, matched on saleserialno) and
                // then to the channel (type 6, matched on channelcode), each using AttributeVal
                // 010 for refusal and 020 for suspicion.
                String[] cusFlags = Sqlca.getStringArray("select AttributeVal from customer_xiaoxiao  cx where cx.saleserialno = '"+escapeQuotes((String)aheadWillInfo.getAttribute("OPERATEUSERID"))+"' and cx.status1 = '1' and CustomerType = '5'");
                if(cusFlags.length>0){
                    for(int j=0;j<cusFlags.length;j++){
                        String type = cusFlags[j];
                        if(type!=null&&!"".equals(type)){
                            if("010".equals(type)){
                                ficoApplicationHistoryInfo.setCusMgrRefuseFlag("1");
                            }
                            if("020".equals(type)){
                                ficoApplicationHistoryInfo.setCusMgrSuspectedFlag("1");
                            }
                        }
                    }
                }

                String[] channelFlags = Sqlca.getStringArray("select AttributeVal from customer_xiaoxiao  cx where cx.channelcode = '"+escapeQuotes((String)aheadWillInfo.getAttribute("CHANNEL"))+"' and cx.status1 = '1' and CustomerType = '6'");
                if(channelFlags.length>0){
                    for(int j=0;j<channelFlags.length;j++){
                        String type = channelFlags[j];
                        if(type!=null&&!"".equals(type)){
                            if("010".equals(type)){
                                ficoApplicationHistoryInfo.setChannelRefuseFlag("1");
                            }
                            if("020".equals(type)){
                                ficoApplicationHistoryInfo.setChannelSuspectedFlag("1");
                            }
                        }
                    }
                }

                ficoApplicationHistoryInfos.add(ficoApplicationHistoryInfo);
            }else{//申请流水号为空时，各标志置为0
                ficoApplicationHistoryInfo.setLaytelyArchiveDate(0);
                ficoApplicationHistoryInfo.setComRefuseFlag("0");
                ficoApplicationHistoryInfo.setComSuspectedFlag("0");
                ficoApplicationHistoryInfo.setCusMgrRefuseFlag("0");
                ficoApplicationHistoryInfo.setCusMgrSuspectedFlag("0");
                ficoApplicationHistoryInfo.setChannelRefuseFlag("0");
                ficoApplicationHistoryInfo.setChannelSuspectedFlag("0");
            }
        }
        rs.close();
        return ficoApplicationHistoryInfos;
    }

    /**
     * 获取申请人，主/配偶/共有人的申请所需信息
     * @param serialNo
     * @return
     * @throws Exception
     */
    public LinkedList<Applicant> getApplicant(String applyType,String serialNo,Transaction Sqlca) throws Exception {
        LinkedList<Applicant>  ficoapplicants = new LinkedList<Applicant> ();
        Applicant applicant = null;

        //获取主借款人，中间存在的申请流水
        String sql = " select '1'  as ApplicationType,CustomerName as Customername,CertID  as ID " +
                ",CertType as Certtype ,MobileTelePhone as Cell from aheadwill_info ai where ai.serialno = '"+escapeQuotes(serialNo)+"' ";

        // Only the main borrower is read, with application type fixed at 1; each aheadwill_info
        // row with this serial number yields one Applicant.
        ASResultSet rs = Sqlca.getASResultSet(sql);
        while (rs.next()){
            applicant = new Applicant();

            if(rs.getString("ApplicationType")!=null && !"".equals(rs.getString("ApplicationType"))){
                applicant.setApplicationType(DataConvert.toString(rs.getString("ApplicationType")));
            }
            if(rs.getString("Customername")!=null && !"".equals(rs.getString("Customername"))){
                applicant.setCustomername(DataConvert.toString(rs.getString("Customername")));
            }
            if(rs.getString("Certtype")!=null && !"".equals(rs.getString("Certtype"))){
                applicant.setCerttype(DataConvert.toString(rs.getString("Certtype")));
            }
            if(rs.getString("ID")!=null && !"".equals(rs.getString("ID"))){
                applicant.setId(DataConvert.toString(rs.getString("ID")));
            }
            if(rs.getString("Cell")!=null && !"".equals(rs.getString("Cell"))){
                applicant.setCell(DataConvert.toString(rs.getString("Cell")));
            }

            // applyType is only passed through to getOwnerLoanHistory; an empty history leaves the
            // applicant's history field unset.
            List<OwnerLoanHistory> ficoOwnerLoanHistory = getOwnerLoanHistory(applyType,serialNo,Sqlca);
            if(ficoOwnerLoanHistory!=null && ficoOwnerLoanHistory.size()>0){
                applicant.setOwnerLoanHistory(ficoOwnerLoanHistory);
            }

            ficoapplicants.add(applicant);
        }
        rs.close();

        return ficoapplicants;
    }

    /**
     * 借款人信息
     * @param applyType
     * @param serialNo
     * @param Sqlca
     * @return
     * @throws Exception
     */
    public List<OwnerLoanHistory> getOwnerLoanHistory(String applyType,String serialNo,Transaction Sqlca) throws Exception {
        List<OwnerLoanHistory> ficoOwnerLoanHistory = new ArrayList<OwnerLoanHistory>();
        OwnerLoanHistory ownerLoanHistory;

        //查询拒绝名单
        String sql = "select (case  when rl.RefuseFlag ='是' then '1' else '0'  end )  as RefusedList from refuse_list rl,aheadwill_info ai  where ai.certid = rl.certid and ai.serialno = '" + escapeQuotes(serialNo) + "' ";
        ASResultSet rs = Sqlca.getASResultSet(sql);

        FicoDerValue ficoDerValue = new FicoDerValue();
        while (rs.next()){
            ownerLoanHistory = new OwnerLoanHistory();
            // The three figures come from FicoDerValue's methods, not this class's same-named
            // ones, and are fetched again for every refuse_list row.
            ownerLoanHistory.setOwnerLoanBalance(ficoDerValue.getAllOwnerLoanBalance(serialNo,Sqlca));
            ownerLoanHistory.setOwnerLoanOdDays(ficoDerValue.getAllOwnerLoanOdDays(serialNo,Sqlca));
            ownerLoanHistory.setManagedLoanBalance(ficoDerValue.getAllManagedLoanBalance(serialNo, Sqlca));


            if(rs.getString("RefusedList")!=null && !"".equals(rs.getString("RefusedList"))){
                ownerLoanHistory.setRefusedList(DataConvert.toString(rs.getString("RefusedList")));
            }

            ficoOwnerLoanHistory.add(ownerLoanHistory);
        }
        rs.close();

        return ficoOwnerLoanHistory;
    }

}
