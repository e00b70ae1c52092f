/*
 * Generic single-result callback; its loading-dialog hooks default to no dialog unless a subclass
 * overrides them.
 */
package com.welvaza.agent.inter;

import android.app.Dialog;

public abstract class CommonCallback<T> {
    // 是否显示加载中的Dialog
    public boolean showLoadingDialog(){
        return false;
    }

    // 创建加载中的Dialog
    public Dialog createLoadingDialog(){
        return null;
    }
    /**
     * Subclasses must implement this to receive the result of type T.
     */
    public abstract void callback(T data);


}
