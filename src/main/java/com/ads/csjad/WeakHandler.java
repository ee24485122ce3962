/*
 * Delivers Handler messages to an IHandler held only through a weak reference, so a queued or
 * delayed message does not keep its target alive.
 */
package com.ads.csjad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    /**
     * 使用弱引用 防止泄漏
     */
    private final WeakReference<IHandler> handlerRef;

    /**
     * 传入实现IHandler的引用构造方法
     *
     * @param handler handler
     */
    public WeakHandler(IHandler handler) {
        super();
        handlerRef = new WeakReference<>(handler);
    }

    public WeakHandler(Looper looper, IHandler handler) {
        super(looper);
        handlerRef = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = handlerRef.get();
        // A message that arrives after the target has been garbage collected is silently dropped.
        if (handler != null && msg != null) {
            handler.handleMsg(msg);
        }
    }

    /**
     * Handler 接口，所有的handler要实现此接口
     */
    public interface IHandler {

        /**
         * handler 方法，所有操作处理回调
         *
         * @param msg msg
         */
        void handleMsg(Message msg);
    }
}
