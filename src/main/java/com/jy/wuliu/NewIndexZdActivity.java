/*
 * Lets the user search places by keyword within a chosen city and sends the picked place's
 * coordinates back to the calling screen. Typing in the search box asks the suggestion service for
 * completions, which fill the dropdown. Choosing a suggestion or tapping search runs a city POI
 * search, whose results are copied into dateMaps and shown by RenwuSimpleAdapter. Paging is driven
 * by start: each new search resets it to 0 and load-more raises it by one. The city label scopes
 * both searches and is replaced by the city picker's answer; tapping a row sets a result code
 * chosen by the toxd extra and closes the screen.
 */
package com.jy.wuliu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;
import com.jy.wuliu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Receives the POI and suggestion callbacks and the XListView pull events itself, so both search
 * clients and the list all report back into this instance.
 */
@ContentView(R.layout.activity_new_index_zd)
public class NewIndexZdActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener, XListView.IXListViewListener{
    @ViewInject(R.id.atv_searchkey)
    private AutoCompleteTextView atv_searchkey;
    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    /**
     * Row adapter over dateMaps; it shows the "address" entry through the base binding and the
     * city through its own getView.
     */
    private SimpleAdapter sap;

    /**
     * Dropdown source for the search box; a fresh adapter replaces it on every suggestion result.
     */
    private ArrayAdapter<String> sugAdapter = null;
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;

    private TextView listtv;
    private Handler mHandler;

    /**
     * Zero-based page index sent with each POI search; 0 means a fresh search, whose result clears
     * the earlier rows.
     */
    private int start = 0;
    /**
     * One map per result row, with keys city, address, latitude and longitude; the adapter and the
     * row tap handler both read it.
     */
    public List<Map<String, Object>> dateMaps = new ArrayList<Map<String, Object>>();
    private int falgtap = 1;
    /**
     * Copy of the "toxd" extra; "1" makes a row tap answer with XD_CODE, and any other value
     * answers with ZD_CODE.
     */
    private String toxd = "";
    /**
     * Names from the latest suggestion result, rebuilt on each response.
     */
    private List<String> suggest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Starts with the city held in BaseConst.BD_city; both searches read this label, so it
        // scopes every query.
        tv_city.setText(BaseConst.BD_city);
        Intent intent = getIntent();
        toxd = FormatUtil.toString(intent.getStringExtra("toxd"));
        listtv = (TextView)findViewById(R.id.listtv);
        listViewAll = (XListView) findViewById(R.id.xListView);
        sap = new RenwuSimpleAdapter(this, dateMaps, R.layout.renwu_listview, new String[]{"address"}, new int[]{R.id.tv_address});
        listViewAll.setAdapter(sap);
        listViewAll.setXListViewListener(this);
        mHandler = new Handler();
        // Both search clients are created here and released in onDestroy; their answers come back
        // through this activity's listener methods.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        atv_searchkey = (AutoCompleteTextView) findViewById(R.id.atv_searchkey);
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        atv_searchkey.setAdapter(sugAdapter);
        // With a threshold of 1, the dropdown can open after a single typed character, matching
        // the suggestion request sent for any non-empty text.
        atv_searchkey.setThreshold(1);
        // Pull gestures start off; a successful search with results turns load-more on.
        listViewAll.setPullLoadEnable(false);
        listViewAll.setPullRefreshEnable(false);
        atv_searchkey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // An empty box sends no suggestion request.
                if (cs.length() <= 0) {
                    return;
                }
                // Each change asks for suggestions for the whole current text, in the city shown
                // on the label; the answer arrives in onGetSuggestionResult.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(cs.toString()).city(tv_city.getText().toString()));
            }
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        atv_searchkey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A chosen suggestion starts a new search from the first page;
                // AutoCompleteTextView has already put the chosen text into the box when
                // searchButtonProcess reads it.
                start = 0;
                searchButtonProcess();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                start = 0;
                searchButtonProcess();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getBaseContext(),CityActivity.class);
                // The picked city comes back through onActivityResult.
                startActivityForResult (intent, BaseConst.CITY_CODE);
            }
        });
    }
    /**
     * Sends a city POI search for the current label and box text, at ten results per page, for
     * page start; the results arrive in onGetPoiResult. Example: after two load-more pulls start
     * is 2, so results 21 to 30 are requested.
     */
    public void searchButtonProcess() {
        String citystr = tv_city.getText().toString();
        String keystr = atv_searchkey.getText().toString();
        mPoiSearch.searchInCity((new PoiCitySearchOption()).city(citystr).keyword(keystr).pageCapacity(10).pageNum(start));
    }
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        // Null keys are skipped, so the dropdown lists only named suggestions.
        suggest = new ArrayList<>();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null){
                suggest.add(info.key);
            }
        }
        // A new adapter holding the list is attached each time, replacing the one set up in
        // onCreate.
        sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, suggest);
        atv_searchkey.setAdapter(sugAdapter);
        sugAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult arg0) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult arg0) {

    }

    @Override
    public void onGetPoiResult(PoiResult pres) {
        // Load-more is switched off first and switched back on below only when this page brings
        // rows, so an empty or failed page ends paging.
        listViewAll.setPullLoadEnable(false);
        // A null response or a not-found error shows a "no results" alert and leaves the list as
        // it was.
        if (pres == null || pres.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            CommonUtil.alter("未找到结果");
            return;
        }
        if (pres.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> pais=pres.getAllPoi();
            // Only a first-page result clears the list; later pages append to it. An empty first
            // page also shows the listtv placeholder.
            if(start==0)
            {
                dateMaps.clear();
                if(pais.size()==0)
                    listtv.setVisibility(View.VISIBLE);
            }
            if(pais!=null&&pais.size()>0)
            {
                listtv.setVisibility(View.GONE);
                listViewAll.setPullLoadEnable(true);
                for (PoiInfo pai : pais) {
                    Map<String, Object> dateMap = new HashMap<String, Object>();
                    dateMap.put("city",pai.city);
                    dateMap.put("address",pai.address);
                    // Latitude and longitude are stored as separate entries, so the row tap can
                    // send each back as a double.
                    dateMap.put("latitude",pai.location.latitude);
                    dateMap.put("longitude",pai.location.longitude);
                    dateMaps.add(dateMap);
                }
            }
            sap.notifyDataSetChanged();
        } else if (pres.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            String strInfo = "在";
            for (CityInfo cityInfo : pres.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            CommonUtil.alter(strInfo);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases both search clients created in onCreate.
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Restarts from page 0, so onGetPoiResult clears the list before filling it.
        this.start = 0;
        searchButtonProcess();
    }

    @Override
    public void onLoadMore() {
        // Requests the next page; onGetPoiResult appends it because start is no longer 0.
        this.start++;
        searchButtonProcess();
    }

// 响应返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // The city picker's answer is recognised by the result code CITY_CODE; its "city" extra
        // replaces the label that later searches read.
        if(resultCode== BaseConst.CITY_CODE){
            Bundle bundle = data.getExtras();
            tv_city.setText(bundle.getString("city"));
        }
    }
    /**
     * Row adapter that inflates listview_city, writes the city itself and attaches the tap handler
     * before the base class binds the "address" column.
     */
    class RenwuSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, Object>> mdata;

        public RenwuSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                  int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // cache the LayoutInflater to avoid asking for a new one each time
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if(convertView==null)
                {
                    // A row is inflated only when no view is recycled; a recycled row keeps its
                    // layout and only gets new text and a new listener.
                    convertView = mInflater.inflate(R.layout.listview_city,null);
                }
                LinearLayout ll_city = (LinearLayout)convertView.findViewById(R.id.ll_city);
                TextView tv_city = (TextView)convertView.findViewById(R.id.tv_city);
                tv_city.setText(FormatUtil.toString(dateMaps.get(position).get("city")));
                // Each bind replaces the listener left from the row's previous position, so the
                // captured position always matches the data on screen.
                ll_city.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true for other actions keeps the gesture coming to this
                        // listener, so ACTION_UP arrives; on release, the row's coordinates are
                        // returned and the screen closes.
                        if(event.getAction()== MotionEvent.ACTION_UP)
                        {
                            if(toxd.equals("1")) {
                                Intent intent = new Intent();//数据是使用Intent返回
                                intent.putExtra("latitude", FormatUtil.toDouble(dateMaps.get(position).get("latitude")));//把返回数据存入Intent
                                intent.putExtra("longitude", FormatUtil.toDouble(dateMaps.get(position).get("longitude")));//把返回数据存入Intent
                                NewIndexZdActivity.this.setResult(BaseConst.XD_CODE, intent);//设置返回数据
                            }
                            else
                            {
                                Intent intent = new Intent();//数据是使用Intent返回
                                intent.putExtra("latitude", FormatUtil.toDouble(dateMaps.get(position).get("latitude")));//把返回数据存入Intent
                                intent.putExtra("longitude", FormatUtil.toDouble(dateMaps.get(position).get("longitude")));//把返回数据存入Intent
                                NewIndexZdActivity.this.setResult(BaseConst.ZD_CODE, intent);//设置返回数据
                            }
                            NewIndexZdActivity.this.finish();
                            return false;
                        }
                        return true;
                    }
                });

            } catch (Exception e) {
                // A binding error is shown as an alert, and the base view is still returned.
                CommonUtil.alter(e.getMessage());
            }
            // The base class reuses convertView and fills in the columns given in the constructor,
            // here "address".
            return super.getView(position, convertView, parent);
        }
    }
}
