package com.velvora.app.appopinion.paraminputs;

import com.velvora.are.sql.Transaction;

/**
 * Base for the controls that InputFactory creates by class name, so each subclass needs a public
 * no-argument constructor.
 */
public abstract class BasicInput {
	protected String name="";
	protected String title="";
	protected String value="";
	protected String cssClass="";
	protected String style="";
	/**
	 * exAttribute is placed into tags as written, so it must already be valid attribute markup.
	 */
	protected String exAttribute="";
	protected String splitchar = "";

    public Transaction sqlca;
	protected String  rangeType = "";
	protected String  range = "";
	/**
	 * Text and Select treat above 0 as rendering a control, 2 or 3 as disabled with a hidden
	 * field, and 0 or below as read-only text. The default 1 means editable.
	 */
	protected int    editStatus= 1;

	/**
	 * 构造属性
	 */
	protected String GenAttribute(String Name,String Value){
		// A null or empty value omits the attribute entirely. Otherwise the value is single-quoted
		// and escaped, e.g. ("id", "a'b") gives " id='a&#39;b'".
		String sReturn="";
		if(Value!=null && Value.length()>0)
   		    sReturn=" "+Name+"='"+encodeAttribute(Value)+"'";
   		return sReturn;
	}

	/**
	 * Escapes the characters that could end a quoted attribute or start markup. Each character is
	 * handled once, so &amp; is never escaped twice.
	 */
	private static String encodeAttribute(String s){
		if(s==null) return "";
		StringBuilder sb=new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * 输出值方法（抽象类)
	 * @return String 值用以输出 
	 */
	public abstract String GenCode();
	
	/**
	 * 设置名称属性
	 * @param Name String 名称 
	 */	
	public void setName(String Name){
		this.name=Name;
	}
	/**
	 * 获得名称属性
	 * @return String 名称
	 */
	public String getName(){
		return this.name;
	}
	/**
	 * 设置标题属性
	 * @param Title String 标题 
	 */	
	public void setTitle(String Title){
		this.title=Title;
	}
	/**
	 * 获得标题属性
	 * @return String 标题
	 */
	public String getTitle(){
		return this.title;
	}
	/**
	 * 设置值属性
	 * @param Value String 值 
	 */	
	public void setValue(String Value){
		this.value=Value;
	}
	/**
	 * 获得值属性
	 * @return String 值
	 */
	public String getValue(){
		return this.value;
	}
	/**
	 * 设置样式属性
	 * @param Style String 样式 
	 */	
	public void setStyle(String Style){
		this.style=Style;
	}
	/**
	 * 获得样式属性
	 * @return String 样式
	 */
	public String getStyle(){
		return this.style;
	}
	/**
	 * 设置COMMONSTYLE样式属性
	 * @param CssClass String COMMONSTYLE名称
	 */	
	public void setCssClass(String CssClass){
		this.cssClass=CssClass;
	}
	/**
	 * 获得COMMONSTYLE样式属性
	 * @return String COMMONSTYLE名称
	 */
	public String getCssClass(){
		return this.cssClass;
	}	
		
	/**
	 * 设置编辑状态属性
	 * @param EditStatus  编辑状态
	 */	
	public void setEditStatus(int EditStatus){
		this.editStatus=EditStatus;
	}
	/**
	 * 获得编辑状态属性
	 * @return int  编辑状态
	 */
	public int getEditStatus(){
		return this.editStatus;
	}	            
	/**
	 * 设置扩展属性
	 * @param ExAttribute 扩展属性
	 */	
	public void setExAttribute(String ExAttribute){
		this.exAttribute=ExAttribute;
	}
	/**
	 * 获得扩展属性
	 * @return String 扩展属性
	 */
	public String getExAttribute(){
		return this.exAttribute;
	} 
	/**
	 * 设置取值范围属性
	 * @param Range 取值范围
	 */	
	public void setRange(String Range){
		this.range=Range;
	}
	/**
	 * 设置取值范围类型属性
	 * @param RangeType 取值范围类型
	 */	
	public void setRangeType(String RangeType){
		this.rangeType=RangeType;
	}               
	/**
	 * 设置分隔符属性
	 * @param Splitchar 分隔符
	 */	                                                      
	public void setSplitchar(String Splitchar){
		this.splitchar=Splitchar;
	}   
	/**
	 * 获得分隔符属性
	 */
	public String getSplitchar(){
		return this.splitchar;
	}  			
}
