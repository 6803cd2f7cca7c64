/* Stand-in for the platform's business component base (com.velvora.are.bm.BizObjectComp): a component over one data-object service. */
package com.velvora.are.bm;

import com.velvora.are.jbo.BizObjectService;

public class BizObjectComp<T extends BizObjectService> {
	private final T bos;

	public BizObjectComp(T bos) {
		this.bos = bos;
	}

	public T bos() {
		return bos;
	}
}
