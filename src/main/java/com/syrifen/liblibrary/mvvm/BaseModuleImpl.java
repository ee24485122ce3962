package com.syrifen.liblibrary.mvvm;

/**
 * Base of the classes named by {@link ProxyTarget}; built with its no-arg constructor.
 */
public class BaseModuleImpl {
}
