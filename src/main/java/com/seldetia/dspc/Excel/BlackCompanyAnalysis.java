/*
 * Loads a company blacklist spreadsheet into CUSTOMER_XIAOXIAO as rows with CustomerType 4 and
 * Status1 1, in one transaction. Analysis reads each row and blanks null cells. It requires
 * company name, fraud type and denial reason through IsEmpty, maps their labels to codes and
 * inserts through executeUpdate. A failing row rolls back the whole file.
 */
package com.seldetia.dspc.Excel;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 程序名称:com.seldetia.dspc.Excel.BlackCompanyAnalysis
 *[ 单位黑名单数据解析入库校验 ]
 */
public class BlackCompanyAnalysis {

    //解析
    public void Analysis(String rootFilePath,Transaction tx1,String userId,String orgid)throws Exception{
        Map list;
        ExcelAnalysisTool tool= new ExcelAnalysisTool();
        List json = null;
        String corpName = "";//工作单位名称
        String telAreaCode = "";//工作单位电话区号
        String telNo = "";//工作单位电话
        String workAddress = "";//工作单位地址
        String fraudType = "";//欺诈性质
        String denyReason = "";//否决原因
        String fileType = rootFilePath.substring(rootFilePath.lastIndexOf(".")+1,rootFilePath.length());
        System.out.println("----------获取后缀名 -------------="+fileType);

        //1，读取excel
        if("xls".equals(fileType)){
            // Uses the same black-list readers as the channel import; cells 0 to 5 hold the six
            // fields in the order listed below.
            json=tool.blackReadExcel2003(rootFilePath, false);
        }else if("xlsx".equals(fileType)){
            json=tool.blackReadExcel2007To2013(rootFilePath, false);
        }

        //2，判断不能为空
        //字段顺序
        //  工作单位名称,工作单位电话区号,工作单位电话,工作单位地址,欺诈性质,否决原因
        String sqlCom = "";
        try {
            tx1.conn.setAutoCommit(false);
            for(Iterator localIterator = json.iterator();localIterator.hasNext();){
                list = (Map) localIterator.next();
                String SERIALNO = DBFunction.getSerialNo("CUSTOMER_XIAOXIAO","SerialNo",tx1);
                corpName = (String) list.get(0);
                telAreaCode = (String) list.get(1);
                telNo = (String) list.get(2);
                workAddress = (String) list.get(3);
                fraudType = (String) list.get(4);
                denyReason = (String) list.get(5);

                // The serial number is also blanked when null, so SERIALNO is never bound as null.
                if(SERIALNO==null){SERIALNO="";}
                if(corpName==null){corpName="";}
                if(telAreaCode ==null){telAreaCode ="";}
                if(telNo==null){telNo="";}
                if(workAddress ==null){workAddress ="";}
                if(fraudType   ==null){fraudType   ="";}
                if(denyReason   ==null){denyReason   ="";}
                // Phone area code, phone and address are optional; only the three fields passed
                // here must be non-empty.
                IsEmpty(corpName,fraudType,denyReason,tx1);

                //内容替换
                if("确认".equals(fraudType)){
                    fraudType = "1";
                }else if("疑似".equals(fraudType)){
                    fraudType = "2";
                }
                if("政策禁入".equals(denyReason)){
                    denyReason = "01";
                }else if("贷款黑中介".equals(denyReason)){
                    denyReason = "02";
                }
                // CUSTOMERTYPE '4' and STATUS1 '1' are literals, which leaves nine placeholders
                // filled in order by the nine values below, BEGINDATE taking today's date.
                sqlCom="insert into CUSTOMER_XIAOXIAO (SERIALNO,WORKCORPNAME,WORKTELAREACODE,WORKTELNO,WORKCORPADD,FRAUDTYPE,DENYREASON,INPUTUSERID,BEGINDATE,STATUS1,CUSTOMERTYPE)" +
                        " values (?, ?, ?, ?, ?, ?, ?, ?, ?, '1','"+"4"+"')";
                executeUpdate(tx1,sqlCom,SERIALNO,corpName,telAreaCode,telNo,workAddress,fraudType,denyReason,userId,StringFunction.getToday());
            }
            tx1.conn.commit();
        } catch (Exception e) {
            // Undoes every row inserted so far and rethrows with only the message text.
            tx1.conn.rollback();
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

    }


    //判断系统非空
    public void IsEmpty(String corpName,String fraudType,String denyReason,Transaction tx) throws Exception {
        // Checks company name, then fraud type, then denial reason, and throws on the first one
        // that is empty; the tx parameter is not used in the check.
        if(!""      .equals(corpName)&&corpName!=null){
            if(!""    .equals(fraudType)&&fraudType!=null){
                if(!""     .equals(denyReason)&&denyReason !=null){
                }else{
                    throw new Exception("上传的Excel文件中存在否决原因为空,请检查核对！");
                }
            }else{
                throw new Exception("上传的Excel文件中存在欺诈性质为空,请检查核对！");
            }
        }else{
            throw new Exception("上传的Excel文件中存在客户姓名为空,请检查核对！");
        }

    }

    //执行带参数的更新语句
    private static void executeUpdate(Transaction tx,String sql,String... params) throws Exception{
        PreparedStatement ps = tx.conn.prepareStatement(sql);
        try {
            for(int i=0;i<params.length;i++){
                ps.setString(i+1,params[i]);
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }


}
