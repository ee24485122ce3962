package com.jalridex.base;

/**
 * Common type of the ad callbacks.
 */
public interface AdBaseCallback {
}
