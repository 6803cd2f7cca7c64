/*
 * Builds and uploads the management-fee collection batch files for the accounting date. It selects
 * unpaid installments on one fixed line that have a positive remaining amount and no pending
 * deduct record. For each one it queues a managefee_deduct_record insert and appends a
 * pipe-delimited detail line. Every 99999 records it writes a .txt file with a count header plus
 * an empty .ok file, uploads both over SFTP, inserts a batch record, commits, and advances the
 * batch name. The remainder is handled the same way at the end, but it is uploaded only when
 * non-empty. On any exception it rolls back, closes resources, sends notifications and returns 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 华兴银行管理费代收批次和明细文件的生成。
 * 笔数控制在99999条以内，每生成99999笔就要生成和上传一次文件。
 */
public class HXManageFeeSend extends CommonExecuteUnit {
    /* ---------------------------------------------------
    主方法
     --------------------------------------------------- */
    public int execute(){
        // The statements and result sets are declared outside the try so the catch block can close
        // whichever of them were opened.
        PreparedStatement ps = null,psC = null;
        PreparedStatement psBms=null ,psBm = null;
        String sFileContent  = "";
        ResultSet rs = null;//读取合同
        ResultSet rsN = null ; //读取批次
        ResultSet rs2 = null;//读取计数器
        try{

            String sResult = super.init();
            // A skip returns 1 before any configuration is read or any data is touched.
            if(sResult.equalsIgnoreCase("skip")){
                return 1;
            }
            logger.info("开始生成华兴银行代收管理费文件......");
            //华兴FTP参数配置
            String sFTPIP = DataConvert.toString(KeyTools.getProperty("HXSFTPIP")); 
            int nPort = DataConvert.toInt(KeyTools.getProperty("HXPort"));
            String sSftpPath = DataConvert.toString(KeyTools.getProperty("HXUploadFilePath")); //华兴上传文件的路径
            String sUserName = DataConvert.toString(KeyTools.getProperty("HXSFTPUserID")); 
            String sPassword = DataConvert.toString(KeyTools.getProperty("HXSFTPPassword").trim()); 
            String sUpFolder = DataConvert.toString(KeyTools.getProperty("HXFileSavePath"));
            //文件保存路径中的{$CurrentDate}替换为账务日期
            sUpFolder = sUpFolder.replace("{$CurrentDate}", deductDate.replaceAll("/", ""));
            //资金账号
            String sFundsAcc = DataConvert.toString(KeyTools.getProperty("HXFundsAcc")) ;
            //批次号及明细参数
            String sBatchNum = "";
            String sFilename = "";
            int nCount = 0;
            String sql = "";
            // With auto-commit off, the deduct records of one file and its batch record are
            // committed together only after that file is uploaded.
            connection.setAutoCommit(false);
            //根据传入的账务日期进行判断，若该账务日期没有批次记录，则batchfilename = ''，
            //否则获取MAX(batchfilename)
            sql = "select max(batchfilename) as batchfilename from ManageFee_Batch_Record where inputdate = ?";
            psC = connection.prepareStatement(sql);
            psC.setString(1, deductDate);
            rsN = psC.executeQuery();
            // max() yields a single row, so sBatchNum holds the day's largest batch file name.
            while(rsN.next()){
                sBatchNum = DataConvert.toString(rsN.getString("batchfilename"));
            }
            rsN.close();
            psC.close();
            // The first batch of a day uses serial 1 directly. For example, a date yyyy/MM/dd
            // gives DK_yyyyMMdd_0000000001, and no increment is applied.
            if ("".equals(sBatchNum)){//没有批次记录则从第一个批次开始
                sFilename = "DK_"+deductDate.replaceAll("/", "")+"_0000000001" ;
                sBatchNum = sFilename;
            }else { //已有批次记录则在最大批次文件名的流水号上加1
                // An existing date advances the sequence of its largest batch file name.
                int nNextNum = DataConvert.toInt(sBatchNum.split("_")[2])+1;
                // The new serial replaces as many trailing characters as it has digits. For
                // example, 0000000009 gives 10, which replaces "09" to form 0000000010; 0000000099
                // gives 100, which replaces "099".
                sFilename = sBatchNum.substring(0,sBatchNum.length()-String.valueOf(nNextNum).length())+nNextNum; //获取批次文件名
            }
            //批次明细文件参数
            String sFileContentDetail = "";
            String sFundsaccOfSourceaccNo = "";
            String sSterm = "";
            String sPartnerName = "";
            String sPutOutNo = "";
            String sCustomerName = "";
            String sDeductAccNo = "";
            String sContractSerialNo = "";
            // count(*) always returns one row, so each installment overwrites this flag before it
            // is tested.
            int nIsDowith = 0;
            double dPayAmount = 0;
            String sCodeNo = "";

            sCodeNo = "";
            //附加的筛选条件取自代码表
            String sAtt = "" ;
            // attribute1 is appended verbatim to the installment query's WHERE clause. If several
            // rows exist, the last one read wins.
            String sSql = "select attribute1 from Code_library where codeno='HXDeductManageFee'";
            rsN = connection.createStatement().executeQuery(sSql);
            while(rsN.next()){
                sAtt = DataConvert.toString(rsN.getString("attribute1"));
            }
            rsN.getStatement().close();
            sCodeNo = sAtt;
            // The amount due is payamount1 minus actualpayamount1. Ordering by putoutno and sterm
            // keeps each loan's installments together and in term order.
            sql = " select bp.serialno, "
                    +" ls.sterm, "
                    +" (ls.payamount1-ls.actualpayamount1) as payamount1, "
                    +" bp.customername, "
                    +" bp.deductaccno, "
                    +" bp.contractserialno, "
                    +" bp.partnername "
                    +" from loanback_status ls, business_putout bp, loan_balance lb "
                    +" where ls.paydate <="+"'"+deductDate+"'"
                    +" and ls.payoffflag = '0' "
                    +" and bp.serialno = ls.putoutno "
                    +" and lb.putoutno = bp.serialno "
                    +" and lb.commonflag is null "
                    +" and lb.loanstatus in('0','1') "
                    +" and bp.lineid = 'RL20141128000002' "
                    + sCodeNo
                    +" order by ls.putoutno, ls.sterm";
            System.out.println(sql);
            ps = this.connection.prepareStatement(sql);

            // psC is reused here after the batch-name query closed it. It counts the pending ('0')
            // deduct records for one loan and term.
            psC = connection.prepareStatement("select count(*) as flag from managefee_deduct_record where putoutno = ? and sterm = ? and isdowith = '0' ");
            psBms=this.connection.prepareStatement("insert into managefee_deduct_record (serialno,deductno,customername,requester,"
                    + "fundsacc,agreementno,codename,businesssum,sterm,putoutno,batchfile, "
                    + "isdowith,partnername,lineid,inputdate) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // okfileexists and filedescribe are fixed. The parameters are the serial, file name
            // without extension, batchexcute, record count and input date.
            psBm = this.connection.prepareStatement("insert into managefee_batch_record (batchserialno,batchfilename,okfileexists,batchexcute, "
                    + "batchnum,filedescribe,inputdate) values (?,?,'1',?,?,'华兴管理费代收批次文件',?)");
            //获取合同编号,记录待处理未还款期数
            rs = ps.executeQuery();

            while(rs.next()){
                sPutOutNo = DataConvert.toString(rs.getString("serialno")); //合同编号
                sSterm = DataConvert.toString(rs.getString("sterm")); //期数
                dPayAmount = DataConvert.toDouble(rs.getString("payamount1")); //应还金额
                sCustomerName = DataConvert.toString(rs.getString("customername")); //客户名
                sDeductAccNo = DataConvert.toString(rs.getString("deductaccno")); //代扣卡
                sContractSerialNo = DataConvert.toString(rs.getString("contractserialno")); //借款合同编号
                sPartnerName = DataConvert.toString(rs.getString("partnername")); //合作商
                //应还金额大于0时生成文件
                if(dPayAmount <= 0) continue ;
                //检查该期是否已有未处理的代扣记录
                psC.setString(1, sPutOutNo);
                psC.setString(2, sSterm);
                rs2 = psC.executeQuery();
                while(rs2.next()){
                    nIsDowith = DataConvert.toInt(rs2.getString("flag"));
                }
                rs2.close();
                // Only installments with no pending deduct record proceed, so a rerun does not
                // list the same term twice while its earlier record is still '0'.
                if (nIsDowith <= 0){
                    nCount++ ;
                    System.out.println("华兴代扣管理费笔数:"+nCount);
                    //生成文件内容
                    //添加记录到管理费代扣记录表中
                    String sNo = DBFunction.getSerialNo("MANAGEFEE_DEDUCT_RECORD", "SERIALNO", "RL", null);
                    psBms.setString(1, sNo); //流水号
                    psBms.setString(2, sDeductAccNo); //代扣卡
                    psBms.setString(3, sCustomerName); //用户名
                    psBms.setString(4, "示例缴费单位"); //缴费单位名称
                    psBms.setString(5, sFundsAcc); //资金账号
                    psBms.setString(6, sContractSerialNo); //合同编号
                    psBms.setString(7, "DSJRDK"); //缴费类型
                    psBms.setDouble(8, dPayAmount); //缴费金额
                    psBms.setString(9, sSterm); //备注(期数)
                    psBms.setString(10, sPutOutNo); //借据号
                    // The deduct record stores the file name with .txt, while the batch record
                    // stores it without the extension.
                    psBms.setString(11, sFilename+".txt"); //批次号
                    // New records are written as pending ('0'), which is the state the psC count
                    // looks for.
                    psBms.setString(12, "0");
                    psBms.setString(13, sPartnerName);
                    psBms.setString(14, "RL20141128000002");
                    psBms.setString(15, deductDate);
                    psBms.addBatch();
                    //流水号|代扣卡|用户名|缴费单位|资金账号|合同编号|缴费类型|金额|期数
                    sFileContentDetail= sFileContentDetail+sNo+"|"+sDeductAccNo+"|"+sCustomerName+"|示例缴费单位|"
                            + sFundsAcc+"|"+sContractSerialNo+"|DSJRDK" + "|" + dPayAmount + "|" + sSterm + "\n" ;

                    //生成文件
                    if ( nCount == 99999){
                        //生成文件及ok
                        System.out.println("华兴代扣管理费笔数分割:"+nCount);
                        // The queued inserts run before the file is written, but they stay
                        // uncommitted until the commit after the upload.
                        psBms.executeBatch();
                        // The first line of the file is the record count; a full chunk is 99999
                        // followed by 99999 detail lines.
                        String sUpSum = nCount + "\n";
                        sFileContent = sUpSum + sFileContentDetail;
                        File folder = new File(sUpFolder);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }		//使用linux系统增加
                        // chmod removes group and other permissions from the folder tree; the
                        // process is started but not waited for.
                        Runtime.getRuntime().exec("chmod -R go-rwx "+sUpFolder);
                        FileOutputStream osRecord = new FileOutputStream(sUpFolder + sFilename+".txt");
                        osRecord.write(sFileContent.getBytes());
                        osRecord.flush();
                        osRecord.close();
                        // The empty .ok file is uploaded after the data file.
                        FileOutputStream osRecordForOK = new FileOutputStream(sUpFolder + sFilename+".ok");
                        osRecordForOK.close();
                        SftpUtil util = new SftpUtil();
                        ChannelSftp sftp = util.connect(sFTPIP, nPort,sUserName, sPassword, "");
                        //上传数据文件
                        util.uploadFile(sSftpPath, sUpFolder + sFilename+".txt", sFilename+".txt", "/", sftp);
                        //上传ok文件
                        util.uploadFile(sSftpPath, sUpFolder + sFilename+".ok", sFilename+".ok", "/", sftp);
                        util.disconnect(sftp);
                        psBm.setString(1, DBFunction.getSerialNo("MANAGEFEE_BATCH_RECORD", "BATCHSERIALNO", "RL", null));
                        psBm.setString(2, sFilename);
                        // Uploaded batches are recorded with batchexcute '0'.
                        psBm.setString(3, "0");
                        psBm.setInt(4, nCount);
                        psBm.setString(5, deductDate);
                        psBm.execute();
                        // Committing after the upload means an upload or insert failure rolls back
                        // only this chunk; chunks committed earlier remain.
                        connection.commit();
                        //数据库提交后重置nCount，继续下一次循环
                        nCount = 0 ;
                        sFileContentDetail = "";
                        //批次号流水部分加1
                        String sNow =sFilename ;
                        // The next file name uses the same trailing-serial increment as the
                        // initial name.
                        int num = DataConvert.toInt(sNow.split("_")[2])+1; //取流水号序列号
                        int lenth = String.valueOf(num).length(); //流水号长度 十位就是2
                        sFilename = sNow.substring(0,sNow.length()-lenth)+num;
                    }
                }
            }
            //生成最后的数据文件及批次记录
            psBms.executeBatch(); //将最后一部分数据生成文件
            System.out.println("1.华兴代扣管理费最终写入文件的笔数:"+nCount);
            // With no remaining rows the content is just "0\n".
            String sUpSum = nCount + "\n";
            sFileContent = sUpSum + sFileContentDetail;
            System.out.println("华兴代扣管理费最终写入文件的数据长度:"+sFileContent.length());
            System.out.println("2.华兴代扣管理费最终写入文件的笔数:"+nCount);
            File folderc = new File(sUpFolder);
            if (!folderc.exists()) {
                folderc.mkdirs();
            }		//使用linux系统增加
            Runtime.getRuntime().exec("chmod -R go-rwx "+sUpFolder);
            System.out.println("3.华兴代扣管理费最终写入文件的笔数:"+nCount);
            // The data file and .ok file are written locally even when the final count is 0.
            FileOutputStream osRecord = new FileOutputStream(sUpFolder + sFilename+".txt");
            osRecord.write(sFileContent.getBytes());
            osRecord.flush();
            osRecord.close();
            System.out.println("4.华兴代扣管理费最终写入文件的笔数:"+nCount);
            FileOutputStream osRecordForOK = new FileOutputStream(sUpFolder + sFilename+".ok");
            osRecordForOK.close();
            System.out.println("5.华兴代扣管理费最终写入文件的笔数:"+nCount);
            // When the total is an exact multiple of 99999, the final chunk is 0, so this branch
            // is skipped. The else branch then records the already-advanced name.
            if (nCount>0){
                System.out.println("华兴代扣管理费进入正题:"+nCount);
                SftpUtil util = new SftpUtil();
                ChannelSftp sftp = util.connect(sFTPIP, nPort,sUserName, sPassword, "/");
                //上传数据文件
                util.uploadFile(sSftpPath, sUpFolder + sFilename+".txt", sFilename+".txt", "/", sftp);
                //上传ok文件
                util.uploadFile(sSftpPath, sUpFolder + sFilename+".ok", sFilename+".ok", "/", sftp);
                util.disconnect(sftp);
                psBm.setString(1, DBFunction.getSerialNo("MANAGEFEE_BATCH_RECORD", "BATCHSERIALNO", "RL", null));
                psBm.setString(2, sFilename);
                psBm.setString(3, "0");
                psBm.setInt(4, nCount);
                psBm.setString(5, deductDate);
                psBm.execute();
                connection.commit();
                if (rs != null)   rs.close();
                if (ps != null)   ps.close();
                if (psC != null)   psC.close();
                if (psBms != null) psBms.close();
                if (psBm != null)  psBm.close();
            }else{
                // An empty final batch is still recorded, with batchexcute "" and count 0, so that
                // name counts toward the next max(batchfilename).
                psBm.setString(1, DBFunction.getSerialNo("MANAGEFEE_BATCH_RECORD", "BATCHSERIALNO", "RL", null));
                psBm.setString(2, sFilename);
                psBm.setString(3, "");
                psBm.setInt(4, nCount);
                psBm.setString(5, deductDate);
                psBm.execute();
                connection.commit();
                if (rs != null)   rs.close();
                if (ps != null)   ps.close();
                if (psC != null)   psC.close();
                if (psBms != null) psBms.close();
                if (psBm != null)  psBm.close();
            }

            //设置提交模式
            connection.setAutoCommit(true);
            logger.info("生成华兴银行代收管理费文件完成！");
            unitStatus = 1;
            clearResource();
            return unitStatus;
        }catch(Exception e){
            //异常时回滚并释放资源
            try {
                // The rollback undoes only work since the last chunk commit; files already
                // uploaded are not withdrawn.
                connection.rollback();
                connection.setAutoCommit(true);
                if(rs != null) rs.close();
                if(rsN != null) rsN.close();
                if(rs2 != null)rs2.close();
                if(ps != null)  ps.close();
                if(psC != null)  psC.close();
                if(psBms != null) psBms.close();
                if(psBm != null) psBm.close();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            try {
                // Notification failures are only printed, so the unit still returns status 2.
                sendMail(deductDate,getName()+"【"+getDescribe()+"】", e.getMessage());
                sendMasage();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            logger.error(e);
            e.printStackTrace();
            unitStatus = 2;
            clearResource();
            return unitStatus;
        }
    }
}
