/*
 * Handles the reply to a resource delete request for BookContentActivity. On success it flags
 * which content tab to refresh and reloads the current chapter; otherwise it hides the loader and
 * reports the problem in the activity's snackbar.
 */
package com.mellevo.wonderpublish.views.activity;

import com.android.wslibrary.callbacks.ResultListener;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.mellevo.wonderpublish.R;

import org.json.JSONObject;

class ResourceDeleteCallback implements ResultListener {

	final BookContentActivity activity;

	ResourceDeleteCallback(BookContentActivity activity){
		this.activity=activity;
	}

	@Override
	public void onWSResultSuccess(JSONObject jsonObject, int response) {

		// Any case-sensitive occurrence of Not in the serialized reply, for example a message such
		// as Not allowed, sends the reply to the cannot-delete branch.
		if(!jsonObject.toString().contains("Not")) {

			// SUCCESS
			activity.customSnackBar.show("Resource has been removed successfully.", BaseTransientBottomBar.LENGTH_SHORT);

			// The title of the current pager page picks the flag: the solutions title sets
			// refreshWebLink, the revision title sets refreshRevision, and any other title sets
			// refreshVideo.
			if(BookContentActivity.fragmentTitlesList.get(activity.mSectionsViewPager.getCurrentItem()).equalsIgnoreCase(activity.getString(R.string.solutions_chapter))) {
				BookContentActivity.refreshWebLink=true;
			} else if(BookContentActivity.fragmentTitlesList.get(activity.mSectionsViewPager.getCurrentItem()).equalsIgnoreCase(activity.getString(R.string.revision_chapter))) {
				BookContentActivity.refreshRevision=true;
			} else {
				BookContentActivity.refreshVideo=true;
			}

			activity.getChapterContent(BookContentActivity.mChapterNo);
		} else {
			BookContentActivity.bookLoadingIndicator.smoothToHide();
			// An indefinite snackbar stays until OK dismisses it.
			activity.customSnackBar.showWithAction("Cannot delete this resource", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> activity.customSnackBar.dismiss());
		}
	}

	@Override
	public void onWSResultFailed(String error, int response) {
		// ERROR
		BookContentActivity.bookLoadingIndicator.smoothToHide();
		activity.customSnackBar.showError(response);
	}
}
