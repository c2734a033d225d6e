package com.vallalix.unitimetable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One announcement: the "title" and "content" arguments, content being the feed's HTML.
 */
public class FragmentTitles extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_titles, container, false);
        TextView title = rootView.findViewById(R.id.title);
        TextView content = rootView.findViewById(R.id.content);
        String text = getArguments().getString("content");
        title.setText(getArguments().getString("title"));
        content.setText(text == null ? "" : Html.fromHtml(text));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }
}
