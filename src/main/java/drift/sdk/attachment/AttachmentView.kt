/*
 * Renders one chat attachment as a row showing an extension badge tinted with the theme color, the
 * file name and a readable size. It also handles taps on that row. bindAttachment fills the views
 * found in the inflating constructor and installs a click listener. Image attachments open in
 * ImageViewerActivity through the stored activity, while any other file asks for confirmation
 * before AttachmentHelpers downloads it.
 */
package drift.sdk.attachment

import android.app.Activity
import android.content.Context
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mellevo.wonderpublish.R
import drift.com.drift.activities.ImageViewerActivity
import drift.com.drift.helpers.AttachmentHelpers
import drift.com.drift.helpers.DriftTheme
import drift.com.drift.model.Attachment
import drift.com.drift.model.Message

internal class AttachmentView : LinearLayout {
  private lateinit var activity: Activity

  private val extensionText: TextView
  private val fileNameText: TextView
  private val fileSizeText: TextView
  private val iconImage: ImageView

  /**
   * Delegates to the inflating constructor first, then stores the activity that image taps launch
   * from.
   */
  constructor(activity: Activity) : this(activity, null) {
    this.activity = activity
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    val inflater = LayoutInflater.from(context)
    inflater.inflate(R.layout.drift_sdk_attachment_view, this)

    extensionText = findViewById<TextView>(R.id.drift_sdk_attachment_view_extension_text_view)!!
    fileNameText = findViewById<TextView>(R.id.drift_sdk_attachment_view_file_name_text_view)!!
    fileSizeText = findViewById<TextView>(R.id.drift_sdk_attachment_view_file_size_text_view)!!
    iconImage = findViewById<ImageView>(R.id.drift_sdk_attachment_view_icon_image_view)!!
  }

  fun bindAttachment(attachment: Attachment, message: Message) {
    fileNameText.text = attachment.fileName
    iconImage.setBackgroundColor(DriftTheme.color())
    // The part after the last dot is shown as the extension
    try {
      // For report.final.pdf this gives pdf. For notes. the trailing empty piece is dropped and
      // notes is shown. For ... every piece is empty, so last() throws and the catch shows N/A, as
      // it also does for a null file name.
      extensionText.text = attachment.fileName!!
        .split(Regex("\\."))
        .dropLastWhile { it.isEmpty() }
        .last()
    } catch (e: Throwable) {
      e.printStackTrace()
      extensionText.text = "N/A"
    }
    // Requires a non-null size; Formatter turns the byte count into a short human-readable string
    // for the current locale.
    fileSizeText.text = Formatter.formatShortFileSize(context, attachment.size!!.toLong())
    // Each bind replaces the previous listener, so a reused view always acts on the attachment
    // bound last.
    setOnClickListener {
      if (attachment.isImage) {
        val intent = ImageViewerActivity.createIntent(activity, attachment.url)
        activity.startActivity(intent)
      } else {
        AlertDialog.Builder(context)
          .setTitle(attachment.fileName)
          .setMessage("Download File?")
          .setPositiveButton("Download") { _, _ -> AttachmentHelpers.download(context, attachment) }
          .setNegativeButton("Cancel") { _, _ -> }
          .create()
          .show()
      }
    }
  }
}
