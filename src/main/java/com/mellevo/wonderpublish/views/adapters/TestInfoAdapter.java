/*
 * Shows one row per entry of a JSONArray: the entry's subject with its wrong-answer marks prefixed
 * by "-" and its right-answer marks prefixed by "+".
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestInfoAdapter extends RecyclerView.Adapter<TestInfoAdapter.ViewHolder> {

    private final JSONArray jsonArray;
    private final Context mContext;

    public TestInfoAdapter(JSONArray jsonArray, Context mContext) {
        this.jsonArray = jsonArray;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of failing.
        return (jsonArray != null) ? jsonArray.length() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every entry must be a JSON object, since optJSONObject returns null for anything else
        // and obj is used directly.
        JSONObject obj = jsonArray.optJSONObject(position);
        holder.labelNameTxt.setText(obj.optString("subject"));
        // optString gives an empty string for a missing key, so a missing value shows only the
        // sign; for example, wrongAnswerMarks "0.25" shows "-0.25".
        holder.minusMarksTxt.setText(String.format("-%s", obj.optString("wrongAnswerMarks")));
        holder.plusMarksTxt.setText(String.format("+%s", obj.optString("rightAnswerMarks")));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pattern_item_view, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView minusMarksTxt, plusMarksTxt, labelNameTxt;

        public ViewHolder(View view) {
            super(view);
            minusMarksTxt = view.findViewById(R.id.minusMarksTxt);
            plusMarksTxt = view.findViewById(R.id.plusMarksTxt);
            labelNameTxt = view.findViewById(R.id.labelNameTxt);
        }
    }
}
