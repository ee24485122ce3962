/*
 * Declares the module contract for fetching a named file's content; the annotation binds it to
 * FileMessageModelIml.
 */
package com.calravel.recorder.ui.mvvm;

import com.syrifen.liblibrary.mvvm.BaseModule;
import com.syrifen.liblibrary.mvvm.ModuleCall;
import com.syrifen.liblibrary.mvvm.ProxyTarget;

/**
 * 文件存放描述
 */
@ProxyTarget(FileMessageModelIml.class)
public interface FileMessageModel extends BaseModule {
    ModuleCall<String> fileMessage(String fileName);
}
