package com.syrifen.liblibrary.mvvm;

/**
 * The answer of a {@link ModuleCall}: the value on success, the error on failure.
 */
public class ModuleResult<T> {

    public T data;
    public Throwable error;
    private final boolean success;

    private ModuleResult(boolean success, T data, Throwable error) {
        this.success = success;
        this.data = data;
        this.error = error;
    }

    public static <T> ModuleResult<T> success(T data) {
        return new ModuleResult<>(true, data, null);
    }

    public static <T> ModuleResult<T> fail(Throwable error) {
        return new ModuleResult<>(false, null, error);
    }

    public boolean isSuccess() {
        return success;
    }
}
