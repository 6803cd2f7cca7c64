/*
 * Plain holder for one property of a borrower, covering its address, mortgage status and balance,
 * up to three co-owners with their ID types, ID numbers and ownership ratios, plus area, average
 * price, property type, co-owner count and a status string.
 */
package com.velvora.app.lending.bizlets;

/**
 * 风控模型：申请人借款人账上购房压力信息表
 *
 */
public class FicoHousePropertyInfo {
	
	/**
     * 房产地址（详细）
     */
	private String Houseaddress;
    /**
     * Getters and setters store and return values unchanged, and string fields read as null until
     * set.
     */
    public String getHouseaddress() {
		return Houseaddress;
	}

	public void setHouseaddress(String houseaddress) {
		Houseaddress = houseaddress;
	}

	/**
     * 是否有按揭
     */
    private String MorLoan;
    /**
     * 按揭贷款余额
     */
    private double MutLoanBalance;
    /**
     * 共有人类型1
     */
    private String MutIDType1;

    /**
     * The mortgage indicator is a free string, and no value set is enforced here.
     */
    public String getMorLoan() {
		return MorLoan;
	}

	public void setMorLoan(String morLoan) {
		MorLoan = morLoan;
	}

	/**
	 * A primitive double, so an unset balance reads as 0.0 just like a real zero balance.
	 */
	public double getMutLoanBalance() {
		return MutLoanBalance;
	}

	public void setMutLoanBalance(double mutLoanBalance) {
		MutLoanBalance = mutLoanBalance;
	}

	/**
	 * Co-owner data lives in three fixed numbered slots, so a fourth co-owner has no place in this
	 * class.
	 */
	public String getMutIDType1() {
		return MutIDType1;
	}

	public void setMutIDType1(String mutIDType1) {
		MutIDType1 = mutIDType1;
	}

	public String getMutIDType2() {
		return MutIDType2;
	}

	public void setMutIDType2(String mutIDType2) {
		MutIDType2 = mutIDType2;
	}

	public String getMutIDType3() {
		return MutIDType3;
	}

	public void setMutIDType3(String mutIDType3) {
		MutIDType3 = mutIDType3;
	}

	public String getMutID01() {
		return MutID01;
	}

	public void setMutID01(String mutID01) {
		MutID01 = mutID01;
	}

	public String getMutID02() {
		return MutID02;
	}

	public void setMutID02(String mutID02) {
		MutID02 = mutID02;
	}

	public String getMutID03() {
		return MutID03;
	}

	public void setMutID03(String mutID03) {
		MutID03 = mutID03;
	}

	/**
	 * Ratios are plain doubles with no check that they fall in a range or add up across the owner
	 * and co-owners.
	 */
	public double getProRightRatio() {
		return ProRightRatio;
	}

	public void setProRightRatio(double proRightRatio) {
		ProRightRatio = proRightRatio;
	}

	public double getMut01ProRightRatio() {
		return Mut01ProRightRatio;
	}

	public void setMut01ProRightRatio(double mut01ProRightRatio) {
		Mut01ProRightRatio = mut01ProRightRatio;
	}

	public double getMut02ProRightRatio() {
		return Mut02ProRightRatio;
	}

	public void setMut02ProRightRatio(double mut02ProRightRatio) {
		Mut02ProRightRatio = mut02ProRightRatio;
	}

	public double getMut03ProRightRatio() {
		return Mut03ProRightRatio;
	}

	public void setMut03ProRightRatio(double mut03ProRightRatio) {
		Mut03ProRightRatio = mut03ProRightRatio;
	}

	/**
	 * Area and average price are stored separately, and no method here derives a value from them.
	 */
	public double getArea() {
		return Area;
	}

	public void setArea(double area) {
		Area = area;
	}

	public double getAvePrice() {
		return AvePrice;
	}

	public void setAvePrice(double avePrice) {
		AvePrice = avePrice;
	}

	public String getHousePropertyType() {
		return HousePropertyType;
	}

	public void setHousePropertyType(String housePropertyType) {
		HousePropertyType = housePropertyType;
	}

	/**
	 * Nothing here keeps the co-owner count consistent with how many of the three slots are
	 * filled.
	 */
	public int getMutNumbers() {
		return MutNumbers;
	}

	public void setMutNumbers(int mutNumbers) {
		MutNumbers = mutNumbers;
	}

	/**
	 * Kept as a raw string, with no date parsing or format check.
	 */
	public String getHousePosDate() {
		return HousePosDate;
	}

	public void setHousePosDate(String housePosDate) {
		HousePosDate = housePosDate;
	}

	/**
     * 共有人类型2
     */
    private String MutIDType2;
    /**
     * 共有人类型3
     */
    private String MutIDType3;
    /**
     * 共有人身份证号码1
     */
    private String MutID01;
    /**
     * 共有人身份证号码2
     */
    private String MutID02;
    /**
     * 共有人身份证号码3
     */
    private String MutID03;

    /**
     * 本人/配偶共有人产权比例合计
     */
    private double ProRightRatio;

    /**
     * 共有人1产权比例合计
     */
    private double Mut01ProRightRatio;
    /**
     * 共有人2产权比例
     */
    private double Mut02ProRightRatio;
    /**
     * 共有人3产权比例
     */
    private double Mut03ProRightRatio;
    /**
     * 面积
     */
    private double Area;
    /**
     * 平均价格
     */
    private double AvePrice;
    /**
     * 房产类型
     */
    private String HousePropertyType;
    /**
     * 共有人数量
     */
    private int MutNumbers;
    
    /**
     * 房产过户状态
     */
    private String HousePosDate;

}
