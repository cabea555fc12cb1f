/*
 * Lets a user post a doubt with an optional image and then tag it, or, when started with IS_ANSWER
 * set, shows an existing doubt and posts an answer to it. In ask mode, askQuestion starts
 * UploadDoubt. Its success stores the server's four id parts (counter, machineIdentifier,
 * processIdentifier, timestamp) and opens the tag bottom sheet, and submitting the sheet sends
 * those same ids through addTagsToDoubt. In answer mode, onCreate copies the ids from intent
 * extras, getQuestion fills the header views, and postAnswer starts AnswerToDoubt. Camera and
 * gallery images arrive in onActivityResult, which fills the shared imageBitMap field and an
 * attached flag that the upload tasks read on a background thread.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.DiscussionService;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.prefs.WonderPrefs;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.listeners.VisibilityListener;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.adapters.ShoppingCartIcon;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VisibilityListener so that onCreate can pass the activity itself to
 * setKeyboardVisibilityListener, which routes keyboard show and hide changes to
 * onVisibilityChanged.
 */
public class WSAskDoubtsActivity extends BaseActivity implements VisibilityListener {


    /**
     * Request codes for the gallery picker, one for the question image and one for the answer
     * image. The camera launches use the literal codes 113 and 114 instead, and onActivityResult
     * branches on all four.
     */
    public static final int GET_FROM_GALLERY = 3, GET_FROM_GALLERY_ANSWER = 4;
    /**
     * Upper bound on a picked bitmap's in-memory size, 1024*1024*100 = 104,857,600 bytes, compared
     * with Bitmap.getByteCount. A 4000 x 3000 ARGB_8888 image takes 4000*3000*4 = 48,000,000 bytes
     * and is accepted.
     */
    private static final int MAX_BITMAP_SIZE = 1024 * 1024 * 100;
    @BindView(R.id.imageView_avatar)
    ImageView btnBack, imageViewAvatar;
    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.button_cancel)
    Button buttonAdd, buttonNext, buttonNextAnswer, buttonCancel;
    @BindView(R.id.editText_image_answer)
    EditText editTextQuestion, editTextAnswer, editTextImage, editTextImageAnswer;
    @BindView(R.id.clear_full_question)
    ImageView clearImage, clearImageAnswer, imageCamera, imageCameraAnswer, imageAttach, imageAttachAnswer, clearFullQuestion;
    @BindView(R.id.frame_image_layout_answer)
    FrameLayout disableView, frameLayoutFullQuestion, frameImageLayout, frameImageLayoutAnswer;
    @BindView(R.id.relative_layout_answer)
    RelativeLayout relativeLayoutQuestion, relativeLayoutBody, relativeLayoutAnswer;
    @BindView(R.id.liner_layout_spinners)
    LinearLayout layoutUser, bottomSheetAddTags, linerLayoutButtonControlAnswer, linerLayoutSpinners;
    @BindView(R.id.textview_date_time)
    TextView textviewFullQuestion, textviewQuestion, textviewUser, textviewDateTime;
    @BindView(R.id.mainLoader)
    AVLoadingIndicatorView mainLoader;
    @BindView(R.id.pageTitle)
    WSTextView pageTitle;
    @BindView(R.id.view_answer)
    View viewAnswer;

    @BindView(R.id.spinner_doubt_grade)
    Spinner spinnerDoubtLevel, spinnerDoubtSyllabus, spinnerDoubtGrade;
    private RelativeLayout relativeLayoutPomodoroTimer;
    private WonderPrefs wonderPubSharedPrefs;
    /**
     * The four id parts together identify one discussion question on the server. They start empty
     * and are filled from intent extras in answer mode or from the UploadDoubt response in ask
     * mode. getQuestion and addTagsToDoubt parse them with Integer.parseInt, so by then they must
     * hold decimal integers.
     */
    private String counter = "", machineIdentifier = "", processIdentifier = "", timestamp = "", userNameText = "", userImage = "", userImageId = "";
    private final String userEmailText = "", userPhoneText = "";
    private String questionDateAndTime = "", userImgUrl = "";
    private final String TAG = "WSAskDoubtsActivity";
    /**
     * pathUri is the media-store URI of the last inserted image. onActivityResult resolves it to
     * picturePath and points outputFile at a file in private storage, which the upload tasks
     * decode only when imageBitMap is null.
     */
    private Uri pathUri;
    private File outputFile;
    private String picturePath = "";
    /**
     * Holds the most recent camera or gallery image for both the question and the answer, so a
     * later pick replaces an earlier one whichever side it was attached to.
     */
    private Bitmap imageBitMap = null;
    /**
     * The two attached flags decide whether UploadDoubt and AnswerToDoubt add image parts, and
     * each clear button resets its own flag. isAnswer selects the answer layout and the toolbar
     * title.
     */
    private boolean isImageAttached = false, isImageAttachedAnswer = false, isAnswer = false;
    private double screenInches = 0.0;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * selectedTagLevel is set by the level spinner and decides which syllabus list is offered.
     * selectedTagSyllabus is set by the syllabus spinner. With the fixed grade "All" they make up
     * the three tags that addTagsToDoubt sends.
     */
    private String selectedTagLevel = "", selectedTagSyllabus = "";
    private final String selectedTagGrade = "All";
    /**
     * Syllabus choices shown when the selected level contains "Competitive"; the chosen string is
     * sent to the server unchanged as a tag.
     */
    private final String[] tagSyllabusListCompetitive = {"All", "NEET", "UPSE", "Defence", "Railways", "JEE", "Bank Exams",
            "Librarian", "CRPF", "IAS", "Pharmacist", "Rajasthan High Court", "Rajasthan Poloce", "LAW", "PIT", "RPSE 2nd Grade",
            "Current Affairs", "REET", "Junior Accountant", "PATWAR", "Delhi Police", "RSMSSB", "Design", "Job Interview",
            "All India Job Exams", "Law", "Pharmacy", "Study Abroad"};
    /**
     * Syllabus choices shown when the selected level contains "School".
     */
    private final String[] tagSyllabusListSchool = {"All", "CBSE", "State Board", "ICSE", "Metric", "NCERT", "NIOS", "Olympiad", "KVPY", "KCET"};
    private ShoppingCartIcon shoppingCartIcon;
    /**
     * Glide signature for the avatar. It is created from the current time before each load and
     * reset to null right after, so every getQuestion call loads under a new cache key.
     */
    private com.bumptech.glide.signature.ObjectKey userImageGlideKey;

    /**
     * Sends the chosen tags for the question that UploadDoubt just created, identified by the four
     * id fields. Both outcomes end in the review dialog, except an empty success object, which
     * shows a retry Toast instead.
     */
    private void addTagsToDoubt() {
        try {
            mainLoader.show();
            JSONObject postData = new JSONObject();
            String[] tagsArray = {selectedTagLevel, selectedTagSyllabus, selectedTagGrade};
            try {
                // Integer.parseInt throws NumberFormatException on an empty or non-numeric id. The
                // inner catch handles only JSONException, so the outer catch hides the loader and
                // no request is sent.
                postData.put("counter", Integer.parseInt(counter));
                postData.put("machineIdentifier", Integer.parseInt(machineIdentifier));
                postData.put("processIdentifier", Integer.parseInt(processIdentifier));
                // Tags go in the fixed order level, syllabus, grade, and a level or syllabus that
                // was never chosen is sent as an empty string.
                postData.put("tags", new JSONArray(Arrays.asList(tagsArray)));
                postData.put("timestamp", Integer.parseInt(timestamp));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            DiscussionService.addDoubtTags(postData, new ResultListener() {
                @Override
                public void onWSResultFailed(String error, int errorCode) {
                    mainLoader.hide();
                    Log.e(TAG, error);
                    showSuccessDialog("Your Question has been sent to review. Once approved it will be posted.");
                }

                @Override
                public void onWSResultSuccess(JSONObject result, int successCode) {
                    mainLoader.hide();
                    // An empty JSON object counts as a failure even though the call itself
                    // reported success.
                    if (result.length() > 0) {
                        showSuccessDialog("Your Question has been sent to review. Once approved it will be posted.");
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong, Please try again.",
                                Toast.LENGTH_LONG).show();
                    }
                    Log.d(TAG, result.toString());
                }
            });
        } catch (Exception e) {
            mainLoader.hide();
            e.printStackTrace();
        }
    }

    /**
     * Starts UploadDoubt only when the question is non-blank after trimming, so whitespace-only
     * input just shows a Toast. doInBackground does not read the empty string argument.
     */
    private void askQuestion() {
        try {
            if (!editTextQuestion.getText().toString().trim().isEmpty()) {
                new WSAskDoubtsActivity.UploadDoubt().execute("");
            } else {
                Toast.makeText(this, "Please enter your Question.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * In answer mode, loads the question named by the intent ids and fills the question text,
     * author name, avatar and date. Codes 401 and 500 each get their own Toast, and any other
     * failure gets a generic one.
     */
    private void getQuestion() {
        try {
            mainLoader.show();
            JSONObject postData = new JSONObject();
            try {
                postData.put("counter", Integer.parseInt(counter));
                postData.put("machineIdentifier", Integer.parseInt(machineIdentifier));
                postData.put("processIdentifier", Integer.parseInt(processIdentifier));
                postData.put("timestamp", Integer.parseInt(timestamp));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            DiscussionService.getDiscussionQuestion(postData, new ResultListener() {
                @Override
                public void onWSResultFailed(String error, int errorCode) {
                    mainLoader.hide();
                    if (errorCode == 401) {
                        Toast.makeText(getApplicationContext(), "Please login and logout again. ", Toast.LENGTH_LONG).show();
                    } else if (errorCode == 500) {
                        Toast.makeText(getApplicationContext(), "Server Error\nPlease Try Again Later ", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong\nPlease try again later ", Toast.LENGTH_LONG).show();
                    }
                    Log.e(TAG, error);
                }

                @Override
                public void onWSResultSuccess(JSONObject result, int successCode) {
                    mainLoader.hide();
                    if (result.length() > 0) {
                        try {
                            JSONObject jsonObject = result.getJSONObject("discussionQuestion");
                            JSONObject _idObject = jsonObject.getJSONObject("_id");
                            String questionString = jsonObject.optString("question");
                            // Jsoup reduces the stored HTML to plain text, so any markup in the
                            // question is dropped before it reaches the TextView and, later, the
                            // full-question overlay.
                            questionString= org.jsoup.Jsoup.parse(questionString).text();
                            textviewQuestion.setText(questionString);

                            userNameText = jsonObject.optString("userName");
                            userImage = jsonObject.optString("uImgName");
                            userImageId = jsonObject.optString("uImgId");
                            questionDateAndTime = _idObject.optString("date");
                            textviewUser.setText("" + userNameText);
                            // The avatar loads only when both the image name and the image id are
                            // non-empty; otherwise imageViewAvatar keeps what the layout gave it.
                            if (!userImage.isEmpty() && !userImageId.isEmpty()) {
                                try {
                                    userImgUrl= ApiEndpoints.securityBaseUrl+"funlearn/showProfileImage?id="+jsonObject.optString("uImgId")+ "&fileName="+jsonObject.optString("uImgName")+ "&type=user&imgType=passport";
                                    if (userImageGlideKey == null) {
                                        userImageGlideKey = new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis());
                                    }
                                    // Glide is started with the application context, so the load
                                    // is not tied to this activity's lifecycle.
                                    // DiskCacheStrategy.ALL together with the fresh signature
                                    // stores each load under a new key.
                                    com.bumptech.glide.Glide.with(getApplicationContext())
                                            .load(userImgUrl)
                                            .placeholder(R.drawable.book_cover_placeholder)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .signature(userImageGlideKey)
                                            .into(imageViewAvatar);
                                    userImageGlideKey = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                            try {
                                // 'T' and 'Z' are matched as literal text, and both formatters use
                                // the device's default time zone. The output therefore repeats the
                                // same clock fields with a space in place of the T and no Z. A
                                // non-matching or empty string throws ParseException and leaves
                                // the date view unchanged.
                                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                                Date date = null;
                                date = input.parse(questionDateAndTime);
                                SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String formattedDate = output.format(date);
                                textviewDateTime.setText("" + formattedDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "No Doubts yet.",
                                Toast.LENGTH_LONG).show();
                    }
                }

            });
        } catch (Exception e) {
            mainLoader.hide();
            e.printStackTrace();
        }
    }

    /**
     * Static, so any Activity can be passed in. The flag 0 asks for no special hide behaviour.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts AnswerToDoubt only for a non-blank answer. The ids it sends are the ones onCreate
     * copied from the intent.
     */
    private void postAnswer() {
        try {
            if (!editTextAnswer.getText().toString().trim().isEmpty()) {
                new WSAskDoubtsActivity.AnswerToDoubt().execute("");
            } else {
                Toast.makeText(this, "Please enter your Answer.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens to every global layout of the content root and infers keyboard visibility from how
     * much of the root view the visible frame no longer covers. The threshold is 148 dp on
     * Lollipop and later (100 plus 48) and 100 dp on older versions.
     */
    private void setKeyboardVisibilityListener(final VisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // At density 3.0, 148 dp is 444 px. A 2340 px root with a visible frame 1500 px
                // tall gives heightDiff 840, which counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;
                // Only changes are reported: alreadyOpen keeps the last state, so repeated layouts
                // while the keyboard stays up do not call the listener again.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    /**
     * Rebuilds the syllabus spinner for the current level. A level containing "Competitive" or
     * "School" shows the spinner row with the matching list, and any other level hides the row.
     * The syllabus listener is set again on each call, replacing the previous one.
     */
    private void setUpTagsSpinnerData() {
        try {
            spinnerDoubtSyllabus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedTagSyllabus = parent.getItemAtPosition(position).toString();
                    // Only a choice other than "All" switches to the selected background, and
                    // choosing "All" later does not switch it back.
                    if (!selectedTagSyllabus.equalsIgnoreCase("All")) {
                        spinnerDoubtSyllabus.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            if (!selectedTagLevel.isEmpty() && selectedTagLevel.contains("Competitive")) {
                linerLayoutSpinners.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tagSyllabusListCompetitive);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDoubtSyllabus.setAdapter(adapter);
            } else if (!selectedTagLevel.isEmpty() && selectedTagLevel.contains("School")) {
                linerLayoutSpinners.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tagSyllabusListSchool);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDoubtSyllabus.setAdapter(adapter);
            } else {
                linerLayoutSpinners.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the title from the mode and hides the timer layout. On Lollipop and later it also
     * colors the status and navigation bars and clears the light-status-bar flag, so the status
     * icons are drawn light.
     */
    private void setUpToolBar() {
        try {
            pageTitle.setText(isAnswer ? "Answer Doubts" : "Ask Doubts");
            relativeLayoutPomodoroTimer = findViewById(R.id.layout_timer);
            relativeLayoutPomodoroTimer.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPressed alone would only close the full-question overlay when it is
                    // open, but finish then ends the activity anyway.
                    onBackPressed();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that back and outside touches cannot dismiss. Only the OK button closes it,
     * and it then calls onBackPressed, which leaves the screen unless the full-question overlay is
     * open.
     */
    private void showSuccessDialog(String infoString) {
        try {
            final Dialog dialogSuccess = new Dialog(WSAskDoubtsActivity.this);
            dialogSuccess.setContentView(R.layout.dialog_layout);
            dialogSuccess.setCancelable(false);
            dialogSuccess.setCanceledOnTouchOutside(false);
            TextView dialogInfo = (TextView) dialogSuccess.findViewById(R.id.dialog_info);
            dialogInfo.setText(infoString);
            Button dialogButton = (Button) dialogSuccess.findViewById(R.id.dialog_ok);
            Button dialogCancel = (Button) dialogSuccess.findViewById(R.id.dialog_cancel);

            dialogButton.setOnClickListener(v -> {
                dialogSuccess.dismiss();
                onBackPressed();
            });
            //now that the dialog is set up, it's time to show it
            dialogSuccess.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after ButterKnife.bind, because it reads bottomSheetAddTags, disableView and
     * spinnerDoubtLevel. The sheet callback ties disableView to the sheet state, and a level
     * selection stores the level and calls setUpTagsSpinnerData.
     */
    public void init() {
        try {
            wonderPubSharedPrefs = WonderPrefs.getInstance(this);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetAddTags);
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_DRAGGING:
                            // keep the sheet fully open instead of letting it be dragged
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            break;
                        case BottomSheetBehavior.STATE_SETTLING:
                            break;
                        // disableView is shown while the tag sheet is expanded and hidden again
                        // when it collapses.
                        case BottomSheetBehavior.STATE_EXPANDED:
                            disableView.setVisibility(View.VISIBLE);
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            try {
                                disableView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case BottomSheetBehavior.STATE_HIDDEN:
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
            spinnerDoubtLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    spinnerDoubtLevel.setBackgroundResource(R.drawable.custom_spinner_selected_bg);
                    selectedTagLevel = parent.getItemAtPosition(position).toString();
                    setUpTagsSpinnerData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (data != null) {
                if (requestCode == 113 && resultCode == RESULT_OK) {
                    try {
                        frameImageLayout.setVisibility(View.VISIBLE);
                        imageBitMap = (Bitmap) data.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        imageBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        // insertImage writes a copy into the shared media store and returns its
                        // URI as a string. That URI is what the path lookup at the end of this
                        // method queries.
                        pathUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageBitMap, "Title", null));
                        Drawable drawable = new BitmapDrawable(getApplicationContext().getResources(), imageBitMap);
                        // The three characters are fully covered by the ImageSpan from index 0 to
                        // 3, so the EditText draws the image, stretched to an 800 x 300 pixel box,
                        // in place of any text.
                        String stringToSpan = "abc";
                        SpannableString ss = new SpannableString(stringToSpan);
                        drawable.setBounds(0, 0, 800, 300);
                        ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        isImageAttached = true;
                        editTextImage.setText(ss);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 114 && resultCode == RESULT_OK) {
                    try {
                        frameImageLayoutAnswer.setVisibility(View.VISIBLE);
                        imageBitMap = (Bitmap) data.getExtras().get("data");
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        imageBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        pathUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageBitMap, "Title", null));
                        Drawable drawable = new BitmapDrawable(getApplicationContext().getResources(), imageBitMap);
                        String stringToSpan = "abc";
                        SpannableString ss = new SpannableString(stringToSpan);
                        drawable.setBounds(0, 0, 800, 300);
                        ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        isImageAttachedAnswer = true;
                        editTextImageAnswer.setText(ss);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (requestCode == GET_FROM_GALLERY && resultCode == RESULT_OK) {
                    frameImageLayout.setVisibility(View.VISIBLE);
                    Uri selectedImage = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        // A 6000 x 5000 ARGB_8888 photo is 120,000,000 bytes, which is above
                        // 104,857,600, so the snackbar appears and imageBitMap keeps its previous
                        // value. Its OK action hides the question image frame, which was already
                        // made visible above, and clears the flag.
                        if (bitmap.getByteCount() > MAX_BITMAP_SIZE) {

                            customSnackBar.showWithAction("Too large image, Please try with small in size.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> {
                                android.util.Log.i(TAG, "Video not found.");
                                customSnackBar.dismiss();
                                editTextImage.setText("");
                                frameImageLayout.setVisibility(View.GONE);
                                isImageAttached = false;
                            });
                        } else {
                            imageBitMap = bitmap;
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            imageBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            pathUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageBitMap, "Title", null));
                            Drawable drawable = new BitmapDrawable(getApplicationContext().getResources(), imageBitMap);
                            String stringToSpan = "abc";
                            SpannableString ss = new SpannableString(stringToSpan);
                            drawable.setBounds(0, 0, 800, 300);
                            ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            isImageAttached = true;
                            editTextImage.setText(ss);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == GET_FROM_GALLERY_ANSWER && resultCode == RESULT_OK) {
                    frameImageLayoutAnswer.setVisibility(View.VISIBLE);
                    Uri selectedImage = data.getData();
                    try {
                        // Same size check and span display as the question gallery branch, applied
                        // to the answer widgets and flag.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        if (bitmap.getByteCount() > MAX_BITMAP_SIZE) {

                            customSnackBar.showWithAction("Too large image, Please try with small in size.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> {
                                android.util.Log.i(TAG, "Video not found.");
                                customSnackBar.dismiss();
                                editTextImageAnswer.setText("");
                                frameImageLayoutAnswer.setVisibility(View.GONE);
                                isImageAttachedAnswer = false;
                            });
                        } else {
                            imageBitMap = bitmap;
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            imageBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                            pathUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imageBitMap, "Title", null));
                            Drawable drawable = new BitmapDrawable(getApplicationContext().getResources(), imageBitMap);
                            String stringToSpan = "abc";
                            SpannableString ss = new SpannableString(stringToSpan);
                            drawable.setBounds(0, 0, 800, 300);
                            ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            isImageAttachedAnswer = true;
                            editTextImageAnswer.setText(ss);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // pathUri survives across results, so this lookup runs on every later result,
                // including cancelled ones, and uses the last inserted image.
                if (pathUri != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(pathUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex > -1) {
                            // The DATA column gives a file-system path for the media-store entry.
                            // When that column is missing, picturePath and outputFile keep their
                            // previous values.
                            picturePath = cursor.getString(columnIndex);
                            cursor.close();

                            // CREATING Directory images to save cropped images
                            String fileName = "cropped.png";
                            ContextWrapper cw = new ContextWrapper(getApplicationContext());

                            // getDir creates the private directory if needed. outputFile only
                            // names a file inside it, which the upload tasks decode when
                            // imageBitMap is null.
                            File storedImageDirectory = cw.getDir("profileImages", Context.MODE_PRIVATE);

                            outputFile = new File(storedImageDirectory, fileName);
                        }
                    }
                } else if (requestCode == 6709) {
                    // result of the crop screen
                    if (resultCode == RESULT_OK) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(String.valueOf(outputFile));
                        new UploadDoubt().execute(picturePath);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (frameLayoutFullQuestion.getVisibility() == View.VISIBLE) {
                frameLayoutFullQuestion.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            double wi = width / dm.xdpi;
            double hi = height / dm.ydpi;
            double x = Math.pow(wi, 2);
            double y = Math.pow(hi, 2);
            screenInches = Math.sqrt(x + y);
            if (screenInches > 5.5) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ButterKnife.bind(this);
        setKeyboardVisibilityListener(this);
        Intent intent = getIntent();
        // Answer mode needs all four id extras. A missing extra leaves its field null, so parseInt
        // in getQuestion throws and the outer catch there hides the loader.
        isAnswer = intent.getBooleanExtra("IS_ANSWER", false);
        if (!isAnswer) {
            relativeLayoutQuestion.setVisibility(View.VISIBLE);
            relativeLayoutAnswer.setVisibility(View.GONE);
        } else {
            relativeLayoutQuestion.setVisibility(View.GONE);
            relativeLayoutAnswer.setVisibility(View.VISIBLE);
            timestamp = intent.getStringExtra("TIMESTAMP");
            processIdentifier = intent.getStringExtra("PROCESS_ID");
            machineIdentifier = intent.getStringExtra("MACHINE_ID");
            counter = intent.getStringExtra("COUNTER");
            getQuestion();
        }
        setUpToolBar();
        /*Cart Setup*/
        shoppingCartIcon = new ShoppingCartIcon(this, findViewById(R.id.flCart));
        init();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shoppingCartIcon != null) {
            shoppingCartIcon.updateCountUI();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A single handler serves every click target and branches on the view id. button_next hides
     * the keyboard before the question upload starts.
     */
    @OnClick
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_next:
                hideKeyboard(this);
                askQuestion();
                break;
            case R.id.button_next_answer:
                postAnswer();
                break;
            // Cancel skips tagging. UploadDoubt has already posted the question, so only the sheet
            // is collapsed and the review dialog shown, while button_submit also sends the tags.
            case R.id.button_cancel:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                showSuccessDialog("Your Question has been sent to review. Once approved it will be posted.");
                break;
            case R.id.button_submit:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                addTagsToDoubt();
                break;
            // Clearing resets the flag, so the next upload sends no image even though imageBitMap
            // still holds the bitmap.
            case R.id.clear_image:
                editTextImage.setText("");
                frameImageLayout.setVisibility(View.GONE);
                isImageAttached = false;
                break;
            case R.id.clear_full_question:
                frameLayoutFullQuestion.setVisibility(View.GONE);
                break;
            case R.id.clear_image_answer:
                editTextImageAnswer.setText("");
                frameImageLayoutAnswer.setVisibility(View.GONE);
                isImageAttachedAnswer = false;
                break;
            case R.id.image_camera:
                // No output URI is supplied, so the camera app returns only a small bitmap in the
                // "data" extra, which is what the 113 and 114 branches read.
                startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), 113);
                break;
            case R.id.image_camera_answer:
                startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), 114);
                break;
            case R.id.image_attach:
                try {
                    // EXTERNAL_CONTENT_URI lists the user's photos on shared storage.
                    Intent intentGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentGallery, GET_FROM_GALLERY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.image_attach_answer:
                try {
                    Intent intentGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intentGallery, GET_FROM_GALLERY_ANSWER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.textview_question:

                // Opens the overlay with the question text wrapped in HTML font tags for color and
                // size. The text comes from textviewQuestion, which getQuestion already reduced to
                // plain text.
                frameLayoutFullQuestion.setVisibility(View.VISIBLE);
                String spanString = "<font color=#ffcc00><big> Question : </font> <font color=#ffffff> <small>" + textviewQuestion.getText().toString().trim() + "</font>";
                textviewFullQuestion.setText(Html.fromHtml(spanString));
                break;
        }
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        try {
            if (visible) {
                collapsingToolbarLayout.setVisibility(View.GONE);
            } else {
                collapsingToolbarLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_ask_doubts;
    }


    /**
     * Background multipart POST of the question text and an optional image to
     * api/addDiscussionQuestion. onPostExecute opens the tag sheet on the UI thread, after
     * doInBackground has stored the new ids that addTagsToDoubt needs.
     */
    private class UploadDoubt extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!mainLoader.isShown()) {
                mainLoader.show();
            }
        }

        /**
         * Success means HTTP 200 or 302. The flag is set before the body is parsed, so a response
         * without discussionQuestion.id still counts as success but leaves the ids unchanged. On
         * versions before Lollipop, a ProtocolException also counts as success.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            String urlStr = ApiEndpoints.securityBaseUrl + "api/addDiscussionQuestion";
            String charset = "UTF-8";
            URL url = null;
            try {
                url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                String boundary = "*****";
                // This Content-Type is replaced further down by the entity's own header, which
                // carries the boundary that the builder generated.
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // The access token from the library's shared preferences is sent with every
                // upload.
                conn.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Accept-Charset", charset);
                // Waits up to 16 seconds to connect and 30 seconds for each read.
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(16000);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The bitmap is recompressed at JPEG quality 70. The same bytes go under both
                // "file" and "image", followed by a text "image" part holding "true".
                if (isImageAttached) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap myBitmap;
                    if (imageBitMap != null) {
                        myBitmap = imageBitMap;
                    } else {
                        myBitmap = BitmapFactory.decodeFile(String.valueOf(outputFile));
                    }
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    byte[] byte_arr = stream.toByteArray();
                    ByteArrayBody fileBody2 = new ByteArrayBody(byte_arr,"profileImage.jpg");
                    builder.addPart("file", fileBody2);
                    builder.addPart("image", fileBody2);
                    builder.addPart("image", new StringBody("true", ContentType.TEXT_PLAIN));
                }
                // The question text is read from the EditText on the background thread and sent
                // with the fixed fields siteId 1, free true and an empty title.
                builder.addPart("question", new StringBody(editTextQuestion.getText().toString(), ContentType.TEXT_PLAIN));
                builder.addPart("siteId", new StringBody("1", ContentType.TEXT_PLAIN));
                builder.addPart("free", new StringBody("true", ContentType.TEXT_PLAIN));
                builder.addPart("title", new StringBody("", ContentType.TEXT_PLAIN));
                HttpEntity entity = builder.build();
                // Length and type come from the built entity, so they match the bytes written
                // below.
                conn.addRequestProperty("Content-length", entity.getContentLength() + "");
                conn.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = conn.getOutputStream();
                entity.writeTo(conn.getOutputStream());
                os.close();
                conn.connect();
                // getResponseCode sends the request if it has not gone yet, and here it is read
                // twice.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    result = true;
                    InputStream responseStream = new BufferedInputStream(conn.getInputStream());
                    // readStream joins the lines without separators, which the JSON parser
                    // accepts.
                    JSONObject response = new JSONObject(readStream(responseStream));
                    JSONObject question = response.getJSONObject("discussionQuestion");
                    JSONObject idObject = question.getJSONObject("id");
                    counter = idObject.optString("counter");
                    machineIdentifier = idObject.optString("machineIdentifier");
                    processIdentifier = idObject.optString("processIdentifier");
                    timestamp = idObject.optString("timestamp");
                }
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (e instanceof ProtocolException) {
                        result = true;
                    }
                }
                Log.e(TAG, e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mainLoader.hide();
            if (result != null && result) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                Toast.makeText(WSAskDoubtsActivity.this, "Could'nt upload your doubt! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Reads the whole stream as text in the platform default charset and drops line breaks. On
         * an IOException it returns whatever was read so far. Closing the reader also closes the
         * wrapped stream.
         */
        private String readStream(InputStream is) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(is));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    sb.append(line);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            return sb.toString();
        }
    }


    /**
     * Same request flow as UploadDoubt, but it posts answerText and the four id parts to
     * api/addAnswer and shows the review dialog on success.
     */
    private class AnswerToDoubt extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!mainLoader.isShown()) {
                mainLoader.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            String urlStr = ApiEndpoints.securityBaseUrl + "api/addAnswer";
            String charset = "UTF-8";
            URL url = null;
            try {
                url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                String boundary = "*****";
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Accept-Charset", charset);
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(16000);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                if (isImageAttachedAnswer) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap myBitmap;
                    if (imageBitMap != null) {
                        myBitmap = imageBitMap;
                    } else {
                        myBitmap = BitmapFactory.decodeFile(String.valueOf(outputFile));
                    }
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    byte[] byte_arr = stream.toByteArray();
                    ByteArrayBody fileBody2 = new ByteArrayBody(byte_arr,"profileImage.jpg");
                    builder.addPart("file", fileBody2);
                    builder.addPart("image", fileBody2);
                    builder.addPart("image", new StringBody("true", ContentType.TEXT_PLAIN));
                }
                builder.addPart("answerText", new StringBody(editTextAnswer.getText().toString(), ContentType.TEXT_PLAIN));
                // The ids are sent as text exactly as held, without the integer parsing that the
                // JSON calls apply.
                builder.addPart("timestamp", new StringBody(timestamp, ContentType.TEXT_PLAIN));
                builder.addPart("machineIdentifier", new StringBody(machineIdentifier, ContentType.TEXT_PLAIN));
                builder.addPart("processIdentifier", new StringBody(processIdentifier, ContentType.TEXT_PLAIN));
                builder.addPart("counter", new StringBody(counter, ContentType.TEXT_PLAIN));
                builder.addPart("siteId", new StringBody("1", ContentType.TEXT_PLAIN));
                HttpEntity entity = builder.build();
                conn.addRequestProperty("Content-length", entity.getContentLength() + "");
                conn.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = conn.getOutputStream();
                entity.writeTo(conn.getOutputStream());
                os.close();
                conn.connect();
                // The response is expected to hold discussionQuestion.id, as in UploadDoubt. If it
                // does not, success still stands and the ids keep their current values.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    result = true;
                    InputStream responseStream = new BufferedInputStream(conn.getInputStream());
                    JSONObject response = new JSONObject(readStream(responseStream));
                    JSONObject question = response.getJSONObject("discussionQuestion");
                    JSONObject idObject = question.getJSONObject("id");
                    counter = idObject.optString("counter");
                    machineIdentifier = idObject.optString("machineIdentifier");
                    processIdentifier = idObject.optString("processIdentifier");
                    timestamp = idObject.optString("timestamp");
                }
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (e instanceof ProtocolException) {
                        result = true;
                    }
                }
                Log.e(TAG, e.getMessage());
            }
            return result;
        }

        /**
         * Success shows both a Toast and the review dialog, whose OK button leaves the screen.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            mainLoader.hide();
            if (result != null && result) {
                Toast.makeText(WSAskDoubtsActivity.this, "Answered Successfully..", Toast.LENGTH_SHORT).show();
                showSuccessDialog("Your Answer has been sent to review. Once approved you\u2019ll be notified.");
            } else {
                Toast.makeText(WSAskDoubtsActivity.this, "Could'nt answer now! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same line-joining reader as in UploadDoubt; each task keeps its own copy.
         */
        private String readStream(InputStream is) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(is));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    sb.append(line);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            return sb.toString();
        }
    }
}
