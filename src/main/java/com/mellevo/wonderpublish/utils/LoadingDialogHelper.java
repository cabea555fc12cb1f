/*
 * Shows a non-cancellable dialog with a Glide-loaded loader image and a text line. Construct it,
 * call showLoader, optionally call setMessage, then call dismissDialog.
 */
package com.mellevo.wonderpublish.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevo.wonderpublish.R;

public class LoadingDialogHelper {

    Dialog dialog;
    Context context;
    ImageView loaderView;
    TextView loaderText;

    public LoadingDialogHelper(Context context){
        this.dialog = new Dialog(context);
        this.context = context;

    }

    /**
     * Does nothing if the dialog is not showing, so repeated calls are harmless.
     */
    public void dismissDialog(){
        if(dialog.isShowing()){
            dialog.dismiss();
        }

    }

    /**
     * "deepLink" and "notification", in any case, set preset text; any other type keeps the
     * layout's own text. Back and outside taps cannot close the dialog.
     */
    public void showLoader(String type){
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.deeplink_dialog);
        loaderView = dialog.findViewById(R.id.deepLinkLoader);
        loaderText = dialog.findViewById(R.id.deepLinkLoaderText);
        if(type.equalsIgnoreCase("deepLink")){
            loaderText.setText("We are preparing the resource for you...Please wait");
        }else if(type.equalsIgnoreCase("notification")){
            loaderText.setText("Please Wait...We are getting notifications for you");
        }
        RequestBuilder<Drawable> requestManager= Glide.with(context).load(R.drawable.deep_link_loader).placeholder(R.drawable.book_cover_placeholder);
        requestManager.error(R.drawable.book_cover_placeholder).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(loaderView);
        dialog.show();
    }

    /**
     * loaderText is assigned only in showLoader, so this must be called after showLoader.
     */
    public void setMessage(String message){
        loaderText.setText(message);
    }
}
