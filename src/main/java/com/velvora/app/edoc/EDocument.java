/*
 * Produces a document for a set of call parameters by resolving every Field of the data-definition
 * XML and rendering the FreeMarker template with the result. getData builds the field map.
 * saveData writes that map as an EDocData XML file, and saveDoc passes it to write. saveAsDefault
 * renders the template with an empty map. The definition file is parsed again on each call.
 */
package com.velvora.app.edoc;

import com.velvora.are.sql.Transaction;
import com.velvora.awe.util.SqlObject;
import com.velvora.biz.bizlet.Bizlet;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 电子文档：模版文件(EDOC_DEFINE.FullPathFmt)加数据定义文件(EDOC_DEFINE.FullPathDef)。
 * 数据定义文件列出各字段的取值：
 * <pre>
 * &lt;EDocDefine&gt;
 *   &lt;Field name="ContractNo" sql="select ArtificialNo from BUSINESS_CONTRACT where SerialNo = :SerialNo"/&gt;
 *   &lt;Field name="MainReturn" bizlet="com.velvora.app.lending.bizlets.SelectMainReturn"/&gt;
 * &lt;/EDocDefine&gt;
 * </pre>
 * sql 取第一行第一列，:Name 为调用参数；bizlet 以调用参数为属性运行，取其返回值。调用参数本身也是字段。
 * 模版为 FreeMarker 文本(如存为 XML 的 Word 文档)，以 ${字段名} 引用字段。
 */
public class EDocument {
	private String templateFile;
	private String dataDefFile;

	public EDocument(String templateFile, String dataDefFile) {
		this.templateFile = templateFile;
		this.dataDefFile = dataDefFile;
	}

	//按数据定义取数，保存成xml数据文件
	public void saveData(String xmlFile, Map params, Transaction Sqlca) throws Exception {
		Map<String, String> data = getData(params, Sqlca);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("EDocData");
		doc.appendChild(root);
		for (Map.Entry<String, String> e : data.entrySet()) {
			Element field = doc.createElement("Field");
			field.setAttribute("name", e.getKey());
			field.setTextContent(e.getValue());
			root.appendChild(field);
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		// Written as indented UTF-8, with one Field element per map entry in map order.
		t.transform(new DOMSource(doc), new StreamResult(new File(xmlFile)));
	}

	//按数据定义取数，填入模版生成文档
	public void saveDoc(String docFile, Map params, Transaction Sqlca) throws Exception {
		write(docFile, getData(params, Sqlca));
	}

	//不填数据，按模版生成文档
	public void saveAsDefault(String docFile) throws Exception {
		write(docFile, new LinkedHashMap<String, String>());
	}

	private Map<String, String> getData(Map params, Transaction Sqlca) throws Exception {
		// Parameters are copied first as strings, with null as ""; a defined field of the same
		// name then replaces the value but keeps its position in the LinkedHashMap.
		Map<String, String> data = new LinkedHashMap<String, String>();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			data.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
		}
		// getElementsByTagName finds Field elements at any depth, in document order.
		NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDefFile))
				.getElementsByTagName("Field");
		for (int i = 0; i < fields.getLength(); i++) {
			Element field = (Element) fields.item(i);
			Object value = null;
			if (field.hasAttribute("sql")) {
				SqlObject so = new SqlObject(field.getAttribute("sql"));
				for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					// Every parameter is bound by name; with params {SerialNo: "BC01"}, the
					// ContractNo SQL gets :SerialNo = "BC01".
					so.setParameter(String.valueOf(e.getKey()), e.getValue());
				}
				value = Sqlca.getString(so);
			} else if (field.hasAttribute("bizlet")) {
				// A new bizlet instance is made for each field through its public no-argument
				// constructor, and it receives every parameter as an attribute.
				Bizlet bizlet = (Bizlet) Class.forName(field.getAttribute("bizlet")).getDeclaredConstructor().newInstance();
				for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					bizlet.setAttribute(String.valueOf(e.getKey()), e.getValue());
				}
				value = bizlet.run(Sqlca);
			}
			// A null result, or a Field with neither sql nor bizlet, is stored as "".
			data.put(field.getAttribute("name"), value == null ? "" : String.valueOf(value));
		}
		return data;
	}

	private void write(String docFile, Map<String, String> data) throws Exception {
		File template = new File(templateFile);
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_0);
		cfg.setDefaultEncoding("UTF-8");
		// Classic-compatible mode renders a missing or null ${name} as empty text instead of
		// failing.
		cfg.setClassicCompatible(true);
		// Templates load from the template file's own directory, so includes resolve relative to
		// it.
		cfg.setDirectoryForTemplateLoading(template.getAbsoluteFile().getParentFile());
		Template t = cfg.getTemplate(template.getName());
		// The output file is opened only after the template has loaded, so a missing template
		// leaves no empty file; the writer is closed even when rendering fails.
		Writer w = new OutputStreamWriter(new FileOutputStream(docFile), "UTF-8");
		try {
			t.process(data, w);
		} finally {
			w.close();
		}
	}
}
