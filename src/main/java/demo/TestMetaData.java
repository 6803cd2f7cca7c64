/*
 * Loads the runtime environment from etc/are.xml, reads the column metadata of one table in the
 * SHGJJ database, and prints each column's label joined directly to its type name.
 */
package demo;

import com.velvora.are.ARE;
import com.velvora.are.metadata.ColumnMetaData;

import java.sql.SQLException;

public class TestMetaData {
	public static void main(String[] args) 
	throws SQLException{
		// 初始化运行环境
		ARE.init("etc/are.xml");

		// 获取某特定数据库下的某张表的所有列信息
		ColumnMetaData[] rpcColumnMetaDatas = 
			ARE.getMetaData("SHGJJ").getTable("批量支取返回数据结构").getColumns();
		for( int i=0 ; i<rpcColumnMetaDatas.length ; i++){
			System.out.println( rpcColumnMetaDatas[i].getLabel()
					+ rpcColumnMetaDatas[i].getTypeName());
		}		
	}
}
