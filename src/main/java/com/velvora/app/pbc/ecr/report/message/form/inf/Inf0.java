/*
 * Inf subclass with no members of its own; all behaviour comes from Inf.
 */
package com.velvora.app.pbc.ecr.report.message.form.inf;

import com.velvora.app.pbc.ecr.report.message.form.Inf;

/**
 * 报文类型为0的实际数据结构
 * 
 * 
 * @ClassName: Inf0
 */
public class Inf0 extends Inf {

	private static final long serialVersionUID = 1L;
}
