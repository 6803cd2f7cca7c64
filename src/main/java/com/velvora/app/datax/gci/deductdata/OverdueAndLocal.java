/*
 * Exports twelve database queries to delimited local files, uploads each file to a shared file
 * store, and publishes one message listing the links. execute runs the base init, loads settings
 * with initPara, and returns 1 when init says skip or checkDate rejects the day. Otherwise
 * fileSource writes every file through fileDateSource and then calls fileCommon for each one to
 * upload and share it. Errors inside a single export or upload are printed and swallowed, so the
 * remaining tables still run. Only exceptions that reach execute send mail and SMS and return 2.
 */
package com.velvora.app.datax.gci.deductdata;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.filestore.impl.SendInformation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 预警与贷后数据从数据库写入本地文件、公共环境
 */
public class OverdueAndLocal extends CommonExecuteUnit {

    /**
     * Used as a bare prefix: concat adds no separator, so the value must end with a path separator
     * for the files to land inside that directory.
     */
    private String fileUrl;
    /**
     * Placed between columns in both the header and the data rows; column values are written
     * without escaping.
     */
    private String separator; //切割符
    private String fixFlag;
    private String frequency;
    private String sSuffix; //文件扩展名
    /**
     * Only the exact string "1" turns on Windows mode in fileCommon; any other value, including
     * null, leaves it off.
     */
    private String isWin; //是否windows 0-否，1-是 默认0
    /**
     * environUrl, storageTime and enviSuffix are handed to the file store in fileCommon when
     * connecting and when creating each remote file.
     */
    private String environUrl;//环境IP
    private String storageTime;
    private String enviSuffix;//文件后缀
    /**
     * Either "isFalse", which runs every day and selects the Overdue topic, or a day-of-month
     * number compared in checkDate.
     */
    private String initDate;
    /**
     * One buffer shared by every fileDateSource call; each call empties it after its final write
     * so the next file starts clean.
     */
    StringBuffer sb = new StringBuffer();

    @Override
    public int execute() {
        try {
            String sStatus = super.init();
            // initPara runs even when init returns skip. Because || short-circuits, checkDate is
            // only evaluated when the status is not skip.
            initPara();
            //判断当日是否为配置的执行日
            if (sStatus.equalsIgnoreCase("skip") || !checkDate(initDate))
                return 1;
            System.out.println("*******开始生成每日提供的流水信息文件********");
            //数据整理并生成文件
            fileSource();
            System.out.println("*******生成生成每日提供的流水信息结束********");
            this.unitStatus = 1;
        } catch (Exception e) {
            // The mail carries deductDate, the unit name and description, and the exception
            // message. Errors from the mail or SMS are only printed, so status 2 is still
            // returned.
            try {
                sendMail(deductDate, this.getName() + "【" + this.getDescribe() + "】", e.getMessage());
                sendMasage();//短信通知
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            this.logger.error(e);
            e.printStackTrace();
            this.unitStatus = 2;
            this.clearResource();
        }
        return this.unitStatus;
    }



    /**
     * FixFlag and frequency fall back to "N" and "D"; every other setting is taken exactly as
     * getProperty returns it.
     */
    public void initPara() throws Exception {
        this.fileUrl = getProperty("FileUrl");
        this.separator = getProperty("separator");
        this.fixFlag = getProperty("FixFlag", "N");
        this.frequency = getProperty("frequency", "D");
        this.sSuffix = getProperty("Suffix");
        this.isWin = getProperty("isWin");
        this.environUrl = getProperty("EnvironUrl");
        this.storageTime = getProperty("StorageTime");
        this.enviSuffix = getProperty("EnviSuffix");
        this.initDate = getProperty("initDate");
    }

    /**
     * 查看扣款日期是否为配置的日（isFalse 表示不限日期）
     *
     * @return true/false
     */
    private boolean checkDate(String initDate) {

        // Parses deductDate as yyyy/MM/dd and compares its day of month (getDate) with initDate as
        // an integer. With initDate "5", a deductDate whose day part is 05 passes and one ending
        // in 06 fails. An unparseable deductDate returns false, so the unit skips with 1. A
        // non-numeric initDate throws NumberFormatException, which is not caught here and reaches
        // execute's failure branch.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd");
        if (initDate.equals("isFalse")){
            return true;
        }else {
            try {
                int day = simpleDate.parse(this.deductDate).getDate();
                if (Integer.valueOf(initDate) == day) {
                    return true;
                }else {
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 将数据库里的数据整理生成文件
     */
    private void fileSource() {
        // Sql语句
        String loan_balance =
                "select distinct * from table_name";
        // The "select distinct *" queries fetch every column, but only the names listed in the
        // matching array are written, in the array's order.
        String loanback_status =
                "select distinct * from loanback_status_interim";
        String business_putout =
                "select distinct * from business_putout_interim";
        String ind_info =
                "select distinct * from ind_info_interim";
        String org_info =
                "select orgid,sortno,orgname,orglevel from org_info";
        String sale_manager =
                "select serialno,salername,salersex,belongorg,certificatetype,certificateno,phone from sale_manager";
        String business_type =
                "select typeno,sortno,typename from business_type";
        String sale_channel =
                "select channelcode,channeltype,replace(corpname,chr(10),'') as corpname,belongorg from sale_channel";
        String business_ind_rela =
                "select distinct * from ind_relative_interim";
        String code_library =
                "select codeno,itemno,itemname,sortno,isinuse from code_library where codeno in ('ChannelBusinessControl','RelationShip','NoFamilyRelationship','NewCustomerType','YesNo','Loanterm','AuthorizedDebitChannels','AreaCode','Sex') and isinuse = '1'";
        String business_apply =
                "select distinct * from BUSINESS_APPLY_INTERIM";
        String credit_provision =
                "select * from credit_provision_interim";
        //数据库中字段
        String[] loan_balance_l = new String[]{
                "putoutno",//借据号
                "customername",//客户名称
                "customerid",//客户号
                "orgid",//管户机构号
                "partnername",//管户客户经理姓名
                "businesssum",//申请额度
                "putoutdate",//放款日期
                "executerate", //贷款利率
                "normalbalance",//正常余额
                "overduebalance",//逾期余额
                "payinte",//应还利息
                "payinnerinte",//应还罚息(出借人)
                "payoutinte",//已还利息
                "payoutintefine",//已还罚息
                "commonflag",//共债标识
                "transferorgname",//移交机构名称
                "contractserialno",//合同流水号
                "loanstatus"};
        String[] loanback_status_l = new String[]{
                "putoutno",//借据号
                "orgid",//管户机构号
                "sterm",//应还期次
                "paydate",//约定应还日期
                "accdate",//实际还款日期
                "payoverduecorp",//应还逾期本金
                "actualoverduecorp",//实际偿还逾期本金
                "payinte",//应还利息
                "actualinte",//实际偿还利息(归属机构)
                "payinnerinte",//应还出借人利息
                "actualinnerinte",//实际偿还出借人利息
                "payoutinte",//应还平台利息
                "actualoutinte",//实际偿还平台利息
                "payoutintefine",//应还平台罚息
                "actualoutintefine",//实际偿还平台罚息
                "payinnerintefine",//应还出借人罚息
                "actualinnerintefine",//实际偿还出借人罚息
                "payamount1",//应还金额(核心)
                "actualpayamount1",//实际还款金额(核心)
                "paymoney",//应转账金额
                "actualpaymoney",//实际转账金额
                "payoffflag",//结清标识
                "consulefee",//应支付咨询费
                "actualconsulefee"};//实际支付咨询费
        String[] business_putout_l = new String[]{
                "serialno",//流水号
                "accountinbank",//银行账号
                "gatheringname",//银行账户开户行
                "authorizeddebitchannels",//划款渠道
                "contractserialno",//合同流水号
                "applyserialno",//申请流水号
                "bar_code_no",//二维码编号
                "operateorgid",//业务的经办机构
                "operateuserid", //经办人
                "OverDueBalance", //逾期余额
                "dcstatus", //审核状态
                "gatheringcardid", //收款帐号
                "uplserialno", //上级流水号
                "approvalbusinesstype"};    //业务类型
        //ind_info
        String[] ind_info_l = new String[]{
                "customerid",//客户号
                "fullname",//客户姓名
                "sex",//性别
                "certid", //证件号
                "certtype",//证件类型
                "addressid",//户籍地址
                "familyadd",//居住地址
                "employeetype",//工作单位行业类别
                "WorkCorp",//工作单位
                "WorkProvinces",//工作单位所在地
                "WorkAdd",//工作单位地址
                "WorkTel",//单位电话
                "FamilyProvinces",//住宅所在地
                "MobileTelephone",//手机
                "FamilyTel",//住宅电话
                "nativeplace"};//籍贯
        String[] org_info_l = new String[]{
                "orgid",//机构号
                "sortno",//机构码
                "orgname",//机构名称
                "orglevel"};//机构级别
        String[] sale_manager_l = new String[]{
                "serialno",//客户经理流水号
                "salername",//姓名
                "salersex", //性别
                "belongorg", //所属机构
                "certificatetype", //证件类型
                "certificateno",//证件号
                "phone"};//电话号码
        String[] business_type_l = new String[]{
                "typeno",//编号
                "sortno",//排序号
                "typename"};//名称
        String[] sale_channel_l = new String[]{
                "channelcode",//渠道编号
                "channeltype",//渠道类型
                "corpname",//公司名称
                "belongorg"};//管户机构
        String[] business_ind_rela_l = new String[]{
                "objectno",//配偶证件号
                "name_relative",//配偶姓名
                "relationship",//与借款人关系
                "mobiletelephone",//手机号码
                "type_relative",//联系人类别
                "remark"};//备注
        String[] code_library_l = new String[]{
                "codeno",//代码类型
                "itemno",//代码编码
                "itemname",//代码名称
                "sortno",//排序号
                "isinuse"};//是否有效
        String[] business_apply_l = new String[]{
                "serialno",//合同号
                "customerid",//借款人客户号
                "customername",//客户姓名
                "businesstype",//业务品种
                "businesssum",//申请金额
                "loanterm",//贷款期限
                "channel",//所属渠道
                "saleteamid",//客户经理
                "signaddress",//签约地点
                "bar_code_no",//二维码编号
                "approvelevel",//审批级别
                "businessassistant",//业务助理
                "signuserid"};//签约人id
        //创建表格对应的列名
        String[] credit_provision_l = new String[]{
                "putoutno",//借据号
                "overdays",//逾期天数
                "occurmonth", //计提年月
                "creditbalance", //借据余额
                "calcoverinte",//计提逾期利息
                "mx"};//逾期本金
        // Each name serves both as the local file's base name and as its key in the message map.
        String LOANBALANCE = "loan_balance";
        String LOANBACKSTATUS = "loanback_status";
        String BUSINESSPUTOUT = "business_putout";
        String INDINFO = "ind_info";
        String ORGINFO = "org_info";
        String SALEMANAGE = "sale_manager";
        String BUSINESSTYPE = "business_type";
        String SALECHANNEL = "sale_channel";
        String BUSINESSINDRELA = "business_ind_rela";
        String CODELIBRARY = "code_library";
        String BUSINESSAPPLY = "business_apply";
        String CREDITPROVISION = "credit_provision";

        // All twelve files are written before any upload starts, because fileCommon reads these
        // same local files back by the same names.
        System.out.println("******写入本地文件开始！*********" + new Date());
        //写入本地
        fileDateSource(loan_balance, loan_balance_l, LOANBALANCE);
        fileDateSource(loanback_status, loanback_status_l, LOANBACKSTATUS);
        fileDateSource(business_putout, business_putout_l, BUSINESSPUTOUT);
        fileDateSource(ind_info, ind_info_l, INDINFO);
        fileDateSource(org_info, org_info_l, ORGINFO);
        fileDateSource(sale_manager, sale_manager_l, SALEMANAGE);
        fileDateSource(business_type, business_type_l, BUSINESSTYPE);
        fileDateSource(sale_channel, sale_channel_l, SALECHANNEL);
        fileDateSource(business_ind_rela, business_ind_rela_l, BUSINESSINDRELA);
        fileDateSource(code_library, code_library_l, CODELIBRARY);
        fileDateSource(business_apply, business_apply_l, BUSINESSAPPLY);
        fileDateSource(credit_provision, credit_provision_l, CREDITPROVISION);
        System.out.println("*******写入本地文件结束！********" + new Date());

        System.out.println("******写入公共环境开始！*********");
        //生成相应的文件名字
        String LOAN_BALANCE = LOANBALANCE;
        String LOANBACK_STATUS = LOANBACKSTATUS;
        String BUSINESS_PUTOUT = BUSINESSPUTOUT;
        String IND_INFO = INDINFO;
        String ORG_INFO = ORGINFO;
        String SALE_MANAGE = SALEMANAGE;
        String BUSINESS_TYPE = BUSINESSTYPE;
        String SALE_CHANNEL = SALECHANNEL;
        String BUSINESS_IND_RELA = BUSINESSINDRELA;
        String CODE_LIBRARY = CODELIBRARY;
        String BUSINESS_APPLY = BUSINESSAPPLY;
        String CREDIT_PROVISION = CREDITPROVISION;
        //存放地址Map
        //写入公共环境
        Map<String, String> map = new HashMap<>();
        map.put(LOAN_BALANCE, fileCommon(LOAN_BALANCE));
        map.put(LOANBACK_STATUS, fileCommon(LOANBACK_STATUS));
        map.put(BUSINESS_PUTOUT, fileCommon(BUSINESS_PUTOUT));
        map.put(IND_INFO, fileCommon(IND_INFO));
        map.put(ORG_INFO, fileCommon(ORG_INFO));
        map.put(SALE_MANAGE, fileCommon(SALE_MANAGE));
        map.put(BUSINESS_TYPE, fileCommon(BUSINESS_TYPE));
        map.put(SALE_CHANNEL, fileCommon(SALE_CHANNEL));
        map.put(BUSINESS_IND_RELA, fileCommon(BUSINESS_IND_RELA));
        map.put(CODE_LIBRARY, fileCommon(CODE_LIBRARY));
        map.put(BUSINESS_APPLY, fileCommon(BUSINESS_APPLY));
        map.put(CREDIT_PROVISION, fileCommon(CREDIT_PROVISION));
        //创建sendinformation
        SendInformation.getInstance();
        //参数定义
        String topicId = "", value = "";

        // The topic follows initDate: "isFalse", the run-every-day mode, selects
        // OverdueTaskUpdateEnd, and a specific day selects WarningTaskUpdateEnd.
        if (initDate.equals("isFalse"))
            topicId = "OverdueTaskUpdateEnd";
        else
            topicId = "WarningTaskUpdateEnd";

        //将map转换成jsonStr
        value = JSONObject.toJSONString(map);
        // The message has two entries, "topic" and "jsonString". The latter is itself the map
        // serialized as JSON, so a consumer has to parse the value a second time.
        Map<String, String> msgInfomations = new HashMap<>();
        msgInfomations.put("topic", topicId);
        msgInfomations.put("jsonString", value);
        System.out.println("*************" + JSONObject.toJSONString(msgInfomations));
        // A false result only skips the success print; nothing is retried or thrown, so the unit
        // still ends with status 1.
        if (SendInformation.sendMessages(msgInfomations)) {
            System.out.println("*******消息发送成功！******");
        }
        System.out.println("*******写入公共环境结束！********");
    }

    /**
     * 将sql中的（表中）对应的数据取出来，写入本地文件
     *
     * @param sql  -->Sql语句
     * @param str  -->字段列表
     * @param name -->写入本地文件的名字
     */
    private void fileDateSource(String sql, String[] str, String name) {
        // n counts rows since the last write to the file; countRow counts all rows for the final
        // log line.
        PrintWriter out = null;
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        int countRow = 0;
        int length=0;
        int n = 0;
        try {
            try {
                stmt = this.connection.prepareStatement(sql);
                resultSet = stmt.executeQuery();
                // Builds the path as fileUrl + name + sSuffix, the same rule fileCommon uses to
                // find the file later.
                String pathName = this.fileUrl.concat(name.concat(this.sSuffix));
                File file = new File(pathName);
                // Any earlier export with this name is removed, so each run replaces the file
                // rather than adding to it.
                if (file.exists()) {
                    file.delete();
                }
                // Autoflush applies only to println, printf and format, not write. The text
                // reaches disk when the buffered writer fills and at the flush and close in
                // finally.
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")), true);
                // Header line: the names joined by separator and ended with a newline. For
                // example, ["orgid","sortno"] with separator "|" gives "orgid|sortno\n".
                for (int i = 0; i < str.length; i++) {
                    if (i == str.length - 1) {
                        sb.append(str[i] + "\n");
                    } else {
                        sb.append(str[i] + separator);
                    }
                }
                while (resultSet.next()) {
                    // Each row uses the header's layout, so columns line up with the names above
                    // them.
                    for (int i = 0, columnCount = str.length; i < columnCount; i++) {
                        if (i == str.length - 1) {
                            sb.append(ObjectToString(resultSet, str[i]) + "\n");
                        } else {
                            sb.append(ObjectToString(resultSet, str[i]) + separator);
                        }
                    }
                    n++;
                    // 每累积500行写出一次缓冲
                    if (n>500){
                        out.write(sb.toString());
                        length = sb.length();
                        sb.delete(0, length);
                        n=0;
                    }
                    countRow++;
                }
                // Writes the remaining rows, or the header alone for an empty result, then clears
                // the shared buffer for the next table.
                out.write(sb.toString());
                length = sb.length();
                sb.delete(0, length);
                //写入完毕
                System.out.println("**********" + countRow + "********");
            } finally {
                // The result set, statement and writer are closed in that order even after an
                // error. The outer catch only prints, so fileSource moves on and later uploads
                // whatever was written.
                if (resultSet != null) {
                    resultSet.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 抽取对象转换成字符串(封装)
     *
     * @param resultSet     -->resultSet结果集
     * @param replaceString -->需要转换的值
     * @return -->转换成string类型的对象
     */
    private String ObjectToString(ResultSet resultSet, String replaceString) {
        String value = null;
        try {
            // String.valueOf turns an SQL NULL into the text "null". When getObject throws, value
            // stays null, and string concatenation at the caller also writes "null".
            value = String.valueOf(resultSet.getObject(replaceString));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 共用的方法，生成访问公共环境文件地址
     *
     * @param PathName --》文件的名字
     * @return --》共环境文件地址
     */
    private String fileCommon(String PathName) {
        // Returns "" whenever any step below throws, which leaves an empty link in the message
        // map.
        String url = "";
        //是否本地isWin，0-否，1-是
        boolean isWindow = false;
        if ("1".equals(this.isWin)) {
            isWindow = true;
        }
        try {
            System.out.println("****从本地写入环境开始****" + this.deductDate);
            //与公共环境写入有关
            //连接公共环境
            CommonFileStoreDAOStaticImpl.getInstance(isWindow, this.environUrl);
            //初始化获取TOKEN
            CommonFileStoreDAOStaticImpl.init();
            //生成新的文件任务token
            String token = CommonFileStoreDAOStaticImpl.newFile(this.storageTime, this.enviSuffix);
            //将信息写入到token
            String pathName = this.fileUrl.concat(PathName.concat(this.sSuffix));
            File file = new File(pathName);
            // The local file is located with the same fileUrl + name + sSuffix rule that
            // fileDateSource used to write it.
            CommonFileStoreDAOStaticImpl.modifyFile(token, file);
            System.out.println("****从本地写入环境结束****" + this.deductDate);
            //写入结束，获取共享连接
            //添加失效时长
            int interval = 216000;
            System.out.println(url);
            //调用共享文件的共享，获取 URL 链接
            url = CommonFileStoreDAOStaticImpl.shareFile(token, interval, CommonFileStoreDAOStaticImpl.SHARE_AUTH.r);
        } catch (Exception e) {
            // The failure is only printed; url stays "", and the other files are still uploaded.
            e.printStackTrace();
            System.out.println("本地写入环境异常！");
        }
        return url;
    }
}
