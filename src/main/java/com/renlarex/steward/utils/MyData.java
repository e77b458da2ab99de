/*
 * Holds a single static flag shared across screens within the process; the flag is not persisted.
 */
package com.renlarex.steward.utils;

public class MyData {
	/** 从选择商圈页面返回 (未选择) */
	public static boolean isBackFromCommunity;
}
