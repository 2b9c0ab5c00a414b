package com.raltatia.datacollection.measurements.base;

import android.content.Context;

/**
 * Class responsible for keeping a reference to a Context instance.
 */

public class ContextHolder {

    /**
     * Public and mutable. Holds exactly the context given to the constructor, including null.
     */
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
