/*
 * Marker view for a highlighted chart entry: the constructor inflates the given layout and finds a
 * text view and a container by id, and each refresh writes the entry's y value into the text view
 * and shows the container, or hides the container when y is exactly zero.
 */
package com.mellevo.wonderpublish.views.Custom;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.mellevo.wonderpublish.R;

/**
 * Custom implementation of the MarkerView.
 */
public class CustomMarkerView extends MarkerView {

    private final TextView tvContent;
    private final Context context;
    private final RelativeLayout layout;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        tvContent = (TextView) findViewById(R.id.tvContent);
        layout = (RelativeLayout) findViewById(R.id.layout);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        try {
            // Exact float comparison: only a y of 0 hides the marker, while 0.5 is shown as the
            // text "0.5".
            if(e.getY() != 0f) {
                layout.setVisibility(View.VISIBLE);
                tvContent.setText("" + e.getY() );
            }else{
                layout.setVisibility(View.GONE);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }



}
