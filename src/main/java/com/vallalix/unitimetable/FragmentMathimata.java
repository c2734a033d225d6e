/*
 * Loads the student's results page over HTTPS on a background task, parses its HTML into Lesson
 * objects with nested regular expressions, and shows them in a list the user can search, sort and
 * filter. A refresh starts stud_CResults, either from the swipe gesture or automatically once the
 * view is attached. Its onPostExecute replaces listOfLessons, sorts it by SortBy and sets a new
 * adapter. The search watcher builds searchResults from listOfLessons. The menu handler re-sorts
 * whichever of the two lists matches the search box and applies the monoPerasmena filter. Both act
 * on an empty list until the first load finishes.
 */
package com.vallalix.unitimetable;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class FragmentMathimata extends Fragment {


    /**
     * Copied once, when the fragment object is constructed, so a later change to
     * MainActivity.sessionID is not seen by this instance.
     */
    String sessionID = MainActivity.sessionID;
    /**
     * Base address; doInBackground appends the page name to it.
     */
    String link = "https://e-secretariat.university.example/unistudent/";
    ListView LessonListView;
    LessonsListAdapter LessonsListAdapter;
    SwipeRefreshLayout swipeLayout;
    /**
     * Every lesson parsed from the last load. onPostExecute replaces the whole list each time.
     */
    List<Lesson> listOfLessons = new ArrayList<Lesson>();
    EditText et_search;
    /**
     * Lessons matching the current search text, kept apart from listOfLessons so the full list
     * survives a search.
     */
    List<Lesson> searchResults = new ArrayList<Lesson>();
    /**
     * Key passed to SortLessons: "semester", "name" or "bathmos_telikos"; any other value sorts
     * like "semester".
     */
    String SortBy = "semester";
    String SearchTerm = "";
    ScrollView scrollView;
    /**
     * When true, monoPerasmena(...) keeps only lessons whose bathmos_telikos is 5.0 or more.
     */
    Boolean monoPerasmena = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Μαθήματα</font>"));

        //active menu
        setHasOptionsMenu(true);
        if (getActivity() == null) Toast.makeText(getActivity(),"GetActivity is null", Toast.LENGTH_SHORT).show();

        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.fragment_mathimata, container, false);



        et_search = rl.findViewById(R.id.et_search);
        LessonListView = rl.findViewById(R.id.LessonListView);
        swipeLayout = rl.findViewById(R.id.swipe_container);
        scrollView = rl.findViewById(R.id.scrollView);

        //Listeners
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new stud_CResults().execute();
            }
        });

        // Posting delays the first load until the view is attached, so it starts without a gesture
        // and the spinner shows while it runs.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                new stud_CResults().execute();
                swipeLayout.setRefreshing(true);

            }
        });
        // Swipe-to-refresh is allowed only while the scroll view sits at the top, so a downward
        // drag in scrolled content scrolls instead of reloading.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();

                if (scrollY == 0)
                    swipeLayout.setEnabled(true);
                else
                    swipeLayout.setEnabled(false);

            }
        });
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                SearchTerm = s.toString();
                // A new list each time, since the adapter on screen may hold the previous one.
                searchResults = new ArrayList<Lesson>();
                // Case-insensitive substring match on name, type, code or semester as text. For
                // example "3" matches semester 3 and any code containing 3, and an empty term
                // matches every lesson.
                for (int i = 0; i < listOfLessons.size(); i++) {
                    if (listOfLessons.get(i).name.toLowerCase().contains(SearchTerm.toLowerCase())
                            || listOfLessons.get(i).type.toLowerCase().contains(SearchTerm.toLowerCase())
                            || listOfLessons.get(i).code.toLowerCase().contains(SearchTerm.toLowerCase())
                            || listOfLessons.get(i).semester.toString().toLowerCase().contains(SearchTerm.toLowerCase()))
                        searchResults.add(listOfLessons.get(i));
                }
                // Sorting with the current key keeps search results in the order chosen from the
                // menu.
                Collections.sort(searchResults, new SortLessons(SortBy));
                // With the filter on, the shown list is a new filtered one and searchResults keeps
                // every match, for when the filter is turned off; with it off, it is searchResults.
                List<Lesson> shown = monoPerasmena(searchResults);

                // When nothing matches, the adapter is left as it was, so the previous list stays
                // on screen rather than an empty one.
                if (shown.size() > 0) {
                    LessonsListAdapter = new LessonsListAdapter(getActivity(), R.layout.lesson, shown);
                    LessonListView.setAdapter(LessonsListAdapter);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        return rl;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Checks items by position, so this relies on the menu order: 0 for semester, 1 for name,
        // 2 for bathmos_telikos.
        switch (SortBy) {
            case "name":    menu.getItem(1).setChecked(true);
                            break;
            case "bathmos_telikos":    menu.getItem(2).setChecked(true);
                break;
            case "semester":
            default: menu.getItem(0).setChecked(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_name_ASC:
                SortBy = "name";
                break;
            case R.id.menu_vathmo_DESC:
                SortBy = "bathmos_telikos";
                break;

            // The filter item is toggled by hand and leaves SortBy unchanged.
            case R.id.menu_perasmena:
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                monoPerasmena = item.isChecked();
                break;
            // Any other item id, including the semester entry, falls back to sorting by semester.
            default:
                SortBy = "semester";
                break;
        }

        List<Lesson> AdapterData;
        // The sort is done in place, so the stored list keeps the new order for later searches.
        if (et_search.length() > 0) AdapterData = searchResults;
        else AdapterData = listOfLessons;

        Collections.sort(AdapterData, new SortLessons(SortBy));
        // The filter runs after sorting, so a filtered list is already in order.
        AdapterData = monoPerasmena(AdapterData);
        LessonsListAdapter = new LessonsListAdapter(getActivity(), R.layout.lesson, AdapterData);
        LessonListView.setAdapter(LessonsListAdapter);
        return true;
    }

    public List<Lesson> HtmlToLessons(String html_document) {

        List<Lesson> returnList = new ArrayList<>();
        // Counts group-header blocks from 1 upward. Each lesson row gets its block's number as the
        // first Lesson argument.
        Integer s = 0;

        // doInBackground joins lines without separators, so the page is one line and ".+?" can
        // span a whole block even though DOTALL is not set.
        Pattern TAG_REGEX = Pattern.compile("<tr><td colspan=\"10\" class=\"groupHeader\">(.+?)<span class=\"error\">");
        Matcher matcher = TAG_REGEX.matcher(html_document);
        while (matcher.find()) {
            s += 1;
            Pattern TAG_REGEX2 = Pattern.compile("bgcolor=\"#fafafa\"(.+?)</tr>");
            Matcher matcher2 = TAG_REGEX2.matcher(matcher.group(1));
            while (matcher2.find()) {
                List<String> tmp = new ArrayList<String>();
                tmp.add(s.toString());

                Pattern TAG_REGEX3 = Pattern.compile(">(.+?)</");
                Matcher matcher3 = TAG_REGEX3.matcher(matcher2.group(1));
                // Captures the text from each '>' to the next '</'. A cell with nested tags leaves
                // markup in the capture, which the next line strips.
                while (matcher3.find()) {
                    // Collapses whitespace and strips inner tags; Html.fromHtml then decodes
                    // entities such as &amp;.
                    String item = matcher3.group(1).replaceAll("\\s+", " ").replaceAll("<[^>]*>", "").trim();
                    item = Html.fromHtml(item).toString();
                    // Blank cells are skipped, so positions in tmp count only non-empty cells, and
                    // index 0 is always the block number.
                    if (item.length() > 0) tmp.add(item);
                }

                // A third value containing "%" marks a grade-component row; other rows start a new
                // lesson.
                if (!tmp.get(2).contains("%")) {

                    // Splits "(code) name" at ')': "(ABC1) Algebra" gives "ABC1" after removing
                    // '(' and "Algebra" after trimming. A name with its own ')' keeps only the
                    // part before it.
                    String[] code_name = tmp.get(1).split("\\)");
                    Float bathmos_telikos = null;
                    try {
                        // Commas become points, so "7,5" parses to 7.5. A non-numeric cell leaves
                        // the grade null.
                        bathmos_telikos = Float.parseFloat(tmp.get(6).replace(",", "."));
                    } catch (NumberFormatException e) {
                    }

                    Lesson tmpLesson = new Lesson(s, code_name[0].replace("(", ""), code_name[1].trim(), tmp.get(2),
                            Integer.parseInt(tmp.get(3)), Integer.parseInt(tmp.get(4)), Integer.parseInt(tmp.get(5)),
                            bathmos_telikos, tmp.get(7));
                    returnList.add(tmpLesson);
                } else {
                    Float bathmos_theorias_ergastiriou = null;
                    try {
                        bathmos_theorias_ergastiriou = Float.parseFloat(tmp.get(5).replace(",", "."));
                    } catch (NumberFormatException e) {
                    }

                    // Component rows always update the last lesson added, so they must follow
                    // their lesson row. A code part containing "Θ" sets setBathmos_theorias;
                    // anything else sets setBathmos_ergastiriou.
                    if ((tmp.get(1).split("\\)")[0].contains("Θ"))) {
                        returnList.get(returnList.size() - 1).setBathmos_theorias(bathmos_theorias_ergastiriou);
                    } else returnList.get(returnList.size() - 1).setBathmos_ergastiriou(bathmos_theorias_ergastiriou);
                }

            }
        }
        return returnList;
    }

    //Asynchronous method for lessons
    private class stud_CResults extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(link + "stud_CResults.asp");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                // The session travels only in the cookie header; the POST sends no body.
                conn.setRequestProperty("Cookie", "login=True; " + sessionID);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();

                InputStream is = conn.getInputStream(); // Get the stream

                // Decoded as windows-1253. Line breaks are dropped by readLine and not re-added.
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "windows-1253"));
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();
                return response.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // This text has no group header, so HtmlToLessons returns an empty list and the
                // screen shows no lessons.
                return "tipota";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The user has left the screen while the page loaded: there is nothing to show it on.
            if (getActivity() == null) return;

            swipeLayout.setRefreshing(false);
            // Clearing the box fires afterTextChanged on the old list first; the adapter set below
            // then replaces what it showed.
            et_search.setText("");
            listOfLessons = HtmlToLessons(result);
            Collections.sort(listOfLessons, new SortLessons(SortBy));

            LessonsListAdapter = new LessonsListAdapter(getActivity(), R.layout.lesson, listOfLessons);
            LessonListView.setAdapter(LessonsListAdapter);

        }
    }

    /**
     * Orders lessons by the key given at construction; the same keys as SortBy.
     */
    class SortLessons implements Comparator<Lesson> {
        String how;

        public SortLessons(String how) {
            this.how = how;
        }

        @Override
        public int compare(Lesson o1, Lesson o2) {
            switch (how) {
                case "name":
                    return o1.name.compareTo(o2.name);
                case "bathmos_telikos":
                    // Null grades go last. The rest are descending, so 9.0 comes before 6.5.
                    if (o1.bathmos_telikos == null && o2.bathmos_telikos != null) return 1;
                    else if (o1.bathmos_telikos != null && o2.bathmos_telikos == null) return -1;
                    else if (o1.bathmos_telikos == null && o2.bathmos_telikos == null) return 0;
                    else return o2.bathmos_telikos.compareTo(o1.bathmos_telikos);
                case "semester":
                default:
                    // Semester ascending. The name case above uses String.compareTo, which is
                    // case-sensitive by character code.
                    return o1.semester.compareTo(o2.semester);
            }
        }
    }

    /**
     * When the flag is off, the same list is returned without copying. When on, a new list holds
     * grades of 5.0 or more, so 5.0 is kept while 4.9 and null are dropped.
     */
    List<Lesson> monoPerasmena(List<Lesson> data) {
        List<Lesson> result;
        if (monoPerasmena) {
            result = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).bathmos_telikos != null && data.get(i).bathmos_telikos >= 5.0f) {
                    result.add(data.get(i));
                }
            }
        } else result = data;

        return result;
    }
}
