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

/**
 * Every method here has the same shape. It builds parameters, sends one request through
 * VolleyHelper, and hands the result to the given ResultListener. Only a 200 status with a body
 * that parses as a JSON object reaches onWSResultSuccess. Transport errors reach onWSResultFailed,
 * and everything else reaches neither callback.
 */
public final class GroupApi {

    /**
     * Resolves endpoint keys to full URLs. It is fetched once in the constructor, so all calls on
     * one instance share it.
     */
    private final ApiEndpoints apiUrls;


    /**
     * Takes the ApiEndpoints singleton. Nothing is sent until one of the request methods is
     * called.
     */
    public GroupApi() {
        apiUrls = ApiEndpoints.getInstance();
    }


    /**
     * Posts groupId and username as a JSON body to ADD_MEMBER. The listener is called later from
     * the request callback, not before this method returns.
     */
    public void removeAdmin(String groupId, String username, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            // JSONObject.put with a null value removes the key rather than storing it, so a null
            // argument is simply left out of the body.
            object.put("groupId", groupId);
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.ADD_MEMBER);
            // The first argument is the HTTP method. Most calls here use POST, and
            // getDiscoveryGroups, getReportedUsers, getReportedPosts and getMyGroups use GET, so
            // copy it from a method of the same kind.
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    // The error text and status come from VolleyHelper unchanged. This is the only
                    // path by which the listener hears of a failed request.
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    // A success callback with any status other than 200 is dropped silently, and
                    // the listener is never called for it.
                    if (statusCode == 200) {
                        try {
                            // The body must be a JSON object. A top-level array or empty body
                            // throws here, and neither listener method is then called.
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            // Parse failures are only logged under this tag. Callers waiting on
                            // the listener get no signal.
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            // This catches failures while building the body or sending the request. They are
            // printed, not passed to the listener, so the caller gets no callback in that case.
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId, postId, commentId and the new description to UPDATE_COMMENT.
     */
    public void replyToComment(String groupId, String postId, String commentId, String description, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("postId", postId);
            object.put("commentId", commentId);
            object.put("description", description);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.UPDATE_COMMENT);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId and the free-text reason to REPORT_GROUP.
     */
    public void reportGroup(String groupId, String reason, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("reason", reason);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.REPORT_GROUP);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId, description and the invited username to SEND_GROUP_INVITE.
     */
    public void reportUser(String groupId, String description, String username, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("description", description);
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.SEND_GROUP_INVITE);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Posts groupId, postId, description and username to REPORT_POST.
     */
    public void reportPost(String groupId, String postId, String description, String username, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("postId", postId);
            object.put("description", description);
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.REPORT_POST);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Posts groupId, description and colorCode to UPDATE_GROUP_COLOR. colorCode is sent as given,
     * without any format check.
     */
    public void updateGroupDescription(String groupId, String description, String colorCode, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("description", description);
            object.put("colorCode", colorCode);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.UPDATE_GROUP_COLOR);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId as a URL parameter to GROUP_DETAILS, with no body.
     */
    public void getGroupUsers(String groupId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);

            // buildQueryUrl builds the URL from the map. The map gives no order, so parameter
            // order in the URL is not fixed.
            String url = apiUrls.buildQueryUrl(ApiEndpoints.GROUP_DETAILS, params);
            // The body is null because the data travels in the URL, yet the method is still POST.
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId and username to APPROVE_MEMBER.
     */
    public void approveMember(String groupId, String username, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.APPROVE_MEMBER);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts only groupId to DELETE_GROUP.
     */
    public void approveAllRequests(String groupId, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.DELETE_GROUP);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId, postId and description to UPDATE_POST.
     */
    public void commentOnPost(String groupId, String postId, String description, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("postId", postId);
            object.put("description", description);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.UPDATE_POST);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId and description to UPDATE_DESCRIPTION. editGroupPost uses the same
     * endpoint and adds postId.
     */
    public void createGroupPost(String groupId, String description, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("description", description);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.UPDATE_DESCRIPTION);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }



    /**
     * Posts name, privacyType and visibility to SAVE_GROUP. updateGroup uses the same endpoint,
     * and its body differs only by the added groupId.
     */
    public void createGroup(String name, String privacyType, String visibility, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("privacyType", privacyType);
            object.put("visibility", visibility);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.SAVE_GROUP);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId and username to REJECT_MEMBER.
     */
    public void rejectMember(String groupId, String username, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.REJECT_MEMBER);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends postId and groupId as URL parameters to POST_COMMENTS.
     */
    public void deletePost(String groupId, String postId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("postId", postId);
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.POST_COMMENTS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId and username as URL parameters to MEMBER_STATUS.
     */
    public void removeMember(String groupId, String username, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("username", username);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.MEMBER_STATUS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId and postId as URL parameters to POST_LIKES.
     */
    public void likePost(String groupId, String postId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("postId", postId);


            String url = apiUrls.buildQueryUrl(ApiEndpoints.POST_LIKES, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Same endpoint as createGroup. Including groupId is the only thing in this body that sets it
     * apart from a create.
     */
    public void updateGroup(String groupId, String name, String privacyType, String visibility, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("name", name);
            object.put("privacyType", privacyType);
            object.put("visibility", visibility);

            // SAVE_GROUP is deliberately shared with createGroup, so changing it here changes
            // both.
            String url = apiUrls.buildEndpointUrl(ApiEndpoints.SAVE_GROUP);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Shares UPDATE_DESCRIPTION with createGroupPost. Here postId is added, and note the
     * argument order is description before postId.
     */
    public void editGroupPost(String groupId, String description, String postId, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("description", description);
            object.put("postId", postId);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.UPDATE_DESCRIPTION);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Sends groupId as a URL parameter to GROUP_POSTS. getGroupPosts is the variant that takes
     * a page number.
     */
    public void getGroupDetailsById(String groupId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);


            String url = apiUrls.buildQueryUrl(ApiEndpoints.GROUP_POSTS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId as a URL parameter to GROUP_MEMBERS.
     */
    public void getPendingRequests(String groupId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GROUP_MEMBERS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends only postId as a URL parameter to POST_DETAILS, with no groupId.
     */
    public void getPostComments(String postId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("postId", postId);


            String url = apiUrls.buildQueryUrl(ApiEndpoints.POST_DETAILS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }



    /**
     * start, length and search are passed through as strings. Any number formatting is the
     * caller's job, for example "0" and "20" for the first twenty results.
     */
    public void getDiscoveryGroups(String start, String length, String search, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("start", start);
            params.put("length", length);
            params.put("search", search);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.SEARCH_GROUPS, params);
            // Uses GET, unlike the write-style calls in this class that use POST.
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }



    /**
     * Posts only groupId to LEAVE_GROUP.
     */
    public void exitGroup(String groupId, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.LEAVE_GROUP);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * pageNo is sent as a string URL parameter alongside groupId to GROUP_POSTS_PAGE.
     */
    public void getGroupPosts(String groupId, String pageNo, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("pageNo", pageNo);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GROUP_POSTS_PAGE, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId as a URL parameter to GROUP_STATS, with GET.
     */
    public void getReportedUsers(String groupId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GROUP_STATS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId as a URL parameter to GROUP_SETTINGS, with GET.
     */
    public void getReportedPosts(String groupId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GROUP_SETTINGS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Same parameter set as getDiscoveryGroups (start, length, search), sent to SEARCH_POSTS
     * with GET.
     */
    public void getMyGroups(String start, String length, String search, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("start", start);
            params.put("length", length);
            params.put("search", search);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.SEARCH_POSTS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId as a URL parameter to GROUP_ACTIVITY, with POST.
     */
    public void getJoinRequestStatus(String groupId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GROUP_ACTIVITY, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId and postId as URL parameters to POST_REACTIONS.
     */
    public void dislikePost(String groupId, String postId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("postId", postId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.POST_REACTIONS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Posts only groupId to JOIN_GROUP.
     */
    public void joinGroup(String groupId, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.JOIN_GROUP);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId and postId as URL parameters to COMMENT_LIKES. No comment id is included.
     */
    public void ignoreReportedPost(String groupId, String postId, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("postId", postId);


            String url = apiUrls.buildQueryUrl(ApiEndpoints.COMMENT_LIKES, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId and username to ADD_ADMIN.
     */
    public void addAdmin(String groupId, String username, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.ADD_ADMIN);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts only groupId to SUBSCRIBE_GROUP.
     */
    public void rejectAllRequests(String groupId, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.SUBSCRIBE_GROUP);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
