/*
 * Parses an information-record template file into an Inf0 by walking the direct children of the
 * root element. For each segment element it builds a Sgmt through SgmtBuilder, using the element's
 * type attribute, then copies the segment's attributes onto it. Table-related attributes are kept
 * or dropped according to the TaskType property, which is read once when the builder is created.
 * The B-type segment is also registered as the base segment, and every segment is passed to
 * addSgmt in document order. Any failure is logged and rethrown.
 */
package com.velvora.app.pbc.ecr.report.message.builder;

import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.form.inf.Inf0;
import com.velvora.app.pbc.ecr.report.message.xml.XmlFactory;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.are.ARE;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InfBuilder {
	private String taskType = ARE.getProperty("TaskType");
	
	public InfBuilder() {
	}

	public Inf createInf0(File file) throws Exception {
		Inf0 inf = new Inf0();
		Node node = null;
		Node child = null;
		NodeList list = null;
		NamedNodeMap nnm = null;
		Sgmt sgmt = null;
		String type = null;
		try {
			DocumentBuilder parser = XmlFactory.newDocumentBuilder();
			node = parser.parse(file).getDocumentElement();
			list = node.getChildNodes();
			SgmtBuilder sgmtBuilder = new SgmtBuilder();

			for (int i = 0; i < list.getLength(); i++) {
				node = list.item(i);

				if (Constant.INF_SGMT.equals(node.getNodeName())) {
					nnm = node.getAttributes();
					// The type attribute is required: if it is missing, getNamedItem returns null
					// and the NullPointerException reaches the catch below.
					type = nnm.getNamedItem("type").getNodeValue();
					sgmt = sgmtBuilder.createSgmt(node, type);
					if ((Constant.INF_SGMT_TYPE_B).equals(type))
						inf.setBsSgmt(sgmt);

					sgmt.setType(type);

					for (int j = 0; j < nnm.getLength(); j++) {
						child = nnm.item(j);
						String strKey = child.getNodeName();
						if (Constant.INF_SGMT_NAME.equals(strKey))
							sgmt.setName(child.getNodeValue());
						else if (Constant.INF_SGMT_DESCRIBE.equals(strKey))
							sgmt.setDescribe(child.getNodeValue());
						else if (Constant.INF_SGMT_HTABLE.equals(strKey)) {
							// htable sets the table only for report or feedback tasks; since table
							// also calls setTable, whichever of the two attributes the map yields
							// last wins.
							if (Constant.REPORT.equals(taskType) || Constant.FEEDBACK.equals(taskType))
								sgmt.setTable(child.getNodeValue());
						} else if (Constant.INF_SGMT_CTABLE.equals(strKey)){
							// ctable is kept only for feedback tasks; other task types ignore it.
							if (Constant.FEEDBACK.equals(taskType))
								sgmt.setCtable(child.getNodeValue());
						} else if (Constant.INF_SGMT_TABLE.equals(strKey))
							sgmt.setTable(child.getNodeValue());
						else if (Constant.INF_SGMT_KEY.equals(strKey))
							sgmt.setKey(child.getNodeValue());
						else if (Constant.INF_SGMT_FLAG.equals(strKey))
							sgmt.setFlag(child.getNodeValue());
					}
					inf.addSgmt(sgmt);
				}
			}
			return inf;
		} catch (Exception e) {
			ARE.getLog().error("信息记录模板初始化出现错误，请查看..." + e);
			throw e;
		}

	}
}
