package com.velvora.app.account.acc;

import com.google.gson.annotations.Expose;

public class OData {
	@Expose
	String interface_reqser;
	/**
	 * 接口ID
	 */
	@Expose
	String interface_id;
	/**
	 * 返回码
	 */
	String ret_code;
	/**
	 * 返回信息
	 */
	String ret_msg;
	/**
	 * 接口通信时传送的业务数据
	 */
	@Expose
	String info_content;

	/**
	 * 签名
	 */
	@Expose
	String sign;

	/**
	 * @return the interface_reqser
	 */
	public String getInterface_reqser() {
		return interface_reqser;
	}

	/**
	 * @param interface_reqser the interface_reqser to set
	 */
	public void setInterface_reqser(String interface_reqser) {
		this.interface_reqser = interface_reqser;
	}

	/**
	 * @return the interface_id
	 */
	public String getInterface_id() {
		return interface_id;
	}

	/**
	 * @param interface_id the interface_id to set
	 */
	public void setInterface_id(String interface_id) {
		this.interface_id = interface_id;
	}

	/**
	 * @return the ret_code
	 */
	public String getRet_code() {
		return ret_code;
	}

	/**
	 * @param ret_code the ret_code to set
	 */
	public void setRet_code(String ret_code) {
		this.ret_code = ret_code;
	}

	/**
	 * @return the ret_msg
	 */
	public String getRet_msg() {
		return ret_msg;
	}

	/**
	 * @param ret_msg the ret_msg to set
	 */
	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}

	/**
	 * @return the info_content
	 */
	public String getInfo_content() {
		return info_content;
	}

	/**
	 * @param info_content the info_content to set
	 */
	public void setInfo_content(String info_content) {
		this.info_content = info_content;
	}

	/**
	 * @return the sign
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * @param sign the sign to set
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

}
