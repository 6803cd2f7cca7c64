package com.seldetia.api.dto;

/**
 * 决策引擎报文对象: SpouseInfo
 */
public class SpouseInfo {
}
