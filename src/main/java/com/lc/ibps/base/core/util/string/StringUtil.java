package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

	/**
	 * 判断字符串是否不为空（null或""为空）
	 *
	 * @param str
	 * @return
	 */
	public static boolean isNotEmpty(String str) {
		return StringUtils.isNotEmpty(str);
	}

	/**
	 * 判断字符串是否为空白（null、""或只含空白字符）
	 *
	 * @param str
	 * @return
	 */
	public static boolean isBlank(String str) {
		// Unlike isNotEmpty, whitespace-only input such as " " counts as blank.
		return StringUtils.isBlank(str);
	}
}
