/*
 * Holds a shared size limit in bytes: 500 × 1024 × 1024 = 524,288,000, which fits in int
 * arithmetic.
 */
package com.calravel.recorder.utils;

public class Constants {

    /**
     * 最大文件大小500M
     */
    public static final long MAX_FILE_SIZE = 500 * 1024 * 1024;
}
