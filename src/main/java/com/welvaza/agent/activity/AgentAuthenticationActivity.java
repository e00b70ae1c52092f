/*
 * Collects an agent's sign-up application: a city, a searched shop location and three photos
 * (business card, ID card back, business licence), then posts it to the server. Each photo is
 * uploaded to object storage as soon as it is picked, under an object key taken from a storage
 * config, and the final request sends only those keys with the city and location fields. The
 * config and city list come either from a form request answered through MyHandle (message 1), or
 * from a rejected application passed in the intent, whose old values prefill the screen. The three
 * is-flags, set by tapping an image, route the file returned by ChooseImgFragment to its slot.
 * Submission is answered through MyHandle as message 2.
 */
package com.welvaza.agent.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.FormBean;
import com.welvaza.agent.bean.ResultBean;
import com.welvaza.agent.bean.ResultFailtureBean;
import com.welvaza.agent.fragment.ChooseImgFragment;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.inter.CommonCallback;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.SoftKeyBoardListener;
import com.welvaza.agent.utils.ToastUtil;
import com.wj.base.intent.PhotoPreviewIntent;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 代理入驻申请
 */

public class AgentAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton mRbMan;
    private RadioButton mRbWoman;
    private TextView mTvAddRess;
    private ImageView mLeft;
    private TextView mTitle;
    private ImageView mIvPositnPic;
    private ImageView mIvBackPic;
    private ImageView mIvShopPic;
    private ImageView mIvLicensePic;
    private TextView mTvCity;
    private TextView mLicence;
    private TextView mShop;
    private ObjectAnimator  rootAnimatorTranslate;
    private TextView mBack;
    private TextView mPosition;

    /**
     * Set only by MyHandle when the form request returns code "OK"; while it is null, config
     * lookups fall back to resultFailtureBean.
     */
    private FormBean formBean;
    /**
     * Filled once per screen, from the form response or from the rejected application, and passed
     * whole to the city picker.
     */
    private List<FormBean.DataBean.CityListBean> cityListBeanList = new ArrayList<>();
    /**
     * Receives the OkHttpUtil responses: what 1 is the form request from initForm, what 2 is the
     * submission from uploadData.
     */
    private Handler mHandle = new MyHandle(this);
    private int mCityPostion = 0;


    private ChooseImgFragment mFragment;
    /**
     * At most one of these is true after a tap, because each image case in onClick sets its own
     * flag and clears the other two; they tell the picker callback and the preview option which
     * photo is meant.
     */
    private boolean isPostive, isBack, isLicese;
    /**
     * Local files of the picked photos; null means nothing has been picked this session, or its
     * upload failed and the slot was emptied.
     */
    private File mPositiveFile, mBackFile, mLiceseFile;
    private  TextView mBtn;
    private RelativeLayout mRoot;
    /**
     * One loading dialog serves both the photo uploads and the submission; the upload callbacks
     * and MyHandle dismiss it.
     */
    private Dialog mDialog;
    /**
     * 选择城市
     */
    private int REQUESTCODE = 0;
    /**
     * 搜索添加位置地址
     */
    private int REQUESTCODEADD = 1;
    /**
     * Server id of the chosen city; set from the rejected application, the form response or the
     * city picker, and sent with the application.
     */
    private String cityId = "";
    /**
     * Region, shop name and coordinates come from the address picker, or from the rejected
     * application, and are sent as they are.
     */
    private String regionName;
    private String shopName;
    /**
     * These three hold storage object keys, not file paths; uploadData sends them so the server
     * can find the uploaded photos.
     */
    private String idcardImg;
    private String businessCardImg;
    private String businessLicenseImg;
    private String lat,lng;
    /**
     * 退回重新填写代理入驻信息数据
     */
    private ResultFailtureBean resultFailtureBean = null;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_authentication;
    }

    /**
     * Binds the views, registers the photo fragment and the keyboard listener, then loads data
     * from one of two sources: a rejected application in the "bundle" extra, or a fresh form
     * request through initForm.
     */
    @Override
    protected void main() {
        super.main();
        mTitle = findViewById(R.id.tv_title);
        mRbMan = findViewById(R.id.rb_man);
        mRbWoman = findViewById(R.id.rb_women);
        mTvAddRess = findViewById(R.id.tv_address);
        mLeft = findViewById(R.id.iv_left);
        mLeft.setVisibility(View.VISIBLE);
        mLeft.setOnClickListener(this);
        mTvAddRess.setOnClickListener(this);
        mIvPositnPic = findViewById(R.id.iv_positive_pic);
        mIvBackPic = findViewById(R.id.iv_back_pic);
        mIvShopPic = findViewById(R.id.iv_shop_pic);
        mIvLicensePic = findViewById(R.id.iv_license_pic);
        findViewById(R.id.ll_change_city).setOnClickListener(this);
        mIvPositnPic.setOnClickListener(this);
        mIvBackPic.setOnClickListener(this);
        mIvShopPic.setOnClickListener(this);
        mIvLicensePic.setOnClickListener(this);
        mTvCity = findViewById(R.id.tv_city);
        mPosition = findViewById(R.id.tv_position);
        mBack = findViewById(R.id.tv_back);
        mShop = findViewById(R.id.tv_shop);
        mLicence = findViewById(R.id.tv_licence);
        mBtn = findViewById(R.id.tv_btn);
        mRoot = findViewById(R.id.rl_root);
        findViewById(R.id.tv_btn).setOnClickListener(this);
        findViewById(R.id.ll_head).setOnClickListener(this);
        Drawable manDrawable = getResources().getDrawable(R.drawable.sex_select_man);
        Drawable womanDrawable = getResources().getDrawable(R.drawable.sex_select_woman);
        // 调用setCompoundDrawables时 必须调用Drawable.setBounds()方法,否则图片不显示
        manDrawable.setBounds(0, 0, 50, 50);
        womanDrawable.setBounds(0, 0, 50, 50);
        // Created once here, so later uploads and the submission show the same dialog.
        mDialog = DialogUitl.loadingDialog(mContext,"上传中");
        mRbMan.setCompoundDrawables(manDrawable, null, null, null);
        mRbWoman.setCompoundDrawables(womanDrawable, null, null, null);
        mTitle.setText("填写个人资料");
        mFragment = new ChooseImgFragment();
        // Runs when the fragment delivers a taken or chosen photo.
        mFragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File file) {
               // The flag set by the tapped image decides which slot receives the picked file, and
               // each flag is cleared once its file is stored. A tap on an image clears the other
               // flags, so a pick abandoned earlier does not claim this file.
               // Without the form's (or the rejected application's) storage config the file has
               // nowhere to go, so it is not taken.
               if (formBean == null && resultFailtureBean == null) {
                   return;
               }
               // The else-if chain stores the file in one slot only, even if more than one flag
               // were set.
               if (isPostive) {
                    mPositiveFile = file;
                    ImgLoader.display(mPositiveFile, mIvPositnPic);
                    mPosition.setTextColor(getResources().getColor(R.color.white));
                    // ossUpload finds the object key by comparing this path with the stored file
                    // fields, so the file must be assigned before the call.
                    ossUpload(mPositiveFile.getAbsolutePath());
                    isPostive = false;
                }else if(isBack){
                    mBackFile =file;
                    ImgLoader.display(mBackFile,mIvBackPic);
                    mBack.setTextColor(getResources().getColor(R.color.white));
                    ossUpload(mBackFile.getAbsolutePath());
                    isBack=false;
                }else if(isLicese){
                    mLiceseFile=file;
                    ImgLoader.display(mLiceseFile,mIvLicensePic);
                    mLicence.setTextColor(getResources().getColor(R.color.white));
                    ossUpload(mLiceseFile.getAbsolutePath());
                   isLicese=false;
                }

            }
        });
        // The fragment is added with a tag and no container, so it has no view and only handles
        // camera and album requests.
        getSupportFragmentManager().beginTransaction().add(mFragment, "ChooseImgFragment").commit();
        /**
         * 获取当前年月日
         */
        calendar = Calendar.getInstance();
        // When the keyboard opens, the root view moves up by a fifth of its height, using integer
        // division: a height of 799 gives 159, so the view ends at -159. Any running animation is
        // cancelled first so two animators do not fight over translationY.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (rootAnimatorTranslate!=null){
                    rootAnimatorTranslate.cancel();
                }
                rootAnimatorTranslate = ObjectAnimator.ofFloat(mRoot,"translationY",
                        new float[]{0f,-height/5});
                rootAnimatorTranslate.start();
            }

            @Override
            public void keyBoardHide(int height) {
                if (rootAnimatorTranslate!=null){
                    rootAnimatorTranslate.cancel();
                }
                // Animating from 0 to 0 snaps the root back to its resting place when the keyboard
                // hides.
                rootAnimatorTranslate = ObjectAnimator.ofFloat(mRoot,"translationY",
                        new float[]{0f,0f});
                rootAnimatorTranslate.start();
            }
        });
        // A rejected application prefills the form and supplies the storage config, so no form
        // request is made on this path.
        if (getIntent().getBundleExtra("bundle")!=null){
            if (getIntent().getBundleExtra("bundle").getSerializable("agentfailture")!=null){
                resultFailtureBean = (ResultFailtureBean) getIntent().getBundleExtra("bundle").getSerializable("agentfailture");
                cityListBeanList.clear();
                cityId =resultFailtureBean.getData().getApply().getCityId();
                // Copies the rejected application's city list and shows the name of the city whose
                // id matches the saved cityId; if none matches, the label is not set.
                for (int i=0;i<resultFailtureBean.getData().getCityList().size();i++){
                    cityListBeanList.add(resultFailtureBean.getData().getCityList().get(i));
                    if (cityId.equals(cityListBeanList.get(i).getCityId())){
                        mTvCity.setText(cityListBeanList.get(i).getCityName());
                    }
                }
                // The old location is restored as well, so the application can be sent again
                // without picking the address anew.
                regionName =resultFailtureBean.getData().getApply().getRegionName();
                lat =resultFailtureBean.getData().getApply().getLat();
                lng = resultFailtureBean.getData().getApply().getLng();
                shopName = resultFailtureBean.getData().getApply().getShopName();
                mTvAddRess.setText(resultFailtureBean.getData().getApply().getAddress()); //商铺地址
                // Old photos are shown from their stored addresses while the file fields stay
                // null; the submit checks let that pass because resultFailtureBean is set.
                ImgLoader.display(resultFailtureBean.getData().getApply().getBusinessCardImg(),mIvPositnPic); //名片
                ImgLoader.display(resultFailtureBean.getData().getApply().getIdcardImg(),mIvBackPic); //手持身份证反面
                ImgLoader.display(resultFailtureBean.getData().getApply().getShopImg(),mIvShopPic); //商铺门面照片
                ImgLoader.display(resultFailtureBean.getData().getApply().getBusinessLicenseImg(),mIvLicensePic); //营业执照
                // Reusing the old object keys means new uploads replace the old photos under the
                // same names.
                idcardImg = resultFailtureBean.getData().getOssConfig().getIdcardImg();
                businessCardImg =resultFailtureBean.getData().getOssConfig().getBusinessCardImg();
                businessLicenseImg=resultFailtureBean.getData().getOssConfig().getBusinessLicenseImg();
            }
        }else {
        /**
         * 初始化数据
         */
            initForm();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            // Clears any keyboard offset before leaving for the city picker.
            case R.id.ll_change_city:
                if (rootAnimatorTranslate!=null){
                    rootAnimatorTranslate.cancel();
                }
                rootAnimatorTranslate = ObjectAnimator.ofFloat(mRoot,"translationY",
                        new float[]{0f,0f});
                rootAnimatorTranslate.start();
                Intent intent = new Intent(AgentAuthenticationActivity.this,CityListActivity.class);
                Bundle bundle = new Bundle();
                // The list object is passed as it is; the result comes back through
                // onActivityResult with REQUESTCODE.
                bundle.putSerializable("citylist", (Serializable) cityListBeanList);
                bundle.putString("cityid",cityId);
                intent.putExtra("bundle",bundle);
                startActivityForResult(intent,REQUESTCODE);
                break;
            case R.id.iv_positive_pic:
                // Setting one flag and clearing the others decides which slot the next picked file
                // fills.
                isPostive = true;
                isBack = isLicese = false;
                editAvatar();
                break;
            case R.id.iv_back_pic:
                isBack = true;
                isPostive = isLicese = false;
                editAvatar();
                break;

            case R.id.iv_license_pic:
                isLicese = true;
                isPostive = isBack = false;
                editAvatar();
                break;

            case R.id.tv_address://添加位置
                // The shown city name is passed so the address search runs in that city; the
                // result returns with REQUESTCODEADD.
                Intent add = new Intent(AgentAuthenticationActivity.this,AddAddRessActivity.class);
                add.putExtra("city",mTvCity.getText().toString().trim());
                add.putExtra("phoneedithint","搜索门店名称或路名");// 设置变量
                startActivityForResult(add,REQUESTCODEADD);
                break;
            case R.id.tv_btn:

                // An empty address blocks submission; choosing a different city clears it, so a
                // location from the old city cannot be sent.
                if (mTvAddRess.getText().toString().equals("")){
                    ToastUtil.show(AgentAuthenticationActivity.this,ToastUtil.WARDING_TOAST,"请选择添加位置");
                    return;
                }
                        // Each photo check works the same way: on a new application a missing
                        // file, or one with an empty path, turns its label red, shows a toast and
                        // stops; on a rejected application it passes, because the old photo is
                        // kept. Because a failed upload empties its slot, a new applicant whose
                        // upload failed is stopped here until the photo is picked again. All three
                        // checks must pass before uploadData runs.
                        if (mPositiveFile!=null) {
                            if (mPositiveFile.getPath().equals("")) {
                                if (resultFailtureBean==null) {
                                    mPosition.setTextColor(getResources().getColor(R.color.agent_examine_item_error));
                                    ToastUtil.show(AgentAuthenticationActivity.this, ToastUtil.WARDING_TOAST, "名片不能为空");
                                    return;
                                }else {
                                    mPosition.setTextColor(getResources().getColor(R.color.white));
                                }
                            }else {
                                mPosition.setTextColor(getResources().getColor(R.color.white));
                            }
                        }else {
                            if (resultFailtureBean==null) {
                                ToastUtil.show(AgentAuthenticationActivity.this, ToastUtil.WARDING_TOAST, "名片不能为空");
                                mPosition.setTextColor(getResources().getColor(R.color.agent_examine_item_error));
                                return;
                            }else {
                                mPosition.setTextColor(getResources().getColor(R.color.white));
                            }

                        }
                        if (mBackFile!=null) {
                            if (mBackFile.getPath().equals("")) {
                                if (resultFailtureBean==null) {
                                    ToastUtil.show(AgentAuthenticationActivity.this, ToastUtil.WARDING_TOAST, "手持身份证反面不能为空");
                                    mBack.setTextColor(getResources().getColor(R.color.agent_examine_item_error));
                                    return;
                                }else {
                                    mBack.setTextColor(getResources().getColor(R.color.white));
                                }
                            }else {
                                mBack.setTextColor(getResources().getColor(R.color.white));
                            }
                        }else {
                            if (resultFailtureBean==null) {
                                ToastUtil.show(AgentAuthenticationActivity.this, ToastUtil.WARDING_TOAST, "手持身份证反面不能为空");
                                mBack.setTextColor(getResources().getColor(R.color.agent_examine_item_error));
                                return;
                            }else {
                                mBack.setTextColor(getResources().getColor(R.color.white));
                            }
                        }
                        if (mLiceseFile!=null) {
                            if (mLiceseFile.getPath().equals("")) {
                                if (resultFailtureBean==null) {
                                    ToastUtil.show(AgentAuthenticationActivity.this, ToastUtil.WARDING_TOAST, "营业执照不能为空");
                                    mLicence.setTextColor(getResources().getColor(R.color.agent_examine_item_error));
                                    return;
                                }else {
                                    mLicence.setTextColor(getResources().getColor(R.color.white));
                                }
                            }else {
                                mLicence.setTextColor(getResources().getColor(R.color.white));
                            }
                        }else {
                            if (resultFailtureBean==null) {
                                ToastUtil.show(AgentAuthenticationActivity.this, ToastUtil.WARDING_TOAST, "营业执照不能为空");
                                mLicence.setTextColor(getResources().getColor(R.color.agent_examine_item_error));
                                return;
                            }else {
                                mLicence.setTextColor(getResources().getColor(R.color.white));
                            }
                        }

                        /**
                         * 点击了下一步
                         */
                        uploadData(mTvAddRess.getText().toString().trim());

                break;

        }
    }

    /**
     * 选择图片：拍照、相册选择或查看大图
     */
    private void editAvatar() {
        // Offers three choices: take a photo, pick from the album, or preview the current picture;
        // the first two go through the fragment, whose callback then uses the flags.
        DialogUitl.showChooseDialog(mContext, new DialogUitl.StringArrayDialogCallback() {
            @Override
            public void pyz() {
                mFragment.forwardCamera();
            }

            @Override
            public void xcxz() {
                mFragment.forwardAlumb();
            }

            @Override
            public void ckdt() {
                // To preview, the slot named by the flag is used: its local file if one exists,
                // otherwise the rejected application's stored image, otherwise a toast.
                // ViewPicture clears all flags after either kind of preview.
                File file = null;

                if (isPostive){
                    if (mPositiveFile==null){
                        if (resultFailtureBean!=null) {
                       ViewPicture(resultFailtureBean.getData().getApply().getBusinessCardImg());
                       return;
                        }else {
                        ToastUtil.show(AgentAuthenticationActivity.this,ToastUtil.WARDING_TOAST,"名片不能为空");
                        isPostive=false;
                        return;
                        }
                    }else {
                        file= mPositiveFile;
                    }
                }
                if (isBack){
                    if (mBackFile==null){
                        if (resultFailtureBean!=null) {
                         ViewPicture(resultFailtureBean.getData().getApply().getIdcardImg());
                         return;
                        }else {
                        ToastUtil.show(AgentAuthenticationActivity.this,ToastUtil.WARDING_TOAST,"手持身份证反面不能为空");
                        isBack=false;
                        return;
                        }
                    }else {
                        file= mBackFile;
                    }
                }
                if (isLicese){
                    if (mLiceseFile==null){
                        if (resultFailtureBean!=null) {
                        ViewPicture(resultFailtureBean.getData().getApply().getBusinessLicenseImg());
                        return;
                        }else {
                        isLicese=false;
                        ToastUtil.show(AgentAuthenticationActivity.this,ToastUtil.WARDING_TOAST,"营业执照不能为空");
                        return;
                        }
                    }else {
                        file=mLiceseFile;
                    }
                }
                ViewPicture(file.getPath());
            }
            @Override
            public void cancel() {
                // Clearing the flags on cancel makes the picker callback ignore any file delivered
                // later.
                isPostive=false;
                isBack=false;
                isLicese=false;

            }
        });

    }

    private void initForm() {
        // The sign is the MD5 hex of the saved token joined to a fixed suffix; the response goes
        // to mHandle as message 1.
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", md5(SharedPreferencesUtil.getInstance().getToken()+"YOUR_SIGN_SALT"));
        OkHttpUtil.doPost(this, HttpUrls.LOGIN_FORM.getUrl1(), params, FormBean.class, mHandle, 1);
    }

    /**
     * 上传页面的数据:1.商家信息的数据，2图片
     *
     * @param address
     */
    private void uploadData(String address) {
        // Photos are not sent here; they were uploaded when picked, and the request carries only
        // their object keys with the location and city fields.
        HashMap<String, String> params = new HashMap<>();

        params.put("idcardImg",idcardImg);
        params.put("cityId", cityId);
        params.put("regionName",regionName);
        params.put("businessCardImg",businessCardImg);
        params.put("businessLicenseImg",businessLicenseImg);
        params.put("shopName",shopName);
        params.put("address",address);
        params.put("lat", lat);
        params.put("lng", lng);
        // Logs the parameters before the request; the reply goes to mHandle as message 2.
        Log.e("WeChat",params.toString());
        /*
            上传
         */
        OkHttpUtil.doPost(this, HttpUrls.SIMPLEAPPLY.getUrl1(), params, ResultBean.class, mHandle, 2);

    }

    /**
     * 预览图片
     *
     */
    private void ViewPicture(String icon) {
        // Clears the flags so that a picture returned later cannot land in the slot that was
        // previewed.
        isPostive=false;
        isBack=false;
        isLicese=false;
        PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
        intent.setPhotoPath(icon);
        startActivity(intent);
    }

    /*
   MD5哈希
    */
    public static String md5(String str) {
        // An empty or null input returns "" without hashing.
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII text.
            byte[] bytes = md5.digest(str.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops sign extension: byte -1 gives "ff" and not "ffffffff",
                // and byte 10 gives "a", which is padded to "0a"; the 16 digest bytes always make
                // 32 hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if the MD5 algorithm is unavailable; the caller then receives "".
        return "";
    }

    /**
     * oss上传文件
     *
     * @param filePath
     */
    private void ossUpload( String filePath) {
        // The dialog stays up until the upload callback dismisses it.
        mDialog.show();
        PutObjectRequest put = null;
         // The object key is chosen by matching the path with a stored slot; if more than one slot
         // holds the same path, the licence check runs last and its key is used. The form's config
         // is preferred, and the rejected application's config is used when the form was not
         // loaded.
         if (mPositiveFile!=null&&filePath.equals(mPositiveFile.getAbsolutePath())) {
            if (formBean != null) {
                put = new PutObjectRequest(formBean.getData().getOssConfig().getPrivateBucketName(),
                        formBean.getData().getOssConfig().getBusinessCardImg(), filePath);
            } else {
                put = new PutObjectRequest(resultFailtureBean.getData().getOssConfig().getPrivateBucketName(),
                        resultFailtureBean.getData().getOssConfig().getBusinessCardImg(), filePath);
            }
        }

        if (mBackFile!=null&&filePath.equals(mBackFile.getAbsolutePath())) {
            if (formBean != null) {
                put = new PutObjectRequest(formBean.getData().getOssConfig().getPrivateBucketName(),
                        formBean.getData().getOssConfig().getIdcardImg(), filePath);
            } else {
                put = new PutObjectRequest(resultFailtureBean.getData().getOssConfig().getPrivateBucketName(),
                        resultFailtureBean.getData().getOssConfig().getIdcardImg(), filePath);
            }
        }

        if (mLiceseFile!=null&&filePath.equals(mLiceseFile.getAbsolutePath())) {
            if (formBean != null) {
                put = new PutObjectRequest(formBean.getData().getOssConfig().getPrivateBucketName(),
                        formBean.getData().getOssConfig().getBusinessLicenseImg(), filePath);
            } else {
                put = new PutObjectRequest(resultFailtureBean.getData().getOssConfig().getPrivateBucketName(),
                        resultFailtureBean.getData().getOssConfig().getBusinessLicenseImg(), filePath);
            }
        }

        // The progress callback is empty, so no progress is shown.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        /**
         填写BucketName以及AK完成OSSCient对象的初始化
         */
        OSS oss=null;
        // A new client is built for every upload, using the endpoint and the key pair from
        // whichever config is present.
        if (formBean!=null){
            OSSPlainTextAKSKCredentialProvider ossCredentialProvider = new OSSPlainTextAKSKCredentialProvider(formBean.getData().getOssConfig().getAccessKeyId(),
                    formBean.getData().getOssConfig().getAccessKeySecret());
            oss = new OSSClient(getApplicationContext(), formBean.getData().getOssConfig().getEndPoint(),
                    ossCredentialProvider);
        }else {
            OSSPlainTextAKSKCredentialProvider ossCredentialProvider = new OSSPlainTextAKSKCredentialProvider(resultFailtureBean.getData().getOssConfig().getAccessKeyId(),
                    resultFailtureBean.getData().getOssConfig().getAccessKeySecret());
            oss = new OSSClient(getApplicationContext(), resultFailtureBean.getData().getOssConfig().getEndPoint(),
                    ossCredentialProvider);
        }
        // The upload runs asynchronously; main has already returned and the callbacks arrive
        // later.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                  // On success only the dialog is closed; the object key was already saved when
                  // the config loaded.
                  if (mDialog!=null){
                      mDialog.dismiss();
                  }
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The image was not stored: its slot is emptied so that the form asks for it again.
                if (mPositiveFile!=null&&filePath.equals(mPositiveFile.getAbsolutePath())) mPositiveFile=null;
                if (mBackFile!=null&&filePath.equals(mBackFile.getAbsolutePath())) mBackFile=null;
                if (mLiceseFile!=null&&filePath.equals(mLiceseFile.getAbsolutePath())) mLiceseFile=null;
                ToastUtil.show(AgentAuthenticationActivity.this, ToastUtil.ERROR_TOAST, "上传失败");
                if (mDialog!=null){
                    mDialog.dismiss();
                }
                // Client errors, such as network faults, and service errors, which carry server
                // codes, are logged separately.
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
           }
        });

    }

    /**
     * 页面跳转回来之后要做的事情
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A null data intent, as when a picker is backed out of, leaves every field unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == REQUESTCODE) {
                if (resultCode == RESULT_OK) {
                    String city = data.getStringExtra("city");
                    // Picking the city already shown only refreshes cityId and keeps the address.
                    if (city.equals(mTvCity.getText().toString().trim())){
                        cityId= data.getStringExtra("cityid");
                        return;
                    }else{
                        mTvCity.setText(city);
                        cityId= data.getStringExtra("cityid");
                        //选择的城市不是选中城市要清除搜索的地理位置
                        mTvAddRess.setText("");
                    }
                }
            }
            // The address search returns the shown address and the location fields sent by
            // uploadData.
            if (requestCode==REQUESTCODEADD){
                if (resultCode==RESULT_OK){
                     String addAddress = data.getStringExtra("address");//搜索的地址
                     regionName =  data.getStringExtra("regionName");
                     shopName = data.getStringExtra("shopname");
                     lat = data.getStringExtra("lat");
                     lng = data.getStringExtra("lng");
                    mTvAddRess.setText(addAddress);
                }
            }
        }
    }


    /*
   验证身份证号
     */
    public static boolean isIdNO(String idNO) {
        // Spaces are removed first, then exactly 17 digits followed by a digit or x/X are
        // required.
        String regularExpression = "(\\d{17}[0-9xX])";
        idNO = idNO.replace(" ", "");
        Pattern pattern = Pattern.compile(regularExpression);
        Matcher matcher = pattern.matcher(idNO);
        if (matcher.matches()) {
            // Characters 7 to 14 are read as year, month and day. Only the year has a lower bound
            // and the others only upper bounds, so a date part of 19990230 passes (year 1999,
            // month 02, day 30), as does month 00.
            Pattern p = Pattern.compile("\\d{6}(\\d{4})(\\d{2})(\\d{2}).*");
            Matcher m = p.matcher(idNO);
            if (m.find()) {
                String year = m.group(1);
                String month = m.group(2);
                String day = m.group(3);
                if (Integer.parseInt(year) >= 1900 &&
                        Integer.parseInt(month) <= 12 && Integer.parseInt(day) <= 31) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Set to the current time in main.
     */
    Calendar calendar;


    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    /**
     * Holds the activity through a weak reference, so a pending response does not keep a closed
     * screen alive.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity weak) {
            weakReference = new WeakReference<Activity>(weak);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String response;
            Intent intent;
            AgentAuthenticationActivity activity = (AgentAuthenticationActivity) weakReference.get();
            // If the activity has already been collected, the response is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        FormBean formBean = (FormBean) msg.obj;
                        // Only code "OK" stores the form; any other code shows the server message
                        // and leaves formBean null.
                        if (formBean.getCode().equals("OK")) {
                            /**保存表单数据*/
                            activity.formBean = (FormBean) msg.obj;
                            // OssClientClass is built here, but its init runs only after the
                            // cities and object keys are set below.
                            OssClientClass ossClientClass = new OssClientClass(activity, activity.formBean);
                            // Cities are appended to the existing list, so a second successful
                            // response would add them again.
                            for (int i=0;i<formBean.getData().getCityList().size();i++){
                                activity.cityListBeanList.add(formBean.getData().getCityList().get(i));
                            }
                            // With no saved city id, the first city is chosen; otherwise the
                            // matching city sets the label, cityId and
                            // MyApplication.cityCurPositon. If none matches, the label and cityId
                            // keep their earlier values.
                            if (SharedPreferencesUtil.getInstance().getCityId().equals("")) {
                                activity.mTvCity.setText(activity.cityListBeanList.get(0).getCityName());
                                activity.cityId=activity.cityListBeanList.get(0).getCityId();
                            }else {
                                for (int i=0;i<activity.cityListBeanList.size();i++){
                                    if (SharedPreferencesUtil.getInstance().getCityId().equals(activity.cityListBeanList.get(i).getCityId())){
                                        MyApplication.cityCurPositon=i;
                                        activity.mTvCity.setText(activity.cityListBeanList.get(MyApplication.cityCurPositon).getCityName());
                                        activity.cityId=activity.cityListBeanList.get(MyApplication.cityCurPositon).getCityId();
                                    }
                                }
                            }
                            // Stores the object keys that ossUpload also reads from this config,
                            // so uploaded photos and submitted keys agree.
                            activity.idcardImg =activity.formBean.getData().getOssConfig().getIdcardImg();
                            activity.businessCardImg =activity.formBean.getData().getOssConfig().getBusinessCardImg();
                            activity.businessLicenseImg =activity.formBean.getData().getOssConfig().getBusinessLicenseImg();

                            ossClientClass.init();

                        } else {
                            response = formBean.getMesg();
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, response);
                            return;
                        }
                    }
                    break;

                case 2:

                    if (msg.obj != null) {
                        ResultBean resultBean = (ResultBean) msg.obj;
                        // On success the dialog closes, MainActivity starts, the state id "0" is
                        // saved and every tracked activity is finished.
                        if (resultBean.getCode().equals("OK")) {
                            if (activity.mDialog!=null){
                                activity.mDialog.dismiss();
                            }
                            intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);
                            SharedPreferencesUtil.getInstance().saveStateId("0");
                            MyApplication.finishAllActivity();
                        } else {
                            // On failure the dialog closes and the server message is shown, so the
                            // user stays on the form and can send again.
                            if (activity.mDialog!=null){
                                activity.mDialog.dismiss();
                            }
                            response = resultBean.getMesg();
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, response);
                        }

                    }
                    break;
            }


        }
    }

}
