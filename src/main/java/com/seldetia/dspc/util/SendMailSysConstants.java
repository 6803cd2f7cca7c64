package com.seldetia.dspc.util;

/**
 * 邮件平台RespCode返回码定义
 */
public class SendMailSysConstants {
    // 处理成功
    public static final String DEAL_SUCCEED = "000000";

    // 处理失败
    public static final String DEAL_FAILED = "F00000";

    // 授权码-业务需求
    public static final String AUTHOR_REASON_010 = "010";

    // 授权码-产品升级
    public static final String AUTHOR_REASON_020 = "020";

    // 授权码-解决故障
    public static final String AUTHOR_REASON_030 = "030";

    // 授权码-功能改造
    public static final String AUTHOR_REASON_040 = "040";

    // 授权码-其他
    public static final String AUTHOR_REASON_050 = "050";

    // 发送邮件平台的错误CODE定义
    // 上传文件到征信平台出错
    public static final String SM0001 = "SM0001";

    // 上传文件到征信平台出错
    public static final String SM0001_MSG = "上传文件到征信平台出错";

    // 连接sftp服务器出错
    public static final String SM0002 = "SM0002";

    // 连接sftp服务器出错
    public static final String SM0002_MSG = "连接sftp服务器出错";

    // 下载影像文件出错
    public static final String SM0003 = "SM0003";

    // 下载影像文件出错
    public static final String SM0003_MSG = "下载影像文件出错";

    // 发送邮件出错
    public static final String SM0004 = "SM0004";

    // 发送邮件出错
    public static final String SM0004_MSG = "发送邮件出错";

    // 邮件发送参数错误
    public static final String SM_PARA_ERROR = "SM0005";

    // 邮件发送参数错误
    public static final String SM_PARA_ERROR_MSG = "邮件发送参数错误";
}
