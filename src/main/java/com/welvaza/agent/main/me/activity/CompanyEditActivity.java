/*
 * Collects an agent's company details and submits them: a city from the list in the launching
 * intent's FormBean, a store address from a search screen, and two photos (business license and
 * business-card front). Each photo is uploaded to OSS as soon as it is picked, under a fixed
 * object key from the FormBean's OSS config, and submit then posts those keys with the city and
 * address fields. The isCompanyPic and isPositionPic flags are set by a tap before the picker
 * opens and read when ChooseImgFragment returns a file, so they decide which slot gets it. The
 * server reply comes back through MyHandle with what 2.
 */
package com.welvaza.agent.main.me.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.AddAddRessActivity;
import com.welvaza.agent.activity.CityListActivity;
import com.welvaza.agent.activity.MainActivity;
import com.welvaza.agent.activity.OssClientClass;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.FormBean;
import com.welvaza.agent.bean.ResultBean;
import com.welvaza.agent.fragment.ChooseImgFragment;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.inter.CommonCallback;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.FastClick;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.SoftKeyBoardListener;
import com.welvaza.agent.utils.ToastUtil;
import com.wj.base.intent.PhotoPreviewIntent;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公司信息
 */
public class CompanyEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeft;
    private TextView mTitle;
    private TextView mConfirm;
    private TextView mCity;
    private LinearLayout mLlChangeCity;
    private TextView mSelectAddress;
    /**
     * Starts empty and is set in initFormBean from the saved city id or the first list entry, then
     * replaced by the city picker's result.
     */
    private String cityId = "";
    private FormBean formBean;
    private List<FormBean.DataBean.CityListBean> cityListBeanList = new ArrayList<>();
    private RoundedImageView mIvCompany;
    private RoundedImageView mIvPositon;
    private RoundedImageView mIvShop;
    /**
     * The license photo; null means none picked yet or its upload failed, and submit refuses to
     * run while it is null.
     */
    private File mCompanyFile = null;
    /**
     * The business-card photo, with the same null rule as the license photo.
     */
    private File mPositionFile = null;
    private ImageView mIvDelete;
    private Dialog mDialog;
    /**
     * OSS object keys read once from the config; they name where each photo is stored and are what
     * submit sends, not the files.
     */
    private String businessCardImg;
    private String businessLicenseImg;
    private String regionName;
    private String shopName;
    private String lat;
    private String lng;
    /**
     * The two request codes tell apart results from the city picker and from the address search in
     * onActivityResult.
     */
    private int REQUESTCODE = 0;
    private int REQUESTCODEADD = 1;
    private LinearLayout mLlRoot;
    private ObjectAnimator rootAnimatorTranslate;
    private ChooseImgFragment mFragment;
    /**
     * Only one of isPositionPic and isCompanyPic is true while a pick is pending; the fragment
     * callback and the preview option read them to choose the slot.
     */
    private boolean isCompany, isPositionPic, isCompanyPic, isCompanyAddress;
    /**
     * Built with this activity so the network reply, posted with what 2, can reach it.
     */
    private Handler mHandle = new MyHandle(this);

    /**
     * Holds the activity through a WeakReference, so a late reply does not keep a closed screen
     * alive; if the activity is gone the message is dropped.
     */
    private static class MyHandle extends Handler {

        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            this.weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            // The cast relies on the handler only ever being built by CompanyEditActivity.
            CompanyEditActivity activity = (CompanyEditActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {

                // 2 is the what code passed to OkHttpUtil.doPost in uploadData.
                case 2:
                    if (msg.obj != null) {
                        ResultBean resultBean = (ResultBean) msg.obj;
                        // On a code of "OK" the dialog closes, MainActivity starts, the saved
                        // state id becomes "0", and then every activity in MyApplication's list is
                        // finished, so the form cannot be returned to.
                        if (resultBean.getCode().equals("OK")) {

                            if (activity.mDialog != null) {

                                activity.mDialog.dismiss();
                            }
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            SharedPreferencesUtil.getInstance().saveStateId("0");
                            MyApplication.finishAllActivity();
                        } else {
                            if (activity.mDialog != null) {

                                activity.mDialog.dismiss();
                            }
                            // Any other code keeps the user on the form and shows the server's
                            // message.
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, resultBean.getMesg());
                        }
                    }
                    break;
            }
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_edit;
    }

    @Override
    protected void main() {
        super.main();
        mTitle = findViewById(R.id.tv_title);
        mConfirm = findViewById(R.id.tv_confirm);
        mConfirm.setText("提交");
        mConfirm.setVisibility(View.VISIBLE);
        mConfirm.setOnClickListener(this);
        mTitle.setText("公司信息");
        mLeft = findViewById(R.id.iv_left);
        mCity = findViewById(R.id.tv_city);
        mLlChangeCity = findViewById(R.id.ll_change_city);
        mSelectAddress = findViewById(R.id.tv_select_address);
        mIvCompany = findViewById(R.id.iv_company);
        mIvPositon = findViewById(R.id.iv_positive_pic);
        mIvShop = findViewById(R.id.iv_shop_pic);
        mIvDelete = findViewById(R.id.iv_delete);
        mCity.setOnClickListener(this);
        mLlChangeCity.setOnClickListener(this);
        mLlRoot = findViewById(R.id.ll_root);
        mLeft.setOnClickListener(this);
        mSelectAddress.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        // One loading dialog is created here and shared by every photo upload.
        mDialog = DialogUitl.loadingDialog(mContext, "上传中");
        mIvCompany.setOnClickListener(this);
        mIvPositon.setOnClickListener(this);
        mIvShop.setOnClickListener(this);
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {
                if (rootAnimatorTranslate != null) {
                    rootAnimatorTranslate.cancel();
                }
                // The root is shifted up by a third of the keyboard height, using integer division
                // before the float conversion: a 900 px keyboard gives -300, a 1000 px one gives
                // -333.
                rootAnimatorTranslate = ObjectAnimator.ofFloat(mLlRoot, "translationY", new float[]{0, -height / 3});
                rootAnimatorTranslate.start();
            }

            @Override
            public void keyBoardHide(int height) {
                if (rootAnimatorTranslate != null) {

                    rootAnimatorTranslate.cancel();
                }
                // Animating from 0 to 0 puts the root straight back in place.
                rootAnimatorTranslate = ObjectAnimator.ofFloat(mLlRoot, "translationY", new float[]{0, 0});
                rootAnimatorTranslate.start();
            }
        });
        // The fragment is added by tag with no container, so it has no view and only runs the
        // camera or album and hands back the chosen file.
        mFragment = new ChooseImgFragment();
        mFragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File file) {
                String path = null;

                // The flag is cleared at once so the next file needs a fresh tap; the display call
                // shows the photo before the upload finishes.
                if (isCompanyPic) {
                    isCompanyPic = false;
                    mCompanyFile = file;
                    ImgLoader.display(mCompanyFile, mIvCompany);
                    path = mCompanyFile.getPath();
                }
                if (isPositionPic) {
                    isPositionPic = false;
                    mPositionFile = file;
                    ImgLoader.display(mPositionFile, mIvPositon);
                    path = mPositionFile.getPath();
                }
                isCompanyPic = false;
                isPositionPic = false;
                // The path goes on to ossUpload, which compares it with each slot's file to pick
                // the object key.
                ossUpload(path);
            }
        });
        getSupportFragmentManager().beginTransaction().add(mFragment, "ChooseImgFragment").commit();
        // Needs the intent to carry a "bundle" extra holding a serializable "formbean".
        initFormBean();
    }


    /**
     * With no saved city id, the first city is chosen, so the list must not be empty. Otherwise
     * the loop records the index of the matching city in MyApplication.cityCurPositon, for example
     * 2 when the third entry matches. If nothing matches, cityId stays empty.
     */
    private void initFormBean() {
        formBean = (FormBean) getIntent().getBundleExtra("bundle").getSerializable("formbean");
        OssClientClass ossClientClass = new OssClientClass(this, formBean);
        for (int i = 0; i < formBean.getData().getCityList().size(); i++) {
            cityListBeanList.add(formBean.getData().getCityList().get(i));
        }
        if (SharedPreferencesUtil.getInstance().getCityId().equals("")) {
            mCity.setText(cityListBeanList.get(0).getCityName());
            cityId = cityListBeanList.get(0).getCityId();
        } else {
            for (int i = 0; i < cityListBeanList.size(); i++) {
                if (SharedPreferencesUtil.getInstance().getCityId().equals(cityListBeanList.get(i).getCityId())) {
                    MyApplication.cityCurPositon = i;
                    mCity.setText(cityListBeanList.get(MyApplication.cityCurPositon).getCityName());
                    cityId = cityListBeanList.get(MyApplication.cityCurPositon).getCityId();
                }
            }
        }
        // These keys are read before ossClientClass.init() runs and stay fixed for the life of the
        // screen.
        businessCardImg = formBean.getData().getOssConfig().getBusinessCardImg();
        businessLicenseImg = formBean.getData().getOssConfig().getBusinessLicenseImg();
        ossClientClass.init();
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            // Sends the city list and the current cityId; the choice comes back under REQUESTCODE.
            case R.id.ll_change_city:
                intent = new Intent(this, CityListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("citylist", (Serializable) cityListBeanList);
                bundle.putString("cityid", cityId);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.tv_select_address:
                intent = new Intent(this, AddAddRessActivity.class);
                intent.putExtra("phoneedithint", "搜索门店名称或路名");
                // The current city name is passed along with the search hint.
                intent.putExtra("city", mCity.getText().toString().trim());
                startActivityForResult(intent, REQUESTCODEADD);
                break;
            // The flags are set before the chooser opens because the chooser's callbacks and the
            // fragment's result have no other way to know the slot.
            case R.id.iv_company:
                isCompanyPic = true;
                isPositionPic = false;
                editPicture();
                break;
            case R.id.iv_positive_pic:
                isPositionPic = true;
                isCompanyPic = false;
                editPicture();
                break;
            // Checks run in order (address, license, card), and only the first missing item is
            // reported before returning.
            case R.id.tv_confirm:
                if (mSelectAddress.getText().toString().trim().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请先选择门店位置");
                    return;
                } else if (mCompanyFile == null) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请先上传公司营业执照");
                    return;
                } else if (mPositionFile == null) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "请先上传名片正面照");
                    return;
                }
                // A tap that FastClick.isFastClick() reports as too soon after the last one does
                // nothing, so a double tap posts only once.
                if (!FastClick.isFastClick()) {
                    uploadData(mSelectAddress.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, such as when the user backs out, leaves every field as it was.
        if (data != null) {
            if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
                String city = data.getStringExtra("city");
                // Choosing the same city keeps the address. Choosing a different city clears it,
                // because the store was searched within the old city and submit then asks for a
                // new one.
                if (city.equals(mCity.getText().toString().trim())) {
                    return;
                }
                mCity.setText(city);
                cityId = data.getStringExtra("cityid");
                mSelectAddress.setText("");
            } else if (requestCode == REQUESTCODEADD && resultCode == RESULT_OK) {
                // Region, shop name and coordinates are kept only here and are what uploadData
                // sends alongside the address text.
                isCompanyAddress = true;
                mSelectAddress.setText(data.getStringExtra("address"));
                regionName = data.getStringExtra("regionName");
                shopName = data.getStringExtra("shopname");
                lat = data.getStringExtra("lat");
                lng = data.getStringExtra("lng");
            }
        }
    }


    /**
     * The four callbacks are tied to the choose dialog: pyz opens the camera, xcxz the album, and
     * ckdt previews the photo of the slot tapped, or warns when that slot is empty.
     */
    private void editPicture() {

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
                if(isCompanyPic){
                    if (null != mCompanyFile) {
                        ViewPicture(mCompanyFile.getPath());
                    } else {
                        ToastUtil.show(CompanyEditActivity.this,ToastUtil.WARDING_TOAST,"图片为空");
                    }
                }
                if(isPositionPic){
                    if (null != mPositionFile) {
                        ViewPicture(mPositionFile.getPath());
                    } else {
                        ToastUtil.show(CompanyEditActivity.this,ToastUtil.WARDING_TOAST,"图片为空");
                    }
                }

            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Both flags are cleared because a preview ends this tap's pick, so no file is expected for
     * either slot afterwards.
     */
    private void ViewPicture(String path) {
        this.isCompanyPic = false;
        this.isPositionPic = false;
        PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(this);
        photoPreviewIntent.setPhotoPath(path);
        startActivity(photoPreviewIntent);
    }

    /**
     * The loading dialog stays up until the OSS callback answers. The path is compared with
     * getAbsolutePath of each slot's file: the card file maps to the businessCardImg key and the
     * license file to businessLicenseImg. The license check runs second, so it wins if both match.
     */
    private void ossUpload(String path) {
        mDialog.show();
        PutObjectRequest objectRequest = null;
        if (mPositionFile != null) {
            if (path.equals(mPositionFile.getAbsolutePath())) {
                if (null != formBean) {
                    objectRequest = new PutObjectRequest(formBean.getData().getOssConfig().getPrivateBucketName(), formBean.getData().getOssConfig().getBusinessCardImg(), path);
                }
            }
        }
        if (mCompanyFile != null) {
            if (path.equals(mCompanyFile.getAbsolutePath())) {
                if (null != formBean) {
                    objectRequest = new PutObjectRequest(formBean.getData().getOssConfig().getPrivateBucketName(), formBean.getData().getOssConfig().getBusinessLicenseImg(), path);
                }
            }
        }
        objectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // A new OSS client is built for each upload from the endpoint and access keys in the
        // form's OSS config.
        OSS oss = null;
        if (null != formBean) {
            OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(formBean.getData().getOssConfig().getAccessKeyId(), formBean.getData().getOssConfig().getAccessKeySecret());
            oss = new OSSClient(getApplicationContext(), formBean.getData().getOssConfig().getEndPoint(), credentialProvider);
        }
        oss.asyncPutObject(objectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Success only closes the dialog; the object key is already held in
                // businessCardImg or businessLicenseImg for submit.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // The slot is emptied, so submit asks for that image again instead of sending the
                // key of an object that was never stored.
                if (request.getObjectKey().equals(businessLicenseImg)) {
                    mCompanyFile = null;
                } else {
                    mPositionFile = null;
                }
                // 请求异常

                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Server-side errors are logged field by field: error code, request id, host id
                // and raw message.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * All eight values go as strings, and the two image fields carry the OSS keys rather than the
     * photos. Region, shop name and coordinates come from the last address result, and the reply
     * reaches mHandle as message 2.
     */
    private void uploadData( String address) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cityId", cityId);
        params.put("regionName", regionName);
        params.put("businessCardImg", businessCardImg);
        params.put("businessLicenseImg", businessLicenseImg);
        params.put("shopName", shopName);
        params.put("address", address);
        params.put("lat", lat);
        params.put("lng", lng);
        Log.e("WeChat",params.toString());
        OkHttpUtil.doPost(this, HttpUrls.AGENT_APPLY_COMPANY.getUrl1(), params, ResultBean.class, mHandle, 2);
    }
}
