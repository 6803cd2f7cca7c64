/*
 * Holds one customer's personal, family, work and spouse details in mutable fields with plain
 * getters and setters. Nothing is checked or derived, and each field stays null until set. Fields
 * start with a capital letter, and each accessor pair is named after the field, for example
 * getCertID and setCertID for CertID.
 */
package com.seldetia.linkBank.dto;

import java.util.Date;

public class CustomersDto {
  /**
   * id has no getter or setter; it can only be given through the one-argument constructor.
   */
  private String id;//id
  private String OccupationDetail;//职业分类细类
  private String FamilyStatus;//家庭状况
  /**
   * The spouse fields are separate values; nothing here ties them to Marriage or SpouseDescribe.
   */
  private String SpouseSex;//配偶性别
  /**
   * CertType and CertID are separate strings, with no check that they agree.
   */
  private String CertID;//证件号码
  private String Sex;//性别
  private String CommAdd;//通讯地址
  private String CertType;//证件类型
  /**
   * Stored and returned by reference, so changing the Date after setting it changes this record.
   */
  private Date Birthday;//出生日期
  /**
   * Postal codes and phone numbers are kept as String, so a value such as 010000 keeps its leading
   * zero.
   */
  private String CommZip;//通讯邮编
  private String SpouseCertType;//配偶证件类型
  private String SpouseCertID;//配偶证件号码
  private String WorkAdd;//工作地址
  private String WorkZip;//工作单位邮政编码
  private String SpouseTelePhone;//配偶联系电话
  private String FamilyTel;//家庭电话
  /**
   * Income is the only numeric field and is a boxed Double, so it is null until set, and unboxing
   * it then throws NullPointerException.
   */
  private Double IndMonthIncome;//个人月收入
  private String EduExperience;//教育程度
  /**
   * Holds a free-text name; no format or length is enforced.
   */
  private String CustomerName;//客户姓名
  private String FamilyAdd;//家庭地址
  private String FamilyZIP;//家庭邮编
  private String Marriage;//婚姻状况
  private String WorkCorp;//工作单位
  private String SpouseRemark;//配偶备注
  private String MobileTelephone;//移动电话
  private String SpouseName;//配偶名称
  private String SpouseDescribe;//有无配偶描述
  private String Occupation;//职业
  private String UnitNature;//单位性质
  private String UnitKind;//所属行业


  /**
   * Leaves every field null, including id.
   */
  public CustomersDto() {
  }

  public CustomersDto(String id) {
    this.id = id;
  }

  public String getOccupationDetail() {
    return OccupationDetail;
  }

  public void setOccupationDetail(String value) {
    this.OccupationDetail = value;
  }

  public String getFamilyStatus() {
    return FamilyStatus;
  }

  public void setFamilyStatus(String value) {
    this.FamilyStatus = value;
  }

  public String getSpouseSex() {
    return SpouseSex;
  }

  public void setSpouseSex(String value) {
    this.SpouseSex = value;
  }

  public String getCertID() {
    return CertID;
  }

  public void setCertID(String value) {
    this.CertID = value;
  }

  public String getSex() {
    return Sex;
  }

  public void setSex(String value) {
    this.Sex = value;
  }

  public String getCommAdd() {
    return CommAdd;
  }

  public void setCommAdd(String value) {
    this.CommAdd = value;
  }

  public String getCertType() {
    return CertType;
  }

  public void setCertType(String value) {
    this.CertType = value;
  }

  public Date getBirthday() {
    return Birthday;
  }

  public void setBirthday(Date value) {
    this.Birthday = value;
  }

  public String getCommZip() {
    return CommZip;
  }

  public void setCommZip(String value) {
    this.CommZip = value;
  }

  public String getSpouseCertType() {
    return SpouseCertType;
  }

  public void setSpouseCertType(String value) {
    this.SpouseCertType = value;
  }

  public String getSpouseCertID() {
    return SpouseCertID;
  }

  public void setSpouseCertID(String value) {
    this.SpouseCertID = value;
  }

  public String getWorkAdd() {
    return WorkAdd;
  }

  public void setWorkAdd(String value) {
    this.WorkAdd = value;
  }

  public String getWorkZip() {
    return WorkZip;
  }

  public void setWorkZip(String value) {
    this.WorkZip = value;
  }

  public String getSpouseTelePhone() {
    return SpouseTelePhone;
  }

  public void setSpouseTelePhone(String value) {
    this.SpouseTelePhone = value;
  }

  public String getFamilyTel() {
    return FamilyTel;
  }

  public void setFamilyTel(String value) {
    this.FamilyTel = value;
  }

  public Double getIndMonthIncome() {
    return IndMonthIncome;
  }

  public void setIndMonthIncome(Double value) {
    this.IndMonthIncome = value;
  }

  public String getEduExperience() {
    return EduExperience;
  }

  public void setEduExperience(String value) {
    this.EduExperience = value;
  }

  public String getCustomerName() {
    return CustomerName;
  }

  public void setCustomerName(String value) {
    this.CustomerName = value;
  }

  public String getFamilyAdd() {
    return FamilyAdd;
  }

  public void setFamilyAdd(String value) {
    this.FamilyAdd = value;
  }

  public String getFamilyZIP() {
    return FamilyZIP;
  }

  public void setFamilyZIP(String value) {
    this.FamilyZIP = value;
  }

  public String getMarriage() {
    return Marriage;
  }

  public void setMarriage(String value) {
    this.Marriage = value;
  }

  public String getWorkCorp() {
    return WorkCorp;
  }

  public void setWorkCorp(String value) {
    this.WorkCorp = value;
  }

  public String getSpouseRemark() {
    return SpouseRemark;
  }

  public void setSpouseRemark(String value) {
    this.SpouseRemark = value;
  }

  public String getMobileTelephone() {
    return MobileTelephone;
  }

  public void setMobileTelephone(String value) {
    this.MobileTelephone = value;
  }

  public String getSpouseName() {
    return SpouseName;
  }

  public void setSpouseName(String value) {
    this.SpouseName = value;
  }

  public String getSpouseDescribe() {
    return SpouseDescribe;
  }

  public void setSpouseDescribe(String value) {
    this.SpouseDescribe = value;
  }

  public String getOccupation() {
    return Occupation;
  }

  public void setOccupation(String value) {
    this.Occupation = value;
  }

  public String getUnitNature() {
    return UnitNature;
  }

  public void setUnitNature(String value) {
    this.UnitNature = value;
  }

  public String getUnitKind() {
    return UnitKind;
  }

  public void setUnitKind(String value) {
    this.UnitKind = value;
  }
}
