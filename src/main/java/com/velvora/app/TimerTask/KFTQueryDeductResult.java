/*
 * Settles KFT withholding records that are still in progress. runOP reads the current deduction
 * date, initialises the KFT gateway client from a fixed properties file and passes the connection
 * to queryDeductResult, which scans third_deduct rows with deductflag 2, 3 or 4 on channel KFT.
 * For each row, a Baffle entry in code_library keyed by its serial number decides the outcome when
 * one exists; otherwise a trade-record query built by queryTradeRecord decides it. Success splits
 * the amount onto the loan through UMSplitTools according to the deduct mode and sets the flag to
 * 1, failure sets it to 0, and any other outcome leaves the row pending. When no pending row is
 * left for the same loan and term, OfterCalcLastDayFine calculates the day's penalty; each row
 * commits or rolls back alone.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.Deal.OfterCalcLastDayFine;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.UMSplitTools;
import com.velvora.app.datax.gci.deductacc.CreateKFTService;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.lycheepay.gateway.client.GatewayClientException;
import com.lycheepay.gateway.client.KftService;
import com.lycheepay.gateway.client.dto.QueryTradeRecordDTO;
import com.lycheepay.gateway.client.dto.QueryTradeRecordResultDTO;
import com.lycheepay.gateway.client.dto.TradeRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * runOP must run before queryTradeRecord, because it sets the service and sDebitDate fields that
 * the other methods read.
 */
public class KFTQueryDeductResult extends TimeO {
    private KftService service ;
    /**
     * Holds the curdeductdate of the last PLOAN_SETUP row read, and stays empty when the table has
     * no rows. It is used as the repayment and penalty date.
     */
    private String sDebitDate = "";
    public String runOP(Connection conn) throws Exception{
        System.out.println("快付通处理中扣款最终态结果查询开始：...........................");
        try{
            // The client is built from this properties file and released by destory after
            // queryDeductResult returns.
            CreateKFTService.init("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties");
            Statement    statement = null;
            ResultSet rs1 = null; 
                statement = conn.createStatement();
                rs1 = statement.executeQuery("select curdeductdate from PLOAN_SETUP");
                
                while (rs1.next()) { 
                    sDebitDate = rs1.getString("curdeductdate"); 
                    } 
                    if(rs1!=null){
                        rs1.close();
                    }
            // Auto-commit is switched off so that each third_deduct row can be committed or rolled
            // back on its own.
            conn.setAutoCommit(false);
                service = CreateKFTService.getService();
                queryDeductResult(conn,CreateKFTService.getProperty());
                CreateKFTService.destory();
        }catch(RuntimeException e){
            e.printStackTrace();
        }
        System.out.println("快付通处理中扣款最终态结果查询结束：...........................");
        return null;
    }
    //查询代扣交易结果
    public  void queryDeductResult(Connection conn,Properties    property) throws Exception{
        
        OCIConfig.initEsbFlag(conn);
        SystemConfig.loadSystemConfig(true, conn); 
        Statement statement=null;
        ResultSet rs = null;
        //声明变量
        String serialno = "";   //流水号
        String putoutno = ""; //借据号
        String businessdate=""; //发放日期
        String term ="";  //期次
        String partnername = ""; //合作伙伴标识
        String institutionNo = "";
        String gateway = "";//代扣模式
        double atm = 0.00;
        String orgID="";   //机构号
        String baffle ="";
        int BaffleExist = 0;
        String baffleType = "";
        
        statement = conn.createStatement();
        //扫描表第三方代扣信息表
        rs = statement.executeQuery("select td.serialno,td.putoutno,td.businessdate,td.sterm,td.partnername,td.atm,td.orgid from third_deduct td where td.deductflag in('2','3','4') and td.deduct_channel = 'KFT'");
        
        while (rs.next()) {
            try {
                serialno = DataConvert.toString(rs.getString("serialno"));
                putoutno =DataConvert.toString(rs.getString("putoutno"));
                businessdate = DataConvert.toString(rs.getString("businessdate"));
                term = DataConvert.toString(rs.getString("sterm"));
                partnername = DataConvert.toString(rs.getString("partnername"));
                atm = DataConvert.toDouble(rs.getString("atm")); 
                orgID = DataConvert.toString(rs.getString("orgid"));
                System.out.println("=======================================================异常处理借据号==========="+":"+putoutno);
                //判断合作伙伴标志
                gateway = "";
                String SaSql = "select DEDUCTMODE  from FiancleKFTDec_Info  where   lineid=?  and  orgid  like   ?"; 
                PreparedStatement ps2 = conn.prepareStatement(SaSql);
                ps2.setString(1, partnername);
                // The configured orgid column must contain the row's orgID as a substring. When
                // several rows match, the last DEDUCTMODE read wins.
                ps2.setString(2, "%"+orgID+"%");
                ResultSet rs2 = ps2.executeQuery();
                while (rs2.next()) {
                    gateway = DataConvert.toString(rs2.getString("DEDUCTMODE")).trim();  
                }
                if (rs2 != null) { 
                    rs2.close(); 
                }
                ps2.close();
                //判断是否存在挡板配置
                String sql3 = "select count(*) as count from code_library where codeno = 'Baffle' and isinuse = '1' and Attribute1 = ?";
                PreparedStatement ps3 = conn.prepareStatement(sql3);
                ps3.setString(1, serialno);
                ResultSet rs3 = ps3.executeQuery();
                while (rs3.next()) {
                    BaffleExist = DataConvert.toInt(rs3.getString("count"));
                }
                if (rs3 != null) { 
                    rs3.close(); 
                }
                ps3.close();
                // A Baffle entry bypasses the gateway query: its Attribute2 value decides the
                // outcome, with "1" meaning success and "2" meaning failure.
                if(BaffleExist > 0){//存在挡板配置时按挡板结果处理
                    String sql4 = "select Attribute2 from code_library where codeno = 'Baffle' and isinuse = '1' and Attribute1 = ?";
                    PreparedStatement ps4 = conn.prepareStatement(sql4);
                    ps4.setString(1, serialno);
                    ResultSet rs4 = ps4.executeQuery();
                    while (rs4.next()){
                        baffleType = DataConvert.toString(rs4.getString("Attribute2"));
                    }
                    if (rs4 != null) { 
                        rs4.close(); 
                    }
                    ps4.close();
                    if("1".equals(baffleType)){//成功扣款
                        System.out.println("KFT查询交易结果返回成功"); 
                        UMSplitTools tool2=new UMSplitTools();
                        // Mode 4 posts only the fee, through appointStermRepay for the term when
                        // partnername equals the literal and through SplitMentSum otherwise. Mode
                        // 6 posts All, mode 8 posts DCAll, and any other mode posts nothing.
                        if("4".equals(gateway)){
                            if("RL20151210000001".equals(partnername)){
                                tool2.appointStermRepay("KFT", putoutno, sDebitDate, "Fee", atm, "0", term,conn,serialno);
                            }else{
                                tool2.SplitMentSum("KFT", putoutno, sDebitDate, "Fee", atm, "0",conn,serialno);
                            }
                        }else if("6".equals(gateway)){
                            tool2.SplitMentSum("KFT", putoutno, sDebitDate, "All", atm, "0",conn,serialno);
                        }else if("8".equals(gateway)){
                            tool2.SplitMentSum("KFT", putoutno, sDebitDate, "DCAll", atm, "0",conn,serialno);
                        }
                        //更改代扣信息表标识
                        executeUpdate(conn, "update third_deduct set DeductFlag = '1' where serialno = ?", serialno); 
                    }else if("2".equals(baffleType)){//交易失败
                        System.out.println("KFT查询交易结果返回失败");
                        //更改代扣信息表标识
                        executeUpdate(conn, "update third_deduct set DeductFlag = '0' where serialno = ?", serialno); 
                    }else{
                        // Any other Baffle value leaves the row pending with nothing written, so
                        // no commit is needed.
                        continue;
                    }
                    //查询当期是否仍有处理中的代扣
                    String sql3Adjust = "select count(*) as isProvision from third_deduct td where td.deductflag in ('2','3','4') and td.sterm = ? and td.putoutno = ?";
                    PreparedStatement ps3Adjust = conn.prepareStatement(sql3Adjust);
                    ps3Adjust.setString(1, term);
                    ps3Adjust.setString(2, putoutno);
                    ResultSet rs3Adjust = ps3Adjust.executeQuery();
                    int isProvision = 0;
                    while (rs3Adjust.next()){
                        isProvision = DataConvert.toInt(rs3Adjust.getString("isProvision"));
                    }
                    if (rs3Adjust != null) { 
                        rs3Adjust.close(); 
                    }
                    ps3Adjust.close();
                    if(isProvision == 0){//当期无处理中的代扣时计算当日罚息
                        if("6".equals(gateway) || "8".equals(gateway)){//按期结清
                            // For modes 6 and 8, both fine flags of the loan balance are set
                            // before the penalty calculation runs.
                            executeUpdate(conn, "update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = ?", putoutno); 
                        }
                        OfterCalcLastDayFine tool3=new OfterCalcLastDayFine();
                        tool3.ofterCalc(putoutno, businessdate, sDebitDate, conn);
                    }
                    conn.commit();
                    // Rows settled by a Baffle entry skip the gateway query below.
                    continue;
                }
                // Only the first detail record's status is read to decide the outcome.
                QueryTradeRecordResultDTO  recordResultDTO  = queryTradeRecord(serialno,property);
                   if(recordResultDTO.getDetails() == null){
                    System.out.println("查询结果为空！");
                }
                if("1".equals(DataConvert.toString((recordResultDTO.getDetails().get(0)).getStatus()))){//"1"表示成功
                    System.out.println("KFT查询交易结果返回成功"); 
                    UMSplitTools tool=new UMSplitTools();
                     //判断合作方式
                    if("4".equals(gateway)){
                        if("RL20151210000001".equals(partnername)){
                            tool.appointStermRepay("KFT", putoutno, sDebitDate, "Fee", atm, "0", term,conn,serialno);
                        }else{
                            tool.SplitMentSum("KFT", putoutno, sDebitDate, "Fee", atm, "0",conn,serialno);
                        }
                    }else if("6".equals(gateway)){
                        tool.SplitMentSum("KFT", putoutno, sDebitDate, "All", atm, "0",conn,serialno);
                    }else if("8".equals(gateway)){
                        tool.SplitMentSum("KFT", putoutno, sDebitDate, "DCAll", atm, "0",conn,serialno);
                    }
                    //更改代扣信息表标识
                    executeUpdate(conn, "update third_deduct set DeductFlag = '1' where serialno = ?", serialno); 
                }else if("2".equals(DataConvert.toString((recordResultDTO.getDetails().get(0)).getStatus()))){//"2"表示失败
                    System.out.println("KFT查询交易结果返回失败");
                    //更改代扣信息表标识
                    executeUpdate(conn, "update third_deduct set DeductFlag = '0' where serialno = ?", serialno); 
                }else{
                    // An unfinished status leaves the row pending for the next run; nothing has
                    // been written for it yet.
                    continue;
                }
                //查询当期是否仍有处理中的代扣
                String sql3Provision = "select count(*) as isProvision from third_deduct td where td.deductflag in ('2','3','4') and td.sterm = ? and td.putoutno = ?";
                PreparedStatement ps3Provision = conn.prepareStatement(sql3Provision);
                ps3Provision.setString(1, term);
                ps3Provision.setString(2, putoutno);
                ResultSet rs3Provision = ps3Provision.executeQuery();
                int isProvision = 0;
                while (rs3Provision.next()){
                    isProvision = DataConvert.toInt(rs3Provision.getString("isProvision"));
                }
                if (rs3Provision != null) { 
                    rs3Provision.close(); 
                }
                ps3Provision.close();
                if(isProvision == 0){//当期无处理中的代扣
                    if("6".equals(gateway) || "8".equals(gateway)){//按期结清
                        executeUpdate(conn, "update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = ?", putoutno); 
                    }
                    //计算当日罚息
                    OfterCalcLastDayFine tool3=new OfterCalcLastDayFine();
                    tool3.ofterCalc(putoutno, businessdate, sDebitDate, conn);
                }
                conn.commit();
            } catch (Exception e) {
                // Rolls back the split, the flag update and any penalty work for this row; the
                // loop then continues with the next row.
                conn.rollback();
                e.printStackTrace();
            }
            
        }
        rs.close();
        
    }
    /**
     * Binds each parameter as a string in order, starting at index 1, and returns the updated row
     * count. The statement is closed even when the update throws.
     */
    private static int executeUpdate(Connection conn, String sql, String... params) throws SQLException{
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
    //将组装好的查询参数传入字段
    public QueryTradeRecordResultDTO queryTradeRecord(String serialno,Properties property) throws GatewayClientException{
        QueryTradeRecordDTO recordDTO = new QueryTradeRecordDTO();
        String service  = "";
        String version  = "";
        String result = "";
        String message = "";
        String MerchantId = "";
        MerchantId = property.getProperty("KFT_MerchantId").trim();
        version  = property.getProperty("KFT_InterfaceVersion").trim();
        service  = property.getProperty("KFT_RecordQuery").trim();
        String ProductNo = "";
        ProductNo=property.getProperty("KFT_RecordQueryNo").trim();
        String criteriaProductNo = property.getProperty("KFT_ProductNo").trim();
        
         recordDTO.setService(service);
         recordDTO.setVersion(version);
         recordDTO.setMerchantId(MerchantId);
         recordDTO.setProductNo(ProductNo);
         
        recordDTO.addCriteria(recordDTO.new Criteria(criteriaProductNo, "",serialno));
        
        System.out.println("请求信息为:"+recordDTO);
        QueryTradeRecordResultDTO recordResultDTO = this.service.queryTradeRecord(recordDTO);
        System.out.println("响应信息为:"+recordResultDTO);
        
        return recordResultDTO;
    }
}
