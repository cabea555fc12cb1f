/*
 * Measures the soft keyboard by showing a zero-width, full-height popup over the activity content
 * and watching how its visible window frame shrinks. Each global layout pass on the popup content
 * runs updateKeyboardHeight, which reports the height and the current orientation to the
 * registered KeyboardListener. show must run after the activity's content view is attached, and
 * close clears the listener before dismissing.
 */
package com.mellevo.wonderpublish.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mellevo.wonderpublish.R;

public class ChatEditPopup extends PopupWindow {

    private final View contentView;
    private final Activity activity;
    private KeyboardListener keyboardListener;
    private int keyboardHeight;
    private int lastKeyboardHeight;
    private final View anchorView;

    public ChatEditPopup(Activity activity){
        super(activity);
        this.activity = activity;
        LayoutInflater layoutInflater  = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.chateditpopupwindow, null, false);
        this.setContentView(contentView);
        // ADJUST_RESIZE lets the popup window shrink when the keyboard opens, which is what moves
        // the bottom of the visible frame measured in updateKeyboardHeight.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        anchorView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering anything, while full height lets its frame span
        // the screen for measurement.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutChanged);
    }

    private int getOrientation(){
        return activity.getResources().getConfiguration().orientation;
    }

    private void updateKeyboardHeight(){
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int orientation = getOrientation();
        // The keyboard height is the display height minus the bottom of the visible frame. Example: 1920
        // minus 1200 gives 720. The status bar above the frame does not count toward this value.
        int tempkeyboardHeight = point.y - rect.bottom;
        // A zero difference means the keyboard is hidden, so 0 is reported and neither stored
        // height changes.
        if(tempkeyboardHeight == 0){
            notifyKeyboardHeight(0, orientation);
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            lastKeyboardHeight = tempkeyboardHeight;
            notifyKeyboardHeight(lastKeyboardHeight, orientation);
        }else{
            keyboardHeight = tempkeyboardHeight;
            notifyKeyboardHeight(keyboardHeight, orientation);
        }
    }
    private void onLayoutChanged(){
        if(contentView != null){
            updateKeyboardHeight();
        }
    }
    private void notifyKeyboardHeight(int keyboardHeight, int orientation){
        if(keyboardListener != null){
            keyboardListener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }

    /**
     * Close the Window, remove the Keyboard Listener
     */
    public void close(){
        // Clearing the listener first stops layout passes during dismissal from reaching it.
        this.keyboardListener = null;
        this.dismiss();
    }

    /**
     * Set the Keyboard Listener
     */
    public void setKeyboardListener(KeyboardListener keyboardListener){
        this.keyboardListener = keyboardListener;
    }
    /**
     * Show the popup window over the activity's content view.
     */
    public void show(){
        if(!isShowing()){
            // Without a window token the anchor is not attached yet, so the call does nothing and
            // can be repeated later.
            if(anchorView.getWindowToken() != null){
                setBackgroundDrawable(new ColorDrawable(0));
                showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardHeightChanged(int height, int orientation);
    }
}
