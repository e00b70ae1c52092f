/*
 * Shows the region and distance options from an AreaBean passed in under the "bundle"/"areabean"
 * extras, in two four-column grids, along with a label for the current city. Tapping a region, a
 * distance or the city label records the choice in static fields on MyApplication, then returns
 * RESULT_OK and finishes. The three choices exclude each other: each one sets its own index or
 * flag and resets the others to -1 or false. The result Intent carries no extras, so the choice
 * exists only in those static fields.
 */
package com.welvaza.agent.main.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.main.index.adpter.AreaAdapter;
import com.welvaza.agent.main.index.adpter.DistanceAdapter;
import com.welvaza.agent.main.index.bean.AreaBean;
import com.welvaza.agent.main.index.inter.Areainterface;
import com.welvaza.agent.main.index.inter.DistanceInterface;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaListActivity extends BaseActivity {
    private RecyclerView mRlArae;
    private RecyclerView mRlDistance;
    private List<AreaBean.DataBean.RegionsBean> mAreaList = new ArrayList<>();
    private List<AreaBean.DataBean.DistancesBean> mDistanceList = new ArrayList<>();
    private AreaAdapter areaAdapter;
    private DistanceAdapter distanceAdapter;
    private AreaBean areaBean;
    private TextView mCurentCityName;
    private ImageView mLeft;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_list;
    }

    @Override
    protected void main() {
        super.main();
        mLeft = findViewById(R.id.iv_left);
        mRlArae = findViewById(R.id.rl_area);
        mRlDistance = findViewById(R.id.rl_distance);
        // getBundleExtra returns null when the "bundle" extra is absent, so the starting Intent
        // must carry it.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        areaBean = (AreaBean) bundle.getSerializable("areabean");
        // Copies the regions into the list backing areaAdapter; the next loop does the same for
        // distances.
        for (int i = 0; i < areaBean.getData().getRegions().size(); i++) {
            if(areaBean==null){
                return;
            }
            if(areaBean.getData()==null){
                return;
            }
            mAreaList.add(areaBean.getData().getRegions().get(i));
        }
        for (int i = 0; i < areaBean.getData().getDistances().size(); i++) {
            if(areaBean==null){
                return;
            }
            if(areaBean.getData()==null){
                return;
            }
            mDistanceList.add(areaBean.getData().getDistances().get(i));
        }
        mCurentCityName = findViewById(R.id.tv_city_name);

        // The label's look reflects the isChooseCity flag left by an earlier visit: the selected
        // drawable with black text, or the normal drawable with white text.
        if(MyApplication.isChooseCity){
            mCurentCityName.setBackground(getResources().getDrawable(R.drawable.activity_city_select));
            mCurentCityName.setTextColor(getResources().getColor(R.color.black));
        }else{
            mCurentCityName.setBackground(getResources().getDrawable(R.drawable.activity_city));
            mCurentCityName.setTextColor(getResources().getColor(R.color.white));
        }

        // The label text is the city saved in SharedPreferencesUtil.
        mCurentCityName.setText(SharedPreferencesUtil.getInstance().getCity());
        mRlArae.setLayoutManager(new GridLayoutManager(this, 4));
        mRlDistance.setLayoutManager(new GridLayoutManager(this, 4));

        areaAdapter = new AreaAdapter(this, mAreaList);
        distanceAdapter = new DistanceAdapter(this, mDistanceList);

        mRlArae.setAdapter(areaAdapter);
        mRlDistance.setAdapter(distanceAdapter);

        areaAdapter.setAreainterface(new Areainterface() {
            @Override
            public void selectAreaPosition(int position) {

                // Choosing a region clears the distance index to -1 and the city flag, so only one
                // kind of choice is active.
                MyApplication.areaCurPositon = position;
                MyApplication.distanceCurPositon = -1;
                areaAdapter.notifyDataSetChanged();
                distanceAdapter.notifyDataSetChanged();
                MyApplication.isChooseCity = false;
                mCurentCityName.setBackground(getResources().getDrawable(R.drawable.activity_city));
                mCurentCityName.setTextColor(getResources().getColor(R.color.white));

                // The empty Intent only signals success; the caller must read the choice from
                // MyApplication.
                setResult(RESULT_OK, new Intent());
                finish();

            }
        });

        distanceAdapter.setDistanceInterface(new DistanceInterface() {
            @Override
            public void selectDistancePosition(int position) {

                // Mirrors the region handler: the distance index is set, and the region index and
                // city flag are cleared.
                MyApplication.distanceCurPositon = position;
                MyApplication.areaCurPositon = -1;
                areaAdapter.notifyDataSetChanged();
                distanceAdapter.notifyDataSetChanged();
                MyApplication.isChooseCity = false;
                mCurentCityName.setBackground(getResources().getDrawable(R.drawable.activity_city));
                mCurentCityName.setTextColor(getResources().getColor(R.color.white));


                setResult(RESULT_OK, new Intent());
                finish();

            }
        });

        mCurentCityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the city clears both grid indexes so that only the city flag marks the
                // choice.
                MyApplication.distanceCurPositon = -1;
                MyApplication.areaCurPositon = -1;

                MyApplication.isChooseCity = true;
                mCurentCityName.setBackground(getResources().getDrawable(R.drawable.activity_city_select));
                mCurentCityName.setTextColor(getResources().getColor(R.color.black));

                areaAdapter.notifyDataSetChanged();
                distanceAdapter.notifyDataSetChanged();
                setResult(RESULT_OK, new Intent());
                finish();

            }
        });


        // The back arrow behaves like the system back key.
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Back finishes without calling setResult, so the caller gets the default RESULT_CANCELED, and
     * the MyApplication fields stay as they were.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
