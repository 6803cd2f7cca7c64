/* Stand-in for the platform's constants aecd.common.constant.PartitionMergeType (how partitioned answers are merged). */
package com.velvora.aecd.common.constant;

public enum PartitionMergeType {
	APPEND, MAX_STRING, SUM_INTEGER
}
