/*
 * Lists files whose names match a wildcard pattern anywhere under a directory tree, and picks
 * stamp template names out of .doc file names split on underscores. getFiles turns the wildcard
 * into an anchored regular expression, and filePattern walks the tree recursively. getStampers
 * turns the found files into rows that the getEdocDef methods search by area code and type,
 * widening a six-character area code when nothing matches.
 */
package com.velvora.app.edoc;

import com.velvora.are.util.StringFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FileList is a class which can give a list of files in a specific path and can
 * also do some file searching.
 */

public class FileList {
	
	/**
	 * This method give list of files in the current path
	 * @param extension  the file name pattern, which can use as "*.doc"
	 * @return File[] this is list of files in current path
	 */
	public static File[] getFiles( String extension ){
		// Searches from the working directory down through all subdirectories.
		return getFiles( "./" , extension );
	}
	
	/**
	 * This method give list of files in the given path
	 * @param dir  the path which you want to list files inside
	 * @param extension  the file name pattern, which can use as "*.doc"
	 * @return File[] this is list of files in the given path
	 */
	public static File[] getFiles( String dir , String extension ){
		File file = new File( dir );
		// Each wildcard passes through the temporary # so the dots and question marks it
		// introduces are not rewritten again: *.doc becomes ^.*\.doc$ and a?.txt becomes
		// ^a.?\.txt$.
		extension = extension.replace( '.' , '#' );
		extension = extension.replaceAll( "#" , "\\\\." );
		extension = extension.replace( '*' , '#' );
		extension = extension.replaceAll( "#" , ".*" ); //*代表任意数量任意字符
		extension = extension.replace( '?' , '#' );
		extension = extension.replaceAll( "#" , ".?" );  //?代表至多1个任意字符
		extension = "^"+extension+"$" ;
		Pattern p = Pattern.compile( extension );
		
		ArrayList list = filePattern( file , p );
		File[] rtn = new File[ list.size() ];
		list.toArray( rtn );
		return rtn ;
	}
	
	
	/**
	 * Only the bare file name is tested. Returns a one-item list for a matching file and the
	 * merged results for a directory. It returns null for a non-matching file, an empty or
	 * unreadable directory, or a path that is neither.
	 */
	private static ArrayList filePattern( File file , Pattern p ){
		if( file == null ){
			return null;
		}
		ArrayList list ;
		if( file.isFile() ){
			Matcher fMatcher = p.matcher( file.getName() );
			if( fMatcher.matches() ){
				list = new ArrayList();
				list.add(file);
				return list ;
			}
		}else if( file.isDirectory() ){
			File[] files = file.listFiles();
			if( files != null && files.length > 0 ){
				list = new ArrayList();
				for( int i = 0 ; i < files.length ; i++ ){
					ArrayList rlist = filePattern( files[i] , p );
					if( rlist != null ){
						list.addAll( rlist );
					}
				}
				return list;
			}
		}
		return null;
	}
	/*得到印章名列表id文件名_模板编号_地区_凭证类型_*/
	public static String[][] getStampers(String filepath){
		File[] file = FileList.getFiles( filepath , "*.doc" );
		String[][] sStamperArr =new String[file.length][4];
		for( int i=0;i<file.length ;i++)
		{
			 sStamperArr[i][0]=StringFunction.getFileName(file[i].toString()).replace(".doc","");
			 sStamperArr[i][1]=StringFunction.getSeparate(StringFunction.getFileName(file[i].toString()),"_",2);
			 sStamperArr[i][2]=StringFunction.getSeparate(StringFunction.getFileName(file[i].toString()),"_",1);
			 sStamperArr[i][3]=StringFunction.getSeparate(StringFunction.getFileName(file[i].toString()),"_",3);
		}
		return sStamperArr;
	}
	
	public static String getEdocDef(String[][] sStamperArr,String areacode){
		String sReturnValue ="";
		for(int i=0;i<sStamperArr.length;i++){
			if(sStamperArr[i][2].equals(areacode)){
				sReturnValue+=("@"+sStamperArr[i][0]);
			}
		}
		
		return sReturnValue;
	}
	
	/**
	 * Splits on / and keeps the first occurrence of each piece in order, so a/b/a/c becomes a/b/c.
	 */
	public static String removeOvers(String sStringFull,String sSubString){
		String[] sTemp=null;
		if(sStringFull.length()==0 || "".equals(sStringFull)) return "";
		sTemp=sStringFull.split("/");
		String sReturnValue="";
		ArrayList list=new ArrayList();
		for(int i=0;i<sTemp.length;i++){
			if(list.contains(sTemp[i])){
				
			}else{
				list.add(sTemp[i]);
			}
		}
		for(int i=0;i<list.size();i++){
			sReturnValue+=list.get(i)+"/"; 
		}
		if("/".equals(sReturnValue.substring(sReturnValue.length()-1))){
			sReturnValue=sReturnValue.substring(0,sReturnValue.length()-1);
		}
		return sReturnValue;
	}
	
	/**
	 * Duplicates are removed through a HashSet, so the order of the pieces is not kept. The set's
	 * text form is stripped of brackets and spaces, and its commas are turned into the separator.
	 */
	public static String removeOvers1(String sStringFull,String sSubString){
		String[] sTemp=null;
		
		if(sStringFull.length()==0 || "".equals(sStringFull)) return "";
		sTemp=StringFunction.toStringArray( sStringFull,sSubString);
		String sReturnValue="";
		List list = Arrays.asList(sTemp);
		Set set = new HashSet(list);
		sReturnValue=set.toString();
		sReturnValue = StringFunction.replace(sReturnValue, "[","");
		sReturnValue = StringFunction.replace(sReturnValue, "]","");
		sReturnValue = StringFunction.replace(sReturnValue, " ","");
		sReturnValue = StringFunction.replace(sReturnValue, ",",sSubString);
		if("/".equals(sReturnValue.substring(sReturnValue.length()-1))){
			sReturnValue=sReturnValue.substring(0,sReturnValue.length()-1);
		}
		
		return sReturnValue;
	}
	
	/**
	 * Looks for an exact area and type match, else retries with the last two characters set to 00,
	 * then the last three set to 000. Code 123456 tries 123456, 123400 and 123000. If none
	 * matches, the 123000 step returns false, which passes back up. The area code needs at least
	 * six characters.
	 */
	public static String getEdocDef2(String[][] sStamperArr,String areacode,String type){
		String sReturnValue ="";
		for(int i=0;i<sStamperArr.length;i++){
			if(sStamperArr[i][3].equals(type) && sStamperArr[i][2].equals(areacode)){
				sReturnValue=sStamperArr[i][0];
				break;
			}
		}
		if(areacode.substring(3,6).equals("000") && sReturnValue.equals("")){
			sReturnValue="false";
		}else{
			if(sReturnValue.equals("")&& !areacode.substring(4,6).equals("00")){
				areacode=areacode.substring(0,4)+"00";
				sReturnValue=getEdocDef2(sStamperArr,areacode,type);
				
			}
			if(sReturnValue.equals("")&& !areacode.substring(3,6).equals("000")){
				areacode=areacode.substring(0,3)+"000";
				sReturnValue=getEdocDef2(sStamperArr,areacode,type);
			}	
		}
		
		return sReturnValue;
	}
	/**
	 * Same widening as getEdocDef2, but after the xxx000 level it falls back to area 000000, the
	 * common stamp. It returns an empty string if that also fails. A business type starting with
	 * 2110200 swaps in a fixed area code first.
	 */
	public static String getEdocDefSDB(String[][] sStamperArr,String areacode,String type,String BusinessType){
		String sReturnValue ="";
		if (BusinessType.startsWith("2110200")) areacode = "JXLSWL";
		for(int i=0;i<sStamperArr.length;i++){
			if(sStamperArr[i][3].equals(type) && sStamperArr[i][2].equals(areacode)){
				sReturnValue=sStamperArr[i][0];
				break;
			}
		}
		if(sReturnValue.equals("")&& !areacode.substring(4,6).equals("00")){
			areacode=areacode.substring(0,4)+"00";
			sReturnValue=getEdocDefSDB(sStamperArr,areacode,type,BusinessType);
			
		}
		if(sReturnValue.equals("")&& !areacode.substring(3,6).equals("000")){
			areacode=areacode.substring(0,3)+"000";
			sReturnValue=getEdocDefSDB(sStamperArr,areacode,type,BusinessType);
		}
		//	未找到时使用公共印章
		if ("".equals(sReturnValue) && !"000000".equals(areacode)){
			areacode = "000000";
			sReturnValue=getEdocDefSDB(sStamperArr,areacode,type,BusinessType);
		}
		return sReturnValue;
	}
}
