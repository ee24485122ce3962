/*
 * Listener with a single method, onTry, taking no arguments.
 */
package com.login.dialog;

/**
 * 试用
 */
public interface ShiYongCallback {
    void onTry();
}
