/*
 * Company information screen that shows a previously submitted application and lets the user start
 * a new one. main binds the views, animates the root layout up while the soft keyboard is open,
 * posts a signed form request and attaches a headless ChooseImgFragment for picking images. The
 * response reaches MyHandle, which keeps the FormBean and fills city, address and the three images
 * through setValue; the stored licence and card URLs then make the first two images tappable for
 * full-screen preview. The re-certify button hands the FormBean to CompanyEditActivity and closes
 * this screen, unless the stored state id is "0".
 */
package com.welvaza.agent.main.me.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.FormBean;
import com.welvaza.agent.fragment.ChooseImgFragment;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.inter.CommonCallback;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.SoftKeyBoardListener;
import com.welvaza.agent.utils.ToastUtil;
import com.wj.base.intent.PhotoPreviewIntent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 公司信息界面
 */

public class CompanyDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private ImageView mLeft;
    private TextView mCity, mSelectAddress;
    private RoundedImageView mIvCompany, mIvPositon, mIvShop;
    private ChooseImgFragment mFragment;
    /**
     * Files picked through mFragment; the flags below decide which one a returned image fills.
     */
    private File mCompanyFile = null;
    private File mPositionFile = null;
    private boolean isCompanyPic, isPositionPic;
    /**
     * Empty until setValue runs, which keeps the image taps from opening a preview before data
     * arrives.
     */
    private String mCompanyUrl = "", mPositionUrl = "";
    private FormBean formBean;
    private LinearLayout mLlRoot;

    @Override
    protected void main() {
        super.main();
        mTitle = findViewById(R.id.tv_title);
        mTitle.setText("公司信息");
        mLeft = findViewById(R.id.iv_left);
        mCity = findViewById(R.id.tv_city);
        mIvCompany = findViewById(R.id.iv_company);
        mIvPositon = findViewById(R.id.iv_positive_pic);
        mIvShop = findViewById(R.id.iv_shop_pic);
        mSelectAddress = findViewById(R.id.tv_select_address);
        mCity.setOnClickListener(this);
        mLlRoot = findViewById(R.id.ll_root);
        mLeft.setOnClickListener(this);
        mSelectAddress.setOnClickListener(this);
        mIvCompany.setOnClickListener(this);
        mIvPositon.setOnClickListener(this);
        mIvShop.setOnClickListener(this);
        findViewById(R.id.tv_again_authentication).setOnClickListener(this);

        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (rootAnimatorTranslate != null)
                    rootAnimatorTranslate.cancel();
                // Moves the root up by a third of the keyboard height using integer division, e.g.
                // 900 px gives -300.
                rootAnimatorTranslate = ObjectAnimator.ofFloat(mLlRoot, "translationY", 0, -height / 3);
                rootAnimatorTranslate.start();
            }

            @Override
            public void keyBoardHide(int height) {
                if (rootAnimatorTranslate != null)
                    rootAnimatorTranslate.cancel();
                // Animating from 0 to 0 puts the root straight back at its resting position.
                rootAnimatorTranslate = ObjectAnimator.ofFloat(mLlRoot, "translationY", 0, 0);
                rootAnimatorTranslate.start();
            }
        });

        initForm();
        mFragment = new ChooseImgFragment();
        mFragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File file) {
                // Each set flag is cleared once used, so a later pick with no flag set leaves both
                // images unchanged.
                if (isCompanyPic) {
                    isCompanyPic = false;
                    mCompanyFile = file;
                    ImgLoader.display(mCompanyFile, mIvCompany);
                }
                if (isPositionPic) {
                    isPositionPic = false;
                    mPositionFile = file;
                    ImgLoader.display(mPositionFile, mIvPositon);
                }
            }
        });
        // Added by tag without a container, so the fragment has no view in this layout.
        getSupportFragmentManager().beginTransaction().add(mFragment, "ChooseImgFragment").commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_company:
                if (!mCompanyUrl.equals(""))
                    ViewPicture(mCompanyUrl);
                break;
            case R.id.iv_positive_pic:
                if (!mPositionUrl.equals(""))
                    ViewPicture(mPositionUrl);
                break;
            case R.id.tv_again_authentication:
                // State id "0" stops the edit flow with a notice and keeps this screen open.
                if (SharedPreferencesUtil.getInstance().getStateId().equals("0")) {
                    ToastUtil.show(this, ToastUtil.NORMAL_TOAST_WITHOUTICON, "您的公司信息正在认证中");
                    return;
                }
                Intent intent = new Intent(this, CompanyEditActivity.class);
                Bundle bundle = new Bundle();
                // The FormBean travels as a Serializable inside a Bundle stored under the extra
                // "bundle".
                bundle.putSerializable("formbean", formBean);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                finish();
                break;
        }
    }

    public void setValue(FormBean bean) {
        // Every city is compared with the application's city id; the last match sets the label,
        // and with no match the label keeps its previous text.
        for (int i = 0; i < bean.getData().getCityList().size(); i++) {
            if (bean.getData().getApply().getCityId().equals(bean.getData().getCityList().get(i).getCityId())) {
                mCity.setText(bean.getData().getCityList().get(i).getCityName());
            }
        }
        mSelectAddress.setText(bean.getData().getApply().getAddress());
        ImgLoader.display(bean.getData().getApply().getBusinessLicenseImg(), mIvCompany);
        ImgLoader.display(bean.getData().getApply().getBusinessCardImg(), mIvPositon);
        ImgLoader.display(bean.getData().getApply().getShopImg(), mIvShop);
        // These URLs are what onClick previews; the shop image gets no preview URL.
        mCompanyUrl = bean.getData().getApply().getBusinessLicenseImg();
        mPositionUrl = bean.getData().getApply().getBusinessCardImg();
    }

    /**
     * Declared here but initialised with the other fields, before main runs, so initForm can hand
     * it to doPost.
     */
    private Handler mHandle = new MyHandle(this);

    private void initForm() {
        HashMap params = new HashMap<>();
        // The sign parameter is the md5 hex of the stored token followed by a fixed suffix.
        params.put("sign", md5(SharedPreferencesUtil.getInstance().getToken() + "YOUR_SIGN_SECRET"));
        OkHttpUtil.doPost(this, HttpUrls.LOGIN_FORM.getUrl1(), params, FormBean.class, mHandle, 1);
    }

    private ObjectAnimator rootAnimatorTranslate;
    public static String md5(String string) {
        // Empty or null input returns "" without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a signed byte like -1 into 255, giving "ff"; a single
                // digit such as "a" is padded to "0a", so every byte adds two characters and the
                // result is 32 characters long.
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
        // Reached when the MD5 algorithm is unavailable; callers then get "".
        return "";
    }

    private static class MyHandle extends Handler {

        /**
         * The weak reference keeps a late response from holding the activity or updating a
         * destroyed screen.
         */
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CompanyDetailActivity activity = (CompanyDetailActivity) weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    if (msg.obj == null)
                        return;
                    FormBean formResult = (FormBean) msg.obj;
                    // Only an "OK" code stores the form and fills the views; any other code shows
                    // the server message.
                    if (formResult.getCode().equals("OK")) {
                        activity.formBean = formResult;
                        activity.setValue(activity.formBean);
                    } else
                        ToastUtil.show(activity, ToastUtil.ERROR_TOAST, formResult.getMesg());
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void ViewPicture(String path) {
        PhotoPreviewIntent mIntent = new PhotoPreviewIntent(this);
        mIntent.setPhotoPath(path);
        startActivity(mIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_detail;
    }
}
