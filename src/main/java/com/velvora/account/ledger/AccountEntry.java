/*
 * Holds one ledger entry as plain fields with getters and setters, and no checks on any value.
 */
package com.velvora.account.ledger;

/**
 * <p>Description: 分录类</p>
 */
public class AccountEntry 
{
    private String sortID; //分录编号
    private String Direction; //分录方向
    private String subjectNo; //分录科目
    private String Digest; //分录摘要
    /**
     * Stored as a double, so the amount is binary floating point with no fixed scale.
     */
    private double amount; //分录金额
    private String teamFlag; //是否算合计的标志
    
    
	public String getSortID() 
	{
		return sortID;
	}
	public void setSortID(String sortID) 
	{
		this.sortID = sortID;
	}
	public String getDirection() 
	{
		return Direction;
	}
	/**
	 * Direction and Digest keep their capitalized field names, so this setter and setDigest assign
	 * without "this.".
	 */
	public void setDirection(String direction) 
	{
		Direction = direction;
	}
	public String getSubjectNo() 
	{
		return subjectNo;
	}
	public void setSubjectNo(String subjectNo) 
	{
		this.subjectNo = subjectNo;
	}
	public String getDigest() 
	{
		return Digest;
	}
	public void setDigest(String digest) 
	{
		Digest = digest;
	}
	public double getAmount() 
	{
		return amount;
	}
	public void setAmount(double amount) 
	{
		this.amount = amount;
	}
	public String getTeamFlag() 
	{
		return teamFlag;
	}
	public void setTeamFlag(String teamFlag) 
	{
		this.teamFlag = teamFlag;
	}
}
