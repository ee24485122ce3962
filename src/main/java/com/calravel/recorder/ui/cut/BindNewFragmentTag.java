/*
 * Runtime-retained, inherited annotation that attaches a single int tag to a fragment class, 0
 * when not given.
 */
package com.calravel.recorder.ui.cut;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 在Fragment上标记Tag
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface BindNewFragmentTag {
    int value() default 0;
}
