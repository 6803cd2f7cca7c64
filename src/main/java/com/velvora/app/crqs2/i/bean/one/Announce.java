/*
 * Groups the statement entries and the dissent entries of a section, plus a number used for
 * ordering.
 */
package com.velvora.app.crqs2.i.bean.one;

import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;

import java.util.List;

public class Announce {
	//声明内容
	List<AnnounceParent> AnnounceInfo;
	//异议内容
	List<Dissent> DissentInfo;
	//顺序
	private int sortno=0;
	/**
	 * Returns the held list itself, not a copy, so a caller's changes show up here; it is null
	 * until set.
	 */
	public List<AnnounceParent> getAnnounceInfo() {
		return AnnounceInfo;
	}
	public void setAnnounceInfo(List<AnnounceParent> announceInfo) {
		AnnounceInfo = announceInfo;
	}
	public List<Dissent> getDissentInfo() {
		return DissentInfo;
	}
	public void setDissentInfo(List<Dissent> dissentInfo) {
		DissentInfo = dissentInfo;
	}
	public int getSortno() {
		return sortno;
	}
	public void setSortno(int sortno) {
		this.sortno = sortno;
	}
}
