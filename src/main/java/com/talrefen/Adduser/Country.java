/*
 * Loads three index-aligned resource arrays (names, dialing codes, ids) into lists held in one
 * map, shows them in a ListView, and narrows the list as the user types the start of a name. That
 * one map goes into two lists: country, which the adapter reads, and country_copy, the source the
 * filter scans. Each search builds new lists and swaps them into country, or puts country_copy's
 * map back when the text is empty. A row click reads the same index from country, so the chosen
 * entry is the one that row shows.
 */
package com.talrefen.Adduser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorio.widget.StaticData;
import com.talrefen.R;
import com.talrefen.Registration.Phone_registration;
import com.talrefen.Utils.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Country picker. It lists country names with dialing codes, filters them by a typed prefix, and
 * passes the chosen entry to Phone_registration, or back to Fragment_addcontact when that opened it.
 */
public class Country extends AppCompatActivity implements TextWatcher {

    ListView clist;

    private EditText edt_search;

    private CountryAdapter adapter;

    final String TAG="Country";

    /**
     * Keys "name", "id" and "code" map to lists that must stay the same length and in the same
     * order, because each row reads all three at one position.
     */
    Map<String, List<String>> country_map=new HashMap<String, List<String>>();
    private ArrayList<HashMap<String, String>> countrysearch;
    List<String> country_name;
    List<String> country_id;
    List<String> country_code;

    /**
     * Live data for the adapter: only element 0 is read, and an empty list means no rows.
     * publishResults replaces its contents on every search.
     */
    List<Map<String, List<String>>> country=new ArrayList<Map<String, List<String>>>();

    /**
     * Holds the full map and is not changed after onCreate, so every search starts from all
     * countries.
     */
    List<Map<String, List<String>>> country_copy=new ArrayList<Map<String, List<String>>>();

    /**
     * The lists start empty and stay empty until onCreate fills them.
     */
    public Country() {
        country_name=new ArrayList<String>();
        country_id=new ArrayList<String>();
        country_code=new ArrayList<String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_view);
        init_actionbar();
        init_widget();
        edt_search.addTextChangedListener(this);
        // The arrays are read by position, so they must list countries in the same order and have
        // equal lengths; getCount uses the size of the names list.
        country_name.addAll(Arrays.asList(getResources().getStringArray(R.array.country_name)));
        country_code.addAll(Arrays.asList(getResources().getStringArray(R.array.country_code)));
        country_id.addAll(Arrays.asList(getResources().getStringArray(R.array.country_id)));

         country_map.put("name", country_name);
        country_map.put("id", country_id);
        country_map.put("code",country_code);
        // The same map instance goes into country and country_copy; clearing country later leaves
        // country_copy intact.
        country.add(country_map);

        country_copy.add(country_map);

        adapter=new CountryAdapter();
        clist.setAdapter(adapter);

        clist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Opened from Fragment_addcontact: the choice goes back to it through StaticData
                if (getIntent().getBooleanExtra("addcontact", false)) {
                    HashMap<String, String> chosen = new HashMap<String, String>();
                    // i is the row position in the current filtered list, so it indexes country
                    // rather than the full list.
                    chosen.put("cid", country.get(0).get("id").get(i));
                    chosen.put("cname", country.get(0).get("name").get(i));
                    StaticData.countryarray.clear();
                    StaticData.countryarray.add(chosen);
                    Fragment_addcontact.btn_country.setText(chosen.get("cid") + " - " + chosen.get("cname"));
                    finish();
                    return;
                }

                Intent in=new Intent(getApplicationContext(),Phone_registration.class);
                Bundle b=new Bundle();
                b.putString("name",country.get(0).get("name").get(i));
                b.putString("id",country.get(0).get("id").get(i));
                b.putString("code",country.get(0).get("code").get(i));
                in.putExtras(b);
                // NEW_TASK with CLEAR_TASK starts Phone_registration in a cleared task, so Back
                // returns neither to this picker nor to the screens before it.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
            }
        });

    }

    void init_widget(){

        clist=(ListView)findViewById(R.id.country_list);

        edt_search=(EditText)findViewById(R.id.search);

    }

    void init_actionbar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.Select_country));
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.title_clr));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id){

            case android.R.id.home:

                finish();
                break;
        }
        // Returns true for every item, not only the up button.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        String text=edt_search.getText().toString();

        // Filtering runs off the UI thread, and the results come back through
        // ModelFilter.publishResults.
        adapter.getFilter().filter(text);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public class CountryAdapter extends BaseAdapter implements Filterable{

        private LayoutInflater inflater;
        ModelFilter filter;
        public CountryAdapter() {

            inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
          // The count comes from the names list in element 0; when a search matches nothing,
          // country is empty and the list shows no rows.
          return country==null?0:country.size()==0?0:country.get(0).get("name").size();
        }

        @Override
        public Object getItem(int i) {
            return country==null?0:country.size()==0?0:country.get(0).get("name").get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            viewHolder holder;
            // Colours and sizes are set only when a row is inflated because they are the same for
            // every row; recycled rows only get new text.
            if (view==null){
                holder=new viewHolder();
                view= inflater.inflate(R.layout.country_row,viewGroup,false);

                holder.tv_cname=(TextView)view.findViewById(R.id.cname);
                holder.tv_ccode=(TextView)view.findViewById(R.id.ccode);

                holder.tv_cname.setTextColor(getResources().getColor(R.color.black));

                holder.tv_ccode.setTextColor(getResources().getColor(R.color.black));

                holder.tv_cname.setTextSize(18);
                holder.tv_ccode.setTextSize(16);

                view.setTag(holder);
            }else {

                holder=(viewHolder)view.getTag();
            }

            holder.tv_cname.setText(country.get(0).get("name").get(i));
            // A stored code such as 44 is shown as +44.
            holder.tv_ccode.setText("+"+country.get(0).get("code").get(i));

            return view;
        }

        @Override
        public Filter getFilter() {

            // Created once and reused, so ModelFilter's fields persist from one search to the
            // next.
            if (filter==null){
                filter=new ModelFilter();
            }
            return filter;
        }

        private class ModelFilter extends Filter {

            /**
             * name, _id and _code are replaced with new lists on every search. Each map added below
             * points at these same three lists, so element 0 already holds every match, and count
             * equals the number of matches.
             */
            List<Map<String, List<String>>> filter_country_data = new ArrayList<Map<String, List<String>>>();
            List<String> name = new ArrayList<String>();
            List<String> _id = new ArrayList<String>();
            List<String> _code = new ArrayList<String>();

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Lower-cased with the default locale, as each name is below, so matching ignores
                // case.
                String filterString = constraint.toString().toLowerCase(Locale.getDefault());

                FilterResults results = new FilterResults();

                List<Map<String, List<String>>> filter_country = new ArrayList<Map<String, List<String>>>();

                // Empty text restores the full list by returning country_copy itself.
                if (filterString != null && filterString.length() > 0) {

                    AppLogger.e(TAG, "==Search sss===="+filterString);

                    name = new ArrayList<String>();
                    _id = new ArrayList<String>();
                    _code = new ArrayList<String>();
                    // Scans every country and keeps those whose name starts with the typed text:
                    // "ch" keeps names that begin with "Ch" but not names that only contain "ch"
                    // later.
                    for (int index=0;index< country_copy.get(0).get("name").size();index++){

                        if(country_copy.get(0).get("name").get(index).toLowerCase(Locale.getDefault()).startsWith(filterString)){

                            AppLogger.e(TAG, "==Search sss==11111=="+country_copy.get(0).get("name").get(index));

                            name.add(country_copy.get(0).get("name").get(index));
                            _id.add(country_copy.get(0).get("id").get(index));
                            _code.add(country_copy.get(0).get("code").get(index));

                            Map<String, List<String>> map=new HashMap<String, List<String>>();
                            map.put("name",name);
                            map.put("id",_id);
                            map.put("code",_code);
                            filter_country.add(map);
                            results.values = filter_country;
                            results.count = filter_country.size();

                        }else {

                            // Set even when a name does not match, so a search with no matches
                            // still returns an empty list and a count of 0.
                            results.values = filter_country;
                            results.count = filter_country.size();
                        }
                    }

                } else {
                    // The count here is 1, the number of maps, not the number of countries;
                    // publishResults only checks the list it is given.
                    results.values = country_copy;
                    results.count = country_copy.size();
                }
                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread once performFiltering has finished.
                filter_country_data = (List<Map<String, List<String>>>)results.values ;

                if (filter_country_data != null){

                    // Either way country's contents are replaced by the result; an empty result
                    // leaves country empty, which getCount turns into zero rows.
                    if (filter_country_data.size()>0){

                        // Clearing first matters when the result is country_copy: the old map is
                        // replaced rather than joined by a second one.
                        country.clear();

                        country.addAll(filter_country_data);

                        update_UI();
                    }else {

                        country.clear();

                        country.addAll(filter_country_data);

                        update_UI();
                    }
                }

            }

        }

        void update_UI(){
            // publishResults already runs on the UI thread, so runOnUiThread runs the refresh at
            // once.
            runOnUiThread(country_update);
        }

        Runnable country_update=new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        };

        class viewHolder{
            TextView tv_cname;
            TextView tv_ccode;
        }
    }
}
