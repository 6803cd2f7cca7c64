/*
 * Caches repayment-type and repayment-period definitions read from CODE_LIBRARY in two static maps
 * and hands them out by ID. Each repayment type also carries a schedule-engine class and a
 * parameter field map built from DATAOBJECT_LIBRARY. loadConfig, or one of the load methods, must
 * run before any lookup, because both maps start out null. Each loader fills a new local map and
 * assigns the field only at the end, so a load that throws part way leaves the previous map in
 * place.
 */
package com.velvora.account.sysconfig;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.repay.jbo.RepaymentType;
import com.velvora.account.util.Logger;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class RepayTypeConfig {
	/**
	 * CODE_LIBRARY code number that selects the repayment-type rows.
	 */
	public static final String REPAYTYPE_CODENO = "MainReturnMethod";
	/**
	 * Set only after both database loads finish; if either throws, it stays false and the next
	 * loadConfig call tries again.
	 */
	private static boolean haveLoaded = false;
	private static HashMap<String, RepaymentType> repaymentTypeHashMap = null;
	private static HashMap<String, RepaymentPeriod> repaymentPeriodHashMap = null;

	/**
	 * Looks up the cached template, takes the object returned by its clone(), and gives that
	 * object a new engine instance, so the cached entry itself is never handed out.
	 */
	public static RepaymentType getRepaymentType(String repayTypeId)
			throws LoanException {
		RepaymentType lRepaymentType = getRepaymentTypeHashMap()
				.get(repayTypeId);
		if (lRepaymentType == null) {
			throw new LoanException("未找到还款方式编号" + repayTypeId
					+ "的定义,错误的还款方式编号，或者未初始化环境变量!");
		} else {
			try {
				// newInstance needs an accessible no-arg constructor on the stored class; any
				// failure here, including a class that is not an IRepayScheduleEngine, is reported
				// with the same not-found message as a missing ID.
				RepaymentType lRepaymentType1 = lRepaymentType.clone();
				lRepaymentType1
						.setRepayScheduleEngine((IRepayScheduleEngine) lRepaymentType1
								.getClassObject().newInstance());
				return lRepaymentType1;
			} catch (Exception e) {
				e.printStackTrace();
				throw new LoanException("未找到还款方式编号" + repayTypeId
						+ "的定义,错误的还款方式编号，或者未初始化环境变量!");
			}
		}
	}

	/**
	 * Unlike repayment types, periods are returned as the shared cached object, so a caller that
	 * changes one affects every later lookup.
	 */
	public static RepaymentPeriod getRepaymentPeriod(String periodId)
			throws LoanException {
		RepaymentPeriod lRepaymentPeriod = getRepaymentPeriodHashMap()
				.get(periodId);
		if (lRepaymentPeriod == null) {
			throw new LoanException("未找到还款周期编号" + periodId
					+ "的定义,错误的还款周期编号，或者未初始化环境变量!");
		} else {
			return lRepaymentPeriod;
		}
	}

	/**
	 * cflag true forces a reload every time; with false, only the first call loads and later calls
	 * just log.
	 */
	public static void loadConfig(boolean cflag, Connection sqlca)
			throws Exception {
		if ((cflag) || (!haveLoaded)) {
			loadRepaymentTypeFromDB(sqlca);
			loadRepaymentPeriodFromDB(sqlca);
			haveLoaded = true;
		} else {
			Logger.log("配置已加载，不需重新加载！");
		}
	}

	/**
	 * For each type row, copies its columns onto a RepaymentType, resolves the engine class named
	 * in Attribute2, and fills the parameter map from the DATAOBJECT_LIBRARY rows whose DoNo
	 * equals Attribute1.
	 */
	public static void loadRepaymentTypeFromDB(Connection sqlca)
			throws SQLException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		HashMap typeMap = new HashMap();
		String loadSql = "select * from CODE_LIBRARY where CodeNo='"
				+ REPAYTYPE_CODENO + "' and IsInUse in ('1','0')";
		PreparedStatement typeStatement = sqlca
				.prepareStatement(loadSql);

		String loadDataSql = "select * from DATAOBJECT_LIBRARY where DoNo=?";
		// Prepared once and re-run for every type row with that row's DoNo.
		PreparedStatement paraStatement = sqlca
				.prepareStatement(loadDataSql);

		ResultSet typeResultSet = typeStatement.executeQuery();

		RepaymentType repaymentType = null;
		while (typeResultSet.next()) {
			repaymentType = new RepaymentType();
			repaymentType.setId(typeResultSet.getString("ItemNo"));
			repaymentType.setName(typeResultSet.getString("ItemName"));
			repaymentType.setInteBearingType(typeResultSet
					.getString("Attribute4"));
			repaymentType.setBaseDaysType(typeResultSet.getInt("Attribute3"));
			repaymentType.setVarRepaymentPeriod(typeResultSet
					.getString("ItemDescribe"));
			repaymentType.setStatus(typeResultSet.getString("IsInUse"));
			repaymentType.setRepayDateType(typeResultSet
					.getString("RelativeCode"));
			repaymentType.setDefaultRepayDate(typeResultSet
					.getString("ItemAttribute"));

			String classname = typeResultSet.getString("Attribute2");

			// Rows whose ItemNo is "22" are dropped here, after some setters have already run, so
			// they never reach the map and their Attribute2 class is never loaded.
			if ("22".equals(typeResultSet.getString("ItemNo")))
				continue;
			repaymentType.setRepayAmountType(typeResultSet
					.getInt("Attribute5"));
			repaymentType.setAdjustRateType(DataConvert
					.toString(typeResultSet.getString("Attribute6")));

			// Throws ClassNotFoundException if Attribute2 does not name a loadable class, which
			// ends the whole load without replacing the existing map.
			repaymentType.setClassObject(Class.forName(classname));

			String doNo = typeResultSet.getString("Attribute1");
			HashMap paramap = new HashMap();
			paraStatement.setString(1, doNo);
			ResultSet paraResultSet = paraStatement.executeQuery();
			while (paraResultSet.next()) {
				AttributeField af = new AttributeField(paraResultSet
						.getString("ColName"));
				// Keyed by field ID; if two ColName values give the same ID, the later row wins.
				paramap.put(af.getFieldID(), af);
			}
			paraResultSet.close();
			repaymentType.setRepaymentParaHashMap(paramap);
			// If two rows share an ItemNo, the later one replaces the earlier.
			typeMap.put(repaymentType.getId(), repaymentType);
		}
		typeResultSet.close();
		typeStatement.close();
		paraStatement.close();
		repaymentTypeHashMap = typeMap;
	}

	public static void loadRepaymentTypeFromFile(String fileName)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		repaymentTypeHashMap = new HashMap();

		RepaymentType repaymentType = new RepaymentType();
		repaymentType.setBaseDaysType(360);
		repaymentType.setId(1 + "");

		repaymentTypeHashMap.put(repaymentType.getId(),
				repaymentType);
	}

	/**
	 * Same pattern for code number PayCyc. RelativeCode is read with getInt, which JDBC turns into
	 * 0 for SQL NULL, so a row with no value gets a term of 0.
	 */
	public static void loadRepaymentPeriodFromDB(Connection sqlca)
			throws SQLException {
		HashMap periodMap = new HashMap();
		String loadSql = "select * from CODE_LIBRARY where CodeNo='PayCyc' and isInUse in ('1','0')";
		PreparedStatement periodStatement = sqlca.prepareStatement(loadSql);
		ResultSet periodResultSet = periodStatement.executeQuery();

		RepaymentPeriod repaymentPeriod = null;
		while (periodResultSet.next()) {
			repaymentPeriod = new RepaymentPeriod();
			repaymentPeriod.setId(periodResultSet.getString("ItemNo"));
			repaymentPeriod.setName(periodResultSet.getString("ItemName"));
			repaymentPeriod.setTermUnit(periodResultSet.getString("ItemAttribute"));
			repaymentPeriod.setTerm(periodResultSet.getInt("RelativeCode"));
			repaymentPeriod
					.setBaseDaysType(periodResultSet.getString("Attribute1"));
			repaymentPeriod.setInteBearingType(periodResultSet
					.getString("Attribute2"));
			periodMap.put(repaymentPeriod.getId(), repaymentPeriod);
		}
		periodResultSet.close();
		periodStatement.close();
		// Replaces the period map only after every row has been read.
		repaymentPeriodHashMap = periodMap;
	}

	public static void loadRepaymentPeriodFromFile(String fileName) {
		repaymentPeriodHashMap = new HashMap();

		RepaymentPeriod repaymentPeriod = new RepaymentPeriod();

		repaymentPeriodHashMap.put(repaymentPeriod.getId(),
				repaymentPeriod);
	}

	/**
	 * True once loadConfig has completed both database loads at least once.
	 */
	public static boolean isHaveLoaded() {
		return haveLoaded;
	}

	public static HashMap<String, RepaymentType> getRepaymentTypeHashMap() {
		return repaymentTypeHashMap;
	}

	public static HashMap<String, RepaymentPeriod> getRepaymentPeriodHashMap() {
		return repaymentPeriodHashMap;
	}
}
