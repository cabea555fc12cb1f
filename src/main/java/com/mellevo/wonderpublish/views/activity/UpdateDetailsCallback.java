/*
 * Handles the reply to saving the user's state and district. On success it closes the dialog,
 * copies state and district from statesData into WonderPrefs and shows a confirmation snackbar. On
 * failure it only shows an error snackbar for the result code. The dialog stays open and the
 * stored preferences keep their old values.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Dialog;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.utils.IndiaStatesData;

import org.json.JSONObject;

class UpdateDetailsCallback implements ResultListener {

    final MainActivity mainActivity;
    final Dialog dialog;
    final WonderPrefs sharedPrefs;
    final IndiaStatesData statesData;

    UpdateDetailsCallback(MainActivity _mainActivity, Dialog _dialog, WonderPrefs _sharedPrefs, IndiaStatesData _statesData) {
        this.mainActivity = _mainActivity;
        this.dialog = _dialog;
        this.sharedPrefs = _sharedPrefs;
        this.statesData = _statesData;
    }

    @Override
    public void onWSResultFailed(String message, int resultCode) {
        mainActivity.customSnackBar.showError(resultCode);
    }

    @Override
    public void onWSResultSuccess(JSONObject jsonObject, int apiResponseStatusCode) {
        dialog.dismiss();
        sharedPrefs.setUserState(statesData.getSelectedState());
        sharedPrefs.setUserDistrict(statesData.getSelectedDistrict());
        mainActivity.customSnackBar.show("Details updated successfully", Snackbar.LENGTH_SHORT);
    }

}
