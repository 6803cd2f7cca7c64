package com.velvora.app.logicCheck;

/** 
 * <p><b>接口ICheckItem</b>
 * <ol>该接口为业务对象校验项的超级接口</ol>
 */
public interface ICheckItem {
}
