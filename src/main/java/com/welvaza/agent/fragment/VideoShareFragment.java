/*
 * Shows a bottom-sheet dialog of actions for one video, which is read from the serializable
 * "videoBean" argument: share to a WeChat chat or to the timeline, save to local storage, delete,
 * report, or send in a private message. onCreateDialog builds the full-width sheet and keeps its
 * root view, and onActivityCreated then connects the action rows to onClick and chooses whether
 * delete or report is shown. Delete requests reply to MyHandle with what code 1, which closes the
 * dialogs and, on success, posts a VideoDeleteEvent. Saving passes a storage permission check
 * before download runs, and sharing builds its WeChat request on a background thread.
 */
package com.welvaza.agent.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welvaza.agent.AppConfig;
import com.welvaza.agent.R;
import com.welvaza.agent.activity.ConversionActivity;
import com.welvaza.agent.activity.ReportActivity;
import com.welvaza.agent.bean.DeleteBean;
import com.welvaza.agent.bean.VideoBean;
import com.welvaza.agent.event.VideoDeleteEvent;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.http.OkHttpUtil;
import com.welvaza.agent.main.record.util.DownloadUtil;
import com.welvaza.agent.utils.DialogUitl;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;
import com.welvaza.agent.utils.WordUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述:视频分享弹框
 */
public class VideoShareFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Byte count of 32 KiB (32 * 1024 = 32768).
     */
    public static final int IMAGE_SIZE = (32 * 1024);
    /**
     * Created in onActivityCreated and read later by the worker thread in share, so sharing
     * depends on that setup having run.
     */
    private IWXAPI wxAPI;
    private ActionListener mActionListener;
    /**
     * The confirm dialog handed back by DialogUitl's callback, kept so MyHandle can dismiss it
     * when the delete answer arrives.
     */
    private Dialog mDialog;
    /**
     * The bottom sheet itself; most actions dismiss it before or after doing their work.
     */
    private Dialog mRootDialog;
    private LinearLayout mLlDelete;
    private LinearLayout mLlJubao;
    /**
     * The video being acted on, filled from the arguments in onActivityCreated; onClick, the
     * network callbacks and share all read it afterwards.
     */
    private VideoBean.DataBean.ListBean listBean;
    private LinearLayout mLlBcbd;

    /**
     * Holds the fragment only weakly, so a pending HTTP answer does not keep a closed fragment
     * alive.
     */
    private Handler mHandle = new MyHandle(this);
    private View mRootView;
    private Context mContext;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreateDialog runs before onActivityCreated, so the context and root view are captured
        // here for later use there.
        mContext = getActivity();
        // Inflated with a null parent because the dialog window, not a view group, hosts it;
        // onActivityCreated finds the rows in mRootView.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_video_share, null);
        mRootDialog = new Dialog(mContext, R.style.dialog2);
        mRootDialog.setContentView(mRootView);
        mRootDialog.setCanceledOnTouchOutside(true);
        // Window attributes make the sheet full width and only as tall as its content, pinned to
        // the bottom, and it enters with bottomToTopAnim.
        Window dialogWindow = mRootDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.bottomToTopAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        return mRootDialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The caller must supply "videoBean"; the steps below dereference listBean without a null
        // check.
        listBean = (VideoBean.DataBean.ListBean) getArguments().getSerializable("videoBean");
        mRootView.findViewById(R.id.ll_sx).setOnClickListener(this);
        //朋友圈
        mRootView.findViewById(R.id.ll_pyq).setOnClickListener(this);
        //微信好友
        mRootView.findViewById(R.id.ll_wxhy).setOnClickListener(this);
        //保存本地
        mRootView.findViewById(R.id.ll_bcbd).setOnClickListener(this);
        //删除
        mRootView.findViewById(R.id.ll_delete).setOnClickListener(this);
        //举报
        mRootView.findViewById(R.id.ll_jb).setOnClickListener(this);
        //取消
        mRootView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxAPI = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        // 将应用的appId注册到微信
        wxAPI.registerApp("YOUR_WECHAT_APP_ID");
        // The delete, report and save rows are kept in fields so that their visibility can be
        // switched below.
        mLlDelete = mRootView.findViewById(R.id.ll_delete);
        mLlJubao = mRootView.findViewById(R.id.ll_jb);
        mLlBcbd = mRootView.findViewById(R.id.ll_bcbd);
        // The owner of a video sees delete and not report, and everyone else sees report and not
        // delete. A null userId is handled like the user's own video, so delete is shown.
        if (listBean.getUserId() != null) {
            if (listBean.getUserId().equals(SharedPreferencesUtil.getInstance().getUserid())) {
                mLlDelete.setVisibility(View.VISIBLE);
                mLlJubao.setVisibility(View.GONE);
            } else {
                mLlDelete.setVisibility(View.GONE);
                mLlJubao.setVisibility(View.VISIBLE);
            }
        } else {
            mLlDelete.setVisibility(View.VISIBLE);
            mLlJubao.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked row; every row and the cancel text share this one
        // listener.
        switch (v.getId()) {
            case R.id.ll_bcbd:
                // Saving needs a video id. The sheet stays until the download starts or the
                // permission is refused, so that the permission's answer reaches this fragment.
                if (listBean.getVideoId() != null) {
                    save();
                }
                break;
            case R.id.tv_cancel:
                // Only this branch checks for null; the others rely on onCreateDialog having set
                // mRootDialog.
                if (mRootDialog != null) {
                    mRootDialog.dismiss();
                }
                break;
            case R.id.ll_pyq:
                // The sheet closes at once, while share downloads the cover on its own thread.
                mRootDialog.dismiss();
                //分享朋友圈
                share(true);
                break;
            case R.id.ll_wxhy:
                mRootDialog.dismiss();
                //分享微信好友
                share(false);
                break;
            case R.id.ll_delete:
                // Deletion needs a video id. Confirming shows the returned dialog and then picks
                // the endpoint by video type: "housevideo" goes to houseVideoDelete and any other
                // type goes to delete.
                if (listBean.getVideoId() != null) {
                    DialogUitl.showSimpleDialog(mContext, "确定删除该视频?", new DialogUitl.SimpleCallback() {
                        @Override
                        public void onConfirmClick(Dialog dialog, String content) {
                            mDialog = dialog;
                            mDialog.show();
                            Log.e("videoType", listBean.getVideoType());
                            if (listBean.getVideoType().equals("housevideo")) {
                                houseVideoDelete();
                            } else {
                                delete();
                            }
                        }
                    });
                }
                break;
            case R.id.ll_jb:
                // The report screen gets the video id, its type and a fixed title, and the sheet
                // closes after the screen is started.
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("videoId", listBean.getVideoId());
                intent.putExtra("videotype", listBean.getVideoType());
                intent.putExtra("title", "举报原因");
                startActivity(intent);
                mRootDialog.dismiss();
                break;
            case R.id.ll_sx:
                mRootDialog.dismiss();
                // The whole video bean travels inside a nested bundle stored under "bundle", with
                // the key "videolistbean".
                Intent chatListIntent = new Intent(mContext, ConversionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("videolistbean", listBean);
                chatListIntent.putExtra("bundle", bundle);
                mContext.startActivity(chatListIntent);
                break;
        }
    }

    public interface ActionListener {
        void onShareSuccess();
    }

    /**
     * Replaces any previously stored listener.
     */
    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Posts the video id to DELETE_VIDEO_ID's getUrl1 address; the parsed DeleteBean comes back to
     * mHandle as what code 1.
     */
    private void delete() {
        HashMap<String, String> map = new HashMap<>();
        map.put("videoId", listBean.getVideoId());
        OkHttpUtil.doPost(getActivity(), HttpUrls.DELETE_VIDEO_ID.getUrl1(), map, DeleteBean.class, mHandle, 1);
    }

    /**
     * 删除房源视频
     */
    private void houseVideoDelete() {
        // Uses the house-video endpoint through getUrl. It shares what code 1 with delete, so one
        // handler branch serves both.
        HashMap<String, String> map = new HashMap<>();
        map.put("videoId", listBean.getVideoId());
        OkHttpUtil.doPost(getActivity(), HttpUrls.DELETE_HOUSEVIDEO_ID.getUrl(), map, DeleteBean.class, mHandle, 1);
    }

    /**
     * Static so that it carries no implicit reference to the fragment; the weak reference is its
     * only link, and messages that arrive after the fragment is collected are dropped.
     */
    private static class MyHandle extends Handler {
        private WeakReference<Fragment> weakReference = null;

        public MyHandle(Fragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The constructor takes a plain Fragment, so the fragment is cast back here to reach
            // its private fields.
            final VideoShareFragment fragment = (VideoShareFragment) weakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A null result changes nothing and leaves both dialogs open. Code "OK" closes
                    // them and broadcasts the deletion. Any other code closes them and shows the
                    // server's message.
                    if (msg.obj != null) {
                        DeleteBean deleteBean = (DeleteBean) msg.obj;
                        if (deleteBean.getCode().equals("OK")) {
                            if (fragment.mDialog != null) {
                                fragment.mDialog.dismiss();
                            }
                            if (fragment.mRootDialog != null) {
                                fragment.mRootDialog.dismiss();
                            }
                            // Subscribers receive the deleted video's bean, so other screens can
                            // remove it from their lists.
                            EventBus.getDefault().post(new VideoDeleteEvent(fragment.listBean));
                        } else {
                            if (fragment.mDialog != null) {
                                fragment.mDialog.dismiss();
                            }
                            if (fragment.mRootDialog != null) {
                                fragment.mRootDialog.dismiss();
                            }
                            ToastUtil.show(fragment.getActivity(), ToastUtil.ERROR_TOAST, deleteBean.getMesg());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * From API 23 the storage permission is checked at runtime, and below that download starts
     * directly, because permissions were granted at install.
     */
    private void save() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                //没有权限，向用户请求权限
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                };

                // Requested through the fragment, so the answer comes to this fragment's
                // onRequestPermissionsResult, where request code 100 is matched.
                requestPermissions(permissions, 100);
            } else {
                download();
            }
        } else {
            download();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download();
                } else {
                    ToastUtil.show(mContext, ToastUtil.WARDING_TOAST, getString(R.string.storage_permission_refused));
                    mRootDialog.dismiss();
                }
                break;
            }
        }
    }

    private void download() {
        // The sheet is closed first, so it also closes when no URL is available.
        mRootDialog.dismiss();
        String videoUrl;
        // Prefers the transcoded URL and falls back to the original. If both are null, the method
        // returns without any message.
        if (listBean.getVideoTranscodeUrl() != null) {
            videoUrl = listBean.getVideoTranscodeUrl();
        } else {
            videoUrl = listBean.getVideoUrl();
        }
        if (videoUrl == null) {
            return;
        }
        String fileName = listBean.getHouseName();
        final Dialog loadingDialog = DialogUitl.loadingDialog(mContext, WordUtil.getString(R.string.downloading));
        loadingDialog.show();
        // Only an exact "v.f37884.mp4" substring is replaced with "v.f30.mp4", and other URLs pass
        // through unchanged. On success the file is registered through saveVideoInfo; on either
        // outcome a toast appears and the loading dialog closes. Progress is ignored.
        new DownloadUtil().download("tag", AppConfig.VIDEO_PATH, fileName, videoUrl.replace("v.f37884.mp4", "v.f30.mp4"), new DownloadUtil.Callback() {
            @Override
            public void onSuccess(File file) {
                DownloadUtil.saveVideoInfo(mContext, file.getAbsolutePath());
                ToastUtil.show(mContext, ToastUtil.SUCCESS_TOAST, "下载成功");
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(mContext, ToastUtil.ERROR_TOAST, "下载失败");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 调用微信分享
     *
     * @param isTimeOrChart 是否为分享到朋友圈
     */
    public void share(final boolean isTimeOrChart) {
        // Runs off the main thread because the cover image is fetched over the network with
        // URL.openStream. Any exception is printed and swallowed, and then no request is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXVideoObject video = new WXVideoObject();
                    WXMediaMessage msg = new WXMediaMessage(video);
                    // Agent videos link to the agent detail page, and every other type links to
                    // the house detail page. For houses, a "sale" type with price 120 and area 89
                    // gives "售价：120万\n面积：89", other types show the rent per ㎡, and a null type
                    // gives an empty description.
                    if (listBean.getVideoType().equals("agentvideo")) {
                        video.videoUrl = HttpUrls.HOST + "/wap/videodetail/agentVideoDetail?id=" + listBean.getVideoId();
                        msg.title = "全民经纪:" + listBean.getNickname();
                        msg.description = "全民经纪";
                    } else {
                        video.videoUrl = HttpUrls.HOST + "/wap/videodetail/houseVideoDetail?id=" + listBean.getVideoId();
                        msg.title = listBean.getHouseName();
                        if (listBean.getType() != null) {
                            if (listBean.getType().equals("sale")) {
                                msg.description = "售价：" + listBean.getPrice() + "万\n面积：" + listBean.getArea();
                            } else {
                                msg.description = "租价：" + listBean.getPrice() + "元/㎡\n面积：" + listBean.getArea();
                            }
                        } else {
                            msg.description = "";
                        }
                    }
                    // The cover is decoded, scaled to exactly 100 by 100 pixels without keeping
                    // its proportions, and the full-size bitmap is recycled; bmpToByteArray then
                    // recycles the thumbnail after encoding it.
                    URL url = new URL(listBean.getCoverUrl());
                    /**
                     * 根据url解析出来的流创建一个 BitMap对象
                     */
                    Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
                    /**
                     * 自定义过程中的缩略图
                     */
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                    bmp.recycle();
                    /**
                     * 置入缩略图
                     */
                    msg.thumbData = bmpToByteArray(thumbBmp, true);

                    /**构造一个Req*/
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    /**transaction字段用于唯一标识一个请求*/
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    // The scene chooses the timeline when isTimeOrChart is true and a chat session
                    // otherwise.
                    req.message = msg;
                    /**
                     * 调用api接口发送数据到微信
                     */
                    req.scene = isTimeOrChart ? SendMessageToWX.Req.WXSceneTimeline :
                            SendMessageToWX.Req.WXSceneSession;
                    wxAPI.sendReq(req);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * @param bmp         目标图片
     * @param needRecycle 是否需要再次回收
     * @return byte[]
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // PNG is lossless, so the quality value 100 does not change the output. Recycling after
        // compress is possible because the bytes are already in the stream, and closing a
        // ByteArrayOutputStream has no effect.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
