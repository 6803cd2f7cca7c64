/*
 * Records the result of a police identity check as one row of CCF_POLICECHECK_LOG, and writes text
 * content to a file on disk. insertLOG binds its arguments into a 25-column insert on the caller's
 * connection. It then commits, or on failure rolls back and prints the error. setFile creates the
 * target path's parent directory when it is missing, then overwrites the file with the given text.
 * run returns an empty string and does not use the transaction.
 */
package com.velvora.impl.szpab.ei;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CCFPoliceCheck extends Bizlet {
    /**
     * Returns an empty string and does nothing with Sqlca, so the logging and file methods below
     * must be called directly.
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception {
        return "";
    }

    /**
     * 写入日志表
     */
    public void insertLOG(Connection conn, String pkid, String customerNo, String customerName, String certID, String checkID, String detectionResult, String detectionStatus, String earlyWarning, String name, String vimID, String oldName, String sex, String ethnicity, String birthday, String address, String space, String education, String maritalstatus, String hometown, String borns, String suStatus, String inputUser) throws SQLException {
        // Starts as null so that the finally block can tell whether prepareStatement succeeded.
        PreparedStatement pstmt = null;
        try {
            // Parameters are bound in the order of the column list, not in the method's argument
            // order. address is bound tenth as ADDRESS. name and vimID become MATCHNAME and
            // MATCHID. ethnicity, education and maritalstatus go to NATION, EDU and MARRIAGE.
            pstmt = conn.prepareStatement(" insert into CCF_POLICECHECK_LOG(SERIALNO,CUSTOMERNO,CUSTOMERNAME,CERTID,CHECKTYPE,CHECKNO,RESULTINFO,DEALSTATUS,DEALED,ADDRESS,MATCHNAME,MATCHID,IMAGEDATA,OLDNAME,SEX,NATION,BIRTHDAY,SPACE,EDU,MARRIAGE,HOMETOWN,BORNS,SUSTATUS,INPUTNAME,INPUTDATE) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
            pstmt.setString(1, pkid);                                                //  1、	流水号
            // CUSTOMERNO stores the number with a "CCF" prefix, so customerNo "1001" is stored as
            // "CCF1001". A null customerNo becomes "CCFnull".
            pstmt.setString(2, new StringBuilder("CCF").append(customerNo).toString());                                         //  2、	客户编号
            pstmt.setString(3, customerName);                                        // 3、	客户姓名
            pstmt.setString(4, certID);                                              // 4、	证件号码
            // CHECKTYPE is always this fixed label for the thirteen-item check, whatever the
            // caller passes.
            pstmt.setString(5, "十三项信息");                                          // 5、 	筛查类型
            pstmt.setString(6, checkID);                                             // 6、	编号
            pstmt.setString(7, detectionResult);                                     // 7、	结果信息
            pstmt.setString(8, detectionStatus);                                     // 8、	处理状态
            pstmt.setString(9, earlyWarning);                                        // 9、	处理结果
            pstmt.setString(10, address);                                            // 10、地址
            pstmt.setString(11, name);                                               // 11、比对姓名
            pstmt.setString(12, vimID);                                              // 12、比对身份证件号
            // IMAGEDATA is stored as an empty string, so no image is written.
            pstmt.setString(13, "");                                                 // 13、图片
            pstmt.setString(14, oldName);                                            // 14、曾用名
            pstmt.setString(15, sex);                                                // 15、性别
            pstmt.setString(16, ethnicity);                                          // 16、民族
            pstmt.setString(17, birthday);                                           // 17、出生日期
            pstmt.setString(18, space);                                              // 18、SPACE
            pstmt.setString(19, education);                                          // 19、学历
            pstmt.setString(20, maritalstatus);                                      // 20、婚姻
            pstmt.setString(21, hometown);                                           // 21、籍贯
            pstmt.setString(22, borns);                                              // 22、BORNS
            pstmt.setString(23, suStatus);                                           // 23、SUSTATUS
            pstmt.setString(24, inputUser);                                          // 24、录入人员
            // INPUTDATE is stored as text: the current date formatted by DateTools with "/" as the
            // separator.
            pstmt.setString(25, DateTools.getCurDateFormat("/"));                    // 25、录入日期
            pstmt.executeUpdate();
            pstmt.close();
            // Commits the whole connection, so any other uncommitted work the caller did on conn
            // is committed together with this row.
            conn.commit();
            System.out.println("---------------------success:ccf_policecheck_log查询记录成功------------------");
        } catch (Exception e) {
            // Any failure is rolled back and only printed, so callers see no exception for a
            // failed insert. Only an error from the rollback or from the final close reaches them.
            conn.rollback();
            e.printStackTrace();
        } finally {
            // Runs after the explicit close as well. Closing a JDBC statement that is already
            // closed has no effect.
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * @param path     文件路径
     * @param fileName fileName 文件名
     * @param txt      txt  文本内容
     * @throws IOException
     * @DESC 写入文件
     */
    public void setFile(String path, String fileName, String txt) throws IOException {
        // 1.定义文件保存的路径
        String path2 = new File(path).getParent();
        // The directory is taken from path itself; for example, "/nas/a/b.txt" gives "/nas/a". A
        // path with no parent makes getParent return null, and new File then throws
        // NullPointerException.
        File file = new File(path2);
        // 2.如果路径不存在创建保存路径
        if (!file.exists()) {
            // The result of mkdirs is not checked. If creating the directory fails, opening the
            // FileOutputStream below raises FileNotFoundException.
            file.mkdirs();
        }
        // 3.声明文件输出流
        BufferedWriter fos = null;
        try {
            // 4.往指定的文件中写入指定的内容
            fos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
            fos.write(txt); // 将报文内容写入文件
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // Only a missing or unopenable path is caught and logged here. Other IOExceptions from
            // write or flush propagate to the caller.
            e.printStackTrace();
            System.out.println(new StringBuilder("不存在此NAS路径【'").append(path).append("'】").toString());
        }
    }
}
