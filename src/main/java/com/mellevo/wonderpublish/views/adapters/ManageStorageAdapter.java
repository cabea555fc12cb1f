/*
 * Shows stored books in a RecyclerView with a title, a size label and a cover, plus an optional
 * selection checkbox with a dimming overlay. The constructor takes the shared book list, the
 * context and the starting selection mode. enableSelection changes that mode and rebinds every
 * row, and onBindViewHolder reads the flag for each row. Covers load through Glide from a URL
 * built from the book's display image and ID.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBook;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mellevo.wonderpublish.R;

import java.text.DecimalFormat;
import java.util.List;

public class ManageStorageAdapter extends RecyclerView.Adapter<ManageStorageAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never reached with
     * a null list.
     */
    private final List<WonderBook> bookList;
    private boolean isSelectionEnabled;
    private final Context mContext;
    public ManageStorageAdapter(List<WonderBook> bookList, Context context, boolean selection){
        this.bookList = bookList;
        this.mContext = context;
        this.isSelectionEnabled = selection;
    }
    /**
     * Every visible row must redraw its checkbox and overlay, so one full data-set change is
     * signalled instead of per-item updates.
     */
    public void enableSelection(boolean selection){
        this.isSelectionEnabled = selection;
        notifyDataSetChanged();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView bookTitleTxt;
        ImageView bookImgView;
        FrameLayout bookSelectionLayout;
        FrameLayout selectionLayerLayout;
        CheckBox bookCheckBox;
        TextView bookSizeTxt;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.bookTitleTxt = itemView.findViewById(R.id.bookTitleTxt);
            this.bookImgView = itemView.findViewById(R.id.bookImgView);
            this.bookSelectionLayout = itemView.findViewById(R.id.bookSelectionLayout);
            this.selectionLayerLayout = itemView.findViewById(R.id.selectionLayerLayout);
            this.bookCheckBox = itemView.findViewById(R.id.bookCheckBox);
            this.bookSizeTxt = itemView.findViewById(R.id.bookSizeTxt);
        }
    }

    /**
     * Parses value as a byte count and picks the largest unit it strictly exceeds, formatted to at
     * most two decimals: "1536" gives "1.5 KB", "3145728" gives "3 MB", and exactly "1024" stays
     * "1024 B" because the comparisons are strict. A non-numeric string makes Double.valueOf throw
     * NumberFormatException.
     */
    public String fileSize(String value){
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        double b = Double.valueOf(value);
        if (b > 1024 * 1024){
            return decimalFormat.format(b/(1024*1024)) + " MB";
        }else if(b > 1024){
            return decimalFormat.format(b/(1024)) + " KB";
        }
        else return decimalFormat.format(b) + " B";
    }

    @Override
    public int getItemCount() {
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WonderBook wonderBook = bookList.get(position);

        if (isSelectionEnabled){
            holder.bookCheckBox.setVisibility(View.VISIBLE);
            // An alpha of 102 out of 255 shows the overlay foreground at about 40 percent opacity
            // while selecting.
            holder.selectionLayerLayout.getForeground().setAlpha(102);
        }else{
            holder.bookCheckBox.setVisibility(View.GONE);
            // Leaving selection mode clears any check, so re-enabling starts every row unchecked;
            // an alpha of 0 hides the overlay entirely.
            holder.bookCheckBox.setChecked(false);
            CompoundButtonCompat.setButtonTintList(holder.bookCheckBox, ContextCompat.getColorStateList(mContext, R.color.white));
            holder.selectionLayerLayout.getForeground().setAlpha(0);
        }

        holder.bookTitleTxt.setText(wonderBook.getTitle());
        // The size label is the book's getListPrice value, run through fileSize as a byte count.
        holder.bookSizeTxt.setText(fileSize(wonderBook.getListPrice()));
        String imageLink = ApiEndpoints.coverImageBaseUrl + "&fileName=" + bookList.get(position).getDisplayImage() + "&id=" + bookList.get(position).getID();

        // The request is tied to the image view's context, and DiskCacheStrategy.ALL caches both
        // source and transformed images; the placeholder also stands in when loading fails.
        Glide.with(holder.bookImgView.getContext())
                .load(imageLink)
                .placeholder(R.drawable.book_cover_placeholder)
                .error(R.drawable.book_cover_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.bookImgView);
    }

    @NonNull
    @Override
    public ManageStorageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.manage_storage_item_view, parent, false);
        return new ManageStorageAdapter.ViewHolder(view);
    }
}
