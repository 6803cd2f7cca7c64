/*
 * Supports the loan transaction flow in three steps: getContractInfo reads a business_contract row
 * into a map keyed by upper-case column names, setBusinessPutoutInfo copies that map into a
 * BusinessPutout object, and drawDownTransaction runs a template transaction built from it and
 * returns its Loan objects. paymentTransaction drives other transaction codes over existing loans
 * through the same init, check and run sequence of a script class. getSQLInfo and getLockSQL run
 * SQL supplied by the caller and report the outcome as status codes, whose messages getErrorMss
 * looks up. The two synchronized static methods share the class lock, so at most one of them runs
 * at a time across all threads.
 */
package com.velvora.web.service.imp.util;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交易支撑类
 */
public class TransacitonTools {


    /**
     * 提款交易
     * @param serialno
     * @param transType   交易类型
     * @param transDate   交易日期
     * @param manager     Manager
     * @throws Exception
     */
    public synchronized static ArrayList<BusinessObject> drawDownTransaction(String serialno,String transType,String transDate,
                                                  ObjectManager manager, HashMap<String, Object> ContractInfoMap) throws Exception{
        //组装放款业务
        BusinessObject BusinessPutout = setBusinessPutoutInfo(transDate, ContractInfoMap);
        ArrayList<BusinessObject> loan = null;
        BusinessPutout.setObjectstatus("insert");
        // The putout object is wrapped in a new transaction for template code "2008", and the same
        // code selects the script class below, so the two codes must stay in step.
        BusinessObject drawDownTransaction = TransactionTemplete.createTransaction("2008",BusinessPutout);

        // OccurDate takes the requested transaction date while TransDate takes the system business
        // date, so the two differ whenever transDate is not the current business date.
        drawDownTransaction.setAttribute("OccurDate",transDate );
        drawDownTransaction.setAttribute("TransDate", SystemConfig.getBusinessDate());
        drawDownTransaction.setAttribute("TransStatus", "0");   //交易提交状态

        drawDownTransaction.setObjectstatus("insert");

        // The script class is fetched again for each step and called in a fixed order: init with
        // the manager, then check, then run. paymentTransaction uses the same order.
        TransactionTemplete.getScriptClass("2008").init(drawDownTransaction, manager);

        TransactionTemplete.getScriptClass("2008").check(drawDownTransaction);

        TransactionTemplete.getScriptClass("2008").run(drawDownTransaction);


        //仅放款类型时保存到数据库
        if(transType.equals("DrawDown")) {
            try {
                // The transaction's related objects, its Transaction-type related objects and the
                // transaction itself are all handed to the manager before updateDB writes them.
                manager.setObjects(drawDownTransaction.getRelativeObjects());
                manager.setRelativeObjects(drawDownTransaction.getRelativeObjects("Transaction"));
                manager.setObject(drawDownTransaction);
                manager.updateDB();
            } catch (Exception e) {
                ARE.getLog().info("");
                e.printStackTrace();
                manager.rollback();
                throw e;
            }
        }
        // Returns the Loan objects attached during the script run, whether or not they were saved.
        loan = drawDownTransaction.getRelativeObjects("Loan");
        return loan;
    }


    /**
     * 设置放款业务信息
     * @param transDate
     * @param ContractInfo
     * @return
     * @throws Exception
     */
    public static BusinessObject setBusinessPutoutInfo(String transDate,HashMap<String, Object> ContractInfo) throws Exception {

        // Map keys are read in upper case to match the keys that getContractInfo builds; a key
        // missing from the map gives null from HashMap.get.
        BusinessObject putOut = BusinessObject.createBusinessobject("BusinessPutout");

        //业务基本信息
        putOut.setAttribute("PUTOUTDATE",transDate);        //放款日期

        putOut.setAttribute("LoanTermFlag",ContractInfo.get("LOANTERMFLAG"));      //期限（期数）标志

        putOut.setAttribute("LOANTERM",ContractInfo.get("LOANTERM"));              //期限（期数）

        putOut.setAttribute("MAINREPAYMENTMETHOD", ContractInfo.get("REPAYMENTMETHOD"));   //主还款方式

        // The main repayment method and the plain repayment method both come from the same
        // REPAYMENTMETHOD entry.
        putOut.setAttribute("REPAYMENTMETHOD",ContractInfo.get("REPAYMENTMETHOD"));   //还款方式

        // An empty or missing organisation ID is replaced by the default "1001" in the caller's
        // own map, so the caller sees the added entry after this call.
        if("".equals(ContractInfo.get("OperateOrgID".toUpperCase())) || ContractInfo.get("OperateOrgID".toUpperCase()) == null){
            ContractInfo.put("OperateOrgID".toUpperCase(),"1001");
        }
        putOut.setAttribute("ORGID",ContractInfo.get("OperateOrgID".toUpperCase()));  //机构编号


        putOut.setAttribute("BUSINESSSUM",ContractInfo.get("BUSINESSSUM"));        //业务金额

        putOut.setAttribute("RATEMODE",ContractInfo.get("RATEMODE"));        //利率类型

        putOut.setAttribute("BUSINESSTYPE",ContractInfo.get("BUSINESSTYPE"));        //产品编号

        putOut.setAttribute("REPAYMENTCYCLE",ContractInfo.get("PayCyc".toUpperCase()));    //还款周期

        putOut.setAttribute("REPRICETYPE",ContractInfo.get("REPRICETYPE"));    //利率重定价方式

        putOut.setAttribute("BUSINESSCURRENCY",ContractInfo.get("CURRENCY"));    //币种

        putOut.setAttribute("BASERATETYPE",ContractInfo.get("BASERATETYPE"));        //基准利率类型

        putOut.setAttribute("RATEFLOATTYPE",ContractInfo.get("RATEFLOATTYPE"));        //利率浮动类型

        putOut.setAttribute("RATEFLOAT",ContractInfo.get("RATEFLOAT"));    //浮动比率

        // BAINPUTDATE is first copied from the map and is then overwritten with transDate when the
        // map value is empty or null; for example, a contract with no BAInputDate gets the
        // draw-down date.
        putOut.setAttribute("BAINPUTDATE",ContractInfo.get("BAINPUTDATE"));

        if("".equals(ContractInfo.get("BAINPUTDATE")) || ContractInfo.get("BAINPUTDATE") == null){
            putOut.setAttribute("BAINPUTDATE",transDate);
        }

        putOut.setAttribute("CUSTOMERNAME",ContractInfo.get("CUSTOMERNAME"));        //客户名称

        putOut.setAttribute("CUSTOMERID",ContractInfo.get("CUSTOMERID"));        //客户编号

        putOut.setAttribute("DEFAULTPAYACCTNO",ContractInfo.get("PaymentCardID".toUpperCase()));        //付款账号

        putOut.setAttribute("DEFAULTPAYACCTName",ContractInfo.get("PAYMENTCARDNAME"));        //付款账户名称

        putOut.setAttribute("BASERIALNO",ContractInfo.get("BASERIALNO"));        //借据流水号

        // SERIALNO also feeds DUEBILLSERIALNO below, so both attributes carry the same contract
        // serial number.
        putOut.setAttribute("CONTRACTSERIALNO",ContractInfo.get("SERIALNO"));        //合同流水号

        putOut.setAttribute("businessrate",ContractInfo.get("businessrate".toUpperCase()));        //合同利率

        putOut.setAttribute("LufaxID",ContractInfo.get("LufaxID".toUpperCase()));        //借款人编号

        putOut.setAttribute("LufaxName",ContractInfo.get("LufaxName".toUpperCase()));        //借款人姓名

        putOut.setAttribute("fee1rate",ContractInfo.get("fee1rate".toUpperCase()));        //担保费

        putOut.setAttribute("fee2rate",ContractInfo.get("fee2rate".toUpperCase()));    //平台服务费

        putOut.setAttribute("lufaxreqid",ContractInfo.get("lufaxreqid".toUpperCase()));    //贷款申请号

        // DEFAULTPAYDATE is always the string "0" and is not taken from the contract.
        putOut.setAttribute("DEFAULTPAYDATE","0");

        // USERID repeats the borrower ID entry already copied a few lines above.
        putOut.setAttribute("USERID",ContractInfo.get("LufaxID".toUpperCase()));

        putOut.setAttribute("DUEBILLSERIALNO",ContractInfo.get("serialno".toUpperCase()));

        putOut.setAttribute("GUARANTEECOMPANY",ContractInfo.get("entname".toUpperCase()));

        putOut.setAttribute("FINERATE",ContractInfo.get("finerate".toUpperCase()));
        return  putOut;
    }



    /**
     * 获取信息
     * @param serialno          借款申请号
     * @param conn              数据库连接
     * @return                  查询到的合同信息，未找到或出错时返回空的Map
     * @throws Exception
     */
    public static HashMap<String,Object> getContractInfo(String serialno,Connection conn)throws Exception {

        // Returns an empty map when no row matches, and returns the map as filled so far when the
        // query throws, so callers must treat a missing key as no data.
        HashMap<String,Object> hContractInfo = new HashMap<String,Object>();
        // serialno appears twice in the select list; both columns become the key SERIALNO, so the
        // map keeps one entry for it.
        String sSql = "select  RateMode,BaseRateType,RateFloatType,RateFloat,LoanTerm,LoanTermFlag,OperateOrgID,BusinessType," +
                      "PayCyc,REPAYMENTMETHOD,REPRICETYPE,CURRENCY,PaymentCardID,PAYMENTCARDNAME,GatheringCardID," +
                      "GATHERINGNAME,LufaxID,LufaxName,BASerialno,BAInputDate,BusinessSum,CustomerID,CustomerName," +
                      "PutOutDate,businessrate,serialno,fee1rate,FEE2RATE,lufaxreqid,serialno,entname,finerate " +
                      "from business_contract where serialno = ?";
        PreparedStatement ps = conn.prepareStatement(sSql);
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;

        try {
            ps.setString(1, serialno);
            rs = ps.executeQuery();
            rsmd = rs.getMetaData();
            // Only the first matching row is read, and any later rows for the same serialno are
            // ignored.
            if (rs.next()) {
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    // The keys are column names in upper case, which is why setBusinessPutoutInfo
                    // looks them up through toUpperCase; each value is fetched by that column
                    // name.
                    hContractInfo.put(rsmd.getColumnName(i).toUpperCase(),rs.getObject(rsmd.getColumnName(i)));
                }
            }else {
                ARE.getLog().info("贷款申请号：【"+serialno+"】"+",未找到生成借据合同信息！");
            }
        } catch (Exception e) {
            // Query errors are logged and swallowed here. The method throws only if preparing the
            // statement or closing a resource fails.
            ARE.getLog().error("贷款申请号：【"+serialno+"】"+",查询合同借据信息出错！",e);
            return hContractInfo;
        }finally {
            if(rs!=null){
                rs.close();
                rs=null;
            }
            if(ps!=null){
                ps.close();
                ps=null;
            }
        }
        return hContractInfo;
    }


    /**
     * 方法说明:获取信息
     * @param sSQL sql
     * @param al 参数
     * @param conn 数据库连接
     * @return 状态码：无记录返回success，有记录返回0020，出错返回0014
     * @throws Exception
     */
    public static String getSQLInfo(String sSQL,ArrayList<String> al,Connection conn) throws Exception {
        // Each element of al is bound as a string to placeholders 1 to n in list order; a null or
        // empty list binds nothing.
        PreparedStatement ps = conn.prepareStatement(sSQL);
        ResultSet rs = null;
        String r = "success";
        try {
            if(al != null && al.size() != 0){
                for(int i=0;i<al.size();i++){
                    ps.setString(i+1, al.get(i));
                }
            }
            rs = ps.executeQuery();
            // Any returned row gives 0020, which getErrorMss maps to the already-invested message;
            // when there is no row, the method falls through to success.
            if(rs.next()){
                ARE.getLog().info("");
                return "0020";
            }
        } catch (Exception e) {
            // Any exception during binding or querying becomes 0014, the internal error code, and
            // does not propagate; the finally block still closes the result set and the statement
            // before the code is returned.
            ARE.getLog().info("");
            return "0014";
        }finally{
            if(rs != null){
                rs.close();
                rs = null;
            }
            if(ps != null){
                ps.close();
                ps = null;
            }
        }
        return r;
    }

    /**
     * 执行加锁SQL
     * @param sSQL sql
     * @param serialno sql 条件
     * @param conn conn数据库连接
     * @return 状态码
     * @throws Exception
     */
    public static String getLockSQL(String sSQL,String serialno,Connection conn) throws Exception {
        // serialno is bound to the first placeholder only, and execute accepts either a query or
        // an update; the result is success, or 0014 on any exception.
        PreparedStatement ps = conn.prepareStatement(sSQL);
        String r = "success";
        try {
            ps.setString(1, serialno);
            ps.execute();
        } catch (Exception e) {
            ARE.getLog().error("贷款申请号：【"+serialno+"】"+",查询合同借据信息出错！",e);
            return "0014";
        }finally{
            if(ps != null){
                ps.close();
                ps = null;
            }
        }
        return r;
    }


    /**
     * 执行交易
     *
     * @param transaction               交易对象
     * @param stransCode                交易代码
     * @param transDate                 交易时间
     * @param P2PTransactionSerialNo    P2P 流水号
     * @param stransType                交易类型
     * @param manager                   ObjectManager
     * @return                          null
     */
    public synchronized static Object paymentTransaction(BusinessObject transaction, String stransCode, String transDate,
                                                         String P2PTransactionSerialNo, String stransType, List<BusinessObject> loans,
                                                         ObjectManager manager)throws Exception {
        //组装交易
        transaction.setRelativeObjects(loans);
        // The loans are attached just before this point, and here OccurDate and TransDate both
        // take transDate, whereas drawDownTransaction uses the system business date for TransDate.
        transaction.setAttribute("OccurDate",transDate );
        transaction.setAttribute("TransDate", transDate);
        transaction.setAttribute("TransStatus", "0");   //交易提交状态

        // The caller's P2P serial number is kept on the transaction as CoreReturnSerialNo.
        transaction.setAttribute("CoreReturnSerialNo",P2PTransactionSerialNo);

        // Consult and Payment both set IsCalFineInte to "2"; any other type leaves whatever value
        // the transaction already had.
        if("Consult".equals(stransType)){
            transaction.setAttribute("IsCalFineInte", "2");
        }

        if("Payment".equals(stransType)){
            transaction.setAttribute("IsCalFineInte", "2");
        }

        transaction.setObjectstatus("insert");

        // The script class for stransCode runs init, check and run in order. This method does not
        // call updateDB itself and always returns null, so the caller reads results from the
        // transaction or the manager.
        TransactionTemplete.getScriptClass(stransCode).init(transaction, manager);

        TransactionTemplete.getScriptClass(stransCode).check(transaction);

        TransactionTemplete.getScriptClass(stransCode).run(transaction);

        return null;
    }

    /**
     * 根据返回错误码获取错误信息
     * @param key 错误码
     * @return 错误信息
     */
    public static String getErrorMss(String key){
        // The code-to-message table is rebuilt on every call; 0014 and 0020 are the codes
        // getSQLInfo returns besides success.
        HashMap<String,String > hReCode = new HashMap<String,String>();
        hReCode.put("0000","交易成功");
        hReCode.put("8000","签名校验未通过");
        hReCode.put("9999","交易失败");
        hReCode.put("0001","身份证号不匹配");
        hReCode.put("0002","手机号不匹配");
        hReCode.put("0003","借款人没有注册");
        hReCode.put("0004","借款人没有提交借款申请");
        hReCode.put("0005","匹配不到借款申请ID");
        hReCode.put("0006","匹配不到样例贷款受理号");
        hReCode.put("0007","匹配不到网站用户名");
        hReCode.put("0008","借款申请ID无效");
        hReCode.put("0009","最后一期不能提前还款");
        hReCode.put("0010","实还金额与应还金额不等");
        hReCode.put("0011","应还金额为零");
        hReCode.put("0012","日切期间无法进行交易");
        hReCode.put("0013","借款人姓名不匹配");
        hReCode.put("0014","内部生成错误");
        hReCode.put("0015","未定义的接口字段值");
        hReCode.put("0016","匹配不到申请的借据信息");
        hReCode.put("0017","贷款状态为担保代偿中不能还款");
        hReCode.put("0018","贷款状态为已结清不能还款");
        hReCode.put("0019","两系统时间不一致");
        hReCode.put("0020","已投资成功");
        hReCode.put("0021","未到起息日，不能进行提前还款");
        hReCode.put("0022","逾期天数超过代偿需要天数，不允许还款");
        hReCode.put("0023","同申请号存在至少一笔为处理的数据!");
        hReCode.put("0024","未匹配到对应的接口编号!");
        hReCode.put("0025","未匹配到对应的借据号!");
        hReCode.put("0026","该笔业务正在投资，无法进行取消操作!");
        hReCode.put("0027","该笔业务的流程已取消，请勿重复取消!");
        hReCode.put("0028","该笔业务的流程已放款复核，请不能取消!");
        hReCode.put("0029","未找到业务处理类");
        hReCode.put("0030","此交易流水已成功处理过");

        hReCode.put("0031","代扣中不能提前还款");
        hReCode.put("0032","存在未还金额不能提前还款");
        hReCode.put("0044","调用电销失败");
        hReCode.put("0042","电销返回结果失败");
        return hReCode.get(key).toString();
    }

}
