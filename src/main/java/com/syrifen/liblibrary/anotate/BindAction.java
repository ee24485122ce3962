package com.syrifen.liblibrary.anotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The library title bar of a BaseActivity. A resource left at 0 keeps the bar's own look.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindAction {
    boolean actionNead() default false;

    /** string resource */
    int actionTitle() default 0;

    /** color resource */
    int actionBackground() default 0;

    /** drawable or mipmap resource */
    int actionBackImage() default 0;

    /** color resource */
    int actionTitleColor() default 0;
}
