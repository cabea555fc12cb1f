/*
 * Shows a grid of shop books passed in as JSON through the launching intent, and routes a tap on a
 * book to the matching detail screen while logging an analytics event. onCreate calls init, which
 * sets the toolbar title and the grid, attaches a tap listener and then calls getAllData to parse
 * the JSON and attach the adapter. The tap listener reads bookList only when a tap happens, so it
 * sees the list that getAllData put in place.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.processing.WSResponseParser;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.adapters.ShopRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowSelectedItemActivity extends BaseActivity {

    private static final String TAG = "SelectedItemActivity";
    private RecyclerView itemRecyclerView;
    private List<WonderBook> bookList;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Parses the "itemjson" extra into a WonderBook list and binds it to the grid. On a
     * JSONException the error is only logged, so bookList stays the empty list set by init and no
     * adapter is attached.
     */
    private void getAllData(){
        String jsonString = getIntent().getStringExtra("itemjson");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            bookList = WSResponseParser.parseBookList(jsonObject);
            ShopRecyclerViewAdapter shopRecyclerViewAdapter = new ShopRecyclerViewAdapter(this,bookList);
            itemRecyclerView.setAdapter(shopRecyclerViewAdapter);
        } catch (JSONException e) {
            Log.e(TAG,e.getMessage());
        }

    }

    /**
     * Builds the screen and must run after super.onCreate so the views can be found.
     */
    private void init(){
        String itemName = getIntent().getStringExtra("itemName");
        // Title-cases each space-separated word, so "SCIENCE books" becomes "Science Books".
        String [] temp = itemName.split(" ");
        StringBuilder sb = new StringBuilder();
        for(String name : temp){
            if(name.isEmpty()) continue;
            sb.append(Character.toUpperCase(name.charAt(0))).append(name.substring(1).toLowerCase()).append(" ");
        }
        itemName = sb.toString().trim();
        Toolbar toolbar = findViewById(R.id.itemToolbar);
        // The toolbar is installed and titled only when no action bar exists yet. If one still
        // cannot be obtained after that, the rest of init is skipped.
        if(getSupportActionBar() == null){
            setSupportActionBar(toolbar);
            if(getSupportActionBar() == null){
                return;
            }
            getSupportActionBar().setTitle(itemName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        itemRecyclerView = findViewById(R.id.itemRecyclerView);
        // Uses three columns when the isTablet resource is true and two columns otherwise.
        if(getResources().getBoolean(R.bool.isTablet))
            itemRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        else
            itemRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        itemRecyclerView.addOnItemTouchListener(new BooksItemClickListener(this, new BooksItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A book whose type is not "print" opens ChaptersListActivity in shop view with
                // its details. A print book opens WSBookDetailsActivity, which receives only its
                // id.
                if(!bookList.get(position).getBookType().equalsIgnoreCase("print")){
                    Intent intent = new Intent(ShowSelectedItemActivity.this, NewChaptersListActivity.class);
                    WonderPublishApplication.isActive = true;
                    intent.putExtra("shop view", true);
                    intent.putExtra("book id", bookList.get(position).getID());
                    intent.putExtra("bookName", bookList.get(position).getTitle());
                    // An empty offer price, "null" or "0.0" marks the book as free. For example,
                    // "0.0" sends "free" with no price, while "49.0" sends "paid" with bookPrice
                    // "49.0".
                    if(bookList.get(position).getOfferPrice().isEmpty() || bookList.get(position).getOfferPrice().equalsIgnoreCase("null") || bookList.get(position).getOfferPrice().equalsIgnoreCase("0.0")){
                        intent.putExtra("bookValue", "free");
                    } else {
                        intent.putExtra("bookValue", "paid");
                        intent.putExtra("bookPrice", bookList.get(position).getOfferPrice());
                    }
                    intent.putExtra("bookAuthor", bookList.get(position).getAuthor());
                    intent.putExtra("bookCoverImage", bookList.get(position).getDisplayImage());
                    startActivity(intent);

                }
                else {
                    Intent intent = new Intent(ShowSelectedItemActivity.this, WSBookDetailsActivity.class);
                    intent.putExtra("bookId", bookList.get(position).getID());
                    startActivity(intent);
                }
                // Logging Firebase event for the viewed book
                Bundle bundle = new Bundle();
                // ITEM_ID holds the tapped grid position, not the book id. The book id and title
                // go into ITEM_NAME instead. The event is logged for both destinations.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(position));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "+bookList.get(position).getID()+" BookName: "+ bookList.get(position).getTitle());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "shop_item");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }
        }));
        // Starts with an empty list so that bookList is never null before getAllData replaces it.
        bookList = new ArrayList<>();
        getAllData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home-as-up arrow set in init acts like the back button.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns single taps on RecyclerView children into item clicks without consuming any touch
     * events.
     */
    public static class BooksItemClickListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        BooksItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector reports true only on a single tap-up, so drags and long presses never
            // trigger a click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp (MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent (RecyclerView recyclerView,
                                              MotionEvent motionEvent) {
            View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // A click needs a child under the touch point, a listener, and a completed single tap.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(motionEvent)
                    && recyclerView.getChildAdapterPosition(childView) != RecyclerView.NO_POSITION) {
                mListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            }
            // Always returning false leaves scrolling and the child views' own touch handling
            // untouched. For the same reason, onTouchEvent is never called and can stay empty.
            return false;
        }

        @Override
        public void onTouchEvent (RecyclerView recyclerView, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercepts) {
        }
    }

    @Override
    protected int getLayoutResource() {
        // Names the layout that must contain itemToolbar and itemRecyclerView for init's lookups.
        return R.layout.activity_show_selected_item;
    }
}
