/*
 * Lists dictionary entries from a local SQLite database and lets the user search them and pick
 * one. Each query goes through QueryTask, whose onPostExecute refills the parallel def lists with
 * fillDefinitions, rebuilds the adapter with setUpList and creates a fresh interstitial ad. A
 * one-character search runs a new prefix query, while longer text only scrolls within the rows
 * already loaded. Tapping a row builds a WordItem and hands it to the hosting activity, which must
 * implement MyNavigation.MyNavigationDef. The database opened by the first task stays open until
 * onDestroy.
 */
package com.talnotia.ckdictionary.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talnotia.ckdictionary.R;
import com.talnotia.ckdictionary.utils.DBReader;
import com.talnotia.ckdictionary.utils.MyNavigation;
import com.talnotia.ckdictionary.utils.WordItem;

import java.util.ArrayList;

public class FirstFragment extends Fragment {


    /**
     * Name handed to DBReader when the first QueryTask opens the database.
     */
    public static final String DB_NAME = "chinese.ttf";
    SQLiteDatabase database;
    ImageView ivClear;
    EditText etSearch;

    ListView listView;
    ArrayAdapter<String> adapter;

    private MyNavigation.MyNavigationDef myNavigationDef;
    /**
     * Counts row taps for the interstitial. Starting at 2, the first tap makes it 3 and the second
     * makes it 4, so the ad is shown on the second tap and then on every fourth tap after that (8,
     * 12, ...).
     */
    int adCount = 2;
    int cur_index = 0;

    // lists of definitions
    ArrayList<String> def1 = new ArrayList<String>();
    /**
     * def1 to def3 are parallel: index i in each belongs to the same row. def4 and def5 are
     * cleared with them but not filled by fillDefinitions.
     */
    ArrayList<String> def2 = new ArrayList<String>();
    ArrayList<String> def3 = new ArrayList<String>();
    ArrayList<String> def4 = new ArrayList<String>();
    ArrayList<String> def5 = new ArrayList<String>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    long first = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The cast fails at view creation if the host activity does not implement MyNavigationDef,
        // and the exception is rethrown with a message naming the activity.
        try {
            myNavigationDef = (MyNavigation.MyNavigationDef) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement onSomeEventListener");
        }
        View view = inflater.inflate(R.layout.first_fragment, container, false);
        etSearch = view.findViewById(R.id.etSearch);
        listView = view.findViewById(R.id.list_item);
        ivClear = view.findViewById(R.id.ivClear);


        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string. Its else branch
                // selects index 0, because every entry starts with the empty string, and the query
                // below then reloads the default 200 rows.
                etSearch.setText("");
                new QueryTask("select * from chinesekhmer order by chineseword limit 200").execute();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Typing the first character, or any edit that leaves exactly one, reloads every
                // word starting with it, with no row limit. Single quotes are doubled so they stay
                // inside the SQL string literal. Longer or empty text keeps the loaded rows:
                // typing 'a' and then 'ab' runs one query for 'a%' and then only scrolls to the
                // first entry starting with 'ab'.
                if (etSearch.getText().toString().length() == 1) {
                    String cmd = "select * from chinesekhmer where chineseword like '" + etSearch.getText().toString().replace("'", "''") + "%' order by chineseword";
                    new QueryTask(cmd).execute();
                } else {
                    // The entry and the typed text are lowercased before comparing. Index 0 is the
                    // "Search [Online]" placeholder row.
                    for (int i = 0; i < def1.size(); i++) {
                        String s1 = etSearch.getText().toString().toLowerCase();
                        if (def1.get(i).toLowerCase().startsWith(s1)) {
                            listView.setSelection(i);
                            cur_index = i;
                            break;
                        }
                    }
                }

            }

        });

        // Initial list: the first 200 words in chineseword order, shown before anything is typed.
        String cmd = "select * from chinesekhmer order by chineseword limit 200";
        new QueryTask(cmd).execute();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database is only set once a QueryTask has run onPreExecute, hence the null check.
        if (database != null) database.close();
    }

    InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpList() {
        // The adapter reads def1 directly, so it must be rebuilt or notified whenever def1
        // changes. setUpList is called right after each fill for this reason.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, def1);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes def1 to def3 directly because the adapter shows def1 in the
                // same order. The last two WordItem fields are left empty.
                WordItem item = new WordItem(def1.get(position), def2.get(position), def3.get(position), "", "");
                // Row 0 is the placeholder, so its S2 is replaced with the current search text,
                // which may have changed since the list was filled.
                if (item.getS1().contains("Online"))
                    item.setS2(etSearch.getText().toString());
                myNavigationDef.setDefinition(item);

                adCount += 1;
                if (adCount % 4 == 0) {

                    mInterstitialAd.show();

                }

                hideSoftKeyboard();
            }
        });
    }

    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Runs a query, then rebuilds the list and creates a new interstitial. The lists behind the
     * adapter and the search box are touched on the UI thread only. The database is opened once,
     * on the UI thread, reused, and closed when the fragment is destroyed.
     */
    private class QueryTask extends AsyncTask<Void, Void, Void> {
        private String sql;


        public QueryTask(String sql) {
            this.sql = sql;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background step. The first task to run
            // opens the database, and later tasks reuse it.
            if (database == null) {
                DBReader reader = new DBReader(getActivity(), DB_NAME);
                database = reader.openDataBase();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Nothing is done off the UI thread here; the task only defers the query and the list
            // rebuild to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The user may have left the screen before the task got its turn.
            if (!isAdded()) return;
            fillDefinitions(sql);
            setUpList();
            // After a one-character query the list is new, so the selection is redone here. The
            // query only returns words beginning with that character, and the loop stops at the
            // first entry whose lowercase form starts with it.
            if (etSearch.getText().toString().length() == 1) {
                for (int i = 0; i < def1.size(); i++) {
                    String s1 = etSearch.getText().toString().toLowerCase();
                    if (def1.get(i).toLowerCase().startsWith(s1)) {
                        listView.setSelection(i);
                        cur_index = i;
                        break;
                    }
                }
            }

            // Every completed query replaces the interstitial with a new one. It starts loading
            // immediately and reloads itself after each close, so a later row tap has an ad to
            // show.
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });

            requestNewInterstitial();
            super.onPostExecute(aVoid);
        }
    }

    private void fillDefinitions(String sql) {

        // All five lists are emptied first so that index i in def1 to def3 lines up with the new
        // rows.
        def1.clear();
        def2.clear();
        def3.clear();
        def4.clear();
        def5.clear();


        // Index 0 is always the placeholder row. Its def2 holds the search text at fill time.
        def1.add("Search [Online]");
        def2.add(etSearch.getText().toString());
        def3.add("[Please wait]");


        // Columns 0, 1 and 2 of each row go to def1, def2 and def3 by position, so select * relies
        // on the table's column order.
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        // On an empty result, moveToFirst leaves the cursor after the last row. The loop is then
        // skipped and only the placeholder row remains.
        if (!cursor.isAfterLast()) {
            do {
                def1.add(cursor.getString(0));
                def2.add(cursor.getString(1));
                def3.add(cursor.getString(2));

            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
