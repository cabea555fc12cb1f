/*
 * Tree-node view holder that draws each syllabus, grade or subject entry. createNodeView inflates
 * layout_place_node for a node. It indents the name with more leading spaces for each deeper
 * level, gives each type its own background colour, and hides the image of nodes without children.
 * PlaceItem is the node value: its name is shown, and Categories' click listener reads it back
 * together with its type.
 */
package com.mellevo.wonderpublish.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.unnamed.b.atv.model.TreeNode;

import com.mellevo.wonderpublish.R;

public class PlaceHolderHolder extends TreeNode.BaseNodeViewHolder<PlaceHolderHolder.PlaceItem> {


    public PlaceHolderHolder(Context context) {
        super(context);
    }


    @Override
    public View createNodeView(TreeNode node, PlaceItem value) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_place_node, null, false);

        TextView place_name = convertView.findViewById(R.id.place_name);

        String name;
        if (value.type == "Syllabus") {
            name = "    " + value.name;
            place_name.setBackgroundColor(Color.WHITE);
        } else if (value.type == "Grade") {
            name = "           " + value.name;
            place_name.setBackgroundColor(ContextCompat.getColor(context, R.color.category));
        } else if (value.type == "Subject") {
            name = "                " + value.name;
            place_name.setBackgroundColor(ContextCompat.getColor(context, R.color.category2));
        } else {
            // Any other type is shown without indent, on the layout's own background.
            name = value.name;
        }
        place_name.setText(name);
        ImageView imageView = convertView.findViewById(R.id.imageview);
        // A node without children hides its image; INVISIBLE keeps the image's space, so names at
        // one level stay aligned.
        if (node.getChildren().size() == 0) {
            imageView.setVisibility(View.INVISIBLE);
        }
        return convertView;

    }

    @Override
    public void toggle(boolean active) {

    }

    public static class PlaceItem {

        public String name;
        public String type;
        public PlaceItem(String name, String type) {
            this.name = name;
            this.type = type;
        }

    }
}
