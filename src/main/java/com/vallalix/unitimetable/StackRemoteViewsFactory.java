package com.vallalix.unitimetable;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

/**
 * Feeds the announcements widget with one item per row of the announcements table, each showing
 * title and date.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {


    private ArrayList<String> listItemList_title = new ArrayList<String>();
    private ArrayList<String> listItemList_date = new ArrayList<String>();
    private Context mContext;
    private int mAppWidgetId;
    private static final int mCount = 10;

    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {

        DBHelper mDbHelper = new DBHelper(mContext);

        // Both lists are cleared before loading so a repeated onCreate cannot duplicate entries.
        // They are filled together, so the same index always refers to the same row.
        listItemList_title.clear();
        listItemList_date.clear();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM announcements",null);
        if(cur!=null){
            if(cur.moveToFirst()){
                do { listItemList_title.add(cur.getString(cur.getColumnIndexOrThrow("title")));
                    listItemList_date.add(cur.getString(cur.getColumnIndexOrThrow("date")));
                } while (cur.moveToNext());
            }
            cur.close();
            mDbHelper.close();
        }
    }

    @Override
    public void onDestroy() {
        listItemList_title.clear();
        listItemList_date.clear();
    }

    @Override
    public int getCount() {
        // The date list always has the same length as the title list, since both are appended in
        // the same loop.
        return listItemList_title.size();
    }

    @Override
    public RemoteViews getViewAt( int position) {

        // Construct a remote views item based on the app widget item XML file,
        // and set the text based on the position.


        RemoteViews rv;
        if(listItemList_title.size()==0){
            rv = new RemoteViews(mContext.getPackageName(), R.layout.anakoinwseis_item_widget_empty);
        }
        else {
            rv = new RemoteViews(mContext.getPackageName(), R.layout.anakoinwseis_item_widget);
            rv.setTextViewText(R.id.title, listItemList_title.get(position));
            rv.setTextViewText(R.id.date, listItemList_date.get(position));

            // Next, set a fill-intent, which will be used to fill in the pending intent template
            // that is set on the collection view.
            Bundle extras = new Bundle();
            // The click carries only the list position, not the row's _id.
            extras.putInt("com.vallalix.unitimetable.EXTRA_ITEM", position);
            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            rv.setOnClickFillInIntent(R.id.widget_item_layout_parent, fillInIntent);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {

        // Returning null gives the default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids. They stay stable because the lists change only in onCreate and
        // onDestroy.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Nothing is reloaded here. The widget keeps the rows read in onCreate until the factory is
     * created again.
     */
    @Override
    public void onDataSetChanged() {
    }
}
