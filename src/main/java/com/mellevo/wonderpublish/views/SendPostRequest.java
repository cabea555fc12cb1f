/*
 * Uploads queued quiz answers one row at a time. onPreExecute reads the first stored row of the
 * UpdateWithQuizAnswers table by its sl key, and doInBackground POSTs that row's quizData as JSON
 * to the rank server's updateWithQuizAnswers endpoint. On HTTP 200, deleteFirstRow removes the row
 * and starts a new task if rows remain, so the queue drains as a chain of tasks. The row, all_Data
 * and db fields carry state between these steps, and getFirstRow and getLasttRow need db already
 * open.
 */
package com.mellevo.wonderpublish.views;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.DatabaseHelper;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.facebook.FacebookSdk;
import com.mellevo.wonderpublish.WonderPublishApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SendPostRequest extends AsyncTask<String, Void, String> {
    private final String TAG = getClass().getSimpleName();

    /**
     * Request body: the quizData of the row picked in onPreExecute, or the second execute
     * parameter when one is given.
     */
    private String all_Data;
    private final Context context;
    DatabaseHelper mDbHelper;
    SQLiteDatabase db;
    /**
     * row holds the sl key of the row being sent, which deleteFirstRow later deletes.
     */
    String row,lastRow;

    public SendPostRequest(Context context){
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
        mDbHelper = new DatabaseHelper(context);
        db = mDbHelper.getReadableDatabase();
        String [] columns = new String[3];
        columns[0] = "quizId";
        columns[1] = "sl";
        columns[2] = "quizData";
        // Both helpers query through the db opened just above and return "" on an empty table.
        row = getFirstRow();
        lastRow = getLasttRow();
        String [] args = {row};
        Cursor cursor = db.query("UpdateWithQuizAnswers",
                columns,
                "sl = ?",
                args, null, null, null);
        // If several rows share this sl, the last one read sets all_Data; with no match all_Data
        // keeps its earlier value.
        if(cursor.moveToFirst()){
            do{
                cursor.getString(cursor.getColumnIndex("quizId"));
                all_Data = cursor.getString(cursor.getColumnIndex("quizData"));
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    @Override
    protected String doInBackground(String... params) {
        String auth = Mellevo.getInstance().getWonderPrefs().getAccessToken();
        Log.e("SubmitTest :","doInBackground");
        // the quiz data is passed as the second parameter
        if (params != null && params.length > 1){
            all_Data = params[1];
            row = "";
        }
        HttpURLConnection connection = null;
        try {
            // API's URL
            String quizUpdateURL = ApiEndpoints.rankBaseUrl + "api/updateWithQuizAnswers";
            // create connection
            URL urlToRequest = new URL(quizUpdateURL);
            connection = (HttpURLConnection) urlToRequest.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            // String.matches treats "nil" as a regex over the whole string, so the token header is
            // left out only when the stored token is exactly "nil".
            if(!auth.matches("nil"))
                connection.setRequestProperty("X-Auth-Token", auth);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-type", "application/json");

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            Log.d("SendPostRequest:","data: "+all_Data);

            // write the request body
            writer.write(all_Data);
            writer.flush();
            writer.close();
            os.close();

            // handle response
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.d("SendPostRequest:","responseCode: "+responseCode);
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer response = new StringBuffer();
                // Only the first line of the response body is kept.
                String output = br.readLine();
                if (output != null)
                    response.append(output);
                br.close();

                //delete first row
                deleteFirstRow();
                connection.disconnect();
                return response.toString();
            } else {
                connection.disconnect();
                return "false : " + responseCode;
            }
        } catch (Exception e) {
            // Errors come back as a result string, not thrown, and reach onPostExecute.
            return "Exception: " + e.getMessage();
        } finally {

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void deleteFirstRow(){

        mDbHelper = new DatabaseHelper(context);
        db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query("UpdateWithQuizAnswers", null, null, null, null, null, null);

        // The delete runs only when the table has a row, and targets the row whose sl equals the
        // key this task sent.
        if(cursor.moveToFirst()) {
            db.delete("UpdateWithQuizAnswers","sl=?",new String[] {row});
        }

        cursor.close();
        db.close();

        // A new task's onPreExecute picks the next first row, so one task runs per queued row
        // until the table is empty.
        if(isMasterEmpty()){
            new SendPostRequest(context).cancel(true);
        }
        else{
            new SendPostRequest(context).execute();
        }
    }

    public String getFirstRow(){
        Cursor cursor = db.query("UpdateWithQuizAnswers", null, null, null, null, null, null);
        String data="";

        if(cursor.moveToFirst()) {
             data = cursor.getString(cursor.getColumnIndex("sl"));
        }

        cursor.close();
        return data;
    }
    public String getLasttRow(){
        Cursor cursor = db.query("UpdateWithQuizAnswers", null, null, null, null, null, null);
        String data="";

        if(cursor.moveToLast()) {
            data = cursor.getString(cursor.getColumnIndex("sl"));
        }

        cursor.close();
        return data;
    }
    public boolean isMasterEmpty() {
        mDbHelper = new DatabaseHelper(context);
        db = mDbHelper.getReadableDatabase();
        // EXISTS yields 1 when the table has any row and 0 otherwise, so state is true only for an
        // empty table.
        Cursor cursor = db.rawQuery("select exists(select 1 from UpdateWithQuizAnswers);", null);
        cursor.moveToFirst();
        boolean state = (cursor.getInt(0) != 1);
        cursor.close();
        db.close();
        return state;
    }

    @Override
    protected void onPostExecute(String result) {
       // Success text, "false : code" and exception text are all only logged here.
       if(result!=null && !result.isEmpty()){
           Log.d("SendPostRequest:","result: "+result);

       }
    }

    /**
     * Stores the answers under the key quizId_testResult, e.g. "42_testResult" for quizId "42",
     * and as a new queued row for a later upload.
     */
    private void addDataToDB(String quizId, String data){

        LibraryDataSource dataSource = new LibraryDataSource(context, "WonderLibraryUserDB");
        dataSource.openDatabase();
        dataSource.saveGeneralData(quizId+"_"+"testResult",data);
        dataSource.close();

        DatabaseHelper databaseHelper = new DatabaseHelper(FacebookSdk.getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("quizId",quizId);
        values.put("quizData",String.valueOf(data));

        // insert returns the new row ID, or -1 on failure, which is only logged.
        long add = db.insert("UpdateWithQuizAnswers",null,values);

        Log.d(TAG,"added to db: "+add);
        db.close();
    }
}
