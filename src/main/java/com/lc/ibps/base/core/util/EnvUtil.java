/*
 * Keeps the ApplicationContext that Spring hands this component in a static field, so static code
 * can look beans up by type; getBean only works after Spring has called setApplicationContext.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有当前运行的 Spring ApplicationContext，扫描 com.lc.ibps 时自动注册
 */
@Component
public class EnvUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/**
	 * 根据类型获取bean
	 *
	 * @param clazz
	 * @return
	 */
	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}
}
