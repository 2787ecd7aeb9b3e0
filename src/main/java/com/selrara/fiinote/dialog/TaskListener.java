package com.selrara.fiinote.dialog;

/**
 * 进度提示任务开始/结束执行
 */
public interface TaskListener {

	/**
	 * 任务开始前执行
	 */
	void onTaskStart();

	/**
	 * 任务完成后执行（包括成功/失败，但不包括取消和未执行）
	 */
	void onTaskEnd();
}
