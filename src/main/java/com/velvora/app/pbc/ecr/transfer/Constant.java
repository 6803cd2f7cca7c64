/*
 * Shared static strings for the transfer code, none of them final: the database alias, application
 * codes, the default session ID and table names compared against configuration attributes.
 */
package com.velvora.app.pbc.ecr.transfer;

/**
 * 数据迁移的常量定义
 */
public class Constant {

    public static String nowherecause = "nowherecause";

    public static String ECR_Acct_ActLblty = "ECR_Acct_ActLblty";

    public static String ECR_Guar_RltRepymtInf = "ECR_Guar_RltRepymtInf";

    public static String ECR_Finance_Bs = "ECR_FINANCE_REPORT_Bs";

    public static String num_2 = "2";//经常项目个人贸易融资

    public static String num_21 = "21";//13字头贷款

    public static String ECR_DATABASE = "ecr";

    public static String APPLICATION_1 = "1";

    public static String APPLICATION_2 = "2";

    public static final String SESSION_ID_0 = "0000000000000000";
}
