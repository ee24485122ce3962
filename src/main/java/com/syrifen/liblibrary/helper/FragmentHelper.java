/*
 * Switches fragments inside one container view through a FragmentManager, in one of two modes
 * chosen by hideShowMode. In hide/show mode, each class is instantiated once, cached, added on
 * first use, and afterwards hidden and shown. In replace mode, which is the default because
 * hideShowMode starts false, a switch either pops back to a back-stack entry named after the class
 * or replaces the container and pushes a new entry. The public switch methods all funnel into
 * switchFragmentFull, obtainFragment supplies the instance, and currentFragment records the last
 * target, so every fragment must be a BaseFragment.
 */
package com.syrifen.liblibrary.helper;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.syrifen.liblibrary.ui.fmt.BaseFragment;
import com.syrifen.liblibrary.utils.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentHelper {
    private FragmentManager fragmentManager;
    /**
     * Filled by registerFragment and emptied by clearAll; the switching path does not read it.
     */
    private List<Class<? extends Fragment>> fragmentClasses;
    /**
     * Holds one instance per Fragment class, shared by both modes and by getFragmentInstance until
     * clearAll.
     */
    private Map<Class<? extends Fragment>, Fragment> fragmentCache;
    /**
     * prepareTransaction hides this fragment before showing the next, and switchFragmentFull
     * compares its class to skip switching to the fragment already shown.
     */
    private BaseFragment currentFragment;
    @IdRes
    private int containerId;

    /**
     * false means replace mode with a back stack; setReplace writes the inverse of its argument
     * here.
     */
    private boolean hideShowMode;

    public FragmentHelper(FragmentManager fragmentManager, @IdRes int containerId) {
        fragmentClasses = new ArrayList<>();
        fragmentCache = new HashMap<>();
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * A fragment not yet added is added with its hashCode as tag after the current one is hidden;
     * an added fragment is shown and the current one hidden. The method updates currentFragment
     * itself, so callers must commit the returned transaction.
     */
    private FragmentTransaction prepareTransaction(Fragment fragment, Bundle args) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(containerId, fragment, String.valueOf(fragment.hashCode()));
        } else {
            // This relies on currentFragment being non-null, since an already added fragment
            // implies an earlier switch.
            transaction.hide(currentFragment).show(fragment);
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        // The cast throws ClassCastException for fragments that do not extend BaseFragment.
        currentFragment = (BaseFragment) fragment;
        return transaction;
    }

    // Transition animations are currently not applied for any type.
    private FragmentTransaction applyAnimation(FragmentTransaction transaction, @AnimType int type) {
        return transaction;
    }

    /**
     * Replace mode uses the class's full name as both fragment tag and back-stack name, so each
     * class maps to one entry name.
     */
    private String getFragmentTag(Class<? extends Fragment> clz) {
        if (clz == null) return null;
        return clz.getName();
    }

    public void registerFragment(Class<? extends Fragment> clz) {
        // Duplicates are ignored, so registering a class twice keeps a single entry.
        if (fragmentClasses.contains(clz)) return;
        fragmentClasses.add(clz);
    }

    public void switchTo(Class<? extends Fragment> clz) {
        switchFragment(clz, null);
    }

    public void setHideShowMode(boolean hide) {
        hideShowMode = hide;
    }

    public void setReplace(boolean replace) {
        hideShowMode = !replace;
    }

    public void showFragment(Class<? extends Fragment> clz, Bundle args) {
        switchFragment(clz, args);
    }

    public void release() {

    }

    public void switchFragment(Class<? extends Fragment> clz, Bundle args) {
        switchFragmentFull(clz, args, AnimType.NONE);
    }

    public void switchFragmentAnim(Class<? extends Fragment> clz, int anim) {
        switchFragmentFull(clz, null, anim);
    }

    /**
     * Applies to a caller-supplied instance; in replace mode no transaction is made and only
     * currentFragment changes.
     */
    public void switchToFragment(Fragment fragment, Bundle args) {
        if (fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        if (hideShowMode) {
            prepareTransaction(fragment, args).commit();
        }
        currentFragment = (BaseFragment) fragment;
    }

    /**
     * Returns the cached instance, or creates one through the no-arg constructor and caches it; if
     * creation fails, it returns null and caches nothing.
     */
    public <T extends Fragment> T getFragmentInstance(Class<T> fragmentClass) {
        Fragment fragment = null;
        if (fragmentCache.containsKey(fragmentClass)) {
            return (T) fragmentCache.get(fragmentClass);
        } else {
            try {
                fragment = fragmentClass.newInstance();
                fragmentCache.put(fragmentClass, fragment);
            } catch (Exception e) {
                fragment = null;
                e.printStackTrace();
            }
        }
        return (T) fragment;
    }

    public void switchFragmentFull(Class<? extends Fragment> clz, Bundle args, int anim) {
        // Switching to the class that is already current does nothing, so any args passed for it
        // are dropped.
        if (currentFragment != null && clz == currentFragment.getClass()) {
            return;
        }
        // A null result means the class could not be instantiated, and currentFragment then stays
        // unchanged.
        Fragment fragment = obtainFragment(clz, args, hideShowMode);
        if (fragment == null) {
            return;
        }
        if (hideShowMode) {
            prepareTransaction(fragment, args).commit();
        } else {
            // In replace mode, nothing is committed for a fragment that is already added; only
            // currentFragment changes.
            boolean isInBackStack = isInBackStack(clz);
            String tag = getFragmentTag(clz);
            if (!fragment.isAdded()) {
                if (isInBackStack) {
                    LogUtils.log("popbackstack " + clz);
                    // Flag 0 pops the entries above the one named tag and leaves that entry on
                    // top.
                    fragmentManager.popBackStack(tag, 0);
                } else {
                    LogUtils.log("new fragment " + clz);
                    addFragmentToContainer(containerId, tag, fragment, anim);
                }
            }
        }
        currentFragment = (BaseFragment) fragment;
    }

    /**
     * The scan compares each entry name with the class tag; entries pushed by
     * addFragmentToContainer are always named with that tag.
     */
    private boolean isInBackStack(Class<? extends Fragment> clz) {
        int size = fragmentManager.getBackStackEntryCount();
        String tag = getFragmentTag(clz);
        for (int i = 0; i < size; i++) {
            if (fragmentManager.getBackStackEntryAt(i).getName().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    public void clearAll() {
        try {
            // Pops every back-stack entry and swallows any exception; the finally block still
            // resets both collections and currentFragment.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
        } finally {
            fragmentClasses.clear();
            fragmentCache.clear();
            currentFragment = null;
        }
    }

    private void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    private void addFragmentToContainer(int container, String tag, Fragment fragment, int anim) {
        if (currentFragment != null && fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        applyAnimation(transaction, anim);
        // replace removes whatever occupies the container, and naming the back-stack entry with
        // the tag lets isInBackStack and popBackStack find it later.
        transaction.replace(container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Hide mode only consults or fills fragmentCache and leaves args to prepareTransaction.
     * Replace mode looks for a fragment already registered under the class tag, then the cache,
     * then a new instance. args defaults to an empty Bundle, so a new or cached instance always
     * gets non-null arguments.
     */
    private Fragment obtainFragment(Class<? extends Fragment> cls, Bundle args, boolean hideMode) {
        Fragment fragment = null;
        if (hideMode) {
            try {
                if (fragmentCache.containsKey(cls)) {
                    return fragmentCache.get(cls);
                } else {
                    try {
                        fragment = cls.newInstance();
                        fragmentCache.put(cls, fragment);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }
        String tag = getFragmentTag(cls);
        fragment = fragmentManager.findFragmentByTag(tag);
        if (args == null) {
            args = new Bundle();
        }
        if (fragment != null) {
            if (fragment.getArguments() != null) {
                Bundle old = fragment.getArguments();
                // putAll overwrites matching keys: {a=1} merged with {a=2, b=3} gives {a=2, b=3}.
                // A found fragment with no arguments receives none.
                old.putAll(args);
            }
            return fragment;
        } else {
            try {
                if (fragmentCache.containsKey(cls)) {
                    fragment = fragmentCache.get(cls);
                    // Here the cached instance's arguments are replaced outright, not merged.
                    fragment.setArguments(args);
                    return fragment;
                }
                try {
                    fragment = cls.newInstance();
                    fragment.setArguments(args);
                    fragmentCache.put(cls, fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void restoreState(Bundle savedInstanceState) {

    }

    /**
     * With SOURCE retention, the annotation is dropped at compile time, and its constants travel
     * as plain ints to switchFragmentFull.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimType {
        int TOP_IN = 1;
        int TOP_OUT = 2;
        int BOTTOM_IN = 3;
        int BOTTOM_OUT = 4;
        int NONE = 5;
        int MAIN_ANIM = 6;
        int DEFULT = 7;

    }
}
