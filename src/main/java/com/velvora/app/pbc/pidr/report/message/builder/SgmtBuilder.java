/*
 * Builds one segment from a segment element. The type letter picks the segment class. Each child
 * field element then becomes a Field through FieldBuilder, has its descriptive attributes copied,
 * and is added to the segment in document order. Fields whose source is table or count are also
 * registered on the segment as its table field or count field. FieldBuilder calls back here with
 * type S for table fields, so segments can nest.
 */
package com.velvora.app.pbc.pidr.report.message.builder;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.form.Field;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.form.field.TableField;
import com.velvora.app.pbc.pidr.report.message.form.sgmt.BsSgmt;
import com.velvora.app.pbc.pidr.report.message.form.sgmt.GenNSgmt;
import com.velvora.app.pbc.pidr.report.message.form.sgmt.GenSSgmt;
import com.velvora.are.ARE;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SgmtBuilder {
	
	public Sgmt createSgmt(Node sNode, String type) throws PIDRException {
		Sgmt sgmt = null;
		if ("B".equals(type)) { //主记录
			sgmt = new BsSgmt();
		}
		else if ("S".equals(type)) { //有循环子记录
			sgmt = new GenSSgmt();
		}
		else if ("N".equals(type)) { //无循环子记录
			sgmt = new GenNSgmt();
		}
		else {
			// Any letter other than B, S or N, including null, is rejected before any children are
			// read.
			ARE.getLog().error("未定义的信息段类型，请查看...");
			throw new PIDRException("未定义的信息段类型，请查看...");
		}
		Node node = null;
		NamedNodeMap map = null;
		NodeList list = null;
		list = sNode.getChildNodes();
	
		String source;
		FieldBuilder fieldBuilder = new FieldBuilder();
		Field field = null;
		for (int c = 0; c < list.getLength(); c++) {
			node = list.item(c);
			// 初始化域信息
			if ( "field".equals(node.getNodeName()) ) {
				map = node.getAttributes();
				// Every field element needs a source attribute, since it decides both the Field
				// class and the extra registration below.
				source = map.getNamedItem("source").getNodeValue();
				field = fieldBuilder.createField(node,source);
				field.setSource(source); //记录来源类型
				for (int af = 0; af < map.getLength(); af++) {
					Node attr = map.item(af);
					String name = attr.getNodeName();
					if ("name".equals(name)) {
						field.setName(attr.getNodeValue());
					}
					else if ("describe".equals(name)) {
						field.setDescribe(attr.getNodeValue());
					}
					else if ("type".equals(name)) {
						field.setType(attr.getNodeValue());
					}
					else if ("dbname".equals(name)) {
						field.setDbname(attr.getNodeValue());
					}
					else if ("constraint".equals(name)) {
						field.setConstraint(attr.getNodeValue());
					} 
					else if ("isKey".equals(name)) {
						field.setKey(attr.getNodeValue());
					} 
					else if ("bsdbname".equals(name)) {
						field.setBsdbname(attr.getNodeValue());
					}
				}
				// The field is added to the segment whatever its source. Table and count sources
				// are additionally registered below.
				sgmt.addField(field);
				
				if ("table".equals(source)) {
					((GenNSgmt) sgmt).setTableField((TableField) field);
				}
				else if ("count".equals(source)) {
					((GenNSgmt) sgmt).setCountField(field);
				}
			}
		}
		return sgmt;
	}
}
