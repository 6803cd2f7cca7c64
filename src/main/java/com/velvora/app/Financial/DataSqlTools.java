/*
 * Runs a parameterised query on a Transaction's connection and copies the result into strings: the
 * first row as an ASValuePool keyed by upper-cased column name, the first column of the first row
 * as a String, or every row as a Vector of pools. Each result shape has a list overload, which
 * binds values to placeholders 1..n in order, and a single-value overload, which binds placeholder
 * 1. The six methods repeat the same guards, type-based binding and row copy, so a change to one
 * usually belongs in all of them.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Vector;

public class DataSqlTools
{
	/**
	 * Returns null when Sqlca is null or the SQL, after DataConvert.toString, equals ""; otherwise
	 * it returns a pool that stays empty when no row matches, so null means nothing ran and empty
	 * means no match.
	 */
	public static ASValuePool getValuePool(Transaction Sqlca,String sSql,ArrayList<Object> alValue) throws Exception
	{
		ASValuePool	asVale		= null;
		sSql					=DataConvert.toString(sSql);
		if(Sqlca == null) return null;
		if("".equals(sSql))	return null;
		PreparedStatement pStatement=Sqlca.getConnection().prepareStatement(sSql);
		// Binds by runtime type only: String, Double and Integer go to setString, setDouble and
		// setInt at i+1, so ["A", 3.5, 7] fills placeholders 1, 2 and 3; a value of any other type
		// binds nothing.
		for(int i=0;i<alValue.size();i++)
		{
			if(alValue.get(i) instanceof String) pStatement.setString(i+1, DataConvert.toString(alValue.get(i).toString()));
			if(alValue.get(i) instanceof Double) pStatement.setDouble(i+1, DataConvert.toDouble(alValue.get(i).toString()));
			if(alValue.get(i) instanceof Integer) pStatement.setInt(i+1, DataConvert.toInt(alValue.get(i).toString()));
		}
		asVale		= new ASValuePool();
		ResultSet rs=pStatement.executeQuery();
		// Only the first row is copied.
		if(rs.next())
		{
			for(int i=1;i<=rs.getMetaData().getColumnCount();i++)
			{
				// The upper-cased name serves both as the key and as the label the value is read
				// back by, so a column aliased amt is stored as AMT.
				String sColumnName=DataConvert.toString(rs.getMetaData().getColumnName(i).toUpperCase());
				String sColumnValue=DataConvert.toString(rs.getString(sColumnName));
				asVale.setAttribute(sColumnName,sColumnValue);
			}
		}
		rs.getStatement().close();
		pStatement.close();
		
		
		return asVale;
	}
	
	public static ASValuePool getValuePool(Transaction Sqlca,String sSql,Object sValue) throws Exception
	{
		ASValuePool	asVale		= null;
		sSql					=DataConvert.toString(sSql);
		if(Sqlca == null) return null;
		if("".equals(sSql))	return null;
		// Unlike the list overload, a null value also returns null before any statement is
		// prepared.
		if(sValue == null) return null;
		
		PreparedStatement pStatement=Sqlca.getConnection().prepareStatement(sSql);
		if(sValue instanceof String) pStatement.setString(1, DataConvert.toString(sValue.toString()));
		if(sValue instanceof Double) pStatement.setDouble(1, DataConvert.toDouble(sValue.toString()));
		if(sValue instanceof Integer) pStatement.setInt(1, DataConvert.toInt(sValue.toString()));
		asVale		= new ASValuePool();
		ResultSet rs=pStatement.executeQuery();
		if(rs.next())
		{
			for(int i=1;i<=rs.getMetaData().getColumnCount();i++)
			{
				String sColumnName=DataConvert.toString(rs.getMetaData().getColumnName(i).toUpperCase());
				String sColumnValue=DataConvert.toString(rs.getString(sColumnName));
				asVale.setAttribute(sColumnName,sColumnValue);
			}
		}
		rs.getStatement().close();
		pStatement.close();
		
		return asVale;
	}
	
	/**
	 * Returns the first column of the first row, "" when no row matches, and null under the same
	 * guards as getValuePool.
	 */
	public static String getString(Transaction Sqlca,String sSql,ArrayList<Object> alValue) throws Exception
	{
		String sColumnValue			= "";
		sSql					=DataConvert.toString(sSql);
		if(Sqlca == null) return null;
		if("".equals(sSql))	return null;
		PreparedStatement pStatement=Sqlca.getConnection().prepareStatement(sSql);
		for(int i=0;i<alValue.size();i++)
		{
			if(alValue.get(i) instanceof String) pStatement.setString(i+1, DataConvert.toString(alValue.get(i).toString()));
			if(alValue.get(i) instanceof Double) pStatement.setDouble(i+1, DataConvert.toDouble(alValue.get(i).toString()));
			if(alValue.get(i) instanceof Integer) pStatement.setInt(i+1, DataConvert.toInt(alValue.get(i).toString()));
		}
		ResultSet rs=pStatement.executeQuery();
		if(rs.next())
		{
			sColumnValue=DataConvert.toString(rs.getString(1));
		}
		rs.getStatement().close();
		pStatement.close();
		
		return sColumnValue;
	}
	
	/**
	 * Single-value form: sValue binds to placeholder 1 by its runtime type, and a null sValue
	 * returns null.
	 */
	public static String getString(Transaction Sqlca,String sSql,Object sValue) throws Exception
	{
		String sColumnValue			= "";
		sSql					=DataConvert.toString(sSql);
		if(Sqlca == null) return null;
		if("".equals(sSql))	return null;
		if(sValue == null) return null;
		PreparedStatement pStatement=Sqlca.getConnection().prepareStatement(sSql);
		if(sValue instanceof String) pStatement.setString(1, DataConvert.toString(sValue.toString()));
		if(sValue instanceof Double) pStatement.setDouble(1, DataConvert.toDouble(sValue.toString()));
		if(sValue instanceof Integer) pStatement.setInt(1, DataConvert.toInt(sValue.toString()));
		ResultSet rs=pStatement.executeQuery();
		if(rs.next())
		{
			sColumnValue=DataConvert.toString(rs.getString(1));
		}
		rs.getStatement().close();
		pStatement.close();
		
		return sColumnValue;
	}
	
	
	/**
	 * Builds one pool per row in result order, so three rows give a Vector of three pools and no
	 * rows give an empty Vector rather than null.
	 */
	public static Vector getVector(Transaction Sqlca,String sSql,ArrayList<Object> alValue) throws Exception
	{
		Vector vTor=new Vector();
		sSql		=DataConvert.toString(sSql);
		if(Sqlca == null) return null;
		if("".equals(sSql))	return null;
		PreparedStatement pStatement=Sqlca.getConnection().prepareStatement(sSql);
		for(int i=0;i<alValue.size();i++)
		{
			if(alValue.get(i) instanceof String) pStatement.setString(i+1, DataConvert.toString(alValue.get(i).toString()));
			if(alValue.get(i) instanceof Double) pStatement.setDouble(i+1, DataConvert.toDouble(alValue.get(i).toString()));
			if(alValue.get(i) instanceof Integer) pStatement.setInt(i+1, DataConvert.toInt(alValue.get(i).toString()));
		}
		ResultSet rs=pStatement.executeQuery();
		while(rs.next())
		{
			// A fresh pool per row keeps each row's values from overwriting the previous row's
			// keys.
			ASValuePool	asVale		= new ASValuePool();
			for(int i=1;i<=rs.getMetaData().getColumnCount();i++)
			{
				String sColumnName=DataConvert.toString(rs.getMetaData().getColumnName(i).toUpperCase());
				String sColumnValue=DataConvert.toString(rs.getString(sColumnName));
				asVale.setAttribute(sColumnName,sColumnValue);
			}
			vTor.add(asVale);
		}
		rs.getStatement().close();
		pStatement.close();
		return vTor;
	}
	
	public static Vector getVector(Transaction Sqlca,String sSql,Object sValue) throws Exception
	{
		Vector vTor=new Vector();
		sSql		=DataConvert.toString(sSql);
		if(Sqlca == null) return null;
		if("".equals(sSql))	return null;
		// As in the other single-value methods, a null sValue returns null rather than an empty
		// Vector.
		if(sValue == null) return null;
		PreparedStatement pStatement=Sqlca.getConnection().prepareStatement(sSql);

		if(sValue instanceof String) pStatement.setString(1, DataConvert.toString(sValue.toString()));
		if(sValue instanceof Double) pStatement.setDouble(1, DataConvert.toDouble(sValue.toString()));
		if(sValue instanceof Integer) pStatement.setInt(1, DataConvert.toInt(sValue.toString()));
		ResultSet rs=pStatement.executeQuery();
		while(rs.next())
		{
			ASValuePool	asVale		= new ASValuePool();
			for(int i=1;i<=rs.getMetaData().getColumnCount();i++)
			{
				String sColumnName=DataConvert.toString(rs.getMetaData().getColumnName(i).toUpperCase());
				String sColumnValue=DataConvert.toString(rs.getString(sColumnName));
				asVale.setAttribute(sColumnName,sColumnValue);
			}
			vTor.add(asVale);
		}
		rs.getStatement().close();
		pStatement.close();
		return vTor;
	}
}
