package com.dorvonor.issac_globaldht_ndk.contextasyncTask;

/**
 * 异步任务在 UI 线程回调的结果处理：what 为调用方给的请求编号，t 为解析后的应答（失败时为 null）
 */
public interface IResultHandler<T> {
	void result(int what, T t);
}
