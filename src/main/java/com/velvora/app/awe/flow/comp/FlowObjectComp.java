/*
 * Binds the generic BizObjectComp to a new FlowObjectBos instance on construction.
 */
package com.velvora.app.awe.flow.comp;

import com.velvora.app.awe.flow.bos.FlowObjectBos;
import com.velvora.are.bm.BizObjectComp;

public class FlowObjectComp extends BizObjectComp<FlowObjectBos>{

	public FlowObjectComp() {
		super(new FlowObjectBos());
	}

}
