package com.lc.ibps.base.core.util;

import java.util.ServiceLoader;

public class SpiServiceUtil {

	/**
	 * 通过当前线程上下文类加载器加载 /META-INF/services 中定义的所有实现
	 *
	 * @param clazz	服务接口
	 * @return
	 */
	public static <S> ServiceLoader<S> loadAll(Class<S> clazz) {
		// Providers are created lazily, only while the result is iterated.
		return ServiceLoader.load(clazz);
	}
}
