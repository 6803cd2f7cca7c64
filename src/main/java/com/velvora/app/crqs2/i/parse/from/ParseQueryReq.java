/*
 * Builds a QueryReq from a DOM node by handing a new bean and the node's child list to
 * SetMethodTool.fillNode, then returning that bean.
 */
package com.velvora.app.crqs2.i.parse.from;

import com.velvora.app.crqs2.i.bean.one.QueryReq;
import com.velvora.app.crqs2.parse.from.DefaultParse;
import com.velvora.app.crqs2.tool.SetMethodTool;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

    /**
	 * 负责解析 --> {@code QueryReq}类。
	 */
	public class ParseQueryReq extends DefaultParse{

		@Override
		public QueryReq createObjectFromXML(Node node) {
			QueryReq queryReq=new QueryReq();//构造当前类的对象.
			NodeList nodesList=node.getChildNodes();
			//填充当前类的所有字符串型属性.
			new SetMethodTool().fillNode(queryReq, nodesList);
			//返回实例.
			return queryReq;
		}
		 
	}
