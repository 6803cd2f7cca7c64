/*
 * Response envelope with the channel request serial, interface id, return code and message,
 * content and signature, each with one getter and setter.
 */
package com.velvora.web.service.imp.reqresheadobject;

import com.google.gson.annotations.Expose;

public class ResponseHeadObject {

	@Expose
	String interface_reqser; // 渠道的请求流水号 ,
	@Expose
	String interface_id;
	String ret_code;
	String ret_msg;
	@Expose
	String info_content;
	@Expose
	String sign;
	
	public String getInterface_reqser() {
		return interface_reqser;
	}
	public void setInterface_reqser(String interface_reqser) {
		this.interface_reqser = interface_reqser;
	}
	public String getInterface_id() {
		return interface_id;
	}
	public void setInterface_id(String interface_id) {
		this.interface_id = interface_id;
	}
	public String getRet_code() {
		return ret_code;
	}
	public void setRet_code(String ret_code) {
		this.ret_code = ret_code;
	}
	public String getRet_msg() {
		return ret_msg;
	}
	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}
	public String getInfo_content() {
		return info_content;
	}
	public void setInfo_content(String info_content) {
		this.info_content = info_content;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	
	
}
