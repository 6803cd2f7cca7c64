package com.seldetia.api.dto;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
	* 逾期及违法失信信息汇总信息。
 	**/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "OverdueViolateSummary")
public class OverdueViolateSummary {

	/**
		* 坏账信息条数。
 		**/
	@XmlAttribute(name = "BadDebtNum")
	protected BigInteger badDebtNum;
	/**
		* 坏账信息总余额。
 		**/
	@XmlAttribute(name = "BadDebtBalance")
	protected Double badDebtBalance;
	/**
		* 资产处置信息条数。
 		**/
	@XmlAttribute(name = "AstDisNum")
	protected BigInteger astDisNum;
	/**
		* 资产处置信息总余额。
 		**/
	@XmlAttribute(name = "AstDisBalance")
	protected Double astDisBalance;
	/**
		* 担保代偿信息条数。
 		**/
	@XmlAttribute(name = "GuarCompNum")
	protected BigInteger guarCompNum;
	/**
		* 担保代偿信息总余额。
 		**/
	@XmlAttribute(name = "GuarCompBalance")
	protected Double guarCompBalance;
	/**
		* 逾期交易记录条数。
 		**/
	@XmlAttribute(name = "LoNum")
	protected BigInteger loNum;
	/**
		* 逾期交易记录的逾期期数。
 		**/
	@XmlAttribute(name = "LoMth")
	protected BigInteger loMth;
	/**
		* 逾期交易记录的逾期总额。
 		**/
	@XmlAttribute(name = "LoMaxTotalAmt")
	protected Double loMaxTotalAmt;
	/**
		* 逾期交易记录的逾期最大期数。
 		**/
	@XmlAttribute(name = "LoMaxMth")
	protected BigInteger loMaxMth;
	/**
		* 信用卡逾期记录条数。
 		**/
	@XmlAttribute(name = "CcoNum")
	protected BigInteger ccoNum;
	/**
		* 信用卡逾期记录的逾期期数。
 		**/
	@XmlAttribute(name = "CcoMth")
	protected BigInteger ccoMth;
	/**
		* 信用卡逾期记录的逾期总额。
 		**/
	@XmlAttribute(name = "CcoMaxTotalAmt")
	protected Double ccoMaxTotalAmt;
	/**
		* 信用卡逾期记录的逾期最大期数。
 		**/
	@XmlAttribute(name = "CcoMaxMth")
	protected BigInteger ccoMaxMth;
	/**
		* 准贷记卡逾期记录条数。
 		**/
	@XmlAttribute(name = "Qccod60Num")
	protected BigInteger qccod60Num;
	/**
		* 准贷记卡严重违约记录的逾期期数。
 		**/
	@XmlAttribute(name = "Qccod60Mth")
	protected BigInteger qccod60Mth;
	/**
		* 准贷记卡严重违约记录的逾期总额。
 		**/
	@XmlAttribute(name = "Qccod60MaxTotalAmt")
	protected Double qccod60MaxTotalAmt;
	/**
		* 准贷记卡严重违约记录的逾期最大期数。
 		**/
	@XmlAttribute(name = "Qccod60MaxMth")
	protected BigInteger qccod60MaxMth;

	/**
		* 获取badDebtNum属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getBadDebtNum() {
		// Counts are BigInteger, so any size in the XML fits without overflow. A null here means
		// the attribute was absent, which callers must not read as zero.
		return badDebtNum;
	}

	/**
		* 设置badDebtNum属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setBadDebtNum(BigInteger value) {
		// The setter stores the value as given and checks no range, so negative or null values
		// pass straight through to the XML.
		this.badDebtNum = value;
	}

	/**
		* 获取badDebtBalance属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link Double }
 		*     
 		*/
	public Double getBadDebtBalance() {
		// Balances are Double, which is binary floating point. A value such as 0.1 is not stored
		// exactly, and adding 0.1 and 0.2 gives 0.30000000000000004. Compare with a tolerance, or
		// go through BigDecimal.valueOf for exact decimal work.
		return badDebtBalance;
	}

	/**
		* 设置badDebtBalance属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link Double }
 		*     
 		*/
	public void setBadDebtBalance(Double value) {
		this.badDebtBalance = value;
	}

	/**
		* 获取astDisNum属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getAstDisNum() {
		// Each category has a count and a balance that are set independently. Nothing here keeps
		// them consistent, so a zero count may still come with a non-null balance.
		return astDisNum;
	}

	/**
		* 设置astDisNum属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setAstDisNum(BigInteger value) {
		this.astDisNum = value;
	}

	/**
		* 获取astDisBalance属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link Double }
 		*     
 		*/
	public Double getAstDisBalance() {
		return astDisBalance;
	}

	/**
		* 设置astDisBalance属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link Double }
 		*     
 		*/
	public void setAstDisBalance(Double value) {
		this.astDisBalance = value;
	}

	/**
		* 获取guarCompNum属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getGuarCompNum() {
		return guarCompNum;
	}

	/**
		* 设置guarCompNum属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setGuarCompNum(BigInteger value) {
		this.guarCompNum = value;
	}

	/**
		* 获取guarCompBalance属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link Double }
 		*     
 		*/
	public Double getGuarCompBalance() {
		return guarCompBalance;
	}

	/**
		* 设置guarCompBalance属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link Double }
 		*     
 		*/
	public void setGuarCompBalance(Double value) {
		this.guarCompBalance = value;
	}

	/**
		* 获取loNum属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getLoNum() {
		// The overdue transaction group has four attributes (count, periods, total and maximum
		// periods), and any subset of them may be present.
		return loNum;
	}

	/**
		* 设置loNum属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setLoNum(BigInteger value) {
		this.loNum = value;
	}

	/**
		* 获取loMth属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getLoMth() {
		return loMth;
	}

	/**
		* 设置loMth属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setLoMth(BigInteger value) {
		this.loMth = value;
	}

	/**
		* 获取loMaxTotalAmt属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link Double }
 		*     
 		*/
	public Double getLoMaxTotalAmt() {
		// Unboxing this result into a double throws NullPointerException when the attribute was
		// absent.
		return loMaxTotalAmt;
	}

	/**
		* 设置loMaxTotalAmt属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link Double }
 		*     
 		*/
	public void setLoMaxTotalAmt(Double value) {
		this.loMaxTotalAmt = value;
	}

	/**
		* 获取loMaxMth属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getLoMaxMth() {
		return loMaxMth;
	}

	/**
		* 设置loMaxMth属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setLoMaxMth(BigInteger value) {
		this.loMaxMth = value;
	}

	/**
		* 获取ccoNum属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getCcoNum() {
		// The credit card group mirrors the Lo group field for field, and the same null and
		// floating point rules apply.
		return ccoNum;
	}

	/**
		* 设置ccoNum属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setCcoNum(BigInteger value) {
		this.ccoNum = value;
	}

	/**
		* 获取ccoMth属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getCcoMth() {
		return ccoMth;
	}

	/**
		* 设置ccoMth属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setCcoMth(BigInteger value) {
		this.ccoMth = value;
	}

	/**
		* 获取ccoMaxTotalAmt属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link Double }
 		*     
 		*/
	public Double getCcoMaxTotalAmt() {
		return ccoMaxTotalAmt;
	}

	/**
		* 设置ccoMaxTotalAmt属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link Double }
 		*     
 		*/
	public void setCcoMaxTotalAmt(Double value) {
		this.ccoMaxTotalAmt = value;
	}

	/**
		* 获取ccoMaxMth属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getCcoMaxMth() {
		return ccoMaxMth;
	}

	/**
		* 设置ccoMaxMth属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setCcoMaxMth(BigInteger value) {
		this.ccoMaxMth = value;
	}

	/**
		* 获取qccod60Num属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getQccod60Num() {
		// The Qccod60 attributes keep the digits in their XML names. Java fields may be renamed,
		// but the annotation names must stay exactly as written.
		return qccod60Num;
	}

	/**
		* 设置qccod60Num属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setQccod60Num(BigInteger value) {
		this.qccod60Num = value;
	}

	/**
		* 获取qccod60Mth属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getQccod60Mth() {
		return qccod60Mth;
	}

	/**
		* 设置qccod60Mth属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setQccod60Mth(BigInteger value) {
		this.qccod60Mth = value;
	}

	/**
		* 获取qccod60MaxTotalAmt属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link Double }
 		*     
 		*/
	public Double getQccod60MaxTotalAmt() {
		// Double also admits NaN and infinity, which are written in the xs:double forms NaN and
		// INF.
		return qccod60MaxTotalAmt;
	}

	/**
		* 设置qccod60MaxTotalAmt属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link Double }
 		*     
 		*/
	public void setQccod60MaxTotalAmt(Double value) {
		this.qccod60MaxTotalAmt = value;
	}

	/**
		* 获取qccod60MaxMth属性的值。
 		* 
 		* @return 
 		*     possible object is
 		*     {@link BigInteger }
 		*     
 		*/
	public BigInteger getQccod60MaxMth() {
		return qccod60MaxMth;
	}

	/**
		* 设置qccod60MaxMth属性的值。
 		* 
 		* @param value
 		*     allowed object is
 		*     {@link BigInteger }
 		*     
 		*/
	public void setQccod60MaxMth(BigInteger value) {
		this.qccod60MaxMth = value;
	}

}
