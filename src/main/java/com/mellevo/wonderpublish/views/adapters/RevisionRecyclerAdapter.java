/*
 * Lists revision sets by title, and each row reports taps back through the onItemClicked callback
 * with the row's position. A parallel boolean list marks shared sets, which hide the options and
 * delete controls; other sets show them only when the stored access token is not "nil". The share
 * control follows the static BookContentActivity.enableShareDeeplink flag, and each holder owns a
 * popup built from the edit menu whose choices are passed on with their menu item id.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;

import java.util.List;

public class RevisionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List<String> revisionList;
    private final onItemClicked listener;
    /**
     * Parallel to revisionList by position; true hides the options and delete controls.
     * setShareableList replaces it without triggering a rebind.
     */
    private List<Boolean> shareList;
    private final boolean isLoggedin;
    public RevisionRecyclerAdapter(Context context, List<String> revisionList,List<Boolean> shareList, onItemClicked listener){
        this.mContext = context;
        this.revisionList = revisionList;
        this.listener = listener;
        this.shareList =shareList;
        // Login state is read once here, with "nil" in any case meaning no session, so a later
        // login or logout is not reflected until a new adapter is built.
        isLoggedin = !WonderPrefs.getInstance(context).getAccessToken().equalsIgnoreCase("nil");
    }


    @Override
    public int getItemCount() {
        return revisionList== null? 0 : revisionList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        vh.revisionTitleTxt.setText(revisionList.get(position));
        if(shareList.get(position))
        {
        vh.optionsLayout.setVisibility(View.GONE);
        vh.shareView.setVisibility(View.GONE);
        vh.showdeleteview.setVisibility(View.GONE);
        }else
        {
            vh.showdeleteview.setVisibility(isLoggedin ? View.VISIBLE:View.GONE);
            // Options follow the delete control, so both appear only for logged-in users on sets
            // that are not shared.
            vh.optionsLayout.setVisibility(vh.showdeleteview.getVisibility());
            // Hidden in both branches, but the share-flag check below sets its final visibility.
            vh.shareView.setVisibility(View.GONE);
        }
        // Listeners capture the bound position and are replaced on every bind, so a recycled
        // holder reports the row it currently shows.
        vh.showdeleteview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClicked(position);
            }
        });
        vh.reviseBtnTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRevisionClicked(position);
            }
        });
        vh.popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                listener.onMenuItemClicked(menuItem.getItemId(), position);
                // Returning false tells PopupMenu the click was not consumed.
                return false;
            }
        });

        if( BookContentActivity.enableShareDeeplink)
        {
            vh.shareView.setVisibility(View.VISIBLE);
            vh.shareView.setOnClickListener(v-> {
                // Share reuses the menu callback with the showshareview view id, so the listener
                // handles it like a menu choice.
                listener.onMenuItemClicked(R.id.showshareview,position);
            });
        }else
        {
            vh.shareView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.revision_list_item_view, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView revisionTitleTxt;
        CardView revisionBtnCard;
        TextView creatorNameTxt;
        TextView reviseBtnTxt;
        PopupMenu popup;
        ImageView editImgView;
        TextView showdeleteview;
        TextView shareView;
        RelativeLayout optionsLayout;
        public ViewHolder(View view){
            super(view);
            revisionTitleTxt = view.findViewById(R.id.revisionTitleTxt);
            revisionBtnCard = view.findViewById(R.id.revisionBtnCard);
            creatorNameTxt = view.findViewById(R.id.creatorNameTxt);
            reviseBtnTxt = view.findViewById(R.id.reviseBtnTxt);
            editImgView = view.findViewById(R.id.editImgView);
            shareView = view.findViewById(R.id.showshareview);
            optionsLayout = view.findViewById(R.id.optionslayout);
            showdeleteview = view.findViewById(R.id.showdeleteview);


            // The popup is anchored to the edit icon and built once per holder; onBindViewHolder
            // only swaps its item listener.
            popup = new PopupMenu(mContext, editImgView);
            popup.inflate(R.menu.edit_menu);
            editImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.show();
                }
            });
        }
    }

    /**
     * Every position passed here is the adapter position captured when the row was bound.
     */
    public interface onItemClicked{
        void onRevisionClicked(int position);
        void onMenuItemClicked(int id, int position);
        void onDeleteClicked(int pos);
       
    }

    public void setShareableList(List<Boolean> shareList)
    {
        this.shareList=shareList;
    }
}
