/*
 * Replays rollback SQL saved in the data_backup table. It finds a backup row by serial number, or
 * by object number and type when the type is ComCustomer. It reads that row's SQLRECORD text as a
 * character stream, splits it on semicolons and runs each piece inside one manual transaction. For
 * ComCustomer it also sets the customer's status to '8' in the same transaction. It returns "null"
 * for missing input, "fail" after a rolled-back error, and "Successful" otherwise, including when
 * no backup row exists.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * <p>Description: 根据Data_BackUp表中备份的SQL执行回滚操作</p>
 *
 * 组件说明
 * 输入参数:
 *         SerialNo:
 *         ObjectType:
 * 输出参数:
 */

public class RollBackEcif extends Bizlet {
    public Object run(Transaction Sqlca) throws Exception {
        //获取组件参数：流水号、对象类型
        String sSerialNo = (String) this.getAttribute("SerialNo");
        String sObjectType = (String) this.getAttribute("ObjectType");
        // An empty serial number or object type stops the run before any query, returning the text
        // "null", not a null reference.
        if("".equals(sSerialNo)||sSerialNo.length()==0){
            return "null";
        }
        if("".equals(sObjectType)||sObjectType.length()==0){
            return "null";
        }
        //定义查询备份记录的sql语句
        String queryDataBackup = " select * from data_backup where SerialNo = ?";

        // For ComCustomer the SerialNo parameter is matched against ObjectNo, and the same value
        // later keys the comcustomer status update.
        if("ComCustomer".equals(sObjectType)){//复核时回滚操作
            queryDataBackup = " select * from data_backup where ObjectNo = ? and ObjectType = ?";
        }
        //执行查询sql语句
        PreparedStatement queryStatement = Sqlca.getConnection().prepareStatement(queryDataBackup);
        queryStatement.setString(1, sSerialNo);
        if("ComCustomer".equals(sObjectType)){
            queryStatement.setString(2, sObjectType);
        }
        ResultSet rs = queryStatement.executeQuery();
        //判断查询是否有结果
        if (rs.next()) {
            //有结果
            //定以一个从Data_BackUp表中结果集中SQL语句的输入流
            Reader sqlStream = null;
            //定义一个字符串来保存SQL语句
            String sqlString;
            try {
                //通过列名获取SQL并获取输入流
                sqlStream = rs.getCharacterStream("SQLRECORD");
                //从输入流中读取出SQL字符串
                sqlString = this.getLargerString(sqlStream);
            } finally{
                // The reader is closed in finally so it is released even when reading fails; a
                // close error is only printed.
                if(sqlStream != null){
                    try {
                        //关闭输入流
                        sqlStream.close();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            //按分号拆分SQL语句
            String []arryResult = spiltConten(sqlString);
            // With auto-commit off, the replayed statements and the status update commit together,
            // or all roll back in the catch below.
            Sqlca.getConnection().setAutoCommit(false);
            try {
                for (int i =0;i<arryResult.length;i++){
                    String executeSql = arryResult[i];
                    System.out.println("回滚时执行的sql:::"+executeSql);
                    // Empty pieces, such as the one between two adjacent semicolons, are skipped.
                    if(!"".equals(executeSql)&&executeSql.length()!=0&&executeSql!=null){
                        Sqlca.executeSQL(executeSql);
                    }
                }
                if("ComCustomer".equals(sObjectType)){
                    String updateStatusSql = " update comcustomer set status = '8' where SerialNo = ?";
                    PreparedStatement updateStatement = Sqlca.getConnection().prepareStatement(updateStatusSql);
                    try {
                        updateStatement.setString(1, sSerialNo);
                        updateStatement.executeUpdate();
                    } finally {
                        updateStatement.close();
                    }
                }
                Sqlca.commit();
            } catch (Exception ee) {
                ee.printStackTrace();
                // On any failure the whole replay is undone and the query statement is closed
                // before returning "fail".
                Sqlca.rollback();
                //回滚时catch住异常跳出,将查询结果集的statement释放
                rs.getStatement().close();
                rs.close();
                return "fail";
            }
        }
        //将查询结果集的statement释放
        rs.getStatement().close();
        rs.close();
        return "Successful";
    }

    /**
     * 按分号拆分sql
     * @param content
     * @return
     */
    private String[] spiltConten(String content){
        // String.split drops trailing empty strings, so "A;B;" gives two statements, not three.
        String[] result = content.split(";");
        return result;
    }
    /**
     * Reads the whole stream into a char array that starts at 1,024,000 chars and grows by the
     * same amount whenever the next chunk of up to 1024 chars would overflow it. Example: after
     * 1,023,900 chars, a full 1024-char read needs 1,024,924, so the array becomes 2,048,000 and
     * the copied prefix stays intact.
     */
    public static String getLargerString(Reader reader) throws Exception {
        char []content = new char[1024000]  ;
        char []buffer = new char[1024];
        int len = 0;
        int off = 0;
        int contentLen = 1024000;
        //每次读一个buffer长度，如果遇到-1则为结束
        while((len=reader.read(buffer))!=-1){
            //如果外部变量需要扩容了
            if(off+len>contentLen){
                char []tmp = new char[contentLen+1024000];
                System.arraycopy(content,0,tmp,0,off);//复制已经获取的内容
                content = tmp;
                contentLen +=1024000;
            }
            System.arraycopy(buffer,0,content,off,len);
            off+=len;
        }
        return new String(content,0,off);
    }
}
