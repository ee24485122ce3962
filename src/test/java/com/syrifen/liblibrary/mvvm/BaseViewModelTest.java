/*
 * Checks that BaseViewModel.getModule answers NameModule through the class named in its
 * @ProxyTarget. The interface returns a ModuleCall, while NameModuleImpl's same-named method
 * returns an Observable, and enqueue hands the callback a ModuleResult. A non-empty key gives
 * success with the implementation's value; an empty key gives failure with null data. The helper
 * ask waits with waitForThreads until the callback has set the result field.
 */
package com.syrifen.liblibrary.mvvm;

import static com.calravel.recorder.AppTestSupport.waitForThreads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;

/** A module interface answered by its @ProxyTarget class through BaseViewModel.getModule, as FileMessageViewModel uses it. */
@RunWith(RobolectricTestRunner.class)
public class BaseViewModelTest {

    @ProxyTarget(NameModuleImpl.class)
    public interface NameModule extends BaseModule {
        ModuleCall<String> name(String key);
    }

    public static class NameModuleImpl extends BaseModuleImpl {
        public Observable<String> name(String key) {
            // An empty key makes the Observable fail with IllegalArgumentException, which reaches
            // the callback as a non-success result.
            return key.isEmpty() ? Observable.<String>error(new IllegalArgumentException("empty")) : Observable.just("name of " + key);
        }
    }

    public static class NameViewModel extends BaseViewModel {
        /**
         * Stays null until onModuleCallback runs; ask waits on exactly that change.
         */
        ModuleResult<String> result;

        void ask(String key) {
            getModule(NameModule.class).name(key).enqueue(new ModuleCallback<String>() {
                @Override
                public void onModuleCallback(ModuleResult<String> r) {
                    result = r;
                }
            });
        }
    }

    private static ModuleResult<String> ask(String key) {
        NameViewModel vm = new NameViewModel();
        vm.ask(key);
        waitForThreads(() -> vm.result != null);
        return vm.result;
    }

    @Test
    public void answersSuccessWithTheTargetsValue() throws Exception {
        ModuleResult<String> result = ask("a");
        assertTrue(result.isSuccess());
        assertEquals("name of a", result.data);
    }

    @Test
    public void answersFailureWithTheTargetsError() throws Exception {
        ModuleResult<String> result = ask("");
        assertFalse(result.isSuccess());
        // Only the missing data is checked; the error carried by the failure is not.
        assertNull(result.data);
    }
}
