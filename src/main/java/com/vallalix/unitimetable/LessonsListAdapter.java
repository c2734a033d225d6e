/*
 * Binds a list of Lesson objects to rows of a caller-given layout, one row per lesson. getView
 * inflates a row only when no recycled one is passed in, caches its six TextViews in a
 * LessonHolder stored as the row's tag, and then fills them from the lesson at that position.
 */
package com.vallalix.unitimetable;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class LessonsListAdapter extends ArrayAdapter<Lesson> {

    Context context;
    int layoutResourceId;
    List<Lesson> data;

    public LessonsListAdapter(Context context, int layoutResourceId, List<Lesson> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LessonHolder holder = null;

        if (row == null) {
            // The context is cast to Activity to get its inflater, so this adapter must be
            // constructed with an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new LessonHolder();
            holder.txtCode = row.findViewById(R.id.lesson_code);
            holder.txtSemester = row.findViewById(R.id.lesson_semester);
            holder.txtName = row.findViewById(R.id.lesson_name);
            holder.txtDetails = row.findViewById(R.id.lesson_details);
            holder.txtTelikosVathmos = row.findViewById(R.id.lesson_telikos_bathmos);
            holder.txtTheoriaErgastirioVathmos = row.findViewById(R.id.lesson_theoria_ergastirio_bathmos);
            row.setTag(holder);
        } else {
            holder = (LessonHolder) row.getTag();
        }

        Lesson lesson = data.get(position);
        holder.txtCode.setText(lesson.code);
        holder.txtSemester.setText("Εξάμηνο " + lesson.semester);
        holder.txtName.setText(lesson.name);
        if(lesson.bathmos_telikos!=null){
            // For example 7.456 formats as 7.46 and 8.0 as 8; the replace turns a dot separator
            // into a comma, giving 7,46.
            NumberFormat nf = new DecimalFormat("##.##");
            holder.txtTelikosVathmos.setText(nf.format(lesson.bathmos_telikos).replace(".",","));
        }
        else holder.txtTelikosVathmos.setText("-");
        holder.txtDetails.setText(lesson.type);

        // The text is cleared first because a recycled row still shows the previous lesson's
        // grades, and append would add to them.
        holder.txtTheoriaErgastirioVathmos.setText("");
        if(lesson.bathmos_theorias != null)
            holder.txtTheoriaErgastirioVathmos.append("Θ: " + lesson.bathmos_theorias);
        // The comma is added only when a theory grade precedes it, so the line reads "Θ: 7.5, E:
        // 6.0" or just "E: 6.0".
        if(lesson.bathmos_ergastiriou != null)
            holder.txtTheoriaErgastirioVathmos.append((lesson.bathmos_theorias != null ? ", " : "") + "E: " + lesson.bathmos_ergastiriou);

        return row;
    }

    static class LessonHolder {
        TextView txtCode;
        TextView txtSemester;
        TextView txtName;
        TextView txtDetails;
        TextView txtTelikosVathmos;
        TextView txtTheoriaErgastirioVathmos;
    }
}
