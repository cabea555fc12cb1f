/*
 * Binds a list of books to rows that show a title with a checkbox or a radio button, and
 * optionally a cover image. Selection state comes from the static selectedItems list of positions,
 * which every constructor replaces with a new empty list. onBindViewHolder reads that list to
 * check, enable and restyle selected rows. The isNewUi flag chooses between a cover-and-checkbox
 * layout and an older layout whose control depends on the screen mode string.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBook;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mellevo.wonderpublish.R;

import java.util.ArrayList;
import java.util.List;

public class TestGenBooksAdapter extends RecyclerView.Adapter<TestGenBooksAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTestBookName;
        public CheckBox mTestBookCheckBox;
        public RadioButton mTestBookRadioButton;
        public View container;
        public ImageView bookCover;

        public ViewHolder(View itemView) {
            super(itemView);

            mTestBookName = itemView.findViewById(R.id.booknametext);
            mTestBookCheckBox = itemView.findViewById(R.id.bookselectcheckbox);
            mTestBookRadioButton = itemView.findViewById(R.id.bookselectradiobutton);
            container = itemView.findViewById(R.id.container);
            bookCover = itemView.findViewById(R.id.bookCover);
        }
    }

    private static final String TAG = "TestGenBooksAdapter";
    private final Context mContext;
    private final List<WonderBook> mTestGenBooksList;
    private final String screenContext;
    private final boolean isNewUi;

    /**
     * Positions of the selected books. The list is static, so all instances share it, and creating
     * any adapter resets it to empty.
     */
    public static List<Integer> selectedItems;

    /**
     * Behaves like the four-argument constructor with isNewUi set to false.
     */
    public TestGenBooksAdapter(Context context, List<WonderBook> gamesList, String screenMode) {
        this.mContext = context;
        this.mTestGenBooksList = gamesList;
        this.screenContext = screenMode;
        selectedItems = new ArrayList<>();
        isNewUi = false;
    }

    public TestGenBooksAdapter(Context context, List<WonderBook> gamesList, String screenMode, boolean isNewUi) {
        this.mContext = context;
        this.mTestGenBooksList = gamesList;
        this.screenContext = screenMode;
        selectedItems = new ArrayList<>();
        this.isNewUi = isNewUi;
    }

    @Override
    public int getItemCount() {
        return mTestGenBooksList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each row starts disabled and is re-enabled below only when its position is selected.
        holder.container.setEnabled(false);
        // When the list is empty this block is skipped, so the checkbox state and typeface stay as
        // the reused view last had them.
        if (TestGenBooksAdapter.selectedItems != null && TestGenBooksAdapter.selectedItems.size() > 0) {
            if (TestGenBooksAdapter.selectedItems.contains(position)) {
                Typeface customFontBook =
                        Typeface.createFromAsset(mContext.getAssets(), "fonts/Rubik-Medium.ttf");
                holder.mTestBookName.setTypeface(customFontBook);
                holder.mTestBookCheckBox.setChecked(true);
                holder.container.setEnabled(true);
                // A selected row is kept out of recycling so its checked view is not handed to
                // another position. Unselected rows are released again.
                holder.setIsRecyclable(false);
            } else {
                Typeface customFontBook =
                        Typeface.createFromAsset(mContext.getAssets(), "fonts/Rubik-Regular.ttf");
                holder.mTestBookName.setTypeface(customFontBook);
                holder.mTestBookCheckBox.setChecked(false);
                holder.container.setEnabled(false);
                holder.setIsRecyclable(true);
            }
        }

        WonderBook gamesListItem = mTestGenBooksList.get(position);
        if (gamesListItem != null) {
            holder.mTestBookName.setText(gamesListItem.getTitle());
        }
        if (isNewUi) {
            // In the new layout the checkbox is shown only on rows the selection step just
            // checked. The Poppins font replaces the weight set above.
            holder.mTestBookCheckBox.setVisibility(holder.mTestBookCheckBox.isChecked() ? View.VISIBLE :View.GONE);
            Typeface customFontBook =
                    Typeface.createFromAsset(mContext.getAssets(), "fonts/Poppins-Regular.ttf");
            holder.mTestBookName.setTypeface(customFontBook);
            holder.bookCover.setVisibility(View.VISIBLE);
            if (gamesListItem != null) {
                // For display image "cover.jpg" and id 42 the URL is the base URL followed by
                // "&fileName=cover.jpg&id=42". The placeholder shows while loading and on failure.
                // DiskCacheStrategy.ALL keeps both the original download and the transformed image
                // on disk.
                String url = ApiEndpoints.coverImageBaseUrl + "&fileName=" +
                        gamesListItem.getDisplayImage() + "&id="+ gamesListItem.getID();
                Glide.with(holder.bookCover.getContext())
                        .load(url)
                        .placeholder(R.drawable.book_cover_placeholder)
                        .error(R.drawable.book_cover_placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.bookCover);
            }
        } else {
            // Both chapter modes, matched ignoring case, show the radio button and any other mode
            // shows the checkbox. A null mode leaves both visibilities as they were.
            if (screenContext != null) {
                if (screenContext.equalsIgnoreCase("single chapter")) {
                    holder.mTestBookRadioButton.setVisibility(View.VISIBLE);
                    holder.mTestBookCheckBox.setVisibility(View.GONE);
                } else if (screenContext.equalsIgnoreCase("multiple chapters")) {
                    holder.mTestBookRadioButton.setVisibility(View.VISIBLE);
                    holder.mTestBookCheckBox.setVisibility(View.GONE);
                } else{
                    holder.mTestBookCheckBox.setVisibility(View.VISIBLE);
                    holder.mTestBookRadioButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.test_gen_books_list_item, parent, false);
        return new ViewHolder(view);
    }
}
