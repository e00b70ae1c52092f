/*
 * Lists the user's released items, each row with a text, a house name and a nested three-column
 * grid of that row's videos. Tapping a row's address area copies the first video's latitude and
 * longitude into the static LAT_MAP and LONG_MAP fields. It then checks by package name which of
 * three map apps are installed and opens DialogUitl.showChooseMap. The dialog's callbacks call
 * toHereByGaode, toHereByBaidu or toHereByTengxun. Each of these launches a route intent in its
 * map app, or opens its store page when the app is missing. The coordinates are set by the tap
 * before the dialog opens, and the toHereBy methods read them back, so that order must hold.
 */
package com.welvaza.agent.main.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaza.agent.R;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.main.me.bean.MeReleaseBean;
import com.welvaza.agent.utils.DialogUitl;

import java.util.ArrayList;
import java.util.List;

public class MeReLeaseAdapter extends RecyclerView.Adapter<MeReLeaseAdapter.ViewHodler> {

    private Context context;
    private List<MeReleaseBean.DataBean> mList;
    private LayoutInflater inflater;
    /**
     * Holds the nested adapter made by the most recent onBindViewHolder call. It is therefore the
     * adapter of whichever row was bound last, not of any fixed row.
     */
    public MeReLeaseItemAdapter meReLeaseItemAdapter;

    /**
     * The four flags are recomputed on every address tap and passed straight to the dialog. isNone
     * is true only when none of the three packages is found.
     */
    private boolean isNone;
    private boolean isGaode;
    private boolean isBaidu;
    private boolean isTencent;
    /**
     * These are static, so every instance shares them, and the last address tap wins. They stay as
     * strings until toHereByBaidu parses them back to doubles.
     */
    private static String LAT_MAP = "";
    private static String LONG_MAP = "";

    public MeReLeaseAdapter(Context context, List<MeReleaseBean.DataBean> mList) {
        this.context = context;
        this.mList = mList;
        this.inflater = LayoutInflater.from(context);

    }

    public void notifidate(List<MeReleaseBean.DataBean> mList) {
        this.mList = mList;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHodler(inflater.inflate(R.layout.adpter_me_release, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler hodler, final int i) {
        hodler.mHouseFy.setText(mList.get(i).getText());
        hodler.mAddress.setText(mList.get(i).getHouseName());

        // A fresh child adapter is built for each bind from that row's video list and set on the
        // row's grid. The grid itself keeps one layout manager from holder creation.
        meReLeaseItemAdapter = new MeReLeaseItemAdapter(context, mList.get(i).getVideos());
        hodler.lRecyclerView.setAdapter(meReLeaseItemAdapter);

        hodler.mLlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates and the destination name come from the row's first video, so a
                // row whose video list is empty has no place to navigate to.
                if (mList.get(i).getVideos().size() == 0) {
                    return;
                }
                // String.valueOf turns the numbers into the text that goes into the map URIs.
                // toHereByBaidu later parses it with Double.parseDouble.
                LAT_MAP = String.valueOf(mList.get(i).getVideos().get(0).getLat());
                LONG_MAP = String.valueOf(mList.get(i).getVideos().get(0).getLng());
                isGaode = isAvilible(context, "com.autonavi.minimap");
                isBaidu = isAvilible(context, "com.baidu.BaiduMap");
                isTencent = isAvilible(context, "com.tencent.map");
                // The non-short-circuit | is harmless here, because all three flags were already
                // computed by the lines above.
                if (isGaode | isBaidu | isTencent) {
                    isNone = false;
                } else {
                    isNone = true;
                }

                // The callbacks read the destination name again from the first video of row i at
                // the moment the dialog choice is made.
                DialogUitl.showChooseMap(context, isGaode, isBaidu, isTencent, isNone, new DialogUitl.mapDialogCallback() {
                    @Override
                    public void gaode() {
                        toHereByGaode(mList.get(i).getVideos().get(0).getHouseName());
                    }

                    @Override
                    public void baidu() {
                        toHereByBaidu(mList.get(i).getVideos().get(0).getHouseName());
                    }

                    @Override
                    public void tencent() {
                        toHereByTengxun(mList.get(i).getVideos().get(0).getHouseName());
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHodler extends RecyclerView.ViewHolder {

        private TextView mHouseFy;
        private TextView mAddress;
        private RecyclerView lRecyclerView;
        private LinearLayout mLlAddress;

        public ViewHodler(View itemView) {
            super(itemView);
            mHouseFy = itemView.findViewById(R.id.tv_fy);
            mAddress = itemView.findViewById(R.id.tv_address);
            lRecyclerView = itemView.findViewById(R.id.lr_fy);
            mLlAddress = itemView.findViewById(R.id.ll_address);
            // Three columns fit the child adapter, which always reports three cells.
            lRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        }
    }


    //判读是否安装地图
    public static boolean isAvilible(Context context, String packageName) {
        // Gets the full installed-package list on every call and copies out the names. A null list
        // leaves pName empty, so the result is then false.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                pName.add(installedPackages.get(i).packageName);
            }
        }
        // Matching is exact string equality on the package name.
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    //跳转到高德
    public void goToNaviActivity(String lat, String lng, String address) {
        // setPackage limits the VIEW intent to the one app, so no chooser appears. startActivity
        // is called with no check, and toHereByGaode calls this only after isAvilible has returned
        // true.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage("com.autonavi.minimap");//包名
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("androidamap://route?sourceApplication=2131624002" + "&sname=" + "我的位置" + "&dlat=" + lat + "&dlon=" + lng + "&dname=" + address + "&dev=0&m=0&t=2"));
        context.startActivity(intent);
    }

    //跳转到百度
    public void goToBaiduActivity(String lat, String lng, String address) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The destination is given both as a name and as "latlng:lat,lng". Here lat and lng are
        // the converted coordinates that toHereByBaidu passes in.
        intent.setData(Uri.parse("baidumap://map/direction?" +
                "origin=" + "我的位置" +
                "&destination=name:" + address + "|latlng:" + lat + "," + lng + "" +
                "&mode=" +
                "&sy=3" +
                "&index=0" +
                "&target=1"));
        this.context.startActivity(intent);
    }

    //跳转到腾讯
    public void gotoTengxun(String lat, String lng, String address) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The start point is passed as the fixed text with fromcoord "0,0". The destination uses
        // the unconverted LAT_MAP and LONG_MAP values.
        intent.setData(Uri.parse("qqmap://map/routeplan?type=&from=" + "我的位置" + "&" + "fromcoord=" + "0,0" + "&" + "to=" + address + "&tocoord=" + lat + "," + lng + "&policy=1&referer=myapp"));
        this.context.startActivity(intent);
    }

    //跳转到高德dialog
    public void toHereByGaode(String address) {
        if (isAvilible(context, "com.autonavi.minimap")) {
            goToNaviActivity(LAT_MAP, LONG_MAP, address);
        } else {
            Toast.makeText(context, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    //跳转到百度dialog
    public void toHereByBaidu(String address) {
        if (isAvilible(context, "com.baidu.BaiduMap")) {
            // gaoDeToBaidu is called twice with the same inputs, once for index 0 (latitude) and
            // once for index 1 (longitude). It is pure, so both calls agree.
            goToBaiduActivity(String.valueOf(gaoDeToBaidu(Double.parseDouble(LAT_MAP), Double.parseDouble(LONG_MAP))[0]), String.valueOf(gaoDeToBaidu(Double.parseDouble(LAT_MAP), Double.parseDouble(LONG_MAP))[1]), address);
        } else {
            Toast.makeText(context, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }


    }

    //跳转到腾讯dialog
    public void toHereByTengxun(String address) {
        if (isAvilible(context, "com.tencent.map")) {
            gotoTengxun(LAT_MAP, LONG_MAP, address);
        } else {
            Toast.makeText(context, "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }


    // 高德（火星）坐标转百度坐标
    private static double[] gaoDeToBaidu(double gd_lat, double gd_lon) {
        double[] bd_lat_lon = new double[2];
        // This is not pi but pi·3000/180, about 52.36. It scales the coordinates before sin and
        // cos.
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = gd_lon, y = gd_lat;
        // Treats the point as (x=lon, y=lat) and takes its distance from the origin, nudged by
        // 0.00002·sin(lat·PI). theta is the polar angle, nudged by 0.000003·cos(lon·PI).
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI);
        // Fixed offsets are added after converting back. Example: lat 0, lon 0 gives z 0, so the
        // result is [0.006, 0.0065].
        bd_lat_lon[0] = z * Math.sin(theta) + 0.006;
        bd_lat_lon[1] = z * Math.cos(theta) + 0.0065;
        return bd_lat_lon;
    }
}
