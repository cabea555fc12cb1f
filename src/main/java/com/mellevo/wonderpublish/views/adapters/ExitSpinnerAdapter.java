/*
 * Shows a list of labels with matching icons in a Spinner, using one custom row layout for both
 * the closed spinner and its dropdown, with every label set in the Montserrat font from the app
 * assets. Labels and icons are matched by position, so iconList needs at least as many entries as
 * the label list.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevo.wonderpublish.R;

import java.util.ArrayList;
import java.util.List;

public class ExitSpinnerAdapter extends ArrayAdapter<String> {
    private final Context mContext;
    private List<String> dataList = new ArrayList<>();
    private ArrayList<Integer> iconList = new ArrayList<Integer>();
    /**
     * Field initialisers run after the super constructor call, so getContext already returns the
     * context passed in when the font is loaded.
     */
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");

    public ExitSpinnerAdapter(Context context, int textViewResourceId, List<String> objects, ArrayList<Integer> iconList) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.dataList = objects;
        this.iconList = iconList;

    }

    /**
     * A new row is inflated on every call and convertView is not reused; a label equal to
     * "member", in any letter case, hides its icon.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_spinner_group, parent, false);
        TextView textView = view.findViewById(R.id.spinner_item_title);
        ImageView imageView = view.findViewById(R.id.spinner_item_icon);
        textView.setTypeface(font);
        textView.setText(dataList.get(position));
        imageView.setImageResource(iconList.get(position));
        if(!dataList.get(position).equalsIgnoreCase("member")){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconList.get(position));
        } else{
            imageView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
