package com.syrifen.liblibrary.mvvm;

/**
 * Marker of a module interface; {@link ProxyTarget} on it names the class that does the work.
 */
public interface BaseModule {
}
