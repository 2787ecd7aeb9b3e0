package com.selrara.fiinote.dialog;

/**
 * 带进度提示框的耗时任务<br>
 * 通常用于显示进度提示对话框的耗时代码
 */
public interface Task<T> {

	/**
	 * 子线程执行
	 * 
	 * @return result 耗时操作返回的结果
	 */
	T execute();

	/**
	 * 主线程执行<br>
	 * 处理execute的结果（execute出错时为null）
	 * 
	 * @param result execute返回的结果
	 */
	void onResult(T result);

}
