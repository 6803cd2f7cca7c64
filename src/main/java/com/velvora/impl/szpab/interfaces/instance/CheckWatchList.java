/*
 * Screens a loan applicant against local blacklists and, when enabled, an online card-fraud list,
 * then answers the bus request with a status, code and message. execute calls getWhereClause,
 * which copies the request fields into the instance fields and validates them. It then queries
 * three local lists in turn, stopping at the first hit. Each outcome is recorded through
 * esbTransactionPut into esbTransaction.constantsList before execute builds the reply. Failures
 * use code 9999, list hits 1111 and passes 0000. The instance fields keep the last request's
 * values until the next call overwrites all sixteen.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.logicCheck.AntiFraudCheckModel;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;

/**
 * 
 * 类名：CheckWatchList 
 * 用途：查询小额贷款客户在黑名里客户列表和信用卡诈骗联防名单中的信息
 * 返回：信息查询结果
 * 
 */

public class CheckWatchList implements IExecuteUnit {
    
    private String sCertType = ""; //证件类型
    private String sCertID = ""; //证件号
    private String sCustomerName = ""; //客户名称
    private String sMobileTel = ""; //手机
    private String sWorkCorp = ""; //工作单位名称
    private String sWorkAdd = ""; //工作单位地址
    private String sWorkTel = ""; //工作单位电话号
    private String sFamilyAdd = ""; //家庭地址
    private String sFamilyTel = ""; //家庭电话号
    private String sSaleManager = ""; //销售客户经理编号
    private String sSaleChannel = ""; //渠道类型
    private String sInputUser = ""; //录入人
    private String sInputChannel = ""; //录入渠道类型
    private String sCurInputUser = ""; //交易操作人
    private String sCorpArea = ""; //工作单位电话号地区
    private String sHouseArea = ""; //家庭电话号地区
    
    @Override
    public CompositeData execute(CompositeData compositeData, ESBTransaction esbTransaction, Transaction Sqlca)
            throws Exception {
        getWhereClause(compositeData, esbTransaction, Sqlca);
        // Runs only after getWhereClause returns, so RET_STATUS, RET_CODE and RET_MSG are already
        // stored in esbTransaction.
        CompositeData compositeDataRSP = esbTransaction.getResponseCompositeData(null, Sqlca.conn);
        return compositeDataRSP;
    }
    
    /**
     * Despite its name, this builds no clause: it reads the inputs, validates them, runs the list
     * checks and records the result, writing no return value.
     */
    public void getWhereClause(CompositeData compositeData, ESBTransaction esbTransaction, Transaction Sqlca) throws Exception
    {
        //获取前端传入的值
        sCertType = DataConvert.toString((String)ESBInstance.getValue(compositeData, "GLOBAL_TYPE")); //证件类型
        sCertID = DataConvert.toString((String)ESBInstance.getValue(compositeData, "GLOBAL_ID")); //证件号
        sCustomerName = DataConvert.toString((String)ESBInstance.getValue(compositeData, "CLIENT_NAME")); //客户名称
         
        sMobileTel = DataConvert.toString((String)ESBInstance.getValue(compositeData,"MOBILE")); //手机
        sWorkCorp = DataConvert.toString((String)ESBInstance.getValue(compositeData, "COMPANY_NAME")); //工作单位名称
        sWorkAdd = DataConvert.toString((String)ESBInstance.getValue(compositeData, "COMPANY_ADDRESS")); //工作单位地址
        sWorkTel = DataConvert.toString((String)ESBInstance.getValue(compositeData, "COMPANY_PHONE_NO")); //工作单位电话号
        sFamilyAdd = DataConvert.toString((String)ESBInstance.getValue(compositeData, "HOME_ADDRESS")); //家庭地址
        sFamilyTel = DataConvert.toString((String)ESBInstance.getValue(compositeData, "HOME_PHONE")); //家庭电话号
         
        sSaleManager = DataConvert.toString((String)ESBInstance.getValue(compositeData, "SALES_PERSON_NO")); //销售客户经理编号
        sSaleChannel = DataConvert.toString((String)ESBInstance.getValue(compositeData, "SALE_CHANNEL_CODE")); //渠道
          
        sInputUser = DataConvert.toString((String)ESBInstance.getValue(compositeData,"RECOMMENDER_NAME")); //录入人
        sInputChannel = DataConvert.toString((String)ESBInstance.getValue(compositeData, "CHANNEL_TYPE")); //渠道类型
        sCurInputUser =  DataConvert.toString((String)ESBInstance.getValue(compositeData, "OPERATOR_CODE")); //交易操作人 
        
        sCorpArea = DataConvert.toString((String)ESBInstance.getValue(compositeData, "COMPANY_PHONE_AREA_NO")); //单位电话区号
        sHouseArea = DataConvert.toString((String)ESBInstance.getValue(compositeData, "HOME_PHONE_AREA_NO")); //家庭电话区号
        
        //参数校验  
        if(!"".equals(sFamilyTel) && "".equals(sHouseArea))
        {
            // A home phone without its area code is rejected before any query, e.g. HOME_PHONE
            // "12345678" with an empty HOME_PHONE_AREA_NO gives F/9999, and the return skips every
            // later check.
            esbTransactionPut(esbTransaction, "家庭电话区号为空", "F", "9999");  //失败
            return;
        }
        if(!"".equals(sWorkTel) && "".equals(sCorpArea))
        {
            esbTransactionPut(esbTransaction, "工作电话区号为空", "F", "9999");  //失败
            return;
        }       
        // Only these seven fields are required; mobile, company and home details may be empty and
        // are then passed on as empty strings to the online check.
        if("".equals(sCertType) || "".equals(sCertID) || "".equals(sCustomerName) || "".equals(sSaleManager) || "".equals(sSaleChannel) || "".equals(sInputChannel) || "".equals(sCurInputUser))
        {
            esbTransactionPut(esbTransaction, "传入数据不完整", "F", "9999"); //失败
        }
        else
        {
            try
            {
                //1. 判断该客户是否属于黑名单客户
                int hmdCount = 0;
                boolean bHit = false; //本地名单是否命中
                // Step 1 counts active entries of customer type 2 for this certificate. The quotes
                // are doubled by escapeSql because the values are concatenated into the SQL text.
                String strSql="select count(*) as count1 from CUSTOMER_XIAOXIAO where CERTID='"
                            +escapeSql(sCertID)+"'and CERTTYPE='"+escapeSql(sCertType)+"' and CUSTOMERTYPE='2' and STATUS1='1' ";
                ASResultSet rsHmd = Sqlca.getASResultSet(strSql);
                // A count(*) query without grouping yields exactly one row, so next() is expected
                // to be true and the count decides the branch.
                if(rsHmd.next()){
                    hmdCount=rsHmd.getInt("count1"); 
                    if(hmdCount > 0){
                        // A hit sets bHit, which later suppresses the online check, and skips
                        // steps 2 and 3 because they sit in the else branch.
                        esbTransactionPut(esbTransaction, "该客户属于黑名单客户", "F", "1111"); //该客户属于黑名单客户
                        bHit = true;
                    }else{
                        //2. 是否属于银监违约客户
                        strSql="select count(*) as count2 from CUSTOMER_YINJIAN where CERTID='"
                            +escapeSql(sCertID)+"'and CERTTYPE='"+escapeSql(sCertType)+"'and CUSTOMERTYPE='2'and STATUS='1'";
                        int ygCount = 0;
                        ASResultSet rsYg = Sqlca.getASResultSet(strSql);
                        if(rsYg.next()){
                            ygCount = rsYg.getInt("count2");
                            if(ygCount > 0){
                                esbTransactionPut(esbTransaction, "该客户属于银监违约客户", "F", "1111"); //该客户属于银监违约客户
                                bHit = true;
                            }else{
                                //3. 核实或怀疑欺诈客户
                                strSql="select count(*) as count3 from CUSTOMER_XIAOXIAO where CERTID='"+escapeSql(sCertID)+"'and CERTTYPE='"
                                    +escapeSql(sCertType)+"'and CUSTOMERTYPE='3' and INVESTSTATUS in('020','010')";
                                int zfCount = 0;
                                ASResultSet rsZf = Sqlca.getASResultSet(strSql);
                                if(rsZf.next()){
                                    zfCount = rsZf.getInt("count3");
                                    if(zfCount > 0){
                                        esbTransactionPut(esbTransaction, "该客户属于疑似欺诈或已证实为欺诈客户", "F", "1111"); //该客户属于疑似欺诈或已证实为欺诈客户
                                        bHit = true;
                                    }else{
                                        // A pass is recorded here, but if the online check below
                                        // runs it records its own result for the same request.
                                        esbTransactionPut(esbTransaction, "检查通过", "S", "0000");
                                    }
                               }
                               // Each result set is closed inside the branch that opened it, so a
                               // hit in step 1 never opens the later ones.
                               rsZf.close();
                            }
                        }
                        rsYg.close();
                      }
                }
                rsHmd.close();
                //核实判断标志
                String sCheck = "";
                // The online anti-fraud check runs only when Attribute1 of this code entry is "1"
                // and no local list was hit. Any other value, or no row, skips it.
                strSql = "select Attribute1 from CODE_LIBRARY where CodeNo = 'CheckBlackList'"; //1：进行具体核实
                // This reads a switch from the code table, not a customer record. The online check
                // needs both the switch value "1" and no local hit.
                sCheck = Sqlca.getString(strSql);
                sCheck = DataConvert.toString(sCheck);
                if("1".equals(sCheck) && !bHit)
                {
                    //连接信用卡欺诈防范名单联机系统数据库
                    Transaction Sqlca_RPT = ConnectionManager.getTransaction(ConnectionManager.getDataSource(ASConfigure
                            .getASConfigure().getConfigure("DataSource_Rpt")));                    
                    //参数赋值
                    HashMap hashParams = new HashMap();
                    // The keys are the names AntiFraudCheckModel receives; optional fields that
                    // were absent go in as empty strings.
                    hashParams.put("FULLNAME", sCustomerName); //客户名称
                    hashParams.put("CERTID", sCertID); //客户证件号码
                    hashParams.put("MOBILETELEPHONE", sMobileTel); //手机
                    hashParams.put("HOUSEAREA", sHouseArea); //家庭电话区号
                    hashParams.put("FAMILYTEL", sFamilyTel); //家庭固定电话
                    hashParams.put("CORPAREA", sCorpArea); //工作电话区号
                    hashParams.put("WORKTEL", sWorkTel); //工作固定电话
                    hashParams.put("WORKCORP", sWorkCorp); //工作单位名称
                    hashParams.put("FAMILYADD", sFamilyAdd); //家庭地址
                    hashParams.put("WORKADD", sWorkAdd); //工作单位地址
                    //调用查询类
                    AntiFraudCheckModel aFCM = new AntiFraudCheckModel(Sqlca, hashParams);
                    //返回结果执行查询
                    Object messege = aFCM.run(Sqlca, Sqlca_RPT);
                    //反馈结果
                    if(messege.toString().startsWith("failure"))
                        esbTransactionPut(esbTransaction, messege.toString(), "F", "9999");
                    else if (Integer.parseInt(messege.toString()) > 0)
                    {
                        // A result not starting with "failure" is parsed as an integer count. A
                        // positive value such as "2" is a hit with code 1111, while non-numeric
                        // text throws and ends in the catch below.
                        esbTransactionPut(esbTransaction, "该客户属于信用卡欺诈联防名单", "F", "1111"); //该客户属于信用卡欺诈联防名单
                    }
                    else
                    {
                        // A zero count overwrites the earlier local pass with another S/0000
                        // result.
                        esbTransactionPut(esbTransaction, "检测通过", "S", "0000");
                    }
                    //关闭信用卡黑名单连接
                    Sqlca_RPT.conn.close();
               }
            }catch(Exception e)
            {
                //返回错误信息
                esbTransactionPut(esbTransaction, "检查黑名单出错，请核实。", "F", "9999");
                // Any exception from the queries or the online check is reported as F/9999 with a
                // fixed message. This can replace a result already recorded in the same call.
                e.printStackTrace();
            }
        }
    }
    
    //返回交易结果信息
    public void esbTransactionPut(ESBTransaction esbTransaction,String sRetMsg,String sRetStatus,String sRetCode)
    {
        // Every call writes the same three keys, status first, then code, then message.
        esbTransaction.constantsList.put("RET_STATUS",sRetStatus);  //成功与否标志
        esbTransaction.constantsList.put("RET_CODE",sRetCode);  //返回编码
        esbTransaction.constantsList.put("RET_MSG",sRetMsg);        //备注信息
    }

    //转义SQL字符串中的单引号
    private static String escapeSql(String value)
    {
        // Doubles each single quote so the value stays inside its SQL string literal, e.g. O'Neil
        // becomes O''Neil; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

}
