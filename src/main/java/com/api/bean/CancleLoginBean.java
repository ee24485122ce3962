package com.api.bean;

/**
 * Answer to an account cancel; carries nothing.
 */
public class CancleLoginBean {
}
