/*
 * View models reach module implementations through reflective proxies, and getModule wraps each
 * call's Observable in a ModuleCall bound to this model. ModuleCall reports each request's start
 * and end back here, and that count drives the loading LiveData. Subscriptions are collected so
 * onCleared can dispose them, and the cleared flag stops later callbacks.
 */
package com.syrifen.liblibrary.mvvm;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseViewModel extends ViewModel {

    /**
     * True while at least one of this model's module requests runs (BaseActivity.registerLoadingViewModel
     * shows its loading view by it).
     */
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private final Map<Class<?>, Object> modules = new HashMap<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Counts the requests that have started and not yet ended, so two overlapping requests make a
     * single loading period.
     */
    private int running;
    private boolean cleared;

    public static <T extends BaseViewModel> T bind(FragmentActivity activity, Class<T> cls) {
        return ViewModelProviders.of(activity).get(cls);
    }

    /**
     * A proxy of the module interface: each call goes to the method of the same name and parameter
     * types of the interface's {@link ProxyTarget} class, and its Observable comes back as a
     * {@link ModuleCall}.
     */
    @SuppressWarnings("unchecked")
    protected <M extends BaseModule> M getModule(Class<M> cls) {
        M module = (M) modules.get(cls);
        if (module == null) {
            final Object target;
            try {
                // The target is built once per interface and shared by every call through the
                // proxy; instantiation failures are rethrown unchecked.
                target = cls.getAnnotation(ProxyTarget.class).value().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            module = (M) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        // equals compares proxy identity; hashCode, toString and the other Object
                        // methods go to the target object.
                        return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(target, args);
                    }
                    // The implementation needs a public method with the same name and parameter
                    // types, and its result is cast to an Observable.
                    Method impl = target.getClass().getMethod(method.getName(), method.getParameterTypes());
                    try {
                        return new ModuleCall<>((Observable<Object>) impl.invoke(target, args), BaseViewModel.this);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            });
            modules.put(cls, module);
        }
        return module;
    }

    void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Called on the main thread only, like {@link #requestEnded}.
     */
    void requestStarted() {
        // Only the 0-to-1 step sets loading, and requestEnded clears it only on 1-to-0; e.g. a
        // second request while one runs just moves 1 to 2.
        if (running++ == 0) {
            loading.setValue(true);
        }
    }

    void requestEnded() {
        if (--running == 0) {
            loading.setValue(false);
        }
    }

    boolean isCleared() {
        return cleared;
    }

    @Override
    protected void onCleared() {
        // The flag is set before disposing so that a result already posted to the main thread is
        // dropped by ModuleCall.deliver.
        cleared = true;
        disposables.dispose();
    }
}
