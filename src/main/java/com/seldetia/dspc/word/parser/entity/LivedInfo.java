/*
 * Holds one residence entry from a Word credit report: address, residence status and update time,
 * all nullable Strings. Profile keeps a list of these.
 */
package com.seldetia.dspc.word.parser.entity;

/**
 * 信贷报告解析实体: LivedInfo
 */
public class LivedInfo {

	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private String updateAt;

	public String getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
}
