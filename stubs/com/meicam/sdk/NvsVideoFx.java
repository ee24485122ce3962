package com.meicam.sdk;

import java.util.LinkedHashMap;

/**
 * Stand-in for the editing engine (not the real library): a built-in video effect on a clip, with
 * named float parameters.
 */
public class NvsVideoFx extends NvsObject {

    private final String name;
    final LinkedHashMap<String, Double> params = new LinkedHashMap<>();

    NvsVideoFx(String name) {
        this.name = name;
    }

    public String getBuiltinVideoFxName() {
        return name;
    }

    public void setFloatVal(String param, double value) {
        params.put(param, value);
    }
}
