/*
 * Sends five test-related requests, each as a POST with no body through VolleyHelper, using a URL
 * built by ApiEndpoints. Volley errors go to onWSResultFailed. Only a 200 reply that parses
 * reaches onWSResultSuccess. A body that fails to parse is logged under the WSLib TestGen tag and
 * produces no callback, and other success codes are also silent. The five methods share no state,
 * so they can be called in any order.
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

public final class TestGenerator {

    private final RequestHelper helper = new RequestHelper();

    /**
     * The four caller values go into the map unchecked and unconverted, together with the fixed
     * createtest=true entry. For example, a noOfQuestions of "abc" is sent as it is.
     */
    public void createTest(String chaptersList, String resType, String difficultyLevel, String noOfQuestions, final ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("chaptersList", chaptersList);
        map.put("resType", resType);
        map.put("difficultyLevel", difficultyLevel);
        map.put("createtest", "true");
        map.put("noOfQuestions", noOfQuestions);

        String apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.QUIZ_QUESTION_ANSWERS, map);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST,
                apiEndpoint,
                null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean fromCache) {
                        // This reply handling is repeated in the four methods below: code 200 with
                        // a parseable body is the only route to onWSResultSuccess.
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                listener.onWSResultSuccess(jsonObject, code);
                            } catch (JSONException e) {
                                // A parse failure ends here with a log line only; the listener is
                                // not called.
                                Log.e("WSLib TestGen", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * bookId is the only parameter, and the parsed reply is handed over unchanged.
     */
    public void getTestChapters(String bookId, final ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bookId", bookId);

        String apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_TEST_CHAPTERS, map);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST,
                apiEndpoint,
                null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean fromCache) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                listener.onWSResultSuccess(jsonObject, code);
                            } catch (JSONException e) {
                                Log.e("WSLib TestGen", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Takes no parameters and builds its URL with buildEndpointUrl, so no parameter map is
     * involved.
     */
    public void getTestBooks(final ResultListener listener) {
        String apiEndpoint = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GET_USER_BOOKS);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST,
                apiEndpoint,
                null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean fromCache) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                listener.onWSResultSuccess(jsonObject, code);
                            } catch (JSONException e) {
                                Log.e("WSLib TestGen", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * chaptersList and resType are passed through unchanged; the map holds both keys even when a
     * value is null.
     */
    public void getTestDifficultyLevels(String chaptersList, String resType, final ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("chaptersList", chaptersList);
        map.put("resType", resType);

        String apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_TEST_DIFFICULTY_LEVELS, map);


        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST,
                apiEndpoint,
                null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean fromCache) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                listener.onWSResultSuccess(jsonObject, code);
                            } catch (JSONException e) {
                                Log.e("WSLib TestGen", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Same reply handling as getTestDifficultyLevels but without resType.
     */
    public void getTestQuizTypes(String chaptersList, final ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("chaptersList", chaptersList);

        String apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_TEST_QUIZ_TYPES, map);


        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST,
                apiEndpoint,
                null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean fromCache) {
                        // As in the other methods, a success code other than 200 and a body that
                        // fails to parse both leave the listener without a call.
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                listener.onWSResultSuccess(jsonObject, code);
                            } catch (JSONException e) {
                                Log.e("WSLib TestGen", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

}
