package com.welvaza.agent.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvaza.agent.R;
import com.welvaza.agent.bean.InviteDetailBean;
import com.welvaza.agent.glide.ImgLoader;

/**
 * The app's dialogs. Each shows at once unless its name says it is only built (returned Dialog);
 * its buttons close it and then call back.
 */
public class DialogUitl {

    // The open invite / viewing-request dialog; callers update its time and address views
    public static Dialog dialog;

    /**
     * A non-cancelable busy indicator with a message; the caller shows and dismisses it.
     */
    public static Dialog loadingDialog(Context context, String text) {
        Dialog d = create(context, R.layout.dialog_uitl_loading, R.style.MyDialog, false);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        TextView tv = d.findViewById(R.id.tv_text);
        tv.setText(text);
        tv.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return d;
    }

    public static void showCancelConfirm(Context context, String content, final chooseModify callback) {
        confirmDialog(context, content, context.getString(R.string.dialog_uitl_confirm), callback).show();
    }

    /**
     * The prompt to apply for or complete the agent certification.
     */
    public static void authenticationDialog(Context context, String content, final chooseModify callback) {
        confirmDialog(context, content, context.getString(R.string.dialog_uitl_go_authentication), callback).show();
    }

    /**
     * Asks to confirm putting the chat partner on the blacklist.
     */
    public static void showDialogHmd(Context context, final chooseModify callback) {
        confirmDialog(context, context.getString(R.string.dialog_uitl_black_tip), context.getString(R.string.dialog_uitl_confirm), callback).show();
    }

    /**
     * A confirm dialog; on confirm it is dismissed and handed to the callback, which may show it
     * again as a busy indicator and dismiss it when done.
     */
    public static void showSimpleDialog(Context context, String content, final SimpleCallback callback) {
        final Dialog d = create(context, R.layout.dialog_uitl_confirm, R.style.MyDialog, false);
        ((TextView) d.findViewById(R.id.tv_content)).setText(content);
        d.findViewById(R.id.btn_cancel).setOnClickListener(v -> d.dismiss());
        d.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            d.dismiss();
            if (callback != null) {
                callback.onConfirmClick(d, content);
            }
        });
        d.show();
    }

    private static Dialog confirmDialog(Context context, String content, String confirmText, final chooseModify callback) {
        final Dialog d = create(context, R.layout.dialog_uitl_confirm, R.style.MyDialog, false);
        ((TextView) d.findViewById(R.id.tv_content)).setText(content);
        TextView confirm = d.findViewById(R.id.btn_confirm);
        confirm.setText(confirmText);
        d.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            d.dismiss();
            callback.cancel();
        });
        confirm.setOnClickListener(v -> {
            d.dismiss();
            callback.confirm();
        });
        return d;
    }

    /**
     * Bottom sheet: record a life video or a house video.
     */
    public static void camearSelect(Context context, final CameraSelect callback) {
        final Dialog d = create(context, R.layout.dialog_uitl_camera_select, R.style.dialog2, true);
        d.findViewById(R.id.tv_life).setOnClickListener(v -> {
            d.dismiss();
            callback.lifeSelct();
        });
        d.findViewById(R.id.tv_house).setOnClickListener(v -> {
            d.dismiss();
            callback.houseSelct();
        });
        d.findViewById(R.id.tv_cancel).setOnClickListener(v -> d.dismiss());
        d.show();
    }

    /**
     * Bottom sheet: take a photo, pick from the album, view the large picture, cancel.
     */
    public static void showChooseDialog(Context context, final StringArrayDialogCallback callback) {
        final Dialog d = create(context, R.layout.dialog_uitl_choose_img, R.style.dialog2, true);
        d.findViewById(R.id.tv_camera).setOnClickListener(v -> {
            d.dismiss();
            callback.pyz();
        });
        d.findViewById(R.id.tv_album).setOnClickListener(v -> {
            d.dismiss();
            callback.xcxz();
        });
        d.findViewById(R.id.tv_preview).setOnClickListener(v -> {
            d.dismiss();
            callback.ckdt();
        });
        d.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            d.dismiss();
            callback.cancel();
        });
        d.show();
    }

    /**
     * Bottom sheet listing the installed map apps (none = a notice that there is none).
     */
    public static void showChooseMap(Context context, boolean gaode, boolean baidu, boolean tencent, boolean none, final mapDialogCallback callback) {
        final Dialog d = create(context, R.layout.dialog_uitl_choose_map, R.style.dialog2, true);
        View tvGaode = d.findViewById(R.id.tv_gaode);
        View tvBaidu = d.findViewById(R.id.tv_baidu);
        View tvTencent = d.findViewById(R.id.tv_tencent);
        tvGaode.setVisibility(gaode ? View.VISIBLE : View.GONE);
        tvBaidu.setVisibility(baidu ? View.VISIBLE : View.GONE);
        tvTencent.setVisibility(tencent ? View.VISIBLE : View.GONE);
        d.findViewById(R.id.tv_none).setVisibility(none ? View.VISIBLE : View.GONE);
        tvGaode.setOnClickListener(v -> {
            d.dismiss();
            callback.gaode();
        });
        tvBaidu.setOnClickListener(v -> {
            d.dismiss();
            callback.baidu();
        });
        tvTencent.setOnClickListener(v -> {
            d.dismiss();
            callback.tencent();
        });
        d.findViewById(R.id.tv_cancel).setOnClickListener(v -> d.dismiss());
        d.show();
    }

    /**
     * Bottom sheet: male, female, undisclosed.
     */
    public static void showChooseSexDialog(Context context, final chooseSexCallback callback) {
        final Dialog d = create(context, R.layout.dialog_uitl_choose_sex, R.style.dialog2, true);
        d.findViewById(R.id.tv_man).setOnClickListener(v -> {
            d.dismiss();
            callback.man();
        });
        d.findViewById(R.id.tv_women).setOnClickListener(v -> {
            d.dismiss();
            callback.women();
        });
        d.findViewById(R.id.tv_bxs).setOnClickListener(v -> {
            d.dismiss();
            callback.bxs();
        });
        d.findViewById(R.id.tv_cancel).setOnClickListener(v -> d.dismiss());
        d.show();
    }

    /**
     * The sign-in reward card (built, not shown): rl_root, iv_sign_in, iv_pyq, iv_wx.
     */
    public static Dialog SignInDialog(Context context) {
        return create(context, R.layout.dialog_uitl_sign_in, R.style.MyDialog, false);
    }

    /**
     * The publish progress (built, not shown, not cancelable): tv_title, number_bar.
     */
    public static Dialog showPublishLoading(Context context) {
        Dialog d = create(context, R.layout.dialog_uitl_publish_loading, R.style.MyDialog, false);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    /**
     * The membership notice (built, not shown).
     */
    public static Dialog showVipNotice(Context context) {
        return noticeDialog(context, context.getString(R.string.dialog_uitl_vip_notice));
    }

    /**
     * Explains what U-coins are.
     */
    public static void showUcoinDes(Context context) {
        noticeDialog(context, context.getString(R.string.dialog_uitl_ucoin_des)).show();
    }

    private static Dialog noticeDialog(Context context, String text) {
        final Dialog d = create(context, R.layout.dialog_uitl_notice, R.style.MyDialog, false);
        ((TextView) d.findViewById(R.id.tv_content)).setText(text);
        d.findViewById(R.id.btn_confirm).setOnClickListener(v -> d.dismiss());
        return d;
    }

    /**
     * A picture full screen; a tap closes it.
     */
    public static void showBigPic(Context context, String url) {
        final Dialog d = create(context, R.layout.dialog_uitl_big_pic, android.R.style.Theme_Black_NoTitleBar_Fullscreen, false);
        ImageView iv = d.findViewById(R.id.iv_big_pic);
        ImgLoader.display(url, iv);
        iv.setOnClickListener(v -> d.dismiss());
        d.show();
    }

    /**
     * Plays a video full screen; a tap closes it.
     */
    public static void playurl(Context context, String url) {
        final Dialog d = create(context, R.layout.dialog_uitl_play_url, android.R.style.Theme_Black_NoTitleBar_Fullscreen, false);
        final VideoView videoView = d.findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            videoView.start();
        });
        d.findViewById(R.id.rl_root).setOnClickListener(v -> d.dismiss());
        d.setOnDismissListener(di -> videoView.stopPlayback());
        d.show();
    }

    /**
     * Asks for a remark name for the user; an empty name clears the remark.
     */
    public static void reMarks(Context context, String userId, final remarksavainterface callback) {
        final Dialog d = create(context, R.layout.dialog_uitl_remarks, R.style.MyDialog, false);
        final EditText et = d.findViewById(R.id.et_remark);
        d.findViewById(R.id.btn_cancel).setOnClickListener(v -> d.dismiss());
        d.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            d.dismiss();
            callback.savaRemark(et.getText().toString().trim());
        });
        d.show();
    }

    /**
     * The invite to meet: pick a time and a place, then send. Kept in {@link #dialog}; the caller
     * closes it once the invite is sent.
     */
    public static void invateView(Context context, final invateInterfaceCallBack callback) {
        inviteDialog(context, R.string.dialog_uitl_invite_title, true, callback);
    }

    /**
     * The request to view a house: pick a time, then send. Kept in {@link #dialog}.
     */
    public static void requestViewHouse(Context context, final invateInterfaceCallBack callback) {
        inviteDialog(context, R.string.dialog_uitl_view_house_title, false, callback);
    }

    private static void inviteDialog(Context context, int title, boolean withAddress, final invateInterfaceCallBack callback) {
        final Dialog d = create(context, R.layout.dialog_uitl_invite, R.style.MyDialog, false);
        dialog = d;
        ((TextView) d.findViewById(R.id.tv_title)).setText(title);
        View address = d.findViewById(R.id.tv_select_address);
        address.setVisibility(withAddress ? View.VISIBLE : View.GONE);
        d.findViewById(R.id.tv_time).setOnClickListener(v -> callback.selecttime());
        address.setOnClickListener(v -> callback.selectaddress());
        d.findViewById(R.id.btn_confirm).setOnClickListener(v -> callback.invate());
        d.findViewById(R.id.btn_cancel).setOnClickListener(v -> d.dismiss());
        d.show();
    }

    /**
     * The chat's menu: put the partner on the blacklist.
     */
    public static void showChatRightDialog(Context context, final chatRightInterface callback) {
        final Dialog d = create(context, R.layout.dialog_uitl_chat_right, R.style.dialog2, true);
        d.findViewById(R.id.tv_jrhmd).setOnClickListener(v -> {
            d.dismiss();
            callback.jrhmd();
        });
        d.findViewById(R.id.tv_cancel).setOnClickListener(v -> d.dismiss());
        d.show();
    }

    /**
     * An invite that was sent: its time and place, with a button to navigate there.
     */
    public static void showYiFsInvite(Context context, InviteDetailBean.DataBean bean, final inviteInterfaceAddress callback) {
        final Dialog d = inviteDetail(context, R.string.dialog_uitl_invite_title, bean);
        TextView navigate = d.findViewById(R.id.btn_confirm);
        navigate.setText(R.string.dialog_uitl_navigate);
        navigate.setOnClickListener(v -> {
            d.dismiss();
            callback.addressDh();
        });
        d.show();
    }

    /**
     * A viewing request that was sent: its time.
     */
    public static void showYiFsViewHouse(Context context, InviteDetailBean.DataBean bean) {
        final Dialog d = inviteDetail(context, R.string.dialog_uitl_view_house_title, bean);
        d.findViewById(R.id.tv_select_address).setVisibility(View.GONE);
        d.findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        d.show();
    }

    private static Dialog inviteDetail(Context context, int title, InviteDetailBean.DataBean bean) {
        final Dialog d = create(context, R.layout.dialog_uitl_invite, R.style.MyDialog, false);
        ((TextView) d.findViewById(R.id.tv_title)).setText(title);
        ((TextView) d.findViewById(R.id.tv_time)).setText(bean.getAppointedTime());
        ((TextView) d.findViewById(R.id.tv_select_address)).setText(bean.getAppointedAddress());
        TextView close = d.findViewById(R.id.btn_cancel);
        close.setText(R.string.dialog_uitl_close);
        close.setOnClickListener(v -> d.dismiss());
        return d;
    }

    private static Dialog create(Context context, int layout, int style, boolean bottom) {
        Dialog d = new Dialog(context, style);
        d.setContentView(layout);
        Window window = d.getWindow();
        // Bottom sheets span the width and slide up from the bottom
        if (bottom && window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.bottomToTopAnim);
        }
        return d;
    }

    public interface chooseModify {
        void confirm();

        void cancel();
    }

    public interface CameraSelect {
        void lifeSelct();

        void houseSelct();
    }

    public interface StringArrayDialogCallback {
        void pyz();

        void xcxz();

        void ckdt();

        void cancel();
    }

    public interface SimpleCallback {
        void onConfirmClick(Dialog dialog, String content);
    }

    public interface mapDialogCallback {
        void gaode();

        void baidu();

        void tencent();
    }

    public interface chooseSexCallback {
        void man();

        void women();

        void bxs();
    }

    public interface remarksavainterface {
        void savaRemark(String name);
    }

    public interface invateInterfaceCallBack {
        void selecttime();

        void selectaddress();

        void invate();
    }

    public interface chatRightInterface {
        void jrhmd();
    }

    public interface inviteInterfaceAddress {
        void addressDh();
    }
}
