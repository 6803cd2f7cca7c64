/*
 * Catalogue of error codes and message templates for the telemarketing SOAP interface. Each
 * constant pairs a six-digit code with a text whose numbered {$n} markers are filled in when the
 * message is built.
 */
package com.velvora.proj.itaiping.webservice;

import org.apache.commons.lang.StringUtils;

public enum SoapErrorMessage {
	/**
	 * 电销接口报文错误码
	 */
	APPLY_ERROR_100001("100001","申请号{$1}不存在"),
	APPLY_ERROR_100002("100002","当前申请{$1}已出账"),
	APPLY_ERROR_200002("200002","查询类型不能为空,且只能为1,2,3"),
	APPLY_ERROR_200003("200003","当前客户向下包含了未出款的申请,无法再次提出申请!"),
	APPLY_ERROR_200004("200004","非法的身份证号码[{$1}]!"),
	APPLY_ERROR_200005("200005","申请日期与当前系统日期不一致!"),
	APPLY_ERROR_200006("200006","产品[{$1}]不存在或者未启用!"),
	APPLY_ERROR_200007("200007","产品中设定贷款期限必须在[{$1}]月至[{$2}]月,当前期限[{$3}]不满足产品要求!"),
	APPLY_ERROR_200008("200008","产品中设定贷款金额必须在[{$1}]元至[{$2}]元,当前贷款金额[{$3}]不满足产品要求!"),
	/**
	 * 系统错误码
	 */
	SERVER_ERROR_900000("900000","传入的XML数据无法处理"),
	SERVER_ERROR_900001("900001","传入XML报文无法解析,错误信息{$1}"),
	SERVER_ERROR_900002("900002","未找到交易码"),
	SERVER_ERROR_900003("900003","无效的交易码{$1}"),
	SERVER_ERROR_900004("900004","字段[{$1}]不能为空"),
	SERVER_ERROR_900005("900005","未获取系统编号，无法继续执行交易"),
	SERVER_ERROR_900006("900006","未获取系统编号，无法继续执行交易"),
	/**
	 * 接口调用错误码
	 */
	SERVER_ERROR_999999("999999","交易发送发生错误，错误信息[{$1}]");
	
	private String errorCode="";
	private String errorMsg="";
	SoapErrorMessage(String errorCode,String errorMsg)
	{
		this.errorCode=errorCode;
		this.errorMsg=errorMsg;
	}
	public String getErrorCode()
	{
		return errorCode;
	}
	/**
	 * Replaces {$1}, {$2}, ... in order with String.valueOf of each argument. For example, 200007
	 * with (6, 36, 48) gives [6]月至[36]月 and 当前期限[48]. A null argument becomes "null", extra
	 * arguments are ignored, and a marker with no argument stays in the text as written.
	 */
	public String getErrorMsg(Object... objs)
	{
		String msg=errorMsg;
		for (int i=0;i<objs.length;i++)
		{
			msg=StringUtils.replace(msg, "{$"+(i+1)+"}", String.valueOf(objs[i]));
		}
		return msg;
	}
}
