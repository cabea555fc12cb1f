/*
 * Stand-in for DriftTheme of the Drift chat SDK (drift.com.drift), which no registry this build
 * reaches serves. The chat widget's accent colour; with no Drift account behind it, one fixed blue.
 */
package drift.com.drift.helpers;

import android.graphics.Color;

public final class DriftTheme {
    private DriftTheme() {
    }

    public static int color() {
        return Color.rgb(0x1F, 0x6F, 0xD0);
    }
}
