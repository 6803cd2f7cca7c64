/*
 * Declares hooks run on an object number before and after a commit; either may throw.
 */
package com.velvora.app.check;

public interface ICommitControl {
	/**
	 * commit之前检验
	 */
	void BeforeCommitAction(String objectNo) throws Exception;

	/**
	 * commit之后触发动作
	 */
	void AfterCommitAction(String objectNo) throws Exception;
}
