/*
 * Common interface for engines, each of which takes a JSON string through saveJsonStr.
 */
package com.selbemex.view.base;

/**
 * 所有业务接口(engine)的父接口
 */
public interface BaseEngine {

	public void saveJsonStr(String json);
}
