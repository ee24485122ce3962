/*
 * Looks up app resources by name or id and reports screen and system-bar sizes, using the
 * application context that LibUtils.init passes to init. Most context-based lookups return a
 * fallback before init: 0, an empty string or opaque white. getStatusBarHeight uses the context
 * directly, and the navigation-bar methods go through LibUtils.getContext, which throws instead.
 * Several results are echoed through LogUtils.debug, which prints only in debug mode. dp
 * conversions use the system display density.
 */
package com.syrifen.liblibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 映射资源文件id
 */

public class ResourceUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    static void init(Context context) {
        ResourceUtils.context = context.getApplicationContext();
    }

    /**
     * Rounds to nearest: at density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dip2px(float dpValue) {
        int value = (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        LogUtils.debug("dip2px : from =>"+dpValue+"  to=>"+value);
        return value;
    }
    /**
     * Truncates instead of rounding: at density 2.75, 10dp gives 27.5, so 27.
     */
    public static int dp2px(float dpValue) {
        int value = (int) (dpValue * Resources.getSystem().getDisplayMetrics().density );
        LogUtils.debug("dp2px : from =>"+dpValue+"  to=>"+value);
        return value;
    }

    public static int getAnimId(String name) {
        return getIdentifier2(name,"anim");
    }

    public static int getArrayId(String name) {
        return getIdentifier2(name,"array");
    }

    public static int getAttrId(String name) {
        return getIdentifier2(name,"attr");
    }

    public static int getBoolId(String name) {
        return getIdentifier2(name,"bool");
    }

    public static int getColorId(String name) {
        return getIdentifier2(name,"color");
    }

    public static int getDimenId(String name) {
        return getIdentifier2(name,"dimen");
    }

    public static int getDrawableId(String name) {
        return getIdentifier2(name,"drawable");
    }

    public static int getViewId(String name) {
        return getIdentifier2(name,"id");
    }

    public static int getIntegerId(String name) {
        return getIdentifier2(name,"integer");
    }

    public static int getLayoutId(String name) {
        return getIdentifier2(name,"layout");
    }

    public static int getMipmapId(String name) {
        return getIdentifier2(name,"mipmap");
    }

    public static int getStringId(String name) {
        return getIdentifier2(name,"string");
    }

    public static int getStyleId(String name) {
        return getIdentifier2(name,"style");
    }

    /**
     * Resolves a name of the given resource type in the app's own package. Resources.getIdentifier
     * returns 0 when no such resource exists, and this also returns 0 before init, so callers
     * should treat 0 as not found.
     */
    private static int getIdentifier2(String name,String type) {
        if (context == null) {
            return 0;
        }
        LogUtils.debug("getIdentifierByType ==> "+name);
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id;
    }


    /**
     * Returns the default display's width in pixels from its metrics, or 0 before init or when no
     * window service is returned.
     */
    public static int getScreenWidth() {
        if (context == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            LogUtils.debug("width : "+dm.widthPixels);
            return dm.widthPixels;
        } else {
            return 0;
        }
    }

    public static int getScreenHeight() {
        if (context == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            LogUtils.debug("height : "+dm.heightPixels);
            return dm.heightPixels;
        } else {
            return 0;
        }
    }

    /**
     * Precondition: init must have run, since the context is used directly. Reads the platform
     * dimen status_bar_height, or returns 0 if the platform does not define it.
     */
    public static int getStatusBarHeight() {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Returns the platform navigation_bar_height only when config_showNavigationBar is defined and
     * true, otherwise 0.
     */
    public static int getNavigationBarHeight() {
        if (hasNavigationBar()) {
            Resources resources = LibUtils.getContext().getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    private static boolean hasNavigationBar() {
        Resources resources = LibUtils.getContext().getResources();
        int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = resources.getBoolean(resourceId);
            return hasNav;
        } else {
            return false;
        }

    }

    /**
     * Returns an empty string before init. With a context, an unknown id makes Resources throw.
     */
    public static String getString2(@StringRes int stringId) {
        if (context == null) {
            return "";
        }
        String string = context.getResources().getString(stringId);
        LogUtils.debug("getString : "+string);
        return string;
    }

    /**
     * Same result as getString2.
     */
    public static String getString(@StringRes int stringId) {
        return getString2(stringId);
    }

    public static float getDimension2(@DimenRes int dimId) {
        if (context == null) {
            return 0;
        }
        float dim = context.getResources().getDimension(dimId);
        LogUtils.debug("getDimension : "+dim);
        return dim;
    }

    /**
     * Unlike getDimension2, returns the size converted to whole pixels.
     */
    public static int getDimensionPixelSize2(@DimenRes int dimId) {
        if (context == null) {
            return 0;
        }
        int dim = context.getResources().getDimensionPixelSize(dimId);
        LogUtils.debug("getDimensionPixelSize : "+dim);
        return dim;
    }

    @ColorInt
    public static int getColor2(@ColorRes int colorId) {
        // Falls back to opaque white (0xffffffff) before init, and otherwise uses the
        // Resources.getColor overload without a theme.
        if (context == null) {
            return 0xffffffff;
        }
        int color = context.getResources().getColor(colorId);
        LogUtils.debug("getColor : "+color);
        return color;
    }
}
