/*
 * Supplies configuration nodes as an ArrayProducer array. open loads the node list for the
 * configured application through TabFactory, copies each node into a Node array, sets that array
 * and then calls the parent open. setApplication must run before open.
 */
package com.velvora.app.pbc.ecr.transfer;

import com.velvora.app.pbc.ecr.transfer.util.TabFactory;
import com.velvora.task.producer.ArrayProducer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 具体数据迁移的配置节点
 */
public class TransferArray extends ArrayProducer {

    private String application;

    public TransferArray() {
        super();
    }

    public void open() {

        Node[] nodes = null;

        NodeList nodeList = TabFactory.loadTab(application);
        nodes = new Node[nodeList.getLength()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = nodeList.item(i);
        }

        super.setArray(nodes);
        super.open();
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }
}
