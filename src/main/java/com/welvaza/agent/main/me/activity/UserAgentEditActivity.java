/*
 * Lets the signed-in agent view and edit their profile: nickname, gender, introduction and avatar,
 * plus a link to company details. main() sends two requests at once, one for the profile (reply
 * what 4) and one for upload credentials (reply what 2). The static MyHandle receives both replies
 * on the main thread and stores them in editBean and ossBean. Each edit row updates the shown
 * value and compares it with editBean, showing the confirm button when something differs. Confirm
 * uploads a picked avatar on a background thread before posting the form, and the save reply (what
 * 3) closes the screen with result code 1.
 */
package com.welvaza.agent.main.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.AgentAuthenticationActivity;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.fragment.ChooseImgFragment;
import com.welvaza.agent.glide.ImgLoader;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.inter.CommonCallback;
import com.welvaza.agent.main.me.bean.EditBean;
import com.welvaza.agent.main.me.bean.OssBean;
import com.welvaza.agent.main.me.bean.UserBean;
import com.welvaza.agent.main.me.bean.UserEditBean;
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
 * @Description :编辑个人资料
 */

public class UserAgentEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mLeft;
    private TextView mTitle;
    private RoundedImageView mAvatar;
    /**
     * The file picked through the chooser fragment. When it is non-null a new avatar is pending,
     * so confirm uploads it first and the save reply returns its path.
     */
    private File mAvatarFile;

    /**
     * Request code for the nickname screen. onActivityResult checks only this code and treats
     * every other code as an introduction result.
     */
    public static int REQUEST_CODE = 1;

    public static int REQUEST_CODE_INTRODUCTION = 3;


    /**
     * Added by tag with no container, so it has no view. It opens the camera or album and reports
     * the chosen file through the callback set in main().
     */
    private ChooseImgFragment mFragment;
    private LinearLayout mLlHead;
    private TextView mSex, mCompany;
    private TextView mIntroduction;
    private TextView mNickname, mTvConfirm;
    /**
     * The profile as loaded, used as the baseline for every change check. It is null until the
     * what 4 reply arrives, and it is stored even when that reply's code is not OK, so callers
     * also check getData().
     */
    private EditBean editBean;

    /**
     * Holds the activity only weakly, so a pending request does not keep a closed screen alive.
     * Replies that arrive after the activity is collected are dropped at the null check.
     */
    private Handler mHandle = new MyHandle(this);
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;
        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserAgentEditActivity activity = (UserAgentEditActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Upload credentials reply. When the code is OK, the bean is kept in ossBean,
                // which upload() reads for the bucket and object key, and it is also handed to
                // OssClientClass.
                case 2:
                    if (msg.obj != null) {
                        OssBean bean = (OssBean) msg.obj;
                        if(bean.getCode().equals("OK")){
                            activity.ossBean = bean;
                            new OssClientClass(activity,activity.ossBean).init();
                        }else{
                            ToastUtil.show(activity,ToastUtil.ERROR_TOAST,bean.getMesg());
                        }
                    }
                    break;
                // Save reply. A saved avatar returns its local file path as headUrl, while a save
                // without an avatar returns an empty intent; both use result code 1.
                case 3:
                    if(msg.obj != null){
                        UserEditBean bean = (UserEditBean) msg.obj;
                        if(bean.getCode().equals("OK")){
                            if(activity.mAvatarFile!=null) {
                                if (activity.mAvatarFile.getPath() != null) {
                                    ToastUtil.show(activity, ToastUtil.SUCCESS_TOAST, "修改成功");
                                    Intent intent = new Intent();
                                    intent.putExtra("headUrl", activity.mAvatarFile.getPath());
                                    activity.setResult(1, intent);
                                    activity.finish();
                                }
                            }else{
                                ToastUtil.show(activity, ToastUtil.SUCCESS_TOAST, "修改成功");
                                activity.setResult(1, new Intent());
                                activity.finish();
                            }
                        } else {
                            ToastUtil.show(activity,ToastUtil.ERROR_TOAST,bean.getMesg());
                        }
                    }
                    break;
                // Profile reply, which fills the views through setValue only when the code is OK.
                case 4:
                    if (msg.obj != null) {
                        EditBean bean = (EditBean) msg.obj;
                        activity.editBean = bean;
                        if (bean.getCode().equals("OK")) {
                            activity.setValue(bean.getData());
                        } else {
                            ToastUtil.show(activity,ToastUtil.ERROR_TOAST,bean.getMesg());
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    }


    @Override
    protected void main() {
        super.main();
        mLlHead = findViewById(R.id.ll_head);
        mLeft = findViewById(R.id.iv_left);
        mAvatar = findViewById(R.id.ri_head);
        mTitle = findViewById(R.id.tv_title);
        mTvConfirm =findViewById(R.id.tv_confirm);
        mNickname = findViewById(R.id.tv_nickname);
        mSex = findViewById(R.id.tv_sex);
        mIntroduction = findViewById(R.id.tv_introduction);
        mTvConfirm.setOnClickListener(this);
        mTvConfirm.setText("确定");
        // Hidden at start and shown only by an edit that differs from the loaded profile.
        mTvConfirm.setVisibility(View.GONE);
        mCompany = findViewById(R.id.tv_company);
        mTitle.setText("编辑个人资料");
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_introduction).setOnClickListener(this);
        findViewById(R.id.rl_company_message).setOnClickListener(this);
        mLeft.setOnClickListener(this);
        mLlHead.setOnClickListener(this);
        mFragment = new ChooseImgFragment();
        // A picked file is shown in place of the current avatar at once and counts as a change.
        mFragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File file) {
                mAvatarFile = file;
                ImgLoader.display(file, mAvatar);
                mTvConfirm.setVisibility(View.VISIBLE);
            }
        });
        getSupportFragmentManager().beginTransaction().add(mFragment, "ChooseImgFragment").commit();
        // Both requests run together and may answer in either order. Confirm waits for the
        // credentials inside upload(), and the edit rows wait for the profile in onClick.
        agentinitData();
        getBucket();
    }


    @Override
    public void onClick(View v) {
        // These rows compare their result with the loaded profile, so they wait for it.
        if ((v.getId() == R.id.rl_nickname || v.getId() == R.id.rl_sex || v.getId() == R.id.rl_introduction)
                && (editBean == null || editBean.getData() == null)) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.ll_head:
                editAvatar();
                break;
            case R.id.rl_nickname:
                Intent editNickname = new Intent(UserAgentEditActivity.this,NickNameActivity.class);
                editNickname.putExtra("nickname",mNickname.getText().toString());
                startActivityForResult(editNickname,REQUEST_CODE);
                break;
            case R.id.rl_sex:
                editSex();
                break;
            case R.id.rl_company_message:
                // The state id read from preferences chooses the case. -2 opens a dialog whose
                // confirm starts AgentAuthenticationActivity, 0 only shows a toast, and any other
                // value opens CompanyDetailActivity.
                if(SharedPreferencesUtil.getInstance().getStateId().equals("-2")){
                    DialogUitl.authenticationDialog(this, "您的公司信息未完善", new DialogUitl.chooseModify() {
                        @Override
                        public void confirm() {
                            startActivity(new Intent(UserAgentEditActivity.this, AgentAuthenticationActivity.class));
                        }
                        @Override
                        public void cancel() {

                        }
                    });
                }else if(SharedPreferencesUtil.getInstance().getStateId().equals("0")){
                    ToastUtil.show(this,ToastUtil.NORMAL_TOAST_WITHOUTICON,"您的公司信息正在认证中");
                }else {
                    startActivity(new Intent(UserAgentEditActivity.this, CompanyDetailActivity.class));
                }
                break;
            case R.id.rl_introduction:
                Intent editIntroduction = new Intent(UserAgentEditActivity.this,IntroductionUserEditActivity.class);
                editIntroduction.putExtra("introduction",mIntroduction.getText().toString().trim());
                startActivityForResult(editIntroduction,REQUEST_CODE_INTRODUCTION);
                break;
            // A picked avatar routes through upload(), which calls uploadData after the file is
            // stored. Without one, the form is posted directly.
            case R.id.tv_confirm:
                if (mNickname.getText().toString().equals("")) {
                    ToastUtil.show(UserAgentEditActivity.this, ToastUtil.WARDING_TOAST, "姓名不能为空");
                } else {
                    if (mAvatarFile != null) {
                        upload(mAvatarFile.getAbsolutePath());
                    }else {
                        uploadData(mNickname.getText().toString(),mIntroduction.getText().toString());
                    }
                }
                break;
        }
    }
    /**
     * Empty until setValue copies the loaded gender. editSex then sets it to "male" or "female",
     * and uploadData sends it as it stands.
     */
    private String gender = "";
    /**
     * Posts the edited profile to ME_EDIT, and the reply comes back to mHandle as what 3. It is
     * called from the main thread, or from upload()'s worker thread after the file is stored.
     */
    private void uploadData(String nickname,String motto){
        HashMap<String,String> params = new HashMap<>();
        params.put("nickname",nickname);

        params.put("gender",gender);
        params.put("motto",motto);
        // headerImg is the object key upload() wrote the new avatar to; without a new avatar it is
        // left out, so the current one stays.
        if(mAvatarFile!=null) params.put("headerImg",ossBean.getData().getPath());
        OkHttpUtil.doPost(this, HttpUrls.ME_EDIT.getUrl(), params, UserEditBean.class, mHandle, 3);
    }

    /**
     * 获取用户信息
     */
    private void initData() {
        // With no stored user id, no request is sent.
        if (SharedPreferencesUtil.getInstance().getUserid().equals("")) {
            return;
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", String.valueOf(SharedPreferencesUtil.getInstance().getUserid()));
            OkHttpUtil.doPost(this, HttpUrls.MY_MESSAGE.getUrl(), params, UserBean.class, mHandle, 1);
        }
    }
    /**
     * 获取用户信息
     */
    private void agentinitData() {
        // Unlike initData, this sends the request even when the stored user id is empty. The reply
        // arrives as what 4 and becomes editBean.
        HashMap<String,String> params = new HashMap<>();
        params.put("userId",String.valueOf(SharedPreferencesUtil.getInstance().getUserid()));
        OkHttpUtil.doPost(this, HttpUrls.USER_INFO.getUrl(), params, EditBean.class, mHandle,4);
    }
    private void editAvatar() {
        // pyz and xcxz start the camera and the album through the chooser fragment, whose
        // completion callback was set in main(). ckdt previews the image.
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
                // A pending picked file is previewed from its local path. Otherwise the loaded
                // server image is shown, and nothing happens before the profile has loaded.
                if (mAvatarFile == null){
                    if (editBean == null || editBean.getData() == null) {
                        return;
                    }
                    DialogUitl.showBigPic(UserAgentEditActivity.this, editBean.getData().getHeaderImg());
                } else {
                    ViewPicture(mAvatarFile.getPath());
                }
            }

            @Override
            public void cancel() {

            }
        });
    }


    private void editSex(){
        DialogUitl.showChooseSexDialog(mContext, new DialogUitl.chooseSexCallback() {
            @Override
            public void man() {
                mSex.setText("男");
                gender = "male";
                // Confirm is shown when the picked gender differs from the loaded one; picking
                // the loaded gender again hides it unless another change is pending.
                if(! editBean.getData().getGender().equals(gender)){
                    mTvConfirm.setVisibility(View.VISIBLE);
                }else if(!changed()){
                    mTvConfirm.setVisibility(View.GONE);
                }

            }

            @Override
            public void women() {
                mSex.setText("女");
                gender = "female";
                if(! editBean.getData().getGender().equals(gender)){
                    mTvConfirm.setVisibility(View.VISIBLE);
                }else if(!changed()){
                    mTvConfirm.setVisibility(View.GONE);
                }

            }

            // bxs leaves the label, gender and confirm button unchanged.
            @Override
            public void bxs() {

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any returned intent that carries the extra is
        // applied.
        if (requestCode == REQUEST_CODE) {
            if(data!=null) {
                if (data.getStringExtra("nickname") != null) {
                    mNickname.setText(data.getStringExtra("nickname"));
                    // The trimmed text is compared with the loaded nickname. Setting it back to
                    // the loaded value hides confirm only when changed() finds nothing else
                    // pending.
                    if (!editBean.getData().getNickname().equals(mNickname.getText().toString().trim())) {
                        mTvConfirm.setVisibility(View.VISIBLE);
                    }else if(!changed()){
                        mTvConfirm.setVisibility(View.GONE);
                    }
                }
            }
        }else {
            if(data!=null) {
                if(data.getStringExtra("introduction")!=null) {
                    if (data.getStringExtra("introduction").equals("")) {
                        mIntroduction.setText("");
                    } else {
                        mIntroduction.setText(data.getStringExtra("introduction"));
                    }
                    if(editBean.getData().getMotto()!=null) {
                        if (!editBean.getData().getMotto().equals(mIntroduction.getText().toString().trim())) {
                            mTvConfirm.setVisibility(View.VISIBLE);
                        } else if (!changed()) {
                            mTvConfirm.setVisibility(View.GONE);
                        }
                    }else{
                        // With no loaded motto, any returned introduction shows confirm, even an
                        // empty one. For example, a loaded null motto with a returned "" still
                        // shows the button.
                        mTvConfirm.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Whether anything differs from the loaded profile: a picked avatar, or the nickname, gender or
     * introduction shown.
     */
    private boolean changed() {
        EditBean.DataBean bean = editBean.getData();
        return mAvatarFile != null || !bean.getNickname().equals(mNickname.getText().toString().trim())
                || !bean.getGender().equals(gender)
                || !(bean.getMotto() == null ? "" : bean.getMotto()).equals(mIntroduction.getText().toString().trim());
    }

    private void ViewPicture(String path) {
        PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
        intent.setPhotoPath(path);
        startActivity(intent);
    }

    private void setValue(EditBean.DataBean bean){
        mNickname.setText(bean.getNickname());
        // The server value is kept as the baseline gender. Any value other than "male" is labelled
        // 女.
        gender = bean.getGender();
        if(bean.getGender().equals("male")){
            mSex.setText("男");

        }else{
            mSex.setText("女");

        }
        // An empty or null motto sets only the hint, so the view's text stays "" and matches
        // changed()'s "" for a null motto.
        if("".equals(bean.getMotto()) || bean.getMotto() == null){
            mIntroduction.setHint("还未编辑个人简介");
        }else{
            mIntroduction.setText(bean.getMotto());
        }
        ImgLoader.display(bean.getHeaderImg(),mAvatar);
        mCompany.setText(bean.getShopName());
    }
    /**
     * Null until an OK credentials reply arrives. Its data gives both the bucket and the object
     * key that uploadData later sends as headerImg.
     */
    private OssBean ossBean;

    private void getBucket() {
        HashMap<String,String> params = new HashMap<>();
        // The sign is the md5 of the stored token with a fixed suffix appended. The reply arrives
        // as what 2.
        params.put("sign",md5(SharedPreferencesUtil.getInstance().getToken() + "YOUR_OSS_SIGN_SALT"));
        OkHttpUtil.doPost(this, HttpUrls.OSS_KEY.getUrl(), params, OssBean.class,mHandle,2);
    }
    /**
     * Description:md5加密算法
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) return "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns a signed byte into 0..255, so -1 becomes "ff" rather than a
                // negative value. A single digit is padded, so 0x0a becomes "0a".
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

        return "";

    }

    private void upload(String imagePath) {

        // Until the credentials reply (2) is in, confirm does nothing.
        if (ossBean == null) {
            return;
        }
        // The local file is stored under the object key from ossBean. uploadData later sends the
        // same key as headerImg.
        final PutObjectRequest put = new PutObjectRequest(ossBean.getData().getBucketName(),ossBean.getData().getPath(), imagePath);
        // The texts are read on the main thread before the worker starts, so the worker does not
        // touch the views.
        final String nickname = mNickname.getText().toString(), motto = mIntroduction.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // putObject returns only after the upload finishes, so it runs off the main
                    // thread. uploadData runs only when it succeeds, so on a client or service
                    // exception nothing is saved and no message is shown.
                    PutObjectResult result = OssClientClass.oss.putObject(put);
                    uploadData(nickname, motto);
                    Log.d("PutObject", "UploadSuccess");
                    Log.d("ETag", result.getETag());
                    Log.d("RequestId", result.getRequestId());
                } catch (ClientException e) {
                    e.printStackTrace();
                } catch (ServiceException e) {
                    // 服务异常
                    Log.e("RequestId", e.getRequestId());
                    Log.e("ErrorCode", e.getErrorCode());
                    Log.e("HostId", e.getHostId());
                    Log.e("RawMessage", e.getRawMessage());
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK (-1) rather than the default cancel. A caller can still tell it apart
        // from a successful save, which uses result code 1.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_edit;
    }
}
