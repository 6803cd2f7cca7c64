package com.velvora.app.pbc.ecr.report.message.builder;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.message.form.Field;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.form.field.TableField;
import com.velvora.app.pbc.ecr.report.message.form.sgmt.BsSgmt;
import com.velvora.app.pbc.ecr.report.message.form.sgmt.GenNSgmt;
import com.velvora.app.pbc.ecr.report.message.form.sgmt.GenSSgmt;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.are.ARE;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SgmtBuilder {
	public SgmtBuilder() {
	}

	/**
	 * Builds one Sgmt from an XML element. The type argument picks BsSgmt, GenSSgmt or GenNSgmt,
	 * and any other value is logged and rejected with ECRException. Each child field element
	 * becomes a Field through FieldBuilder according to its source attribute, has its attributes
	 * copied on, and is added to the segment. A table field's nested segment is built by
	 * FieldBuilder calling this same method recursively with the S type.
	 */
	public Sgmt createSgmt(Node inNode, String sgmtType) throws ECRException {
		Sgmt sgmt = null;
		if (Constant.INF_SGMT_TYPE_B.equals(sgmtType)) {
			sgmt = new BsSgmt();
		} else if (Constant.INF_SGMT_TYPE_S.equals(sgmtType)) {
			sgmt = new GenSSgmt();
		} else if (Constant.INF_SGMT_TYPE_N.equals(sgmtType)) {
			sgmt = new GenNSgmt();
		} else {
			ARE.getLog().error("未定义的信息段类型，请查看...");
			throw new ECRException("未定义的信息段类型，请查看...");
		}

		Node child = null;
		Node node = null;
		NodeList list = null;
		NamedNodeMap nnm = null;
		Field field = null;
		String strKey = null;
		String source = null;

		list = inNode.getChildNodes();

		FieldBuilder fieldBuilder = new FieldBuilder();
		for (int i = 0; i < list.getLength(); i++) {
			node = list.item(i);
			if (Constant.INF_FIELD.equals(node.getNodeName())) {
				nnm = node.getAttributes();
				// Every field element needs the source attribute; a missing one makes getNamedItem
				// return null and throws NullPointerException.
				source = nnm.getNamedItem(Constant.INF_FIELD_SOURCE)
						.getNodeValue();
				field = fieldBuilder.createField(node, source);
				field.setSource(source);

				// Attribute names with no matching branch are silently ignored, so a new template
				// attribute needs both a branch here and a setter on Field.
				for (int j = 0; j < nnm.getLength(); j++) {
					child = nnm.item(j);
					strKey = child.getNodeName();
					if (Constant.INF_FIELD_NAME.equals(strKey))
						field.setName(child.getNodeValue());
					else if (Constant.INF_FIELD_DESCRIBE.equals(strKey))
						field.setDescribe(child.getNodeValue());
					else if (Constant.INF_FIELD_TYPE.equals(strKey))
						field.setType(child.getNodeValue());
					else if (Constant.INF_FIELD_DBNAME.equals(strKey))
						field.setDbname(child.getNodeValue());
					else if (Constant.INF_FIELD_CONSTRAINT.equals(strKey))
						field.setConstraint(child.getNodeValue());
					else if (Constant.INF_FIELD_ISKEY.equals(strKey))
						field.setKey(child.getNodeValue());
					else if (Constant.INF_FIELD_BSDBNAME.equals(strKey))
						field.setBsdbname(child.getNodeValue());
					/*
					 * 添加属性后要在此添加
					 */
				}

				sgmt.addField(field);
				// 在此配置信息段中的特殊属性
				if (Constant.FIELD_SOURCE_TABLE.equals(source)) {
					GenNSgmt GenNsgmt = (GenNSgmt) sgmt;
					GenNsgmt.setTableField((TableField) field);
				} else if (Constant.FIELD_SOURCE_COUNT.equals(source)) {
					GenNSgmt GenNsgmt = (GenNSgmt) sgmt;
					GenNsgmt.setCountField(field);
				}
			}
		}

		return sgmt;
	}
}
