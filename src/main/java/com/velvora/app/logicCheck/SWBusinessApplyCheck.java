/*
 * Runs configurable checks on a credit application before it moves on in its workflow. init loads
 * the application's customer, applicants, relatives, guaranties, guaranty contracts, approval
 * opinion, flow records and analysis data into shared fields. getLogicHashMap then reads the
 * matching rules from CODE_LIBRARY, groups sub-rules under their main items, and invokes each
 * rule's method by reflection. Each check method reads those fields, sometimes queries the
 * database or the core banking services, and appends a CheckItem to the shared Result list only
 * when its condition fails. Rules that have sub-rules report failures as sub-codes, which add
 * matches against each sub-rule's ATTRIBUTE4.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.creditline.CreditLineCopartner;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.esb.SWProcess;
import com.velvora.script.AmarInterpreter;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on members it inherits from LogicCheck, such as MainPool, FlowPool, Sqlca, ObjectNo,
 * ObjectType, Result, createDataPool and createDataSet. Every check that getLogicHashMap can reach
 * must be public, because it is looked up by name with Class.getMethod and the exact parameter
 * types. A configured name that matches no method fails only when that rule runs.
 */
public class SWBusinessApplyCheck extends LogicCheck {
    //客户信息
    private ASValuePool CustomerPool = null;
    //申请人
    public ArrayList<ASValuePool> ApplicantList = null;
    //担保合同中的保证人客户信息
    public ArrayList<ASValuePool> EntApplicantList = null;
    //亲属关系客户以及基本信息
    public ArrayList<ASValuePool> marrowList = null;
    //担保信息
    public ArrayList<ASValuePool> GuarantyList = null;
    //担保合同信息
    public ArrayList<ASValuePool> GuarantyContractList = null;
    //数据字典中配置的业务检查项目
    public ArrayList<ASValuePool> CheckCode = null;
    //审批意见
    public ASValuePool OpinionPool = null;
    //流程对象信息
    public ASValuePool FlowObPool = null;
    //获取当前系统业务日期
    public String sBusinessDate = "";
    // 审批意见为020时，仅校验出告警项目
    public boolean bAlarmOnly = false;
    //销售经理信息
    public ASValuePool sSaleManager = null;
    //销售经理人员信息
    public ASValuePool sUserInfoSM = null;
    //消消乐(黑名单)客户
    public ASValuePool sCustomerxiao = null;
    //亲属关系消消乐(黑名单客户)
    public ArrayList<ASValuePool> sMarrowList = null;
    //个人客户年龄
    public ASValuePool sAgeIndInfo = null;
    //公司成立时间
    public ASValuePool sSetupDate = null;
    //客户类型
    public String sCustomerType = "";
    //上一个流程审批节点
    public String sLastPhaseNo = "";
    //个人客户单位信息
    public ASValuePool sCustomerWork = null;
    //调查（授信）结论/分析结果
    public ASValuePool sAnalystInfo = null;
    //客户财务信息
    public ASValuePool sCustomerFinance = null;
    //输入渠道
    public String sInputChannel = "";

    //--------------------------------------- 公共方法 ------------------------------------------

    /**
     * 初始化信息
     *
     * @param objectType
     * @param objectNo
     * @param sqlca
     * @throws Exception
     */
    @Override
    protected void init(String objectType, String objectNo, Transaction sqlca) throws Exception {
        // Must come first, because the lines that follow read MainPool and this class never
        // assigns MainPool itself.
        super.init(objectType, objectNo, sqlca);
        String sSql = "";
        String sCustomerID = MainPool.getString("CUSTOMERID");
        sCustomerType = MainPool.getString("CustomerType");
        sBusinessDate = SystemConfig.getBusinessDate(sqlca.conn);// 取出当前营业日期
        // PhaseNo, TaskNo, InputChannel and CurUserID are attributes set on this checker before
        // the check runs. PhaseNo feeds the Attribute5 rule filter below. TaskNo selects both the
        // approval opinion and the flow task.
        String sPhaseNo = DataConvert.toString((String) this.getAttribute("PhaseNo"));//对应方法中的检查阶段（必填）
        String tasNo = DataConvert.toString((String) this.getAttribute("TaskNo"));//流程任务号

        //输入渠道
        this.sInputChannel = DataConvert.toString((String) this.getAttribute("InputChannel"));

        //初始化对象
        if ("03".equals(sCustomerType) || "04".equals(sCustomerType)) {
            // 客户信息 -- 个人客户
            sSql = " select * from IND_INFO where CustomerID = '" + sCustomerID + "' ";
            System.out.println("sSql = " + sSql);
            // The customer record comes from the personal table for types 03 and 04 and from the
            // enterprise table for every other type. Later checks treat a null CustomerPool as a
            // missing customer record.
            CustomerPool = createDataPool(sSql, sqlca.conn);
        } else {
            // 客户信息 -- 企业客户
            sSql = " select * from ENT_INFO where CustomerID = '" + sCustomerID + "' ";
            System.out.println("sSql = " + sSql);
            CustomerPool = createDataPool(sSql, sqlca.conn);
        }

        // 申请人
        ApplicantList = createDataSet(" select CI.*,BAP.APPLICANTTYPE from CUSTOMER_INFO CI,BUSINESS_APPLICANT BAP where CI.CustomerID = BAP.ApplicantID and BAP.ObjectNo = '" + objectNo + "' and BAP.ObjectType = '" + objectType + "' ", sqlca.conn);

        //亲属信息
        marrowList = createDataSet(" select II.* from IND_INFO II,CUSTOMER_RELATIVE CR where CR.CustomerID = '" + sCustomerID + "' and II.CustomerID = CR.RelativeID and CR.RelationShip = '0301' ", sqlca.conn);

        // 担保信息
        GuarantyList = createDataSet(" select GI.* from GUARANTY_INFO GI,GUARANTY_RELATIVE GR where GI.GuarantyID = GR.GuarantyID and GR.ObjectNo = '" + objectNo + "' and GR.ObjectType = '" + objectType + "' ", sqlca.conn);

        // 担保合同信息
        GuarantyContractList = createDataSet(" select * from GUARANTY_CONTRACT where VouchType = '010' and SerialNo in ( select ObjectNo from APPLY_RELATIVE  where ObjectType = 'GuarantyContract' and SerialNo='" + objectNo + "') ", sqlca.conn);

        // 担保合同中的保证人客户信息
        EntApplicantList = createDataSet("select CI.* from guaranty_contract GC,Customer_Info CI where CI.Customerid = GC.Guarantorid and GC.Vouchtype = '010' and GC.Serialno in(select objectno  from APPLY_RELATIVE where objecttype = 'GuarantyContract' and serialno = '" + objectNo + "')", sqlca.conn);

        // 批复意见
        sSql = " select * from FLOW_OPINION where SerialNo = '" + tasNo + "' ";
        System.out.println("sSql = " + sSql);
        // OpinionPool stays null when the task has no FLOW_OPINION row. Several checks then skip
        // themselves, and CheckPhaseOpinion reports the missing opinion.
        OpinionPool = createDataPool(sSql, sqlca.conn);
        // A PhaseChoice of 020 sets bAlarmOnly. After that, add records every failed rule with the
        // level Alarm instead of the level configured in ATTRIBUTE2.
        if (OpinionPool != null && OpinionPool.getString("PhaseChoice").equals("020"))
            bAlarmOnly = true;
        //流程任务信息
        FlowPool = createDataPool(" select * from FLOW_TASK where SerialNo = '" + tasNo + "' ", sqlca.conn);
        // Reads the phase number of the flow task that this task's RELATIVESERIALNO points to.
        // checkTelmessage uses it to require phone-visit data only after phase 0050.
        sLastPhaseNo = DataConvert.toString(sqlca.getString("select PhaseNo from flow_task where serialno = '" + FlowPool.getString("RELATIVESERIALNO") + "'"));
        // 流程信息
        sSql = " select * from FLOW_OBJECT where ObjectNo = '" + MainPool.getString("SERIALNO") + "' and ObjectType = '" + this.getAttribute("ObjectType") + "' ";
        System.out.println("CheckPhaseNo = " + sSql);
        // FlowObPool holds the current flow position of this application. CheckPhaseNo compares
        // its PHASENO with the PhaseNo attribute.
        FlowObPool = createDataPool(sSql, sqlca.conn);
        //销售经理信息
        sSaleManager = createDataPool("select * from sale_manager where serialno = '" + MainPool.getString("HANDUSERID") + "'", sqlca.conn);
        //销售经理人员信息
        if (sSaleManager != null)
            sUserInfoSM = createDataPool(DataConvert.toString(sSaleManager.getString("WORKID")), "USER_INFO", "USERID", sqlca.conn);

        //个人（个体）客户取工作、财务及年龄信息，小微企业取成立年限
        if ("03".equals(sCustomerType) || "04".equals(sCustomerType)) {
            // Work and finance rows are matched on this application's serial number and object
            // type. Records kept at customer level, with a null object number, are not found here.
            // checkVouchRule reads those customer-level records for joint members instead.
            sCustomerWork = createDataPool("select * from customer_work cw where cw.customerid='" + sCustomerID + "' and cw.objectno = '" + MainPool.getString("SERIALNO") + "' and cw.objecttype = '" + this.getAttribute("ObjectType") + "'", sqlca.conn);
            //客户财务状况
            sCustomerFinance = createDataPool("select * from customer_finance cf where cf.customerid='" + sCustomerID + "' and cf.objectno = '" + MainPool.getString("SERIALNO") + "' and cf.objecttype = '" + this.getAttribute("ObjectType") + "'", sqlca.conn);
            //通过个人信息获取年龄
            sAgeIndInfo = createDataPool("select months_between(sysdate,to_date(II.Birthday,'yyyy/mm/dd'))/12 as AGEIND from IND_INFO II,BUSINESS_APPLY BA where BA.Serialno = '" + objectNo + "' and BA.Customerid = II.Customerid and BA.Customertype in('03','04')", sqlca.conn);
            // AGEIND is the age in fractional years, from months_between divided by 12. For
            // example, 366 months gives 30.5. A null birthday leaves AGEIND empty, and it is
            // replaced by 0 so that later numeric comparisons see an age of zero.
            if (sAgeIndInfo != null) {
                String agein = sAgeIndInfo.getNumber("AGEIND");
                if ("".equals(agein) || "null".equals(agein)) {
                    sAgeIndInfo.setAttribute("AGEIND", "0");
                }
            }
        } else if ("05".equals(sCustomerType)) {
            // SETUPDATE is the company's age in years on the application input date. For example,
            // 30 months between setup and input gives 2.5. A null result is replaced by 0, so
            // checkSetupDate treats the company as newly set up.
            sSetupDate = createDataPool("select months_between(to_date(BA.Inputdate,'yyyy/mm/dd'),to_date(EI.Setupdate,'yyyy/mm/dd'))/12 as SETUPDATE from ENT_INFO EI,BUSINESS_APPLY BA where BA.Serialno='" + objectNo + "' and BA.Customerid = EI.Customerid and BA.Customertype = '05'", sqlca.conn);
            if (sSetupDate != null) {
                String setupdate = sSetupDate.getNumber("SETUPDATE");
                if ("".equals(setupdate) || "null".equals(setupdate)) {
                    sSetupDate.setAttribute("SETUPDATE", "0");
                }
            }
        }
        //流程信息
        FlowPool.setAttribute("CurUserID", DataConvert.toString((String) this.getAttribute("CurUserID")));
        // 从业务申请中取出筛选检查项目所需的字段
        String sbussinessType = MainPool.getString("BUSINESSTYPE");// 业务类型
        String sBusinessSubType = MainPool.getString("BUSINESSSUBTYPE");// 产品品种
        String soccurtype = MainPool.getString("OCCURTYPE"); //发生类型
        String sBankFlag = DataConvert.toString(MainPool.getString("BANKFLAG"));
        // An empty bank flag is replaced by a default flag. The Attribute6 filter in the rule
        // query then matches a real value instead of the pattern '%%', which matches any non-null
        // value.
        if ("".equals(sBankFlag)) {
            sBankFlag = "PAB";//默认PAB
        }
        String sPutOutType = DataConvert.toString(MainPool.getString("PutOutType"));
        // An empty PutOutType defaults to 010 for the same reason, because it is matched against
        // Attribute3 in the rule query.
        if ("".equals(sPutOutType)) {
            sPutOutType = "010";
        }
        //客户调查信息
        sAnalystInfo = createDataPool(" select * from analyst_info where objectNo = '" + objectNo + "' and ObjectType = '" + objectType + "' ", sqlca.conn);
        // 数据字典中配置的业务申请检查项目
        sSql = " select ITEMNO,ITEMNAME,ATTRIBUTE2,ATTRIBUTE3,ATTRIBUTE4,RELATIVECODE from CODE_LIBRARY where CodeNo = 'SWCreditApplyCheck' and isInUse = '1' "
                + " and (ItemDescribe like '%" + sbussinessType + "%' or ItemDescribe is null or ItemDescribe = 'All') "
                + " and (Attribute3 like '%" + sPutOutType + "%' or Attribute3 is null or Attribute3 = 'All') "
                + " and (Attribute5 like '%" + sPhaseNo + "%' or Attribute5 is null or Attribute5 = 'All') "//和阶段
                + " and (Attribute6 like '%" + sBankFlag + "%' or Attribute6 is null or Attribute6 = 'All') "
                + " and (Attribute8 not like '%" + sBusinessSubType + "%' or Attribute8 is null) "
                + " and (ItemAttribute not like '%" + sbussinessType + "%' or ItemAttribute is null) "
                + " and (Attribute1 = 'All' or Attribute1 like '%" + soccurtype + "%' or Attribute1 is null) order by ItemNo";
        System.out.println("CheckCode=" + sSql);
        // A rule applies when ItemDescribe, Attribute3, Attribute5, Attribute6 and Attribute1 each
        // contain the application's value, are null, or equal All. A rule is excluded when
        // Attribute8 contains the sub-type or ItemAttribute contains the business type. Ordering
        // by ItemNo as text matters: getLogicHashMap expects each sub-rule to follow its
        // four-character main item directly.
        CheckCode = createDataSet(sSql, sqlca.conn);
    }

    /**
     * 执行全部校验项目。
     * 编号为四位的主项之后紧随的子规则被取出并从CheckCode中移除，移除后下标不变。
     *
     * @param objectType
     * @param objectNo
     * @param sqlca
     * @return
     * @throws Exception
     */
    @Override
    public ArrayList<ICheckItem> getLogicHashMap(String objectType, String objectNo, Transaction sqlca) throws Exception {
        // init runs on every call and refills all shared fields and the rule list. Result is
        // replaced, so items from an earlier call are not carried over.
        init(objectType, objectNo, sqlca);
        Result = new ArrayList<ICheckItem>();
        //存放所有子规则校验项
        HashMap<String, ArrayList<ASValuePool>> hashmap = new HashMap<String, ArrayList<ASValuePool>>();

        // Pulls each main item's sub-rules out of CheckCode. For example, rows 1001, 100101,
        // 100102, 1002 end as CheckCode [1001, 1002] and map {1001: [100101, 100102]}. Only rows
        // left in CheckCode are invoked below.
        for (int i = 0; i < CheckCode.size(); i++) {
            // 不抽取子规则
            if (CheckCode.get(i).getString("ITEMNO").length() == 4) {
                ArrayList<ASValuePool> SubCheckCode = new ArrayList<ASValuePool>();

                // Stops at the first row that does not start with the main item's trimmed number.
                // remove shifts the next row into index j, and j-- keeps the loop on that row.
                // Because i never advances past removed rows, the main item stays at index i.
                for (int j = i + 1; j < CheckCode.size() && CheckCode.get(j).getString("ITEMNO").trim().startsWith(CheckCode.get(i).getString("ITEMNO").trim()); j++) {
                    SubCheckCode.add(CheckCode.get(j));
                    CheckCode.remove(j);
                    j--;
                }
                // Only main items that actually have sub-rules get a map entry. A four-character
                // item without sub-rules is invoked later with its own pool, like any single rule.
                if (SubCheckCode.size() > 0) {
                    hashmap.put(CheckCode.get(i).getString("ITEMNO"), SubCheckCode);
                }
            }
        }

        // 程序中利用反射进行相关的方法调用
        Class<? extends SWBusinessApplyCheck> applyCheck = this.getClass();

        // 循环调用校验程序
        for (ASValuePool mainCode : CheckCode) {
            // Each rule runs inside this try. Any failure, including a reflection error for a
            // misconfigured method name, is rethrown with the rule's number and name.
            try {
                // 检查程序不为空 且 规则没有重复设置
                if ((!((mainCode.getString("ATTRIBUTE4")).trim()).equals("")) && !(isExist(Result, mainCode.getString("RELATIVECODE")))) {
                    // 以"!"开始执行脚本配置
                    if (((mainCode.getString("ATTRIBUTE4")).trim()).startsWith("!")) {
                        // ATTRIBUTE4 starting with ! is a script expression rather than a method
                        // name. runMethod evaluates it and records the rule itself.
                        applyCheck.getMethod("runMethod", new Class[]{ArrayList.class, ASValuePool.class}).invoke(this, Result, mainCode);
                    }
                    // 否则直接执行对应方法
                    else if (hashmap.get(mainCode.getString("ITEMNO")) == null) {
                        if ((mainCode.getString("ATTRIBUTE4")) != null && (mainCode.getString("ATTRIBUTE4").indexOf("@")) != -1) {
                            // 方法名@参数1@参数2...
                            String[] paraArray = mainCode.getString("ATTRIBUTE4").trim().split("@");
                            // ATTRIBUTE4 in the form name@p1@p2 selects a method that takes the
                            // two fixed arguments plus one String per parameter. For example,
                            // checkApplicantAge@18@60 splits into 3 parts, which gives 4 parameter
                            // types and the call checkApplicantAge(Result, mainCode, "18", "60").
                            Class<?>[] parameterTypes = new Class<?>[paraArray.length + 1];
                            Object[] parameters = new Object[paraArray.length + 1];
                            parameterTypes[0] = ArrayList.class;
                            parameterTypes[1] = ASValuePool.class;
                            parameters[0] = Result;
                            parameters[1] = mainCode;
                            // paraArray[0] is the method name, so configured parameters start at
                            // j=1. Each one is shifted one slot right, behind the two fixed
                            // arguments.
                            for (int j = 1; j < paraArray.length; j++) {
                                parameterTypes[j + 1] = String.class;
                                parameters[j + 1] = paraArray[j].trim();
                            }
                            // getMethod needs the exact parameter list. A method name or parameter
                            // count that matches no public method raises NoSuchMethodException,
                            // which the catch turns into the rule-named error.
                            applyCheck.getMethod(DataConvert.toString(paraArray[0]), (Class[]) parameterTypes).invoke(this, parameters);
                        } else if (mainCode.getString("ATTRIBUTE4") != null) {
                            // Without @, the method is called with the result list and this rule's
                            // own pool.
                            applyCheck.getMethod(mainCode.getString("ATTRIBUTE4").trim(), new Class[]{ArrayList.class, ASValuePool.class}).invoke(this, Result, mainCode);
                        }
                    } else {  //有子规则时，传入子规则集合
                        // Same parsing as above, but the second argument is the list of sub-rules
                        // grouped under this item. The method reports failures as sub-codes.
                        if ((mainCode.getString("ATTRIBUTE4")) != null && (mainCode.getString("ATTRIBUTE4").indexOf("@")) != -1) {
                            String[] paraArray = mainCode.getString("ATTRIBUTE4").trim().split("@");
                            Class<?>[] parameterTypes = new Class<?>[paraArray.length + 1];
                            Object[] parameters = new Object[paraArray.length + 1];

                            parameterTypes[0] = ArrayList.class;
                            parameterTypes[1] = ArrayList.class;
                            parameters[0] = Result;
                            parameters[1] = hashmap.get(mainCode.getString("ITEMNO"));
                            for (int j = 1; j < paraArray.length; j++) {
                                parameterTypes[j + 1] = String.class;
                                parameters[j + 1] = paraArray[j].trim();
                            }
                            applyCheck.getMethod(DataConvert.toString(paraArray[0]), (Class[]) parameterTypes).invoke(this, parameters);
                        } else {
                            // Sub-rule methods without parameters take (ArrayList, ArrayList): the
                            // result list and the grouped sub-rules.
                            applyCheck.getMethod(mainCode.getString("ATTRIBUTE4").trim(), new Class[]{ArrayList.class, ArrayList.class}).invoke(this, Result, hashmap.get(mainCode.getString("ITEMNO")));
                        }
                    }
                }
                // 编号为一位的大项直接加入结果
                if (mainCode.getString("ITEMNO").length() == 1) {
                    // Single-character items are added to Result whether or not a method ran or
                    // failed. They act as group headers in the result list.
                    this.add(Result, mainCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The cause is only printed to the console. The rethrown exception carries just
                // the item number and name.
                throw (new Exception("在执行校验" + mainCode.getString("ITEMNO") + " " + mainCode.getString("ITEMNAME") + "时出错！"));
            }
        }
        return Result;
    }

    /**
     * 增加单项至检查列表中
     *
     * @param po
     * @param p_objectPoolTECheck
     */
    @Override
    protected void add(ArrayList<ICheckItem> po, ASValuePool p_objectPoolTECheck) throws Exception {
        // In alarm-only mode every recorded item gets the level Alarm, whatever ATTRIBUTE2 says.
        if (bAlarmOnly) {
            po.add(new CheckItem(p_objectPoolTECheck.getString("ITEMNO"), p_objectPoolTECheck.getString("ITEMNAME"), "Alarm"));
        } else {
            // The check level stored in the item is taken as configured in ATTRIBUTE2 of the rule
            // row.
            po.add(new CheckItem(p_objectPoolTECheck.getString("ITEMNO"), //校验编号
                    p_objectPoolTECheck.getString("ITEMNAME"), //校验名称
                    p_objectPoolTECheck.getString("ATTRIBUTE2")));
        }
    }

    /**
     * 增加子项规则信息
     * 子项的ATTRIBUTE4与dupleList中的编号相同时加入检查列表
     *
     * @param po
     * @param listpool
     * @param dupleList
     * @throws Exception
     */
    @Override
    protected void add(ArrayList<ICheckItem> po, ArrayList<ASValuePool> listpool, ArrayList<String> dupleList) throws Exception {
        // Pairs every sub-rule with every reported code. A sub-rule is added once for each code
        // entry equal to its trimmed ATTRIBUTE4. If the same code is reported twice, the same
        // sub-rule appears twice in the result.
        for (int i = 0; i < listpool.size(); i++) {
            for (int j = 0; j < dupleList.size(); j++) {
                if ((listpool.get(i).getString("ATTRIBUTE4").trim()).equals(dupleList.get(j))) {
                    this.add(po, listpool.get(i));
                }
            }
        }
    }

    /**
     * 执行脚本校验方法，脚本结果不含TRUE时加入检查列表。
     * 参数中以"#"开头的替换为业务申请中对应字段的值。
     *
     * @param po
     * @param p_objectPoolTECheck
     * @throws Exception
     */
    public void runMethod(ArrayList<ICheckItem> po, ASValuePool p_objectPoolTECheck) throws Exception {
        // ATTRIBUTE4 holds an expression such as !func(#FIELD,5). The parameters inside the
        // parentheses are rewritten from MainPool before the interpreter evaluates it with this
        // class's Sqlca.
        AmarInterpreter as = new AmarInterpreter();
        String scriptMethod = p_objectPoolTECheck.getString("ATTRIBUTE4").trim();

        //首先要将配置中的“执行函数”和“参数”进行分离.
        int iBegin = scriptMethod.indexOf("(");
        int iEnd = scriptMethod.indexOf(")");

        // 右括号须在左括号之后，且为最后一个字符
        System.out.println("iBegin=" + iBegin + " iEnd = " + iEnd + " length=" + scriptMethod.length() + "  " + scriptMethod.substring(iBegin + 1, iEnd));
        // Proceeds only when the closing parenthesis is not before the opening one and is the last
        // character. !f(#A,1) qualifies, while !f(#A,1)x falls to the configuration error below.
        if (!(iEnd < iBegin) && ((iEnd + 1) >= scriptMethod.length())) {
            String dfParameter = scriptMethod.substring(iBegin + 1, iEnd);
            // The text between the parentheses is split on commas. Each element is examined
            // separately, but replacements are made in the whole parameter text.
            String[] parameterArray = StringFunction.toStringArray(dfParameter, ",");

            System.out.println("方法替换前：" + scriptMethod);
            String temParameter = dfParameter;

            // 进行参数转换
            for (int i = 0; i < parameterArray.length; i++) {
                // A null element aborts the rule with an exception, which getLogicHashMap rethrows
                // under the rule's name.
                if (parameterArray[i] == null) {
                    throw new Exception("方法参数不能为空！");
                }

                //参数转换，脚本参数变量以＃开头
                if (parameterArray[i].startsWith("#")) {
                    // A parameter that starts with # names a MainPool field. With #BUSINESSSUM,5
                    // and a BUSINESSSUM of 1000, the parameter text becomes 1000,5. Parameters
                    // without # stay as written.
                    temParameter = StringFunction.replace(temParameter, parameterArray[i], MainPool.getString(parameterArray[i].substring(1).trim()));
                }
            }
            //依据替换后的参数，构造新的脚本
            String sExecResult = StringFunction.replace(scriptMethod, dfParameter, temParameter);
            System.out.println("方法替换后：" + sExecResult);
            sExecResult = (as.explain(Sqlca, sExecResult).toStringValue());
            if (sExecResult == null) {
                // A null interpreter result is treated as an empty string, so the rule counts as
                // failed rather than throwing.
                sExecResult = ""; //校验程序返回值不能为空
            }
            System.out.println("运行结果：" + sExecResult);

            // 不区分大小写判断运行结果
            if (!sExecResult.toUpperCase().contains("TRUE")) {
                // Reached when the upper-cased result lacks TRUE. Results such as false or an
                // empty string record the rule, while true, TRUE or isTrue pass.
                this.add(po, p_objectPoolTECheck);
            }
        } else {
            throw new Exception("方法配置出错，请重新配置！");
        }
    }

    /**
     * 判别检查结果中是否已存在sCheckCodeList(逗号分隔)所列的任一校验编号
     *
     * @param po
     * @param sCheckCodeList
     * @return
     * @throws Exception
     */
    protected boolean isExist(ArrayList<ICheckItem> po, String sCheckCodeList) throws Exception {
        // Returns true when any code in the comma-separated RELATIVECODE list is already in the
        // results. getLogicHashMap then skips the rule.
        boolean isDuple = false;
        String[] paraArray = null;

        // An empty or null code list means the rule has no related rules, so it always runs.
        if ((sCheckCodeList == null) || (sCheckCodeList.equals(""))) {
            return isDuple;
        }
        // For example, the list 1001,2003 with a result item numbered 2003 returns true. Codes are
        // compared exactly, so spaces after the commas prevent a match.
        paraArray = sCheckCodeList.split(",");

        for (int i = 0; i < po.size(); i++) {
            // Result holds only CheckItem objects, as created by add, so the cast reads CheckNo
            // directly.
            CheckItem objectTECheck = (CheckItem) po.get(i);

            for (int j = 0; j < paraArray.length; j++) {
                if (objectTECheck.CheckNo.equals(paraArray[j])) {
                    //将isDuple置为true，表明发现重复校验，要跳过本次执行
                    isDuple = true;
                    return isDuple;
                }
            }
        }
        return isDuple;
    }

    /**
     * 校验客户信息是否存在
     *
     * @param po                存放校验结果的结果对象集合ArrayList列表
     * @param objectPoolTECheck 数据字典中此校验项对应的ASValuePool
     */
    public void checkCustomerExist(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        // Records the rule both when the application has no customer number and when no customer
        // record was loaded for it. The early return keeps the rule from being added twice.
        if ("".equals(MainPool.getString("CUSTOMERID"))) {
            this.add(po, objectPoolTECheck);
            return;
        }
        if (this.CustomerPool == null) {
            this.add(po, objectPoolTECheck);
        }

    }

    //校验业务品种相关信息(未实现)
    public void checkBusinessDefine(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {

    }

    /**
     * 校验录入阶段与最新阶段是否一致
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void CheckPhaseNo(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        // PhaseNo 0000 disables the comparison. Otherwise, the phase held on FLOW_OBJECT for this
        // application must equal the phase being checked.
        if (this.MainPool == null) return;
        String sPhaseNo = DataConvert.toString((String) this.getAttribute("PhaseNo"));//对应方法中的检查阶段（必填）
        String sFlowIsNo = DataConvert.toString(this.FlowObPool.getString("PHASENO"));
        if ("0000".equals(sPhaseNo)) return;
        if (sFlowIsNo == null) return;
        if (!sFlowIsNo.equals(sPhaseNo)) this.add(po, objectPoolTECheck);
    }

    /**
     * 校验客户基本信息是否完整
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkCustomerBasicInfo(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        // Sub-code 1 means no customer record was loaded. Sub-code 2 is reported once for each
        // empty field among full name, certificate number, certificate type, sex and birthday.
        ArrayList<String> dupleList = new ArrayList<String>();
        // 客户信息未录入
        if (this.CustomerPool == null) {
            dupleList.add("1");
        } else {
            // 全名
            if ("".equals(DataConvert.toString((String) CustomerPool.getAttribute("FULLNAME"))))
                dupleList.add("2");
            // 证件号码
            if ("".equals(DataConvert.toString((String) CustomerPool.getAttribute("CERTID"))))
                dupleList.add("2");
            // 证件类型
            if ("".equals(DataConvert.toString((String) CustomerPool.getAttribute("CERTTYPE"))))
                dupleList.add("2");
            // 客户性别
            if ("".equals(DataConvert.toString((String) CustomerPool.getAttribute("SEX"))))
                dupleList.add("2");
            // 出生日期
            if ("".equals(DataConvert.toString((String) CustomerPool.getAttribute("BIRTHDAY"))))
                dupleList.add("2");
        }
        // Because add matches every code entry, each missing field adds the sub-rule configured
        // for 2 once more. For example, an empty SEX and an empty BIRTHDAY give two identical
        // items.
        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 调用ECIF查询客户手机号码，与客户信息中的手机号码不一致时报错。
     *
     * @param po                存放校验结果的结果对象集合ArrayList列表
     * @param objectPoolTECheck 数据字典中此校验项对应的ASValuePool
     * @throws Exception
     */
    public void checkMobilePhone(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        // 只对个人客户进行手机号码检查
        if ("03".equals(sCustomerType) || "04".equals(sCustomerType)) {
            // Core customer number and certificate come from CUSTOMER_INFO. If several rows were
            // returned, the last one read would be used.
            String customerID = MainPool.getString("CUSTOMERID");
            String sql = " select MFCustomerID, Certtype, Certid from CUSTOMER_INFO where CustomerID='" + customerID + "'";
            String MFCustomerID = null, CertType = null, CertID = null;
            ASResultSet rs = Sqlca.getASResultSet(sql);
            while (rs.next()) {
                MFCustomerID = rs.getString(1);
                CertType = rs.getString(2);
                CertID = rs.getString(3);
            }
            rs.close();
            //客户信息中的手机号码
            String imageTelephone = CustomerPool.getString("MOBILETELEPHONE");
            //客户在核心中的手机号码
            String coreTelephone = null;
            FCRESBInstance fBInstance = new FCRESBInstance();
            // Queries the core system by core customer number and certificate. RET_STATUS S means
            // the lookup succeeded, and MOBILE is then compared exactly with the stored mobile
            // number.
            CompositeData cd = fBInstance.queryCustomerFromECIF(MFCustomerID, CertType, CertID, "", "1");
            String returnCode = (String) FCRESBInstance.getValue(cd, "RET_STATUS");
            coreTelephone = (String) FCRESBInstance.getValue(cd, "MOBILE");
            if ("S".equals(returnCode)) {
                //如果两方的手机号码不一致，则报错
                if (!imageTelephone.equals(coreTelephone)) {
                    this.add(po, objectPoolTECheck);
                    return;
                }
            } else if ("F".equals(returnCode)) {
                // A failed lookup rewrites ITEMNAME on the rule pool itself, so the item shows the
                // core customer number. Any status other than S or F adds nothing.
                objectPoolTECheck.setAttribute("ITEMNAME", "核心客户号[" + MFCustomerID + "]查询手机号码失败");
                this.add(po, objectPoolTECheck);
            }
        }
    }

    /**
     * 校验基本信息录入是否完整
     * @param po						存放校验结果的结果对象集合ArrayList列表
     * @param objectPoolTECheck			数据字典中此校验项对应的ASValuePool
     */
    public void checkApplyBasicInfo(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        // Records the rule only when no application record was loaded.
        if (this.MainPool == null) {
            this.add(po, objectPoolTECheck);
        }
    }

    /**
     * 校验影像系统编号--业务申请
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkBarCodeNo(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        String sPhaseNo = DataConvert.toString((String) this.getAttribute("PhaseNo"));//对应方法中的检查阶段（必填）
        //阶段号为0000时不校验
        if ("0000".equals(sPhaseNo)) return;
        String businessNo = DataConvert.toString(this.MainPool.getString("BAR_CODE_NO"));
        // An empty image number passes here. checkNewBarCodeNo and checkApplyBasicCreditInfo
        // report an empty image number.
        if ("".equals(businessNo)) return;
        ASResultSet rs = null;
        Transaction Sqlca = null;
        // The image table is read through a separate data source, configured as DataSource_Des.
        // The local Sqlca hides the inherited one, so only this connection is opened and closed
        // here.
        String DataSource = ASConfigure.getASConfigure().getConfigure("DataSource_Des");
        try {
            Sqlca = ConnectionManager.getTransaction(ConnectionManager.getDataSource(DataSource));
            String sSql = " select 1 from DOCUMENT_KB where BAR_CODE_NO = '" + businessNo + "' ";
            rs = Sqlca.getASResultSet(sSql);

            // No DOCUMENT_KB row for the image number means the document has not arrived, so the
            // rule is recorded.
            if (!rs.next()) {
                this.add(po, objectPoolTECheck);
            }

        } catch (Exception e) {
            // A connection or query error is printed and the rule passes without an item. The
            // finally block still closes the result set and disconnects.
            e.printStackTrace();
            return;
        } finally {
            if (rs != null) rs.close();
            if (Sqlca != null) {
                Sqlca.disConnect();
                Sqlca = null;
            }
        }
    }

    /**
     * 校验申贷信息
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkApplyBasicCreditInfo(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        // Sub-codes collected below cover the image number, bank and organisation consistency,
        // sales-team and manager validity, commission ratios, margin ratio, role overlaps,
        // product, amount and credit-loan count. add later matches them against the sub-rules.
        ArrayList<String> dupleList = new ArrayList<String>();
        if (this.MainPool == null) return;
        String sSaleTeamID = MainPool.getString("SALETEAMID");//客户经理团队营销团队
        String serialNo = MainPool.getString("OPERATEUSERID");// 经营客户经理
        String barcodeno = DataConvert.toString((String) MainPool.getAttribute("BAR_CODE_NO"));//业务影像号
        String bankFlag = DataConvert.toString((String) MainPool.getAttribute("BANKFLAG"));//行别
        String sBusinessType = DataConvert.toString((String) MainPool.getAttribute("BUSINESSTYPE"));//业务类型
        String sBusinessSubType = DataConvert.toString((String) MainPool.getAttribute("BUSINESSSUBTYPE"));//产品品种
        String operateorgid = DataConvert.toString(MainPool.getString("OPERATEORGID"));//经营机构
        String preapproverid = DataConvert.toString(MainPool.getString("PREAPPROVERID"));//客户经理
        String HandUserID = DataConvert.toString(MainPool.getString("HANDUSERID"));//销售经理
        double introducerratio = DataConvert.toDouble(MainPool.getString("INTRODUCERRATIO"));//介绍人比例
        double operateratio = DataConvert.toDouble(MainPool.getString("OPERATERATIO"));//经营客户经理比例
        double handratio = DataConvert.toDouble(MainPool.getString("HANDRATIO"));//综合维护销售经理比例
        double preapproverratio = DataConvert.toDouble(MainPool.getString("PREAPPROVERATIO"));//贷款业务发起及管户客户经理比例
        // sBAILRATIO holds the LOWFLAG field, while sBailRatio holds the numeric BAILRATIO.
        // Sub-code 11 uses both.
        String sBAILRATIO = DataConvert.toString(MainPool.getString("LOWFLAG"));
        //保证金比例
        String sBailRatio = DataConvert.toString(MainPool.getNumber("BAILRATIO"));
        //贷款金额
        double BusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
        //循环金额
        double CycleSum = DataConvert.toDouble(MainPool.getString("CYCLESUM"));
        //客户编号
        String CustomerID = MainPool.getString("CUSTOMERID");
        //申请中的销售经理
        String sWorkID = "";
        if (this.sSaleManager != null) {
            sWorkID = DataConvert.toString(sSaleManager.getString("WORKID"));
        }
        String sqlserialNo = "select UI.Belongorg from sale_manager SM,User_info UI where SM.serialno = '" + HandUserID + "' and UI.USERID =SM.Workid";
        String sqlsql = " select SerialNo from SALE_MANAGER where SerialNo='" + serialNo
                + "' and BelongOrg='" + sSaleTeamID + "'";
        String sqlsql1 = " select SerialNo from SALE_MANAGER where SerialNo='" + serialNo
                + "' and ( (GetTime is null or TermTime is null) or ( GetTime <= '" + sBusinessDate
                + "' and TermTime >= '" + sBusinessDate + "'))";
        //客户经理所属机构SQL
        String sSql = "select 1 from user_info UI where UI.userID = '" + preapproverid + "'" +
                " and exists (select 1 from Org_Belong OB where OB.BELONGORGID = UI.BelongOrg and OB.Orgid = '" + operateorgid + "')";

        //销售经理SQL
        String sSql1 = "select 1 from user_info UI where UI.userID = (select workID from sale_manager where serialno = '" + HandUserID + "')" +
                " and exists (select 1 from Org_Belong OB where OB.BELONGORGID = UI.BelongOrg and OB.Orgid = '" + operateorgid + "')";
        //销售经理起始时间SQL
        String sSql2 = " select SerialNo from SALE_MANAGER where SerialNo='" + HandUserID
                + "' and ( (GetTime is null or TermTime is null) or ( GetTime <= '" + sBusinessDate
                + "' and TermTime >= '" + sBusinessDate + "'))";
        //经营客户经理的工号
        String sOperaterSlqu = "select WORKID from sale_manager where serialno='" + serialNo + "'";
        // biss is the work ID of the operating manager. It is compared with the sale manager's
        // work ID (12) and with the preapprover ID (13).
        String biss = DataConvert.toString(Sqlca.getString(sOperaterSlqu));
        String slequal = "select SerialNo from sale_manager where serialno='" + serialNo + "' and Qualification like '%" + sBusinessType + "%'";
        if ("".equals(barcodeno))
            dupleList.add("1");
        // Sub-code 2 pairs each of two bank flag values with an operating organisation number
        // prefix it must not have. Any other flag skips this test.
        if (bankFlag != null && !"".equals(bankFlag)) {
            if (("PAB".equals(bankFlag)) && operateorgid != null && operateorgid.startsWith("2"))
                dupleList.add("2");
            if (("SDB".equals(bankFlag)) && operateorgid != null && operateorgid.startsWith("1"))
                dupleList.add("2");
        }

        // Sub-codes 3 and 4 apply only when an operating manager is set. 3 is reported when that
        // manager is not in team SALETEAMID, and 4 when the business date is outside GetTime to
        // TermTime. A null GetTime or TermTime counts as always valid.
        if (!"".equals(sSaleTeamID) && !"".equals(serialNo) && DataConvert.toString(Sqlca.getString(sqlsql)).equals(""))
            dupleList.add("3");
        if (!"".equals(serialNo) && "".equals(DataConvert.toString(Sqlca.getString(sqlsql1))))
            dupleList.add("4");
        // 6 is reported when the preapprover's organisation is not under the operating
        // organisation, 7 when the sale manager has no user record, and 8 when the sale manager's
        // user organisation is not under the operating organisation.
        if ("".equals(DataConvert.toString(Sqlca.getString(sSql))))
            dupleList.add("6");
        if ("".equals(DataConvert.toString(Sqlca.getString(sqlserialNo))))
            dupleList.add("7");
        if ("".equals(DataConvert.toString(Sqlca.getString(sSql1))))
            dupleList.add("8");
        // Sub-code 9 uses the same validity window as code 4, applied to the sale manager.
        if (!"".equals(HandUserID) && "".equals(DataConvert.toString(Sqlca.getString(sSql2))))
            dupleList.add("9");
        // All four ratios must be non-negative and add up to exactly 100. For example, 10+40+30+20
        // passes, while 10+40+30+10 = 90 reports 10. The double sum is compared with exact
        // equality.
        if (introducerratio < 0 || operateratio < 0 || handratio < 0 || preapproverratio < 0 || (introducerratio + operateratio + handratio + preapproverratio != 100))
            dupleList.add("10");
        // When LOWFLAG is 1, the margin ratio must be exactly 100. An empty ratio, read back as
        // the text null, also reports 11.
        if ("1".equals(sBAILRATIO)) {
            if ("null".equals(sBailRatio)) {
                dupleList.add("11");
            } else if (DataConvert.toDouble(sBailRatio) != 100) {
                dupleList.add("11");
            }
        }
        // Role overlaps give codes 12 to 14. sWorkID stays empty without a sale manager and biss
        // is empty when the operating manager has no work ID, so two missing IDs compare equal and
        // report the code.
        if (sWorkID.equals(biss)) {
            dupleList.add("12");
        }
        if (biss.equals(preapproverid)) {
            dupleList.add("13");
        }
        if (sWorkID.equals(preapproverid)) {
            dupleList.add("14");
        }
        //指定产品品种不能用于PAB
        if ((sBusinessSubType.equals("3140010") || sBusinessSubType.equals("3140020") || sBusinessSubType.equals("3150010")) && "PAB".equals(bankFlag)) {
            // Sub-code 15 blocks three listed product sub-types under one bank flag value.
            dupleList.add("15");
        }
        //行别需录入，且不能为空
        if ((bankFlag == null) || ("".equals(bankFlag))) {
            dupleList.add("16");
        }
        //业务金额必须大于0
        if (BusinessSum <= 0) {
            // A zero, negative or unparsable amount reports 17.
            dupleList.add("17");
        }
        //业务金额大于等于循环金额
        if (BusinessSum < CycleSum) {
            // For example, an amount of 100,000 with a cycle amount of 120,000 reports 18.
            dupleList.add("18");
        }
        //经营客户经理须具备该业务类型资质
        if ("".equals(DataConvert.toString(Sqlca.getString(slequal)))) {
            // 19 is reported when the operating manager's Qualification text does not contain the
            // business type.
            dupleList.add("19");
        }
        //信用类贷款笔数（含本笔）不得超过配置的上限
        int ycsl = DataConvert.toInt(Sqlca.getString("select attribute8 from code_library where codeno='SWCreditApplyCheck' and itemno='2011020'"));
        int yhyz = DataConvert.toInt(Sqlca.getString("select count(*) from  business_contract where customerid='" + CustomerID
                + "' and ((businesstype like '2140%' or businesstype ='1140130') )and businesssum > 0 and FreezeFlag='1' and FinishDate is null and PutOutType in ('010','030')"));
        // The limit is read from attribute8 of rule item 2011020. The open credit contracts are
        // counted and this application is added. With a limit of 3 and 3 open contracts, 3 < 4
        // reports 20.
        if (ycsl < yhyz + 1) {
            // Rewrites the name of the sub-rule whose ATTRIBUTE4 is 20, so the reported item
            // states the actual count and limit.
            this.setAttribute(objectPoolTECheck, "20", "该客户目前有" + (yhyz + 1) + "笔信用贷款（含本笔），超过信用类授信" + ycsl + "笔的限制");
            dupleList.add("20");
        }

        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 校验担保方式与担保关系
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkVouchType(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        ArrayList<String> dupleList = new ArrayList<String>();
        //客户类型为06的保证人数量
        int PersonSum = 0;
        //自然人保证数量
        int NatureGuaranty = 0;
        //企业保证数量
        int EntGuaranty = 0;
        //010类担保数量
        int BaileVouch = 0;
        //020类担保数量
        int ImpawnVouch = 0;
        //030类担保数量
        int IsCheckVouch = 0;
        //担保合同数量
        int VouchSum = 0;
        // Applicants of type 030 count as guarantors, split into natural persons (customer type 03
        // or 04) and all other customer types.
        for (ASValuePool objectPoolsVbApplicant : this.ApplicantList) {
            // 统计保证人
            if ("030".equals(objectPoolsVbApplicant.getString("APPLICANTTYPE"))) {
                // 自然人保证
                if ("03".equals(objectPoolsVbApplicant.getString("CUSTOMERTYPE")) || "04".equals(objectPoolsVbApplicant.getString("CUSTOMERTYPE")))
                    NatureGuaranty++;
                    // 企业保证
                else
                    EntGuaranty++;
            }
        }
        // 统计担保
        for (ASValuePool objectPoolsVbGuaranty : this.GuarantyList) {
            // Guaranty types are matched by prefix, so a type such as 020010 counts in the 020
            // group.
            if (objectPoolsVbGuaranty.getString("GUARANTYTYPE").startsWith("010")) {
                BaileVouch++;
            }
            if (objectPoolsVbGuaranty.getString("GUARANTYTYPE").startsWith("020")) {
                ImpawnVouch++;
            }
            if (objectPoolsVbGuaranty.getString("GUARANTYTYPE").startsWith("030")) {
                IsCheckVouch++;
            }
        }

        // 担保合同
        VouchSum = GuarantyContractList.size();

        // Guarantors named in the loaded guaranty contracts count toward PersonSum when their
        // customer type starts with 06. Only the 050 vouch type reads this count.
        for (ASValuePool objectPoolsVbGuarantyCon : this.EntApplicantList) {
            if (objectPoolsVbGuarantyCon.getString("CUSTOMERTYPE").startsWith("06"))
                PersonSum++;
        }

        // 担保方式010：须有担保合同、010类担保或保证人
        if (this.MainPool.getString("VOUCHTYPE").startsWith("010") && (VouchSum + BaileVouch + NatureGuaranty + EntGuaranty == 0))
            dupleList.add("1");

        // 企业保证人数不得超过申请中05类客户关联关系0100的数量
        if ((EntGuaranty != 0) &&
                EntGuaranty > DataConvert.toInt(Sqlca.getString("select count(*) from customer_relative where customerid " +
                        "in (select ci.customerid from business_applicant ba ," +
                        "customer_info ci where ba.applicantid = ci.customerid " +
                        "and ci.customertype='05' and ba.objectno='" + ObjectNo + "' " +
                        " and ba.objecttype='" + ObjectType + "') and relationship='0100' and objectno='" + ObjectNo + "' and objecttype ='" + ObjectType + "'")))
            dupleList.add("9");

        // 担保方式020：须有020类担保
        if (this.MainPool.getString("VOUCHTYPE").startsWith("020") && (ImpawnVouch == 0))
            dupleList.add("2");

        // 担保方式030：须有030类担保
        if ((this.MainPool.getString("VOUCHTYPE").startsWith("030")) && IsCheckVouch == 0)
            dupleList.add("3");

        // 担保方式040：须有任一担保
        if ((this.MainPool.getString("VOUCHTYPE").startsWith("040")) && (IsCheckVouch + ImpawnVouch + VouchSum + BaileVouch + NatureGuaranty + EntGuaranty == 0))
            dupleList.add("4");

        // 担保方式040：须有担保合同或保证人
        if ((this.MainPool.getString("VOUCHTYPE").startsWith("040")) && (VouchSum + NatureGuaranty + EntGuaranty == 0))
            dupleList.add("5");
        // 担保方式050：须有06类客户保证
        if ((this.MainPool.getString("VOUCHTYPE").startsWith("050")) && (PersonSum == 0))
            dupleList.add("6");
        // 担保方式070：须有担保合同或企业保证
        if ((this.MainPool.getString("VOUCHTYPE").startsWith("070")) && (VouchSum + EntGuaranty == 0))
            dupleList.add("7");

        // 担保方式080：须有自然人保证
        if ((this.MainPool.getString("VOUCHTYPE").startsWith("080")) && (NatureGuaranty == 0))
            dupleList.add("8");

        // Vouch types are also matched by prefix. Sub-code 9 compares enterprise guarantors with
        // the number of 0100 relationships that this application's 05-type applicants hold; for
        // example, 2 enterprise guarantors against 1 relationship reports 9.
        this.add(po, objectPoolTECheck, dupleList);
    }


    /**
     * 校验批复及终审意见
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void CheckPhaseOpinion(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        // Applications with any input channel skip the opinion check entirely.
        if (!"".equals(this.sInputChannel))
            return;
        if (this.OpinionPool == null)
            this.add(po, objectPoolTECheck);
    }

    /**
     * 020类及030080、030090担保须录入所有权人，且人数与所有权人个数一致
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkGuarOwnerInfo(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        String sql = "";
        ArrayList<String> dupleList = new ArrayList<String>();       // 校验检查存放数组
        // Only 020-type guaranties and the exact types 030080 and 030090 need owner records.
        for (ASValuePool objectPoolsVbGuaranty : this.GuarantyList) {
            if (objectPoolsVbGuaranty.getString("GUARANTYTYPE").startsWith("020") || "030080".equals(objectPoolsVbGuaranty.getString("GUARANTYTYPE").trim()) || "030090".equals(objectPoolsVbGuaranty.getString("GUARANTYTYPE").trim())) {
                sql = " select * from GUARANTY_OWNER where GuarantyID='" + objectPoolsVbGuaranty.getString("GUARANTYID") + "'";
                ArrayList GuarantyOwnerSet = this.createDataSet(sql, Sqlca.conn);
                // Stops at the first failing guaranty, so at most one of codes 1 or 2 is reported.
                // 2 means no owner rows. 1 means the row count differs from OWNERCOUNT; for
                // example, OWNERCOUNT 2 with one owner row reports 1.
                if (GuarantyOwnerSet.size() == 0) {
                    dupleList.add("2");
                    break;
                } else if (GuarantyOwnerSet.size() != objectPoolsVbGuaranty.getInt("OWNERCOUNT")) {
                    dupleList.add("1");
                    break;
                }
            }
        }
        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 共同借款人信息
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkApplicantCount020(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        //共同借款人的人数
        int sCTOGETHERBORROWER = MainPool.getInt("CTOGETHERBORROWER");
        int j = 0;
        for (ASValuePool obOc : ApplicantList) {
            // Counts applicants of type 020. For example, CTOGETHERBORROWER 2 with one such
            // applicant records the rule.
            if ("020".equals(obOc.getString("APPLICANTTYPE"))) j++;
        }

        if (j == sCTOGETHERBORROWER) return;

        this.add(po, objectPoolTECheck);
    }

    /**
     * 单一保证人信息
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkApplicantCount030(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        //单一保证人的人数
        int csinglnassure = MainPool.getInt("CSINGLNASSURE");
        int j = 0;
        for (ASValuePool obOc : ApplicantList) {
            // Counts applicants of type 030. The count must equal CSINGLNASSURE exactly, in either
            // direction.
            if ("030".equals(obOc.getString("APPLICANTTYPE"))) j++;
        }

        if (j == csinglnassure) return;

        this.add(po, objectPoolTECheck);
    }

    /**
     * 担保方式,担保关系之间的对应关系
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkVouchAndGuaranty(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        ArrayList<String> dupleList = new ArrayList<String>();
        //保证人数量
        int PersonSum = 0;
        //010类担保数量
        int BaileVouch = 0;
        //020类担保数量
        int ImpawnVouch = 0;
        //030类担保数量
        int IsCheckVouch = 0;
        // Unlike checkVouchType, every type-030 applicant counts as one guarantor whatever its
        // customer type. The sub-codes here are numbered differently: 010 maps to 3, 020 to 1, 030
        // to 2.
        for (ASValuePool objectPoolsVbApplicant : this.ApplicantList) {
            // 统计保证人
            if ("030".equals(objectPoolsVbApplicant.getString("APPLICANTTYPE"))) {
                PersonSum++;
            }
        }
        // 统计担保
        for (ASValuePool objectPoolsVbGuaranty : this.GuarantyList) {
            if (objectPoolsVbGuaranty.getString("GUARANTYTYPE").startsWith("010")) {
                BaileVouch++;
            }
            if (objectPoolsVbGuaranty.getString("GUARANTYTYPE").startsWith("020")) {
                ImpawnVouch++;
            }
            if (objectPoolsVbGuaranty.getString("GUARANTYTYPE").startsWith("030")) {
                IsCheckVouch++;
            }
        }

        // 担保方式010：须有担保合同、010类担保或保证人
        if (this.MainPool.getString("VOUCHTYPE").startsWith("010") && (GuarantyContractList.size() + BaileVouch + PersonSum == 0))
            dupleList.add("3");

        // 担保方式020：须有020类担保
        if (this.MainPool.getString("VOUCHTYPE").startsWith("020") && (ImpawnVouch == 0))
            dupleList.add("1");

        // 担保方式030：须有030类担保
        if (this.MainPool.getString("VOUCHTYPE").startsWith("030") && (IsCheckVouch == 0))
            dupleList.add("2");

        // 担保方式040：须有任一担保
        if (this.MainPool.getString("VOUCHTYPE").startsWith("040") && (BaileVouch + ImpawnVouch + GuarantyContractList.size() + IsCheckVouch + PersonSum == 0))
            dupleList.add("4");
        // 担保方式040：须有担保合同或保证人
        if (this.MainPool.getString("VOUCHTYPE").startsWith("040") && (GuarantyContractList.size() + PersonSum == 0))
            dupleList.add("5");

        // Vouch types 040 can report both 4 and 5 at once, when no guaranty, contract or guarantor
        // exists at all.
        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 录入的抵押房产个数须与020、030类担保数量一致
     */
    public void checkGuarantyHouse(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        //抵押物个数
        int mortgagehouse = MainPool.getInt("GUARANTYHOUSE");

        // Counts 020 and 030 guaranties together. For example, GUARANTYHOUSE 2 with one 020 and
        // one 030 guaranty passes, but with only the 020 guaranty it records the rule.
        int j = 0;
        for (ASValuePool obOc : this.GuarantyList) {
            if (obOc.getString("GUARANTYTYPE").startsWith("020") || obOc.getString("GUARANTYTYPE").startsWith("030"))
                j++;
        }

        if (mortgagehouse == j) return;

        this.add(po, objectPoolTECheck);
    }

    /**
     * 多个020类担保的所有权人须与第一个担保的所有权人一致
     */
    public void checkGuarantyHousePerson(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null)
            return;

        ASResultSet obRs1 = null;
        ASResultSet obRs2 = null;
        ASResultSet obRss = null;

        // For this business type, each member of the joint group is compared separately, using
        // guaranties linked to the member's joint record.
        if ("2120200010".equals(this.MainPool.getString("BUSINESSTYPE"))) {
            String sSql4 = "select serialno from JOINTGUARANTY_INFO where objectno='" + ObjectNo + "' and objecttype='" + ObjectType + "'";
            obRss = this.Sqlca.getASResultSet(sSql4);
            while (obRss.next()) {
                // 每个联保成员单独比较
                String sJGBufer = "";
                String sJGSerialNo = obRss.getString("serialno");
                int iv = DataConvert.toInt(Sqlca.getString("select Count(*) from guaranty_relative gr,guaranty_info gi where gi.guarantyid = gr.guarantyid " +
                        " and gr.objecttype = 'JointCreditApply' and gr.objectno='" + sJGSerialNo + "'" +
                        " and gi.guarantytype like '020%'"));
                // A member with fewer than two 020 guaranties has nothing to compare and is
                // skipped.
                if (iv < 2)
                    continue;

                String sSql5 = "select gi.guarantyid from guaranty_info gi,guaranty_relative gr where gi.guarantyid = gr.guarantyid " +
                        " and gr.objecttype = 'JointCreditApply' and gr.objectno='" + sJGSerialNo + "'" +
                        " and gi.guarantytype like '020%'";
                obRs1 = this.Sqlca.getASResultSet(sSql5);
                // The first 020 guaranty returned sets the reference owners, stored as names
                // joined by @. For example, owners A and B give A@B@.
                if (obRs1.next()) {
                    String sJGGuarantyID = obRs1.getString(1);
                    String sSqls = "select gn.ownername from guaranty_owner gn where gn.guarantyid='" + sJGGuarantyID + "'";
                    obRs2 = this.Sqlca.getASResultSet(sSqls);
                    while (obRs2.next()) {
                        //所有权人
                        sJGBufer = sJGBufer + obRs2.getString(1) + "@";
                    }
                    obRs2.close();
                }

                while (obRs1.next()) {
                    String sJGGuarantyID = obRs1.getString(1);
                    String sSqls = "select gn.ownername from guaranty_owner gn where gn.guarantyid='" + sJGGuarantyID + "'";
                    obRs2 = this.Sqlca.getASResultSet(sSqls);
                    String sTemp = "";
                    boolean bConflict = false;
                    while (obRs2.next()) {
                        //所有权人
                        String sExisted = obRs2.getString(1);
                        // Each owner name of a later guaranty must appear in the reference text as
                        // a substring. A name not found marks a conflict at once.
                        if (!sJGBufer.contains(sExisted)) {
                            bConflict = true;
                            break;
                        }
                        sTemp = sTemp + sExisted + "@";
                    }
                    //所有权人个数不同也视为不一致
                    if (!bConflict && sTemp.split("@").length != sJGBufer.split("@").length)
                        bConflict = true;
                    // Counts are compared after splitting on @, where trailing empty parts are
                    // dropped. A@B@ gives 2 names, so a later guaranty owned only by A (1 name)
                    // conflicts even though A is contained.
                    if (bConflict) {
                        this.add(po, objectPoolTECheck);
                        // The first conflict adds one item and leaves this member's guaranty loop.
                        // The outer loop goes on to the next member and may add the rule again.
                        break;
                    }
                    obRs2.close();
                }
                obRs1.close();
            }
            obRss.close();
        } else {

            String sBufer = "";
            // Counts this application's own 020 guaranties. With fewer than two, there is nothing
            // to compare.
            int iv = DataConvert.toInt(Sqlca.getString("select Count(*) from guaranty_relative gr,business_apply ba,guaranty_info gi where gi.guarantyid = gr.guarantyid" +
                    " and ba.serialno = gr.objectno and gr.objecttype = '" + ObjectType + "' and gr.objectno='" + ObjectNo + "'" +
                    " and gi.guarantytype like '020%'"));
            if (iv < 2)
                return;

            String sSql6 = "select gi.guarantyid from guaranty_info gi,guaranty_relative gr where gi.guarantyid = gr.guarantyid" +
                    " and gr.objecttype = '" + ObjectType + "' and gr.objectno='" + ObjectNo + "'" +
                    " and gi.guarantytype like '020%'";

            obRs1 = this.Sqlca.getASResultSet(sSql6);

            // Same comparison as the joint branch, but done once over the application's own 020
            // guaranties. The first guaranty read defines the reference owners.
            if (obRs1.next()) {
                String sGuarantyID = obRs1.getString(1);
                String sSqls = "select gn.ownername from guaranty_owner gn where gn.guarantyid='" + sGuarantyID + "'";
                obRs2 = this.Sqlca.getASResultSet(sSqls);
                while (obRs2.next()) {
                    //所有权人
                    sBufer = sBufer + obRs2.getString(1) + "@";
                }
                obRs2.close();
            }
            while (obRs1.next()) {
                String sGuarantyID = obRs1.getString(1);
                String sSqls = "select gn.ownername from guaranty_owner gn where gn.guarantyid='" + sGuarantyID + "'";
                obRs2 = this.Sqlca.getASResultSet(sSqls);
                String sTemp = "";
                boolean bConflict = false;
                while (obRs2.next()) {
                    //所有权人
                    String sExisted = obRs2.getString(1);
                    if (!sBufer.contains(sExisted)) {
                        bConflict = true;
                        break;
                    }
                    sTemp = sTemp + sExisted + "@";
                }
                //所有权人个数不同也视为不一致
                if (!bConflict && sTemp.split("@").length != sBufer.split("@").length)
                    bConflict = true;
                if (bConflict) {
                    this.add(po, objectPoolTECheck);
                    break;
                }
                obRs2.close();
            }
            obRs1.close();
        }
    }

    /**
     * 申请金额不得小于审批意见金额
     */
    public void checkConfirmSum(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        if (this.OpinionPool == null) return;


        // Sub-types starting with 3140 compare the put-out amount instead of the business amount.
        // In both cases the application must not be below the approved figure.
        if (DataConvert.toString(MainPool.getString("BUSINESSSUBTYPE")).startsWith("3140")) {
            if (DataConvert.toDouble(MainPool.getString("PUTOUTSUM")) < DataConvert.toDouble(OpinionPool.getString("PUTOUTSUM")))
                this.add(po, objectPoolTECheck);
        } else if (DataConvert.toDouble(MainPool.getString("BUSINESSSUM")) < DataConvert.toDouble(OpinionPool.getString("BUSINESSSUM")))
            this.add(po, objectPoolTECheck);
    }

    /**
     * 申请期限不得小于审批意见期限
     */
    public void checkConfirmTerm(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        if (this.OpinionPool == null) return;

        // Sub-type 3170030 is exempt from the term comparison.
        if (DataConvert.toString(MainPool.getString("BUSINESSSUBTYPE")).startsWith("3170030"))
            return;


        // For example, an application term of 12 against an approved term of 24 records the rule.
        if (MainPool.getInt("LOANTERM") < OpinionPool.getInt("LOANTERM"))
            this.add(po, objectPoolTECheck);
    }

    /**
     * 审批意见的还款方式须为业务品种允许的还款方式
     */
    public void checkConfirmMainReturnType(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        if (this.OpinionPool == null) return;

        String sBusinessSubType = DataConvert.toString(MainPool.getString("BUSINESSSUBTYPE"));

        // Only sub-types starting with 3110, plus 3120010, are checked.
        if (sBusinessSubType.startsWith("3110") || "3120010".equals(sBusinessSubType)) {
            String sbussinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
            String sOPERATEORGID = DataConvert.toString(MainPool.getString("OPERATEORGID"));

            if ("".equals(sbussinessType) || "".equals(sOPERATEORGID))
                return;

            String sReturnMethodEnable = "";//允许的还款方式
            String sMainReturnType = "";//实际执行的还款方式

            // The allowed methods come from the business-type configuration for this business type
            // and operating organisation.
            sReturnMethodEnable = DataConvert.toString((String) BusinessTypeConfig.getBusinessDefineHashMap(sbussinessType, sOPERATEORGID).get("RETURNMETHODENABLE"));

            sMainReturnType = DataConvert.toString(this.OpinionPool.getString("MAINRETURNTYPE"));

            System.out.println("sReturnMethodEnable = " + sReturnMethodEnable);
            System.out.println("sMainReturnType = " + sMainReturnType);

            // Membership is tested with @ delimiters. For example, an allowed list @1@2@ accepts 2
            // but not 12, because @12@ is not a substring.
            if (sReturnMethodEnable.indexOf("@" + sMainReturnType + "@") < 0)
                this.add(po, objectPoolTECheck);
        }
    }

    /**
     * 销售经理人员信息不存在时提示
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkAssociation(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        // sUserInfoSM is null when the application has no sale manager or the manager's work ID
        // has no USER_INFO row. Either case records the rule.
        if (this.sUserInfoSM == null) {
            this.add(po, objectPoolTECheck);
        }
    }

    /**
     * 检查清单未录入
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkListData(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        if (this.OpinionPool == null) return;
        String businessType = DataConvert.toString(this.MainPool.getString("BUSINESSTYPE"));
        // Only business types with a configured check list need CKLST_DATA rows. An opinion with
        // PhaseChoice 020 waives the requirement.
        String listType = DataConvert.toString(this.Sqlca.getString("select CKLSTLIST from business_type where typeno = '" + businessType + "'"));
        if (!"".equals(listType)) {
            ArrayList<ASValuePool> checkListDataPool = createDataSet("select checkNo from CKLST_DATA where ObjectType='" + ObjectType + "' and ObjectNo='" + ObjectNo + "' ", Sqlca.conn);
            if (checkListDataPool.size() == 0 && !(this.OpinionPool.getString("PhaseChoice").equals("020")))
                this.add(po, objectPoolTECheck);
        }
    }

    /**
     * 个人客户信息
     *
     * @param po
     * @param pool
     * @param sAgeInd        年龄
     * @param sLocalYear     现住所居住年限
     * @param sProfessYear   所有工作合计年限
     * @param sHouseValueRaw 家庭资产合计
     * @throws Exception
     */
    public void checkIndividualClient(ArrayList<ICheckItem> po, ArrayList<ASValuePool> pool, String sAgeInd, String sLocalYear, String sProfessYear, String sHouseValueRaw) throws Exception {
        // The four thresholds come from the @-separated rule configuration in the order age, years
        // at current address, total working years, family assets. The checks apply only to
        // customer types 03 and 04.
        if (this.MainPool == null) return;

        ArrayList<String> dupleList = new ArrayList<String>();

        if ("03".equals(sCustomerType) || "04".equals(sCustomerType)) {
            // Missing age, finance or work data reports 1, 10 or 11. The threshold checks are
            // skipped in that case, because they would read the missing records.
            if (sAgeIndInfo == null || sCustomerFinance == null || sCustomerWork == null) {
                if (sAgeIndInfo == null)
                    dupleList.add("1");
                if (sCustomerFinance == null)
                    dupleList.add("10");
                if (sCustomerWork == null)
                    dupleList.add("11");
            } else {
                // 年龄
                String sAgeIndInfo_num = sAgeIndInfo.getNumber("AGEIND");
                // Each threshold check reports its code when the stored value is empty or below
                // the configured minimum. For example, an age of 21.5 against a minimum of 22
                // reports 2.
                if ("".equals(sAgeIndInfo_num) || "null".equals(sAgeIndInfo_num))
                    dupleList.add("2");
                else if (DataConvert.toDouble(sAgeIndInfo_num) < DataConvert.toDouble(sAgeInd))
                    dupleList.add("2");

                // 现住所居住年限
                String sLocalYear_num = sCustomerFinance.getString("LOCALYEAR");
                if (sLocalYear_num == null || "".equals(sLocalYear_num))
                    dupleList.add("3");
                else if (DataConvert.toDouble(sLocalYear_num) < DataConvert.toDouble(sLocalYear))
                    dupleList.add("3");

                // 所有工作合计年限
                String sETCProfessYer_num = sCustomerWork.getString("ALLWORKYEAR");
                if (sETCProfessYer_num == null || "".equals(sETCProfessYer_num))
                    dupleList.add("4");
                else if (DataConvert.toDouble(sETCProfessYer_num) < DataConvert.toDouble(sProfessYear))
                    dupleList.add("4");

                // 家庭资产合计
                String sHouseValueRaw_num = sCustomerFinance.getNumber("FAMILYASSET");
                if ("".equals(sHouseValueRaw_num) || "null".equals(sHouseValueRaw_num))
                    dupleList.add("7");
                else if (DataConvert.toDouble(sHouseValueRaw_num) < DataConvert.toDouble(sHouseValueRaw))
                    dupleList.add("7");
            }

            //消消乐客户
            if (this.CustomerPool != null) {
                // The borrower counts as listed when a customer_xiaoxiao row of type 2 has the
                // same full name and certificate number. A listed borrower reports 5.
                this.sCustomerxiao = createDataPool("select * from customer_xiaoxiao where CUSTOMERTYPE = '2' and CUSTOMERNAME='" + this.CustomerPool.getString("FULLNAME") + "' and CERTID='" + this.CustomerPool.getString("CERTID") + "'", Sqlca.conn);
                if (sCustomerxiao != null) dupleList.add("5");
                // 征信报告近24个月还款状态
                String sCertType = this.CustomerPool.getString("CERTTYPE");
                String sCertID = this.CustomerPool.getString("CERTID");
                // The newest credit report for the borrower's certificate is the one with the
                // highest numeric refid. Without a report, code 8 cannot be raised.
                String sSql = "select max(to_number(refid))  from ccf_ccfreport where  queryedidtype = '" + sCertType + "' and queryedidno ='" + sCertID + "'";
                String sRefID = Sqlca.getString(sSql);
                if (!"null".equals(sRefID) && sRefID != null) {
                    String[][] sResults = null;
                    String sql = "select ONE,TWO,THREE,FOUR,FIVE,SIX,SEVEN,EIGHT,NINE,TEN,ELEVEN,TWELVE,THIRTEEN,FOURTEEN,FIFTEEN,SIXTEEN,SEVENTEEN,EIGHTEEN,NINETEEN,TWENTY,TWENTY_ONE,TWENTY_TWO,TWENTY_THREE,TWENTY_FOUR,to_char(to_date(SETTLEMENTDATE,'yyyy.mm'),'yyyy/mm/dd') as SETTLEMENTDATE from ccf_payingstateoflatest24mon  where objecttype='loanPaying'  and refid = '" + sRefID + "'";
                    sResults = Sqlca.getStringMatrix(sql);
                    int count = 0;
                    boolean bool = false;
                    for (int m = 0; m < sResults.length; m++) {
                        // Only rows whose settlement date converts to a 10-character yyyy/mm/dd
                        // text are evaluated.
                        if (sResults[m][24] != null && !"".equals(sResults[m][24]) && sResults[m][24].length() == 10) {
                            // month limits which of the 24 monthly columns count. With a
                            // settlement date 3 months before the business date, month is 21 and
                            // columns 0 to 21 are inspected.
                            int month = 24 - DateTools.getMonths(sResults[m][24], SystemConfig.getBusinessDate(Sqlca.conn));
                            for (int n = 0; n < sResults[m].length - 1; n++) {
                                if (n <= month) {
                                    // indexOf greater than 0 matches a status 1 to 7 found after
                                    // the leading comma. For example, 3 is at index 5 and counts,
                                    // while N gives -1 and does not. Statuses 2 to 7 also set
                                    // bool.
                                    if (",1,2,3,4,5,6,7".indexOf(sResults[m][n]) > 0) {
                                        count = count + 1;
                                    }
                                    if (",2,3,4,5,6,7".indexOf(sResults[m][n]) > 0) {
                                        bool = true;
                                    }
                                }
                            }
                        }
                    }
                    // The borrower reports 8 when more than 6 inspected months carry statuses 1 to
                    // 7, or when any inspected month carries a status 2 to 7.
                    if (count > 6 || bool) {
                        dupleList.add("8");
                    }
                }
            }
            // 亲属的消消乐及征信校验
            if (this.marrowList != null) {
                // Collects the relatives (relationship 0301, loaded in init) who are on the list.
                // Any one of them reports 6 once.
                sMarrowList = new ArrayList<ASValuePool>();
                for (int i = 0; i < this.marrowList.size(); i++) {
                    String sCustomerx = "select * from customer_xiaoxiao where CUSTOMERTYPE = '2' and CUSTOMERNAME='" + this.marrowList.get(i).getString("FULLNAME") + "' and CERTID='" + this.marrowList.get(i).getString("CERTID") + "'";
                    ASValuePool sMarrowPool = createDataPool(sCustomerx, Sqlca.conn);
                    if (sMarrowPool != null) {
                        sMarrowList.add(sMarrowPool);
                    }
                }
                if (sMarrowList != null && sMarrowList.size() > 0) {
                    for (int k = 0; k < sMarrowList.size(); k++) {
                        if (sMarrowList.get(k) != null) {
                            dupleList.add("6");
                            break;
                        }
                    }
                }

                // The same 24-month repayment test as for the borrower, run per relative. The
                // first relative who fails reports 9 and ends the loop.
                for (ASValuePool marrow : this.marrowList) {
                    String sCertType = marrow.getString("CERTTYPE");
                    String sCertID = marrow.getString("CERTID");
                    String sSql = "select max(to_number(refid))  from ccf_ccfreport where  queryedidtype = '" + sCertType + "' and queryedidno ='" + sCertID + "'";
                    String sRefID = Sqlca.getString(sSql);
                    if (!"null".equals(sRefID) && sRefID != null) {
                        String[][] sResults = null;
                        String sql = "select ONE,TWO,THREE,FOUR,FIVE,SIX,SEVEN,EIGHT,NINE,TEN,ELEVEN,TWELVE,THIRTEEN,FOURTEEN,FIFTEEN,SIXTEEN,SEVENTEEN,EIGHTEEN,NINETEEN,TWENTY,TWENTY_ONE,TWENTY_TWO,TWENTY_THREE,TWENTY_FOUR,to_char(to_date(SETTLEMENTDATE,'yyyy.mm'),'yyyy/mm/dd') as SETTLEMENTDATE from ccf_payingstateoflatest24mon  where objecttype='loanPaying'  and refid = '" + sRefID + "'";
                        sResults = Sqlca.getStringMatrix(sql);
                        int count = 0;
                        boolean bool = false;
                        for (int m = 0; m < sResults.length; m++) {
                            if (sResults[m][24] != null && !"".equals(sResults[m][24]) && sResults[m][24].length() == 10) {
                                int month = 24 - DateTools.getMonths(sResults[m][24], SystemConfig.getBusinessDate(Sqlca.conn));
                                for (int n = 0; n < sResults[m].length - 1; n++) {
                                    if (n <= month) {
                                        if (",1,2,3,4,5,6,7".indexOf(sResults[m][n]) > 0) {
                                            count = count + 1;
                                        }
                                        if (",2,3,4,5,6,7".indexOf(sResults[m][n]) > 0) {
                                            bool = true;
                                        }
                                    }
                                }
                            }
                        }
                        if (count > 6 || bool) {
                            dupleList.add("9");
                            break;
                        }
                    }
                }
            }
        }
        // All collected codes are matched against the sub-rules at once. Customer types other than
        // 03 and 04 report nothing.
        this.add(po, pool, dupleList);
    }

    // 成立时间满xxx年
    public void checkSetupDate(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck, String sMonth) throws Exception {
        if (this.MainPool == null) return;
        // Only customer type 05 is checked. A missing or empty setup age records the rule, and so
        // does an age in years below the integer parameter; for example, 2.5 against 3.
        if ("05".equals(sCustomerType)) {
            if (sSetupDate == null)
                this.add(po, objectPoolTECheck);
            else {
                String iIamOuttage = sSetupDate.getNumber("SETUPDATE");
                if ("".equals(iIamOuttage) || "null".equals(iIamOuttage)) {
                    this.add(po, objectPoolTECheck);
                } else if (Double.parseDouble(iIamOuttage) < DataConvert.toInt(sMonth)) {
                    this.add(po, objectPoolTECheck);
                }
            }
        }
    }

    public void checApplyCity(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null)
            return;

    }

    public void checkInduStryType(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null)
            return;


    }


    public void checkCustomersSubLine(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        String sBAserialNo = MainPool.getString("SERIALNO");
        // Records the rule when no CL_INFO line is linked to this application.
        int li = DataConvert.toInt(Sqlca.getString("Select Count(LineID) from CL_INFO where BASerialNo='" + sBAserialNo + "'"));
        if (li == 0)
            this.add(po, objectPoolTECheck);
    }

    public void checkCustomersSubLineSum(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        String sBAserialNo = MainPool.getString("SERIALNO");

        String sCustomersSubLineSum = "Select LineSum1 from CL_INFO where BASerialNo='" + sBAserialNo + "'";
        double dBasiBu = DataConvert.toDouble(Sqlca.getString("Select BusinessSum from Business_Apply where SerialNo='" + sBAserialNo + "'"));
        double dSubBusi = 0.0;

        boolean bLineSun = false;
        ASResultSet obRs = Sqlca.getASResultSet(sCustomersSubLineSum);
        while (obRs.next()) {
            dSubBusi = DataConvert.toDouble(obRs.getString("LineSum1"));//个人或成员企业额度
            // Any member line amount above the application amount records the rule once. The small
            // tolerance keeps rounding differences in the doubles from counting.
            if ((dSubBusi - dBasiBu) > 0.00000001)
                bLineSun = true;
        }
        obRs.close();
        if (bLineSun)
            this.add(po, objectPoolTECheck);
    }

    public void checkJointGuaranty(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        double dBusinessSum = DataConvert.toDouble(MainPool.getString("BusinessSum"));
        String serialno = MainPool.getString("SERIALNO");
        String sqljguranty = "Select Nvl(sum(BusinessSum),0) as JointBusinessSum from JointGuaranty_Info where ObjectNo = '" + serialno + "' and ObjectType='SWCreditApply'";
        // Nvl makes the sum 0 when no joint members exist, so any positive application amount
        // records the rule. The two doubles must be exactly equal to pass.
        double dJBusinessSum = Sqlca.getDouble(sqljguranty).doubleValue();
        if (dBusinessSum != dJBusinessSum)
            this.add(po, objectPoolTECheck);
    }

    public void checkJointGuarantyBail(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        String serialno = MainPool.getString("SERIALNO");
        String sJointGSerailno = "";
        ASResultSet ogSerialno = Sqlca.getASResultSet("Select RelativeSerialNo From Bail_Apply_Info Ba Where Objecttype = 'SWCreditApply' And Objectno = '" + serialno + "' And Relativetype = '060'");
        while (ogSerialno.next()) {
            sJointGSerailno = DataConvert.toString(ogSerialno.getString("RelativeSerialNo"));
            String sqljguranty = "Select 1 From Jointguaranty_Info Where ObjectType = 'SWCreditApply' And ObjectNo = '" + serialno + "' And SerialNo = '" + sJointGSerailno + "'";
            // Each margin record of relative type 060 must point to one of this application's
            // joint members. Every record that does not adds the rule once more.
            if (!"1".equals(DataConvert.toString(Sqlca.getString(sqljguranty))))
                this.add(po, objectPoolTECheck);
        }
        ogSerialno.close();
    }

    public void checkCustomersLine(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {

    }

    public void checkCLLimit(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        String sCustomerID = DataConvert.toString(this.MainPool.getString("CustomerID"));
        String sokBusinessType = DataConvert.toString(this.MainPool.getString("BusinessType"));
        String sql = "";
        ASResultSet rs = null;
        boolean bbol = false;
        double bussinessSum = 0.0;
        if ("2120200010".equals(sokBusinessType)) {
            String sObNo = DataConvert.toString(this.MainPool.getString("SerialNo"));
            if ("".equals(sObNo)) return;
            sql = "select CustomerID,BusinessSum from JointGuaranty_Info where ObjectNo = '" + sObNo + "'";
            rs = Sqlca.getASResultSet(sql);
            while (rs.next() && !bbol) {
                sCustomerID = DataConvert.toString(rs.getString("CustomerID"));
                bussinessSum = DataConvert.toDouble(rs.getString("BusinessSum"));
                bbol = checkCLLimitSubM(sCustomerID, bussinessSum);
            }
        } else {
            bussinessSum = DataConvert.toDouble(this.MainPool.getString("BusinessSum"));
            bbol = checkCLLimitSubM(sCustomerID, bussinessSum);
        }
        if (rs != null) rs.close();
        if (bbol) {
            this.add(po, objectPoolTECheck);
        }

    }

    // 当前不做限额校验
    private boolean checkCLLimitSubM(String iCustomerID, double iBusinessSum) throws Exception {
        return false;
    }

    public void checkCLClusterLimit(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        String sCustomerID = DataConvert.toString(this.MainPool.getString("CustomerID"));
        String sokBusinessType = DataConvert.toString(this.MainPool.getString("BusinessType"));
        String sql = "";
        ASResultSet rs = null;
        boolean bbol = false;
        double bussinessSum = 0.0;
        if ("2120200010".equals(sokBusinessType)) {
            String sObNo = DataConvert.toString(this.MainPool.getString("SerialNo"));
            if ("".equals(sObNo)) return;
            sql = "select CustomerID,BusinessSum from JointGuaranty_Info where ObjectNo = '" + sObNo + "'";
            rs = Sqlca.getASResultSet(sql);
            while (rs.next() && !bbol) {
                sCustomerID = DataConvert.toString(rs.getString("CustomerID"));
                bussinessSum = DataConvert.toDouble(rs.getString("BusinessSum"));
                bbol = checkCLClusterLimitSubM(sCustomerID, bussinessSum);
            }
        } else {
            bussinessSum = DataConvert.toDouble(this.MainPool.getString("BusinessSum"));
            bbol = checkCLClusterLimitSubM(sCustomerID, bussinessSum);
        }
        if (rs != null) rs.close();
        if (bbol) {
            this.add(po, objectPoolTECheck);
        }

    }

    /**
     * 集团授信额度是否充足（当前不做校验）
     *
     * @param iCustomerID
     * @param iBusinessSum
     * @return
     * @throws Exception
     */
    private boolean checkCLClusterLimitSubM(String iCustomerID, double iBusinessSum) throws Exception {
        return false;
    }

    //合作方额度检查
    public void checkCopartnerLine(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        ArrayList<String> dupleList = new ArrayList<String>();       // 校验检查存放数组
        String sCLSerialNo = "";  //授信编号

        CreditLineCopartner dAlineC = null; //授信额度

        for (ASValuePool objectPoolsVbGuaranty : this.GuarantyContractList) {
            sCLSerialNo = objectPoolsVbGuaranty.getString("LineID");
            if (sCLSerialNo != null && !"".equals(sCLSerialNo)) {
                dAlineC = new CreditLineCopartner();
                // Loads the partner's credit line, recalculates its balance and saves the
                // recalculated line back before testing it.
                dAlineC.load(Sqlca.conn, sCLSerialNo);
                dAlineC.calcBalance();//计算授信额度
                dAlineC.saveData(Sqlca.conn);

                // The contains checks keep each code to one entry however many contracts fail it.
                // 1 means the line is not active, 2 means the available balance is below the
                // application amount, and 3 means the line has matured.
                if (!"1".equals(dAlineC.CreditObject.getString("FreezeFlag")) && !dupleList.contains("1"))   //若冻结标志不为生效状态
                    dupleList.add("1");

                if (dAlineC.doSum < DataConvert.toDouble(MainPool.getString("BusinessSum")) && !dupleList.contains("2"))    //业务金额>可用余额
                    dupleList.add("2");

                // Dates are compared as text, which orders correctly only while both use the same
                // fixed-width date format.
                if (dAlineC.CreditObject.getString("MaturityDate").compareTo(SystemConfig.getBusinessDate()) < 0 && !dupleList.contains("3"))    //到期日期已过
                    dupleList.add("3");
            }
        }
        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 平安保险类型专用校验
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkPingAnGuardSelected(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        String sbussinessType = DataConvert.toString(MainPool.getString("BUSINESSTYPE"));
        String sOperateOrgID = DataConvert.toString(MainPool.getString("OPERATEORGID"));     //经营机构


        if (sbussinessType.equals("") || sOperateOrgID.equals(""))
            return;

        String sPINGANGUARD = "";//允许的保险类型
        String sBAPINGANGUARD = "";//实际的保险类型
        sPINGANGUARD = DataConvert.toString((String) BusinessTypeConfig.getBusinessDefineHashMap(sbussinessType, sOperateOrgID).get("PINGANGUARD"));//允许的保险类型
        sBAPINGANGUARD = DataConvert.toString(this.MainPool.getString("PINGANGUARD"));//实际的保险类型

        System.out.println("sPINGANGUARD = " + sPINGANGUARD);
        System.out.println("sBAPINGANGUARD = " + sBAPINGANGUARD);


        // The allowed insurance types come from the business-type configuration and are tested
        // with @ delimiters, as for repayment methods. An empty application value is accepted only
        // if the list contains @@.
        if (sPINGANGUARD.indexOf("@" + sBAPINGANGUARD + "@") < 0)
            this.add(po, objectPoolTECheck);
    }

    /**
     * 担保类型为020010时，要求相关字段必须输入，且不能为空
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkGuar020010BasicInfo(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        if (this.GuarantyList.size() == 0) return;

        String businessType = MainPool.getString("BUSINESSTYPE");

        ArrayList<String> dupleList = new ArrayList<String>();       // 校验检查存放数组

        // Only guaranties of exact type 020010 are examined. The first one with any empty field
        // reports 1 and ends the loop.
        for (ASValuePool objectPoolsVbGuaranty : this.GuarantyList) {

            // 自用住房020010
            if (!DataConvert.toString(objectPoolsVbGuaranty.getString("GUARANTYTYPE")).equals("020010"))
                continue;

            String sGuarantyID = DataConvert.toString(objectPoolsVbGuaranty.getString("GUARANTYNAME"));//物件名称
            String sGuarantySubType = DataConvert.toString(objectPoolsVbGuaranty.getString("GUARANTYSUBTYPE"));//子类型
            String sHouseArea = DataConvert.toString(objectPoolsVbGuaranty.getNumber("HOUSEAREA"));//房产面积
            String sStorageProp = DataConvert.toString(objectPoolsVbGuaranty.getNumber("RIGHTID"));//权证号
            String sQuealityState = DataConvert.toString(objectPoolsVbGuaranty.getNumber("LOCATION"));//坐落
            String sOtherHouseText = DataConvert.toString(objectPoolsVbGuaranty.getNumber("HOUSETYPE"));//房产性质
            String sflag = DataConvert.toString(objectPoolsVbGuaranty.getNumber("PURPOSE"));//用途

            //如果有一项未填写，则将未填写的项目错误编码放入集合中
            if (sGuarantyID.equals("") || sGuarantyID.length() == 0
                    || sGuarantySubType.equals("") || sGuarantySubType.length() == 0
                    || sHouseArea.equals("") || sHouseArea.length() == 0
                    || sStorageProp.equals("") || sStorageProp.length() == 0
                    || sQuealityState.equals("") || sQuealityState.length() == 0
                    || sOtherHouseText.equals("") || sOtherHouseText.length() == 0
                    || sflag.equals("") || sflag.length() == 0) {
                dupleList.add("1");

                break;
            }
        }

        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 发生类型为020、030时的校验
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkOccurType(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        ArrayList<String> dupleList = new ArrayList<String>();       // 校验检查存放数组

        String MAOrgID = "";//原经营机构

        if (DataConvert.toString(MainPool.getString("OCCURTYPE")).equals("020") || DataConvert.toString(MainPool.getString("OCCURTYPE")).equals("030")) {
            String sql = " select BusinessSum,OperateOrgID from BUSINESS_CONTRACT where PutOutDate is not null and SerialNo = '" + MainPool.getString("FORMERSERIALNO") + "' ";
            ASResultSet rs = Sqlca.getASResultSet(sql);
            // The former contract counts only if it has a put-out date. Otherwise MAOrgID stays
            // empty.
            if (rs.next()) {
                rs.getDouble("BusinessSum");
                MAOrgID = DataConvert.toString(rs.getString("OperateOrgID"));
            }
            rs.close();

            if (!DataConvert.toString(MainPool.getString("MAINRETURNTYPE")).equals("1") && !DataConvert.toString(MainPool.getString("MAINRETURNTYPE")).equals("2"))
                dupleList.add("1");

            if (DataConvert.toString(MainPool.getString("SCHEMENO")).equals("002"))
                dupleList.add("2");

            // A missing former contract reports 3. Because MAOrgID is empty, any non-empty
            // operating organisation also reports 4 in the same call.
            if (MAOrgID.equals("") || DataConvert.toString(MainPool.getString("FORMERSERIALNO")).equals(""))
                dupleList.add("3");

            if (!DataConvert.toString(MainPool.getString("OPERATEORGID")).equals(MAOrgID))
                dupleList.add("4");

            this.add(po, objectPoolTECheck, dupleList);
        }
    }

    //循环额度检查循环金额不能大于贷款金额
    public void checkCycleSum(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        if (this.OpinionPool == null) return;

        double dotBusinessSum = DataConvert.toDouble(this.OpinionPool.getString("BusinessSum"));//贷款金额
        double dotCycleSum = DataConvert.toDouble(this.OpinionPool.getString("CycleSum"));//循环金额

        // The test reads the opinion's figures, not the application's, and applies only when the
        // opinion marks the loan as revolving.
        if ("1".equals(DataConvert.toString(this.OpinionPool.getString("IsCycle"))) && dotCycleSum > dotBusinessSum)
            this.add(po, objectPoolTECheck);
    }

    /**
     * 检查保证金账号在核心的户名与客户名称是否一致
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkBailAccount(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        //核心返回状态
        String sReturnStatus = "";
        //核心返回信息
        String sReturnMsg = "";
        //姓名
        String sName = "";

        //保证金账号
        String sBailAccount = this.MainPool.getString("BailAccount");
        String sOneID = this.MainPool.getString("OneID");
        String sTwoID = this.MainPool.getString("TwoID");
        //币种
        String sCurrency = this.MainPool.getString("Currency");
        String sBANKFLAG = this.MainPool.getString("BankFlag");
        //保证金比例
        double dBailRatio = DataConvert.toDouble(MainPool.getString("BailRatio"));
        // A negative margin ratio renames the rule and records it. A zero ratio means no margin
        // account, so no account check is made.
        if (dBailRatio < 0.0) {
            objectPoolTECheck.setAttribute("ITEMNAME", "保证金比例不能小于零");
            this.add(po, objectPoolTECheck);
            return;
        } else if (dBailRatio == 0.0) {
            return;
        }

        // One bank flag value routes to SWProcess.selectMargin. Every other value, including an
        // empty flag, queries the account balance through FCRESBInstance.
        if (!("SDB".equals(sBANKFLAG))) {
            FCRESBInstance fBInstance = new FCRESBInstance();
            CompositeData cd1 = fBInstance.queryAccountBalance(sBailAccount, sCurrency, "", "", "", "", "", "", "");
            //返回状态
            sReturnStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));
            sReturnMsg = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));
            if ("S".equals(sReturnStatus)) {
                Array sTRAN_LIST_ARRAY = (Array) ESBInstance.getValue(cd1, "TRAN_LIST_ARRAY");
                for (int i = 0; i < sTRAN_LIST_ARRAY.size(); i++) {
                    // Every returned entry whose account name differs from the customer name adds
                    // the rule again. ITEMNAME is appended each time, so later items carry all
                    // earlier mismatch texts.
                    sName = DataConvert.toString((String) ESBInstance.getValue(sTRAN_LIST_ARRAY.getStruct(i), "ACCT_NAME"));//核心取到的账户名
                    if (!(sName.trim().equals(MainPool.getString("CustomerName").trim()))) {
                        String sItemName = objectPoolTECheck.getString("ITEMNAME") + "：账户名【" + sName + "】与合作方名称【" + MainPool.getString("CustomerName").trim() + "】不相同！";
                        objectPoolTECheck.setAttribute("ITEMNAME", sItemName);
                        this.add(po, objectPoolTECheck);
                    }
                }
            } else {
                String sItemName = objectPoolTECheck.getString("ITEMNAME") + "：" + sReturnMsg;
                objectPoolTECheck.setAttribute("ITEMNAME", sItemName);
                this.add(po, objectPoolTECheck);
            }
        } else {//调用ＥＳＢ接口查询保证金账号
            SWProcess swp = new SWProcess();
            CompositeData cd1 = swp.selectMargin(sBailAccount, sOneID, sTwoID);
            //返回状态
            sReturnStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));
            sReturnMsg = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));
            if ("S".equals(sReturnStatus)) {
                String sName1 = DataConvert.toString((String) ESBInstance.getValue(cd1, "ACCT_NAME1"));//核心取到的账户名
                String sName2 = DataConvert.toString((String) ESBInstance.getValue(cd1, "ACCT_NAME2"));//核心取到的账户名
                // The two returned name parts are trimmed and joined before the comparison. For
                // example, parts AB and C match the customer name ABC.
                if (!((sName1.trim() + sName2.trim()).trim().equals(MainPool.getString("CustomerName").trim()))) {
                    String sItemName = objectPoolTECheck.getString("ITEMNAME") + "：账户名【" + sName1 + sName2 + "】与合作方名称【" + MainPool.getString("CustomerName").trim() + "】不相同！";
                    objectPoolTECheck.setAttribute("ITEMNAME", sItemName);
                    this.add(po, objectPoolTECheck);
                }
            } else {
                String sItemName = objectPoolTECheck.getString("ITEMNAME") + "：" + sReturnMsg;
                objectPoolTECheck.setAttribute("ITEMNAME", sItemName);
                this.add(po, objectPoolTECheck);
            }
        }
    }

    /**
     * 担保规则校验，参数由数据字典配置
     */
    public void checkVouchRule(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck, String p_Max_excellent, String p_GuSum, String p_MinYearSum, String p_MinAf, String p_ImpawnTO, String p_BusinessSumHouse) throws Exception {
        // The six parameters come from the rule configuration in this order: maximum rate for type
        // 10/20 housing, minimum guarantor capital in yuan, minimum working years, minimum family
        // assets, an unused pledge value, and the amount limit for joint business.
        ArrayList<String> dupleList = new ArrayList<String>();       // 校验检查存放数组

        if (this.MainPool == null) return;
        //担保方式
        String sVouchType = DataConvert.toString(this.MainPool.getString("VOUCHTYPE"));
        //业务品种
        String sBusinessType = DataConvert.toString(this.MainPool.getString("BUSINESSTYPE"));
        //业务金额
        double dBusinessSum = DataConvert.toDouble(this.MainPool.getString("BUSINESSSUM"));
        //保证金比例
        double dBusinessRatio = DataConvert.toDouble(this.MainPool.getString("BAILRATIO"));
        String companyID = DataConvert.toString(this.MainPool.getString("CUSTOMERID"));

        //1:020010类住房（房产性质10、20）的抵押率不得超过上限
        if (sBusinessType.startsWith("2110100") && ("020".equals(sVouchType))) {
            for (ASValuePool objectPoolsVbGuaranty : this.GuarantyList) {
                /*物件类型*/
                if ("020010".equals(DataConvert.toString(objectPoolsVbGuaranty.getString("GUARANTYTYPE")))) {
                    /*房产性质*/
                    String HOUSETYPE = DataConvert.toString(objectPoolsVbGuaranty.getString("HOUSETYPE"));
                    /*抵押率*/
                    double GUARANTYRATE = DataConvert.toDouble(objectPoolsVbGuaranty.getString("GUARANTYRATE"));
                    // Applies only to business types starting with 2110100 with vouch type exactly
                    // 020. The first owner-occupied home above the rate limit reports 1.
                    if (("10".equals(HOUSETYPE) || "20".equals(HOUSETYPE)) && (GUARANTYRATE > DataConvert.toDouble(p_Max_excellent))) {
                        dupleList.add("1");
                        break;
                    }
                }
            }
        }

        //2:注册资本金
        if ("2120100030".equals(sBusinessType)) {
            //担保人集合
            for (ASValuePool obj : this.ApplicantList) {
                if ("030".equals(DataConvert.toString(obj.getString("APPLICANTTYPE")))) {
                    //获取保证人的客户号
                    String sID = DataConvert.toString(obj.getString("CUSTOMERID"));
                    //获取企业类型
                    String sTypeSQL = "select CustomerType from Customer_Info where CustomerId = '" + sID + "'";
                    if ("05".equals(DataConvert.toString(Sqlca.getString(sTypeSQL)))) {
                        //查询保证人的注册资本金
                        String sGetCapitalSQL = "select RegisterCapital from Ent_Info where Customerid='" + sID + "'";
                        double dRegisterCapital = DataConvert.toDouble(Sqlca.getString(sGetCapitalSQL));
                        // Registered capital is stored in units of ten thousand. For example, 50
                        // becomes 500,000, which is below a parameter of 1,000,000 and reports 2.
                        // Only guarantors of customer type 05 are checked.
                        if ((dRegisterCapital * 10000) < DataConvert.toDouble(p_GuSum)) {//将查询出来的注册资金的单位从万元转化成元
                            dupleList.add("2");
                            break;
                        }
                    }
                }
            }
        }

        //3:联保成员的工作年限及家庭资产
        if ("2120200010".equals(sBusinessType)) {
            ArrayList jointGuarantyPools = null;
            ASValuePool customerWork = null;
            ASValuePool customerFinance = null;

            jointGuarantyPools = createDataSet("select * from JointGuaranty_Info where objectno ='" + this.ObjectNo + "' and objecttype ='" + this.ObjectType + "'", Sqlca.conn);//联保客户信息

            // Each joint member needs customer-level work and finance records. A missing record,
            // or values below the minimum years or assets, reports 3 once and stops.
            for (ASValuePool objectPool : (ArrayList<ASValuePool>) jointGuarantyPools) {
                //查询客户工作信息
                customerWork = createDataPool("select * from customer_work cw where cw.customerid='" + objectPool.getString("CUSTOMERID") + "' and cw.objectno is null and cw.objecttype is null", Sqlca.conn);
                //客户财务状况
                customerFinance = createDataPool("select * from customer_finance cf where cf.customerid='" + objectPool.getString("CUSTOMERID") + "' and cf.objectno is null and cf.objecttype is null", Sqlca.conn);

                //表示客户工作信息或者财务信息表里未维护
                if (customerWork == null || customerFinance == null) {
                    dupleList.add("3");
                    break;
                }

                //工作年限
                double dhiredateMonth = DataConvert.toDouble(customerWork.getString("ALLWORKYEAR"));
                //家庭总资产
                double sHouseValueRaw = DataConvert.toDouble(customerFinance.getString("FAMILYASSET"));

                if (dhiredateMonth < DataConvert.toDouble(p_MinYearSum)
                        || sHouseValueRaw < DataConvert.toDouble(p_MinAf)) {
                    dupleList.add("3");
                    break;
                }
            }

            // For joint business, the application amount above p_BusinessSumHouse reports 5,
            // whatever the member checks found.
            if (dBusinessSum > DataConvert.toDouble(p_BusinessSumHouse))
                dupleList.add("5");
        }

        //4:无关联协议的抵质押业务，抵质押物可担保金额须覆盖业务金额
        if (this.MainPool.getString("RelativeAggreement").equals("") && ("020".equals(sVouchType) || "030".equals(sVouchType))) {
            double p_Sum = 0.00;
            for (ASValuePool objectPoolsVbGuaranty : this.GuarantyList) {
                // 抵押率
                double oGuarantyRate = DataConvert.toDouble(objectPoolsVbGuaranty.getString("GuarantyRate"));
                // 处置价
                double oConfirmValue = DataConvert.toDouble(objectPoolsVbGuaranty.getString("ConfirmValue"));
                // Coverage is value times rate percent. For example, 1,000,000 at 70 plus 500,000
                // at 50 gives 950,000, which is below a business amount of 1,000,000 and reports
                // 6.
                p_Sum = p_Sum + oConfirmValue * oGuarantyRate / 100;
            }
            if (p_Sum < DataConvert.toDouble(this.MainPool.getString("BusinessSum"))) {
                dupleList.add("6");
            }
        }
        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 归还类型和归还期限
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkReturnType(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        // 主要还款方式
        String sMainReturnType = this.MainPool.getString("MainReturnType");
        // 其他还款方式
        String sReturnType = this.MainPool.getString("ReturnType");
        String sReturnPeriod = this.MainPool.getString("ReturnPeriod");//归还期限

        // Main repayment method 22 needs no secondary type or period. Otherwise both must be
        // filled.
        if ("22".equals(sMainReturnType)) return;

        if ("".equals(sReturnType) || sReturnType.length() == 0 || "".equals(sReturnPeriod) || sReturnPeriod.length() == 0)
            this.add(po, objectPoolTECheck);
    }

    /**
     * 循环标志
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkCycleFlag(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        String sbussinessType = DataConvert.toString(this.MainPool.getString("BUSINESSTYPE"));
        String sOPERATEORGID = DataConvert.toString(this.MainPool.getString("OPERATEORGID"));

        if ("".equals(sbussinessType) || "".equals(sOPERATEORGID))
            return;

        String sLOOP = DataConvert.toString((String) BusinessTypeConfig.getBusinessDefineHashMap(sbussinessType, sOPERATEORGID).get("ISLOOP"));

        // The revolving flag may be set only when the business-type configuration marks the
        // product as revolving with ISLOOP 1.
        String sCYCLEFLAG = DataConvert.toString(this.MainPool.getString("CYCLEFLAG"));

        //ISLOOP:业务品种是否循环
        if (!"1".equals(sLOOP) && "1".equals(sCYCLEFLAG))
            this.add(po, objectPoolTECheck);
    }

    /**
     * 贷款到期时借款人年龄不得超过上限
     *
     * @param po
     * @param objectPoolTECheck
     * @param sYear
     * @throws Exception
     */
    public void checkLendMaturity(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck, String sYear) throws Exception {
        if (this.MainPool == null || this.CustomerPool == null) return;

        if ("03".equals(sCustomerType) || "04".equals(sCustomerType)) {
            String sbusinessType2 = DataConvert.toString(this.MainPool.getString("BUSINESSTYPE"));
            // 借款人出生日期
            String sBirthday = DataConvert.toString(this.CustomerPool.getString("BIRTHDAY"));
            String sBusinessDate2 = DataConvert.toString(this.MainPool.getString("INPUTDATE"));
            int sLoaneTerm = DataConvert.toInt(this.MainPool.getString("LOANTERM"));

            if ("".equals(sBirthday) || "".equals(sBusinessDate2))
                return;

            if (sbusinessType2.startsWith("2110100")) {
                // Age at maturity is the days from birth to input date plus LOANTERM months,
                // divided by 365. For example, a 50-year-old with a 180-month term is about 65 at
                // maturity, so a parameter of 60 records the rule.
                double sage = DateTools.getDays(sBirthday, DateTools.getMaturityDate(sBusinessDate2, "M", sLoaneTerm)) / 365.000000;
                if (sage > DataConvert.toDouble(sYear))
                    this.add(po, objectPoolTECheck);
                return;
            }
        }
    }

    /**
     * 根据币种关联利率浮动方式
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkRateFloatType(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        ArrayList<String> dupleList = new ArrayList<String>();       // 校验检查存放数组

        if (this.MainPool == null) return;

        //利率浮动方式
        String sRateFloatType = this.MainPool.getString("RATEFLOATTYPE");
        if (sRateFloatType == null || "".equals(sRateFloatType))
            return;

        //币种
        String sCurrency = DataConvert.toString(this.MainPool.getString("CURRENCY"));
        if ("".equals(sCurrency)) return;

        // Currency RMB requires float type 01 (sub-code 1), and any other currency requires 02
        // (sub-code 2). An empty float type or currency skips the check.
        if ("RMB".equals(sCurrency)) {
            if (!"01".equals(sRateFloatType))
                dupleList.add("1");
        } else {
            if (!"02".equals(sRateFloatType))
                dupleList.add("2");
        }

        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 根据币种关联利率浮动方式（审批意见）
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkRateFloatTypeTwo(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        ArrayList<String> dupleList = new ArrayList<String>();       // 校验检查存放数组

        if (this.OpinionPool == null) return;

        //利率浮动方式
        String sRateFloatType = this.OpinionPool.getString("RATEFLOATTYPE");
        if (sRateFloatType == null || "".equals(sRateFloatType))
            return;

        //币种
        String sCurrency = DataConvert.toString(this.OpinionPool.getString("CURRENCY"));
        if ("".equals(sCurrency)) return;

        // Same rule as checkRateFloatType, applied to the approval opinion's currency and float
        // type instead of the application's.
        if ("RMB".equals(sCurrency)) {
            if (!"01".equals(sRateFloatType))
                dupleList.add("1");
        } else {
            if (!"02".equals(sRateFloatType))
                dupleList.add("2");
        }

        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 小微联保：
     * 联保小组成员的客户类型须一致，成员数须在3到6个之间
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkJointGuarantyCustomerType(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        String p_ApplyType = DataConvert.toString(this.MainPool.getString("BUSINESSTYPE"));

        //借款人为联保企业时
        if ("2120200010".equals(p_ApplyType)) {
            //若联保组内出现不同客户类型
            String sql = "select count(distinct(customertype)) from JointGuaranty_Info where objectno ='" + ObjectNo + "' and objecttype ='" + ObjectType + "'";
            double count = DataConvert.toDouble(DataConvert.toString(Sqlca.getString(sql)));

            // Mixed customer types in the joint group record the rule. The member-count test below
            // can add it a second time under a new name.
            if (count > 1)
                this.add(po, objectPoolTECheck);

            //判断联保企业数量
            String sql3 = "select count(distinct(CustomerID)) from JointGuaranty_Info where objectno='" + ObjectNo + "' and objecttype='" + ObjectType + "'";
            double Number = DataConvert.toDouble(Sqlca.getString(sql3));
            // For example, 2 or 7 distinct members rename the rule to the size message and record
            // it. 3 to 6 members pass.
            if (Number < 3 || Number > 6) {
                objectPoolTECheck.setAttribute("ITEMNAME", "小微联保业务,联保成员人数不得少于3个,不得多于6个");
                this.add(po, objectPoolTECheck);
            }
        }
    }

    /**
     * 个人、个体及小微客户须录入行业类型
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkIndustryType(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        String p_ApplyType = DataConvert.toString(this.MainPool.getString("INDUSTRYTYPE"));
        String p_CUSTOMERTYPE = DataConvert.toString(sCustomerType);
        //个人客户以及小微
        if (("03".equals(p_CUSTOMERTYPE) || "04".equals(p_CUSTOMERTYPE) || "05".equals(p_CUSTOMERTYPE)) && "".equals(p_ApplyType)) {
            this.add(po, objectPoolTECheck);
        }
    }

    /**
     * 任一担保的抵质押率超过上限时提示
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkGuarantyRate(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck, String RATIO) throws Exception {
        if (this.MainPool == null) return;
        for (ASValuePool obPoolGuaranty : this.GuarantyList) {
            double RATES = DataConvert.toDouble(obPoolGuaranty.getString("GUARANTYRATE"));
            // The first guaranty whose rate exceeds the parameter records the rule once. For
            // example, 75 against a limit of 70.
            if (RATES > DataConvert.toDouble(RATIO)) {
                this.add(po, objectPoolTECheck);
                break;
            }
        }
    }

    /**
     * 客户当日有结清的2130100010业务时提示
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void chectFinishDate(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        String p_CUSTOMERID = DataConvert.toString(this.MainPool.getString("CUSTOMERID"));
        // The finish date is compared as text with the current business date, so only loans
        // settled on that exact date count.
        String sql = "select count(*) from loan_balance where businesstype = '2130100010' and CustomerID = '" + p_CUSTOMERID + "' and finishdate = '" + this.sBusinessDate + "'";
        int DATECOUNT = (int) DataConvert.toDouble(Sqlca.getString(sql));
        if (DATECOUNT > 0) {
            this.add(po, objectPoolTECheck);
            return;
        }

    }

    /**
     * 校验：借款人（小微联保业务为各联保成员）须存在核心ECIF客户号
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkMfCustomerIDNull(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        String MfCustomerID = "";
        if (CustomerPool != null) {
            String CustomerID = "";
            String p_ApplyType = DataConvert.toString(this.MainPool.getString("BUSINESSTYPE"));
            // For joint business, each member without a core customer number adds the rule with
            // its name in ITEMNAME. The name is overwritten each time, so it ends with the last
            // such member.
            if ("2120200010".equals(p_ApplyType)) {
                ArrayList<ASValuePool> jPoolAPole = createDataSet("select * from JointGuaranty_Info where objectno ='" + this.ObjectNo + "' and objecttype ='" + this.ObjectType + "'", Sqlca.conn);
                for (ASValuePool p_pool : jPoolAPole) {
                    CustomerID = DataConvert.toString(p_pool.getString("CUSTOMERID"));
                    String MfCustSQL = "select MFCUSTOMERID from customer_info where customerid='" + CustomerID + "'";
                    MfCustomerID = DataConvert.toString(Sqlca.getString(MfCustSQL));
                    if ("".equals(MfCustomerID)) {
                        objectPoolTECheck.setAttribute("ITEMNAME", "联保体项下联保成员" + DataConvert.toString(p_pool.getString("CUSTOMERNAME")) + "的ECIF客户号不存在，请通过客户管理重新保存");
                        this.add(po, objectPoolTECheck);
                    }
                }
                return;
            } else {
                //客户编号
                CustomerID = DataConvert.toString(this.CustomerPool.getString("CUSTOMERID"));
                String MfCustSQL = "select MFCUSTOMERID from customer_info where customerid='" + CustomerID + "'";
                MfCustomerID = DataConvert.toString(Sqlca.getString(MfCustSQL));
                if ("".equals(MfCustomerID)) {
                    this.add(po, objectPoolTECheck);
                }
            }
        }
    }

    /**
     * 申请人中须有申请人类型为040的客户
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkWTR(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        int iCounts = 0;
        for (ASValuePool obj : this.ApplicantList) {
            if ("040".equals(DataConvert.toString(obj.getString("APPLICANTTYPE")))) {
                iCounts++;
            }
        }

        // Records the rule when no applicant has type 040.
        if (iCounts == 0)
            this.add(po, objectPoolTECheck);
    }

    /**
     * 其他共有人之间关联关系选择必填
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkOtehrCustomerRelative(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (CustomerPool == null) return;
        String sql = "select count(*) from BUSINESS_IND_RELA where ObjectNo='" + ObjectNo + "' and ObjectType = 'SWCreditApply'";
        String iCount = Sqlca.getString(sql);
        // The count is compared as text, so only a result of exactly 0 records the rule.
        if ("0".equals(iCount)) {
            this.add(po, objectPoolTECheck);
        }
    }

    /**
     * 委托支付时，须录入转入账户是否本行；非本行账户须录入开户行及支行信息
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkpayMentmodeAndAccount(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        String sName = "";
        //支付方式
        String payMent = DataConvert.toString(this.MainPool.getString("PAYMENTMODE"));
        //转入账户是否是本行
        String iccountInflag = DataConvert.toString(this.MainPool.getString("ACCOUNTINFLAG"));

        // 委托支付
        if ("1".equals(payMent)) {
            // An empty own-bank answer and an incomplete other-bank account each rename and record
            // the rule separately.
            if ("".equals(iccountInflag)) {
                objectPoolTECheck.setAttribute("ITEMNAME", "委托支付转入帐户是否本行不能为空");
                this.add(po, objectPoolTECheck);
            }
            // An answer of 0 requires the bank name, bank number, branch name and branch number
            // all to be filled.
            if ("0".equals(iccountInflag)) {
                // 账户行
                String AccountBank = DataConvert.toString(this.MainPool.getString("ACCOUNTINBANK"));
                // 账户行号
                String accountBankID = DataConvert.toString(this.MainPool.getString("ACCOUNTINBANKID"));
                // 支行名称
                String ACCOUNTINSUBBANK = DataConvert.toString(this.MainPool.getString("ACCOUNTINSUBBANK"));
                // 支行行号
                String ACCOUNTINSUBBANKID = DataConvert.toString(this.MainPool.getString("ACCOUNTINSUBBANKID"));
                if ("".equals(AccountBank) || "".equals(accountBankID) || "".equals(ACCOUNTINSUBBANK) || "".equals(ACCOUNTINSUBBANKID)) {
                    objectPoolTECheck.setAttribute("ITEMNAME", "委托支付转账信息不能为空");
                    this.add(po, objectPoolTECheck);
                }
            }
        }

    }

    /**
     * 校验分析数据信息
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkAnalystInfo(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        ArrayList<String> dupleList = new ArrayList<String>();

        if (this.MainPool == null) return;

        // Without analysis data only sub-code 5 is reported, because every other check below reads
        // that data.
        if (this.sAnalystInfo == null) {
            dupleList.add("5");
            this.add(po, objectPoolTECheck, dupleList);
            return;
        }

        /*客户经理审查贷款金额*/
        double dBusinessSum = DataConvert.toDouble(this.sAnalystInfo.getString("CHECKBUSINESSSUM"));
        if (dBusinessSum <= 0)
            dupleList.add("1");
        double dRateRatio = DataConvert.toDouble(this.sAnalystInfo.getString("RATERATIO"));
        if (dRateRatio <= 0)
            dupleList.add("2");
        // The manager's checked amount must not exceed the application amount. For example,
        // 120,000 checked against 100,000 applied reports 3.
        if (DataConvert.toDouble(this.sAnalystInfo.getString("CHECKBUSINESSSUM")) > DataConvert.toDouble(this.MainPool.getString("BUSINESSSUM")))
            dupleList.add("3");
        //分析数据只能维护一次
        String sSql2 = " select count(*) as cnt  from analyst_info  where ObjectType = 'SWCreditApply' and ObjectNo = '" + ObjectNo + "'";
        int iCount = DataConvert.toInt(Sqlca.getString(sSql2));
        // More than one analyst_info row for this application reports 4, since the data may be
        // kept only once.
        if (iCount > 1)
            dupleList.add("4");
        if ("".equals(DataConvert.toString(this.sAnalystInfo.getString("ANALYSPARFIANL"))))
            dupleList.add("7");
        if ("".equals(DataConvert.toString(this.sAnalystInfo.getString("RATEFLOAT"))))
            dupleList.add("8");
        // The budgeted repayment term must equal the loan term exactly, and the analysis customer
        // type must equal CUSTOMERCOLUMNTYPE.
        if (DataConvert.toDouble(this.sAnalystInfo.getString("BUDGETRETURNTERM")) != DataConvert.toDouble(this.MainPool.getString("LOANTERM")))
            dupleList.add("9");
        /*客户类型须与申请中的客户类型一致*/
        String sSWCUSTOMERTYPE = DataConvert.toString(this.sAnalystInfo.getString("SWCUSTOMERTYPE"));
        String sCUSTOMERCOLUMNTYPE = DataConvert.toString(this.MainPool.getString("CUSTOMERCOLUMNTYPE"));
        if (!sSWCUSTOMERTYPE.equals(sCUSTOMERCOLUMNTYPE))
            dupleList.add("10");
        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 校验分析数据信息
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkAnalystInfoLS(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        ArrayList<String> dupleList = new ArrayList<String>();
        if (this.MainPool == null) return;
        if (this.sAnalystInfo == null) {
            dupleList.add("2");
            this.add(po, objectPoolTECheck, dupleList);
            return;
        }

        double dBusinessSum = DataConvert.toDouble(MainPool.getString("BUSINESSSUM"));
        int dLoanTerm = MainPool.getInt("LOANTERM");
        String sCUSTOMERCOLUMNTYPE = DataConvert.toString(MainPool.getString("CUSTOMERCOLUMNTYPE"));
        // This variant needs the checked amount to equal the application amount exactly. It
        // reports 5 when there are more than two analysis rows.
        if (DataConvert.toDouble(sAnalystInfo.getString("CHECK_BUSINESSSUM")) != dBusinessSum)
            dupleList.add("1");
        if (DataConvert.toDouble(sAnalystInfo.getString("SOLID_DAY_RATE_FINAL")) <= 0)
            dupleList.add("3");
        if (DataConvert.toInt(sAnalystInfo.getString("CHECK_LOAN_TERM")) != dLoanTerm)
            dupleList.add("4");

        //分析数据维护次数
        String sSql2 = " select count(*) as cnt  from analyst_info  where ObjectType = 'SWCreditApply' and ObjectNo = '" + ObjectNo + "'";
        int iCount = DataConvert.toInt(Sqlca.getString(sSql2));
        if (iCount > 2)
            dupleList.add("5");
        if (DataConvert.toInt(sAnalystInfo.getString("MIN_CHECK_BUSINESSSUM")) > DataConvert.toDouble(sAnalystInfo.getString("CHECK_BUSINESSSUM")))
            dupleList.add("6");
        String sSWCUSTOMERTYPE = DataConvert.toString(sAnalystInfo.getString("SWCUSTOMERTYPE"));
        if (!sSWCUSTOMERTYPE.equals(sCUSTOMERCOLUMNTYPE))
            dupleList.add("7");
        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 校验试算分析数据信息
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkCalculateInfoLS(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {

        ASValuePool sCalculateInfo = null;
        // Requires a trial-calculation record for phase 0010 of this application. The query runs
        // before the MainPool test.
        String sCalculateInfo_sql = " select * from customer_check_account_info where objectNo = '" + ObjectNo + "' and phaseno = '0010' ";
        sCalculateInfo = createDataPool(sCalculateInfo_sql, Sqlca.conn);
        System.out.println("sSql: " + sCalculateInfo_sql);

        ArrayList<String> dupleList = new ArrayList<String>();

        if (this.MainPool == null) return;
        if (sCalculateInfo == null) {
            dupleList.add("1");
            this.add(po, objectPoolTECheck, dupleList);
            return;
        }
        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 校验电访信息是否输入
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkTelmessage(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        // Phone-visit records are required only when the previous flow phase, loaded in init, was
        // 0050.
        if ("0050".equals(this.sLastPhaseNo)) {
            String isNull = "0";
            String sSql2 = " select count(*) as cnt  from Soft_Telephone  where ObjectType = 'SWCreditApply' and ObjectNo = '" + this.ObjectNo + "'";
            isNull = Sqlca.getString(sSql2);
            if ("0".equals(isNull)) {
                this.add(po, objectPoolTECheck);
            }
        }
    }

    /**
     * 影像编号不能为空
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkNewBarCodeNo(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;
        // Records the rule when the application has no image number.
        String barCode = DataConvert.toString(this.MainPool.getString("BAR_CODE_NO"));
        if ("".equals(barCode))
            this.add(po, objectPoolTECheck);
    }

    /**
     * 校验：客户类型须为个人或个体工商户
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkCustomerType(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null) return;

        // Records the rule for every customer type other than 03 and 04.
        if (!"03".equals(sCustomerType) && !"04".equals(sCustomerType)) {
            this.add(po, objectPoolTECheck);
        }
    }

    /**
     * 校验个人借款人的放款银行账号户名与客户姓名是否一致及账户状态
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkPaymentAccount(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck) throws Exception {
        if (this.MainPool == null || this.CustomerPool == null) return;
        //结果
        String sResult = "";
        //放款行账号
        String sCardID = this.MainPool.getString("PAYMENTCARDID");
        //客户姓名
        String sName = this.CustomerPool.getString("FULLNAME");
        //客户账户名称
        String sAccName = "";
        //人行账户类别
        String sAccountType = "";
        // A failed check returns F@reason. The reason after the first @ is appended to the rule's
        // name before it is recorded.
        if (!"".equals(sCardID) && !"".equals(sName)) {
            sResult = checkAccount(sName, sCardID, "主借款人姓名");
            if (sResult.startsWith("F")) {
                objectPoolTECheck.setAttribute("ITEMNAME", objectPoolTECheck.getString("ITEMNAME") + "：" + sResult.substring(sResult.indexOf("@") + 1));
                this.add(po, objectPoolTECheck);
            }
        }
    }

    /**
     * 调用核心的在线查询校验用户名和账号是否一致
     *
     * @param sAccountName 开户户名
     * @param sAccountCode 账号
     * @param sFlag        比较对象的名称
     * @return "S@..."或"F@..."
     */
    private String checkAccount(String sAccountName, String sAccountCode, String sFlag) {
        // Returns S@ or F@ followed by a message. Every error is caught and turned into an F
        // result, so the caller never sees an exception.
        FCRESBInstance fBInstance = null;
        //返回信息
        String rs = "F@失败";
        //正确的标志
        boolean bl = true;

        try {
            CompositeData cd1 = null;

            // One bank flag value uses the balance-and-status query. Every other flag uses the
            // status query with card and account status lists.
            if ("SDB".equals(DataConvert.toString(this.MainPool.getString("BANKFLAG")))) {
                // CardNo classifies the number as a card. A card is queried in the first slot, and
                // anything else is queried as an account number in the second slot.
                String sCardAccNo = OCIConfig.CheckCardAccNo(sAccountCode);
                if ("CardNo".equals(sCardAccNo)) {
                    fBInstance = new FCRESBInstance();
                    cd1 = fBInstance.queryAccountBalanceAndStatus(sAccountCode, "", this.MainPool.getString("CURRENCY"), "", "");

                    String retStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));//查询状态
                    String clientNames = DataConvert.toString((String) ESBInstance.getValue(cd1, "CLIENT_NAME"));//客户姓名
                    String retMess = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));//返回信息
                    String acctStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "ACCT_STATUS"));//账号状态
                    String cardStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "CARD_STATUS"));//卡状态
                    String cardStatusCoder = DataConvert.toString((String) FCRESBInstance.getValue(cd1, "CARD_STATUS_CODE"));//卡状态代码
                    String acctStatusCode = DataConvert.toString((String) FCRESBInstance.getValue(cd1, "ACCT_STATUS_CODE"));//账号状态代码

                    if ("S".equals(retStatus)) {
                        //去掉半角及全角空格后比较户名
                        if (!sAccountName.replaceAll(" ", "").replaceAll("　", "").equals(clientNames.replaceAll(" ", "").replaceAll("　", ""))) {
                            rs = "F@开户户名为" + clientNames + "，和" + sFlag + "不匹配";
                        } else {
                            // normalStatus returns false@reason for a status it considers
                            // abnormal. The reason text is shown after the prefix below.
                            String parseReturnValue1 = ESBTransaction.normalStatus(this.Sqlca, acctStatusCode, "AcctStatus");
                            String parseReturnValue2 = ESBTransaction.normalStatus(this.Sqlca, cardStatusCoder, "CardStatus");
                            // No account status and no card status at all is treated as a failed
                            // query.
                            if (("".equals(acctStatus) && "".equals(cardStatus))) {
                                rs = "F@卡状态或者账户状态查询失败(无状态返回)";
                                bl = false;
                            } else {
                                if ("C".equals(acctStatus)) {
                                    bl = false;
                                }
                                if ("C".equals(cardStatus)) {
                                    bl = false;
                                }
                                if (!bl) {
                                    rs = "F@卡状态<已消户>;";
                                }
                                if (!bl) {
                                    rs = "F@账户状态<已消户>;";
                                }
                                if (parseReturnValue1.contains("@") && bl && parseReturnValue1.split("@")[0].equals("false")) {
                                    rs = "F@开户行帐户" + parseReturnValue1.split("@")[1];
                                    bl = false;
                                }
                                if (parseReturnValue2.contains("@") && bl && parseReturnValue2.split("@")[0].equals("false")) {
                                    rs = "F@开户行卡" + parseReturnValue2.split("@")[1];
                                    bl = false;
                                }
                            }

                            if (bl) {
                                rs = "S@账户信息正常;" +
                                        retMess;
                            }
                        }
                    } else {
                        rs = "F@" + retMess;
                    }
                } else {
                    fBInstance = new FCRESBInstance();
                    // Account numbers carry only the account status, so the card status code is
                    // not checked on this path.
                    cd1 = fBInstance.queryAccountBalanceAndStatus("", sAccountCode, this.MainPool.getString("CURRENCY"), "", "");

                    String retStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));//查询状态
                    String clientNames = DataConvert.toString((String) ESBInstance.getValue(cd1, "CLIENT_NAME"));//客户姓名
                    String retMess = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));//返回信息
                    String acctStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "ACCT_STATUS"));//账号状态
                    String cardStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "CARD_STATUS"));//卡状态
                    String cardStatusCoder = DataConvert.toString((String) FCRESBInstance.getValue(cd1, "CARD_STATUS_CODE"));//卡状态代码
                    String acctStatusCode = DataConvert.toString((String) FCRESBInstance.getValue(cd1, "ACCT_STATUS_CODE"));//账号状态代码

                    if ("S".equals(retStatus)) {
                        //去掉半角及全角空格后比较户名
                        if (!sAccountName.replaceAll(" ", "").replaceAll("　", "").equals(clientNames.replaceAll(" ", "").replaceAll("　", ""))) {
                            rs = "F@开户户名为" + clientNames + "，和" + sFlag + "不匹配";
                        } else {
                            String parseReturnValue1 = ESBTransaction.normalStatus(this.Sqlca, acctStatusCode, "AcctStatus");
                            if (("".equals(acctStatus) && "".equals(cardStatus))) {
                                rs = "F@卡状态或者账户状态查询失败(无状态返回)";
                                bl = false;
                            } else {
                                if ("C".equals(acctStatus)) {
                                    bl = false;
                                }
                                if (!bl) {
                                    rs = "F@账户状态<已消户>;";
                                }
                                if (parseReturnValue1.contains("@") && bl && parseReturnValue1.split("@")[0].equals("false")) {
                                    rs = "F@开户行帐户" + parseReturnValue1.split("@")[1];
                                    bl = false;
                                }
                            }

                            if (bl) {
                                rs = "S@账户信息正常;" +
                                        retMess;
                            }
                        }
                    } else {
                        rs = "F@" + retMess;
                    }
                }
            } else {
                // Any returned card status found as a key in orgTypeMap, or account status found
                // in orgTypeMap1, makes the account unusable. Its description becomes the F
                // message.
                HashMap<String, String> orgTypeMap = new HashMap<String, String>();
                orgTypeMap.put("80", "卡已取消");
                orgTypeMap.put("74", "银行卡书面挂失");
                orgTypeMap.put("71", "法院要求冻结");
                orgTypeMap.put("72", "停止付款");
                orgTypeMap.put("75", "等待身份验证（已激活-前海大数金融网点位置）");
                orgTypeMap.put("76", "等待身份验证（未激活-前海大数金融网点位置）");
                orgTypeMap.put("77", "等待身份验证（已激活——非前海大数金融网点位置）");
                orgTypeMap.put("78", "等待身份验证（未激活——非前海大数金融网点位置）");
                orgTypeMap.put("79", "卡已丢弃");
                orgTypeMap.put("90", "过期卡");
                HashMap<String, String> orgTypeMap1 = new HashMap<String, String>();
                orgTypeMap1.put("42", "法院冻结");
                orgTypeMap1.put("43", "止付");
                orgTypeMap1.put("44", "等待身份认证（卡与账户未激活）");
                orgTypeMap1.put("46", "转收益");
                orgTypeMap1.put("47", "等待身份认证（卡激活，账户未激活）");
                orgTypeMap1.put("70", "不收不付");
                String cardStatus = "";
                String acctStatus = "";
                boolean blCard = true;
                boolean blAcct = true;
                String sCardAccNo = OCIConfig.CheckCardAccNo(sAccountCode);
                // Numbers not classified as cards fail with a length message and are never queried
                // on this path.
                if ("CardNo".equals(sCardAccNo)) {
                    fBInstance = new FCRESBInstance();
                    cd1 = fBInstance.queryAccountStatus(sAccountCode, this.MainPool.getString("CURRENCY"), "", "", this.MainPool.getString("OPERATEORGID"), this.MainPool.getString("INPUTUSERID"));
                    String retStatus = DataConvert.toString((String) FCRESBInstance.getValue(cd1, "RET_STATUS"));//查询状态
                    String retMess = DataConvert.toString((String) FCRESBInstance.getValue(cd1, "RET_MSG"));//返回信息

                    if ("S".equals(retStatus)) {
                        String acctName = DataConvert.toString((String) FCRESBInstance.getValue(cd1, "ACCT_NAME"));//客户姓名
                        //去掉半角及全角空格后比较户名
                        if (!sAccountName.replaceAll(" ", "").replaceAll("　", "").equals(acctName.replaceAll(" ", "").replaceAll("　", ""))) {
                            rs = "F@开户户名为" + acctName + "，和" + sFlag + "不匹配";
                            return rs;
                        }
                        Array sCERT_ARRAY = (Array) FCRESBInstance.getValue(cd1, "CERT_ARRAY");
                        Array sACCT_ARRAY = (Array) FCRESBInstance.getValue(cd1, "ACCT_ARRAY");

                        // Both certificate and account lists must be present. Otherwise the status
                        // cannot be judged and the check fails.
                        if ((sACCT_ARRAY == null) || (sCERT_ARRAY == null)) {
                            rs = "F@卡状态或者账户状态查询失败";
                            return rs;
                        }
                        Array sCERT_PROPERTY_ARR = null;
                        Array sACCT_PROPERTY_ARR = null;
                        // The labelled break stops at the first bad card status. The account loop
                        // then runs only while the card is fine.
                        loop1:
                        for (int i = 0; i < sCERT_ARRAY.size(); i++) {
                            sCERT_PROPERTY_ARR = (Array) FCRESBInstance.getValue(sCERT_ARRAY.getStruct(i), "CERT_PROPERTY_ARRAY");
                            if (sCERT_PROPERTY_ARR == null) {
                                continue;
                            }
                            for (int j = 0; j < sCERT_PROPERTY_ARR.size(); j++) {
                                cardStatus = DataConvert.toString((String) FCRESBInstance.getValue(sCERT_PROPERTY_ARR.getStruct(j), "CERT_STATUS"));//卡状态
                                if (orgTypeMap.get(cardStatus) != null && !"".equals(orgTypeMap.get(cardStatus))) {
                                    blCard = false;
                                    break loop1;
                                }
                            }
                        }
                        //卡状态正常时才检查账户状态
                        loop2:
                        for (int i = 0; i < sACCT_ARRAY.size() && blCard; i++) {
                            sACCT_PROPERTY_ARR = (Array) FCRESBInstance.getValue(sACCT_ARRAY.getStruct(i), "ACCT_PROPERTY_ARRAY");
                            if (sACCT_PROPERTY_ARR == null) {
                                continue;
                            }
                            for (int j = 0; j < sACCT_PROPERTY_ARR.size(); j++) {
                                acctStatus = DataConvert.toString((String) FCRESBInstance.getValue(sACCT_PROPERTY_ARR.getStruct(j), "ACCT_STATUS"));//账号状态
                                if (orgTypeMap1.get(acctStatus) != null && !"".equals(orgTypeMap1.get(acctStatus))) {
                                    blAcct = false;
                                    break loop2;
                                }
                            }
                        }

                        // At most one of the card or account messages applies, because the account
                        // loop is skipped once a card status fails.
                        if (!blCard) {
                            rs = "F@" + orgTypeMap.get(cardStatus);
                        }
                        if (!blAcct) {
                            rs = "F@" + orgTypeMap1.get(acctStatus);
                        }

                        if (blCard && blAcct) {
                            rs = "S@账户信息正常";
                        }


                    } else {

                        rs = "F@" + retMess;
                        return rs;
                    }

                } else {
                    rs = "F@该卡号位数异常";
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the remote query, becomes an F result asking for a
            // new check.
            rs = "F@异常情况，请重新校验账户信息！";
        }
        return rs;
    }

    /**
     * 校验未结清及逾期贷款
     *
     * @param po
     * @param objectPoolTECheck
     * @throws Exception
     */
    public void checkUnFinishLoan(ArrayList<ICheckItem> po, ArrayList<ASValuePool> objectPoolTECheck) throws Exception {
        ArrayList<String> dupleList = new ArrayList<String>();

        if (this.MainPool == null) return;
        // Nothing is checked without analysis data, since the allowed count depends on its
        // SWCUSTOMERTYPE.
        if (this.sAnalystInfo == null) return;

        String sCustomerID = DataConvert.toString(this.MainPool.getString("CUSTOMERID"));
        //客户类型
        String sSWCUSTOMERTYPE = DataConvert.toString(sAnalystInfo.getString("SWCUSTOMERTYPE"));
        //1140、2140类未结清笔数
        int checkCustomerRelative2 = DataConvert.toInt(Sqlca.getString("select count(*) From loan_balance lb where (lb.businesstype like '1140%' or lb.businesstype like '2140%') and lb.loanstatus in('0','1','4','5') and lb.customerid='" + sCustomerID + "'"));
        //1150060类未结清笔数
        int checkCustomerRelative1 = DataConvert.toInt(Sqlca.getString("select count(*) From loan_balance lb where lb.businesstype = '1150060' and lb.loanstatus in('0','1','4','5') and lb.customerid='" + sCustomerID + "'"));
        //逾期笔数
        double checkOverdueTerm = DataConvert.toDouble(Sqlca.getString("SELECT count(*) FROM loan_balance lb where lb.customerid='" + sCustomerID + "' and lb.overduebalance > 0"));

        // Open loans are those with loanstatus 0, 1, 4 or 5. Type 110 may keep one open 1140/2140
        // loan; for example, one such loan reports nothing for 110 but reports 1 for any other
        // type.
        if (!"110".equals(sSWCUSTOMERTYPE)) {
            if (checkCustomerRelative2 > 0 || checkCustomerRelative1 > 0)
                dupleList.add("1");
        }
        if ("110".equals(sSWCUSTOMERTYPE)) {
            if (checkCustomerRelative2 > 1 || checkCustomerRelative1 > 0)
                dupleList.add("2");
        }
        // Any loan of the customer with an overdue balance reports 3, whatever the customer type.
        if (checkOverdueTerm > 0) {
            // 如果逾期笔数>0
            dupleList.add("3");
        }
        this.add(po, objectPoolTECheck, dupleList);
    }

    /**
     * 校验年龄
     *
     * @param po
     * @param objectPoolTECheck
     * @param MinSum
     * @param MaxSum
     * @throws Exception
     */
    public void checkApplicantAge(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck, String MinSum, String MaxSum) throws Exception {
        // No age record skips the check. A missing birthday gives AGEIND 0 from init, which falls
        // below any positive minimum.
        if (this.sAgeIndInfo == null) return;

        double sum = DataConvert.toDouble(this.sAgeIndInfo.getNumber("AGEIND"));

        double dMinSum = DataConvert.toDouble(MinSum);

        double dMaxSum = DataConvert.toDouble(MaxSum);

        if (sum < dMinSum || sum > dMaxSum)
            this.add(po, objectPoolTECheck);

    }

    /**
     * 业务金额须为指定金额的整数倍
     *
     * @param po
     * @param objectPoolTECheck
     * @param sSum
     * @throws Exception
     */
    public void chencBusinessSum(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck, String sSum) throws Exception {
        if (this.MainPool == null) return;

        double dSum = DataConvert.toDouble(this.MainPool.getString("BUSINESSSUM"));
        double sNum = DataConvert.toDouble(sSum);
        // For example, 105,000 with a step of 1,000 leaves 5,000 and records the rule. A step that
        // converts to 0 makes the remainder NaN, which is not greater than 0, so the rule passes.
        if (dSum % sNum > 0)
            this.add(po, objectPoolTECheck);
    }

    /**
     * 贷款期限不得小于指定月数
     *
     * @param po
     * @param objectPoolTECheck
     * @param sSum
     * @throws Exception
     */
    public void checkLoanTerm(ArrayList<ICheckItem> po, ASValuePool objectPoolTECheck, String sSum) throws Exception {
        if (this.MainPool == null) return;

        int dTerm = DataConvert.toInt(this.MainPool.getString("LoanTerm"));

        int iTerm = DataConvert.toInt(sSum);

        // For example, a 6-month term against a minimum of 12 records the rule.
        if (dTerm < iTerm)
            this.add(po, objectPoolTECheck);
    }

    /**
     * 关联合同相关校验
     *
     * @param po
     * @param pool
     * @throws Exception
     */
    public void checkRelaLoan(ArrayList<ICheckItem> po, ArrayList<ASValuePool> pool) throws Exception {
        ArrayList<String> dupleList = new ArrayList<String>();

        if (this.MainPool == null) return;

        //是否选择的客户为信贷客户
        String sIsCustomerFlag = this.MainPool.getString("ISCUSTOMERFLAG");
        //客户便利栏类型
        String sCustomerType = this.MainPool.getString("CUSTOMERCOLUMNTYPE");

        // The local sCustomerType hides the field and holds CUSTOMERCOLUMNTYPE, so every type test
        // in this method uses the column type. Only loans of existing credit customers with the
        // listed column types are checked.
        if ("1".equals(sIsCustomerFlag) && ("030".equals(sCustomerType) || "040".equals(sCustomerType) || "070".equals(sCustomerType) || "080".equals(sCustomerType) || "110".equals(sCustomerType) || "120".equals(sCustomerType))) {
            //客户编号
            String sCustomerID = DataConvert.toString(this.MainPool.getString("CUSTOMERID"));
            //到期日期
            String sMaturityDate = this.MainPool.getString("MATURITYDATE");
            //关联合同号
            String sLoanCardNo = this.MainPool.getString("NRELATIVECONTRACTNO");
            // Without a related contract number only sub-code 1 is reported, because every later
            // check reads that contract.
            if (sLoanCardNo == null || "".equals(sLoanCardNo)) {
                dupleList.add("1");
                this.add(po, pool, dupleList);
                return;
            } else {
                PreparedStatement ps = null;
                ResultSet rs = null;

                String sMainReturnType = "";
                String sReturnPeriodTime = "";
                String sContractMaturityDate = "";
                String sFINISHDATE = "";
                int sPayoffTerm = 0;
                int sLeftTerm = 0;
                String sPUTOUTDATE = "";
                int iGuarantyCnt = 0;

                // The business date is used for sub-codes 4 and 8, which measure months from the
                // old contract's finish date and latest put-out date.
                String sBusinessDate2 = SystemConfig.getBusinessDate(Sqlca.conn);

                try {
                    // Groups one related contract and returns the number of paid-off repayment
                    // statuses, the smallest remaining term across its loans, and its latest
                    // put-out date.
                    String sql = "SELECT bc.mainreturntype,bc.returnperiod,bc.maturitydate,bc.finishdate," +
                            " COUNT(ls.payoffflag) AS payoffterm,MIN(LB.LOANTERM-LB.STERM) AS leftterm,MAX(lb.putoutdate) AS putoutdate" +
                            " FROM business_contract bc, loan_balance lb, loanback_status ls" +
                            " WHERE bc.serialno = lb.contractserialno(+) AND lb.putoutno = ls.putoutno(+) AND ls.payoffflag = '1' AND bc.serialno = ?" +
                            " GROUP BY bc.mainreturntype,bc.returnperiod,bc.maturitydate,bc.finishdate";
                    ps = Sqlca.conn.prepareStatement(sql);
                    ps.setString(1, sLoanCardNo);
                    rs = ps.executeQuery();
                    // No matching row reports only sub-code 2, meaning the related contract was
                    // not found. A database error is reported the same way.
                    if (rs.next()) {
                        sMainReturnType = rs.getString("MAINRETURNTYPE");
                        sReturnPeriodTime = rs.getString("RETURNPERIOD");
                        sContractMaturityDate = rs.getString("MATURITYDATE");
                        sFINISHDATE = rs.getString("FINISHDATE");
                        sPayoffTerm = rs.getInt("payoffterm");
                        sLeftTerm = rs.getInt("leftterm");
                        sPUTOUTDATE = rs.getString("putoutdate");
                    } else {
                        //关联合同不存在
                        dupleList.add("2");
                        this.add(po, pool, dupleList);

                        return;
                    }
                } catch (SQLException e) {
                    dupleList.add("2");
                    this.add(po, pool, dupleList);
                    e.printStackTrace();
                    return;
                } finally {
                    try {
                        if (ps != null) {
                            ps.close();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                //原合同还款方式须支持其还款周期
                if (("040".equals(sCustomerType) || "070".equals(sCustomerType) || "110".equals(sCustomerType))
                        && DataConvert.toInt(Sqlca.getString("SELECT 1 FROM code_library ca WHERE ca.codeno = 'MainReturnMethod' AND ca.itemno = '"
                        + sMainReturnType + "' "
                        + "AND instr(ca.itemdescribe, ( "
                        + "SELECT cb.itemno||'@'||cb.itemname FROM code_library cb WHERE cb.codeno = 'PayCyc' AND cb.itemno = '" + sReturnPeriodTime + "' "
                        + "AND ((cb.relativecode = 1 AND cb.itemattribute = 'M') OR (cb.relativecode <= 30 AND cb.itemattribute = 'D'))"
                        + ")) > 0")) != 1)
                    dupleList.add("3");
                // 原合同结清日期距营业日期超过6个月
                if (("030".equals(sCustomerType) || "080".equals(sCustomerType) || "120".equals(sCustomerType)) && (DateTools.getMonths(sFINISHDATE, sBusinessDate2) > 6)) {
                    // For example, a finish date 7 months before the business date reports 4 for
                    // column types 030, 080 and 120.
                    dupleList.add("4");
                }
                //已还款期数小于6
                if (sPayoffTerm < 6)
                    dupleList.add("5");
                //剩余期数小于13
                if ("040".equals(sCustomerType) && sLeftTerm < 13)
                    dupleList.add("6");
                //原合同到期日晚于本申请到期日
                if ("040".equals(sCustomerType) && DateTools.getDays(sContractMaturityDate, sMaturityDate) > 0)
                    dupleList.add("7");
                //原合同最近发放日距营业日期不足6个月
                if ("110".equals(sCustomerType) && DateTools.getMonths(sPUTOUTDATE, sBusinessDate2) < 6)
                    dupleList.add("8");
                //原合同担保物所有权人中须有借款人本人
                if ("030".equals(sCustomerType) || "040".equals(sCustomerType)) {
                    String sGuarantyExistSQL1 = "SELECT count(o.certid) as cnt FROM guaranty_relative gr, guaranty_owner o, customer_info ci " +
                            "WHERE gr.guarantyid = o.guarantyid " +
                            "AND ci.certid = o.certid AND ci.certtype = o.certtype " +
                            "AND gr.objecttype = 'SWContractApply' AND gr.objectno = ? AND ci.customerid = ? ";
                    // Counts owner certificates on the old contract's guaranties that match the
                    // borrower's certificate. Zero means the borrower owns none of them and
                    // reports 9.
                    iGuarantyCnt = getGuarantyCnt(sGuarantyExistSQL1, "cnt", sLoanCardNo, sCustomerID);
                    if (iGuarantyCnt == 0)
                        dupleList.add("9");
                }
                //原合同担保物所有权人中不得有借款人以外的人
                if ("070".equals(sCustomerType) || "080".equals(sCustomerType)) {
                    String sGuarantyExistSQL2 = "SELECT COUNT(Distinct(o.certid)) as cnt FROM guaranty_relative gr, guaranty_owner o, customer_info ci " +
                            "WHERE gr.guarantyid = o.guarantyid " +
                            "AND (ci.certid <> o.certid OR ci.certtype <> o.certtype) " +
                            "AND gr.objecttype = 'SWContractApply' AND gr.objectno = ? AND ci.customerid = ? ";
                    // Counts distinct owner certificates that differ from the borrower's. Any such
                    // owner reports 10.
                    iGuarantyCnt = getGuarantyCnt(sGuarantyExistSQL2, "cnt", sLoanCardNo, sCustomerID);
                    if (iGuarantyCnt > 0)
                        dupleList.add("10");
                }

                this.add(po, pool, dupleList);

            }
        }
    }

    /**
     * 续贷、展期的金额及期限校验
     *
     * @param po
     * @param pool
     * @throws Exception
     */
    public void checkBusinessContinue(ArrayList<ICheckItem> po, ArrayList<ASValuePool> pool) throws Exception {
        if (this.MainPool == null) return;

        //发生类型
        String sOccurType = DataConvert.toString(this.MainPool.getString("OCCURTYPE"));

        // Only occur types 050, 055 and 056 are checked. 055 uses LOANTERM as the extension term
        // and 056 uses CONTINUETERM.
        if (!"050".equals(sOccurType) && !"055".equals(sOccurType) && !"056".equals(sOccurType))
            return;

        ArrayList<String> dupleList = new ArrayList<String>();

        //序列号
        String sSerialNo = DataConvert.toString(this.MainPool.getString("SERIALNO"));

        //续贷期限
        int sLoanTerm = 0;
        if ("055".equals(sOccurType))
            sLoanTerm = DataConvert.toInt(this.MainPool.getString("LOANTERM"));
        if ("056".equals(sOccurType))
            sLoanTerm = DataConvert.toInt(this.MainPool.getString("CONTINUETERM"));

        //续贷金额
        double dBusinessSum = DataConvert.toDouble(this.MainPool.getString("BUSINESSSUM"));

        //原始业务期限
        int dLoanTerm = 0;
        //原始业务金额
        double dBusinessSum2 = 0.0;
        String sSQl = "select businesssum,loanterm from business_contract bc where bc.serialno in(select ba.relativecontinueno from business_apply ba where ba.serialno='" + sSerialNo + "')";
        ASResultSet obRS1 = Sqlca.getASResultSet(sSQl);
        // If the original contract is not found, its term and amount stay 0. Any positive amount
        // then reports 1 for 050/056, and any positive term reports 2 for 055/056.
        if (obRS1.next()) {
            dLoanTerm = DataConvert.toInt(obRS1.getString("loanterm"));
            dBusinessSum2 = DataConvert.toDouble(obRS1.getString("businesssum"));
        }
        obRS1.close();

        // 续贷金额>原始业务金额*20%--告警
        if (("050".equals(sOccurType) || "056".equals(sOccurType)) && dBusinessSum > 0.2 * dBusinessSum2)
            dupleList.add("1");
        // 原贷款期限<=12个月，展期期限>原始贷款期限--告警
        if (("055".equals(sOccurType) || "056".equals(sOccurType)) && dLoanTerm <= 12 && sLoanTerm > dLoanTerm)
            dupleList.add("2");
        // 原贷款期限>12个月且<=36个月，若展期期限大于原始贷款期限的50%--告警
        if (("055".equals(sOccurType) || "056".equals(sOccurType)) && dLoanTerm > 12 && dLoanTerm <= 36 && sLoanTerm > 0.5 * dLoanTerm)
            dupleList.add("3");
        // Examples: an original amount of 1,000,000 with a new amount of 250,000 reports 1 (above
        // 200,000). An original term of 12 with an extension of 13 reports 2. An original term of
        // 24 with an extension of 13 reports 3 (above 12).
        this.add(po, pool, dupleList);
    }

    /**
     * Runs a two-parameter count query for the related contract and customer, binding the values
     * rather than joining them into the text. A database error is printed and 0 is returned.
     */
    private int getGuarantyCnt(String sql, String col, String sLoanCardNo, String sCustomerID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int iCnt = 0;
        try {
            ps = Sqlca.conn.prepareStatement(sql);
            ps.setString(1, sLoanCardNo);
            ps.setString(2, sCustomerID);
            rs = ps.executeQuery();
            if (rs.next()) {
                iCnt = rs.getInt(col);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return iCnt;
    }

    /**
     * 放款账户与放款卡号、客户名称的校验
     *
     * @param po
     * @param pool
     * @throws Exception
     */
    public void checkPutOutAccountList(ArrayList<ICheckItem> po, ArrayList<ASValuePool> pool) throws Exception {
        ArrayList<String> dupleList = new ArrayList<String>();

        //放款卡号
        String sCardID = this.MainPool.getString("PAYMENTCARDID");

        // The trade account number is the own-bank account when accountinflag is 1 and the payee
        // account when it is 0.
        String sql = "SELECT case pt.accountinflag when '1' then pt.AccountInNo when '0' then pt.PayeeAccount end as ACCOUNTINNO "
                + "FROM putout_tradeaccount pt "
                + "WHERE relativeserialno = '" + ObjectNo + "'";
        ASResultSet rs = Sqlca.getASResultSet(sql);
        String AccountInNo = "";
        while (rs.next()) {
            AccountInNo = DataConvert.toString(rs.getString("ACCOUNTINNO"));
            // A trade account equal to the payment card number reports 1 once.
            if (AccountInNo.equals(sCardID)) {
                dupleList.add("1");
                break;
            }
        }
        rs.close();

        //获取客户名称
        String CustomerID = this.MainPool.getString("CUSTOMERID");
        String sCustomerName = DataConvert.toString(Sqlca.getString("select customername from customer_info where customerid = '" + CustomerID + "'"));
        String sql4 = "select case pt.accountinflag when '1' then pt.accountinname when '0' then pt.payeename end as accountname from putout_tradeaccount pt where pt.relativeserialno = '" + ObjectNo + "'";
        ASResultSet rs1 = Sqlca.getASResultSet(sql4);
        String AccountInName = "";
        while (rs1.next()) {
            AccountInName = DataConvert.toString(rs1.getString("accountname")).trim();
            // A trade account name equal, after trimming, to the customer name reports 2 once.
            if (AccountInName.trim().equals(sCustomerName.trim())) {
                dupleList.add("2");
                break;
            }
        }
        rs1.close();

        this.add(po, pool, dupleList);
    }

    /**
     * Renames the first sub-rule whose ATTRIBUTE4 equals checkFlag. The change is made on the rule
     * pool itself, so the new name is used when add records that sub-rule.
     */
    public void setAttribute(ArrayList<ASValuePool> po, String checkFlag, String sItemname) throws Exception {

        for (int i = 0; i < po.size(); i++) {
            if (DataConvert.toString(checkFlag).equals(po.get(i).getString("ATTRIBUTE4"))) {
                po.get(i).setAttribute("ITEMNAME", sItemname);
                break;
            }
        }
    }

}
