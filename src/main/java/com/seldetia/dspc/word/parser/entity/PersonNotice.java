/*
 * Pairs noticeMsg with insertdDate, both plain Strings whose getters and setters keep the text
 * unchanged; both start as null.
 */
package com.seldetia.dspc.word.parser.entity;

public class PersonNotice {
    private String noticeMsg;
    private String insertdDate;

    public String getNoticeMsg() {
        return noticeMsg;
    }

    public void setNoticeMsg(String noticeMsg) {
        this.noticeMsg = noticeMsg;
    }

    public String getInsertdDate() {
        return insertdDate;
    }

    public void setInsertdDate(String insertdDate) {
        this.insertdDate = insertdDate;
    }
}
