package com.velvora.account.entity;

/**
 * Key of the ledger subject monitoring configuration (LedgerSubjectConfig.getSubjectMonitorHashMap):
 * the subject monitor code (code library SubjectMonitor) of a loan.
 */
public class SubjectMonitor {
}
