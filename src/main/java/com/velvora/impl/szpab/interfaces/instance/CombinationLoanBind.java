/*
 * Binds or unbinds a credit-system loan and a housing-fund loan through rows in gjj_loan_combi,
 * driven by a bus request. getWhereClause requires all four inputs and checks that the loan exists
 * in loan_balance. If a row for the pair exists, flag 1 marks it Y with the bind date and flag 0
 * marks it N with the unbind date. If there is no row, only flag 1 inserts one. Each write is
 * committed at once, and the outcome goes into esbTransaction through esbTransactionPut before
 * execute builds the reply.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * 
 * 类名：CombinationLoanBind 
 * 用途：通过该接口对组合绑定贷款进行绑定或解绑操作
 * 参数：信贷系统贷款号、公积金贷款流水号、公积金贷款名称、绑定标志位
 * 返回：交易处理结果
 *  
 */

public class CombinationLoanBind implements IExecuteUnit {

    @Override
    public CompositeData execute(CompositeData compositeData, ESBTransaction esbTransaction, Transaction Sqlca)
            throws Exception {
        // The result fields must be stored before the reply is built from esbTransaction.
        getWhereClause(compositeData, esbTransaction, Sqlca);
        CompositeData compositeDataRSP = esbTransaction.getResponseCompositeData(null, Sqlca.conn);
        return compositeDataRSP;
    }
    
    public void getWhereClause(CompositeData compositeData, ESBTransaction esbTransaction, Transaction Sqlca) throws Exception
    {
        String sMerLoanNo = DataConvert.toString((String)ESBInstance.getValue(compositeData, "DUEBILL_NO")); //信贷系统的贷款号
        String sGJJLoanNo = DataConvert.toString((String)ESBInstance.getValue(compositeData, "LOAN_NO")); //公积金贷款流水号
        String sGJJName = DataConvert.toString((String)ESBInstance.getValue(compositeData, "LOAN_NAME")); //公积金贷款名称
        String sSts = DataConvert.toString((String)ESBInstance.getValue(compositeData, "FLAG")); //绑定标志位:1为绑定，0为解绑
        
        // Any empty input returns 000005 without touching the database.
        if("".equals(sMerLoanNo) || "".equals(sGJJLoanNo) || "".equals(sGJJName) || "".equals(sSts)){
            esbTransactionPut(esbTransaction, "传入数据不完整", "F", "000005"); //失败
        }else{
            try {
                String sql = "";
                ASResultSet rs = null;
                //判断是否存在该笔贷款
                sql = "select 1 from loan_balance where putoutno='"+escapeSql(sMerLoanNo)+"'";
                rs =  Sqlca.getASResultSet(sql);
                // The loan must exist as a putoutno in loan_balance; otherwise the call ends with
                // 000003.
                if(rs.next()){
                    //判断组合绑定表中是否已经存在该笔数据
                    sql = "select 1 from gjj_loan_combi  where mer_loan_no='"+escapeSql(sMerLoanNo)+"' and gjj_loan_no='"+escapeSql(sGJJLoanNo)+"'";
                    ASResultSet rsBinds =  Sqlca.getASResultSet(sql);
                    // An existing row is matched on both loan numbers; LOAN_NAME is stored only on
                    // insert and is never updated here.
                    if(rsBinds.next()){
                        if("1".equals(sSts)){
                            // The date stamped is the system business date read through the same
                            // connection.
                            sql="update gjj_loan_combi set sts='Y',cmb_dt='"+SystemConfig.getBusinessDate(Sqlca.conn)+"' where mer_loan_no='"+escapeSql(sMerLoanNo)+"'and gjj_loan_no='"+escapeSql(sGJJLoanNo)+"'";
                            Sqlca.executeSQL(sql);
                            // Committing right after the single update makes each bind or unbind
                            // its own unit of work.
                            Sqlca.conn.commit();
                            esbTransactionPut(esbTransaction, "交易成功", "S", "000000");
                        }else if("0".equals(sSts)){
                           sql="update gjj_loan_combi set sts='N',decmb_dt='"+SystemConfig.getBusinessDate(Sqlca.conn)+"' where mer_loan_no='"+escapeSql(sMerLoanNo)+"'and gjj_loan_no='"+escapeSql(sGJJLoanNo)+"'";
                           Sqlca.executeSQL(sql);
                           Sqlca.conn.commit();
                           esbTransactionPut(esbTransaction, "交易成功", "S", "000000");
                        }else{
                            // A flag other than 1 or 0, e.g. "2", gives 000001 only when a row
                            // exists; with no row the same flag reaches 000002 below.
                            esbTransactionPut(esbTransaction, "组合绑定贷款标识输入有误", "F", "000001");
                        }
                    }else{
                        //如果绑定标志位为绑定则继续
                        if("1".equals(sSts)){
                            // New rows start bound ('Y') with today's business date; user and
                            // unbind columns are filled with empty strings.
                            sql = "insert into gjj_loan_combi(MER_LOAN_NO, GJJ_LOAN_NO, GJJ_NAME, STS,CMB_DT,CMB_USR,DECMB_DT,DECMB_USR) values ('"
                                    +escapeSql(sMerLoanNo) + "', '" + escapeSql(sGJJLoanNo)+"', '"+escapeSql(sGJJName)+"', 'Y', '"
                                    +SystemConfig.getBusinessDate(Sqlca.conn)+"','','','')";
                            Sqlca.executeSQL(sql);
                            Sqlca.conn.commit();
                            esbTransactionPut(esbTransaction, "交易成功", "S", "000000");
                        }else{
                            // Flag 0 with no existing row is refused, because there is nothing to
                            // unbind.
                            esbTransactionPut(esbTransaction, "没有查询到对应的绑定信息，不能做解绑动作", "F", "000002");
                        }
                    }
                    //关闭结果集
                    if(rsBinds != null){
                        rsBinds.close();
                    }
                }else{
                    esbTransactionPut(esbTransaction, "传入的借据号有误，请核实传入正确的借据号", "F", "000003");
                }
                //关闭结果集
                if(rs != null){
                    rs.close();
                }
            } catch (Exception e) {
                //返回错误信息
                esbTransactionPut(esbTransaction, "交易处理异常，请核实。", "F", "000004");
                // Failures in any query or commit are reported as 000004 with a fixed message.
                e.printStackTrace();
            }
        }
    }

    
    //返回交易结果信息
    public void esbTransactionPut(ESBTransaction esbTransaction,String sRetMsg,String sRetStatus,String sRetCode)
    {
        // Every call writes the status, code and message keys.
        esbTransaction.constantsList.put("RET_STATUS",sRetStatus);    //成功与否标志
        esbTransaction.constantsList.put("RET_CODE",sRetCode);            //返回编码
        esbTransaction.constantsList.put("RET_MSG",sRetMsg);                //备注信息
    }

    //转义SQL字符串中的单引号
    private static String escapeSql(String value)
    {
        // Doubles single quotes, e.g. A'B becomes A''B, so the value can sit inside a quoted SQL
        // literal.
        return value == null ? null : value.replace("'", "''");
    }
}
