/*
 * Binds a list of video entries to cells that show a cover image and a house name, and lets the
 * user either open playback or get a route to the entry's location. Tapping a cell starts
 * VideoPlayActivity with the whole list and the tapped position. Tapping the address row stores
 * that entry's lat/lng in the static LAT_MAP and LONG_MAP, checks which of three map packages are
 * installed, and shows DialogUitl's map chooser. Each chooser callback goes through a toHereBy
 * method, which reads those static strings and then either launches that app's route intent or
 * opens its store page.
 */
package com.welvaza.agent.main.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.FastClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页下的商铺Adapter
 */

public class MeShopAdapter extends RecyclerView.Adapter<MeShopAdapter.ViewHodler> {
    /**
     * Used to inflate cells, start activities, show toasts and the map dialog, and query installed
     * packages.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied. It must be non-null because getItemCount calls size(), and it
     * must be an ArrayList because the click handler casts it.
     */
    private List<VideoBean.DataBean.ListBean> mList;
    /**
     * Reset on every address tap from isAvilible results. isNone is true only when all three are
     * false.
     */
    private boolean isGaode,isBaidu, isTencent, isNone;
    /**
     * Static, so every instance of this adapter shares it. It holds the last tapped entry's
     * coordinates as text and is read later by the toHereBy methods, so an address tap must come
     * before any of them.
     */
    private static String LAT_MAP = "";
    private static String LONG_MAP = "";

    public MeShopAdapter(Context context, List<VideoBean.DataBean.ListBean> list) {
        this.context=context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }
    /**
     * 刷新数据
     */
    public void notifidate(List<VideoBean.DataBean.ListBean> list){
        // Replaces the list reference and rebinds every cell; nothing is diffed.
        this.mList=list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.adpter_me_shop,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler hodler, int position) {
        ImgLoader.display(mList.get(position).getCoverUrl(),hodler.mIvbg);
        hodler.mAddress.setText(mList.get(position).getHouseName());
        // The listener keeps the position given at bind time and passes it with the full list, so
        // playback starts at the tapped entry.
        hodler.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! FastClick.isFastClick()){
                    VideoPlayActivity.forwardVideoPlay(context,position,0, (ArrayList<VideoBean.DataBean.ListBean>) mList, "noenter");
                }
            }
        });
        hodler.mLlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are stored before the dialog opens because the callbacks below pass
                // only the house name; the toHereBy methods take the location from these static
                // fields.
                LAT_MAP = String.valueOf(mList.get(position).getLat());
                LONG_MAP = String.valueOf(mList.get(position).getLng());

                isGaode = isAvilible(context, "com.autonavi.minimap");
                isBaidu = isAvilible(context, "com.baidu.BaiduMap");
                isTencent = isAvilible(context, "com.tencent.map");
                // Non-short-circuit OR of the three checks. Example: only the first package
                // installed gives (true, false, false, isNone false); none installed gives all
                // three false and isNone true.
                if (isGaode|isBaidu|isTencent ){
                    isNone=false;
                }else {
                    isNone=true;
                }
                DialogUitl.showChooseMap(context, isGaode, isBaidu, isTencent, isNone, new DialogUitl.mapDialogCallback() {
                    @Override
                    public void gaode() {
                        toHereByGaode(mList.get(position).getHouseName());
                    }
                    @Override
                    public void baidu() {
                        toHereByBaidu(mList.get(position).getHouseName());
                    }

                    @Override
                    public void tencent() {
                        toHereByTengxun(mList.get(position).getHouseName());
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cells.
        return mList.size();
    }
    /**
     * Fetches every installed package with flags 0, copies the names into a list, then does a
     * linear contains check. A null package list yields false. One address tap plus one choice
     * runs this full query four times.
     */
    public static boolean isAvilible(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }
    /**
     * Builds a route URI to the given destination, with the start labelled as the user's location.
     * setPackage restricts the intent to the checked map package, so only that app can handle it.
     */
    public void goToNaviActivity(String lat, String lon, String dname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.autonavi.minimap");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse("androidamap://route?" + "sourceApplication=2131624002&" + "sname=我的位置&" + "dlat=" + lat + "&" + "dlon=" + lon + "&" + "dname=" + dname + "&" + "dev=0&m=0&t=2");
        intent.setData(uri);

        context.startActivity(intent);
    }
    /**
     * No package is set here, so the system picks a handler by the URI scheme. The destination
     * carries both the name and lat,lng.
     */
    public void goToBaiduActivity(String lat, String lon, String dname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("baidumap://map/direction?" + "origin=我的位置&" + "destination=name:" + dname + "|latlng:" + lat + "," + lon + "&" + "mode=" + "" + "&" + "sy=3&" + "index=0&" + "target=1");
        intent.setData(uri);
        context.startActivity(intent); //启动调用
    }
    /**
     * Also resolved by URI scheme only. The start coordinate is fixed at 0,0, and the destination
     * is given as a name plus lat,lng.
     */
    public void gotoTengxun(String lat, String lon, String dname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("qqmap://map/routeplan?" + "type=" + "" + "&from=我的位置&fromcoord=0,0" + "&to=" + dname + "&tocoord=" + lat + "," + lon + "&policy=1" + "&referer=myapp");
        intent.setData(uri);
        context.startActivity(intent);
    }
    /**
     * Rechecks installation at tap time. If the package is missing, it shows a long toast and
     * opens that package's store page through a market URI.
     */
    public void toHereByGaode(String dName) {
        if (isAvilible(context, "com.autonavi.minimap")){
            goToNaviActivity(LAT_MAP, LONG_MAP, dName);
        }else {
            Toast.makeText(context, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
    public void toHereByBaidu(String dName) {
        if (isAvilible(context, "com.baidu.BaiduMap")) {//传入指定应用包名
            // Parses the strings written by the address tap; the initial empty string would make
            // parseDouble throw NumberFormatException.
            double lat = Double.parseDouble(LAT_MAP);
            double lon = Double.parseDouble(LONG_MAP);
            // Only this path converts coordinates with gaoDeToBaidu; the other two pass LAT_MAP
            // and LONG_MAP unchanged. The conversion runs twice on the same input, so both indices
            // come from equal results.
            goToBaiduActivity(String.valueOf(gaoDeToBaidu(lat, lon)[0]), String.valueOf(gaoDeToBaidu(lat, lon)[1]), dName);
        }else {
            Toast.makeText(context, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Same check, then launch or store-page pattern as toHereByGaode, for the third package.
     */
    public void toHereByTengxun(String dName) {
        if (isAvilible(context, "com.tencent.map")) {
            gotoTengxun(LAT_MAP, LONG_MAP, dName);
        } else  {
            Toast.makeText(context, "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Applies a small rotation and scaling plus fixed offsets to a latitude/longitude pair. PI
     * here is about 52.36 (pi times 3000/180). For input (0, 0), z is 0 and theta about 0.000003,
     * so the result is about (0.006, 0.0065).
     */
    private static double[] gaoDeToBaidu(double gd_lat, double gd_lon) {
        double[] bd_lat_lon = new double[2];
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = gd_lon, y = gd_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * PI);
        // Index 0 is the sine part and index 1 the cosine part, matching the lat, lon order that
        // goToBaiduActivity takes.
        bd_lat_lon[0] = z * Math.sin(theta) + 0.006;
        bd_lat_lon[1] = z * Math.cos(theta) + 0.0065;
        return bd_lat_lon;
    }
    /**
     * Caches the cover image, the house-name text and the tappable address row from
     * adpter_me_shop.
     */
    class ViewHodler extends RecyclerView.ViewHolder {
        private RoundedImageView mIvbg;
        private TextView mAddress;
        private LinearLayout mLlAddress;
        public ViewHodler(View view) {
            super(view);
            mAddress=view.findViewById(R.id.tv_address);
            mIvbg=view.findViewById(R.id.iv_bg);
            mLlAddress=view.findViewById(R.id.ll_address);
        }
    }

}
