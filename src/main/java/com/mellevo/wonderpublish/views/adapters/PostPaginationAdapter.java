/*
 * Shows a horizontal list of page numbers for a study group's posts. The entry at selectPosition
 * is highlighted, and a tap on a container reports its page number to the activity. setEntries
 * must run before the adapter is asked for its size, because the list starts out null.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.StudyGroupDetailsActivity;

import java.util.List;

public class PostPaginationAdapter extends RecyclerView.Adapter<PostPaginationAdapter.ViewHolder> {
    private final StudyGroupDetailsActivity context;
    private final LayoutInflater mInflater;
    /**
     * Null until setEntries is called, and getItemCount reads it without a null check.
     */
    private List<Integer> mData;
    private int selectPosition = 0;


    public PostPaginationAdapter(StudyGroupDetailsActivity context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * selectPosition is an index into entries, not a page number. All rows are redrawn so the old
     * highlight is cleared.
     */
    public void setEntries(List<Integer> entries, int selectPosition) {
        this.mData = entries;
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            Integer pageNumber = mData.get(position);
            holder.textviewPageNumber.setText(pageNumber + "");

            // For example, with entries [1, 2, 3] and selectPosition 1, page "2" gets the black
            // background and white text. Pages "1" and "3" get the light background.
            if (selectPosition == position) {
                holder.relativeLayoutContainer.setBackgroundResource(R.drawable.button_background_black_rounded);
                holder.textviewPageNumber.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.relativeLayoutContainer.setBackgroundResource(R.drawable.button_background_light_rounded);
                holder.textviewPageNumber.setTextColor(ContextCompat.getColor(context, R.color.Black10percent));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public PostPaginationAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = mInflater.inflate(R.layout.item_post_pagination, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView therefore reuses a
     * holder only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.layout_container)
        RelativeLayout relativeLayoutContainer;

        @BindView(R.id.textView_page_number)
        TextView textviewPageNumber;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Both the container and the root view get this listener, but onClick acts only when
            // the clicked view's id is layout_container.
            relativeLayoutContainer.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                if (view.getId() == R.id.layout_container) {
                    // Sends the page number stored at that position, not the position itself.
                    // getAdapterPosition can be NO_POSITION while the layout is updating. The get
                    // call then throws, and the exception is printed and ignored.
                    context.paginationClicked(mData.get(getAdapterPosition()));
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
