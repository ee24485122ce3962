/*
 * Provider tags; wherever the shown code switches on them, DEFULT resolves the same way as CSJ.
 */
package com.jalridex.base;

public enum AdType {
    DEFULT, GDT, CSJ;
}
