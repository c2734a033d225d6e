package com.vallalix.unitimetable;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One card per announcement (title and date). Tapping a card opens it in FragmentTitles.
 */
public class AnnouncementsRecyclerAdapter extends RecyclerView.Adapter<AnnouncementsRecyclerAdapter.AnnouncementViewHolder> {

    Context mContext;
    RecyclerView mRecyclerView;
    private ArrayList<String> mTitles;
    private ArrayList<String> mDates;
    private ArrayList<String> mContents;

    public AnnouncementsRecyclerAdapter(Context context, RecyclerView recyclerview, ArrayList<String> titles,
                                        ArrayList<String> dates, ArrayList<String> contents) {
        this.mContext = context;
        this.mRecyclerView = recyclerview;
        this.mTitles = titles;
        this.mDates = dates;
        this.mContents = contents;
    }

    @Override
    public int getItemCount() {
        return mTitles.size();
    }

    @Override
    public void onBindViewHolder(AnnouncementViewHolder holder, int i) {
        holder.vTitle.setText(mTitles.get(i));
        holder.vDate.setText(mDates.get(i));
    }

    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.anakoinwseis_card, viewGroup, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPosition = mRecyclerView.getChildLayoutPosition(v);
                Bundle bundle = new Bundle();
                bundle.putString("title", mTitles.get(itemPosition));
                bundle.putString("content", mContents.get(itemPosition));
                Fragment fragment = new FragmentTitles();
                fragment.setArguments(bundle);
                ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null).replace(R.id.container, fragment).commit();
            }
        });
        return new AnnouncementViewHolder(itemView);
    }

    public static class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        protected TextView vTitle;
        protected TextView vDate;

        public AnnouncementViewHolder(View v) {
            super(v);
            vTitle = v.findViewById(R.id.title);
            vDate = v.findViewById(R.id.date);
        }
    }
}
