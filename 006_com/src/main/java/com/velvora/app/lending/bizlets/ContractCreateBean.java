/*
 * Carries the inputs and outputs for building the electronic documents used in seal authorisation
 * and seal-use applications: user, contract identity, document templates, file paths, printer,
 * page count and stamping details. It holds no logic, and every field has a plain getter and
 * setter. All strings start empty, while CurUser and Sqlca start null, so reading either of those
 * two returns null until it is set.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;

/**
 * 电子文档生成所用的参数，用于生成印章授权书和印章使用申请。
 * 
 */
public class ContractCreateBean {

	private ASUser CurUser = null; // 当前用户信息
	/**
	 * The setters accept an array of any length and keep the caller's reference, so later changes
	 * to that array show through the getter.
	 */
	private String[] FixEDocDefArr = {"","","",""}; //四个数组元素分别是模板编号、文档名称、输出的目录、文档编号 
	//例子：String[]{"jbdwbxysblb","营销报备单","营销报备",""}这个例子中jbdwbxysblb是模板编号、营销报备单是文档名称、营销报备是输出的目录
	private String[] ChangeEDocDefArr = {"","","",""};//和上面的一样
	private String ContractSerialNo = "";//合同编号
	private String ContractObjectType = ""; // 合同类型
	private String FileSavePath = ""; //文件保存主路径
	/**
	 * A transaction handle carried with the parameters; the bean itself never queries with it.
	 */
	private Transaction Sqlca = null; 
	private String StamperDocName = ""; //印章使用申请生成的word的文档名
	private String StamperXmlName = "";//印章使用申请生成的word的xml文档名
	private String ContractWord = ""; //合章使用申请生成的word的文档名
	private String PrinterID = "";//打印机编号
	private String StampSerialNo = "";//印章使用表的工作流水号
	private String StamperTitleName = "";//印章使用申请生成的word的标题名
	/**
	 * Stored as given; nothing here checks that it is positive.
	 */
	private int PageCount = 0;//合同打印页数
	/**
	 * Only this comment fixes the allowed codes; the setter accepts any string.
	 */
	private String CreateFlag = "";//生成类型，目前支持三种：010009 只进行章原打印印章授权单，响应报文组成：DocName;010010  只进行章复印打印印章授权单，响应报文组成：DocName;010011 换章打印印章授权单，响应报文组成：DocName|OldDocName
	private String Address = "";  //加盖的部门名称
	private String CustomerName = "";//客户名称
	private String SealType = "";    //盖章类型
	private String StamperName ="";  //加盖的印章
	
	
	public ASUser getCurUser() {
		return CurUser;
	}
	public void setCurUser(ASUser curUser) {
		CurUser = curUser;
	}
	/**
	 * Returns the stored array itself, so changing its elements changes this bean.
	 */
	public String[] getFixEDocDefArr() {
		return FixEDocDefArr;
	}
	/**
	 * Keeps the caller's array rather than a copy.
	 */
	public void setFixEDocDefArr(String[] fixEDocDefArr) {
		FixEDocDefArr = fixEDocDefArr;
	}
	/**
	 * Like getFixEDocDefArr, hands out the stored array, not a copy.
	 */
	public String[] getChangeEDocDefArr() {
		return ChangeEDocDefArr;
	}
	public void setChangeEDocDefArr(String[] changeEDocDefArr) {
		ChangeEDocDefArr = changeEDocDefArr;
	}
	public String getContractSerialNo() {
		return ContractSerialNo;
	}
	public void setContractSerialNo(String contractSerialNo) {
		ContractSerialNo = contractSerialNo;
	}
	public String getContractObjectType() {
		return ContractObjectType;
	}
	public void setContractObjectType(String contractObjectType) {
		ContractObjectType = contractObjectType;
	}
	public String getFileSavePath() {
		return FileSavePath;
	}
	public void setFileSavePath(String fileSavePath) {
		FileSavePath = fileSavePath;
	}
	public Transaction getSqlca() {
		return Sqlca;
	}
	public void setSqlca(Transaction sqlca) {
		Sqlca = sqlca;
	}
	public String getStamperDocName() {
		return StamperDocName;
	}
	public void setStamperDocName(String stamperDocName) {
		StamperDocName = stamperDocName;
	}
	public String getStamperXmlName() {
		return StamperXmlName;
	}
	public void setStamperXmlName(String stamperXmlName) {
		StamperXmlName = stamperXmlName;
	}
	public String getContractWord() {
		return ContractWord;
	}
	public void setContractWord(String contractWord) {
		ContractWord = contractWord;
	}
	public String getPrinterID() {
		return PrinterID;
	}
	public void setPrinterID(String printerID) {
		PrinterID = printerID;
	}
	public String getStampSerialNo() {
		return StampSerialNo;
	}
	public void setStampSerialNo(String stampSerialNo) {
		StampSerialNo = stampSerialNo;
	}
	public String getStamperTitleName() {
		return StamperTitleName;
	}
	public void setStamperTitleName(String stamperTitleName) {
		StamperTitleName = stamperTitleName;
	}
	public int getPageCount() {
		return PageCount;
	}
	public void setPageCount(int pageCount) {
		PageCount = pageCount;
	}
	public String getCreateFlag() {
		return CreateFlag;
	}
	public void setCreateFlag(String createFlag) {
		CreateFlag = createFlag;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getCustomerName() {
		return CustomerName;
	}
	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}
	public String getSealType() {
		return SealType;
	}
	public void setSealType(String sealType) {
		SealType = sealType;
	}
	public String getStamperName() {
		return StamperName;
	}
	public void setStamperName(String stamperName) {
		StamperName = stamperName;
	}
}
