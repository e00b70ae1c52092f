package com.welvaza.agent.main.record.util;

import android.view.View;

/**
 * @类名: TabAdapter
 * @功能描述: 字段设置器接口
 */
public interface TabAdapter {
	/**
	 * Called once for each index from 0 to the tab count minus 1 on every rebuild.
	 */
	public View getView(int position); // 返回显示视图
}
