/*
 * Issues the group feature's server calls. Each public method packs its arguments into either a
 * JSON body or a map of URL parameters, asks the shared ApiEndpoints instance for the URL, and
 * hands the request to the VolleyHelper singleton obtained through the Mellevo context. Methods
 * return at once, and the outcome arrives later through the given ResultListener inside an
 * anonymous ResponseCallback. onError is passed straight to onWSResultFailed, while onSuccess
 * reaches onWSResultSuccess only for status 200 with a body that parses as a JSON object. The only
 * state shared between calls is the apiUrls reference, so the calls need no particular order.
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

/**
 * Every method follows one template: build the payload, build the URL, enqueue one request with a
 * fresh callback, and return. No call reads the result of another, so two calls such as likePost
 * and dislikePost can be in flight together. Nothing in this class orders their callbacks relative
 * to the order of the calls.
 */
public final class GroupApi {

    /**
     * Set once in the constructor and never reassigned. Body-style calls pass only an endpoint
     * constant to buildEndpointUrl. Parameter-style calls pass an endpoint constant plus a HashMap
     * to buildQueryUrl.
     */
    private final ApiEndpoints apiUrls;


    /**
     * Does no network work; it only stores whatever ApiEndpoints.getInstance returns when the
     * object is built.
     */
    public GroupApi() {
        apiUrls = ApiEndpoints.getInstance();
    }


    /**
     * Posts groupId and username as a JSON body to REMOVE_USER_AS_GROUP_ADMIN. The listener is called later from
     * the request callback, not before this method returns.
     */
    public void removeAdmin(String groupId, String username, ResultListener listener) {
        // Everything up to enqueuing the request sits in this try. If building the body, the URL
        // or the VolleyHelper call throws, the stack trace is printed and the method returns
        // without calling the listener, so a caller waiting on the listener never hears back.
        try {
            JSONObject object = new JSONObject();
            // On Android, JSONObject.put with a null value removes the key. A null groupId or
            // username therefore yields a body that lacks that key instead of one carrying a JSON
            // null.
            object.put("groupId", groupId);
            object.put("username", username);

            // buildEndpointUrl gets only the endpoint constant, so none of the arguments appear in
            // the URL; they travel solely in the JSON body built above.
            String url = apiUrls.buildEndpointUrl(ApiEndpoints.REMOVE_USER_AS_GROUP_ADMIN);
            // The first argument is the HTTP method. Most calls here use POST, and
            // getDiscoveryGroups, getReportedUsers, getReportedPosts and getMyGroups use GET, so
            // copy it from a method of the same kind.
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                // The listener is dereferenced only inside these callbacks, after the method has
                // returned and outside its try. A null listener is therefore not noticed at call
                // time and throws later, inside the callback.
                @Override
                public void onError(String error, int statusCode) {
                    // Error text and status code go to the listener unchanged. This class adds no
                    // retry and no mapping of codes, so the listener sees exactly what
                    // VolleyHelper reports.
                    listener.onWSResultFailed(error, statusCode);
                }

                // The cached flag is never read in any callback in this class, so a cached 200
                // reply is reported exactly like a fresh one.
                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    // Only status 200 counts as success. Any other code delivered to onSuccess,
                    // for example 201 or 204, falls through with no call to either listener
                    // method.
                    if (statusCode == 200) {
                        try {
                            // JSONObject needs the body to be a JSON object. A top-level array
                            // such as [] or an empty string throws JSONException and lands in the
                            // catch below.
                            JSONObject jsonObject = new JSONObject(body);
                            // statusCode is always 200 at this point, because the check above
                            // admits nothing else.
                            listener.onWSResultSuccess(jsonObject, statusCode);
                        } catch (JSONException e) {
                            // A parse failure is only logged under the WSStudyBooks tag and the
                            // listener is not told, so to the caller it looks the same as no
                            // answer at all.
                            Log.e("WSStudyBooks", e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception exp) {
            // Reached only for failures while preparing or enqueuing. It never catches errors
            // inside the callbacks, which run after this method has returned.
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId, postId, commentId and the new description to REPLY_FOR_COMMENT_OF_GROUP.
     */
    public void replyToComment(String groupId, String postId, String commentId, String description, ResultListener listener) {
        // Same template as removeAdmin; only the four body keys and the endpoint differ. A change
        // to the success rule has to be repeated in every method, because each builds its own
        // callback.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("postId", postId);
            object.put("commentId", commentId);
            // description is sent as given, with no length or emptiness check. An empty string is
            // posted as "", while null drops the key.
            object.put("description", description);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.REPLY_FOR_COMMENT_OF_GROUP);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    // A reply accepted with any status other than 200 ends here with no listener
                    // call, the same as in every other method.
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
     * Posts groupId and the free-text reason to REPORT_GROUP_AS_SPAM.
     */
    public void reportGroup(String groupId, String reason, ResultListener listener) {
        // Two-key body. reason is free text and goes in unchanged; JSONObject escapes quotes and
        // other special characters when the body is serialised, so this code does no escaping of
        // its own.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("reason", reason);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.REPORT_GROUP_AS_SPAM);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    // A 2xx status other than 200 gives the caller no confirmation, because only
                    // 200 reaches onWSResultSuccess.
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
     * Posts groupId, description and the invited username to REPORT_GROUP_USER.
     */
    public void reportUser(String groupId, String description, String username, ResultListener listener) {
        // Parameters arrive as groupId, description, username, while reportPost takes postId
        // before description. Only the body keys reach the server, so callers must watch the
        // argument order rather than rely on the key names.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("description", description);
            // username is posted next to description; this class adds no other identity to the
            // body.
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.REPORT_GROUP_USER);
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
     * Posts groupId, postId, description and username to REPORT_POST_AS_SPAM.
     */
    public void reportPost(String groupId, String postId, String description, String username, ResultListener listener) {
        // Four-key body. Compared with reportUser, the only extra key is postId, and the endpoint
        // constant differs.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("postId", postId);
            object.put("description", description);
            // Keys are put in the order groupId, postId, description, username. JSON object keys
            // carry no order, so this order has no effect on the server.
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.REPORT_POST_AS_SPAM);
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
     * Posts groupId, description and colorCode to UPDATE_GROUP_DESCRIPTION. colorCode is sent as given,
     * without any format check.
     */
    public void updateGroupDescription(String groupId, String description, String colorCode, ResultListener listener) {
        // colorCode travels as a plain string key next to description. An empty string is sent as
        // is, while null removes the key, as with any put here.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("description", description);
            object.put("colorCode", colorCode);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.UPDATE_GROUP_DESCRIPTION);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    // A 200 reply whose body is not a JSON object gives the listener nothing, same
                    // as in the other methods.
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
     * Sends groupId as a URL parameter to VIEW_GROUP_USERS, with no body.
     */
    public void getGroupUsers(String groupId, ResultListener listener) {
        // Query-style call: instead of a JSON body it fills a HashMap and lets buildQueryUrl put
        // the values into the URL.
        try {
            HashMap<String, String> params = new HashMap<>();
            // HashMap accepts a null value, so a null groupId is stored and handed to
            // buildQueryUrl without being rejected here.
            params.put("groupId", groupId);

            // buildQueryUrl builds the URL from the map. The map gives no order, so parameter
            // order in the URL is not fixed.
            String url = apiUrls.buildQueryUrl(ApiEndpoints.VIEW_GROUP_USERS, params);
            // The body is null because the data travels in the URL, yet the method is still POST.
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    // Response handling is identical to the body-style calls; only the way the
                    // request carries its data differs.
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
            // Any exception thrown by buildQueryUrl also ends here, with only a printed stack
            // trace and no listener call.
            exp.printStackTrace();
        }
    }


    /**
     * Posts groupId and username to ACCEPT_JOIN_REQUEST.
     */
    public void approveMember(String groupId, String username, ResultListener listener) {
        // The body matches removeAdmin, addAdmin and rejectMember exactly: groupId and username.
        // Only the endpoint constant selects the action, so swapping constants changes the action
        // with no other visible sign.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.ACCEPT_JOIN_REQUEST);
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
     * Posts only groupId to APPROVE_ALL_GROUP_REQUEST.
     */
    public void approveAllRequests(String groupId, ResultListener listener) {
        // Single-key body. rejectAllRequests builds the same one-key body for
        // REJECT_ALL_GROUP_REQUEST.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.APPROVE_ALL_GROUP_REQUEST);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    // The outcome arrives only through the listener. This method returns void, so
                    // the caller cannot tell from the call itself whether the request was even
                    // enqueued.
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
     * Posts groupId, postId and description to COMMENT_POST_OF_GROUP.
     */
    public void commentOnPost(String groupId, String postId, String description, ResultListener listener) {
        // Three-key body. replyToComment adds commentId to these same three keys and uses a
        // different endpoint.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("postId", postId);
            object.put("description", description);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.COMMENT_POST_OF_GROUP);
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
     * Posts groupId and description to CREATE_POST_DESCRIPTION_FOR_GROUP. editGroupPost uses the same
     * endpoint and adds postId.
     */
    public void createGroupPost(String groupId, String description, ResultListener listener) {
        // No postId key is put here. That missing key is the only thing that sets this body apart
        // from editGroupPost's on the shared endpoint.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("description", description);

            // Same endpoint constant as editGroupPost, so changing it here alone would split the
            // two methods onto different endpoints.
            String url = apiUrls.buildEndpointUrl(ApiEndpoints.CREATE_POST_DESCRIPTION_FOR_GROUP);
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
     * Posts name, privacyType and visibility to GROUP_CREATE. updateGroup uses the same endpoint,
     * and its body differs only by the added groupId.
     */
    public void createGroup(String name, String privacyType, String visibility, ResultListener listener) {
        // No groupId in this body; updateGroup sends these same three keys plus groupId to the
        // same endpoint.
        try {
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("privacyType", privacyType);
            // privacyType and visibility are plain strings, with no check against a fixed set of
            // values in this class.
            object.put("visibility", visibility);

            // GROUP_CREATE is also used by updateGroup, so the two methods depend on this one
            // constant.
            String url = apiUrls.buildEndpointUrl(ApiEndpoints.GROUP_CREATE);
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
     * Posts groupId and username to DELETE_JOIN_REQUEST.
     */
    public void rejectMember(String groupId, String username, ResultListener listener) {
        // Same two keys as approveMember, sent to DELETE_JOIN_REQUEST instead.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.DELETE_JOIN_REQUEST);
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
     * Sends postId and groupId as URL parameters to DELETE_POST_FROM_GROUP.
     */
    public void deletePost(String groupId, String postId, ResultListener listener) {
        // Query-style call: no body, with postId and groupId as URL parameters.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("postId", postId);
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.DELETE_POST_FROM_GROUP, params);
            // POST with a null body, like the other query-style write calls such as likePost and
            // removeMember.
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
     * Sends groupId and username as URL parameters to DELETE_USER_FROM_GROUP.
     */
    public void removeMember(String groupId, String username, ResultListener listener) {
        // removeAdmin sends groupId and username in a JSON body, while this method sends the same
        // two values as URL parameters.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("username", username);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.DELETE_USER_FROM_GROUP, params);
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
     * Sends groupId and postId as URL parameters to LIKE_POST_OF_GROUP.
     */
    public void likePost(String groupId, String postId, ResultListener listener) {
        // Carries groupId and postId in the URL. dislikePost builds the identical map for
        // DISLIKE_POST_OF_GROUP, so only the endpoint tells the two apart.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("postId", postId);


            String url = apiUrls.buildQueryUrl(ApiEndpoints.LIKE_POST_OF_GROUP, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    // The reply is parsed and passed on whole; this method does not read any count
                    // or flag from it.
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
     * Posts groupId, name, privacyType and visibility to GROUP_CREATE, the endpoint createGroup
     * also uses. Because put drops null values, calling this with a null groupId produces exactly
     * createGroup's three-key body.
     */
    public void updateGroup(String groupId, String name, String privacyType, String visibility, ResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("name", name);
            object.put("privacyType", privacyType);
            object.put("visibility", visibility);

            // GROUP_CREATE is deliberately shared with createGroup, so changing it here changes
            // both.
            String url = apiUrls.buildEndpointUrl(ApiEndpoints.GROUP_CREATE);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, object, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int statusCode) {
                    listener.onWSResultFailed(error, statusCode);
                }

                @Override
                public void onSuccess(String body, int statusCode, boolean cached) {

                    // Same single success rule: status 200 and a body that parses as a JSON
                    // object.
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
     * Shares CREATE_POST_DESCRIPTION_FOR_GROUP with createGroupPost. Here postId is added, and note the
     * argument order is description before postId.
     */
    public void editGroupPost(String groupId, String description, String postId, ResultListener listener) {
        // Same four-step template as createGroupPost, with one more key in the body.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("description", description);
            // With a null postId, put drops the key, and the body becomes identical to
            // createGroupPost's for the same groupId and description.
            object.put("postId", postId);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.CREATE_POST_DESCRIPTION_FOR_GROUP);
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
     * Sends groupId as a URL parameter to GET_GROUP_DETAILS_BY_ID. getGroupPosts is the variant that takes
     * a page number.
     */
    public void getGroupDetailsById(String groupId, ResultListener listener) {
        // One URL parameter, groupId, sent with POST and no body. getGroupPosts adds pageNo to
        // this same pattern.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);


            String url = apiUrls.buildQueryUrl(ApiEndpoints.GET_GROUP_DETAILS_BY_ID, params);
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
     * Sends groupId as a URL parameter to FETCH_GROUP_PENDING_REQUESTS.
     */
    public void getPendingRequests(String groupId, ResultListener listener) {
        // Same single-parameter shape as getGroupDetailsById and getJoinRequestStatus; only the
        // endpoint constant differs.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.FETCH_GROUP_PENDING_REQUESTS, params);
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
     * Sends only postId as a URL parameter to GET_COMMENT_LIST_FOR_POST, with no groupId.
     */
    public void getPostComments(String postId, ResultListener listener) {
        // Keyed only by postId. Every other query call in this class puts groupId in its map.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("postId", postId);


            String url = apiUrls.buildQueryUrl(ApiEndpoints.GET_COMMENT_LIST_FOR_POST, params);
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
     * Sends start, length and search as URL parameters to GET_GROUPS_LIST. All three are strings
     * passed through without parsing, so a value like "abc" for length is not caught here.
     * getMyGroups uses the same three keys for GET_MY_GROUPS_LIST.
     */
    public void getDiscoveryGroups(String start, String length, String search, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("start", start);
            params.put("length", length);
            // search is put even when empty; this class does no trimming or filtering of it.
            params.put("search", search);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GET_GROUPS_LIST, params);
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
     * Posts only groupId to USER_EXIT_GROUP.
     */
    public void exitGroup(String groupId, ResultListener listener) {
        // Single-key body, the same shape as joinGroup, approveAllRequests and rejectAllRequests.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.USER_EXIT_GROUP);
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
     * pageNo is sent as a string URL parameter alongside groupId to GET_GROUP_POSTS_DETAILS.
     */
    public void getGroupPosts(String groupId, String pageNo, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            // pageNo is a String, so no numeric range is checked; "0", "-1" and "" all go into the
            // map unchanged.
            params.put("pageNo", pageNo);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GET_GROUP_POSTS_DETAILS, params);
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
            // If buildQueryUrl or the request setup throws, this printed trace is the only sign;
            // the listener is not called.
            exp.printStackTrace();
        }
    }


    /**
     * Sends groupId as a URL parameter to GET_GROUP_REPORTED_USER, with GET.
     */
    public void getReportedUsers(String groupId, ResultListener listener) {
        // Read call sent with GET. groupId goes only in the URL, and the body is null.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GET_GROUP_REPORTED_USER, params);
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
     * Sends groupId as a URL parameter to GET_GROUP_REPORTED_POSTS, with GET.
     */
    public void getReportedPosts(String groupId, ResultListener listener) {
        // Same as getReportedUsers except for the endpoint, GET_GROUP_REPORTED_POSTS.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GET_GROUP_REPORTED_POSTS, params);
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
     * Same parameter set as getDiscoveryGroups (start, length, search), sent to GET_MY_GROUPS_LIST
     * with GET.
     */
    public void getMyGroups(String start, String length, String search, ResultListener listener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("start", start);
            params.put("length", length);
            params.put("search", search);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GET_MY_GROUPS_LIST, params);
            // GET like getDiscoveryGroups. The map and response handling are the same, and only
            // the endpoint differs.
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
     * Sends groupId as a URL parameter to GET_USER_REQUEST_STATUS, with POST.
     */
    public void getJoinRequestStatus(String groupId, ResultListener listener) {
        // Uses POST with no body, unlike getReportedUsers and getReportedPosts, which also take
        // only groupId but use GET.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.GET_USER_REQUEST_STATUS, params);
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
     * Sends groupId and postId as URL parameters to DISLIKE_POST_OF_GROUP.
     */
    public void dislikePost(String groupId, String postId, ResultListener listener) {
        // Identical map to likePost: groupId and postId as URL parameters, with
        // DISLIKE_POST_OF_GROUP as the only difference.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("postId", postId);

            String url = apiUrls.buildQueryUrl(ApiEndpoints.DISLIKE_POST_OF_GROUP, params);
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
     * Posts only groupId to JOIN_GROUP, in the same one-key body as exitGroup. As everywhere here,
     * the listener hears back only through onError or a 200 reply that parses as a JSON object.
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

                    // A 200 whose body does not parse still produces no listener call, only a log
                    // line.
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
     * Sends groupId and postId as URL parameters to IGNORE_REPORTED_GROUP_POST. No comment id is included.
     */
    public void ignoreReportedPost(String groupId, String postId, ResultListener listener) {
        // Two URL parameters, groupId and postId, sent with POST and no body.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("groupId", groupId);
            params.put("postId", postId);


            String url = apiUrls.buildQueryUrl(ApiEndpoints.IGNORE_REPORTED_GROUP_POST, params);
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
     * Posts groupId and username to MAKE_USER_AS_GROUP_ADMIN.
     */
    public void addAdmin(String groupId, String username, ResultListener listener) {
        // Same groupId and username keys as removeAdmin, with MAKE_USER_AS_GROUP_ADMIN as the
        // endpoint.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);
            object.put("username", username);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.MAKE_USER_AS_GROUP_ADMIN);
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
     * Posts only groupId to REJECT_ALL_GROUP_REQUEST.
     */
    public void rejectAllRequests(String groupId, ResultListener listener) {
        // The same one-key body as approveAllRequests, sent to REJECT_ALL_GROUP_REQUEST.
        try {
            JSONObject object = new JSONObject();
            object.put("groupId", groupId);

            String url = apiUrls.buildEndpointUrl(ApiEndpoints.REJECT_ALL_GROUP_REQUEST);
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
            // As in every method, a failure before enqueuing leaves only this stack trace; the
            // caller's listener gets neither callback.
            exp.printStackTrace();
        }
    }
}
