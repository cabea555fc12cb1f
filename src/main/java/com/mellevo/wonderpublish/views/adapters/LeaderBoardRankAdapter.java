/*
 * Inflates item_rank rows for a fixed count of ten and binds no data, so every row shows the
 * layout's own default content.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

public class LeaderBoardRankAdapter extends RecyclerView.Adapter<LeaderBoardRankAdapter.LeaderBoardHolder > {
    @Override
    public LeaderBoardHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank,viewGroup,false);
        return new LeaderBoardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderBoardHolder leaderBoardHolder, int i) {

    }

    @Override
    public int getItemCount() {
        // The count is fixed and does not depend on any data, because the adapter holds no list.
        return 10;
    }

    /**
     * The holder keeps no view references, since binding sets nothing.
     */
    class LeaderBoardHolder extends RecyclerView.ViewHolder
    {


        public LeaderBoardHolder(View itemView) {
            super(itemView);

        }
    }
}
