/*
 * Feeds the producer one array element per table node loaded by TabFactory; the array must be set
 * before super.open() runs.
 */
package com.velvora.app.pbc.pidr.transfer;

import com.velvora.app.pbc.pidr.transfer.util.TabFactory;
import com.velvora.task.producer.ArrayProducer;

import org.w3c.dom.NodeList;

public class TransferArray extends ArrayProducer {
	public TransferArray() {
	}

	// 覆盖open方法，构造需并发执行的元素
	public void open() {
		Object[] os = null;

		NodeList nodeList = TabFactory.loadTab();

		os = new Object[nodeList.getLength()];

		for (int i = 0; i < os.length; i++) {
			os[i] = nodeList.item(i);
		}

		super.setArray(os);

		super.open();
	}
}
