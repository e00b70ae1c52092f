/*
 * Lets an agent publish a house listing with a recorded video. The shared editor renders the clip,
 * and a successful render requests an upload signature. The clip and cover are then uploaded, and
 * the returned video id is registered with the server before the listing form can go out. In
 * parallel, the city config request chains into the form-data request, which fills the tag lists
 * and door-number labels. All five network replies arrive on one weakly bound handler, keyed by
 * request number, and it writes straight into the activity's fields. The publish button waits on
 * isTemp: pressed early, it only shows the progress dialog, and the registration reply resends the
 * form once that dialog is showing.
 */
package com.welvaza.agent.main.record.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.AddAddRessActivity;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.FormBean;
import com.welvaza.agent.bean.ShareBean;
import com.welvaza.agent.downloadapp.NumberProgressBar;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.inter.OnItemClickListener;
import com.welvaza.agent.main.index.event.FlashContactEvent;
import com.welvaza.agent.main.record.bean.CityConfigBean;
import com.welvaza.agent.main.record.bean.PublishHouseBean;
import com.welvaza.agent.main.record.bean.SignBean;
import com.welvaza.agent.main.record.bean.VideoUploadSuccessBean;
import com.welvaza.agent.main.record.fragment.VideoPlayByVirtureFragment;
import com.welvaza.agent.main.record.util.DecimalInputTextWatcher;
import com.welvaza.agent.main.record.util.VideoEditWrap;
import com.welvaza.agent.main.record.videoupload.TXUGCPublish;
import com.welvaza.agent.main.record.videoupload.TXUGCPublishTypeDef;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.RoundRectLayout;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.WordUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen where listing details are entered while the video renders and uploads in the background.
 * It is the click listener for the views registered in main(). Its OnItemClickListener callback is
 * empty.
 */
public class VideoPublishHouseActivity extends BaseActivity implements OnItemClickListener<ShareBean>, View.OnClickListener {

    /**
     * Uploads the rendered file and cover. Its listener drives the progress bar and, on
     * completion, stores the returned video id and URLs and registers the id with the server.
     */
    TXUGCPublish mVideoPublish;
    private String mCoverPath;

    private ImageView mCover;

    /**
     * Cut bounds from the launching intent. They are later parsed as integers and subtracted to
     * give the media library duration in milliseconds.
     */
    private String mCutStartTime;
    private String mCutEndTime;
    /**
     * Overlay on the cover image, hidden once the server has registered the uploaded video.
     */
    private ImageView mIvZhedang;
    /**
     * Receives every network reply started here; see MyHandle for what each request number does.
     */
    private Handler mHandle = new MyHandle(this);
    private EditText mEtDong;
    private EditText mEtDanyuan;
    private EditText mEtShi;
    private EditText mEtPrice;
    /**
     * Row for the unit number. Its visibility decides whether the unit field is required on
     * publish and whether the house number has two or three parts.
     */
    private LinearLayout mLldanyuan;
    /**
     * Full city entries from the form-data reply, cleared and refilled on each such reply.
     */
    private List<PublishHouseBean.DataBean.CityListBean> cityListBeanList = new ArrayList<>();
    private List<String> mCityList = new ArrayList<>();
    private TextView mDong;
    private TextView mDanyuan;
    private TextView mCity;
    /**
     * Either "sale" or "lease". It picks which tag set, price field and checks the publish step
     * uses, and it is sent to the server as is.
     */
    private String type = "sale";
    private EditText mEtArea;
    /**
     * Set from the city config reply. upload() returns without sending while it is still empty.
     */
    private String cityId = "";
    private EditText edit_description;
    private EditText mEtroom;
    private EditText mEtroomHalls;
    private EditText mEtroomBath;
    private TextView mShi;
    private EditText mEtZujia;
    private String regionName = "";
    /**
     * Last trimmed texts of the price and area fields, read by both watchers to recompute the unit
     * price.
     */
    private String mTotalPrice = "";
    private String mTotalArea = "";
    private TextView mAuare;
    private List<String> mAreaList = new ArrayList<>();
    /**
     * From the city config reply. setValue() only acts on "hu", "su" and "zhe".
     */
    private String addressType = "";
    /**
     * Labels for the door-number fields, taken from the form-data reply and read by setValue().
     */
    private PublishHouseBean.DataBean.AddressConfigBean addressConfigBean;
    private RelativeLayout mRlPrice;
    private TextView mLease;
    private TextView mSale;
    private RelativeLayout mRlXZujia;
    private TagFlowLayout mFlowLayoutSale;
    private TagFlowLayout mFlowLayoutLease;
    /**
     * Chosen tag texts for each listing type. The tag click handlers keep each set at three
     * entries or fewer.
     */
    private Set<String> setSales = new HashSet<>();
    private Set<String> setLeases = new HashSet<>();
    List<String> mTagList = new ArrayList<>();
    private TextView mPublish;
    private RelativeLayout mRlDanjia;
    private TextView mDanjia;
    /**
     * Working values of the unit-price watchers: the area as a float, and the total price
     * multiplied by ten thousand.
     */
    private float totalArea;
    private int totalPrice;
    /**
     * Filled by the uploader's completion callback and sent with the listing.
     */
    private String videoId = "";
    private String videoURL = "";
    private String coverURL = "";
    /**
     * Estate position and address returned by the estate picker in onActivityResult.
     */
    private String address = "";
    private String lat = "";
    private String lng = "";
    private Dialog mPublishDialog;
    /**
     * True from the moment the server accepts the uploaded video id until a listing is accepted.
     * uploadData() only builds and sends the form while it is true.
     */
    private boolean isTemp = false;
    /**
     * Default position from the city config, handed to the estate picker as its starting point.
     */
    private String shopLat = "";
    private String shopLng = "";
    public RoundRectLayout roundRectLayout;
    public NumberProgressBar numberProgressBar;
    private TextView mPublishLoadText;
    LayoutInflater mInflater;
    private final static int DECIMAL_DIGITS = 1;
    /**
     * Estate id from the picker, sent with the listing; it stays empty until an estate is chosen.
     */
    private String aid = "";
    public List<FormBean.DataBean.CityListBean> mCityListBean = new ArrayList<>();
    private VideoPlayByVirtureFragment videoPlayByVirtureFragment;

    /**
     * Tag texts from the form-data reply. The flow layouts' click handlers index into these arrays
     * by tapped position.
     */
    private String[] mValSales;
    private String[] mValLeases;

    private StringBuilder mDestriContent = new StringBuilder();


    @Override
    protected int getLayoutId() {
        // The window flags are added before the layout id is returned, so the screen turns on and
        // stays on while this activity's window is shown.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_video_house_publish;
    }

    @Override
    protected void main() {
        TextView title = findViewById(R.id.tv_title);
        title.setText("发布视频");
        Intent intent = getIntent();
        mCoverPath = intent.getStringExtra("videoCoverPath");
        mCutStartTime = intent.getStringExtra("cutstarttime");
        mCutEndTime = intent.getStringExtra("cutendtime");
        // Without a cover path, only the title is set: no views are bound and no render, upload or
        // city request starts.
        if (mCoverPath == null) {
            return;
        }

        // One progress dialog serves two stages, first render progress and then upload progress.
        // Both listeners reuse its bar and title.
        mPublishDialog = DialogUitl.showPublishLoading(this);
        numberProgressBar = mPublishDialog.findViewById(R.id.number_bar);
        mPublishLoadText = mPublishDialog.findViewById(R.id.tv_title);
        mPublishLoadText.setText("视频生成中,请稍后...");
        mCover = findViewById(R.id.iv_cover);
        mIvZhedang = findViewById(R.id.iv_zhedang);
        ImgLoader.display(mCoverPath, mCover);
        findViewById(R.id.iv_left).setOnClickListener(this);
        mFlowLayoutSale = findViewById(R.id.tf_sale_flowlayout);
        mFlowLayoutLease = findViewById(R.id.tf_lease_flowlayout);

        edit_description = findViewById(R.id.edit_description);
        mEtArea = findViewById(R.id.et_area);
        mEtDong = findViewById(R.id.et_dong_num);
        mEtDanyuan = findViewById(R.id.et_danyuan_num);
        mEtShi = findViewById(R.id.et_room_num);
        // The decimal flag lets the area take a fractional value. The watcher that follows is
        // given 3 and 2 as its arguments.
        mEtArea.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        mEtArea.addTextChangedListener(new DecimalInputTextWatcher(mEtArea, 3, 2));
        roundRectLayout = findViewById(R.id.rl_roundLayout);
        roundRectLayout.setRoundMode(RoundRectLayout.MODE_ALL);
        mEtPrice = findViewById(R.id.et_price);
        mInflater = LayoutInflater.from(this);
        mSale = findViewById(R.id.tv_sale);
        mEtroomHalls = findViewById(R.id.et_roomHalls);
        mEtroom = findViewById(R.id.et_room);
        mEtZujia = findViewById(R.id.et_zujia);
        mEtroomBath = findViewById(R.id.et_roomBath);
        mLease = findViewById(R.id.tv_lease);
        mCity = findViewById(R.id.tv_city);
        mAuare = findViewById(R.id.tv_aquare);
        mDong = findViewById(R.id.tv_dong);
        mDanyuan = findViewById(R.id.tv_danyuan);
        mLldanyuan = findViewById(R.id.ll_danyuan);
        mShi = findViewById(R.id.tv_shi);
        mCity.setOnClickListener(this);
        mSale.setOnClickListener(this);
        mLease.setOnClickListener(this);
        mPublish = findViewById(R.id.btn_publish);

        findViewById(R.id.btn_publish).setOnClickListener(this);
        findViewById(R.id.iv_cover).setOnClickListener(this);

        findViewById(R.id.rl_select_aquare).setOnClickListener(this);
        mRlPrice = findViewById(R.id.rl_price);

        mRlDanjia = findViewById(R.id.rl_danjia);

        mRlXZujia = findViewById(R.id.rl_zujia);
        mDanjia = findViewById(R.id.tv_danjia);
        // Created once and reused. onClick checks isAdded(), so it is never shown twice at the
        // same time.
        videoPlayByVirtureFragment = new VideoPlayByVirtureFragment();
        edit_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mDestriContent.append(s.toString());
            }
        });

        mVideoPublish = new TXUGCPublish(getApplicationContext());
        mVideoPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            @Override
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                Log.e("WeChat", "onPublishProgress [" + uploadBytes + "/" + totalBytes + "]");
                // Both byte counts are cut to int before they are divided as floats. For example,
                // 512 of 1024 bytes gives 0.5 and a bar value of 50.
                Float fraction = Float.parseFloat(String.valueOf((int) uploadBytes)) / Float.parseFloat(String.valueOf((int) totalBytes));
                Log.e("WeChat", String.valueOf((int) (fraction * 100)));
                numberProgressBar.setProgress((int) (fraction * 100));
            }

            @Override
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                // The id and URLs are kept for the listing form. The id is registered at once, and
                // only that reply unlocks sending the form.
                videoId = result.videoId;
                videoURL = result.videoURL;
                coverURL = result.coverURL;
                Log.d("WeChat", "onPublishComplete [" + result.retCode + "/" + (result.retCode == 0 ? result.videoURL : result.descMsg) + "]");
                uploadTemp(result.videoId);

            }
        });
        mFlowLayoutSale.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Toggles the tapped tag while fewer than three are chosen. At three, a tap can
                // only remove: with A, B and C chosen, tapping D changes nothing and tapping B
                // leaves A and C.
                if (setSales.size() < 3) {
                    if (setSales.contains(mValSales[position])) {
                        setSales.remove(mValSales[position]);
                    } else {
                        setSales.add(mValSales[position]);
                    }
                } else {
                    setSales.remove(mValSales[position]);
                }
                return true;
            }
        });

        // Same three-tag rule as the sale layout, applied to the lease tags.
        mFlowLayoutLease.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (setLeases.size() < 3) {
                    if (setLeases.contains(mValLeases[position])) {
                        setLeases.remove(mValLeases[position]);
                    } else {
                        setLeases.add(mValLeases[position]);


                    }
                } else {
                    setLeases.remove(mValLeases[position]);
                }
                return true;
            }
        });

        mEtArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The unit price is recomputed on each area change, but only once a price exists.
                // The price is in units of ten thousand, so a price of 150 over an area of 100
                // gives 1500000 / 100 = 15000, truncated to int. Clearing the area clears the unit
                // price.
                mTotalArea = String.valueOf(s).trim();
                if (mTotalPrice.equals("")) {
                    return;
                }
                if (mTotalArea.equals("")) {

                    mDanjia.setText("");
                    return;
                }
                totalArea = Float.parseFloat(mTotalArea);
                totalPrice = Integer.parseInt(mTotalPrice) * 10000;
                mDanjia.setText(String.valueOf((int) (((float) totalPrice) / totalArea)));
            }
        });

        mEtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the area watcher, driven by the price field. It re-reads the area
                // itself, so the result matches whichever field was typed last. Clearing the price
                // clears the unit price.
                mTotalPrice = String.valueOf(s).trim();
                mTotalArea = mEtArea.getText().toString().trim();
                if (mTotalArea.equals("")) {

                    return;
                }

                if (mTotalPrice.equals("")) {
                    mDanjia.setText("");
                    return;
                }

                totalArea = Float.parseFloat(mTotalArea);
                totalPrice = Integer.parseInt(mTotalPrice) * 10000;
                mDanjia.setText(String.valueOf((int) (((float) totalPrice) / totalArea)));
            }
        });
        // 开始生成视频
        mVideoPath = VideoEditWrap.getInstance().generateVideoOutputPath();
        // Without a shared editor there is nothing to render, and the rest of this setup is
        // skipped: the topic buttons and the city config request.
        if (VideoEditWrap.getInstance().getTXVideoEditer() == null) {
            return;
        }
        // Renders the edited clip to the output path, passing 3 through to the editor. Progress
        // and completion are reported to mTXVideoGenerateListener.
        VideoEditWrap.getInstance().getTXVideoEditer().generateVideo(3, mVideoPath);

        VideoEditWrap.getInstance().getTXVideoEditer().setVideoGenerateListener(mTXVideoGenerateListener);
        findViewById(R.id.tv_sp).setOnClickListener(this);
        findViewById(R.id.tv_ysf).setOnClickListener(this);
        findViewById(R.id.tv_xzl).setOnClickListener(this);
        findViewById(R.id.tv_djdl).setOnClickListener(this);
        // Starts the data chain: the city config reply (request 5) triggers the form-data request
        // (request 1).
        getCityConfig();
    }

    /**
     * Sets the door-number labels from the address config by address type. "hu" and "su" hide the
     * unit row and use entries 0 and 1. "zhe" shows the row and uses entries 0, 1 and 2. Any other
     * type leaves the labels and the row unchanged. It runs from the form-data reply, after the
     * city config reply has set addressType.
     */
    public void setValue() {
        if (addressType.equals("hu")) {
            mLldanyuan.setVisibility(View.GONE);
            mDong.setText(addressConfigBean.getHu().get(0).getText());
            mShi.setText(addressConfigBean.getHu().get(1).getText());
        } else if (addressType.equals("su")) {
            mLldanyuan.setVisibility(View.GONE);
            mDong.setText(addressConfigBean.getSu().get(0).getText());
            mShi.setText(addressConfigBean.getSu().get(1).getText());
        } else if (addressType.equals("zhe")) {
            mLldanyuan.setVisibility(View.VISIBLE);
            mDong.setText(addressConfigBean.getZhe().get(0).getText());
            mDanyuan.setText(addressConfigBean.getZhe().get(1).getText());
            mShi.setText(addressConfigBean.getZhe().get(2).getText());
        }
    }

    /**
     * Posts an empty form to fetch the tags, the city list and the address config. The reply is
     * handled as request 1.
     */
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtil.doPost(this
                , HttpUrls.HOUSE_VIDEO_DATA.getUrl(),
                map,
                PublishHouseBean.class,
                mHandle,
                1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation first. On confirm it cancels any upload in progress, then
        // cancels and releases the shared editor, if there is one, before closing.
        DialogUitl.showSimpleDialog(mContext, WordUtil.getString(R.string.video_give_up_pub), new DialogUitl.SimpleCallback() {
            @Override
            public void onConfirmClick(Dialog dialog, String content) {
                if (mVideoPublish != null) {
                    mVideoPublish.canclePublish();
                }
                if (VideoEditWrap.getInstance().getTXVideoEditer() != null) {
                    VideoEditWrap.getInstance().getTXVideoEditer().cancel();
                    VideoEditWrap.getInstance().getTXVideoEditer().release();
                }

                VideoPublishHouseActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the progress dialog does not outlive the activity.
        if (mPublishDialog != null) {
            mPublishDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(ShareBean bean, int postion) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_cover:
                // The preview opens only after the server has registered the video. Before that, a
                // tap only shows a loading toast.
                if (isTemp) {
                    if (!videoPlayByVirtureFragment.isAdded()) {
                        videoPlayByVirtureFragment.show(getSupportFragmentManager(), "videoplaybyvirturefragment");
                    }
                } else {
                    ToastUtil.show(this, ToastUtil.NORMAL_TOAST_WITHOUTICON, "加载中");
                }

                break;

            case R.id.tv_sale:
                // Sale mode shows the sale tags, total price and unit price and hides the rent
                // field. Lease mode below is the reverse. The type string chosen here steers
                // validation and upload.
                mSale.setBackground(getResources().getDrawable(R.drawable.publish_house));
                mLease.setBackground(getResources().getDrawable(R.drawable.publish_house_unselect));
                mFlowLayoutSale.setVisibility(View.VISIBLE);
                mFlowLayoutLease.setVisibility(View.GONE);
                mRlPrice.setVisibility(View.VISIBLE);
                mRlXZujia.setVisibility(View.GONE);
                mRlDanjia.setVisibility(View.VISIBLE);
                type = "sale";
                break;
            case R.id.tv_lease:
                mLease.setBackground(getResources().getDrawable(R.drawable.publish_house));
                mSale.setBackground(getResources().getDrawable(R.drawable.publish_house_unselect));

                mFlowLayoutSale.setVisibility(View.GONE);
                mFlowLayoutLease.setVisibility(View.VISIBLE);

                mRlPrice.setVisibility(View.GONE);
                mRlXZujia.setVisibility(View.VISIBLE);

                mRlDanjia.setVisibility(View.GONE);
                type = "lease";
                break;

            case R.id.rl_select_aquare:
                // Opens the estate picker, seeded with the shown city and the city's default
                // position. The answer returns to onActivityResult under request code 0.
                Intent intent = new Intent(this, AddAddRessActivity.class);
                intent.putExtra("city", mCity.getText().toString().trim());
                intent.putExtra("lat", shopLat);
                intent.putExtra("lng", shopLng);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_publish:
                // The checks run in on-screen order and stop at the first empty field with a
                // warning toast. The unit field is required only while its row is visible, and the
                // price field and tag set checked depend on the current type.
                if (mAuare.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请先填写小区");
                    return;
                }
                if (mEtDong.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "门牌号信息不完整");
                    return;
                }
                if (mLldanyuan.getVisibility() == View.VISIBLE) {
                    if (mEtDanyuan.getText().toString().trim().equals("")) {
                        ToastUtil.show(this, ToastUtil.WARDING_TOAST, "门牌号信息不完整");
                        return;
                    }
                }
                if (mShi.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "门牌号信息不完整");
                    return;
                }
                if (mEtShi.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "门牌号信息不完整");
                    return;
                }
                if (mEtArea.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请先填写面积");
                    return;
                }
                if (mEtroom.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "户型信息不完整");
                    return;
                }
                if (mEtroomHalls.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "户型信息不完整");
                    return;
                }
                if (mEtroomBath.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "户型信息不完整");
                    return;
                }
                if (type.equals("sale")) {
                    if (mEtPrice.getText().toString().trim().equals("")) {
                        ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请填写售价");
                        return;
                    }
                } else {
                    if (mEtZujia.getText().toString().trim().equals("")) {
                        ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请填写租价");
                        return;
                    }
                }
                if (type.equals("sale")) {
                    if (setSales.size() == 0) {
                        ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请先选择一个标签");
                        return;
                    }
                } else {
                    if (setLeases.size() == 0) {
                        ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请先选择一个标签");
                        return;
                    }
                }

                // Passing every check does not by itself send anything: uploadData() holds back
                // until the video is registered.
                uploadData();


                break;
            case R.id.tv_djdl:
                // Each topic button inserts its hashtag at the start of the description's current
                // cursor or selection, without adding a separator.
                int index = edit_description.getSelectionStart();//获取光标所在位置
                Editable edit = edit_description.getText();//获取EditText的文字
                edit.insert(index, "#独家代理");
                break;

            case R.id.tv_xzl:
                int index1 = edit_description.getSelectionStart();//获取光标所在位置
                Editable edit1 = edit_description.getText();//获取EditText的文字
                edit1.insert(index1, "#写字楼");
                break;
            case R.id.tv_sp:
                int index3 = edit_description.getSelectionStart();//获取光标所在位置
                Editable edit3 = edit_description.getText();//获取EditText的文字
                edit3.insert(index3, "#商铺");
                break;
            case R.id.tv_ysf:
                int index4 = edit_description.getSelectionStart();//获取光标所在位置
                Editable edit4 = edit_description.getText();//获取EditText的文字
                edit4.insert(index4, "#一手房");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the estate picker's answer is read. Cancelling it leaves the earlier address fields
        // and the estate text untouched.
        if (data != null && requestCode == 0 && resultCode == RESULT_OK) {
            lat = data.getStringExtra("lat");
            lng = data.getStringExtra("lng");
            regionName = data.getStringExtra("regionName");
            address = data.getStringExtra("address");
            mAuare.setText(data.getStringExtra("aquarter"));
            aid = data.getStringExtra("aid");
        }
    }

    /**
     * 将生成的小视频保存到相册
     */
    private void saveGenerateVideoInfo() {
        try {
            // The rendered file is registered under its own file name as title. The current time
            // goes into all three date columns.
            File file = new File(mVideoPath);
            String fileName = file.getName();
            long dateTaken = System.currentTimeMillis();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, fileName);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken);
            values.put(MediaStore.Video.Media.DATE_ADDED, dateTaken);
            values.put(MediaStore.Video.Media.DATA, mVideoPath);
            values.put(MediaStore.Video.Media.SIZE, file.length());
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // MediaStore counts duration in milliseconds. Cut times of "2000" and "17000" give
            // 15000. A non-numeric or missing extra throws, and the catch below skips the entry.
            values.put(MediaStore.Video.Media.DURATION, Integer.parseInt(mCutEndTime) - Integer.parseInt(mCutStartTime));

            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shared editor is released and the activity closed whether or not the media library
        // took the entry (newer systems refuse a file path).
        VideoEditWrap.getInstance().release();
        finish();
    }

    private void publishVideo() {
        HashMap<String, String> map = new HashMap<>();
        // The sign is the MD5 of the login token followed by a fixed suffix. The reply, handled as
        // request 2, carries the upload signature. Unlike the other requests, it is posted without
        // a context.
        String md5Str = md5(SharedPreferencesUtil.getInstance().getToken() + "YOUR_SIGN_SALT");
        map.put("sign", md5Str);
        OkHttpUtil.doPost(null
                , HttpUrls.HOUSE_PUBLISH_SIGH.getUrl(),
                map,
                SignBean.class,
                mHandle,
                2);

    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes. Each byte is masked to
     * 0–255 and left-padded to two digits, so a byte of 10 becomes "0a" and a successful result is
     * 32 characters long. Null or empty input, or a missing MD5 algorithm, gives "".
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts the listing as request 3. When no city id has arrived, it returns silently, with no
     * toast and without touching the dialog. The description is sent as content only when it is
     * not blank after trimming.
     */
    public void upload(String aquarter, String type, String cityId, String address, String room, String roomHalls, String roomBath, String area, String lng, String lat, String tags, String videoId, String videoui, String coverUrl, String price, String houseNumber) {
        if (cityId.equals("")) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("videoId", videoId);
        map.put("videoUrl", videoui);
        map.put("coverUrl", coverUrl);
        if (!edit_description.getText().toString().trim().equals("")) {
            map.put("content", edit_description.getText().toString().trim());
        }
        map.put("houseName", aquarter);
        map.put("cityId", cityId);
        map.put("regionName", regionName);
        map.put("address", address);
        map.put("houseNumber", houseNumber);
        map.put("type", type);
        map.put("room", room);
        map.put("roomHalls", roomHalls);
        map.put("roomBath", roomBath);
        map.put("area", area);
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("price", price);
        map.put("tags", tags);
        map.put("aid", aid);
        Log.e("WeChat", map.toString());
        OkHttpUtil.doPost(this
                , HttpUrls.HOUSE_ADD_VIDEO.getUrl(),
                map,
                VideoUploadSuccessBean.class,
                mHandle,
                3);
    }

    /**
     * Registers the uploaded video id with the server as request 4. Because "".equals comes first,
     * a null id reaches the second test without throwing, and an empty or null id sends nothing.
     */
    public void uploadTemp(String videoId) {
        if ("".equals(videoId) || videoId == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("videoId", videoId);
        OkHttpUtil.doPost(this
                , HttpUrls.HOUSE_VIDEO_USER_TEMP.getUrl(),
                map,
                VideoUploadSuccessBean.class,
                mHandle,
                4);
    }

    private void uploadData() {
        // Until the video is registered, the button only shows the progress dialog. The request-4
        // reply finds the dialog showing and calls this method again.
        if (!isTemp) {
            mPublishDialog.show();
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        mTagList.clear();

        String price = "";
        if (type.equals("sale")) {
            // Tags come from the set for the current type and are joined with commas in the set's
            // iteration order; chosen tags A and B give "A,B" or "B,A".
            for (String tag : setSales) {
                mTagList.add(tag);
            }
            price = mEtPrice.getText().toString().trim();
        } else {
            for (String tag : setLeases) {
                mTagList.add(tag);
            }
            price = mEtZujia.getText().toString().trim();
        }
        for (int i = 0; i < mTagList.size(); i++) {
            if (i == 0) {
                stringBuffer.append(mTagList.get(i));
            } else {
                stringBuffer.append("," + mTagList.get(i));
            }
        }


        // With the unit row shown, the house number is building-unit-room, such as "3-2-501";
        // without it, it is building-room, such as "3-501".
        String houseNumber = mLldanyuan.getVisibility() == View.VISIBLE ? mEtDong.getText().toString() + "-" + mEtDanyuan.getText().toString().trim() + "-" + mEtShi.getText().toString().trim() : mEtDong.getText().toString() + "-" + mEtShi.getText().toString().trim();

        upload(mAuare.getText().toString().trim(), type, cityId, address, mEtroom.getText().toString().trim(), mEtroomHalls.getText().toString().trim(), mEtroomBath.getText().toString().trim(), mEtArea.getText().toString().trim(), lng, lat, stringBuffer.toString().trim(), videoId, videoURL, coverURL, price, houseNumber);
    }

    /**
     * Fetches the user's city as request 5, using a GET on the URL's getUrl1 form.
     */
    private void getCityConfig() {
        OkHttpUtil.doGet(this
                , HttpUrls.GET_CITYCONFIG.getUrl1(),
                CityConfigBean.class,
                mHandle,
                5);
    }

    // 监听视频生成结果
    private TXVideoEditer.TXVideoGenerateListener mTXVideoGenerateListener = new TXVideoEditer.TXVideoGenerateListener() {
        // The progress is scaled by 100 and cut to int, so 0.426 shows 42 on the bar.
        @Override
        public void onGenerateProgress(final float progress) {
            int percent = (int) (progress * 100);
            Log.e("WeChat", String.valueOf(percent));
            numberProgressBar.setProgress(percent);
        }

        @Override
        public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
            // A zero retCode moves the dialog title to the upload stage and requests the
            // signature. Any other code only shows a toast, and the dialog stays as it is.
            if (result.retCode == 0) {
                //生成成功
                mPublishLoadText.setText("上传中...");
                publishVideo();
                Log.e("VideoPublishActiivty", "成功");
            } else {
                //生成失败
                onGenerateFailure();
            }
        }
    };


    private void onGenerateFailure() {
        ToastUtil.show(this, ToastUtil.ERROR_TOAST, WordUtil.getString(R.string.generate_video_failed));
    }

    /**
     * Holds the activity weakly, so a reply arriving after the activity has been collected is
     * dropped. Each what value is the request number given to OkHttpUtil when the request was
     * sent.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity mActivity) {
            weakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPublishHouseActivity mActivity = (VideoPublishHouseActivity) weakReference.get();
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                // Form-data reply. It copies the sale and lease tag texts into the arrays the
                // click handlers index, refills the city entries, installs both tag adapters and
                // applies the address-config labels. A non-OK code only shows the server message.
                case 1:
                    if (msg.obj != null) {
                        PublishHouseBean publishHouseBean = (PublishHouseBean) msg.obj;
                        if (publishHouseBean.getCode().equals("OK")) {
                            mActivity.mValSales = new String[publishHouseBean.getData().getSaleTags().size()];

                            mActivity.mValLeases = new String[publishHouseBean.getData().getLeaseTags().size()];

                            for (int i = 0; i < publishHouseBean.getData().getSaleTags().size(); i++) {
                                mActivity.mValSales[i] = publishHouseBean.getData().getSaleTags().get(i);
                            }
                            for (int i = 0; i < publishHouseBean.getData().getLeaseTags().size(); i++) {
                                mActivity.mValLeases[i] = publishHouseBean.getData().getLeaseTags().get(i);
                            }
                            mActivity.cityListBeanList.clear();
                            for (int i = 0; i < publishHouseBean.getData().getCityList().size(); i++) {
                                mActivity.cityListBeanList.add(publishHouseBean.getData().getCityList().get(i));
                                mActivity.mCityList.add(publishHouseBean.getData().getCityList().get(i).getCityName());
                            }
                            mActivity.mFlowLayoutSale.setAdapter(new TagAdapter<String>(mActivity.mValSales) {
                                @Override
                                public View getView(FlowLayout parent, int position, String s) {
                                    TextView tv = (TextView) mActivity.mInflater.inflate(R.layout.publish_select_tip,
                                            mActivity.mFlowLayoutSale, false);
                                    tv.setText(s);
                                    return tv;
                                }
                            });
                            mActivity.addressConfigBean = publishHouseBean.getData().getAddressConfig();
                            mActivity.setValue();

                            mActivity.mFlowLayoutLease.setAdapter(new TagAdapter<String>(mActivity.mValLeases) {
                                @Override
                                public View getView(FlowLayout parent, int position, String s) {
                                    TextView tv = (TextView) mActivity.mInflater.inflate(R.layout.publish_select_tip,
                                            mActivity.mFlowLayoutLease, false);
                                    tv.setText(s);
                                    return tv;
                                }
                            });
                        } else {
                            ToastUtil.show(mActivity, ToastUtil.ERROR_TOAST, publishHouseBean.getMesg());
                        }
                    }
                    break;
                // Signature reply. It starts uploading the rendered file and cover with the
                // server-issued signature; the uploader's listener takes over from here.
                case 2:
                    if (msg.obj != null) {
                        SignBean signBean = (SignBean) msg.obj;
                        if (signBean.getCode().equals("OK")) {
                            TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                            param.signature = signBean.getData().getSignature();             // 录制完成后由后台下发
                            param.videoPath = mActivity.mVideoPath;
                            param.coverPath = mActivity.mCoverPath;
                            mActivity.mVideoPublish.publishVideo(param);

                        } else {
                            ToastUtil.show(mActivity, ToastUtil.ERROR_TOAST, signBean.getMesg());
                        }
                    }
                    break;
                // Listing accepted: it posts FlashContactEvent, clears isTemp and dismisses the
                // dialog, then saves the video to the gallery, which also closes the activity. On
                // a refusal, isTemp stays true, so pressing publish again resends the same video.
                case 3:
                    if (msg.obj != null) {
                        VideoUploadSuccessBean videoUploadSuccessBean = (VideoUploadSuccessBean) msg.obj;
                        if (videoUploadSuccessBean.getCode().equals("OK")) {
                            ToastUtil.show(mActivity, ToastUtil.SUCCESS_TOAST, "上传成功,等待审核");
                            EventBus.getDefault().post(new FlashContactEvent());
                            mActivity.isTemp = false;
                            if (mActivity.mPublishDialog.isShowing()) {
                                mActivity.mPublishDialog.dismiss();
                            }
                            mActivity.saveGenerateVideoInfo();
                        } else {
                            ToastUtil.show(mActivity, ToastUtil.ERROR_TOAST, videoUploadSuccessBean.getMesg());
                            if (mActivity.mPublishDialog.isShowing()) {
                                mActivity.mPublishDialog.dismiss();
                            }
                        }
                    }
                    break;
                // Video registered: the preview and form sending are unlocked. If the user already
                // pressed publish, the dialog is showing and the form goes out now. A refusal
                // dismisses the dialog.
                case 4:
                    if (msg.obj != null) {
                        VideoUploadSuccessBean videoUploadSuccessBean = (VideoUploadSuccessBean) msg.obj;
                        if (videoUploadSuccessBean.getCode().equals("OK")) {
                            mActivity.isTemp = true;
                            mActivity.mIvZhedang.setVisibility(View.GONE);
                            if (mActivity.mPublishDialog.isShowing()) {
                                mActivity.uploadData();
                            }
                        } else {
                            ToastUtil.show(mActivity, ToastUtil.ERROR_TOAST, videoUploadSuccessBean.getMesg());
                            if (mActivity.mPublishDialog != null) {
                                mActivity.mPublishDialog.dismiss();
                            }
                        }
                    }
                    break;
                // City config reply. It stores the city name, id, address type and default
                // position, then requests the form data, so setValue() in the request-1 reply sees
                // the address type.
                case 5:
                    if (msg.obj != null) {
                        CityConfigBean cityConfigBean = (CityConfigBean) msg.obj;
                        if (cityConfigBean.getCode().equals("OK")) {
                            mActivity.mCity.setText(cityConfigBean.getData().getCityName());
                            mActivity.cityId = cityConfigBean.getData().getCityId();
                            mActivity.addressType = cityConfigBean.getData().getAddressType();
                            mActivity.shopLat = cityConfigBean.getData().getLat();
                            mActivity.shopLng = cityConfigBean.getData().getLng();
                            mActivity.initData();
                        } else {
                            ToastUtil.show(mActivity, ToastUtil.ERROR_TOAST, cityConfigBean.getMesg());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
