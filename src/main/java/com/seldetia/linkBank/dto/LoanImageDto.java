/*
 * Holds one image page record linked to a bill number: status, page and document identifiers,
 * object type and number, page number and remark, each a String with a plain getter and setter.
 * There is no id field and only a no-argument constructor, so every field starts null.
 */
package com.seldetia.linkBank.dto;

public class LoanImageDto {
  private String status;//状态
  private String pageName;//页面名称
  private String documentId;//文档编号
  private String pageId;//页面编号
  private String objectType;//对象类型
  private String remark;//备注
  private String objectTypeNo;//对象编号
  /**
   * The page number is text, so "3" is stored as given, and comparing as strings puts "10" before
   * "9".
   */
  private String pageNum;//页码
  private String billNo;//借据号

  public LoanImageDto() {
  }

  public void setStatus(String value) {
    this.status = value;
  }

  public String getStatus() {
    return status;
  }

  public void setPageName(String value) {
    this.pageName = value;
  }

  public String getPageName() {
    return pageName;
  }

  public void setDocumentId(String value) {
    this.documentId = value;
  }

  public String getDocumentId() {
    return documentId;
  }

  public void setPageId(String value) {
    this.pageId = value;
  }

  public String getPageId() {
    return pageId;
  }

  public void setObjectType(String value) {
    this.objectType = value;
  }

  public String getObjectType() {
    return objectType;
  }

  public void setRemark(String value) {
    this.remark = value;
  }

  public String getRemark() {
    return remark;
  }

  public void setObjectTypeNo(String value) {
    this.objectTypeNo = value;
  }

  public String getObjectTypeNo() {
    return objectTypeNo;
  }

  public void setPageNum(String value) {
    this.pageNum = value;
  }

  public String getPageNum() {
    return pageNum;
  }

  public void setBillNo(String value) {
    this.billNo = value;
  }

  public String getBillNo() {
    return billNo;
  }
}
