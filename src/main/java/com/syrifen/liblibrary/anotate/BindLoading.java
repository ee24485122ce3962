package com.syrifen.liblibrary.anotate;

import com.syrifen.liblibrary.ui.loading.LoadingDialogView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The loading view that getLoading() returns; without it the library's LibLoadingDialogView.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindLoading {
    Class<? extends LoadingDialogView> value();
}
