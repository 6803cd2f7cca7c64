/*
 * A document that carries five groups of string records: rate, repayment, rate float, fee and
 * deduction account. Each group maps a key to a map of string fields, and all five start empty.
 * Cloning first goes through the BizDocument clone chain and then rebuilds every inner map on the
 * copy.
 */
package com.velvora.app.account.jbo.bizDocument;

import java.util.HashMap;

public class BusinessPutOut extends BizDocument{
	/*********以下属性为交易对象可能需要的属性************/
	/**
	 * 利率信息集合
	 */
	private HashMap<String,HashMap<String,String>> rateSet;
	/**
	 * 还款信息
	 */
	private HashMap<String,HashMap<String,String>> rptSet;
	/**
	 * 利率浮动信息
	 */
	private HashMap<String,HashMap<String,String>> sptSet;
	/**
	 * 手续费信息
	 */
	private HashMap<String,HashMap<String,String>> feeSet;
	/**
	 * 扣划账户信息
	 */
	private HashMap<String,HashMap<String,String>> pmtSet;
	/**
	 * The BizDocument constructor runs implicitly first, so the inherited document fields are set
	 * up before the five groups are created.
	 */
	public BusinessPutOut(){
		rateSet = new HashMap<String,HashMap<String,String>>();
		rptSet = new HashMap<String,HashMap<String,String>>();
		sptSet = new HashMap<String,HashMap<String,String>>();
		feeSet = new HashMap<String,HashMap<String,String>>();
		pmtSet = new HashMap<String,HashMap<String,String>>();
	}
	@Override
	public BusinessPutOut clone(){
		// The result of super.clone() is cast here. This method does not decide whether the outer
		// group maps are new or shared; BusinessObject's clone does.
		BusinessPutOut tc = (BusinessPutOut)(super.clone());
		{
			// Each block copies one group. For every key in this object's group, a new HashMap
			// takes all field entries of the matching inner map and is put into the copy's group
			// under the same key, replacing any entry already there. Keys and values are immutable
			// Strings, so copying references is enough. An empty group adds nothing, and a null
			// inner map would fail at vs.keySet().
			HashMap<String,HashMap<String,String>> nc = tc.getRateSet();
			for(String key:this.rateSet.keySet()){
				HashMap<String,String> vs = this.rateSet.get(key),tv= new HashMap<String,String>();
				for(String k:vs.keySet()){
					tv.put(k, vs.get(k));
				}
				nc.put(key, tv);
			}
		}
		{
			HashMap<String,HashMap<String,String>> nc = tc.getRptSet();
			for(String key:this.rptSet.keySet()){
				HashMap<String,String> vs = this.rptSet.get(key),tv= new HashMap<String,String>();
				for(String k:vs.keySet()){
					tv.put(k, vs.get(k));
				}
				nc.put(key, tv);
			}
		}
		{
			HashMap<String,HashMap<String,String>> nc = tc.getFeeSet();
			for(String key:this.feeSet.keySet()){
				HashMap<String,String> vs = this.feeSet.get(key),tv= new HashMap<String,String>();
				for(String k:vs.keySet()){
					tv.put(k, vs.get(k));
				}
				nc.put(key, tv);
			}
		}
		{
			HashMap<String,HashMap<String,String>> nc = tc.getPmtSet();
			for(String key:this.pmtSet.keySet()){
				HashMap<String,String> vs = this.pmtSet.get(key),tv= new HashMap<String,String>();
				for(String k:vs.keySet()){
					tv.put(k, vs.get(k));
				}
				nc.put(key, tv);
			}
		}
		{
			// sptSet is copied last, in the same way. Every group has its own block, so a new
			// group field needs a block of its own here to be copied.
			HashMap<String,HashMap<String,String>> nc = tc.getSptSet();
			for(String key:this.sptSet.keySet()){
				HashMap<String,String> vs = this.sptSet.get(key),tv= new HashMap<String,String>();
				for(String k:vs.keySet()){
					tv.put(k, vs.get(k));
				}
				nc.put(key, tv);
			}
		}
		return tc;
	}
	/**
	 * @return the rateSet
	 */
	public HashMap<String, HashMap<String, String>> getRateSet() {
		return rateSet;
	}
	/**
	 * @param rateSet the rateSet to set
	 */
	public void setRateSet(HashMap<String, HashMap<String, String>> rateSet) {
		// Setters replace the whole group reference with the caller's map, and later clones copy
		// from that map.
		this.rateSet = rateSet;
	}
	/**
	 * @return the rptSet
	 */
	public HashMap<String, HashMap<String, String>> getRptSet() {
		return rptSet;
	}
	/**
	 * @param rptSet the rptSet to set
	 */
	public void setRptSet(HashMap<String, HashMap<String, String>> rptSet) {
		this.rptSet = rptSet;
	}
	/**
	 * @return the sptSet
	 */
	public HashMap<String, HashMap<String, String>> getSptSet() {
		return sptSet;
	}
	/**
	 * @param sptSet the sptSet to set
	 */
	public void setSptSet(HashMap<String, HashMap<String, String>> sptSet) {
		this.sptSet = sptSet;
	}
	/**
	 * @return the feeSet
	 */
	public HashMap<String, HashMap<String, String>> getFeeSet() {
		return feeSet;
	}
	/**
	 * @param feeSet the feeSet to set
	 */
	public void setFeeSet(HashMap<String, HashMap<String, String>> feeSet) {
		this.feeSet = feeSet;
	}
	/**
	 * @return the pmtSet
	 */
	public HashMap<String, HashMap<String, String>> getPmtSet() {
		return pmtSet;
	}
	/**
	 * @param pmtSet the pmtSet to set
	 */
	public void setPmtSet(HashMap<String, HashMap<String, String>> pmtSet) {
		this.pmtSet = pmtSet;
	}

	
}
