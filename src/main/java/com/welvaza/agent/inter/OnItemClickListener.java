package com.welvaza.agent.inter;

public interface OnItemClickListener<T> {
    /**
     * item选中事件
     *
     * @param data      数据源
     * @param position  索引
     */
    void onItemClick(T data, int position);
}
