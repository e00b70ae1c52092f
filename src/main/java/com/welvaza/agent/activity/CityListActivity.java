/*
 * Shows the cities passed in by the caller in a four-column grid and returns the one picked. The
 * list and an optional current "cityid" arrive in a Bundle stored under "bundle". When the id
 * matches an entry, its index is stored in MyApplication.cityCurPositon before the adapter is
 * built. Choosing a city sends its name, id and address type back through setResult and finishes.
 */
package com.welvaza.agent.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.adapter.CityAdapter;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.FormBean;
import com.welvaza.agent.main.index.inter.Cityinterface;

import java.util.ArrayList;

public class CityListActivity extends BaseActivity {

    private ImageView mLeft;
    private TextView mTitle;
    private RecyclerView mRlCity;
    private ArrayList<FormBean.DataBean.CityListBean> mCityList = new ArrayList<>();
    private CityAdapter cityAdapter;
    private String cityId;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_edit;
    }

    @Override
    protected void main() {
        super.main();
        mLeft = findViewById(R.id.iv_left);
        mTitle = findViewById(R.id.tv_title);
        mRlCity = findViewById(R.id.rl_city);
        // The bundle and its "citylist" entry must be present, since they are read without a null
        // check.
        mCityList = (ArrayList<FormBean.DataBean.CityListBean>) getIntent().getBundleExtra("bundle").getSerializable("citylist");
        if (!getIntent().getBundleExtra("bundle").getString("cityid", "").equals("")) {
            cityId = getIntent().getBundleExtra("bundle").getString("cityid");
            // Scans the whole list, so if several entries share the id, the last index wins. No
            // match leaves cityCurPositon unchanged.
            for (int i = 0; i < mCityList.size(); i++) {
                if (cityId.equals(mCityList.get(i).getCityId())) {
                    MyApplication.cityCurPositon = i;
                }
            }
        }
        mRlCity.setLayoutManager(new GridLayoutManager(this, 4));
        cityAdapter = new CityAdapter(this, mCityList);
        mRlCity.setAdapter(cityAdapter);
        cityAdapter.setCityinterface(new Cityinterface() {
            @Override
            public void selectCityPosition(int position) {
                Intent intent = new Intent();
                intent.putExtra("city", mCityList.get(position).getCityName());
                // The id is always sent as a String, whatever type it is stored as.
                intent.putExtra("cityid", String.valueOf(mCityList.get(position).getCityId()));
                intent.putExtra("addressType", mCityList.get(position).getAddressType());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
