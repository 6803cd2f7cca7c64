/*
 * Loads a channel blacklist spreadsheet into CUSTOMER_XIAOXIAO as rows with CustomerType 6 and
 * Status1 1, all in one transaction. Analysis chooses the black-list reader by file extension. For
 * each row it blanks null cells, calls IsEmpty for the required columns and IsAcEmpty to refuse a
 * channel code already held by an active type-6 row. It then maps labels to codes, resolves the
 * registration organisation name to its orgid and inserts. An exception on any row rolls back
 * every row of the file.
 */
package com.seldetia.dspc.Excel;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 程序名称:com.seldetia.dspc.Excel.BlackChannelAnalysis
 *[ 渠道黑名单数据解析入库校验 ]
 */
public class BlackChannelAnalysis {

    //解析
    public void Analysis(String rootFilePath,Transaction tx1,String userId,String orgid)throws Exception{
        Map list;
        ExcelAnalysisTool tool= new ExcelAnalysisTool();
        List json = null;
        String channelCode = "";//渠道编码
        String channelCategory = "";//渠道分类
        String channelName = "";//渠道名称
        String fictitiousPerson = "";//法人
        String certType = "";//证件类型
        String certId = "";//证件号码
        String workAddress= "";//工作地址
        String orgName = "";//登记机构
        String attributeValue = "";//属性
        String stopBeginDate = "";//停止进件起始时间
        String stopEndDate = "";//停止进件结束时间
        String fileType = rootFilePath.substring(rootFilePath.lastIndexOf(".")+1,rootFilePath.length());
        System.out.println("----------获取后缀名 -------------="+fileType);

        //1，读取excel
        if("xls".equals(fileType)){
            json=tool.blackReadExcel2003(rootFilePath, false);
        }else if("xlsx".equals(fileType)){
            json=tool.blackReadExcel2007To2013(rootFilePath, false);
        }

        //2，判断不能为空
        //字段顺序
        //    渠道编码, 渠道分类, 渠道名称, 法人, 证件类型, 证件号码, 登记机构, 工作地址, 属性, 停止进件起始时间, 停止进件结束时间
        String sqlCL = "";
        try {
            tx1.conn.setAutoCommit(false);
            // Auto-commit is off for the loop, so each insert waits for the commit below or is
            // undone by the rollback.
            for(Iterator localIterator = json.iterator();localIterator.hasNext();){
                list = (Map) localIterator.next();
                String SERIALNO = DBFunction.getSerialNo("CUSTOMER_XIAOXIAO","SerialNo",tx1);
                channelCode = (String) list.get(0);
                channelCategory = (String) list.get(1);
                channelName = (String) list.get(2);
                fictitiousPerson = (String) list.get(3);
                certType = (String) list.get(4);
                certId = (String) list.get(5);
                // Columns 6 and 7 are read out of order on purpose: per the field order above,
                // column 6 is the registration organisation and column 7 the work address.
                workAddress = (String) list.get(7);
                orgName = (String) list.get(6);
                attributeValue= (String) list.get(8);
                stopBeginDate  = (String) list.get(9);
                stopEndDate = (String) list.get(10);

                // Blanking nulls lets the equals calls on channelCategory further down run without
                // a NullPointerException.
                if(channelCode==null){channelCode="";}
                if(channelCategory==null){channelCategory="";}
                if(channelName ==null){channelName ="";}
                if(fictitiousPerson==null){fictitiousPerson="";}
                if(certType ==null){certType ="";}
                if(certId   ==null){certId   ="";}
                if(workAddress ==null){workAddress ="";}
                if(orgName  ==null){orgName  ="";}
                if(attributeValue==null){attributeValue="";}
                if(stopBeginDate   ==null){stopBeginDate   ="";}
                if(stopEndDate   ==null){stopEndDate   ="";}
                // Only channel code, category, name, attribute and the two stop dates are
                // required; legal person, certificate and organisation may be blank, and the two
                // dates are not compared with each other.
                IsEmpty(channelCode,channelCategory,channelName,attributeValue,stopBeginDate,stopEndDate);
                // Runs on the same connection as the earlier inserts in this loop, so a channel
                // code repeated later in the same file is also found and fails the whole upload.
                IsAcEmpty(tx1,channelCode);

                //内容替换
                if("组织机构代码证".equals(certType)){
                    certType = "Ent01";
                }else if("营业执照".equals(certType)){
                    certType = "Ent02";
                }else if("其他企业证件".equals(certType)){
                    certType = "Ent03";
                }else if("身份证".equals(certType)){
                    certType = "Ind01";
                }
                //机构编码
                String orgId = DataConvert.toString(queryString(tx1,"select  orgid from org_info where  orgname=?",orgName));
                // Attribute and category labels outside the listed ones are stored as entered.
                if("拒绝".equals(attributeValue)){
                    attributeValue = "010";
                }else if("警示".equals(attributeValue)){
                    attributeValue = "020";
                }
                if(channelCategory.equals("合作渠道")){
                    channelCategory = "1";
                    }else if(channelCategory.equals("其他渠道-公司")) {
                        channelCategory = "2";
                    }else if(channelCategory.equals("其他渠道-个人")) {
                        channelCategory = "3";
                    }
                // CustomerType '6' and Status1 '1' are literals, which leaves fourteen
                // placeholders filled in order by the fourteen values below; the channel name goes
                // into CorpName and BEGINDATE gets today's date.
                sqlCL="insert into  CUSTOMER_XIAOXIAO (AttributeVal,CustomerType,CertId,StopBeginDate,CorpName,WorkCorPadd,InputUserID,SerialNo,CertType,Status1,ChannelCode,InputOrgID,StopEndDate,FictitiousPerson,Channelclassification,BEGINDATE)" +
                        " values   (?,'"+"6"+"',?,?,?,?,?,?,?,'"+"1"+"',?,?,?,?,?,?)";
                executeUpdate(tx1,sqlCL,attributeValue,certId,stopBeginDate,channelName,workAddress,userId,SERIALNO,certType,channelCode,orgId,stopEndDate,fictitiousPerson,channelCategory,StringFunction.getToday());
            }
            // Commits only after every row has been checked and inserted.
            tx1.conn.commit();
        } catch (Exception e) {
            // Rolls back all rows of this call and rethrows with just the message text.
            tx1.conn.rollback();
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }

    }

    /**
     * Throws when an active type-6 row already carries this channel code, and appends the code it
     * found; a null or blank lookup result lets the row through.
     */
    private void IsAcEmpty(Transaction tx, String channelCode) throws Exception {
        String sql="select ChannelCode from CUSTOMER_XIAOXIAO where ChannelCode=? and Status1=1 and customertype='6'";
        String scsfBut = queryString(tx,sql,channelCode);
        if(!""    .equals(scsfBut)&& scsfBut!=null){
            throw new Exception("上传的Excel文件中渠道编码已存在,请检查核对！"+scsfBut);
        }
    }

    //判断系统非空
    public void IsEmpty(String channelCode,String channelCategory,String channelName,String attributeValue,String stopBeginDate,String stopEndDate
    ) throws Exception {
        // Tests code, category, name, attribute, start date and end date in that order, and throws
        // on the first empty one; the innermost branch is empty because passing needs no further
        // action.
        if(!""      .equals(channelCode)&&channelCode!=null){
            if(!""    .equals(channelCategory)&&channelCategory!=null){
                if(!""     .equals(channelName)&&channelName !=null){
                    if(!""  .equals(attributeValue)&&attributeValue!=null){
                            if(!"".equals(stopBeginDate)&&stopBeginDate!=null){
                                if(!"".equals(stopEndDate)&&stopEndDate!=null){

                                }else{
                                    throw new Exception("上传的Excel文件中存在停止进件结束时间为空,请检查核对！");
                                }
                            }else{
                                throw new Exception("上传的Excel文件中存在停止进件起始时间为空,请检查核对！");
                            }

                    }else{
                        throw new Exception("上传的Excel文件中存在属性为空,请检查核对！");
                    }
                }else{
                    throw new Exception("上传的Excel文件中存在渠道名称为空,请检查核对！");
                }
            }else{
                throw new Exception("上传的Excel文件中存在渠道分类为空,请检查核对！");
            }
        }else{
            throw new Exception("上传的Excel文件中存在渠道编码为空,请检查核对！");
        }

    }

    //执行带参数的更新语句
    private static void executeUpdate(Transaction tx,String sql,String... params) throws Exception{
        // Binds each parameter as a string from index 1, and closes the statement in finally
        // whether or not the update throws.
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

    //执行带参数的查询，返回第一行第一列
    private static String queryString(Transaction tx,String sql,String... params) throws Exception{
        PreparedStatement ps = tx.conn.prepareStatement(sql);
        try {
            for(int i=0;i<params.length;i++){
                ps.setString(i+1,params[i]);
            }
            ResultSet rs = ps.executeQuery();
            try {
                // Returns the first column of the first row, or null when nothing matches;
                // IsAcEmpty relies on that null.
                return rs.next()?rs.getString(1):null;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

}
