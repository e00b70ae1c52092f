/*
 * Lets a user who signed in by phone set a nickname, gender and avatar, then submits them as a
 * profile edit. main wires the views and attaches a ChooseImgFragment that has no container; the
 * fragment's callback stores the picked file and shows it. main then calls getBucket, whose reply
 * arrives as message 1 on MyHandle and, when its code is "OK", keeps the OssBean and builds the
 * static OSS client. Submitting uploads the avatar to the bucket and path from that reply, and
 * only then posts the profile. Reply message 2 saves the returned account fields to preferences,
 * opens MainActivity and finishes all activities.
 */
package com.welvaza.agent.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.MyApplication;
import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.bean.LoginBean;
import com.welvaza.agent.fragment.ChooseImgFragment;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.inter.CommonCallback;
import com.welvaza.agent.main.me.bean.OssBean;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.wj.base.intent.PhotoPreviewIntent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 手机登录编辑资料
 */

public class PhoneLoginEditActivity extends BaseActivity implements View.OnClickListener {

    private RoundedImageView mAvatar;
    private EditText mInputNickName;
    private RadioGroup mRadioGroup;
    private RadioButton mRbMan;
    private RadioButton mRbWoman;
    /**
     * Sent as-is in the edit request; only the radio group listener changes it, to "male" or
     * "female".
     */
    private String gender = "male";
    /**
     * Set only by the fragment callback, so it stays null until a picture is taken or picked.
     */
    private File mAvatarFile;
    private ImageView mLeft;
    private TextView mTitle;
    private ChooseImgFragment mFragment;
    /**
     * Holds this activity through a weak reference, so replies that arrive after the activity is
     * collected are dropped.
     */
    private Handler mHandle = new MyHandle(this);
    /**
     * Set only in MyHandle case 1 when the reply code is "OK"; upload reads the bucket name and
     * object path from it.
     */
    private OssBean ossBean;
    /**
     * Static, so it is shared by every instance of this activity and replaced each time Ossinit
     * runs.
     */
    public static OSS oss;

    /**
     * Called only from MyHandle case 1, on the main thread, after an "OK" config reply; it builds
     * the client from that reply's endpoint and key pair.
     */
    public void Ossinit(OssBean bean) {
        String endpoint = bean.getData().getEndPoint();

        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(bean.getData().getAccessKeyId(), bean.getData().getAccessKeySecret());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        oss = new OSSClient(mContext, endpoint, credentialProvider, conf);
    }

    @Override
    protected void main() {
        super.main();
        mTitle = findViewById(R.id.tv_title);
        mRbMan = findViewById(R.id.rb_man);
        mRbWoman = findViewById(R.id.rb_women);
        mAvatar = findViewById(R.id.ri_head);
        mInputNickName = findViewById(R.id.et_input_nickname);
        mRadioGroup = findViewById(R.id.rg_group);
        mLeft = findViewById(R.id.iv_left);
        mLeft.setVisibility(View.VISIBLE);
        mLeft.setOnClickListener(this);
        findViewById(R.id.tv_btn).setOnClickListener(this);
        findViewById(R.id.ll_head).setOnClickListener(this);
        // setCompoundDrawables draws a drawable at its current bounds, so the bounds are set
        // first, here to 50 by 50 pixels.
        Drawable mDrawableman = getResources().getDrawable(R.drawable.sex_select_man);
        Drawable mDrawablewoman = getResources().getDrawable(R.drawable.sex_select_woman);
        mDrawableman.setBounds(0, 0, 50, 50);
        mDrawablewoman.setBounds(0, 0, 50, 50);
        mRbMan.setCompoundDrawables(mDrawableman, null, null, null);
        mRbWoman.setCompoundDrawables(mDrawablewoman, null, null, null);
        mTitle.setText("编辑资料");
        // The fragment has no view container; the activity uses it only to start the camera or
        // album and to receive the chosen file.
        mFragment = new ChooseImgFragment();
        mFragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File data) {
                mAvatarFile = data;
                ImgLoader.display(data, mAvatar);
            }
        });

        getSupportFragmentManager().beginTransaction().add(mFragment, "ChooseImgFragment").commit();

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Besides the gender value, the checked button's text turns white and the other
                // button's text takes main_bottom_textcolor.
                switch (checkedId) {
                    case R.id.rb_man:
                        gender = "male";
                        mRbWoman.setTextColor(getResources().getColor(R.color.main_bottom_textcolor));
                        mRbMan.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case R.id.rb_women:
                        gender = "female";
                        mRbWoman.setTextColor(getResources().getColor(R.color.white));
                        mRbMan.setTextColor(getResources().getColor(R.color.main_bottom_textcolor));
                        break;
                    default:
                        break;
                }
            }
        });
        // The config is requested at startup so the client exists by the time the user submits.
        getBucket();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login_edit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left://返回
                onBackPressed();
                break;
            case R.id.tv_btn:
                // Checks run in order: a nickname that is exactly "" (it is not trimmed, so spaces
                // pass), then a missing avatar or one with an empty path, then a missing client.
                // The last case returns with no toast.
                if (mInputNickName.getText().toString().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "昵称不能为空");
                    return;
                } else if (mAvatarFile == null) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "头像不能为空");
                    return;
                } else if (mAvatarFile.getPath().equals("")) {
                    ToastUtil.show(this, ToastUtil.WARDING_TOAST, "头像不能为空");
                    return;
                } else if (oss == null) {
                    return;
                }
                // The absolute path names the local file to read; the stored object key comes from
                // ossBean, not from this path.
                upload(mAvatarFile.getAbsolutePath());
                break;
            case R.id.ll_head:
                editAvatar();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the choice dialog. pyz and xcxz forward to the fragment's camera and album, ckdt
     * previews the current avatar or warns when none is chosen, and cancel does nothing.
     */
    private void editAvatar() {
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
                if (mAvatarFile == null) {
                    ToastUtil.show(PhoneLoginEditActivity.this, ToastUtil.WARDING_TOAST, "头像不能为空");
                    return;
                }
                ViewPicture(mAvatarFile.getPath());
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

    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            this.weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because the only caller passes a PhoneLoginEditActivity.
            PhoneLoginEditActivity ctx = (PhoneLoginEditActivity) weakReference.get();
            if (ctx == null) {
                return;
            }
            OssBean ossbean;
            LoginBean loginBean;
            switch (msg.what) {
                case 1://获取阿里云OSS配置
                    if (msg.obj != null) {
                        ossbean = (OssBean) msg.obj;
                        // On any code other than "OK" no client is built, so a later submit
                        // returns silently at the oss null check.
                        if (ossbean.getCode().equals("OK")) {
                            ctx.ossBean = ossbean;
                            ctx.Ossinit(ossbean);
                        } else {
                            ToastUtil.show(ctx, ToastUtil.ERROR_TOAST, ossbean.getMesg());
                        }
                    }
                    break;
                case 2://编辑资料
                    if (msg.obj != null) {
                        loginBean = (LoginBean) msg.obj;
                        if (loginBean.getCode().equals("OK")) {
                            // Each account field from the reply is stored separately, then the
                            // whole bean is stored as JSON.
                            SharedPreferencesUtil.getInstance().saveCernum(loginBean.getData().getCertnum());
                            SharedPreferencesUtil.getInstance().saveToken(loginBean.getData().getToken());
                            SharedPreferencesUtil.getInstance().saveUserId(loginBean.getData().getUserId());
                            SharedPreferencesUtil.getInstance().saveUsersin(loginBean.getData().getUserSig());
                            SharedPreferencesUtil.getInstance().savaImaHead(loginBean.getData().getHeaderImg());
                            SharedPreferencesUtil.getInstance().savaPhone(loginBean.getData().getMobile());
                            SharedPreferencesUtil.getInstance().saveWxNum(loginBean.getData().getWechatAccount());
                            SharedPreferencesUtil.getInstance().savaNickName(loginBean.getData().getNickname());
                            SharedPreferencesUtil.getInstance().saveUserBeanJson(new Gson().toJson(loginBean));
                            // The main screen is started before finishAllActivity runs.
                            ctx.startActivity(new Intent(ctx, MainActivity.class));
                            MyApplication.finishAllActivity();
                        } else {
                            ToastUtil.show(ctx, ToastUtil.ERROR_TOAST, loginBean.getMesg());
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    private void getBucket() {
        HashMap<String, String> map = new HashMap<>();
        // sign is the MD5 hex of the stored token joined with a fixed suffix. The reply is routed
        // to MyHandle as message 1.
        map.put("sign", md5(SharedPreferencesUtil.getInstance().getToken() + "YOUR_SIGN_SALT"));
        OkHttpUtil.doPost(this, HttpUrls.OSS_KEY.getUrl(), map, OssBean.class, mHandle, 1);
    }

    /**
     * 上传头像信息
     */
    private void uploadData(String name, String gender, String url) {
        // headerImg is the object path from the config reply, the same key the avatar was just
        // stored under. The reply comes back as message 2.
        HashMap<String, String> map = new HashMap<>();
        map.put("nickname", name);
        map.put("gender", gender);
        map.put("headerImg", url);
        OkHttpUtil.doPost(this, HttpUrls.EDIT.getUrl(), map, LoginBean.class, mHandle, 2);
    }


    private void ViewPicture(String url) {
        PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
        intent.setPhotoPath(url);
        startActivity(intent);
    }

    /**
     * Returns "" for null or empty input, and also if MD5 is unavailable. Otherwise each digest
     * byte becomes two lowercase hex digits, which gives 32 characters. For example byte -1
     * becomes 255 through b & 0xff and then "ff", and byte 10 becomes "a", padded to "0a".
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on that encoding for
            // non-ASCII text.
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

    // 上传文件
    private void upload(String url) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(ossBean.getData().getBucketName(), ossBean.getData().getPath(), url);
        // The upload runs on the client's own thread, off the main thread.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult putResult) {
                // Runs only after the upload succeeded, so the profile is never submitted with a
                // picture that was not stored; it is submitted from the main thread. On a failure
                // nothing is submitted and no toast is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The nickname and gender are read when the upload finishes, not when
                        // submit was pressed, so edits made in between are sent.
                        uploadData(mInputNickName.getText().toString(), gender, ossBean.getData().getPath());
                    }
                });
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", putResult.getETag());
                Log.d("RequestId", putResult.getRequestId());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException e, ServiceException serviceException) {
                // Either exception may be null, so each is checked before it is logged. Nothing
                // else is done on failure.
                if (e != null) {
                    // 本地异常如网络异常等
                    e.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

}
