/* Stand-in for the platform's bizlet runner (com.velvora.biz.bizlet.BizletExecutor): makes the bizlet named by class,
 * gives it the pool's entries as attributes and runs it on the caller's transaction. */
package com.velvora.biz.bizlet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;

public class BizletExecutor {
	public Object execute(Transaction Sqlca, String className, ASValuePool parameters) throws Exception {
		Bizlet bizlet = (Bizlet) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		for (Object key : parameters.getKeys()) {
			bizlet.setAttribute(String.valueOf(key), parameters.getAttribute(key));
		}
		return bizlet.run(Sqlca);
	}
}
