/*
 * Parses one template configuration file into an Inf0 record. Each top-level sgmt element is built
 * by SgmtBuilder according to its type attribute, given its type and header attributes, and
 * appended to the record in document order. A segment of type B is also set as the record's base
 * segment, which later steps read for key and table. Parse or build failures are logged and then
 * rethrown unchanged.
 */
package com.velvora.app.pbc.pidr.report.message.builder;

import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.form.inf.Inf0;
import com.velvora.app.pbc.pidr.report.message.xml.XmlFactory;
import com.velvora.are.ARE;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InfBuilder {

	private String taskType = ARE.getProperty("TaskType");
	//根据DB拆分后的配置文件生成Inf对象
	public Inf createInf0(File configFile) throws Exception {
		Inf inf = new Inf0();
		Node sNode = null, node = null;
		String type;
		NamedNodeMap sMap = null;
		try {
			Document doc = XmlFactory.newDocumentBuilder().parse(configFile);
			NodeList list = doc.getDocumentElement().getChildNodes();
	
			// 提取信息段节点
			SgmtBuilder sgmtBuilder = new SgmtBuilder();
			Sgmt sgmt = null;
			// Child nodes include text and comment nodes, so anything not named sgmt is skipped.
			for (int i = 0; i < list.getLength(); i++) {
				sNode = list.item(i);
				// 略过非信息段节点
				if ( !"sgmt".equals(sNode.getNodeName()) ) continue;
	
				sMap = sNode.getAttributes();
				// 获取信息段类型
				type = sMap.getNamedItem("type").getNodeValue();
				sgmt = sgmtBuilder.createSgmt(sNode, type);
				if ("B".equals(type)){
					inf.setBsSgmt(sgmt);
				}
				sgmt.setType(type); //信息段类型
				// 初始化信息段各项属性
				for (int a = 0; a < sMap.getLength(); a++) {
					node = sMap.item(a);
					String name = node.getNodeName();
					if ("name".equals(name)) {
						sgmt.setName(node.getNodeValue());
					}
					if ("describe".equals(name)) {
						sgmt.setDescribe(node.getNodeValue());
					}
					if ("htable".equals(name)) {
						sgmt.setTable(node.getNodeValue());
					}
					if ("ctable".equals(name)) {
						sgmt.setCtable(node.getNodeValue());
					}
					if ("table".equals(name)) {
						sgmt.setTable(node.getNodeValue());
					}
					if ("key".equals(name)) {
						sgmt.setKey(node.getNodeValue());
					}
					if ( "flag".equals(name) ) {
						sgmt.setFlag(node.getNodeValue());
					}
				}
				inf.addSgmt(sgmt);
			}
		} catch (Exception e) {
			ARE.getLog().error("信息记录模板初始化出现错误，请查看..." + e);
			throw e;
		}
		return inf;
	}
}
