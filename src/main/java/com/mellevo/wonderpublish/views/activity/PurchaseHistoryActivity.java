package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.PurchaseHistoryModel;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.services.WonderContentPullService;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;
import com.mellevo.wonderpublish.views.WonderPublishBroadcastReceiver;
import com.mellevo.wonderpublish.views.adapters.PurchaseHistoryAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * The user's orders (drawer and dashboard "Purchase history"). WonderContentPullService fetches
 * them (opcode getPurchaseHistory) and answers with the serviceUserProfileDetails broadcast, whose
 * "jsonData" holds {"orders":[...]} in the server's order; orders of one day form one section.
 */
public class PurchaseHistoryActivity extends BaseActivity implements WonderPublishBroadcastReceiver.updateActivityMethods {

    private static final String TAG = "PurchaseHistoryActivity";
    private WonderPublishBroadcastReceiver mReceiver;
    private PurchaseHistoryAdapter historyAdapter;
    private AVLoadingIndicatorView historyLoader;
    private TextView emptyTxt;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_purchase_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.pageTitle)).setText("Purchase History");
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());
        historyLoader = findViewById(R.id.historyLoader);
        emptyTxt = findViewById(R.id.emptyTxt);
        RecyclerView recyclerView = findViewById(R.id.purchaseHistoryRecycler);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        historyAdapter = new PurchaseHistoryAdapter(this);
        recyclerView.setAdapter(historyAdapter);

        mReceiver = new WonderPublishBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter(WonderComponentMessagingInterface.BROADCAST_ACTION_SERVICE_USER_PROFILE_DETAILS));
        if (isNetworkAvailable()) {
            historyLoader.smoothToShow();
            Intent contentServiceIntent = new Intent(this, WonderContentPullService.class);
            contentServiceIntent.putExtra("opcode", "getPurchaseHistory");
            startService(contentServiceIntent);
        } else {
            showMessage(getString(R.string.internet_connection_offline_text));
        }
    }

    @Override
    public void handleStatus(String method, Integer status) {
    }

    @Override
    public void handleStatusIntent(Intent intent) {
        historyLoader.smoothToHide();
        String jsonData = intent.getStringExtra("jsonData");
        if (!Utils.checkResultSuccess(intent) || jsonData == null) {
            Utils.showErrorToast(this, intent.getIntExtra(WonderComponentMessagingInterface.BROADCAST_RESULT_STATUS, -1));
            showMessage("Could not load your purchases. Please try again.");
            return;
        }
        try {
            JSONArray orders = new JSONObject(jsonData).optJSONArray("orders");
            List<PurchaseHistoryModel> models = orders == null ? new ArrayList<>()
                    : Arrays.asList(new Gson().fromJson(orders.toString(), PurchaseHistoryModel[].class));
            // The date part of "time" (yyyy-MM-dd ...) heads each section, in the order the days come.
            Map<String, List<PurchaseHistoryModel>> byDate = new LinkedHashMap<>();
            for (PurchaseHistoryModel model : models) {
                String time = model.getTime() == null ? "" : model.getTime();
                String date = time.length() > 10 ? time.substring(0, 10) : time;
                if (!byDate.containsKey(date)) {
                    byDate.put(date, new ArrayList<>());
                }
                byDate.get(date).add(model);
            }
            List<PurchaseHistorySectionModel> sections = new ArrayList<>();
            for (Map.Entry<String, List<PurchaseHistoryModel>> entry : byDate.entrySet()) {
                PurchaseHistorySectionModel section = new PurchaseHistorySectionModel();
                section.setPurchasedDate(entry.getKey());
                section.setPurchaseHistoryList(entry.getValue());
                sections.add(section);
            }
            historyAdapter.setEntries(sections);
            if (sections.isEmpty()) {
                showMessage("You have not bought any eBooks yet.");
            }
        } catch (Exception e) {
            Log.e(TAG, "handleStatusIntent: ", e);
            showMessage("Could not load your purchases. Please try again.");
        }
    }

    private void showMessage(String message) {
        emptyTxt.setText(message);
        emptyTxt.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
