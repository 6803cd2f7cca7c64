/*
 * Renders a dropdown bound to a code table. An edit status above 0 builds a select with a "please
 * choose" option plus one option per code pair, marking the one that equals the current value.
 * Statuses 2 and 3 also disable it and add a hidden field. A status of 0 or below returns only the
 * description text for the value.
 */
package com.velvora.app.appopinion.paraminputs;

import com.velvora.are.sql.Transaction;

public class Select extends BasicInput{
	/**
	 * 默认构造方法
	 */
	public Select() {
	}
	public Select(Transaction Sqlca) {
		this.sqlca=Sqlca;
	}
	/**
	 * 输出值方法
	 * @return String 值用以输出 
	 */
	@Override
	public String GenCode(){
		String sReturn="";
		String aCode[]=null;
		String sChecked="";
		
		if(getEditStatus()>0){
			try{
				String sEnabled = "";
				// Browsers do not submit disabled fields, which is why statuses 2 and 3 add a
				// hidden input further down.
				if(getEditStatus()==2||getEditStatus()==3) sEnabled=" disabled=\"true\"";		   
				else   sEnabled = "";
				sReturn += "<select"+ 
					   	   GenAttribute("name", getName())+
					   	   GenAttribute("id", getName())+
                 	       GenAttribute("style", getStyle())+
						   GenAttribute("class", getCssClass())+
						   sEnabled +" "+
		               	   exAttribute+">" +
                	       "<option value=\"\" selected>---请选择"+getTitle()+"---</option>" ;
			   // The array alternates code and text, and the loop steps by two. For example,
			   // ["01","A","02","B"] with value "02" selects option B, and a trailing odd element
			   // is ignored.
			   aCode = Support.getCodes(range, rangeType,  sqlca);
			   if (aCode != null){
				   for (int i = 0; i < aCode.length-1; i+=2){
					   if (aCode[i].equals(getValue())) sChecked = " selected";
					   else sChecked = "";
					   sReturn += "<option value=\""+aCode[i]+"\""+sChecked+">"+aCode[i+1] +"</option>" ;
				   }
			   }
			   sReturn += "</select>" ;
			   // Status 3 submits the marker value @@null@@ under the same name. Status 2 submits
			   // the current value, escaped.
			   if(getEditStatus()==3){
			   		sReturn+="<input type='hidden' name='"+getName()+"' value='@@null@@'>"; 
			   }
			   if(getEditStatus()==2){
			    	sReturn+="<input type='hidden' name='"+encodeAttribute(getName())+"' value='"+encodeAttribute(value)+"'>";	
			   }
			}catch(Exception e){
			 	// On an exception, whatever markup was built so far is returned.
			 	System.out.println(e.toString());
			}	
		}else{
			try {
				// getCodeTitle returns the matching text. Failing that, it returns the value
				// itself when it ends with "}", and otherwise "".
				sReturn = Support.getCodeTitle(range, rangeType, getValue(), sqlca);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sReturn;
	}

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
