/*
 * Stand-in for the view ids of the Drift chat SDK's resources, which no registry this build
 * reaches serves; they are the ids of src/main/res/layout/drift_sdk_attachment_view.xml.
 */
package resources.drawables;

import com.mellevo.wonderpublish.R;

public final class DriftIds {
    public static final int drift_sdk_attachment_view_extension_text_view = R.id.drift_sdk_attachment_view_extension_text_view;
    public static final int drift_sdk_attachment_view_file_name_text_view = R.id.drift_sdk_attachment_view_file_name_text_view;
    public static final int drift_sdk_attachment_view_file_size_text_view = R.id.drift_sdk_attachment_view_file_size_text_view;
    public static final int drift_sdk_attachment_view_icon_image_view = R.id.drift_sdk_attachment_view_icon_image_view;

    private DriftIds() {
    }
}
