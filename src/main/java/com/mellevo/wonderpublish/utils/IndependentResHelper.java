/*
 * Keeps an in-memory copy of the resource entries stored under one key prefix in a local database
 * and turns a resource model into an Intent for ReadChapterActivity. load fills the cache and
 * marks stored entries as seen. createReadIntent checks the cache for the resource and, when it is
 * found, flags the intent as updated and calls refresh, which drops that stored entry and reloads
 * the cache. Each database use opens and closes the connection around its own work.
 */
package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.util.JsonFormats;
import com.android.wslibrary.models.IndependentResModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderNotes;
import com.google.gson.Gson;
import com.mellevo.wonderpublish.views.activity.ReadChapterActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IndependentResHelper {
    private Context context;
    private List<String> cachedResources;
    private LibraryDataSource db;
    private String dbKeyPrefix;
    private String userId = "";

    public IndependentResHelper(Context context, String dbKeyPrefix){
        this.context = context;
        this.dbKeyPrefix = dbKeyPrefix;
        userId = Mellevo.getInstance().getWonderPrefs().getUserId();
        cachedResources = new ArrayList<>();
        db = new LibraryDataSource(this.context, "WonderLibraryUserDB");
    }

    public String toJson(){
        String json = "";
        try{
            // An empty or null cache yields an empty string rather than a JSON array.
            if(cachedResources != null && cachedResources.size() > 0){
                Gson gson = new Gson();
                json = gson.toJson(cachedResources);
            }
        }catch(Exception e){}
        return json;
    }

    public Intent createReadIntent(IndependentResModel model, String notesTag){
        Intent i = new Intent(context, ReadChapterActivity.class);
        i.putExtra(WonderPublishApp.keyId, model.getResId());
        i.putExtra(WonderPublishApp.keyResLink, model.getResLink());
        i.putExtra(WonderPublishApp.keyResName, model.getResName());
        i.putExtra("book", buildBook(model, notesTag));
        i.putExtra("selectedChapter", 0);
        i.putExtra("selectedReadSection", 0);
        i.putExtra("shopView", true);
        i.putExtra("notesAvailable", 1);
        i.putExtra("onlyReadAccess", true);
        // A cached resource is marked updated and its stored entry is removed; a new one is only
        // recorded in the seen list of the preferences.
        if(isResourceAdded(model.getResId())){
            i.putExtra("updated", true);
            refresh(model);
        }else{
            Mellevo.getInstance().getWonderPrefs().addSeenResource(model.getResId());
        }
        return i;
    }

    public String getUserId(){
        return userId;
    }

    public WonderBook buildBook(IndependentResModel resModel, String notesTag){
        // Wraps one resource as notes inside a single chapter tagged notesTag, inside a
        // placeholder book whose ids are -1, so the reader can open it like a chapter.
        WonderNotes book = new WonderNotes(resModel.getResId(), "-1", "Notes", resModel.getResLink(), resModel.getResName(), "");
        WonderBookChapter chapter = new WonderBookChapter("-1", "-1", notesTag);
        WonderBook w = new WonderBook("-1", "Independent Resources", "");
        chapter.addNotes(book);
        w.addChapter(chapter);
        return w;
    }

    public boolean isResourceAdded(String id){
        String resIdSearchKey = String.format(JsonFormats.resIdFieldFormat, id);
        // The search works on text: the formatted key must appear somewhere in the JSON of the
        // cached strings.
        return toJson().contains(resIdSearchKey);
    }

    public void load(){
        db.openDatabase();
        cachedResources = db.findDataIds(dbKeyPrefix, "", "");
        markNotificationsSeen();
        db.close();
    }

    /**
     * Needs the database open, as load provides. Entries with isSeen false are deleted and saved
     * again with isSeen true, and entries that lack the field count as seen and are skipped. Only
     * the stored copies change; the strings in cachedResources keep their old values.
     */
    public void markNotificationsSeen(){
        for (String item :
                cachedResources) {
            try {
                JSONObject object = new JSONObject(item);
                if(!object.optBoolean("isSeen", true)){
                    db.deleteGeneralData(dbKeyPrefix + object.optString("resId"));
                    object.put("isSeen", true);
                    db.saveGeneralData(dbKeyPrefix + object.optString("resId"), object.toString());
                }
            } catch (JSONException e) {
                Log.e("IndResHelper", "updateNotificationInDb: ", e);
            }
        }
    }

    public void refresh(IndependentResModel model){
        Mellevo.getInstance().getWonderPrefs().addSeenResource(model.getResId());
        db.openDatabase();
        db.deleteGeneralData(dbKeyPrefix + model.getResId());
        cachedResources = db.findDataIds(dbKeyPrefix, "", "");
        userId = Mellevo.getInstance().getWonderPrefs().getUserId();
        db.close();
    }
}
