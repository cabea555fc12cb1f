/*
 * Binds ResourceItem cards (title, description, image, answer, date, and video, web, detail and
 * share buttons), showing each part only when its field has a value. The tag passed to the
 * constructor changes the layout for "humour" and "puzzles" in any case: the title and
 * full-details button are hidden and the description is shown in full. Button taps go through
 * private helpers to the ResourceActionListener given to setContentClickListener. The answer
 * reveal is handled locally and recorded on the item. One spinning CircularProgressDrawable, built
 * in the constructor, serves as Glide's placeholder and error image for every row.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.android.wslibrary.models.ResourceItem;
import com.bumptech.glide.Glide;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.listeners.ResourceActionListener;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

import java.util.List;

import org.jsoup.Jsoup;

public class MoreContentAdapter extends RecyclerView.Adapter<MoreContentAdapter.MoreContentViewHolder> {
    private final List<ResourceItem> list;
    private final Context context;
    private final String tag;
    private MoreContentViewHolder moreContentViewHolder;
    /**
     * Created and started once in the constructor and shared by every row's image request: a black
     * stroke 6 px wide around a 30 px radius.
     */
    private final CircularProgressDrawable progress;
    private ResourceActionListener contentClickListener;

    public MoreContentAdapter(List<ResourceItem> trendingDialogArrayList, Context context, String tag) {
        this.list = trendingDialogArrayList;
        this.context = context;
        this.tag = tag;
        progress = new CircularProgressDrawable(context);
        progress.setStrokeWidth(6f);
        progress.setCenterRadius(30f);
        progress.setColorSchemeColors(ContextCompat.getColor(context, R.color.black));
        progress.start();
    }

    /**
     * These three helpers call contentClickListener directly, so setContentClickListener has to
     * run before any card button is tapped.
     */
    private void clickListListener(int contentId, String content, String title) {
        contentClickListener.onListItemClick(contentId, content, title);
    }

    private void clickUrlListener(String url) {
        contentClickListener.onUrlClick(url);
    }

    private void shareResourceListener(String resourceId, String resourceName, String resourceType, String activityName){
        contentClickListener.onShareResource(resourceId, resourceName, resourceType, activityName);
    }

    public void setContentClickListener(ResourceActionListener mContentClickListener){
        contentClickListener = mContentClickListener;
    }

    /**
     * Parses the HTML with Jsoup and returns the src attribute of the first img element in
     * document order; for example, "<p><img src='a.png'><img src='b.png'></p>" gives "a.png", and
     * an img without src gives an empty string.
     */
    public String getFirstImageURL(String html){
        org.jsoup.nodes.Document doc = Jsoup.parse(html);
        org.jsoup.nodes.Element img = doc.select("img").first();
        String url = img.attr("src");
        return url;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public MoreContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View currentAffairsCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_cardview, parent, false);
        return new MoreContentViewHolder(currentAffairsCardView);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreContentViewHolder holder, int position) {
        ResourceItem contentModel = list.get(position);

        // Set again on every bind because holders are reused across items.
        holder.btnShowFullDetails.setClickable(true);
        // The date is shown only when present; otherwise the view is hidden.
        if (contentModel.getDateCreated() != null && !contentModel.getDateCreated().isEmpty()) {
            holder.tvCreateDate.setVisibility(View.VISIBLE);
            holder.tvCreateDate.setText(contentModel.getDateCreated());
        } else {
            holder.tvCreateDate.setVisibility(View.GONE);
        }

        // getShowAnswer is the per-item reveal flag set by the show-answer tap below; reading it
        // on bind keeps a revealed answer open when the row is recycled and bound again.
        if (contentModel.getShowAnswer()) {
            holder.btnShowAnswer.setVisibility(View.GONE);
            holder.parentAnswerView.setVisibility(View.VISIBLE);
            holder.btnAnswer.setText(contentModel.getAnswer());
        } else {
            holder.parentAnswerView.setVisibility(View.GONE);
        }

        // The reveal button is decided on its own: it appears only when an answer exists and has
        // not yet been revealed.
        if (contentModel.getAnswer() != null && !contentModel.getAnswer().isEmpty()) {
            if (!contentModel.getShowAnswer()) {
                holder.btnShowAnswer.setVisibility(View.VISIBLE);
            } else {
                holder.btnShowAnswer.setVisibility(View.GONE);
            }
        } else {
            holder.btnShowAnswer.setVisibility(View.GONE);
        }

        // With no description, this button is hidden.
        if (contentModel.getDescription() != null && !contentModel.getDescription().isEmpty()) {
            // For these two tags the description is already shown in full, so the full-details
            // button stays hidden even when a description exists.
            if (tag.equalsIgnoreCase("humour") || tag.equalsIgnoreCase("puzzles")) {
                holder.btnShowFullDetails.setVisibility(View.GONE);
            } else {
                holder.btnShowFullDetails.setVisibility(View.VISIBLE);
            }
        } else {
            holder.btnShowFullDetails.setVisibility(View.GONE);
        }

        if (contentModel.getReferenceLink() != null && !contentModel.getReferenceLink().isEmpty()) {
            holder.btnWebLink.setVisibility(View.VISIBLE);
        } else {
            holder.btnWebLink.setVisibility(View.GONE);
        }

        if (contentModel.getVideoLink() != null && !contentModel.getVideoLink().isEmpty()) {
            holder.wsPlayVideo.setVisibility(View.VISIBLE);
        } else {
            holder.wsPlayVideo.setVisibility(View.GONE);
        }

        // getImageUrl is dereferenced without a null check, unlike the fields above.
        if (!contentModel.getImageUrl().isEmpty()) {
            holder.ivContentPreview.setVisibility(View.VISIBLE);
            // Uses the adapter's context; the shared progress drawable shows while loading and
            // stays in place if the load fails.
            Glide.with(context)
                    .load(contentModel.getImageUrl())
                    .placeholder(progress)
                    .error(progress)
                    .into(holder.ivContentPreview);
        } else {
            holder.ivContentPreview.setVisibility(View.GONE);
        }

        if (contentModel.getDescription() != null && !contentModel.getDescription().isEmpty()) {
            holder.tvTitleDec.setVisibility(View.VISIBLE);
            // Sizes are in scaled pixels; a 1000-line limit lets humour and puzzle text show in
            // full, while other tags clamp it to a four-line gray preview.
            if (tag.equalsIgnoreCase("humour") || tag.equalsIgnoreCase("puzzles")) {
                holder.tvTitleDec.setTextSize(16);
                holder.tvTitleDec.setMaxLines(1000);
                holder.tvTitleDec.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                holder.tvTitleDec.setTextSize(13);
                holder.tvTitleDec.setMaxLines(4);
                holder.tvTitleDec.setTextColor(context.getResources().getColor(R.color.app_gray));
            }
            holder.tvTitleDec.setText(contentModel.getDescription());
            // A description equal to "hide" in any case hides the description view after its text
            // is set; the full-details button above depends only on emptiness and the tag, so it
            // can still show.
            if (contentModel.getDescription().equalsIgnoreCase("hide")) {
                holder.tvTitleDec.setVisibility(View.GONE);
            }
        } else {
            holder.tvTitleDec.setVisibility(View.GONE);
        }

        if (contentModel.getTitle() != null && !contentModel.getTitle().isEmpty()) {
            if (tag.equalsIgnoreCase("humour") || tag.equalsIgnoreCase("puzzles")) {
                holder.tvTitle.setVisibility(View.GONE);
            } else {
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(contentModel.getTitle());
            }

        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so each closure refers to the current
        // contentModel, not an item the holder showed earlier.
        holder.btnShowFullDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListListener(contentModel.getId(), contentModel.getDescription(), contentModel.getTitle());
            }
        });
        holder.wsPlayVideo.setOnClickListener(view -> {
            clickUrlListener(contentModel.getVideoLink());
        });

        holder.btnWebLink.setOnClickListener(view -> {
            clickUrlListener(contentModel.getReferenceLink());
        });

        // Reveals the answer in place and records it with setShowAnswer(true), so onBindViewHolder
        // restores the revealed state when the row is bound again.
        holder.btnShowAnswer.setOnClickListener(view -> {
            holder.btnShowAnswer.setVisibility(View.GONE);
            holder.parentAnswerView.setVisibility(View.VISIBLE);
            contentModel.setShowAnswer(true);
            holder.btnAnswer.setText(contentModel.getAnswer());

        });
        holder.btnShareKaro.setOnClickListener(view -> {
            // The numeric id becomes a String by concatenation, and the fixed activity name
            // "MoreContentActivity" is passed along.
            shareResourceListener(contentModel.getId() + "", contentModel.getTitle(), contentModel.getResourceType(), "MoreContentActivity");
        });

    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets visibility,
     * text and listeners.
     */
    public static class MoreContentViewHolder extends RecyclerView.ViewHolder {
        private final WSTextView tvTitle;
        private final TextView tvTitleDec;
        private final ImageView ivContentPreview;
        private final WSButton btnShowFullDetails;
        private final ImageView btnShareKaro;
        private final WSTextView btnShowAnswer;
        private final WSButton wsPlayVideo;
        private final WSButton btnWebLink;
        private final TextView btnAnswer;
        private final WSTextView tvCreateDate;
        private final LinearLayout parentAnswerView;


        public MoreContentViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_content_title);
            tvTitleDec = itemView.findViewById(R.id.tv_title_dec);
            btnShowAnswer = itemView.findViewById(R.id.btn_show_Answer);
            wsPlayVideo = itemView.findViewById(R.id.btn_play_video);
            ivContentPreview = itemView.findViewById(R.id.iv_content_preview);
            btnWebLink = itemView.findViewById(R.id.btn_web_link);
            btnShowFullDetails = itemView.findViewById(R.id.btn_show_full_detail);
            btnShareKaro = itemView.findViewById(R.id.share_karo);
            tvCreateDate = itemView.findViewById(R.id.tv_content_create_date);
            btnAnswer = itemView.findViewById(R.id.Answer_text);
            parentAnswerView = itemView.findViewById(R.id.Answer_text_parent);
        }
    }
}
