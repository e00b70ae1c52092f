/*
 * Shows and edits the agent's own profile. On start it posts two requests, and their replies come
 * back through MyHandle: what 1 carries the profile, which setValue puts into the views, and what
 * 2 carries the OSS upload settings, which are stored in ossBean and used to set up
 * OssClientClass. Picking an avatar through ChooseImgFragment shows the file and hands its path to
 * upload. That method puts the file into the OSS bucket on a worker thread and then posts the
 * stored object path as the new header image. The reply to that post arrives as what 3, which
 * returns the local path to the caller with result code 1 and closes the screen. The introduction
 * row opens IntroductionEditActivity for a result and copies the returned text back into the view.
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
import com.welvaza.agent.main.me.bean.HeadBean;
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

public class EditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult matches on this request code to pick up the edited introduction; the field
     * is not final, so reassigning it changes what that check accepts.
     */
    public static int REQUEST_CODE_INTRODUCTION = 3;

    private ImageView mLeft;
    private TextView mTitle, mCompany, mIntroduction, mNickname, mSex;
    private LinearLayout mLlHead;
    private RoundedImageView mAvatar;
    private ChooseImgFragment mFragment;

    /**
     * Last image the user picked, or null before any pick. It decides whether the large-image
     * preview shows the local file or the server URL, and its path is returned to the caller after
     * a successful header update.
     */
    private File mAvatarFile;
    private EditBean editBean;
    /**
     * Upload settings from the what 2 reply, holding the bucket name and object path. They are
     * stored only when the reply code is "OK", so this stays null otherwise.
     */
    private OssBean ossBean;
    /**
     * MyHandle keeps only a weak reference to this activity, so a reply that arrives after the
     * activity is gone is dropped.
     */
    private Handler mHandle = new MyHandle(this);
    /**
     * Header image URL from the profile reply; it stays empty until a what 1 reply with code "OK"
     * is handled.
     */
    private String hearurl = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void main() {
        super.main();
        this.mLlHead = findViewById(R.id.ll_head);
        this.mLeft = findViewById(R.id.iv_left);
        this.mAvatar = findViewById(R.id.ri_head);
        this.mTitle = findViewById(R.id.tv_title);
        this.mNickname = findViewById(R.id.tv_nickname);
        this.mSex = findViewById(R.id.tv_sex);
        this.mCompany = findViewById(R.id.tv_company);
        this.mIntroduction = findViewById(R.id.tv_introduction);

        mTitle.setText("编辑个人资料");
        findViewById(R.id.rl_introduction).setOnClickListener(this);
        findViewById(R.id.rl_company_message).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        mLeft.setOnClickListener(this);
        mLlHead.setOnClickListener(this);
        // The fragment is added without a container, so it has no view of its own; it only starts
        // the camera or album and reports the chosen file through setOnCompleted.
        mFragment = new ChooseImgFragment();
        mFragment.setOnCompleted(new CommonCallback<File>() {
            @Override
            public void callback(File file) {
                mAvatarFile = file;
                ImgLoader.display(mAvatarFile, mAvatar);
                if (mAvatarFile != null) {
                    upload(mAvatarFile.getAbsolutePath());
                }
            }
        });//选图后显示并上传到oss
        getSupportFragmentManager().beginTransaction().add(mFragment,
                "ChooseImgFragment").commit();
        // Both requests start together and their replies can arrive in either order; each what
        // case updates its own state independently.
        initData();
        getBucket();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.rl_introduction:
                Intent intent = new Intent(this, IntroductionEditActivity.class);
                intent.putExtra("introduction", mIntroduction.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_INTRODUCTION);
                break;
            case R.id.ll_head:           //编辑头像
                editAvatar();
                break;
            case R.id.rl_company_message:
                // A stored state id of "-2" shows a dialog whose confirm opens
                // AgentAuthenticationActivity; any other state opens CompanyDetailActivity
                // directly.
                if (SharedPreferencesUtil.getInstance().getStateId().equals("-2")) {      //认证异常
                    DialogUitl.authenticationDialog(EditActivity.this, "您的公司信息未完善", new DialogUitl.chooseModify() {
                        @Override
                        public void confirm() { //重新提交认证
                            startActivity(new Intent(EditActivity.this, AgentAuthenticationActivity.class));
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {    //审核中／直接进入
                    startActivity(new Intent(EditActivity.this, CompanyDetailActivity.class));
                }
                break;
            default:
                break;
        }

    }

    /**
     * 编辑头像
     **/
    private void uploaHeadImg() {
        // Sends the same object path that upload used as the OSS key, so the server records where
        // the picture was stored. This reads ossBean, and upload calls it from its worker thread
        // only after putObject returns; the reply comes back as what 3.
        HashMap<String, String> map = new HashMap<>();
        map.put("headerImg", ossBean.getData().getPath());
        OkHttpUtil.doPost(this, HttpUrls.EDIT_HEAD_IMAGE.getUrl1(), map, HeadBean.class, this.mHandle, 3);
    }

    /***
     * 个人信息
     ***/
    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        // The stored user id is sent as a string, and the reply is handled as what 1.
        map.put("userId", String.valueOf(SharedPreferencesUtil.getInstance().getUserid()));
        OkHttpUtil.doPost(this, HttpUrls.USER_INFO.getUrl(), map, EditBean.class, this.mHandle, 1);
    }

    /**
     * 编辑头像
     **/
    private void editAvatar() {
        DialogUitl.showChooseDialog(mContext, new DialogUitl.StringArrayDialogCallback() {
            @Override
            public void pyz() {  //拍一张
                mFragment.forwardCamera();
            }

            @Override
            public void xcxz() {  //相册选择
                mFragment.forwardAlumb();
            }

            @Override
            public void ckdt() {  //查看大图
                // Before any pick, the preview shows the server URL from the profile (empty if the
                // profile has not loaded yet); after a pick, it shows the local file.
                if (mAvatarFile == null) {
                    ViewPicture(hearurl);
                } else {
                    ViewPicture(mAvatarFile.getPath());
                }

            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * 修改简介后回调
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked; the result code is ignored. A
        // plain back from the editor sets no result intent, so data is null and the view keeps its
        // old text.
        if (requestCode == REQUEST_CODE_INTRODUCTION && null != data) {
            mIntroduction.setText(data.getStringExtra("introduction"));
        }
    }

    /**
     * 查看大图
     **/
    private void ViewPicture(String photoPath) {
        PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
        // 设置要显示的照片
        intent.setPhotoPath(photoPath);
        startActivity(intent);
    }

    /***
     * 设置个人信息数据
     **/
    private void setValue(EditBean.DataBean dataBean) {
        mNickname.setText(dataBean.getNickname());
        // Only the exact value "male" shows the male label; any other gender value shows the
        // female one.
        if (dataBean.getGender().equals("male")) {
            mSex.setText("男");
        } else {
            mSex.setText("女");
        }
        // A non-empty motto is shown as text; otherwise the placeholder hint is used.
        if (!"".equals(dataBean.getMotto()) && dataBean.getMotto() != null) {
            mIntroduction.setText(dataBean.getMotto());
        } else {
            mIntroduction.setHint("还未编辑个人简介");
        }
        ImgLoader.display(dataBean.getHeaderImg(), mAvatar);
        // Kept so the preview can show the current server avatar before a new one is picked.
        hearurl = dataBean.getHeaderImg();
        mCompany.setText(dataBean.getShopName());
    }


    private void getBucket() {
        HashMap map = new HashMap();
        // The sign is the MD5 hex of the stored token joined with a fixed suffix; the reply is
        // handled as what 2.
        map.put("sign", md5(SharedPreferencesUtil.getInstance().getToken() + "YOUR_OSS_SIGN_SALT"));
        OkHttpUtil.doPost(this, HttpUrls.CONFIG_OSS.getUrl1(), map, OssBean.class, mHandle, 2);
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the string's bytes in the platform default
     * charset. It returns "" for null or empty input, and also if MD5 is unavailable.
     */
    public static String md5(String target) {
        if (TextUtils.isEmpty(target)) {
            return "";
        } else {
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
                byte[] encryption = md5.digest(target.getBytes());
                StringBuilder sb = new StringBuilder();

                for (byte b : encryption) {
                    // Each byte is masked to 0..255 and written as two hex digits. A value below
                    // 16 gives one digit and gets a leading zero: byte 0x0A gives "a" and becomes
                    // "0a", while byte -1 becomes 0xFF and gives "ff".
                    if (Integer.toHexString(0xFF & b).length() == 1) {
                        sb.append("0").append(Integer.toHexString(0xFF & b));
                    } else {
                        sb.append(Integer.toHexString(0xFF & b));
                    }
                }

                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    private void upload(String filePath) {
        // The bucket and object key come from the OSS config reply, which handler case 2 stores in
        // ossBean. Until that reply is in, nothing is uploaded.
        if (ossBean == null) {
            return;
        }
        // Bucket and object key both come from ossBean, so repeated picks write to the same key
        // unless ossBean is replaced.
        final PutObjectRequest put = new PutObjectRequest(ossBean.getData().getBucketName(), ossBean.getData().getPath(), filePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // putObject blocks until the upload ends, so it runs off the main thread. The
                    // server is told about the new avatar only if no exception is thrown; failures
                    // are only logged.
                    PutObjectResult putResult = OssClientClass.oss.putObject(put);
                    uploaHeadImg();
                    Log.d("PutObject", "UploadSuccess");
                    Log.d("ETag", putResult.getETag());
                    Log.d("RequestId", putResult.getRequestId());
                } catch (ClientException e) {
                    // 本地异常如网络异常等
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
        // Back always returns RESULT_OK with an empty intent; only a successful avatar update uses
        // result code 1 with "headUrl".
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }


    /**
     * Created during activity construction on the main thread, so replies are handled there. The
     * cast to EditActivity means this handler serves only this screen.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Activity> weakReference = null;

        public MyHandle(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final EditActivity activity = (EditActivity) weakReference.get();
            if (activity == null) {
                return;
            }
            // Each what code matches the last argument of a doPost call: 1 is the profile, 2 is
            // the OSS settings and 3 is the header update. A null msg.obj is ignored without any
            // message.
            switch (msg.what) {
                case 1:       //获取个人信息
                    if (msg.obj != null) {
                        EditBean editBean = (EditBean) msg.obj;
                        // The bean is stored even when its code is not "OK", but only an "OK"
                        // reply fills the views.
                        activity.editBean = editBean;
                        if (editBean.getCode().equals("OK")) {
                            activity.setValue(editBean.getData());
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, editBean.getMesg());
                        }
                    }
                    break;
                case 2:   //获取阿里上传必须参数
                    if (msg.obj != null) {
                        OssBean ossBean = (OssBean) msg.obj;
                        if (ossBean.getCode().equals("OK")) {
                            activity.ossBean = ossBean;
                            // The OSS client is set up only for an "OK" reply; otherwise ossBean
                            // stays null and upload does nothing.
                            new OssClientClass(activity, activity.ossBean).init();
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, ossBean.getMesg());
                        }
                    }
                    break;
                case 3: //修改头像
                    if (msg.obj != null) {
                        HeadBean headBean = (HeadBean) msg.obj;
                        if (headBean.getCode().equals("OK")) {
                            ToastUtil.show(activity, ToastUtil.SUCCESS_TOAST, "修改成功");
                            Intent intent = new Intent();
                            // The local file path, not the server object path, is returned as
                            // "headUrl" with result code 1, and then the editor closes.
                            intent.putExtra("headUrl", activity.mAvatarFile.getPath());
                            activity.setResult(1, intent);
                            activity.finish();
                        } else {
                            ToastUtil.show(activity, ToastUtil.ERROR_TOAST, headBean.getMesg());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
