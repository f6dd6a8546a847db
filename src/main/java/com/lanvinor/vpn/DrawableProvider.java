/*
 * Supplies the background drawable as a plain solid-colour fill, with no image resources involved.
 */
package com.lanvinor.vpn;

import android.graphics.drawable.ColorDrawable;

public class DrawableProvider {

    public ColorDrawable getBackgroundDrawable() {
        // A light, opaque blue that keeps the theme's dark text readable.
        return new ColorDrawable(0xFFE3F2FD);
    }
}
