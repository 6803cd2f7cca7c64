/*
 * Holds string constants for setting keys, return codes and messages, loan-flow status codes with
 * their labels, and image-review messages, plus a few static helpers. getLoanStatusChangeTitle
 * maps a status code to a notification title. sendMail builds an alert mail from EnvTools
 * properties and hands it to MailSender. The two switch methods read a flag from the database
 * through StringTools.getSqlca(), return it and also store it in public static fields that every
 * caller shares, so those fields hold the last successful query's result.
 */
package com.seldetia.dspc.util;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.impl.szpab.ei.EnvTools;

import java.util.HashMap;

/**
 * @Info  常量类
 */
public class DspcConstants {
	//中心地址
	public static final String DSPM_URL = "DSPM_URL";
	//平台地址
	public static final String DISP_URL = "DISP_URL";
	//签章地址
	public static final String DSPS_URL = "DSPS_URL";
	//FTP路径
	public static final String FTP_PATH = "ftp_path";

	//挡板房间号
	public static final String P1019999 = "1019999";
	//系统号
	public static final String SYS_DISP = "DISP";
	
	
	public static final String ftp_ip = "ftp_ip";
	public static final String ftp_port = "ftp_port";
	public static final String ftp_username = "ftp_username";
	public static final String ftp_password = "ftp_password";
	
	/**
	 * 推荐业务-客户校验
	 */
	//返回成功代码
	public static final String  USER_CHECK_SUC000 = "SUC000";
	//返回成功的描述 
	public static final String  USER_CHECK_SUC000_MSG = "该客户可以推荐，请完成后续步骤";
	//失败代码 
	public static final String  USER_CHECK_F00002 = "F00002";
	//失败代码的描述 
	public static final String  USER_CHECK_F00002_MSG = "该客户已由他人推荐或已处理";
	//失败代码 
	public static final String  USER_CHECK_F00003 = "F00003";
	//失败代码的描述 
	public static final String  USER_CHECK_F00003_MSG = "您已于XX推荐该客户，系统5秒后自动跳转至进度查询页面";
	//失败代码 
	public static final String  USER_CHECK_F00004 = "F00004";
	//失败代码的描述 
	public static final String  USER_CHECK_F00004_MSG = "客户年龄不符合准入要求";
	//失败代码 
	public static final String  USER_CHECK_F00005 = "F00005";
	//失败代码的描述 
	public static final String  USER_CHECK_F00005_MSG = "参数缺失或有误";
	//失败代码 
	public static final String  USER_CHECK_F00006 = "F00006";
	//失败代码的描述 
	public static final String  USER_CHECK_F00006_MSG = "DSPC服务器内部错误";
	//失败代码 
	public static final String  USER_CHECK_F00007 = "F00007";
	//失败代码的描述 
	public static final String  USER_CHECK_F00007_MSG = "身份证号错误";
	//失败代码 
	public static final String  USER_CHECK_F00008 = "F00008";
	//失败代码的描述 
	public static final String  USER_CHECK_F00008_MSG = "该客户已由其他人推荐";
	/**
	 * 【成功】返回码
	 */
	//推荐业务成功代码
	public static final String  SUC000 = "SUC000";
	//推荐业务成功的描述 
	public static final String  SUC000_MSG = "成功";
	//申请状态成功代码
	public static final String  SUC001 = "SUC001";
	//申请状态成功的描述 
	public static final String  SUC001_MSG = "成功";
	/**
	 * 【失败】返回码
	 */
	public static final String  F00001 = "F00001";
	public static final String  F00001_MSG = "失败";
	/**
	 * F00002_MSG has no matching F00002 constant in this class; the text F00002 exists only as
	 * USER_CHECK_F00002 and CUSTOMER_IMPROVE_F00002, which carry different messages.
	 */
	public static final String  F00002_MSG = "已超过当日最大发送次数";
	
	/**
	 * 流水状态-DSPC
	 */
	//初始提交
	public static final String  LOAN_STATUS_00 = "00";
	//用户撤回
	public static final String  LOAN_STATUS_05 = "05";
	//征信授权驳回
	public static final String  LOAN_STATUS_10 = "10";
	//重新提交
	public static final String  LOAN_STATUS_15 = "15";
	//征信授权通过
	public static final String  LOAN_STATUS_20 = "20";
	//资质不符
	public static final String  LOAN_STATUS_23 = "23";
	//信息确认放弃
	public static final String  LOAN_STATUS_25 = "25";
	//重新激活
	public static final String  LOAN_STATUS_27 = "27";
	//信息确认通过
	public static final String  LOAN_STATUS_28 = "28";
	//预约面签
	public static final String  LOAN_STATUS_30 = "30";
	//面签激活
	public static final String  LOAN_STATUS_37 = "37";
	//面签通过
	public static final String  LOAN_STATUS_40 = "40";
	//面签否决
	public static final String  LOAN_STATUS_45 = "45";
	//征信通过
	public static final String  LOAN_STATUS_50 = "50";
	//征信否决
	public static final String  LOAN_STATUS_55 = "55";
	//审批通过
	public static final String  LOAN_STATUS_60 = "60";
	//审批否决
	public static final String  LOAN_STATUS_65 = "65";
	//授信申请中
	public static final String  LOAN_STATUS_66 = "66";
	//授信已否决
	public static final String  LOAN_STATUS_67 = "67";
	//授信有效
	public static final String  LOAN_STATUS_68 = "68";
	//授信失效
	public static final String  LOAN_STATUS_69 = "69";
	//已放款
	public static final String  LOAN_STATUS_70 = "70";
	//放款否决
	public static final String  LOAN_STATUS_75 = "75";
	//已失效
	public static final String  LOAN_STATUS_80 = "80";
	//综合评分不通过
	public static final String  LOAN_STATUS_90 = "90";
	//初始提交
	public static final String  LOAN_STATUS_00_MSG = "初始提交";
	//用户撤回
	public static final String  LOAN_STATUS_05_MSG = "用户撤回";
	//征信授权驳回
	public static final String  LOAN_STATUS_10_MSG = "征信授权驳回";
	//重新提交
	public static final String  LOAN_STATUS_15_MSG = "重新提交";
	//征信授权通过
	public static final String  LOAN_STATUS_20_MSG = "征信授权通过";
	//资质不符
	public static final String  LOAN_STATUS_23_MSG = "资质不符";
	//信息确认放弃
	public static final String  LOAN_STATUS_25_MSG = "信息确认放弃";
	//重新激活
	public static final String  LOAN_STATUS_27_MSG = "重新激活";
	//信息确认通过
	public static final String  LOAN_STATUS_28_MSG = "信息确认通过";
	//预约面签
	public static final String  LOAN_STATUS_30_MSG = "预约面签";
	//面签激活
	public static final String  LOAN_STATUS_37_MSG = "面签激活";
	//面签通过
	public static final String  LOAN_STATUS_40_MSG = "面签通过";
	//面签否决
	public static final String  LOAN_STATUS_45_MSG = "面签否决";
	//征信通过
	public static final String  LOAN_STATUS_50_MSG = "征信通过";
	//征信否决
	public static final String  LOAN_STATUS_55_MSG = "征信否决";
	//审批通过
	public static final String  LOAN_STATUS_60_MSG = "审批通过";
	//审批否决
	public static final String  LOAN_STATUS_65_MSG = "审批否决";
	//已放款
	public static final String  LOAN_STATUS_70_MSG = "已放款";
	//放款否决
	public static final String  LOAN_STATUS_75_MSG = "放款否决";
	//已失效
	public static final String  LOAN_STATUS_80_MSG = "已失效";
	//综合评分不通过
	public static final String  LOAN_STATUS_90_MSG = "综合评分不通过";
	
	/**
	 * 提额客户校验返回码-DSPC
	 */
	public static final String  CUSTOMER_IMPROVE_F00001 = "F00001";
	/**
	 * These codes reuse the strings F00001 to F00003 that the general and customer-check groups
	 * also use, so the same code text maps to a different message depending on which operation
	 * returned it.
	 */
	public static final String  CUSTOMER_IMPROVE_F00001_MSG = "推荐客户信息不存在";
	public static final String  CUSTOMER_IMPROVE_F00002 = "F00002";
	public static final String  CUSTOMER_IMPROVE_F00002_MSG = "推荐客户流程状态异常，不能推荐";
	public static final String  CUSTOMER_IMPROVE_F00003 = "F00003";
	public static final String  CUSTOMER_IMPROVE_F00003_MSG = "推荐客户手机号码重复，不能推荐";
	
	
	/**
	 * 根据流水状态，获取消息标题
	 * @param loanStatus 流水状态
	 * @return
	 */
	public static String getLoanStatusChangeTitle(String loanStatus){
		// Starting from "" means any status without a notification, for example 00, 05, 66 or 90,
		// returns "" rather than null; a null loanStatus also gives "" because each test calls
		// equals on the constant.
		String title = "";
		//征信授权通过通知
		if (LOAN_STATUS_20.equals(loanStatus)){
			title = "征信授权通过通知";
		}
		//预约面签通知
		else if (LOAN_STATUS_30.equals(loanStatus)){
			title = "预约面签通知";
		}
		//面签激活通知
		else if (LOAN_STATUS_37.equals(loanStatus)){
			title = "面签激活通知";
		}
		//面签通过通知
		else if (LOAN_STATUS_40.equals(loanStatus)){
			title = "面签通过通知";
		}
		//面签否决通知
		else if (LOAN_STATUS_45.equals(loanStatus)){
			title = "面签否决通知";
		}
		//征信通过通知
		else if (LOAN_STATUS_50.equals(loanStatus)){
			title = "征信通过通知";
		}
		//征信否决通知
		else if (LOAN_STATUS_55.equals(loanStatus)){
			title = "征信否决通知";
		}
		//审批通过通知
		else if (LOAN_STATUS_60.equals(loanStatus)){
			title = "审批通过通知";
		}
		//审批否决通知
		else if (LOAN_STATUS_65.equals(loanStatus)){
			title = "审批否决通知";
		}
		//已放款通知
		else if (LOAN_STATUS_70.equals(loanStatus)){
			title = "已放款通知";
		}
		//放款否决通知
		else if (LOAN_STATUS_75.equals(loanStatus)){
			title = "放款否决通知";
		}
		return title;
	}
	/**
	 * 待审核的业务
	 * @param applyNo 申请流水号
	 */
	public static void sendMail(String applyNo,String stageMsg){
		// stageMsg is appended straight after applyNo with no separator, so callers supply their
		// own wording and spacing.
		String msg = EnvTools.getProperty("sys_host") + "环境，申请编号为：" + applyNo + stageMsg +"，请及时核实!";
		System.out.println(msg);
		// The recipient comes from the mailadd property; a missing property reaches MailSender as
		// whatever getProperty returns.
		String mailAddress = EnvTools.getProperty("mailadd");
		HashMap<String,String> myEmailList=new HashMap<String,String>();
		// The subject carries the current time from DateTools so repeated alerts for the same
		// stage can be told apart.
		myEmailList.put("Subject","DiSP系统"+DateTools.getCurrentTime() + stageMsg+"请及时核实");
		myEmailList.put("Description", msg);
		myEmailList.put("ToAddress", mailAddress);
		MailSender mailSender=new MailSender(myEmailList);
		mailSender.mailSend();
	}

	/**
	 * @Info 签章后置开关
	 */
	public static String signAfterFlag = "FALSE"; // 开关开启时为TRUE
	
	/**
	 * The result is also written into the shared static field signAfterFlag. If the query throws,
	 * "FALSE" is returned.
	 */
	public static String signAfterSwitch(String contractNo) {
		// Stays FALSE when the query throws, and in that case signAfterFlag keeps its previous
		// value because the assignment below is skipped.
		String flag = "FALSE";
		try {
			// contractNo is matched against oi.orgid; quoteLiteral doubles single quotes, so
			// O'Neil is written as O''Neil inside the literal. nvl turns a null faxno into 0, and
			// only the exact text 1 gives TRUE; 0 or any other result gives FALSE.
			String conditionFlag = StringTools.getSqlca().getString("select nvl(oi.faxno,0) from org_info oi where oi.orgid = '" + quoteLiteral(contractNo) + "'");
			if ("1".equals(conditionFlag)) {
				flag = "TRUE";
			} else {
				flag = "FALSE";
			}
			// Written only after the query succeeds, so anyone reading the static field sees the
			// last successful result from any caller, not necessarily for the same contract.
			signAfterFlag = flag;
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * @Info 根据业务品种配置签章后置开关
	 */
	public static String signAfterNoBusinessType = "FALSE"; // 配置为是时为TRUE，否则为FALSE
	/**
	 * This uses the same pattern as signAfterSwitch. The result is also written into the static
	 * field signAfterNoBusinessType, and a query exception gives "FALSE".
	 */
	public static String signAfterWithBusinessTypeSwitch(String businessType) {
		// Same pattern as signAfterSwitch: FALSE on a query exception, with the shared field left
		// unchanged.
		String flag = "FALSE";
		try {
			// Reads itemattribute of the in-use BusinessTypeList entry for businessType; there is
			// no nvl, so a null attribute or any value other than 1 yields FALSE.
			String conditionFlag = StringTools.getSqlca().getString("select cl.itemattribute from code_library  cl where cl.codeno = 'BusinessTypeList' and isinuse = '1' and itemno = '" + quoteLiteral(businessType) + "'");
			if ("1".equals(conditionFlag)) {
				flag = "TRUE";
			} else {
				flag = "FALSE";
			}
			// Like signAfterFlag, this shared field holds the result of the most recent successful
			// lookup for any business type.
			signAfterNoBusinessType = flag;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * A null value passes through as null, which string concatenation then writes as the text null
	 * between the quotes, e.g. itemno = 'null'.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/*********************** 影像文件名称 start *****************************/
	/**
	 * 审核意见相关配置
	 */
	//审核意见标题
	public static final String CREDIT_VERIFY_FAIL_TITLE = "影像核查不通过";
	//审核详细意见
	public static final String CREDIT_VERIFY_FAIL_DETAIL = "以下影像需要重新上传：";
	//---------------------------------------------
	//征信查询授权书（含身份证正面）
	public static final String IMAGE_TYPE_010 = "《样例征信查询授权书（含身份证正面）》审核不通过，原因：";
	//征信查阅授权书（含身份证反面）
	public static final String IMAGE_TYPE_020 = "《示例征信查阅授权书（含身份证反面）》审核不通过，原因：";
	//《个人信用报告查询申请表》
	public static final String IMAGE_TYPE_030 = "《个人信用报告查询申请表》审核不通过，原因：";
	//贷款初评申请表
	public static final String IMAGE_TYPE_040 = "《样例贷款初评申请表》审核不通过，原因：";
	//手持征信授权书及身份证正面照
	public static final String IMAGE_TYPE_050 = "《手持样例征信授权书及身份证正面照》审核不通过，原因：";
	//征信查阅授权书
	public static final String IMAGE_TYPE_060 = "示例征信查阅授权书审核不通过，原因：";
	//客户手持授权声明
	public static final String IMAGE_TYPE_070 = "客户手持授权声明审核不通过，原因：";
	/*********************** 影像文件名称 end *****************************/
}
