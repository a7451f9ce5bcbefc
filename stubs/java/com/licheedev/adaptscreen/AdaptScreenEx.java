// Stand-in for the AdaptScreen helper: scales the display metrics so the shorter screen side spans the design width.
package com.licheedev.adaptscreen;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AdaptScreenEx {
    public static Resources adaptShorter(Resources resources, int designWidth) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = Math.min(dm.widthPixels, dm.heightPixels) / (float) designWidth;
        if (dm.density != density) {
            dm.density = density;
            dm.scaledDensity = density * resources.getConfiguration().fontScale;
            dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
        return resources;
    }
}
