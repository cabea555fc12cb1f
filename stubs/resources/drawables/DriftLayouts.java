/*
 * Stand-in for the layout ids of the Drift chat SDK's resources, which no registry this build
 * reaches serves; the layout itself is src/main/res/layout/drift_sdk_attachment_view.xml.
 */
package resources.drawables;

import com.mellevo.wonderpublish.R;

public final class DriftLayouts {
    public static final int drift_sdk_attachment_view = R.layout.drift_sdk_attachment_view;

    private DriftLayouts() {
    }
}
