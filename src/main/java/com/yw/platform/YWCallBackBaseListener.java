package com.yw.platform;

import android.os.Handler;

/**
 * 回调基类,结果通过Handler回到创建监听器的线程
 */
public abstract class YWCallBackBaseListener extends Handler {
}
