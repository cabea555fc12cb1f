/*
 * Shows one row per JSON assignment object, with the current user's image, the assignment name and
 * the creator text. A row whose object has a "result" key is drawn as done, showing the result and
 * a rank link; otherwise it is drawn as pending with an attempt button. The rank link calls back
 * into AssignmentFragment with the row position. The attempt area calls MainActivity.getSharedQA
 * with the test id and name.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.MainActivity;
import com.mellevo.wonderpublish.views.fragment.AssignmentFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.ViewHolder> {
    private final JSONArray assignmentArray;
    private final Context context;
    private final AssignmentFragment fragment;
    private final String userImageUrl;
    private final MainActivity mainActivity;
    public AssignmentAdapter(JSONArray assignmentArray, Context context, AssignmentFragment assignmentFragment) {
        this.assignmentArray = assignmentArray;
        this.context = context;
        this.fragment = assignmentFragment;
        // Read once at construction, so every row shows the same image and later preference
        // changes need a new adapter.
        userImageUrl = WonderPrefs.getInstance(context).getUserImage();
        // The context must be a MainActivity; any other context throws ClassCastException here,
        // before any row exists.
        mainActivity = (MainActivity)context;
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list.
        return assignmentArray == null ? 0 : this.assignmentArray.length();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject assignmentData = this.assignmentArray.optJSONObject(position);
        // Glide loads a tenth-size thumbnail first and shows the disabled-account icon while
        // loading or on failure.
        Glide.with(holder.userImageView.getContext()).load(userImageUrl).thumbnail(0.1f).placeholder(R.drawable.ic_user_account_disabled).error(R.drawable.ic_user_account_disabled).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.userImageView);
        // The JSON keys are the values of these string resources; optString gives empty text when
        // a key is absent.
        holder.assignmentDescTxt.setText(assignmentData.optString(context.getString(R.string.assignment_created_by)));
        holder.assignmentNameTxt.setText(assignmentData.optString(context.getString(R.string.assignment_name)));
        holder.seeRankTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the index, not the object, so the fragment looks the assignment up by
                // position.
                fragment.getRank(position);
            }
        });
        // Presence of the key alone decides; a result of any value, even empty, counts as done.
        if (assignmentData.has("result")) {
            holder.doneImageView.setVisibility(View.VISIBLE);
            holder.doneTxt.setText(R.string.assignment_done);
            holder.doneTxt.setTextColor(Color.parseColor("#46B520"));
            holder.attemptBtnTxt.setBackground(null);
            holder.resultTxt.setText(assignmentData.optString("result"));
            holder.attemptBtnTxt.setVisibility(View.GONE);
            holder.resultTxt.setVisibility(View.VISIBLE);
            holder.seeRankTxt.setVisibility(View.VISIBLE);
            holder.attemptBtnLayout.setEnabled(false);
            holder.attemptBtnLayout.setClickable(false);
        } else {
            // Restores what the done branch changed, since a holder may come back from a done row;
            // the result text is left stale but hidden.
            holder.attemptBtnLayout.setEnabled(true);
            holder.attemptBtnLayout.setClickable(true);
            holder.doneImageView.setVisibility(View.GONE);
            holder.attemptBtnTxt.setVisibility(View.VISIBLE);
            holder.resultTxt.setVisibility(View.GONE);
            // The rank link is hidden for pending items; the done branch shows it again.
            holder.seeRankTxt.setVisibility(View.GONE);
            holder.doneTxt.setText(R.string.assignment_not_done);
            holder.doneTxt.setTextColor(ContextCompat.getColor(holder.doneTxt.getContext(), R.color
                    .colorActionBarText));
            holder.attemptBtnTxt.setBackground(ContextCompat.getDrawable(holder.attemptBtnTxt.getContext(), R
                    .drawable.score_data_correct_back));
            holder.attemptBtnTxt.setText(R.string.assignment_attempt);
            holder.attemptBtnTxt.setTextColor(ContextCompat.getColor(holder.attemptBtnTxt.getContext(),R.color
                    .white));
        }
        holder.attemptBtnLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // testId and name are read, when the tap happens, from the object captured at bind
                // time.
                mainActivity.getSharedQA(assignmentData.optString("testId"),assignmentData.optString("name"));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Single row layout; the adapter has one view type.
        View view = LayoutInflater.from(context).inflate(R.layout.assignment_item_view, parent,
                false);
        return new ViewHolder(view);
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImageView;
        ImageView doneImageView;
        TextView assignmentNameTxt;
        TextView assignmentDescTxt;
        TextView doneTxt;
        TextView seeRankTxt;
        TextView attemptBtnTxt;
        FrameLayout attemptBtnLayout;
        TextView resultTxt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userImageView = itemView.findViewById(R.id.userImageView);
            doneImageView = itemView.findViewById(R.id.doneImageView);
            assignmentNameTxt = itemView.findViewById(R.id.assignmentNameTxt);
            assignmentDescTxt = itemView.findViewById(R.id.assignmentDescTxt);
            doneTxt = itemView.findViewById(R.id.doneTxt);
            seeRankTxt = itemView.findViewById(R.id.seeRankTxt);
            attemptBtnTxt = itemView.findViewById(R.id.attemptBtnTxt);
            attemptBtnLayout = itemView.findViewById(R.id.attemptBtnLayout);
            resultTxt = itemView.findViewById(R.id.resultTxt);
        }
    }
}
