/*
 * Holds shared PIDR constants: a per-file record limit, the tables that carry an effective flag,
 * and a map from modification segment codes to history tables.
 */
package com.velvora.app.pbc.pidr.common;

import java.util.HashMap;
import java.util.Map;

/**
 * PIDR常量
 */
public class PIDRConstants {
	/** 单个报文文件信息记录条数上限（infLimitNum） */
	public static int INfLIMITNUM = 1000000;

	/** 带生效标志（EffStatus）的评级信息表 */
	public static final String[] EFFECTIVETABLE = { "PIDR_RATE_MNSHAHODINF", "PIDR_RATE_INVABROINF", "PIDR_RATE_NEGINF" };

	/** 评级信息修改报文段标（MdfcSgmtCode）对应的历史表；D段对应注册资本与主要出资人两张表，单独处理 */
	public static final Map<String, String> PIDR_RATE_SGMTCODE_TABLE = new HashMap<String, String>();
	static {
		// The map is filled once when the class loads. Segment D has no entry, so looking up "D"
		// returns null and callers must handle it separately.
		PIDR_RATE_SGMTCODE_TABLE.put("A", "HPIDR_RATE_BS");
		PIDR_RATE_SGMTCODE_TABLE.put("B", "HPIDR_RATE_FSINF");
		PIDR_RATE_SGMTCODE_TABLE.put("C", "HPIDR_RATE_LEGREPINF");
		PIDR_RATE_SGMTCODE_TABLE.put("E", "HPIDR_RATE_INVABROINF");
		PIDR_RATE_SGMTCODE_TABLE.put("F", "HPIDR_RATE_NEGINF");
		PIDR_RATE_SGMTCODE_TABLE.put("G", "HPIDR_RATE_BALANCESSHEET");
		PIDR_RATE_SGMTCODE_TABLE.put("H", "HPIDR_RATE_INCOME");
		PIDR_RATE_SGMTCODE_TABLE.put("I", "HPIDR_RATE_CASHFLOW");
	}
}
