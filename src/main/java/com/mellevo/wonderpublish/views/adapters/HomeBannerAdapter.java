/*
 * Shows banner images in a swipeable list. Each image is loaded with Glide from a URL built out of
 * the banner's id, its mobile image path and the session token. The banners and the fragment that
 * handles clicks arrive together through updateBanner. That call must come before the RecyclerView
 * asks for a count, because the list starts as null. A tap goes to the fragment as "GoToBook" when
 * the banner has a book id, otherwise as "GoToStore" when it has an action, and otherwise does
 * nothing.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.Banners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.WSDashboardFragmentNew;

import java.util.List;

public class HomeBannerAdapter extends RecyclerView.Adapter<HomeBannerAdapter.HomeSwipingHolder> {

    private final Context context;
    private List<Banners> bannersDataList;
    private WSDashboardFragmentNew wsDashboardFragmentNew;
    /**
     * Created from the current time on the first bind and reused as the Glide signature for every
     * banner. Later binds in this adapter share cache entries, while a new adapter instance gets a
     * new key and fetches the images again.
     */
    private ObjectKey userImageGlideKey;

    public HomeBannerAdapter(Context context){
        this.context = context;
    }

    static class HomeSwipingHolder extends RecyclerView.ViewHolder{
        private ImageView imageSlideView;

        public HomeSwipingHolder(View view) {
            super(view);

            imageSlideView = view.findViewById(R.id.imageSlide);
        }
    }

    @Override
    public HomeSwipingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeBannerAdapter.HomeSwipingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_item_container,parent,false));
    }

    @Override
    public void onBindViewHolder(HomeSwipingHolder holder, int position) {
        try {
            Banners banners = bannersDataList.get(position);
            if(userImageGlideKey == null) {
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());
            }
            // The query string combines the banner id, its mobile file name and the session token
            // passed as siteId.
            String imageUrl = ApiEndpoints.imageBaseUrl+"?id="+banners.getId()+"&fileName="+banners.getImagePathMobile()+"&siteId="+ Mellevo.getInstance().getSessionToken();
            // The placeholder shows until loading finishes; DiskCacheStrategy.ALL keeps both the
            // fetched and the transformed image on disk.
            Glide.with(context).load(imageUrl).placeholder(R.drawable.banner_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).signature(userImageGlideKey).into(holder.imageSlideView);
            holder.imageSlideView.setOnClickListener(view -> {
                // A non-empty book id takes priority over the action; a banner that has neither
                // ignores the tap.
                if(banners.getBookId() != null && !banners.getBookId().isEmpty()){
                    wsDashboardFragmentNew.bannerImageClicked(banners,"GoToBook");
                }
                else if(banners.getAction() != null && !banners.getAction().isEmpty()){
                    wsDashboardFragmentNew.bannerImageClicked(banners,"GoToStore");
                }
            });
        }
        catch (Exception e){
            // Exceptions during binding are printed and swallowed, leaving the recycled slide's
            // previous image in place.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return bannersDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to the default, so items have no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the default, so every slide uses the same view type and layout.
        return super.getItemViewType(position);
    }

    /**
     * Swaps the banner list and the click target together, then rebinds all slides; the list is
     * held by reference.
     */
    public void updateBanner(List<Banners> bannersDataList, WSDashboardFragmentNew wsDashboardFragmentNew){
        this.bannersDataList = bannersDataList;
        this.wsDashboardFragmentNew = wsDashboardFragmentNew;
        notifyDataSetChanged();
    }
}
