/*
 * Bottom sheet that offers call, chat and e-mail support. onCreate reads resources to decide which
 * options to hide, init binds the buttons and hides those options, and onClick dispatches each
 * tap. Chat and e-mail first check for a network connection. When both call and chat are hidden,
 * onViewCreated skips the choice and goes straight to e-mail. Every option closes the sheet after
 * it acts.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;

import drift.com.drift.Drift;

/**
 * Bottom sheet offering call, chat and e-mail support options.
 */
public class ContactBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private final String TAG = "ContactBottomSheet";

    private LinearLayout btnChat, btnEmail, btnCall;

    private Context sContext;

    InternetConnectionChecker inc;

    /**
     * These flags are set in onCreate, before onCreateView runs init, so they are ready when the
     * buttons are hidden.
     */
    private boolean hideCallSupport;
    private boolean hideChatOption;
    private boolean hideEmailSupport;


    public ContactBottomSheetFragment() {
        // Required empty public constructor
    }

    private void init(View view) {
        sContext = getContext();
        inc = new InternetConnectionChecker();
        btnEmail = (LinearLayout) view.findViewById(R.id.bottomSheetBtnEmail);
        btnChat = (LinearLayout) view.findViewById(R.id.bottomSheetBtnChat);
        btnCall = (LinearLayout) view.findViewById(R.id.bottomSheetBtnCall);

        if (hideCallSupport) {
            btnCall.setVisibility(View.GONE);
        }
        if (hideChatOption) {
            btnChat.setVisibility(View.GONE);
        }

        btnEmail.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnCall.setOnClickListener(this);
    }

    private boolean isInternetNotAvailable() {
        return !inc.isNetworkConnected(sContext);
    }

    /**
     * When offline, it shows a toast and sends nothing. When online, it opens a mailto chooser
     * addressed to the support address. The sheet is dismissed in both cases.
     */
    private void sendEmail() {
        if (isInternetNotAvailable()) {
            Toast.makeText(sContext, getResources().getString(R.string.internet_connection_offline_text_short), Toast.LENGTH_SHORT).show();
        } else {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getResources().getString(R.string.support_email), null));
            sContext.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottomSheetBtnChat:
                if (isInternetNotAvailable()) {
                    Toast.makeText(sContext, getResources().getString(R.string.internet_connection_offline_text_short), Toast.LENGTH_SHORT).show();
                } else {
                    // Chat opens the Drift conversation screen only on KitKat or newer; older
                    // devices get a toast.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        Drift.showConversationActivity(sContext);
                    } else {
                        Toast.makeText(sContext, "Chatting not supported on this device.", Toast.LENGTH_SHORT).show();
                    }
                }
                dismiss();
                break;
            case R.id.bottomSheetBtnEmail:
                sendEmail();
                break;
            case R.id.bottomSheetBtnCall:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(sContext);
                alertDialogBuilder.setTitle(getResources().getString(R.string.customer_support_select_title));
                // The dialer choices are the two support numbers from resources, shown as list
                // items.
                final String[] contact_list = new String[]{
                        getResources().getString(R.string.support_call1),
                        getResources().getString(R.string.support_call2),
                };

                // which is the index of the tapped item in contact_list. ACTION_DIAL only
                // pre-fills the dialer, so no call permission is needed.
                alertDialogBuilder.setItems(contact_list, (dialog, which) -> {
                    String mContactNumber = contact_list[which];
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mContactNumber));
                    dialog.dismiss();
                    sContext.startActivity(callIntent);
                });

                AlertDialog contactListDialog = alertDialogBuilder.create();
                contactListDialog.show();
                // The sheet closes right away, while the number picker built on the host context
                // stays on screen.
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String callSupportData;
        callSupportData = getResources().getString(R.string.support_call1);
        // Call support is hidden when the first number resource holds the literal text "null", in
        // any case.
        hideCallSupport = callSupportData.equalsIgnoreCase("null");
        hideChatOption = getResources().getBoolean(R.bool.disable_drift);
        // E-mail is never hidden, which keeps the shortcut in onViewCreated reachable.
        hideEmailSupport = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contactus_bottom_sheet, container, false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, with disable_drift true and support_call1 set to "null", the user goes
        // straight to e-mail without seeing the sheet.
        if (hideChatOption && hideCallSupport && !hideEmailSupport) {
            sendEmail();
            dismiss();
        }
    }

}
