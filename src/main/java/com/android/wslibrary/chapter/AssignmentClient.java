/*
 * Fetches assignment data and the questions for one test from the server, each as a POST through
 * VolleyHelper with no body. Both methods parse the reply into a JSONObject and pass it, with the
 * status code, to the ResultListener, and pass VolleyHelper errors on as failures.
 */
package com.android.wslibrary.chapter;

import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentClient {

    private final RequestHelper requestHelper = new RequestHelper();

    /**
     * Posts to GET_ASSIGNMENTS_FOR_STUDENTS with no body and no query parameters.
     */
    public void fetchAssignments(ResultListener resultListener) {
        final String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GET_ASSIGNMENTS_FOR_STUDENTS);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int statusCode, boolean cached) {
                // Unlike the annotation calls, any status code is passed on here. A body that is
                // not valid JSON is logged and reported to the listener as a failure.
                try {
                    JSONObject responseJson = new JSONObject(response);
                    resultListener.onWSResultSuccess(responseJson, statusCode);
                } catch (JSONException e) {
                    Log.e("WSLib Assignments", e.getMessage());
                    resultListener.onWSResultFailed(e.getMessage(), statusCode);
                }
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                resultListener.onWSResultFailed(errorMessage, statusCode);
            }
        });
    }

    /**
     * testId is the only query parameter sent to GET_SHARED_QUIZ_QUESTION_ANSWERS.
     */
    public void fetchAssignmentQuestions(String testId, String count, ResultListener resultListener) {
        HashMap<String, String> query = new HashMap<>();
        query.put("testId", testId);

        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_SHARED_QUIZ_QUESTION_ANSWERS, query);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int statusCode, boolean cached) {
                // As in fetchAssignments, any status code whose body parses is passed on to
                // onWSResultSuccess without being checked.
                try {
                    JSONObject responseJson = new JSONObject(response);

                    resultListener.onWSResultSuccess(responseJson, statusCode);
                } catch (JSONException e) {
                    Log.e("WSLib Assignments", e.getMessage());
                }
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                resultListener.onWSResultFailed(errorMessage, statusCode);
            }
        });
    }
}
