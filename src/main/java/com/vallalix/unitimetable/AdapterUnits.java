package com.vallalix.unitimetable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The units grouped by semester, in the order they come. Each unit has a theory box and, where the
 * unit has a lab, a lab box; a tick is written to the units table at once.
 */
public class AdapterUnits extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<String> mSemesters = new ArrayList<>();
    private ArrayList<ArrayList<Unit>> mUnits = new ArrayList<>();

    public AdapterUnits(Context context, ArrayList<Unit> units) {
        mContext = context;
        for (Unit unit : units) {
            int group = mSemesters.indexOf(unit.getSemester());
            if (group < 0) {
                mSemesters.add(unit.getSemester());
                mUnits.add(new ArrayList<Unit>());
                group = mSemesters.size() - 1;
            }
            mUnits.get(group).add(unit);
        }
    }

    /**
     * Reads the flags back from the table before the redraw, so the boxes show what it holds.
     */
    @Override
    public void notifyDataSetChanged() {
        try {
            DBHelperUnits dbHelper = new DBHelperUnits(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            for (ArrayList<Unit> group : mUnits) {
                for (Unit unit : group) {
                    Cursor cur = db.rawQuery("SELECT selected_theory, selected_lab FROM units WHERE code=?", new String[]{unit.getCode()});
                    if (cur.moveToFirst()) {
                        unit.setSTheory(cur.getString(0));
                        unit.setSLab(cur.getString(1));
                    }
                    cur.close();
                }
            }
            dbHelper.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.notifyDataSetChanged();
    }

    private void save(Unit unit, String column, boolean checked) {
        try {
            DBHelperUnits dbHelper = new DBHelperUnits(mContext);
            ContentValues values = new ContentValues();
            values.put(column, checked ? "1" : "0");
            dbHelper.getWritableDatabase().update("units", values, "code=?", new String[]{unit.getCode()});
            dbHelper.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getGroupCount() {
        return mSemesters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mUnits.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mSemesters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mUnits.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.article_list_item_layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.articleHeaderTextView)).setText("Εξάμηνο " + mSemesters.get(groupPosition));
        ImageView indicator = convertView.findViewById(R.id.explist_indicator);
        indicator.getDrawable().setState(isExpanded ? new int[]{android.R.attr.state_expanded} : new int[]{});
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.units_child_item, parent, false);
        }
        final Unit unit = mUnits.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.textName)).setText(unit.getName());

        final CheckBox theory = convertView.findViewById(R.id.checkTheory);
        theory.setChecked("1".equals(unit.getSTheory()));
        theory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unit.setSTheory(theory.isChecked() ? "1" : "0");
                save(unit, "selected_theory", theory.isChecked());
            }
        });

        final CheckBox lab = convertView.findViewById(R.id.checkLab);
        lab.setVisibility("1".equals(unit.getLab()) ? View.VISIBLE : View.GONE);
        lab.setChecked("1".equals(unit.getSLab()));
        lab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unit.setSLab(lab.isChecked() ? "1" : "0");
                save(unit, "selected_lab", lab.isChecked());
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
