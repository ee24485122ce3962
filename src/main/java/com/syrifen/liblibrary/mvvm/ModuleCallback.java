/*
 * Receives a ModuleCall's success or failure result on the main thread.
 */
package com.syrifen.liblibrary.mvvm;

public interface ModuleCallback<T> {
    void onModuleCallback(ModuleResult<T> result);
}
