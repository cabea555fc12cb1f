/*
 * Hosts the to-do list and the add/edit form, and opens the study resource behind a to-do item.
 * The fragments call the listener methods here, which start AsyncTasks that POST multipart forms
 * to the to-do endpoints and, on success, reload the list with the same filter or pop the form.
 * Opening a resource runs a callback chain (resource lookup, public IP lookup, book access check,
 * chapter resource fetch) that ends in openResourcePage, which switches on the resource type to
 * start a practice, reader, web, video or audio screen. Quiz and notes paths first load history
 * and chapter data into application slot zero and the static notes lists, then navigate. The
 * fields hisModel, batchId, resourceIdOpend, isMCQResource and the shared loader carry state
 * between these asynchronous steps, so each step reads what an earlier callback left there.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.HistoryResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.OpenUtils;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderBookDetails;
import com.android.wslibrary.models.WonderLinkBase;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.fragment.WSAddToDoFragment;
import com.mellevo.wonderpublish.views.fragment.WSMyToDoFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both fragment listener interfaces, so the list fragment and the add/edit form reach
 * the server only through this activity's methods, and every list result is pushed back into the
 * single wsMyToDoFragment instance.
 */
public class WSToDoActivity extends BaseActivity implements WSMyToDoFragment.OnFragmentInteractionListener,WSAddToDoFragment.OnFragmentInteractionListener
{
    /**
     * Static, so the nested static listener classes at the end can log under the same tag without
     * an activity reference.
     */
    static final String TAG = WSToDoActivity.class.getSimpleName();
    /**
     * Set on the first loadFragment call. popupFragment uses it without a null check; init always
     * calls loadFragment once, which sets it.
     */
    private FragmentManager fragmentManager;
    private Context mContext;
    /**
     * Progress indicator shown by every network task and by openResource. mainLoader is bound to
     * the same view in init, so both names control one indicator.
     */
    AVLoadingIndicatorView toDoLoader;
    private AVLoadingIndicatorView mainLoader;
    /**
     * Holds the seen-resource string from preferences as it stood after the last MCQ chapter load.
     */
    private String usedResStr = "";
    private LinearLayout mLinearCalendor;
    private WonderPublishApplication application;
    /**
     * History entry for the resource being opened. getHistoryContent's success callback sets it,
     * and the MCQ and notes paths read it, so its value depends on which callbacks have already
     * run.
     */
    private WonderBookDetails hisModel;
    /**
     * Batch of the resource being opened. The literal string "null" is treated like a missing
     * batch when choosing the institute path.
     */
    private String batchId = "";
    /**
     * Fixed at an empty string, so each launched screen receives an empty instituteId extra.
     */
    private final String instituteId = "";
    /**
     * Resource id of the current open request. getBookContent's MCQ branch reads this field rather
     * than a parameter.
     */
    private String resourceIdOpend = "";
    /**
     * MCQ entries of the last loaded chapter, built by prepareActivityFragment. Online, checkType
     * only requests a quiz whose id is found here.
     */
    private List<ChapterElementsModel> chapterElementsList;
    /**
     * Chooses the branch in getBookContent's callback: true routes to the MCQ chapter path, false
     * to the general one. It is set just before each getBookContent call.
     */
    private boolean isMCQResource = false;
    /**
     * Static, so these lists outlive a single activity instance. prepareNotesFragment and
     * prepareSectionsFragment reset each to an empty list before filling it from the chapter.
     */
    private static List<WonderNotes> mBookNotesList;
    private static List<WonderNotes> mBookSectionList;
    /**
     * Registered by the list fragment through hideSpinner and hidden whenever the window regains
     * focus.
     */
    private Spinner spinner;
    /**
     * Book matched from the institute book list. It keeps its last value when a later response
     * holds no matching id.
     */
    private WonderBook mBook = null;
    /**
     * True when the activity was started with the isAddToDo extra: only the add form is shown,
     * nothing goes on the back stack, and a successful add or a pop finishes the activity.
     */
    private boolean isAddToDoCall = false;
    /**
     * The only list fragment instance; every getToDo result is delivered to it.
     */
    private WSMyToDoFragment wsMyToDoFragment;
    // Runs once the usage history request started by getHistoryContent has ended.
    private Runnable onHistoryLoaded;

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_w_s_to_do;
    }

    @Override
    public void loadAddToDoFragment()
    {

    }

    @Override
    public void setCurrentScreen(int position)
    {

    }

    /**
     * Fetches the to-do list. params[0] is the filter type and params[1] its value, and both must
     * be present. Only "date" and "status" add filterType and filterValue parts, so any other
     * type, such as "Default" or an empty string, requests the list with no filter.
     */
    private class getToDo extends AsyncTask<String, Void, Boolean>
    {
        private String toDoListOutput;

        /**
         * Filter type of this request, handed to the fragment's myToDoList together with the
         * response body.
         */
        private String defVal;

        public getToDo()
        {
        }

        @Override
        protected void onPreExecute()
        {

            // Failing listeners set this view to GONE, so visibility is restored before show() is
            // called.
            if(!toDoLoader.isShown())
            {
                toDoLoader.setVisibility(View.VISIBLE);
            }
            toDoLoader.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean isConnected = false;

            try
            {
                URL url = null;
                String responseDataStr = "";
                StringBuilder responseData = new StringBuilder();

                // POSTs to the list endpoint under securityBaseUrl; no query string is used, all
                // values travel in the multipart body.
                url = new URL(ApiEndpoints.securityBaseUrl+"api/getToDoList");


                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");


                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");
                // The access token is read from preferences each time a request is built, so a
                // token stored in the meantime is used by the next call.
                connection.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());

                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");

                // Read timeout 30 s and connect timeout 16 s. A timeout surfaces as an exception,
                // and the task then reports failure.
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);

                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // equalsIgnoreCase, so "Date" or "STATUS" also match; the filterType part sent is
                // always the lower-case name.
                if(params[0].equalsIgnoreCase("date"))
                {
                    multipartEntityBuilder.addPart("filterType", new StringBody("date", ContentType.TEXT_PLAIN));
                    Log.v(TAG, "currentDateVal" + params[0]);
                    multipartEntityBuilder.addPart("filterValue", new StringBody(params[1], ContentType.TEXT_PLAIN));
                }else if(params[0].equalsIgnoreCase("status"))
                {
                    multipartEntityBuilder.addPart("filterType", new StringBody("status", ContentType.TEXT_PLAIN));
                    Log.v(TAG, "currentDateVal" + params[0]);
                    multipartEntityBuilder.addPart("filterValue", new StringBody(params[1], ContentType.TEXT_PLAIN));
                }
                Log.v(TAG, "get_to_do_params:" + params[0]+" "+params[1]);

                defVal = params[0];
                HttpEntity entity = multipartEntityBuilder.build();

                // The entity's own Content-Type, which carries its boundary, replaces the fixed one
                // set above.
                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();

                // getResponseCode waits for the status line. Only 200 and 302 count as success;
                // any other code leaves isConnected false.
                int serverResponseCode = connection.getResponseCode();

                if (serverResponseCode == HttpURLConnection.HTTP_OK || serverResponseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    isConnected = true;
                }

                // For a status of 400 or above getInputStream throws, which lands in the catch
                // with isConnected already false from the status check, and no body is stored.
                InputStream in = new BufferedInputStream(connection.getInputStream());

                String line;
                // Lines are joined without separators, so a multi-line JSON body arrives as one
                // string; the reader uses the platform default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                while ((line = br.readLine()) != null)
                {
                    responseData.append(line);
                }

                responseDataStr = responseData.toString();
                // Logs the status code and the full body at debug level; the number inside the
                // dashes differs per task so the log lines can be told apart.
                Log.d("output ", "----------2-------------   CODE =   " + connection.getResponseCode() + "   OUTPUT =  " + responseDataStr);

                // Set only after the whole body is read. If an exception occurs, it stays null and
                // onPostExecute only hides the loader and shows the error toast.
                toDoListOutput = responseDataStr;

            }
            catch (Exception e)
            {
                // On API levels below 21 a ProtocolException counts as a successful call; on newer
                // levels any exception means failure.
                if (Build.VERSION.SDK_INT < 21
                        && e instanceof ProtocolException) {
                    isConnected = true;
                }
                Log.e(TAG, e.getMessage());
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean isConnected)
        {
            // A body read with a status other than 200 or 302 still reaches the fragment, followed
            // by the error toast. With no body only the toast appears.
            if (toDoListOutput != null) {
                wsMyToDoFragment.myToDoList(toDoListOutput,defVal);
                toDoLoader.hide();
                if (isConnected == null || !isConnected) {
                    Toast.makeText(WSToDoActivity.this, "Could'nt get To-Do! Please try after some time.", Toast.LENGTH_SHORT).show();
                }
            } else {
                toDoLoader.hide();
                Toast.makeText(WSToDoActivity.this, "Could'nt get To-Do! Please try after some time.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends a status change for one task. params are status, task id, then the list filter type
     * and value used to reload afterwards; only the first two go to the server.
     */
    private class updateToDo extends AsyncTask<String, Void, Boolean>
    {

        private String status;
        private String type;
        private String typeVal;

        public updateToDo()
        {
        }

        @Override
        protected void onPreExecute()
        {
            if(!toDoLoader.isShown())
            {
                toDoLoader.setVisibility(View.VISIBLE);
            }
            toDoLoader.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean isConnected = false;

            try
            {
                URL url = null;
                String responseDataStr = "";
                StringBuilder responseData = new StringBuilder();

                url = new URL(ApiEndpoints.securityBaseUrl+"api/editToDoTask");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");

                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");
                connection.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());

                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");

                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);

                MultipartEntityBuilder multipartEntityBuilder =  MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Both this task and updateToDoAllInfo post to editToDoTask; the type part,
                // addStatus here and editTask there, is what differs between them.
                multipartEntityBuilder.addPart("type", new StringBody("addStatus", ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("status", new StringBody(params[0], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("toDoTaskId", new StringBody(params[1], ContentType.TEXT_PLAIN));
                status = params[0];

                type = params[2];
                typeVal = params[3];

                HttpEntity entity = multipartEntityBuilder.build();

                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();

                int serverResponseCode = connection.getResponseCode();

                if (serverResponseCode == HttpURLConnection.HTTP_OK || serverResponseCode == HttpURLConnection.HTTP_MOVED_TEMP)
                {
                    isConnected = true;
                }

                InputStream in = new BufferedInputStream(connection.getInputStream());
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                while ((line = br.readLine()) != null)
                {
                    responseData.append(line);
                }

                responseDataStr = responseData.toString();
                Log.d("output ", "-----------3------------   CODE =   " + connection.getResponseCode() + "   OUTPUT =  " + responseDataStr);



            }
            catch (Exception e)
            {
                if (Build.VERSION.SDK_INT < 21
                        && e instanceof ProtocolException)
                {
                    isConnected = true;
                }
                Log.e(TAG, e.getMessage());
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean isConnected)
        {
            toDoLoader.hide();
            // isConnected is a boxed Boolean, so the null check guards the unboxing.
            if (isConnected != null && isConnected)
            {
                Toast.makeText(WSToDoActivity.this, "Updated To-Do successfully.", Toast.LENGTH_SHORT).show();
                // Reloads with the filter that was on screen: Pending and Completed become status
                // filters, Default sends no filter, and date reuses typeVal. Any other type leaves
                // the list as it was. Example: type "Completed" runs getToDo with "status" and
                // "Completed".
                if(type.equalsIgnoreCase("Pending"))
                {
                    new getToDo().execute("status","Pending");
                }else if(type.equalsIgnoreCase("Completed"))
                {
                    new getToDo().execute("status","Completed");
                }else if(type.equalsIgnoreCase("Default"))
                {
                    new getToDo().execute("Default","");
                }
                if(type.equalsIgnoreCase("date"))
                {
                    new getToDo().execute("date",typeVal);
                }
            }
            else
            {
                Toast.makeText(WSToDoActivity.this, "Could'nt update your To-Do! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes one task by id. params are task id, filter type and filter value; only the id is
     * sent, the other two drive the reload after success.
     */
    private class deleteToDo extends AsyncTask<String, Void, Boolean>
    {
        private String type;
        private String value;
        private String resId = "0";

        public deleteToDo()
        {
        }

        @Override
        protected void onPreExecute()
        {

            if(!toDoLoader.isShown())
            {
                toDoLoader.setVisibility(View.VISIBLE);
            }
            toDoLoader.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean isConnected = false;

            try
            {
                URL url = null;
                String responseDataStr = "";
                StringBuilder responseData = new StringBuilder();

                url = new URL(ApiEndpoints.securityBaseUrl+"api/deleteToDo");


                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");


                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");
                connection.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());

                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");

                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);

                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The server identifies the task only by this id part.
                multipartEntityBuilder.addPart("id", new StringBody(params[0], ContentType.TEXT_PLAIN));
                resId = params[0];
                type = params[1];
                value = params[2];
                HttpEntity entity = multipartEntityBuilder.build();

                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();

                int serverResponseCode = connection.getResponseCode();

                if (serverResponseCode == HttpURLConnection.HTTP_OK || serverResponseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    isConnected = true;
                }

                InputStream in = new BufferedInputStream(connection.getInputStream());

                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                while ((line = br.readLine()) != null) {
                    responseData.append(line);
                }

                responseDataStr = responseData.toString();
                Log.d("output ", "------------4-----------   CODE =   " + connection.getResponseCode() + "   OUTPUT =  " + responseDataStr);



            } catch (Exception e) {
                if (Build.VERSION.SDK_INT < 21
                        && e instanceof ProtocolException) {
                    isConnected = true;
                }
                Log.e(TAG, e.getMessage());
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            toDoLoader.hide();
            if (isConnected != null && isConnected) {
                // removeResAddedToDo runs only after the server confirmed the delete, so a failed
                // delete leaves the local record in place. The list is then reloaded with the
                // caller's filter unchanged.
                Mellevo.getInstance().getWonderPrefs().removeResAddedToDo(resId);
                Toast.makeText(WSToDoActivity.this, "Deleted To-Do successfully.", Toast.LENGTH_SHORT).show();

                new getToDo().execute(type,value);

            } else {
                Toast.makeText(WSToDoActivity.this, "Could'nt delete your To-Do! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Edits every field of a task. params[0] to params[5] are name, date, from time, to time,
     * priority and task id, sent with type editTask; params[6] and params[7] are the filter to
     * reload with.
     */
    private class updateToDoAllInfo extends AsyncTask<String, Void, Boolean>
    {

        private String type;
        private String typeVal;

        @Override
        protected void onPreExecute()
        {
            if(!toDoLoader.isShown()) {
                toDoLoader.setVisibility(View.VISIBLE);
            }
            toDoLoader.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean isConnected = false;

            try
            {
                URL url = null;

                String responseDataStr = "";

                StringBuilder responseData = new StringBuilder();

                url = new URL(ApiEndpoints.securityBaseUrl+"api/editToDoTask");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");

                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");
                connection.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());

                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");

                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);

                MultipartEntityBuilder multipartEntityBuilder =  MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                multipartEntityBuilder.addPart("type", new StringBody("editTask", ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("taskName", new StringBody(params[0], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("taskDate", new StringBody(params[1], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("fromTime", new StringBody(params[2], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("toTime", new StringBody(params[3], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("priority", new StringBody(params[4], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("toDoTaskId", new StringBody(params[5], ContentType.TEXT_PLAIN));

                // The filter pair is stored in fields because onPostExecute runs later on the main
                // thread and has no access to params.
                type = params[6];
                typeVal = params[7];

                Log.v(TAG, "taskName :"+params[0]+" taskDate :"+params[1]+" fromtime :"+params[2]+" totime: "+params[3]+" priority: "+params[4]+" id: "+params[5]+" type "+params[6]+" value "+params[7]+" type = editTask");

                HttpEntity entity = multipartEntityBuilder.build();

                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();

                int serverResponseCode = connection.getResponseCode();

                if (serverResponseCode == HttpURLConnection.HTTP_OK || serverResponseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    isConnected = true;
                }

                InputStream in = new BufferedInputStream(connection.getInputStream());

                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                while ((line = br.readLine()) != null) {
                    responseData.append(line);
                }

                responseDataStr = responseData.toString();
                Log.d("output ", "------------5-----------   CODE =   " + connection.getResponseCode() + "   OUTPUT =  " + responseDataStr);



            } catch (Exception e) {
                if (Build.VERSION.SDK_INT < 21
                        && e instanceof ProtocolException) {
                    isConnected = true;
                }
                Log.e(TAG, e.getMessage());
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            toDoLoader.hide();
            if (isConnected != null && isConnected) {
                Toast.makeText(WSToDoActivity.this, "Updated To-Do successfully.", Toast.LENGTH_SHORT).show();
                // Pops the edit form before reloading, so the refreshed list becomes the visible
                // fragment. When isAddToDoCall is set, popupFragment finishes the activity.
                popupFragment();
                new getToDo().execute(type,typeVal);

            } else {
                Toast.makeText(WSToDoActivity.this, "Could'nt update your To-Do! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a task from five params: name, date, from time, to time and priority, in that order.
     * No filter travels with it, so the list is reloaded unfiltered afterwards.
     */
    private class AddToDo extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            if(!toDoLoader.isShown()) {
                toDoLoader.setVisibility(View.VISIBLE);
            }
            toDoLoader.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            Boolean isConnected = false;

            try {
                URL url = null;

                String responseDataStr = "";

                StringBuilder responseData = new StringBuilder();

                url = new URL(ApiEndpoints.securityBaseUrl+"api/addToDoTask");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");

                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "*****");
                connection.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());

                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");

                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);

                MultipartEntityBuilder multipartEntityBuilder =  MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                Log.v(TAG, "name "+params[0]+" date "+params[1]+" time "+params[2]+" to "+params[4]);

                multipartEntityBuilder.addPart("taskName", new StringBody(params[0], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("taskDate", new StringBody(params[1], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("fromTime", new StringBody(params[2], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("toTime", new StringBody(params[3], ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("priority", new StringBody(params[4], ContentType.TEXT_PLAIN));

                HttpEntity entity = multipartEntityBuilder.build();

                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();

                int serverResponseCode = connection.getResponseCode();

                if (serverResponseCode == HttpURLConnection.HTTP_OK || serverResponseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    isConnected = true;
                }

                InputStream in = new BufferedInputStream(connection.getInputStream());

                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                while ((line = br.readLine()) != null) {
                    responseData.append(line);
                }

                responseDataStr = responseData.toString();
                Log.d("output ", "---------1--------------   CODE =   " + connection.getResponseCode() + "   OUTPUT =  " + responseDataStr);



            } catch (Exception e) {
                if (Build.VERSION.SDK_INT < 21 && e instanceof ProtocolException) {
                    isConnected = true;
                }
                Log.e(TAG, e.getMessage());
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            toDoLoader.hide();
            if (isConnected != null && isConnected) {
                Toast.makeText(WSToDoActivity.this, "To-Do added successfully.", Toast.LENGTH_SHORT).show();
                // An activity opened only for adding has no list to return to, so it closes;
                // otherwise the form is popped and the list reloaded with an empty filter type and
                // value.
                if(isAddToDoCall)
                {
                    finish();
                }else
                {
                    popupFragment();
                    new getToDo().execute("","");
                }
            } else {
                Toast.makeText(WSToDoActivity.this, "Could'nt add to do! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void init()
    {
        mContext = this;
        wsMyToDoFragment = new WSMyToDoFragment();
        toDoLoader = findViewById(R.id.toDoLoader);
        mainLoader = findViewById(R.id.toDoLoader);
        // Picks the first fragment: a fresh add form for an add-only launch, otherwise the shared
        // list fragment.
        if(isAddToDoCall)
        {
            loadFragment(new WSAddToDoFragment());
        }else
        {
            loadFragment(wsMyToDoFragment);
        }

        // From Lollipop on, status and navigation bars take the gradient end colour, and the
        // light-status-bar flag is cleared so status icons draw light on that colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));

            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Adds rather than replaces, so the list stays underneath an opened form. Only non-list
     * fragments in normal mode go on the back stack, and popping one uncovers the list again.
     * Exceptions, such as a commit after state was saved, are printed instead of crashing.
     */
    private void loadFragment(Fragment fragment) {
        try {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.containerLayout, fragment);

            if (!isAddToDoCall && !(fragment instanceof WSMyToDoFragment)) {
                fragmentTransaction.addToBackStack(fragment.getTag());
            }
            // Enter slides in from the end edge and exit slides out towards the start edge.
            fragment.setEnterTransition(new Slide(Gravity.END));
            fragment.setExitTransition(new Slide(Gravity.START));

            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {

    }

    /**
     * Opens the add/edit form pre-filled with an existing task. The bundle keys equal the
     * parameter names; type and value are the list filter that updateToDoAllInfo later expects as
     * its last two arguments.
     */
    @Override
    public void loadAddToUpdate(String taskName, String taskDate, String fromTime, String toTime, String priority, String toDoTaskId, String type, String value)
    {
        try {
            Fragment fragment = new WSAddToDoFragment();
            Bundle ToDo = new Bundle();
            ToDo.putString("taskName",taskName);
            ToDo.putString("taskDate",taskDate);
            ToDo.putString("fromTime",fromTime);
            ToDo.putString("toTime",toTime);
            ToDo.putString("priority",priority);
            ToDo.putString("toDoTaskId",toDoTaskId);
            ToDo.putString("type",type);
            ToDo.putString("value",value);
            fragment.setArguments(ToDo);


            loadFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an empty add form and re-enables buttonAddToDo after 1000 ms through a Handler on the
     * main thread; until then the button stays in whatever state the caller left it.
     */
    @Override
    public void startAddToDo(Button buttonAddToDo)
    {
        try {

            loadFragment(new WSAddToDoFragment());
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    buttonAddToDo.setEnabled(true);
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two-argument overload does nothing here; status changes are sent by the four-argument
     * overload.
     */
    @Override
    public void updateToDo(String status, String type)
    {

    }

    @Override
    public void updateToDo(String status, String id, String type, String typeVal)
    {
        // Argument order matters: status, task id, filter type, filter value, matching the params
        // indexes read by the task.
        new updateToDo().execute(status,id,type,typeVal);
    }

    @Override
    public void getToDoList(String filterType, String filterValue)
    {
        new getToDo().execute(filterType,filterValue);
    }

    @Override
    public void updateToDoAllInfo(String taskName, String taskDate, String fromTime, String toTime, String priority, String toDoTaskId, String type, String value)
    {
        new updateToDoAllInfo().execute(taskName,taskDate,fromTime,toTime,priority, toDoTaskId,type,value);
    }

    @Override
    public void finishActivity()
    {
        finish();
    }

    @Override
    public void deleteToDo(String id, String type, String value)
    {
        new deleteToDo().execute(id,type,value);
    }

    /**
     * Whenever the window regains focus, for example after a dialog or another activity closes,
     * the spinner and calendar registered by the fragment are hidden. Either may still be null if
     * the fragment never registered it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            if(spinner != null)
            {
                spinner.setVisibility(View.GONE);
            }
            if(mLinearCalendor != null)
            {
                mLinearCalendor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only stores the reference; the view is hidden on the next focus gain.
     */
    @Override
    public void hideSpinner(Spinner spinner)
    {
        this.spinner = spinner;
    }

    @Override
    public void hideCalendar(LinearLayout mLinearCalendor)
    {
        this.mLinearCalendor = mLinearCalendor;
    }

    /**
     * When isAddToDoCall is set, finish() is called and the back stack is still popped; that mode
     * never adds to the stack, so the pop changes nothing. Errors from the pop are printed.
     */
    @Override
    public void popupFragment()
    {
        try {
            if(isAddToDoCall)
            {
                finish();
            }
            fragmentManager.popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getIntent() != null)
        {
            // Read before init, because init and loadFragment both branch on isAddToDoCall.
            isAddToDoCall = getIntent().getBooleanExtra("isAddToDo",false);
        }
        init();
        // A to-do item tapped on the dashboard opens its resource here, as a tap in this list does.
        if (getIntent() != null && getIntent().getStringExtra("openResourceId") != null) {
            openResource(getIntent().getStringExtra("openResourceId"), getIntent().getStringExtra("openResourceBatchId"));
        }
    }

    /**
     * Entry point for opening a to-do's resource. Stores batchId and the resource id in fields for
     * later callbacks, shows the loader, and starts the chain ResourceListener,
     * BookAccessListener, ChapterResourceListener, which ends in openResourcePage. Each failure
     * step hides the loader.
     */
    @Override
    public void openResource(String resourceIdOpend, String batchId)
    {
        try {

            this.batchId = batchId;
            this.resourceIdOpend = resourceIdOpend;
            OpenUtils openUtils = new OpenUtils();

            if(!toDoLoader.isShown()) {
                toDoLoader.setVisibility(View.VISIBLE);
            }
            toDoLoader.show();

            openUtils.getBookAndChapterId(resourceIdOpend, new ResourceListener(this, openUtils, resourceIdOpend));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the screen that matches the type of the resource described in jsonObject
    final void openResourcePage(String resId, String bookId, String chapterId, JSONObject jsonObject)
    {
        // Marks the resource seen before anything can fail, so even a resource that does not open
        // is recorded.
        Mellevo.getInstance().getWonderPrefs().addSeenResource(resId);
        try {
            // resourceDetails is a JSON array held as a string; with several entries the last
            // entry's values win. Each getString throws on a missing key, including syllabus and
            // testStartDate whose values are discarded, and control goes to the outer catch with
            // no screen opened.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("resourceDetails"));
            String topicName = "";
            String resName = "";
            String resType = "";
            String resLink = "";
            String testEndDate = "";
            String testResultDate = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject detailObject = jsonArray.getJSONObject(i);
                resType = detailObject.getString("resType");
                resName = detailObject.getString("resName");
                topicName = detailObject.getString("topicName");
                resLink = detailObject.getString("resLink");
                detailObject.getString("syllabus");
                testResultDate = detailObject.getString("testResultDate");
                detailObject.getString("testStartDate");
                testEndDate = detailObject.getString("testEndDate");
            }
            // Model passed to launched screens as chapterDetail or HistoryModel. topicId holds the
            // chapter id, and the to-do status is set to ADDED.
            ChapterElementsModel model = new ChapterElementsModel();
            model.setBookId(bookId);
            model.setId(resId);
            model.setTopicName(topicName);
            model.setTopicId(chapterId);
            model.setResName(resName);
            model.setResType(resType);
            model.setResLink(resLink);
            model.setTodoStatus(ChapterElementsModel.TodoStatus.ADDED);

            // Switches on exact resType strings. An unknown type falls to default and opens
            // nothing; the loader was already hidden by ChapterResourceListener.
            switch (resType) {
                case "Short QA":
                case "QA": {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", "BookId: " + bookId);
                    bundle.putString("item_id", "ChapterId: " + chapterId);
                    bundle.putString("QA_ID", "QuizId: " + resId);
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                    bundle.putString("content_type", "item_qa");
                    // Analytics event first, then a server usage log with actionName practice,
                    // then the practice screen.
                    FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_QA", bundle);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", resId);
                    params.put("resId", resId);
                    params.put("fromTab", "all");
                    params.put("actionName", "practice");
                    params.put("viewFrom", "");
                    new RequestHelper().postUserLog(params);

                    Intent intent = new Intent(mContext, PracticeActivity.class);
                    intent.putExtra("activityType", resName);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("chapterid", chapterId);
                    intent.putExtra("quizId", bookId);
                    intent.putExtra("shopview", true);
                    intent.putExtra("quizType", "QA");
                    intent.putExtra("resId", resId);
                    intent.putExtra("pageContext", "learn");
                    intent.putExtra("SelectedChapter", String.valueOf(1));
                    intent.putExtra("SHOW_NEW_HEADER", true);
                    // Below API 24 FLAG_ACTIVITY_NEW_TASK is added; from 24 on the screen starts
                    // in the current task.
                    if (Build.VERSION.SDK_INT < 24) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.putExtra("instituteId", instituteId);
                    intent.putExtra("batchId", batchId);
                    startActivity(intent);
                    break;
                }
                case "KeyValues": {
                    try {
                        Intent intent = new Intent(mContext, WSWebViewActivity.class);
                        // setFlags replaces any flags already on the intent rather than adding to
                        // them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("WEB_VIEW_URL", "resources/displayFlashCards");
                        intent.putExtra("WEB_VIEW_SCREEN", "Flash Card");
                        intent.putExtra("resource_Id", resId);
                        intent.putExtra("name", resName);
                        intent.putExtra("chapterDetail", model);
                        intent.putExtra("instituteId", instituteId);
                        intent.putExtra("batchId", batchId);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "Multiple Choice Questions": {
                    // A test whose end date has passed or cannot be read is not opened
                    if (!(testEndDate != null && !testEndDate.equalsIgnoreCase("")
                            && (currentTimeInUtc(testEndDate) < 0 || currentTimeInUtc(testEndDate) == 10000000))) {
                        // Copied into final locals so the lambda below can capture them; resName,
                        // resType and testResultDate are reassigned in the loop above and so
                        // cannot be captured directly.
                        final String mcqResName = resName;
                        final String mcqResType = resType;
                        final String mcqTestResultDate = testResultDate;
                        // Cleared so that a history model left from an earlier open cannot be used
                        // when this history request finds nothing.
                        hisModel = null;
                        // Queued before getHistoryContent starts, so it is in place when either
                        // history callback calls runHistoryAction.
                        onHistoryLoaded = () -> {
                        WonderPrefs prefs = WonderPrefs.getInstance(mContext);
                        Log.v(TAG, " Book Id: " + bookId + " ResName: " + mcqResName + " resType: " + mcqResType + " resId: " + resId);
                        // This runs once getHistoryContent's listener has finished. hisModel is
                        // null when no history was found or the request failed.
                        if (hisModel == null) {
                            Log.v(TAG, "null getting");
                            WonderPrefs.getInstance(mContext);
                            Intent intent = new Intent(getApplicationContext(), PracticeActivity.class);
                            intent.putExtra("activityType", mcqResName);
                            intent.putExtra("bookId", bookId);
                            intent.putExtra("chapterid", chapterId);
                            intent.putExtra("quizId", resId);
                            intent.putExtra("shopview", false);
                            // Cleared so no quiz JSON left in the static field by an earlier
                            // startPractice travels with this launch.
                            BookContentActivity.quizJsonData = null;
                            intent.putExtra("pageContext", "learn");
                            intent.putExtra("SelectedChapter", "1");
                            intent.putExtra("SHOW_NEW_HEADER", true);
                            intent.putExtra("testResultDate", mcqTestResultDate);
                            if (Build.VERSION.SDK_INT < 24) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.putExtra("instituteId", instituteId);
                            intent.putExtra("batchId", batchId);
                            startActivity(intent);
                            return;
                        }
                        Log.v(TAG, "not null getting");
                        // Batched resources load the book through the institute list; the rest use
                        // the user library with isMCQResource set, so getBookContent takes its MCQ
                        // branch.
                        if (batchId != null && !batchId.equalsIgnoreCase("null")) {
                            getInstituteBookContentMCQ(String.valueOf(1), bookId, chapterId, hisModel,
                                    prefs.getSeenResources().contains("," + resId + ","), model, mcqResType, resId, batchId);
                            return;
                        }
                        isMCQResource = true;
                        getBookContent(String.valueOf(1), bookId, chapterId, hisModel,
                                prefs.getSeenResources().contains("," + resId + ","), model, mcqResType);
                        };
                        // Returns at once; everything else happens in onHistoryLoaded after the
                        // history request ends.
                        getHistoryContent(bookId, resName, resType, resId);
                        return;
                    }
                    Toast.makeText(mContext, "Test link is expired", Toast.LENGTH_LONG).show();
                    break;
                }
                case "Notes": {
                    WonderPrefs prefs = WonderPrefs.getInstance(mContext);
                    // Starts the history request but does not wait for it, so hisModel below holds
                    // whatever it had before. If that is null, a model for chapter 1 of this book,
                    // chapter and topic is built instead.
                    getHistoryContent(bookId, resName, resType, resId);
                    if (hisModel == null) {
                        WonderBookDetails historyModel = new WonderBookDetails();
                        historyModel.setTopicName(topicName);
                        historyModel.setChapterNo("1");
                        historyModel.setResType(resType);
                        historyModel.setChapterId(chapterId);
                        historyModel.setBookId(bookId);
                        hisModel = historyModel;
                    }
                    // Opens the user database for the lookups and closes it at the end of the
                    // case. A book found by getBook or getUserBook loads through the library;
                    // otherwise a valid batchId loads through the institute list, and with neither
                    // nothing opens.
                    LibraryDataSource dataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
                    dataSource.openDatabase();
                    try {
                        if (dataSource.getBook(bookId) != null) {
                            isMCQResource = false;
                            getBookContent(String.valueOf(1), bookId, chapterId, hisModel,
                                    prefs.getSeenResources().contains("," + resId + ","), model, resType);
                        } else if (dataSource.getUserBook(bookId) != null) {
                            isMCQResource = false;
                            getBookContent(String.valueOf(1), bookId, chapterId, hisModel,
                                    prefs.getSeenResources().contains("," + resId + ","), model, resType);
                        } else if (batchId != null && !batchId.equalsIgnoreCase("null")) {
                            getInstituteBookContent(String.valueOf(1), bookId, chapterId, hisModel,
                                    prefs.getSeenResources().contains("," + resId + ","), model, resType, batchId);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error while getting publisher", e);
                        WonderBook book = dataSource.getBook(bookId);
                        if (book != null) {
                            book.getAuthor();
                        }
                    }
                    dataSource.close();
                    break;
                }
                case "Reference Web Links": {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", "BookId: " + bookId);
                    bundle.putString("item_id", "ChapterId: " + chapterId);
                    bundle.putString("RES_ID", "ResId: " + resId);
                    bundle.putString("FROM_SHOP", "From_Shop: true");
                    bundle.putString("content_type", "item_solution");
                    FirebaseAnalytics.getInstance(mContext).logEvent("Book_Open_Solution", bundle);
                    // Web links share handleWebClicked, which checks resType again and opens the
                    // link in the in-app web view.
                    handleWebClicked(model);
                    break;
                }
                case "Reference Videos": {
                    // Same expiry rule as tests: a non-empty end date that lies in the past or
                    // cannot be parsed blocks playback and shows the expired toast.
                    if (!(testEndDate != null && !testEndDate.equalsIgnoreCase("")
                            && (currentTimeInUtc(testEndDate) < 0 || currentTimeInUtc(testEndDate) == 10000000))) {
                        LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                        dataSource.openDatabase();
                        for (WonderLinkBase link : dataSource.getLinks(chapterId, chapterId)) {
                            link.getID().equalsIgnoreCase(chapterId);
                        }
                        WonderBookChapter chapter = null;
                        // Looks up the user-library book and keeps the chapter whose id equals the
                        // resource id. If the book is absent the loop throws, the error is printed
                        // and chapter stays null.
                        WonderBook book = dataSource.getUserBook(bookId);
                        try {
                            for (WonderBookChapter bookChapter : book.getChapters()) {
                                if (bookChapter.getID().equalsIgnoreCase(resId)) {
                                    chapter = bookChapter;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dataSource.close();
                        // Vimeo links carry an encoded path; the text after the last "video%2F"
                        // (%2F is an encoded slash) is taken as the video id, 8 being the marker's
                        // length. Example: a link ending in "%2Fvideo%2F123" gives a player URL
                        // ending in /video/123. Without the marker lastIndexOf gives -1, so the
                        // substring starts at index 7.
                        if (resLink.contains("vimeo")) {
                            // The stored audio track is cleared before a video starts playing.
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                            Intent intent = new Intent(mContext, CustomMediaPlayer.class);
                            String vimeoLink = "https://player.vimeo.com/video/" + resLink.substring(resLink.lastIndexOf("video%2F") + 8);
                            intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + vimeoLink);
                            intent.putExtra("intent", "videos");
                            intent.putExtra("resLink", vimeoLink);
                            intent.putExtra("chapterDetail", chapter);
                            intent.putExtra("SelectedChapter", "1");
                            intent.putExtra("videoResName", model.getResName());
                            intent.putExtra("SHOW_NEW_HEADER", true);
                            intent.putExtra("instituteId", instituteId);
                            intent.putExtra("batchId", batchId);
                            startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(mContext, CustomMediaPlayer.class);
                        intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resLink);
                        // Non-Vimeo links are passed both as a watch URL and as the raw resLink,
                        // together with the model as HistoryModel.
                        intent.putExtra("shopView", false);
                        intent.putExtra("intent", "videos");
                        intent.putExtra("resLink", resLink);
                        intent.putExtra("HistoryModel", model);
                        intent.putExtra("SHOW_NEW_HEADER", true);
                        intent.putExtra("chapterDetail", chapter);
                        intent.putExtra("SelectedChapter", "1");
                        intent.putExtra("videoResName", model.getResName());
                        intent.putExtra("instituteId", instituteId);
                        intent.putExtra("batchId", batchId);
                        startActivity(intent);
                        return;
                    }
                    Toast.makeText(mContext, "Video link is expired", Toast.LENGTH_LONG).show();
                    break;
                }
                case "Show Related Videos": {
                    LibraryDataSource dataSource = new LibraryDataSource(mContext, "WonderLibraryUserDB");
                    dataSource.openDatabase();
                    try {
                        for (WonderBookChapter chapter : dataSource.getBook(bookId).getChapters()) {
                            chapter.getID().equalsIgnoreCase(chapterId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dataSource.close();
                    if (resLink != null && !resLink.isEmpty() && !resLink.equalsIgnoreCase("null")) {
                        // Builds a video-site search for the resLink text, encoded with
                        // Uri.encode; an empty or "null" link opens nothing.
                        String searchUrl = "https://www.youtube.com/results?search_query=" + Uri.encode(resLink);
                        Intent intent = new Intent(mContext, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", searchUrl);
                        intent.putExtra("chapterId", chapterId);
                        intent.putExtra("chapterName", topicName);
                        intent.putExtra("resourceContext", "video");
                        intent.putExtra("shopView", false);
                        intent.putExtra("intent", "videos");
                        intent.putExtra("bookId", bookId);
                        intent.putExtra("chapDesc", resLink);
                        intent.putExtra("level", "");
                        intent.putExtra("grade", "");
                        intent.putExtra("subject", "");
                        intent.putExtra("syllabus", "");
                        intent.putExtra("SHOW_NEW_HEADER", true);
                        intent.putExtra("instituteId", instituteId);
                        intent.putExtra("batchId", batchId);
                        startActivity(intent);
                    }
                    break;
                }
                case "Reference Audio": {
                    // The chapter index comes from slot one data. It stays 0 when the slot is
                    // empty or no chapter id matches, and the last match wins if ids repeat.
                    WonderQuizFinder quizFinder = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ONE);
                    int chapterIndex = 0;
                    if (quizFinder != null) {
                        List<WonderBookChapter> chapters = quizFinder.getBookById(bookId).getChapters();
                        for (int i = 0; i < chapters.size(); i++) {
                            if (chapters.get(i).getID().equalsIgnoreCase(chapterId)) {
                                chapterIndex = i;
                            }
                        }
                    }
                    Context context = Mellevo.getInstance().getContext();
                    LibraryDataSource dataSource = new LibraryDataSource(context, "WonderLibraryUserDB");
                    dataSource.openDatabase();
                    WonderBook book = dataSource.getBook(model.getBookId());
                    boolean isPaid;
                    if (book != null) {
                        // Paid means an offer price that is present, not "null" and not "0.0".
                        // Example: "0.0" gives false, "49.0" gives true. When neither library
                        // table holds the book, it counts as unpaid.
                        isPaid = !(book.getOfferPrice() == null || book.getOfferPrice().isEmpty()
                                || book.getOfferPrice().equalsIgnoreCase("null")
                                || book.getOfferPrice().equalsIgnoreCase("0.0"));
                    } else {
                        WonderBook libraryBook = dataSource.getUserBook(model.getBookId());
                        isPaid = libraryBook != null && !(libraryBook.getOfferPrice() == null || libraryBook.getOfferPrice().isEmpty()
                                || libraryBook.getOfferPrice().equalsIgnoreCase("null")
                                || libraryBook.getOfferPrice().equalsIgnoreCase("0.0"));
                    }
                    dataSource.close();

                    // One-element array so the completion lambda can store into it; a captured
                    // local must be effectively final.
                    String[] shareLink = new String[1];
                    // The deep link is the base URL plus a resource string, with resType fixed to
                    // AUDIOLINK, the topic name URI-encoded and the resource id placed in both
                    // resId and id.
                    String deepLink = String.format(ApiEndpoints.baseUrl
                                    + mContext.getResources().getString(R.string.resource_deep_link)
                                    + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                            model.getBookId(), model.getTopicId(), model.getId(), "AUDIOLINK",
                            isPaid, chapterIndex, "allTab", Uri.encode(model.getTopicName()), model.getId());
                    Toast.makeText(mContext, "Preparing Audio Channel", Toast.LENGTH_SHORT).show();

                    DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                            .setLink(Uri.parse(deepLink))
                            .setDomainUriPrefix("https://links.example")
                            .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build());
                    String iosPackageName = getString(R.string.ios_package_name);
                    linkBuilder.setIosParameters(new DynamicLink.IosParameters.Builder(iosPackageName)
                                    .setAppStoreId(getString(R.string.ios_app_store_id)).build())
                            .buildShortDynamicLink()
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    shareLink[0] = task.getResult().getShortLink().toString();
                                    Intent intent = new Intent(mContext, AudioPlayerService.class);
                                    intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + model.getResLink());
                                    intent.putExtra("shopView", false);
                                    intent.putExtra("intent", "videos");
                                    intent.putExtra("resLink", model.getResLink());
                                    intent.putExtra("audioTitle", model.getResName());
                                    intent.putExtra("chapterDetail", model);
                                    intent.setAction("Start_Service");
                                    intent.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                    intent.putExtra("SHOW_NEW_HEADER", true);
                                    intent.putExtra("HistoryModel", model);
                                    Util.startForegroundService(mContext, intent);
                                } else {
                                    shareLink[0] = deepLink;
                                }
                            });
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            Log.d(TAG, "onItemClicked " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * QA resources open the practice screen with the link as quiz id. Everything else is logged as
     * a weblinks action and opened in the in-app web view only when a network is available;
     * offline the log call is still made but nothing opens.
     */
    private void handleWebClicked(ChapterElementsModel model)
    {
        if (model.getResType().equalsIgnoreCase("QA")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", model.getId());
            params.put("resId", model.getId());
            params.put("fromTab", "all");
            params.put("actionName", "learn");
            params.put("viewFrom", "");
            new RequestHelper().postUserLog(params);

            Intent intent = new Intent(mContext, PracticeActivity.class);
            intent.putExtra("activityType", model.getResName());
            intent.putExtra("bookId", model.getBookId());
            intent.putExtra("chapterid", model.getTopicId());
            intent.putExtra("quizId", model.getResLink());
            intent.putExtra("shopview", true);
            intent.putExtra("quizType", "QA");
            intent.putExtra("resId", model.getId());
            intent.putExtra("pageContext", "learn");
            intent.putExtra("SHOW_NEW_HEADER", true);
            intent.putExtra("SelectedChapter", String.valueOf(1));
            if (Build.VERSION.SDK_INT < 24) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("instituteId", instituteId);
            intent.putExtra("batchId", batchId);
            mContext.startActivity(intent);
        } else {
            NetworkChecker networkChecker = new NetworkChecker();
            HashMap<String, String> params = new HashMap<>();
            params.put("id", model.getId());
            params.put("resId", model.getId());
            params.put("fromTab", "all");
            params.put("actionName", "weblinks");
            params.put("viewFrom", "");
            new RequestHelper().postUserLog(params);

            if (networkChecker.isNetworkAvailable(mContext)) {
                String resLink = model.getResLink();
                Log.d(TAG, "Weblink: " + resLink);
                if (!resLink.contains("http") && !resLink.contains("https")) {
                    resLink = "http://" + resLink;
                }
                if (resLink.contains("http#")) {
                    resLink = resLink.replaceAll("http#", "http:");
                } else if (resLink.contains("https#")) {
                    resLink = resLink.replaceAll("https#", "https:");
                }
                Intent intent = new Intent(mContext, WebLinkResourceWebView.class);
                intent.putExtra("resourceUrl_View", resLink);
                intent.putExtra("shopView", true);
                intent.putExtra("intent", "webref");
                intent.putExtra("chapterDetail", model);
                intent.putExtra("SHOW_NEW_HEADER", true);
                intent.putExtra("SelectedChapter", String.valueOf(1));
                intent.putExtra("instituteId", instituteId);
                intent.putExtra("batchId", batchId);
                startActivity(intent);
            }
        }
    }

    /**
     * Collects the MCQ entries of one chapter's results into chapterElementsList. selectedChapter
     * is a zero-based index into the book's chapters from slot zero, and an index past the end
     * throws IndexOutOfBoundsException to the caller. The list is replaced only when at least one
     * MCQ entry exists, so a chapter without tests keeps the previous list.
     */
    private void prepareActivityFragment(int selectedChapter, JSONObject jsonObject, String bookId)
    {
        List<String> activityNameList = new ArrayList<>();
        List<String> activityTopicList = new ArrayList<>();
        List<String> activityDescList = new ArrayList<>();
        List<String> activityIdList = new ArrayList<>();
        List<ChapterElementsModel> chapterElementsCompleteList = new ArrayList<>();
        application = WonderPublishApplication.getInstance();
        WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);

        if (quizFinder != null)
        {
            WonderBook book = quizFinder.getBookById(bookId);

            if (book == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                return;
            }

            WonderBookChapter chapter = book.getChapters().get(selectedChapter);
            String title = chapter.getTitle();
            String chapterName = (selectedChapter + 1) + ". " + title;
            ChapterElementsModel chapterElementsModel;
            // A missing or non-array "results" gives null and no entries are collected.
            JSONArray jsonArray = WSResponseParser.getOptionalArray(jsonObject, "results");
            Type type_chapterelements = new TypeToken<ChapterElementsModel>() {
            }.getType();

            if (jsonArray != null)
            {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String resType = object.optString("resType");
                        String resName = object.optString("resName");
                        // Tildes become commas first; the decoded raw values below replace these
                        // when decoding succeeds, and these are kept when it throws.
                        resName = resName.replaceAll("~", ",");
                        String resLink = object.optString("chapterDesc");
                        resLink = resLink.replaceAll("~", ",");

                        try {
                            resName = URLDecoder.decode(object.optString("resName"), "UTF-8");
                            resLink = URLDecoder.decode(object.optString("chapterDesc"), "UTF-8");

                        }catch (UnsupportedEncodingException e)
                        {
                            Log.e(TAG, "UnsupportedEncodingException", e);
                        } catch (IllegalArgumentException e)
                        {
                            Log.e(TAG, "IllegalArgumentException", e);
                        }
                        switch (resType)
                        {
                            case "Multiple Choice Questions":
                                // Parsed with Gson into a full ChapterElementsModel, which
                                // checkType later reads for the id, testStartDate and
                                // testResultDate.
                                chapterElementsModel = WSResponseParser.fromJson(object.toString(), type_chapterelements);
                                chapterElementsCompleteList.add(chapterElementsModel);
                                activityDescList.add(object.optString("resLink"));
                                activityIdList.add(object.optString("id"));
                                activityNameList.add(resName);
                                activityTopicList.add(object.optString("topicName"));
                                break;
                        }
                    } catch (JSONException e)
                    {
                        Log.e(TAG, "JSONException", e);
                    }
                }
            }

            if (activityNameList.size() > 0)
            {
                chapterElementsList = chapterElementsCompleteList;
            }
        } else
        {
            Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets mBookNotesList to the chapter's shareable notes, or leaves it as an empty list when the
     * chapter has none. With no slot data or no matching book the empty list also stays.
     */
    private void prepareNotesFragment(int selectedChapter, String bookId) {
        mBookNotesList = new ArrayList<>();
        application = WonderPublishApplication.getInstance();
        WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);

        if (quizFinder != null) {
            WonderBook book = quizFinder.getBookById(bookId);

            if (book == null) {
                return;
            }

            WonderBookChapter chapter = book.getChapters().get(selectedChapter);
            List<WonderNotes> list = null;


            if (chapter.getShareableNotes() != null && chapter.getShareableNotes().size() > 0) {
                list = chapter.getShareableNotes();
                mBookNotesList = list;
            }
        }

    }
    /**
     * Same as prepareNotesFragment but for the chapter's regular notes in mBookSectionList, which
     * getNotesIndex and startContentReader read.
     */
    private void prepareSectionsFragment(int selectedChapter, String bookId) {
        mBookSectionList = new ArrayList<>();
        application = WonderPublishApplication.getInstance();
        WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);

        if (quizFinder != null) {
            WonderBook book = quizFinder.getBookById(bookId);

            if (book == null) {
                return;
            }

            WonderBookChapter chapter = book.getChapters().get(selectedChapter);
            List<WonderNotes> list = null;


            if (chapter.getNotes() != null && chapter.getNotes().size() > 0) {
                list = chapter.getNotes();
                mBookSectionList = list;
            }
        }

    }

    /**
     * Counts results per resType and returns labels in a fixed order: Notes, Practice, QA,
     * FlashCards, WebLink, Revision, VideoLink. Returns null when there is no results array, and
     * an empty list when no type matches. Example: two Notes and one KeyValues give Notes then
     * Revision.
     */
    private List<String> checkDataAvailability(JSONObject mJsonObject)
    {
        List<String> categoryList = new ArrayList<>();
        JSONArray jsonArray = WSResponseParser.getOptionalArray(mJsonObject, "results");
        if (jsonArray != null)
        {
            int Shorts_QA = 0, MCQ_Practice = 0, MCQ_RTestII = 0, RTestIII = 0, WebLink = 0, notesList = 0, keyValuesNotes = 0;
            int i = 0;

            for (i = 0; i < jsonArray.length(); i++)
            {
                try {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String resType = jsonObject.optString("resType");
                    if (jsonObject.has("testStartDate") && !jsonObject.optString("testStartDate").isEmpty())
                    {
                        jsonObject.optString("testStartDate").equalsIgnoreCase("null");
                    }
                    switch (resType) {
                        case "Notes":
                            notesList += 1;
                            break;
                        case "Reference Web Links":
                            WebLink += 1;
                            break;
                        case "Reference Videos":
                            MCQ_RTestII += 1;
                            break;
                        case "Multiple Choice Questions":
                            MCQ_Practice += 1;
                            break;
                        case "Flash cards":
                            RTestIII += 1;
                            break;
                        case "KeyValues":
                            keyValuesNotes += 1;
                            break;
                        case "QA":
                            Shorts_QA += 1;
                            break;
                        default:
                            break;
                    }

                } catch (JSONException jsonEx) {
                    Log.e(TAG, "JSONException", jsonEx);
                }
            }

            if (notesList > 0)
            {
                categoryList.add("Notes");
            }
            if (MCQ_Practice > 0) {
                categoryList.add("Practice");
            }
            if (Shorts_QA > 0) {
                categoryList.add("QA");
            }
            if (RTestIII > 0) {
                categoryList.add("FlashCards");
            }
            if (WebLink > 0)
            {
                categoryList.add("WebLink");
            }
            if (keyValuesNotes > 0)
            {
                categoryList.add("Revision");
            }
            if (MCQ_RTestII > 0) {
                categoryList.add("VideoLink");
            }
        } else {
            return null;
        }
        return categoryList;
    }
    /**
     * Opens a quiz by id. Online, the id must be in chapterElementsList or nothing happens. The
     * loader is shown at the start and hidden by each callback, or at once when nothing is requested.
     */
    public void checkType(String actName, String bookId, int chapterID, String quizID, boolean shopView, boolean isReAttempt, WonderBookDetails histmodel)
    {

        mainLoader.smoothToShow();
        InternetConnectionChecker connectionChecker = new InternetConnectionChecker();

        // Offline, the quiz is requested from cached book data without the list check and opens
        // straight in practice, never in the test instructions.
        if (!connectionChecker.isNetworkConnected(mContext))
        {
            ChapterApi getQuizApi = new ChapterApi();

            WonderPublishApplication application = WonderPublishApplication.getInstance();
            WonderQuizFinder finder;

            // Shop view reads book data from slot one, otherwise from slot zero.
            if (shopView)
            {
                finder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            } else {
                finder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            }
            getQuizApi.requestQuiz(finder, quizID, Boolean.TRUE, shopView, new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMsg, int errorCode) {
                    mainLoader.smoothToHide();
                    WSToDoActivity.this.customSnackBar.showError(errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    mainLoader.smoothToHide();
                    startPractice(actName, jsonObject.toString(), bookId, chapterID, quizID, shopView, isReAttempt, histmodel);
                }
            });

        } else {
            // Connectivity is checked again; if it dropped since the first check the user is told
            // to connect and the loader is hidden.
            if (connectionChecker.isNetworkConnected(mContext)) {
                // The null check in the loop condition lets an unloaded list fall through to
                // hiding the loader below.
                for (int i = 0; chapterElementsList != null && i < chapterElementsList.size(); i++) {
                    if (chapterElementsList.get(i).getId().equalsIgnoreCase(quizID))
                    {
                        // A quiz with a real start date is answered with a retry message and no
                        // request is made; only entries whose start date is null, empty or "null"
                        // go on.
                        if (!(chapterElementsList.get(i).getTestStartDate() == null || chapterElementsList.get(i).getTestStartDate().isEmpty() || chapterElementsList.get(i).getTestStartDate().equalsIgnoreCase("null"))) {
                            mainLoader.smoothToHide();
                            customSnackBar.show("Syncing test timing. please try again.",Snackbar.LENGTH_LONG);
                            return;
                        }
                        ChapterElementsModel chapterElementsModel = chapterElementsList.get(i);
                        ChapterApi getQuizApi = new ChapterApi();

                        WonderPublishApplication application = WonderPublishApplication.getInstance();
                        WonderQuizFinder finder;

                        if (shopView) {
                            finder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
                        } else {
                            finder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
                        }
                        getQuizApi.requestQuiz(finder, quizID, Boolean.TRUE, shopView, new ResultListener() {
                            @Override
                            public void onWSResultFailed(String errorMsg, int errorCode) {
                                mainLoader.smoothToHide();
                                WSToDoActivity.this.customSnackBar.showError(errorCode);
                            }

                            @Override
                            public void onWSResultSuccess(JSONObject jsonObject, int code) {
                                mainLoader.smoothToHide();

                                // An examMst value sends the user to the instruction screen: the
                                // quiz JSON is saved in preferences and the screen started for
                                // result with request code 321. Without it the quiz opens straight
                                // in practice.
                                if (jsonObject.has("examMst") && jsonObject.optString("examMst") != null && !jsonObject.optString("examMst").equalsIgnoreCase("null")) {
                                    Intent TestInstructionIntent = new Intent(mContext, TestInstructionActivity.class);
                                    WonderPrefs prefs = WonderPrefs.getInstance(mContext);
                                    prefs.setQuizInstructionJson(jsonObject);
                                    TestInstructionIntent.putExtra("jsonData", true);
                                    TestInstructionIntent.putExtra("bookId", bookId);
                                    TestInstructionIntent.putExtra("chapterId", chapterID);
                                    TestInstructionIntent.putExtra("shopView", shopView);
                                    TestInstructionIntent.putExtra("chapterId", chapterID);
                                    TestInstructionIntent.putExtra("chapterName", histmodel.getLevel());
                                    TestInstructionIntent.putExtra("quizId", quizID);
                                    TestInstructionIntent.putExtra("isReAttempt", isReAttempt);
                                    TestInstructionIntent.putExtra("SHOW_NEW_HEADER", true);
                                    TestInstructionIntent.putExtra("SelectedChapter",histmodel.getTitle());
                                    // Result dates use '#' for ':' and carry a "UTC" suffix. Both
                                    // are normalised before passing the date on; a null date is not passed.
                                    if (chapterElementsModel.getTestResultDate() != null) {
                                        TestInstructionIntent.putExtra("testResultDate", chapterElementsModel.getTestResultDate().replace("#", ":").replace("UTC", ""));
                                    }


                                    try {
                                        startActivityForResult(TestInstructionIntent,321);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Exception while opening Test Instruction: ", e);
                                    }
                                } else {
                                    startPractice(actName, jsonObject.toString(), bookId, chapterID, quizID, shopView, isReAttempt, histmodel);
                                }
                            }
                        });

                        return;
                    }
                }
                // No element matched the quiz id, so nothing is requested and the loader is
                // hidden.
                mainLoader.smoothToHide();

            } else {
                mainLoader.smoothToHide();
                Toast.makeText(mContext, "Please connect to internet to attempt test.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The quiz JSON travels in the static BookContentActivity.quizJsonData rather than an extra,
     * and is overwritten on each call. SelectedChapter falls back to "1" when no history model is
     * given.
     */
    private void startPractice(String actName, String json, String bookId, int chapterId, String quizId, boolean shopView, boolean isReAttempt, WonderBookDetails histmodel) {
        try {
            Intent intent = new Intent(mContext, PracticeActivity.class);
            intent.putExtra("activityType", actName);
            intent.putExtra("bookId", bookId);
            intent.putExtra("chapterid", chapterId);
            intent.putExtra("quizId", quizId);
            intent.putExtra("shopview", shopView);
            intent.putExtra("isReAttempt", isReAttempt);
            intent.putExtra("SelectedChapter",histmodel == null ? "1" : histmodel.getTitle());
            intent.putExtra("SHOW_NEW_HEADER", true);

            BookContentActivity.quizJsonData = json;

            if (Build.VERSION.SDK_INT < 24) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("instituteId",instituteId);
            intent.putExtra("batchId",batchId);
            startActivity(intent);

        } catch (Exception e)
        {
            Log.e(TAG, "startPractice: ", e);
        }
    }

    /**
     * Dispatches on the resource type passed as from. For Notes the history grade is matched to a
     * section index; for tests the history fields map onto checkType: syllabus as activity name,
     * subject as book id, grade as chapter number and publishedYear as quiz id. A grade that is
     * not a number throws and is only printed.
     */
    public void NavigateResource(WonderBookDetails historyModel, boolean result, int selectedChapter, ChapterElementsModel model, String from)
    {
        try {

            switch (from)

            {
                case "Notes":
                    int selectedReadSection = this.getNotesIndex(historyModel.getGrade());
                        this.startContentReader(selectedReadSection, "",  historyModel, selectedChapter,model);

                    break;
                case "Multiple Choice Questions":
                    checkType(historyModel.getSyllabus(), historyModel.getSubject(), Integer.valueOf(historyModel.getGrade()), historyModel.getPublishedYear(),false,result,historyModel);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the batch's institute books to find bookId, then fetches chapter details.
     * lastReadBooksForInstitute must parse as a JSON array or the JSONException skips
     * getChapterContent. With a status other than OK, getChapterContent still runs with whatever
     * mBook held.
     */
    private void getInstituteBookContent(String chapterNo, String bookId, String chapterId, WonderBookDetails histmodel, boolean isreatempt, ChapterElementsModel chapterResModel, String resType, String batch_Id)
    {
        try {
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchInstituteBooks(batch_Id, "1", new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMsg, int errorCode) {
                    Utils.showErrorToast(mContext,errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    try {
                        if (jsonObject.optString("status").contains("OK")) {
                            JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(jsonObject, "books");
                            String lastRead = jsonObject.optString("lastReadBooksForInstitute");
                            new JSONArray(lastRead);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject bookObject = jsonArray.getJSONObject(i);

                                // Ids are compared ignoring case; with duplicates the last
                                // matching book is kept.
                                if (bookId.equalsIgnoreCase(bookObject.optString("id"))) {
                                    mBook = new WonderBook(bookObject.optString("id"), bookObject.optString("title"), bookObject.optString("publisher"));
                                    mBook.setDisplayImage(bookObject.optString("coverImage"));
                                    mBook.setBatchId(bookObject.optString("batchId"));
                                    mBook.setInstituteId(bookObject.optString("instituteId"));
                                    mBook.setPrice(bookObject.optString("price"));
                                }
                            }
                        }
                        getChapterContent(String.valueOf(chapterNo), bookId, chapterId, histmodel, isreatempt, chapterResModel, resType, mBook);

                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "getBookContent", e);

        }
    }

    /**
     * MCQ variant of getInstituteBookContent with the same rules for the response; the chapter
     * number comes from hisModel's title, defaulting to "1", rather than from chapterNo.
     */
    private void getInstituteBookContentMCQ(String chapterNo, String bookId, String chapterId, WonderBookDetails histmodel, boolean isreatempt, ChapterElementsModel chapterResModel, String resType, String resourceId, String batch_Id)
    {
        try {
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchInstituteBooks(batch_Id, "1", new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMsg, int errorCode) {
                    Utils.showErrorToast(mContext,errorCode);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    try {
                        if (jsonObject.optString("status").contains("OK")) {
                            JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(jsonObject, "books");
                            String lastRead = jsonObject.optString("lastReadBooksForInstitute");
                            new JSONArray(lastRead);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject bookObject = jsonArray.getJSONObject(i);

                                if (bookId.equalsIgnoreCase(bookObject.optString("id"))) {
                                    mBook = new WonderBook(bookObject.optString("id"), bookObject.optString("title"), bookObject.optString("publisher"));
                                    mBook.setDisplayImage(bookObject.optString("coverImage"));
                                    mBook.setBatchId(bookObject.optString("batchId"));
                                    mBook.setInstituteId(bookObject.optString("instituteId"));
                                    mBook.setPrice(bookObject.optString("price"));
                                }
                            }
                        }
                        WonderPrefs prefs = WonderPrefs.getInstance(mContext);
                        String selectedChapter = hisModel != null && hisModel.getTitle() != null ? hisModel.getTitle() : "1";
                        // The reattempt flag is recomputed from the seen-resource list, matched as
                        // ",id," with comma delimiters so that id 12 does not match an entry 123.
                        getChapterContentMCQ(selectedChapter, bookId, chapterId, hisModel, prefs.getSeenResources().contains("," + resourceId + ","), chapterResModel, resType, resourceId, mBook);

                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "getBookContent", e);

        }
    }

    /**
     * Refreshes the user library and stores it as slot zero before loading chapter details, since
     * the prepare methods and startContentReader read books from that slot.
     */
    private void getBookContent(String chapterNo, String bookId, String chapterId, WonderBookDetails histmodel, boolean isreatempt, ChapterElementsModel chapterResModel, String resType){
        try {
            LibraryRepository libraryRepository = new LibraryRepository();

            libraryRepository.loadLibraryContent(false, new BookResultListener() {
                @Override
                public void onWSBookResultFailed(String errorMsg, int errorCode) {
                    Utils.showErrorToast(mContext,errorCode);
                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> books, int code) {
                    WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(books), WonderPublishApplication.SLOT_ZERO);
                    if (!isMCQResource) {
                        getChapterContent(String.valueOf(chapterNo), bookId, chapterId, histmodel, isreatempt, chapterResModel, resType, null);
                    } else {
                        WonderPrefs prefs = WonderPrefs.getInstance(mContext);

                        String selectedChapter = hisModel != null && hisModel.getTitle() != null ? hisModel.getTitle() : "1";
                        // Reads hisModel and resourceIdOpend from fields, not the passed
                        // histmodel, so it relies on the values set by openResource and
                        // getHistoryContent.
                        getChapterContentMCQ(selectedChapter, bookId, chapterId, hisModel, prefs.getSeenResources().contains("," + resourceIdOpend + ","), chapterResModel, resType, resourceIdOpend, null);
                    }
                }

            });
        }catch (Exception exception)
        {
            Log.e(TAG, "getBookContent", exception);
        }

    }

    /**
     * from is the chapter id and from1 the resource type. Requests details for the chapter index
     * selectedChapter, which must parse as an integer, then refreshes slot zero, merges the
     * server's seen resources, prepares the section and MCQ lists and navigates.
     */
    private void getChapterContentMCQ(String selectedChapter, String bookId, String from, WonderBookDetails histmodel, boolean result, ChapterElementsModel model, String from1,String resid, WonderBook book)
    {
        Log.e(TAG, "get chapter details process started: " + System.currentTimeMillis());


        InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
        connectionChecker.isNetworkConnected(mContext);

        ChapterApi chapterApi = new ChapterApi();
        chapterApi.requestChapterDetails(bookId, Integer.valueOf(selectedChapter), from, false, book, false, new ChapterApi.ChapterCallback() {
            @Override
            public void onWSChapterCallBack(JSONObject chapterObject, WonderQuizFinder quizFinder, int type) {
               // Hides the shared indicator as soon as chapter details arrive, before navigation;
               // checkType shows it again for the quiz request.
               mainLoader.smoothToHide();
                try {
                    WonderPrefs prefs = WonderPrefs.getInstance(mContext);

                    WonderPublishApplication.getInstance().setSlotData(quizFinder, WonderPublishApplication.SLOT_ZERO);

                    // Adds the server's seenResouces value unless it is missing, empty, "null", a
                    // lone comma, or already present between commas in the local list.
                    if (chapterObject.has("seenResouces") && chapterObject.optString("seenResouces") != null && !chapterObject.optString("seenResouces").isEmpty() && !chapterObject.optString("seenResouces").equalsIgnoreCase("null"))
                    {
                        if (!chapterObject.optString("seenResouces").equalsIgnoreCase(","))
                        {

                            if (!prefs.getSeenResources().contains("," + chapterObject.optString("seenResouces") + ","))
                            {
                                prefs.addSeenResource(chapterObject.optString("seenResouces"));
                            }
                        }
                    }
                    usedResStr = WonderPrefs.getInstance(mContext).getSeenResources();

                    List<String> categories = checkDataAvailability(chapterObject);

                    if (categories != null)
                    {

                        if (categories.contains("Notes"))
                        {
                            prepareSectionsFragment(Integer.valueOf(selectedChapter), bookId);
                        }

                        if (categories.contains("ShareNotes"))
                        {
                            prepareNotesFragment(Integer.valueOf(selectedChapter), bookId);
                        }
                        if (categories.contains("Practice")) {
                            prepareActivityFragment(Integer.valueOf(selectedChapter), chapterObject, bookId);
                        }}
                    // Runs even when categories is null. A NullPointerException or
                    // IndexOutOfBoundsException from any step here is logged and the navigation is
                    // dropped.
                    NavigateResourceMCQ(histmodel,result,Integer.valueOf(selectedChapter),model,from1,bookId,from,resid);

                } catch (NullPointerException | IndexOutOfBoundsException e)
                {
                    Log.e(TAG, "NullPointerException", e);
                }
            }

            @Override
            public void onWSChapterFailedCallBack(String message, int code)
            {
                mainLoader.smoothToHide();
                customSnackBar.showError(code);
                Log.e(TAG, "get chapter details process ends: " + System.currentTimeMillis());
            }
        });
    }

    /**
     * Same flow as the MCQ variant, but it leaves the loader alone on both callbacks and navigates
     * through NavigateResource, which switches on the resource type.
     */
    private void getChapterContent(String selectedChapter, String bookId, String from, WonderBookDetails histmodel, boolean result, ChapterElementsModel model, String from1, WonderBook book) {
        Log.e(TAG, "get chapter details process started: " + System.currentTimeMillis());


        InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
        connectionChecker.isNetworkConnected(mContext);

        ChapterApi chapterApi = new ChapterApi();

        chapterApi.requestChapterDetails(bookId, Integer.valueOf(selectedChapter), from, false, book, false, new ChapterApi.ChapterCallback() {
            @Override
            public void onWSChapterCallBack(JSONObject chapterObject, WonderQuizFinder quizFinder, int type) {
                try {
                    WonderPrefs prefs = WonderPrefs.getInstance(mContext);

                    WonderPublishApplication.getInstance().setSlotData(quizFinder, WonderPublishApplication.SLOT_ZERO);

                    if (chapterObject.has("seenResouces") && chapterObject.optString("seenResouces") != null && !chapterObject.optString("seenResouces").isEmpty() && !chapterObject.optString("seenResouces").equalsIgnoreCase("null"))
                    {
                        if (!chapterObject.optString("seenResouces").equalsIgnoreCase(","))
                        {

                            if (!prefs.getSeenResources().contains("," + chapterObject.optString("seenResouces") + ","))
                            {
                                prefs.addSeenResource(chapterObject.optString("seenResouces"));
                            }
                        }
                    }
                    List<String> categories = checkDataAvailability(chapterObject);

                    if (categories != null)
                    {

                        if (categories.contains("Notes"))
                        {
                            prepareSectionsFragment(Integer.valueOf(selectedChapter), bookId);
                        }

                        if (categories.contains("ShareNotes"))
                        {
                            prepareNotesFragment(Integer.valueOf(selectedChapter), bookId);
                        }
                        if (categories.contains("Practice"))
                        {
                            prepareActivityFragment(Integer.valueOf(selectedChapter), chapterObject, bookId);
                        }
                    }
                    NavigateResource(histmodel,result,Integer.valueOf(selectedChapter),model,from1);

                } catch (NullPointerException | IndexOutOfBoundsException e)
                {
                    Log.e(TAG, "NullPointerException", e);
                }
            }

            @Override
            public void onWSChapterFailedCallBack(String message, int code)
            {
                customSnackBar.showError(code);
                Log.e(TAG, "get chapter details process ends: " + System.currentTimeMillis());
            }
        });
    }

    /**
     * Unlike NavigateResource, switches on the history model's syllabus. For tests it passes the
     * resource type as activity name and the chapter id parsed as an integer to checkType; a
     * chapter id that is not numeric throws and is only printed.
     */
    public void NavigateResourceMCQ(WonderBookDetails historyModel, boolean result, int selectedChapter, ChapterElementsModel model, String from, String bookId, String from1,String resid)
    {
        try {

            switch (historyModel.getSyllabus())
            {
                case "Notes":
                    int selectedReadSection = this.getNotesIndex(historyModel.getGrade());
                    this.startContentReader(selectedReadSection, "", historyModel, selectedChapter,model);
                    break;
                case "Multiple Choice Questions":
                    checkType(from, bookId, Integer.valueOf(from1), resid,false,result,historyModel);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the queued action and clears the field before running it, so each action runs at most
     * once and may itself queue a new one.
     */
    private void runHistoryAction() {
        Runnable action = onHistoryLoaded;
        onHistoryLoaded = null;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Fetches usage history and sets hisModel to the first entry whose subject equals the book id,
     * whose syllabus equals the resource type, or whose publishedYear equals the resource id;
     * without a match the first entry is used. An empty list leaves hisModel as it was. Both
     * callbacks end in runHistoryAction.
     */
    private void getHistoryContent(String bookid, String res_name, String resourceType, String resourceId)
    {
        try {

            WonderPrefs sharedPrefs = WonderPrefs.getInstance(mContext);
            ChapterApi chapterApi = new ChapterApi();

            chapterApi.getUsageHistory(false, new HistoryResultListener() {
                public void onWSHistoryResultFailed(String errorMsg, int errorCode) {
                    Utils.showErrorToast(mContext,errorCode);
                    runHistoryAction();
                }

                @Override
                public void onWSHistoryResultSuccess(List<WonderBookDetails> historyList, int code) {
                    if (historyList.size() > 0) {
                        sharedPrefs.setUserHasBooks(true);
                        hisModel = historyList.get(0);

                        for (int i = 0; i < historyList.size(); i++) {
                            WonderBookDetails model = historyList.get(i);

                            // Any one of the three fields matching is enough, and the earliest
                            // such entry wins. Example: if entry 0 matches nothing and entry 2 has
                            // the same book id, hisModel becomes entry 2.
                            if (model.getSubject().equalsIgnoreCase(bookid) || model.getSyllabus().equalsIgnoreCase(resourceType) || model.getPublishedYear().equalsIgnoreCase(resourceId)) {
                                hisModel = historyList.get(i);
                                Log.v(TAG, i + " position rnr");
                                break;
                            }
                        }
                    } else {
                        // Writes the stored flag back unchanged.
                        sharedPrefs.setUserHasBooks(sharedPrefs.isUserHasBooks());
                    }
                    runHistoryAction();
                }
            });
        } catch (Exception e) {
            // If building the request throws, no callback runs and a queued onHistoryLoaded stays
            // pending until a later history request ends.
            Log.d(TAG, "getHistoryContent " + e);
        }
    }
    /**
     * Returns the position of the section whose id equals gradeId, or 0 when the list is null or
     * nothing matches, so an unknown id opens the first section.
     */
    private int getNotesIndex(String gradeId) {
        if (mBookSectionList != null) {
            for (int i = 0; i < mBookSectionList.size(); i++) {
                WonderNotes model = mBookSectionList.get(i);
                if (model.getID().equalsIgnoreCase(gradeId))
                {
                    return i;
                }
            }
        }
        return 0;
    }
    /**
     * Opens the chapter reader at one note. A null, empty or "null" notesFileType uses the section
     * list, "shareable" uses mBookNotesList, and any other value also uses the section list. The
     * book comes from slot zero by the history model's subject and is null when the slot is empty.
     * An index outside the list throws and is only printed.
     */
    public void startContentReader(int selectedReadSection, String notesFileType, WonderBookDetails got_history, int selectedChapterNo, ChapterElementsModel model) {

        WonderBook book = null;
        try {

            application = WonderPublishApplication.getInstance();
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);

            if (quizFinder != null) {
                book = quizFinder.getBookById(got_history.getSubject());
            }

            Intent intent = new Intent(mContext, ReadChapterActivity.class);
            intent.putExtra("SHOW_NEW_HEADER", true);
            Date todayDate = new Date();

            if (notesFileType == null || notesFileType.equalsIgnoreCase("null") || notesFileType.isEmpty()) {
                if ("pdf".equalsIgnoreCase(mBookSectionList.get(selectedReadSection).getFileType())) {
                    intent.putExtra("fileType", "pdf");
                }
                intent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(selectedReadSection).getID());
                intent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(selectedReadSection).getReference());
                intent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(selectedReadSection).getRescName());
                intent.putExtra("book", book);
                intent.putExtra("selectedChapter", selectedChapterNo);
                intent.putExtra("selectedReadSection", selectedReadSection);
                intent.putExtra("shopView", false);
                intent.putExtra("notesAvailable", mBookSectionList.size());
                intent.putExtra("videoPlayer" , mBookSectionList.get(selectedReadSection).getVideoPlayer());
            } else {
                if (notesFileType.equalsIgnoreCase("shareable")) {
                    if (mBookNotesList.get(selectedReadSection).getFileType() != null || !mBookNotesList.get(selectedReadSection).getFileType().equalsIgnoreCase("null") || !mBookNotesList.get(selectedReadSection).getFileType().isEmpty()) {
                        intent.putExtra("fileType", "pdf");
                    }
                    intent.putExtra(WonderPublishApp.keyId, mBookNotesList.get(selectedReadSection).getID());
                    intent.putExtra(WonderPublishApp.keyResLink, mBookNotesList.get(selectedReadSection).getReference());
                    intent.putExtra(WonderPublishApp.keyResName, mBookNotesList.get(selectedReadSection).getRescName());
                    intent.putExtra("book", book);
                    intent.putExtra("selectedChapter", selectedChapterNo);
                    intent.putExtra("selectedReadSection", selectedReadSection);
                    intent.putExtra("shopView", false);
                    intent.putExtra("notesAvailable", mBookNotesList.size());
                    intent.putExtra("videoPlayer" , mBookSectionList.get(selectedReadSection).getVideoPlayer());
                } else {
                    if ("pdf".equalsIgnoreCase(mBookSectionList.get(selectedReadSection).getFileType())) {
                        intent.putExtra("fileType", "pdf");
                    }
                    intent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(selectedReadSection).getID());
                    intent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(selectedReadSection).getReference());
                    intent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(selectedReadSection).getRescName());
                    intent.putExtra("book", book);
                    intent.putExtra("selectedChapter", selectedChapterNo);
                    intent.putExtra("selectedReadSection", selectedReadSection);
                    intent.putExtra("shopView", false);
                    intent.putExtra("notesAvailable", mBookSectionList.size());
                    intent.putExtra("videoPlayer" , mBookSectionList.get(selectedReadSection).getVideoPlayer());
                }
            }
            intent.putExtra("SHOW_NEW_HEADER", true);
            intent.putExtra("chapterDetail",model);
            intent.putExtra("instituteId",instituteId);
            intent.putExtra("batchId",batchId);
            // Started from the activity context, so the reader opens in this task on top of the
            // to-do screen.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Current device date as yyyy-MM-dd in the default time zone and locale.
     */
    private String convertDateFormat() {
        Date date = new Date(Calendar.getInstance().getTimeInMillis());
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    // Compares the given date with the current UTC time; 10000000 means the date could not be parsed
    private int currentTimeInUtc(String dateStr) {
        Date now = new Date();
        try {
            // A date containing ':' uses the normal time separator; any other string is read with
            // '#' in place of ':'. Both patterns expect an English weekday and month name, day,
            // time, zone name and year in that order.
            SimpleDateFormat format = new SimpleDateFormat(dateStr.contains(":") ? "EEE MMM dd HH:mm:ss z yyyy"
                    : "EEE MMM dd HH#mm#ss z yyyy", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // Now is formatted and parsed back through the same pattern so both sides have the
                // same precision (whole seconds, 24-hour fields) before they are compared.
                Date utcNow = format.parse(format.format(now));
                // Date.compareTo gives a negative value when dateStr is before now, 0 when equal
                // to the second, and positive when later; openResourcePage treats a negative
                // result as expired.
                return format.parse(dateStr).compareTo(utcNow);
            } catch (ParseException e) {
                e.printStackTrace();
                return 10000000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 10000000;
    }

    /**
     * Parses with Joda: strings containing UTC try the zzz zone pattern and then the z pattern;
     * others must match yyyy-MM-dd'T'HH:mm:ss'Z'. Null or empty gives the current local time, and
     * an unparseable string throws IllegalArgumentException to the caller.
     */
    private LocalDateTime stringToDate(String dateStr) {
        if (dateStr != null && !dateStr.isEmpty()) {
            if (dateStr.contains("UTC")) {
                try {
                    return LocalDateTime.parse(dateStr, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH));
                } catch (IllegalArgumentException e) {
                    return LocalDateTime.parse(dateStr, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH));
                }
            }
            return LocalDateTime.parse(dateStr, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        }
        return LocalDateTime.now();
    }

    /**
     * The literal string "null" counts as empty, like null and "".
     */
    private boolean isNotNullorEmpty(String value) {
        return value != null && !value.isEmpty() && !value.equalsIgnoreCase("null");
    }

    @Override
    public void addToDoAPI(String taskName, String taskDate, String fromTime, String toTime, String priority)
    {
        // Argument order must match AddToDo's params indexes: name, date, from time, to time,
        // priority.
        new AddToDo().execute(taskName,taskDate,fromTime,toTime,priority);
    }

    /**
     * Looks up the device's public IP address as plain text and stores it in the session manager.
     * On an IOException the result is an empty string, which is still stored.
     */
    public class GetPublicIP extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            String ip = "";
            try {
                // The "\\A" delimiter makes Scanner return the whole response as one token;
                // try-with-resources closes the stream.
                try (Scanner s = new Scanner(new URL("https://api.ipify.org").openStream(), "UTF-8").useDelimiter("\\A")) {
                    ip = s.next();
                }
                System.out.println("My current IP address is " + ip);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ip;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                WonderPublishApplication.getInstance().getSessionManager().setPublicIpAddress(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * First link of the open chain: receives the to-do resource's book and chapter ids. The
     * listener classes are static and hold the activity in a field rather than through an implicit
     * outer reference.
     */
    static class ResourceListener implements ResultListener {
      final OpenUtils openUtils;
      final String resourceId;
      final WSToDoActivity activity;

      ResourceListener(final WSToDoActivity activity, OpenUtils openUtil, String toDoResourceId) {
        this.activity = activity;
        this.openUtils = openUtil;
        this.resourceId = toDoResourceId;

      }

      @Override
      public void onWSResultFailed(String str, int i) {
        Log.v(WSToDoActivity.TAG, "Response: " + str + " res code:" + i);
        // GONE hides the indicator; the next task or open call makes it visible again before
        // showing it.
        activity.toDoLoader.setVisibility(View.GONE);
      }

      @Override
      public void onWSResultSuccess(JSONObject response, int i) {
        Log.v(WSToDoActivity.TAG, "Response: " + response + " res code:" + i);
        // The IP lookup is awaited on a worker thread; the book request is then made on the main
        // thread.
        new Thread(() -> {
          String ipResult;
          try {
            // Blocks this worker thread until Utils.GetPublicIP finishes. On any failure the
            // activity's own lookup is started in the background and the address already stored in
            // the session manager is used at once, without waiting for that lookup.
            ipResult = new Utils.GetPublicIP().execute().get();
          } catch (Exception e) {
            e.printStackTrace();
            activity.new GetPublicIP().execute();
            ipResult = WonderPublishApplication.getInstance().getSessionManager().getPublicIpAddress();
          }
          final String ip = ipResult;
          // The book request is posted back to the main thread with the address captured in the
          // final local ip.
          activity.runOnUiThread(() -> {
            try {
              // BookAccessListener keeps this response so the chapter step can read its bookId and
              // chapaterId.
              openUtils.getBookByIp(response.getString("bookId"), ip,
                  new BookAccessListener(this, response));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          });
        }).start();

      }
    }

    /**
     * Second link: decides from the access response whether the resource may be opened.
     */
    static class BookAccessListener implements ResultListener {
      final JSONObject jsonObject;
      final ResourceListener outer;

      BookAccessListener(final ResourceListener outer, JSONObject jsonObject) {
        this.outer = outer;
        this.jsonObject = jsonObject;
      }

      @Override
      public void onWSResultFailed(String str, int i) {
        Log.v(WSToDoActivity.TAG, "Response: " + str + " res code:" + i);
        outer.activity.toDoLoader.setVisibility(View.GONE);
      }

      @Override
      public void onWSResultSuccess(JSONObject jsn, int i) {
        Log.v(WSToDoActivity.TAG, "Response: " + jsn + " res code:" + i);

        try {
          // Access is granted when hasUserBookAccess is the string "true" in any case or a JSON
          // boolean true.
          if (jsn.optString("hasUserBookAccess").equalsIgnoreCase("true")
              || jsn.optBoolean("hasUserBookAccess")) {
            try {
              // chapaterId is read with that exact spelling. A missing key throws JSONException,
              // which is printed and leaves the loader showing.
              outer.openUtils.getChapterResource(this.jsonObject.getString("bookId"),
                  this.jsonObject.getString("chapaterId"),
                  outer.resourceId, new ChapterResourceListener(this));
            } catch (JSONException e) {
              e.printStackTrace();
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            // Without access the loader is hidden and a snackbar says the book is not in the
            // user's library.
            outer.activity.toDoLoader.setVisibility(View.GONE);
            outer.activity.customSnackBar.show(
                "Sorry, This book is not available in your library. Please contact your Institute.",
                0);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Last link: hides the loader on either outcome, then opens the resource page with the chapter
     * resource response.
     */
    static class ChapterResourceListener implements ResultListener {
      final BookAccessListener outer;

      ChapterResourceListener(final BookAccessListener outer) {
        this.outer = outer;
      }

      @Override
      public void onWSResultFailed(String str, int i) {
        Log.v(WSToDoActivity.TAG, "Response: " + str + " res code:" + i);
        outer.outer.activity.toDoLoader.setVisibility(View.GONE);

      }

      @Override
      public void onWSResultSuccess(JSONObject jsnobject, int i) {
        Log.v(WSToDoActivity.TAG, "Response: " + jsnobject + " res code:" + i);
        outer.outer.activity.toDoLoader.setVisibility(View.GONE);
        try {
          // The resource id comes from the start of the chain and the book and chapter ids from
          // the first response, so the page opens for the resource originally requested.
          outer.outer.activity.openResourcePage(outer.outer.resourceId,
              outer.jsonObject.getString("bookId"), outer.jsonObject.getString("chapaterId"),
              jsnobject);
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    }
}
