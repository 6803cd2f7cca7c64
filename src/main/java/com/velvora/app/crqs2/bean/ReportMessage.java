/*
 * Abstract base type that IReportMessage extends, declaring no members.
 */
package com.velvora.app.crqs2.bean;

public abstract class ReportMessage {

}
