package com.lc.ibps.api.base.entity;

/**
 * 远程服务返回结果
 *
 * @param <T> 返回数据类型
 */
public interface IResult<T> {

	/**
	 * 返回数据
	 *
	 * @return
	 */
	T getData();
}
