/*
 * Holds string constants for property keys, interface return codes with their messages,
 * loan-application status codes from loan_ljk.CurrentStatus and push-message texts, plus a few
 * static helpers. getLoanStatusChangeTitle turns a status code into a mail subject, and sendMail
 * builds a subject, body and recipient from environment properties and hands them to MailSender.
 * The two switch methods read a flag from the database, return "TRUE" or "FALSE", and also store
 * it in the mutable static fields signAfterFlag and signAfterNoBusinessType. Both switch methods
 * splice their argument into the SQL text through escapeSql.
 */
package com.velvora.app.TimerTask;

import com.velvora.AppTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.impl.szpab.ei.EnvTools;

import java.util.Date;
import java.util.HashMap;

public class DspcConstants {
	
	
	
	
	/**
	 * Each of these keys holds its own name as its value (DSPM_URL is "DSPM_URL"), so it is a
	 * lookup key and not a URL or address.
	 */
	public static final String DSPM_URL= "DSPM_URL";//F端
	public static final String DISP_URL= "DISP_URL";//DISP端
	public static final String DSPS_URL= "DSPS_URL";//风控端
	public static final String FTP_PATH = "ftp_path";
	public static final String BK_URL = "BK_URL";
	
	
	
	
	
	
	
	
	
	
	
	public static final String P1019999 = "1019999";
	public static final String SYS_DISP = "DISP";
	
	
	//FTP相关常量
	public static final String ftp_ip = "ftp_ip";//ftp服务器ip
	public static final String ftp_port = "ftp_port";//ftp服务器端口
	public static final String ftp_username = "ftp_username";//ftp服务器用户名
	public static final String ftp_password = "ftp_password";//ftp服务器密码
	
	//推荐用户接口返回码
	public static final String USER_CHECK_SUC000 = "SUC000";//成功
	public static final String USER_CHECK_SUC000_MSG = "该客户可以推荐，请完成后续步骤";//成功
	/**
	 * Codes repeat across groups: "F00002" appears here and as CUSTOMER_IMPROVE_F00002, and the
	 * general F00002_MSG has different text again, so a caller must know which interface produced
	 * a code before choosing its message.
	 */
	public static final String USER_CHECK_F00002 = "F00002";//该客户已由他人推荐或已处理
	public static final String USER_CHECK_F00002_MSG = "该客户已由他人推荐或已处理";//该客户已由他人推荐或已处理
	public static final String USER_CHECK_F00003 = "F00003";//该客户已由XX推荐
	public static final String USER_CHECK_F00003_MSG = "您已于XX推荐该客户，系统5秒后自动跳转至进度查询页面";//该客户已由XX推荐
	public static final String USER_CHECK_F00004 = "F00004";//客户年龄不符合准入要求
	public static final String USER_CHECK_F00004_MSG = "客户年龄不符合准入要求";//客户年龄不符合准入要求
	public static final String USER_CHECK_F00005 = "F00005";//参数缺失或有误
	public static final String USER_CHECK_F00005_MSG = "参数缺失或有误";//参数缺失或有误
	public static final String USER_CHECK_F00006 = "F00006";//DSPC服务器内部错误
	public static final String USER_CHECK_F00006_MSG = "DSPC服务器内部错误";//DSPC服务器内部错误
	public static final String USER_CHECK_F00007 = "F00007";//身份证号错误
	public static final String USER_CHECK_F00007_MSG = "身份证号错误";//身份证号错误
	public static final String USER_CHECK_F00008 = "F00008";//该客户已由其他人推荐
	public static final String USER_CHECK_F00008_MSG = "该客户已由其他人推荐";//该客户已由其他人推荐
	
	
	//通用返回码
	public static final String SUC000 = "SUC000";//成功
	public static final String SUC000_MSG = "成功";
	public static final String SUC001 = "SUC001";//成功
	public static final String SUC001_MSG = "成功";
	public static final String F00001 = "F00001";//失败
	public static final String F00001_MSG = "失败";
	
	public static final String F00002_MSG = "已超过当日最大发送次数";
	
	


	//状态码取值：借款申请状态基本信息表（loan_ljk）中的CurrentStatus
	public static final String LOAN_STATUS_00 = "00";//初始提交
	public static final String LOAN_STATUS_05 = "05";//用户撤回
	public static final String LOAN_STATUS_10 = "10";//征信授权驳回
	public static final String LOAN_STATUS_15 = "15";//重新提交
	public static final String LOAN_STATUS_20 = "20";//征信授权通过
	public static final String LOAN_STATUS_23 = "23";//资质不符
	public static final String LOAN_STATUS_25 = "25";//信息确认放弃
	public static final String LOAN_STATUS_27 = "27";//重新激活
	public static final String LOAN_STATUS_28 = "28";//信息确认通过
	public static final String LOAN_STATUS_30 = "30";//预约面签
	public static final String LOAN_STATUS_37 = "37";//面签激活
	public static final String LOAN_STATUS_40 = "40";//面签通过
	public static final String LOAN_STATUS_45 = "45";//面签否决
	public static final String LOAN_STATUS_50 = "50";//征信通过
	public static final String LOAN_STATUS_55 = "55";//征信否决
	public static final String LOAN_STATUS_60 = "60";//审批通过
	public static final String LOAN_STATUS_65 = "65";//审批否决
	public static final String LOAN_STATUS_66 = "66";//待复核
	public static final String LOAN_STATUS_67 = "67";//待放款
	public static final String LOAN_STATUS_68 = "68";//资方待审批
	public static final String LOAN_STATUS_69 = "69";//调查中
	public static final String LOAN_STATUS_70 = "70";//已放款
	public static final String LOAN_STATUS_75 = "75";//放款否决
	public static final String LOAN_STATUS_80 = "80";//已失效
	public static final String LOAN_STATUS_90 = "90";//综合评分不通过
	
	
	//状态码取值描述：借款申请状态基本信息表（loan_ljk）中的CurrentStatus
	public static final String LOAN_STATUS_00_MSG = "初始提交";
	public static final String LOAN_STATUS_05_MSG = "用户撤回";
	public static final String LOAN_STATUS_10_MSG = "征信授权驳回";
	public static final String LOAN_STATUS_15_MSG = "重新提交";
	public static final String LOAN_STATUS_20_MSG = "征信授权通过";
	public static final String LOAN_STATUS_23_MSG = "资质不符";
	public static final String LOAN_STATUS_25_MSG = "信息确认放弃";
	public static final String LOAN_STATUS_27_MSG = "重新激活";
	public static final String LOAN_STATUS_28_MSG = "信息确认通过";
	public static final String LOAN_STATUS_30_MSG = "预约面签";
	public static final String LOAN_STATUS_37_MSG = "面签激活";
	public static final String LOAN_STATUS_40_MSG = "面签通过";
	public static final String LOAN_STATUS_45_MSG = "面签否决";
	public static final String LOAN_STATUS_50_MSG = "征信通过";
	public static final String LOAN_STATUS_55_MSG = "征信否决";
	public static final String LOAN_STATUS_60_MSG = "审批通过";
	public static final String LOAN_STATUS_65_MSG = "审批否决";
	public static final String LOAN_STATUS_70_MSG = "已放款";
	public static final String LOAN_STATUS_75_MSG = "放款否决";
	public static final String LOAN_STATUS_80_MSG = "已失效";
	public static final String LOAN_STATUS_90_MSG = "综合评分不通过";
	
	
	
	//客户提升失败原因code
	public static final String CUSTOMER_IMPROVE_F00001 = "F00001";//推荐客户信息不存在
	public static final String CUSTOMER_IMPROVE_F00001_MSG = "推荐客户信息不存在";
	public static final String CUSTOMER_IMPROVE_F00002 = "F00002";//推荐客户流程状态异常，不能推荐
	public static final String CUSTOMER_IMPROVE_F00002_MSG = "推荐客户流程状态异常，不能推荐";
	public static final String CUSTOMER_IMPROVE_F00003 = "F00003";//推荐客户手机号码重复，不能推荐
	public static final String CUSTOMER_IMPROVE_F00003_MSG = "推荐客户手机号码重复，不能推荐";
	
	
	//Push征信审核不通过原因相关常量
	public static final String CREDIT_VERIFY_FAIL_TITLE = "影像核查不通过";//征信审核不通过PUSH消息标题
	public static final String CREDIT_VERIFY_FAIL_DETAIL = "以下影像需要重新上传：";//征信审核不通过PUSH消息体固定内容
	
	//资料类型 10：《征信查询授权书（含身份证正面）》  20：《大数征信查阅授权书（含身份证反面）》  30：《个人信用报告查询申请表》
	//40：《贷款初评申请表》  50：《手持征信授权书及身份证正面照》  60：《大数征信查阅授权书》  70：《客户手持授权声明》
	public static final String IMAGE_TYPE_010 = "《示例征信查询授权书（含身份证正面）》审核不通过，原因：";
	public static final String IMAGE_TYPE_020 = "《大数征信查阅授权书（含身份证反面）》审核不通过，原因：";
	public static final String IMAGE_TYPE_030 = "《个人信用报告查询申请表》审核不通过，原因：";
	public static final String IMAGE_TYPE_040 = "《示例贷款初评申请表》审核不通过，原因：";
	public static final String IMAGE_TYPE_050 = "《手持示例征信授权书及身份证正面照》审核不通过，原因：";
	public static final String IMAGE_TYPE_060 = "大数征信查阅授权书审核不通过，原因：";
	public static final String IMAGE_TYPE_070 = "客户手持授权声明审核不通过，原因：";
	/**
	 * Written by signAfterSwitch and signAfterWithBusinessTypeSwitch after each successful lookup;
	 * being static and non-final, it holds whatever value the last such call stored, whatever org
	 * or product that call was for.
	 */
	public static String signAfterFlag = "FALSE";
	public static String signAfterNoBusinessType = "FALSE";
	
	/**
	 * 根据授信状态码返回相应的邮件主题描述
	 * @param loan_status
	 */public static String getLoanStatusChangeTitle(String loan_status){
		// Only eleven status codes get a subject. Any other code, such as "00", "66" to "69", "80"
		// or "90", falls through every branch, as does null because the constant is the receiver
		// of equals, and returns the empty string. Example: "45" matches LOAN_STATUS_45 and yields
		// "面签否决通知".
		String returnResult = "";
		if(LOAN_STATUS_20.equals(loan_status)){
			returnResult = "征信授权通过通知";
		}else if(LOAN_STATUS_30.equals(loan_status)){
			returnResult = "预约面签通知";
		}else if(LOAN_STATUS_37.equals(loan_status)){
			returnResult = "面签激活通知";
		}else if(LOAN_STATUS_40.equals(loan_status)){
			returnResult = "面签通过通知";
		}else if(LOAN_STATUS_45.equals(loan_status)){
			returnResult = "面签否决通知";
		}else if(LOAN_STATUS_50.equals(loan_status)){
			returnResult = "征信通过通知";
		}else if(LOAN_STATUS_55.equals(loan_status)){
			returnResult = "征信否决通知";
		}else if(LOAN_STATUS_60.equals(loan_status)){
			returnResult = "审批通过通知";
		}else if(LOAN_STATUS_65.equals(loan_status)){
			returnResult = "审批否决通知";
		}else if(LOAN_STATUS_70.equals(loan_status)){
			returnResult = "已放款通知";
		}else if(LOAN_STATUS_75.equals(loan_status)){
			returnResult = "放款否决通知";
		}
		
		return returnResult;
	}
	/**
	 * 邮件发送功能
	 */
	public static void sendMail(String applyNo,String loan_statuss){
		
		// The body joins the sys_host property, the fixed text, applyNo and loan_statuss with no
		// separator between the number and the status text; it is printed to stdout before
		// sending.
		String Description = EnvTools.getProperty("sys_host")+"环境，申请编号为："+applyNo+loan_statuss+"，请及时核实!";//邮件内容
		System.out.println(Description);
		String ToAddress = EnvTools.getProperty("mailadd");//mailadd就是收件箱地址
		HashMap mailpros=new HashMap();//构建新的HashMap
		// The subject carries only the time of day, formatted HH:mm:ss, between the system label
		// and the status text; no date appears.
		mailpros.put("Subject","DiSP系统"+AppTools.getDateTime(new Date(), "HH:mm:ss")+loan_statuss+"请及时核实");//邮件主题+系统当前时间
		mailpros.put("Description",Description);//邮件内容
		mailpros.put("ToAddress",ToAddress);//收件地址
		// The map hands the three entries Subject, Description and ToAddress to MailSender;
		// nothing in sendMail catches a failure from the send.
		new MailSender(mailpros).mailSend();
		
	}
	
	
	/**
	 * 征信异步切换
	 */public static String signAfterSwitch(String orgId){
		// Starts as "FALSE" so that a failed lookup, caught below, still returns "FALSE".
		String flag = "FALSE";
		try{
			/**********  查询征信查询条件参数  ****************/
			String value = StringTools.getSqlca().getString("select nvl(oi.faxno,0) from org_info oi where oi.orgid = '" + escapeSql(orgId) + "'");
			// Any result other than "1" gives "FALSE". A thrown error skips this, so "FALSE"
			// is returned.
			if("1".equals(value)){
				// The org's faxno column acts as the switch: nvl turns a null faxno into 0, so
				// only an org whose faxno reads exactly "1" turns it on.
				flag = "TRUE";
			}else{
				flag = "FALSE";
			}
			// Reached only when the query returned; after an exception signAfterFlag keeps
			// whatever an earlier call stored, even though this call returns "FALSE".
			signAfterFlag = flag;
		}catch(Throwable e){
			// Catching Throwable means errors as well as exceptions stop here, printed to stderr,
			// and never reach the caller.
			e.printStackTrace();
			
		}
		return flag;
		
		
	}
	/**根据产品参数控制是否需要做异步征信
	 * @param itemNo 产品
	 * @return String 'TRUE':触发异步征信,'FALSE'：不触发异步征信
	 */public static String signAfterWithBusinessTypeSwitch(String itemNo){
		String flag = "FALSE";
		try{
			/**********  查询征信查询条件参数  ****************/
			String value = StringTools.getSqlca().getString("select cl.itemattribute from code_library  cl where cl.codeno = 'BusinessTypeList' and isinuse = '1' and itemno = '" + escapeSql(itemNo) + "'");
			// A thrown lookup skips this and returns "FALSE".
			if("1".equals(value)){
				// Only an in-use BusinessTypeList row for this itemNo whose itemattribute is "1"
				// turns asynchronous credit on.
				flag = "TRUE";
			}else{
				flag = "FALSE";
			}
			// As in signAfterSwitch, the static field changes only when the lookup returns.
			signAfterNoBusinessType = flag;
		}catch(Throwable e){
			e.printStackTrace();
			
		}
		return flag;
		
		
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubling each quote keeps the value inside its quoted SQL literal, e.g. a'b becomes
		// a''b; a null argument stays null and is concatenated into the query as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
