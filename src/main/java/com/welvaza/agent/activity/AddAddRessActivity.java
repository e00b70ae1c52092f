/*
 * Lets the user pick a place and returns it to the caller through setResult. Typing in the search
 * box runs an AMap keyword POI search limited to the "city" extra. An empty box, or coordinates
 * passed as "lat"/"lng" extras, instead trigger a reverse-geocode lookup of nearby POIs. Both
 * callbacks rebuild the shared data list, copy it into list and push list to AddAddressAdapter.
 * Tapping a row packs that row's fields into the result Intent and finishes. getDistance measures
 * from the coordinates held in MyApplication and is not called within this file.
 */
package com.welvaza.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.adapter.AddAddressAdapter;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.PoiAddressBean;
import com.welvaza.agent.inter.OnItemClickListener;
import com.welvaza.agent.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddAddRessActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

    private ImageView mLeft;
    private TextView mTitle;
    private RecyclerView mRVAddress;
    /**
     * List bound to the adapter; each search callback replaces its whole contents rather than
     * appending.
     */
    List<PoiAddressBean> list = new ArrayList<>();
    private String keyWord = "";
    private EditText mSearch;
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;// 当前页面，从0开始计数
    private AddAddressAdapter addAddressAdapter;
    /**
     * Radius in metres, so getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    private Dialog mDialog;
    /**
     * Buffer that both search callbacks fill before its contents are copied into list.
     */
    List<PoiAddressBean> data = new ArrayList<>();
    /**
     * Search area passed to PoiSearch.Query; stays empty unless the caller supplies a "city"
     * extra.
     */
    private String city = "";
    /**
     * Shop coordinates kept as strings from the Intent; an empty shopLat means no nearby lookup
     * runs.
     */
    private String shopLat = "";
    private String shopLng = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_address;
    }

    @Override
    protected void main() {
        super.main();
        mTitle = findViewById(R.id.tv_title);
        mLeft = findViewById(R.id.iv_left);
        mLeft.setOnClickListener(this);
        mTitle.setText("添加位置");

        mRVAddress = findViewById(R.id.rv_address);
        mRVAddress.setLayoutManager(new LinearLayoutManager(this));
        addAddressAdapter = new AddAddressAdapter(this, list);
        mRVAddress.setAdapter(addAddressAdapter);


        mSearch = findViewById(R.id.et_search);
        if (getIntent().getStringExtra("phoneedithint") != null) {
            mSearch.setHint(getIntent().getStringExtra("phoneedithint"));
        }
        if (getIntent().getStringExtra("city") != null) {
            city = getIntent().getStringExtra("city");

        }
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so each character typed starts a fresh keyword search.
                keyWord = String.valueOf(s);
                // Clearing the box empties the results and, when shop coordinates are known,
                // refills them with nearby POIs instead.
                if ("".equals(keyWord)) {
                    ToastUtil.show(AddAddRessActivity.this, ToastUtil.NORMAL_TOAST_WITHOUTICON, "请输入搜索关键字");
                    list.clear();
                    addAddressAdapter.notifiData(list);
                    if (!shopLat.equals("")) {
                        poiSearch(Double.parseDouble(shopLng), Double.parseDouble(shopLat), 3);
                    }
                } else {
                    doSearchQuery();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addAddressAdapter.setOnItemClickListener(new OnItemClickListener<PoiAddressBean>() {
            @Override
            public void onItemClick(PoiAddressBean poiAddressBean, int position) {
                Intent intent = new Intent();
                // The display address joins city, district and the item's text with no separator.
                // The same detail address is sent under both "aquarter" and "shopname".
                intent.putExtra("address", poiAddressBean.getCity() + poiAddressBean.getAdName() + poiAddressBean.getText());
                intent.putExtra("regionName", poiAddressBean.getAdName());
                intent.putExtra("aquarter", poiAddressBean.getDetailAddress());
                intent.putExtra("lat", poiAddressBean.getLatitude());
                intent.putExtra("lng", poiAddressBean.getLongitude());
                intent.putExtra("shopname", poiAddressBean.getDetailAddress());
                intent.putExtra("aid", poiAddressBean.getAid());
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // 传入坐标时先搜索周边地点
        if (getIntent().getStringExtra("lat") != null || getIntent().getStringExtra("lng") != null) {
            shopLat = getIntent().getStringExtra("lat");
            shopLng = getIntent().getStringExtra("lng");
            // Runs only when shopLat is non-empty; longitude goes first to match poiSearch's
            // parameter order.
            if (!shopLat.equals("")) {
                poiSearch(Double.parseDouble(shopLng), Double.parseDouble(shopLat), 3);
            }
        }
    }

    /**
     * Reverse-geocodes the given point and replaces the list with the POIs the result reports
     * around it. The parameters come as longitude then latitude, but LatLonPoint takes latitude
     * first, so they are swapped here. incLength is passed as the query's radius.
     */
    private void poiSearch(double shopLng, double shopLat, int incLength) {
        LatLonPoint point = new LatLonPoint(shopLat, shopLng);

        GeocodeSearch geocoderSearch = new GeocodeSearch(this);


        RegeocodeQuery mQuery = new RegeocodeQuery(point, incLength, "商务住宅");

        geocoderSearch.getFromLocationAsyn(mQuery);

        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Only result code 1000 counts as success; any other code leaves the current list
                // as it is and shows no message.
                if (1000 == rCode) {
                    data.clear();
                    RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();

                    List<PoiItem> pois = address.getPois();
                    for (PoiItem item : pois) {
                        LatLonPoint latLonPoint = item.getLatLonPoint();
                        double longitude = latLonPoint.getLongitude();
                        double latitude = latLonPoint.getLatitude();
                        String title = item.getTitle();
                        String ad = item.getSnippet();
                        // Province, city and district come from the overall address, so every
                        // nearby POI gets the same region fields. onPoiSearched, by contrast,
                        // reads them per item.
                        String province = address.getProvince();
                        String cityName = address.getCity();
                        String adName = address.getDistrict();
                        String aid = item.getPoiId();
                        if (address.equals("")) return;
                        else {
                            data.add(new PoiAddressBean(String.valueOf(longitude), String.valueOf(latitude), title, ad, province, cityName, adName, aid));
                        }
                    }
                    // Copying from data, instead of binding data directly, keeps the adapter's
                    // list apart from the buffer that the next callback clears.
                    list.clear();
                    list.addAll(data);
                    addAddressAdapter.notifiData(list);


                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }


    /**
     * 按输入的关键字开始Poi搜索
     */
    protected void doSearchQuery() {
        // Each call restarts at page 0 with a new Query object. onPoiSearched compares replies
        // against this latest query, so replies to earlier keystrokes can be ignored.
        currentPage = 0;
        query = new PoiSearch.Query(keyWord, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(50);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Results arrive asynchronously in onPoiSearched, because this activity is the registered
        // listener.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        if (code == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Drops replies whose query is not the current one. For example, if "a" is
                // answered after "ab" was typed, the "a" reply does not match query and is
                // discarded.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    data.clear();
                    for (PoiItem item : poiItems) {
                        LatLonPoint lonPoint = item.getLatLonPoint();
                        double longitude = lonPoint.getLongitude();
                        double latitude = lonPoint.getLatitude();
                        String title = item.getTitle();
                        String ad = item.getSnippet();
                        String province = item.getProvinceName();
                        String cityName = item.getCityName();
                        String adName = item.getAdName();
                        String aid = item.getPoiId();
                        data.add(new PoiAddressBean(String.valueOf(longitude), String.valueOf(latitude), title, ad, province, cityName, adName, aid));
                    }
                    list.clear();
                    list.addAll(data);
                    addAddressAdapter.notifiData(list);
                }
            } else {
                // Reached when the result or its query is null. A result with zero items instead
                // clears the list without a message.
                ToastUtil.show(this, ToastUtil.NORMAL_TOAST_WITHOUTICON, "搜索不到");
            }
        } else {
            ToastUtil.show(this, ToastUtil.ERROR_TOAST, "获取错误");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int i) {
    }


    /**
     * 计算两个经纬度之间的直线距离
     *
     * @return 距离：单位为米
     */
    public double getDistance(double longitude, double latitude) {
        double lat1 = (rad(MyApplication.lat));
        double lat2 = rad(latitude);
        double a = lat1 - lat2;
        double b = (rad(MyApplication.lng)) - (rad(longitude));
        // s is the central angle in radians, scaled to metres by EARTH_RADIUS on the next line.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Degrees to radians; for example, 180 gives Math.PI.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
