package com.velvora.app.appopinion.paraminputs;

/**
 * Renders a text field. An edit status above 0 gives an input, which statuses 2 and 3 disable and
 * follow with a hidden field, as in Select. Otherwise a non-empty range yields the code
 * description for the value, and no range yields the escaped raw value.
 */
public class Text extends BasicInput{
	/**
	 * 输出值方法(父类抽象方法，子类实现）
	 * @return String 值用以输出 
	 */
	@Override
	public String GenCode(){
		String sReturn="";
		if(getEditStatus()>0){
			String sEnabled = "";
			if(getEditStatus()==2||getEditStatus()==3) sEnabled=" disabled=\"true\"";		   
			else   sEnabled = "";
			sReturn="<input type=\"text\""+GenAttribute("id",getName())+
						   GenAttribute("name",getName())+
                		   GenAttribute("value",getValue())+
						   GenAttribute("style",getStyle())+
						   GenAttribute("class",getCssClass())+
						   " "+exAttribute+
						   sEnabled+
		                    " autocomplete=\"off\">" ;
			// Disabled inputs are not submitted, so the hidden field carries the marker @@null@@
			// for status 3 or the escaped value for status 2.
			if(getEditStatus()==3){
		   		sReturn+="<input type='hidden' name='"+getName()+"' value='@@null@@'>"; 
		   }
		   if(getEditStatus()==2){
		    	sReturn+="<input type='hidden' name='"+encodeAttribute(getName())+"' value='"+encodeAttribute(value)+"'>";	
		   }	
		}else if(range.length()>0){
			try {
				sReturn=Support.getCodeTitle(range, rangeType, getValue(), sqlca);
			} catch (Exception e) {
				System.out.println("Text.java运行出错");
				e.printStackTrace();
			}
			System.out.println(range+":"+sReturn);
		}else{
			sReturn=encodeAttribute(getValue());
		}
		return sReturn;
	}	

	/**
	 * Escapes &, <, >, " and ' one character at a time, so an existing &amp; becomes &amp;amp;.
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
}
