/*
 * Carries the settings for producing a contract document: the current user and transaction, the
 * contract's serial number and object type, two four-slot document definition arrays, file and
 * stamper names, printer and stamp identifiers, page count, a creation flag and customer details.
 * There is no logic here. Each field is read and written through its own getter and setter, and
 * callers fill the bean before passing it on.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;

public class ContractCreateBean
{
	
	/**
	 * Does nothing; every field starts from its declared initializer.
	 */
	public ContractCreateBean()
	{

	}
	private ASUser CurUser = null;
	/**
	 * Starts as four empty strings. The setter can replace it with an array of any length.
	 */
	private String FixEDocDefArr[] = {
        "", "", "", ""
    };
	private String ChangeEDocDefArr[] = {
        "", "", "", ""
    };
	private String ContractSerialNo = "";
	private String ContractObjectType = "";
	private String FileSavePath = "";
	/**
	 * Holds whatever transaction the caller sets. The bean neither opens nor closes it.
	 */
	private Transaction Sqlca = null;
	private String StamperDocName = "";
	private String StamperXmlName = "";
	private String ContractWord = "";
	private String PrinterID = "";
	private String StampSerialNo = "";
	private String StamperTitleName = "";
	/**
	 * Page count starts at 0 until a caller sets it.
	 */
	private int PageCount = 0;
	private String CreateFlag = "";
	private String Address = "";
	private String CustomerName = "";
	private String SealType = "";
	private String StamperName = "";
	
	
	public ASUser getCurUser()
	{
		return CurUser;
	}

	public void setCurUser(ASUser curUser)
	{
		CurUser = curUser;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements show up in the
	 * bean.
	 */
	public String[] getFixEDocDefArr()
	{
		return FixEDocDefArr;
	}

	/**
	 * Stores the caller's array reference as given; later changes to that array are seen through
	 * this bean.
	 */
	public void setFixEDocDefArr(String[] fixEDocDefArr)
	{
		FixEDocDefArr = fixEDocDefArr;
	}

	public String[] getChangeEDocDefArr()
	{
		return ChangeEDocDefArr;
	}

	public void setChangeEDocDefArr(String[] changeEDocDefArr)
	{
		ChangeEDocDefArr = changeEDocDefArr;
	}

	public String getContractSerialNo()
	{
		return ContractSerialNo;
	}

	public void setContractSerialNo(String contractSerialNo)
	{
		ContractSerialNo = contractSerialNo;
	}

	public String getContractObjectType()
	{
		return ContractObjectType;
	}

	public void setContractObjectType(String contractObjectType)
	{
		ContractObjectType = contractObjectType;
	}

	public String getFileSavePath()
	{
		return FileSavePath;
	}

	public void setFileSavePath(String fileSavePath)
	{
		FileSavePath = fileSavePath;
	}

	public Transaction getSqlca()
	{
		return Sqlca;
	}

	public void setSqlca(Transaction sqlca)
	{
		Sqlca = sqlca;
	}

	public String getStamperDocName()
	{
		return StamperDocName;
	}

	public void setStamperDocName(String stamperDocName)
	{
		StamperDocName = stamperDocName;
	}

	public String getStamperXmlName()
	{
		return StamperXmlName;
	}

	public void setStamperXmlName(String stamperXmlName)
	{
		StamperXmlName = stamperXmlName;
	}

	public String getContractWord()
	{
		return ContractWord;
	}

	public void setContractWord(String contractWord)
	{
		ContractWord = contractWord;
	}

	public String getPrinterID()
	{
		return PrinterID;
	}

	public void setPrinterID(String printerID)
	{
		PrinterID = printerID;
	}

	public String getStampSerialNo()
	{
		return StampSerialNo;
	}

	public void setStampSerialNo(String stampSerialNo)
	{
		StampSerialNo = stampSerialNo;
	}

	public String getStamperTitleName()
	{
		return StamperTitleName;
	}

	public void setStamperTitleName(String stamperTitleName)
	{
		StamperTitleName = stamperTitleName;
	}

	public int getPageCount()
	{
		return PageCount;
	}

	public void setPageCount(int pageCount)
	{
		PageCount = pageCount;
	}

	public String getCreateFlag()
	{
		return CreateFlag;
	}

	public void setCreateFlag(String createFlag)
	{
		CreateFlag = createFlag;
	}

	public String getAddress()
	{
		return Address;
	}

	public void setAddress(String address)
	{
		Address = address;
	}

	public String getCustomerName()
	{
		return CustomerName;
	}

	public void setCustomerName(String customerName)
	{
		CustomerName = customerName;
	}

	public String getSealType()
	{
		return SealType;
	}

	public void setSealType(String sealType)
	{
		SealType = sealType;
	}

	public String getStamperName()
	{
		return StamperName;
	}

	public void setStamperName(String stamperName)
	{
		StamperName = stamperName;
	}

}
