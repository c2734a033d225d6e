/*
 * Shows one card per entry of the caller's title and image arrays and, when a card is tapped,
 * opens the matching address from the links field in a browser through an ACTION_VIEW intent.
 * onCreateViewHolder inflates the card and attaches the click listener, onBindViewHolder sets its
 * title and image, and the item count comes from the titles array alone.
 */
package com.vallalix.unitimetable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class LinksRecyclerAdapter extends RecyclerView.Adapter<LinksRecyclerAdapter.ContactViewHolder> {

    Context mContext;
    RecyclerView mRecyclerView;
    private String[] mTitles;
    private Integer[] mImages;
    String[] links = {"http://www.teikav.edu.gr/","http://iiwm.teikav.edu.gr/ii/",
            "http://career.teikav.edu.gr/","http://www.i2fest.gr/","http://www.opencourses.gr/"};

    /**
     * images must be at least as long as titles, and links must have an entry for each shown
     * position, since all three are indexed by the same position.
     */
    public LinksRecyclerAdapter(Context context, RecyclerView recyclerview, Integer[] images,String[] titles) {
        this.mContext = context;
        this.mRecyclerView=recyclerview;
        this.mImages=images;
        this.mTitles = titles;
    }

    @Override
    public int getItemCount() {
        return mTitles.length;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        contactViewHolder.vTitle.setText(mTitles[i]);
        contactViewHolder.vImage.setImageResource(mImages[i]);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.link_card, viewGroup, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is looked up at tap time from the RecyclerView given to the
                // constructor, so that must be the view this adapter is attached to.
                int itemPosition = mRecyclerView.getChildLayoutPosition(v);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(links[itemPosition]));
                mContext.startActivity(browserIntent);

            }
        });
        return new ContactViewHolder(itemView);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        protected TextView vTitle;
        protected ImageView vImage;

        public ContactViewHolder(View v) {
            super(v);
            vTitle = v.findViewById(R.id.title);
            vImage = v.findViewById(R.id.image);

        }
    }



}
