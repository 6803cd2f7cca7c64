/*
 * Collects a person's personal and contact details (gender, birth date, marital state, phone
 * numbers, education and two addresses) as ten strings. Each setter stores its argument unchanged
 * and each getter returns it, so no format check or normalisation happens here and unset fields
 * read as null. The accessor names match what Lombok would generate, so Lombok adds none of its
 * own.
 */
package com.velvora.app.crqs2.i.bean.two;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("serial")
@Setter
@Getter
public class Identity {
    /**
     * 联系信息层
     */
    private String Gender;				//性别
    /**
     * Birthday is text, not a date type, so any age calculation must parse it first and handle
     * null.
     */
    private String Birthday;			//出生日期
    private String MaritalState;		//婚姻状况
    /**
     * The three phone numbers are held separately, and nothing requires any of them to be present.
     */
    private String Mobile;				//移动电话号码

    private String OfficeTelephoneNo;	//办公电话
    private String HomeTelephoneNo;		//住宅电话
    /**
     * Education level and degree are separate fields, and nothing ties one to the other.
     */
    private String EduLevel;	//学历
    private String EduDegree;	//学位
    private String PostAddress;			//通讯地址
    private String RegisteredAddress;	//户籍地址

    public String getGender() {
        return Gender;
    }
    public void setGender(String gender) {
        Gender = gender;
    }
    public String getBirthday() {
        return Birthday;
    }
    public void setBirthday(String birthday) {
        Birthday = birthday;
    }
    public String getMaritalState() {
        return MaritalState;
    }
    public void setMaritalState(String maritalState) {
        MaritalState = maritalState;
    }
    public String getMobile() {
        return Mobile;
    }
    public void setMobile(String mobile) {
        Mobile = mobile;
    }
    public String getOfficeTelephoneNo() {
        return OfficeTelephoneNo;
    }
    public void setOfficeTelephoneNo(String officeTelephoneNo) {
        OfficeTelephoneNo = officeTelephoneNo;
    }
    public String getHomeTelephoneNo() {
        return HomeTelephoneNo;
    }
    public void setHomeTelephoneNo(String homeTelephoneNo) {
        HomeTelephoneNo = homeTelephoneNo;
    }

    public String getEduLevel() {
        return EduLevel;
    }
    public void setEduLevel(String eduLevel) {
        EduLevel = eduLevel;
    }
    public String getEduDegree() {
        return EduDegree;
    }
    public void setEduDegree(String eduDegree) {
        EduDegree = eduDegree;
    }
    public String getPostAddress() {
        return PostAddress;
    }
    public void setPostAddress(String postAddress) {
        PostAddress = postAddress;
    }
    public String getRegisteredAddress() {
        return RegisteredAddress;
    }
    public void setRegisteredAddress(String registeredAddress) {
        RegisteredAddress = registeredAddress;
    }

}
