/*
 * Holds string codes for the ECR data format as public static constants: record flags, report-date
 * codes per business type, account types and statuses, guarantee statuses, disbursement flags, and
 * a comma-separated list of tables. The transfer code shown reads only ALLCHANGETABLE, and its SQL
 * writes the record-flag letters A, U and R inline. TransferProcessHandler tests ALLCHANGETABLE
 * with indexOf on the upper-cased current table name, so entries must be upper case and any
 * substring of the list counts as a match. Tables that match need EffStatus = '1' before they are
 * copied to history.
 */
package com.velvora.app.pbc.ecr.dataimport;

/**
 * ECR常量类
 */
public class MessageConstants {
    //==================== 根据ECR数据格式规范定义常量 ====================
    //记录标志常量
    public static final String RECORDFLAG_NEW = "A";//A：新增
    /**
     * The literals 'A', 'U' and 'R' in TransferProcessHandler's SQL match these flags: rows
     * flagged A or U are copied to the history table and then set to R.
     */
    public static final String RECORDFLAG_UPDATE = "U";//U：待更新标志

    public static final String RECORDFLAG_R = "R";//R：已更新标志
    public static final String RECORDFLAG_X = "X";//X：已失效标志

    //报表日期对应代码常量类-报表日期代码含义
    public static final String RPTDATECODE_CUST_10 = "10";//10：正常
    /**
     * Report-date values repeat across groups, for example "10" in the customer, finance, credit,
     * mortgage and guarantee-account groups, so a value alone does not tell which group it came
     * from.
     */
    public static final String RPTDATECODE_CUST_20 = "20";//20：注销关闭

    public static final String RPTDATECODE_FINANCE_10 = "10";//10：正常
    public static final String RPTDATECODE_FINANCE_20 = "20";//20：注销关闭

    public static final String RPTDATECODE_CRED_10 = "10";//10：正常
    public static final String RPTDATECODE_CRED_20 = "20";//20：注销
    public static final String RPTDATECODE_CRED_30 = "30";//30：作废

    public static final String RPTDATECODE_MOTGA_10 = "10";//10：正常
    public static final String RPTDATECODE_MOTGA_20 = "20";//20：注销
    public static final String RPTDATECODE_MOTGA_30 = "30";//30：作废

    public static final String RPTDATECODE_GUARANDACCT_10 = "10";//10：正常
    public static final String RPTDATECODE_GUARANDACCT_20 = "20";//20：作废

    public static final String RPTDATECODE_GUAR_30 = "30";//30：转让
    public static final String RPTDATECODE_GUAR_40 = "40";//40：结清
    public static final String RPTDATECODE_GUAR_50 = "50";//50：注销

    public static final String RPTDATECODE_ACCT_31 = "31";//转让：转让
    public static final String RPTDATECODE_ACCT_32 = "32";//转让：本金全部转让，利息未转让

    public static final String RPTDATECODE_ACCT_33 = "33";//本金全部转让，利息未转让
    public static final String RPTDATECODE_ACCT_41 = "41";//同应数据格式规范代码为40的关闭-结清：结清
    public static final String RPTDATECODE_ACCT_42 = "42";//42：核销：按账面价值
    public static final String RPTDATECODE_ACCT_49 = "49";//注销：注销

    //ECR库
    public static final String DEFAULT_ECR_DATABASE = "ecr";//数据库别名
    public static final String CONSTATUS_1 = "1";
    public static final String CONSTATUS_2 = "2";

    //账户类型
    public static final String ACCTTYPE_D1 = "D1";//贷记卡
    public static final String ACCTTYPE_D2 = "D2";//准贷记卡
    public static final String ACCTTYPE_R1 = "R1";//个人住房商业贷款
    public static final String ACCTTYPE_R4 = "R4";//个人经营性贷款
    public static final String ACCTTYPE_C1 = "C1";//经常项目个人贸易融资
    public static final String ACCTTYPE_G1 = "G1";//银行承兑汇票
    public static final String ACCTTYPE_G2 = "G2";//信用证
    public static final String ACCTTYPE_G3 = "G3";//保函

    //账户状态
    public static final String ACCTSTATUS_01 = "1";//正常：未逾期
    /**
     * ACCTSTATUS_01 holds "1" rather than "01", so the digits in a name do not always match the
     * stored value.
     */
    public static final String ACCTSTATUS_02 = "2";//关闭
    public static final String ACCTSTATUS_10 = "10";//逾期
    public static final String ACCTSTATUS_21 = "21";//呆账
    public static final String ACCTSTATUS_31 = "31";//核销
    public static final String ACCTSTATUS_32 = "32";//转让

    //担保状态
    public static final String GUARSTATUS_1 = "1";//未结清
    public static final String GUARSTATUS_2 = "2";//已结清

    //放款标志
    public static final String PUTOUTFLAG_0 = "0";//已放款
    public static final String PUTOUTFLAG_1 = "1";//未放款且申请未撤销
    public static final String PUTOUTFLAG_2 = "2";//未放款且申请已撤销

    //特殊业务类型
    public static final String SPECIBUSINESS_11 = "11";
    public static final String SPECIBUSINESS_12 = "12";
    public static final String SPECIBUSINESS_21 = "21";

    //所有需要过滤的表,需要的时候，添加表名至此常量中，多张表用逗号隔开
    public static final String ALLCHANGETABLE =
        "ECR_CUST_IDINF,ECR_CUST_MNMMBINF,ECR_CUST_MNHODINF,ECR_CUST_ACTUCOTRLINF," +
            "ECR_ACCT_RLTREPYMT,ECR_ACCT_MOTGACTRCT,ECR_GUAR_RLTREPYMT,ECR_GUAR_MOTGACTRCT," +
            "ECR_MOTGA_PROPTINF,ECR_MOTGA_CLTALINF";

}
