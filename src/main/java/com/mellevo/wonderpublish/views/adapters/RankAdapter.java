/*
 * Shows a leaderboard from a JSON array, one row per element, with the name, score and rank. Each
 * field is read with optString, so a missing key shows as an empty string. The row whose "userid"
 * matches the given user id, ignoring case, is drawn larger and in a serif face. Scores are cut to
 * at most three decimal digits.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * The array is kept as passed in, and each row is read from it at bind time.
     */
    private final JSONArray rankArray;
    private final String userId;

    public RankAdapter(
            Context mContext,
            JSONArray rankArray,
            String userId) {
        this.mContext = mContext;
        this.rankArray = rankArray;
        this.userId =userId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rank_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        JSONObject object = rankArray.optJSONObject(position);
        holder.rankName.setText(object.optString("name"));
        String marks;
        String decimalStr = "";
        // For example, "87.12345" splits into "87" and "12345", the fraction becomes ".123", and
        // the row shows "87.123". A value with no dot, such as "92", is shown unchanged.
        if (object.optString("marks").contains(".")) {
            decimalStr = String.format("%s", object.optString("marks").split("\\.", -1)[1]);
            // A value ending in "." (e.g. "5.") gives an empty fraction after split; the negative
            // limit keeps that trailing empty string so the [1] index is present.
            decimalStr = "." + decimalStr.substring(0, Math.min(decimalStr.length(), 3));
            // Without a limit, split drops trailing empty parts, but index 0 is always present. So
            // "5." gives "5", and the full text becomes "5.".
            marks = String.format("%s", object.optString("marks").split("\\.")[0]);
        } else {
            marks = String.format("%s", object.optString("marks"));
        }
        holder.scoreTxt.setText(String.format("%s%s", marks, decimalStr));
        holder.rankTxt.setText(object.optString("rank"));
        int fontSize;
        Typeface typeface;
        // The typeface and size are set in both branches because rows are recycled. setTextSize
        // with a bare number uses sp units, so the user's row is 16sp and the others are 14sp.
        if(object.optString("userid").equalsIgnoreCase(userId)){
            typeface = Typeface.SERIF;
            fontSize = 16;
        } else {
            typeface = Typeface.DEFAULT;
            fontSize = 14;
        }
        holder.rankName.setTypeface(typeface);
        holder.rankTxt.setTypeface(typeface);
        holder.scoreTxt.setTypeface(typeface);
        holder.rankName.setTextSize(fontSize);
        holder.rankTxt.setTextSize(fontSize);
        holder.scoreTxt.setTextSize(fontSize);
    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows, so onBindViewHolder is never called in that case.
        return rankArray == null ? 0 : rankArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView scoreTxt, rankName, rankTxt;

        public ViewHolder(View itemView) {
            super(itemView);

            scoreTxt = (TextView)itemView.findViewById(R.id.scoreTxt);
            rankName = (TextView)itemView.findViewById(R.id.rankName);
            rankTxt = (TextView)itemView.findViewById(R.id.rankTxt);

        }
    }
}
