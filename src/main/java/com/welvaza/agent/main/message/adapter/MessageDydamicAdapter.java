/*
 * Binds house-listing cards from a list of VideoBean.DataBean.ListBean, showing avatar, cover,
 * text, price, room layout, area, a hot count and an update time. Taps on a card go to the share
 * listener, to VideoPlayActivity with the whole list and the position, to OtherActivity with the
 * poster's user id, or to a map chooser. For the map path, the item's latitude and longitude go
 * into the static LAT_MAP and LONG_MAP fields and the installed map apps are checked. The chosen
 * callback's toHereBy method then reads those fields to launch that app's route intent, or opens
 * its store page if it is missing.
 */
package com.welvaza.agent.main.message.adapter;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.VideoPlayActivity;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.inter.OnItemClickListener;
import com.welvaza.agent.main.me.activity.OtherActivity;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.DpUtil;
import com.welvaza.agent.utils.FastClick;
import com.welvaza.agent.utils.RoundRectLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MessageDydamicAdapter extends RecyclerView.Adapter<MessageDydamicAdapter.ViewHodler> {
    private Context context;
    private LayoutInflater inflater;
    private List<VideoBean.DataBean.ListBean> mList;

    private OnItemClickListener onItemClickListener;

    /**
     * These install flags are refreshed on every address tap and passed to the map chooser; isNone
     * ends up true only when none of the three apps is found.
     */
    private boolean isGaode;
    private boolean isBaidu;
    private boolean isTencent;
    private boolean isNone;
    /**
     * These are static, so every instance of this adapter shares them: the last address tap sets
     * them and the toHereBy methods read them when the user picks an app.
     */
    private static String LAT_MAP = "";
    private static String LONG_MAP = "";

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The list reference is kept as given, so the caller's later changes appear here after a
     * notify call. startActivity is called on this context, so it should be an Activity unless the
     * intents are given FLAG_ACTIVITY_NEW_TASK.
     */
    public MessageDydamicAdapter(Context context, List<VideoBean.DataBean.ListBean> mList) {
        this.mList = mList;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHodler(inflater.inflate(R.layout.message_dydamic_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHodler hodler, final int position) {
        ImgLoader.display(mList.get(position).getUserHeaderImg(),hodler.mRvHead);
        ImgLoader.display(mList.get(position).getCoverUrl(), hodler.mIvBg);
        hodler.mName.setText(mList.get(position).getNickname());
        // Null or empty content hides the text and pulls the cover block up to a 40dp top margin
        // instead of 90dp.
        if (mList.get(position).getContent() == null || mList.get(position).getContent().equals("")) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hodler.mRRbg.getLayoutParams();
            layoutParams.topMargin = DpUtil.dp2px(40);
            hodler.mRRbg.setLayoutParams(layoutParams);
            hodler.mContent.setVisibility(View.GONE);
        } else {
            // A recycled view may come from an empty card, so the layout's margin and the text
            // come back.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hodler.mRRbg.getLayoutParams();
            layoutParams.topMargin = DpUtil.dp2px(90);
            hodler.mRRbg.setLayoutParams(layoutParams);
            hodler.mContent.setVisibility(View.VISIBLE);
            hodler.mContent.setText(mList.get(position).getContent());
        }
        hodler.mAddress.setText(mList.get(position).getHouseName());
        // The type "sale" shows the price in units of 万; any other type is shown as a monthly rent
        // in 元/月.
        if (mList.get(position).getType().equals("sale")) {
            hodler.mPrice.setText(mList.get(position).getPrice() + "万");
        } else {
            hodler.mPrice.setText(mList.get(position).getPrice() + "元/月");
        }
        hodler.mAddress.setText(mList.get(position).getHouseName());

        hodler.mRoom.setText(mList.get(position).getRoom() + "室" + mList.get(position).getRoomHalls() + "厅" + mList.get(position).getRoomBath() + "卫");
        hodler.mArea.setText(mList.get(position).getArea() + "㎡");
        // Counts above 9999 are shown in units of ten thousand, rounded to one decimal place:
        // 12345 becomes 1.2345, which rounds to 1.2 and is shown as "1.2w". Counts of 9999 and
        // below are shown as they are.
        if (Integer.parseInt(mList.get(position).getHot()) > 9999) {
            hodler.mBfl.setText(returnOne(Integer.parseInt(mList.get(position).getHot()) / 10000f) + "w");
        } else {
            hodler.mBfl.setText(String.valueOf(mList.get(position).getHot()));
        }
        hodler.mTime.setText(String.valueOf(mList.get(position).getUpdateTime()));
        //分享
        hodler.mRlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share tap hands the bound item and its position to the listener set through
                // setOnItemClickListener.
                onItemClickListener.onItemClick(mList.get(position), position);
            }
        });
        hodler.mIvBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClick.isFastClick()) {
                    // The cast requires the caller's list to be an ArrayList, or a
                    // ClassCastException is thrown at tap time.
                    VideoPlayActivity.forwardVideoPlay(context, position, 0, (ArrayList) mList, "noenter");
                }
            }
        });
        //头像
        hodler.mRvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherActivity.goOtherActivity(context, mList.get(position).getUserId());
            }
        });
        //定位
        hodler.mRlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coordinates are stored before the chooser opens because toHereByGaode,
                // toHereByBaidu and toHereByTengxun read these fields instead of taking them as
                // arguments.
                LAT_MAP = String.valueOf(mList.get(position).getLat());
                LONG_MAP = String.valueOf(mList.get(position).getLng());
                isGaode = isAvilible(context, "com.autonavi.minimap");
                isBaidu = isAvilible(context, "com.baidu.BaiduMap");
                isTencent = isAvilible(context, "com.tencent.map");

                // The non-short-circuit | only combines flags that are already computed, so isNone
                // is true exactly when all three checks fail.
                if (isGaode | isBaidu | isTencent) {
                    isNone = false;
                } else {
                    isNone = true;
                }
                // Each callback passes only the position name; the coordinates come from the
                // static fields set above.
                DialogUitl.showChooseMap(context, isGaode, isBaidu, isTencent, isNone, new DialogUitl.mapDialogCallback() {
                    @Override
                    public void gaode() {
                        toHereByGaode(mList.get(position).getPositionName());
                    }

                    @Override
                    public void baidu() {
                        toHereByBaidu(mList.get(position).getPositionName());
                    }

                    @Override
                    public void tencent() {
                        toHereByTengxun(mList.get(position).getPositionName());
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count follows the list's size, so the list passed to the constructor must not
        // be null.
        return mList.size();
    }

    /**
     * Looks up each card's views once per inflated layout, so that every bind reuses them.
     */
    class ViewHodler extends RecyclerView.ViewHolder {

        private RelativeLayout mRlBg;
        private RoundedImageView mRvHead;
        private TextView mName;
        private TextView mContent;
        private RelativeLayout mRlAddress;
        private TextView mAddress;
        private TextView mPrice;
        private TextView mRoom;
        private TextView mArea;
        private TextView mBfl;
        private ImageView mIvBg;
        private TextView mTime;
        private RoundRectLayout mRRbg;
        private RelativeLayout mRlShare;

        public ViewHodler(View view) {
            super(view);

            mRvHead = view.findViewById(R.id.rv_head);
            mName = view.findViewById(R.id.tv_name);
            mContent = view.findViewById(R.id.tv_content);
            mAddress = view.findViewById(R.id.tv_address);
            mPrice = view.findViewById(R.id.tv_price);
            mRoom = view.findViewById(R.id.tv_room);
            mArea = view.findViewById(R.id.tv_area);
            mBfl = view.findViewById(R.id.tv_bfl);
            mIvBg = view.findViewById(R.id.iv_bg);
            mTime = view.findViewById(R.id.tv_time);
            mRlShare = view.findViewById(R.id.rl_share);
            mRlBg = view.findViewById(R.id.rl_bg);
            mRRbg = view.findViewById(R.id.rr_bg);
            // The rounding mode is set once per holder, since no bind changes it.
            mRRbg.setRoundMode(RoundRectLayout.MODE_ALL);
            // The address click target is the view with the id rl_first.
            mRlAddress = view.findViewById(R.id.rl_first);
        }
    }

    /**
     * Rounds half up to one decimal place. new BigDecimal(double) keeps the exact binary value, so
     * an input stored just below a .x5 boundary rounds down.
     */
    public double returnOne(double value) {
        BigDecimal big = new BigDecimal(value);
        return big.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Collects the package names of all installed apps from getInstalledPackages(0) and checks
     * whether the given name is among them; if the list is null, the result is false.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Builds the Gaode route URI with the destination's latitude, longitude and name, pins the
     * intent to the Gaode package and starts it.
     */
    public void goToNaviActivity(String lat, String lon, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.autonavi.minimap");
        intent.addCategory("android.intent.category.DEFAULT");
        //传送给高德地图
        intent.setData(Uri.parse("androidamap://route?sourceApplication="
                + "2131624002" + "&sname=我的位置&dlat=" + lat + "&dlon=" + lon
                + "&dname=" + name + "&dev=0&m=0&t=0"));
        context.startActivity(intent);

    }

    /**
     * Builds Baidu's direction URI with the destination given as a name plus latlng; the caller
     * passes coordinates already converted by gaoDeToBaidu. No package is set, so any app that
     * handles the baidumap scheme may receive it.
     */
    public void goToBaiduActivity(String lat, String lon, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("baidumap://map/direction?origin=我的位置&"
                + "destination=name:" + name + "|latlng:" + lat
                + "," + lon + "&mode=&sy=3&index=0&target=1"));
        context.startActivity(intent);
    }

    /**
     * Tencent's route URI uses the stored coordinates unchanged; fromcoord is fixed at 0,0 and
     * from is the literal my-location text.
     */
    public void gotoTengxun(String lat, String lon, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("qqmap://map/routeplan?type=&from=我的位置&"
                + "fromcoord=0,0&to=" + name + "&tocoord=" + lat + "," + lon
                + "&policy=1&referer=myapp"));
        context.startActivity(intent);
    }


    /**
     * If the app is installed, routes to the static coordinates; otherwise it shows a
     * not-installed toast and opens the app's store page through a market URI.
     */
    public void toHereByGaode(String name) {
        if (isAvilible(context, "com.autonavi.minimap")) {
            goToNaviActivity(LAT_MAP, LONG_MAP, name);
        } else {
            Toast.makeText(context, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    public void toHereByBaidu(String name) {
        if (isAvilible(context, "com.baidu.BaiduMap")) {
            // LAT_MAP and LONG_MAP must hold parseable numbers here, and their empty start values
            // would throw NumberFormatException. The conversion runs twice on the same inputs,
            // once for each index, and both calls give the same pair.
            goToBaiduActivity(String.valueOf(gaoDeToBaidu(Double.
                    parseDouble(LAT_MAP), Double.parseDouble(LONG_MAP))[0]),
                    String.valueOf(gaoDeToBaidu(Double.parseDouble(LAT_MAP),
                            Double.parseDouble(LONG_MAP))[1]), name);
        } else {
            Toast.makeText(context, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Follows the same install check and store fallback as the Gaode and Baidu paths.
     */
    public void toHereByTengxun(String name) {
        if (isAvilible(context, "com.tencent.map")) {
            gotoTengxun(LAT_MAP, LONG_MAP, name);
        } else {
            Toast.makeText(context, "您尚未安装腾讯地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * 高德坐标转百度
     */
    private static double[] gaoDeToBaidu(double lat, double lon) {
        double[] gps = new double[2];
        double x_pi = 52.35987755982988;
        // Works in polar form: the radius z and the angle theta of the point are each nudged by a
        // small sine or cosine term, then turned back into x and y with fixed offsets added. For
        // example, lat 0 and lon 0 give z 0 and theta 0.000003, so the result is (0.006, 0.0065).
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        // Index 0 holds latitude and index 1 holds longitude, the order in which toHereByBaidu
        // reads them.
        gps[0] = z * Math.sin(theta) + 0.006;
        gps[1] = z * Math.cos(theta) + 0.0065;
        return gps;
    }
}
