package com.velvora.biz.rs;

import com.velvora.are.util.ASValuePool;

/**
 * A rule set as RuleSetLoader reads it: its RS_CATALOG/RS_TYPE values as attributes, and its RS_NODE rows in NodeID
 * order.
 */
public class RuleSet extends ASValuePool {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public ASValuePool[] nodes = new ASValuePool[0];

	public ASValuePool[] getNodes() {
		return nodes;
	}

	/** the node with this NodeID, or null. */
	public ASValuePool getNode(String nodeId) {
		for (ASValuePool node : nodes) {
			if (nodeId.equals(node.getAttribute("NodeID"))) return node;
		}
		return null;
	}
}
