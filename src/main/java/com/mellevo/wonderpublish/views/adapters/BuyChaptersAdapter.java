/*
 * Lists a book's chapters as checkbox rows for choosing which ones to buy. Rows whose chapter id
 * is in purchasedIndex are shown checked and disabled. Other rows reflect the shared static
 * selectedItems list, which this adapter only reads and resets.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderSectionItem;
import com.mellevo.wonderpublish.R;

import java.util.ArrayList;
import java.util.List;

public class BuyChaptersAdapter extends RecyclerView.Adapter<BuyChaptersAdapter.ViewHolder> {
    private static final String TAG = "TestGenBooksAdapter";
    private final Context mContext;
    private final List<String> purchasedIndex;
    private final List<WonderSectionItem> mChaptersList;
    /**
     * Static, so all instances share one list, and each new adapter replaces it with an empty
     * list. Entries are row positions as strings (row 3 is "3"), not chapter ids.
     */
    public static List<String> selectedItems;

    public BuyChaptersAdapter(Context context, List<WonderSectionItem> chapterslist, List<String> purchasedIndex) {
        this.mContext = context;
        this.purchasedIndex = purchasedIndex;
        this.mChaptersList = chapterslist;
        selectedItems = new ArrayList<>();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTestBookName;
        public RadioButton mTestBookRadioButton;
        public CheckBox mTestBookCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            mTestBookName = (TextView) itemView.findViewById(R.id.booknametext);
            mTestBookCheckBox = (CheckBox) itemView.findViewById(R.id.bookselectcheckbox);
            mTestBookRadioButton = (RadioButton) itemView.findViewById(R.id.bookselectradiobutton);
        }
    }

    @Override
    public int getItemCount() {
        return mChaptersList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        WonderSectionItem chapters = mChaptersList.get(i);

        // The purchased check compares chapter ids, but the selection check below compares
        // positions. Both kinds are held as strings.
        if (!purchasedIndex.contains(chapters.getId())) {
            // While no row is selected, non-purchased rows keep whatever typeface and check state
            // their holder already had.
            if (selectedItems != null && selectedItems.size() > 0) {
                if (selectedItems.contains(String.valueOf(i))) {
                    Typeface face = Typeface.createFromAsset(mContext.getAssets(),
                            "fonts/Rubik-Medium.ttf");
                    viewHolder.mTestBookName.setTypeface(face);
                    viewHolder.mTestBookCheckBox.setChecked(true);
                    // Checked rows are kept out of recycling so their holder is not reused for
                    // another position. Unchecked rows are made recyclable again.
                    viewHolder.setIsRecyclable(false);
                } else {
                    Typeface face = Typeface.createFromAsset(mContext.getAssets(),
                            "fonts/Rubik-Regular.ttf");
                    viewHolder.mTestBookName.setTypeface(face);
                    viewHolder.mTestBookCheckBox.setChecked(false);
                    viewHolder.setIsRecyclable(true);
                }
            }
        } else {
            viewHolder.mTestBookName.setTextColor(Color.parseColor("#DE444444"));
            viewHolder.mTestBookCheckBox.setChecked(true);
            viewHolder.mTestBookCheckBox.setEnabled(false);
        }

        // The shared item layout has both a radio button and a checkbox; this adapter always shows
        // only the checkbox.
        viewHolder.mTestBookRadioButton.setVisibility(View.GONE);
        viewHolder.mTestBookCheckBox.setVisibility(View.VISIBLE);

        viewHolder.mTestBookName.setText(chapters.getName());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.test_gen_books_list_item, viewGroup, false);
        return new BuyChaptersAdapter.ViewHolder(v);
    }


}
