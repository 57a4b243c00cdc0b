package com.lc.ibps.base.core.util;

import org.apache.commons.lang3.ObjectUtils;

public class BeanUtils {

	/**
	 * 判断对象是否为空：null、空字符串、空集合、空Map或空数组
	 *
	 * @param obj
	 * @return
	 */
	public static boolean isEmpty(Object obj) {
		// Delegates to commons-lang3, so a whitespace-only string such as " " is not empty here.
		return ObjectUtils.isEmpty(obj);
	}

	/**
	 * 判断对象是否不为空
	 *
	 * @param obj
	 * @return
	 */
	public static boolean isNotEmpty(Object obj) {
		return ObjectUtils.isNotEmpty(obj);
	}
}
