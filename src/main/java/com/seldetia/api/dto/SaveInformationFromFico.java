/*
 * Writes the work-unit branch value from a decision response into application tables through the
 * caller's transaction, then commits. The node id decides how many tables change. On any failure
 * the transaction is rolled back and the error reaches the caller as an unchecked exception.
 */
package com.seldetia.api.dto;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

public class SaveInformationFromFico {
    
    public void saveFicoInformationToAi(DecisionResponse node, String serialNo, String nodeId, Transaction transaction) {
        String sql = "";
        try {
            System.out.println(">>>>>>>>>节点：" + nodeId + ">>>>>>>>>>>工作单位所属分公司:"
                    + DataConvert.toString(node.getCityByWP()) + ">>>>>>>>申请编号："
                    + serialNo + ">>>>>>>");
            // All updates are skipped when the converted value is empty or the literal text
            // "null", but the commit below still runs.
            if (!"".equals(DataConvert.toString(node.getCityByWP()))
                    && !"null".equals(DataConvert.toString(node.getCityByWP()))) {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>插入“工作单位所属分公司”字段 begin>>>>>>>>>>>>>>>>>>>>>");
                // Node ids 010 to 014 update three tables; any other id, including a null one,
                // updates only AheadWill_Info.
                if ("010".equals(nodeId) || "011".equals(nodeId) || "012".equals(nodeId) || "013".equals(nodeId)
                        || "014".equals(nodeId)) {
                	sql = "update AheadWill_Info set workaddbelongorg='" + escapeSql(DataConvert.toString(node.getCityByWP()))
					+ "' where Serialno='" + escapeSql(serialNo) + "'";
                    transaction.executeSQL(sql);
                    sql = "update BUSINESS_APPLY set WORKADDBELONGORG='" + escapeSql(DataConvert.toString(node.getCityByWP()))
                            + "' where SERIALNO='" + escapeSql(serialNo) + "'";
                    transaction.executeSQL(sql);
                    // The customer is looked up through business_apply. If no row has this serial
                    // number, the subquery is empty and no ind_info row matches.
                    sql = "update ind_info set WORKADDBELONGORG='" + escapeSql(DataConvert.toString(node.getCityByWP()))
                            + "' where CUSTOMERID=(select customerid from business_apply where SERIALNO='" + escapeSql(serialNo) + "')";
                    transaction.executeSQL(sql);
                } else{
                	sql = "update AheadWill_Info set workaddbelongorg='" + escapeSql(DataConvert.toString(node.getCityByWP()))
					+ "' where Serialno='" + escapeSql(serialNo) + "'";
                    transaction.executeSQL(sql);
                }
                System.out.println(">>>>>>>>>>>>>>>>>>>插入“工作单位所属分公司”字段 end>>>>>>>>>>>>>>>>>");
            }
            // Runs whether or not any update ran. An exception rolls the transaction back and is
            // rethrown, and the commit is then skipped.
            transaction.conn.commit();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                transaction.conn.rollback();
            } catch (Exception re) {
                re.printStackTrace();
            }
            // Wraps the original exception after the rollback attempt. A rollback failure is only
            // printed and does not replace it.
            throw new RuntimeException(e);
        }
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
