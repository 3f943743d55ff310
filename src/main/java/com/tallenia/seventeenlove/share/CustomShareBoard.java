/*
 * PopupWindow that shares a web link through the Umeng share SDK to SHARE_MEDIA.WEIXIN or
 * WEIXIN_CIRCLE. The constructors store the link, title, description and an optional thumbnail
 * URL, then inflate the board. Each tap builds a UMWeb from those fields, starts a ShareAction on
 * the owning activity and closes the popup. Only a successful share notifies the optional
 * ShareCallbackListener, which is followed by a toast.
 */
package com.tallenia.seventeenlove.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tallenia.seventeenlove.R;
import com.tallenia.seventeenlove.activity.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
    private BaseActivity mActivity;
    private String url, title, content, imageUrl;
    private ShareCallbackListener listener;

    public CustomShareBoard(BaseActivity context, String url, String title, String content,
                            String imageUrl) {
        super(context);
        mActivity = context;
        this.url = url;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        initView(context);
    }

    /**
     * imageUrl stays null here, so getImage is later called with null; if building the image
     * throws, the thumb is simply null.
     */
    public CustomShareBoard(BaseActivity context, String url, String title, String content) {
        super(context);
        mActivity = context;
        this.url = url;
        this.title = title;
        this.content = content;
        initView(context);
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void initView(Context context) {
        // Inflated with a null parent, so the root's layout params are dropped and the width and
        // height set below decide the size.
        View view = LayoutInflater.from(context).inflate(R.layout.share_board, null);
        view.findViewById(R.id.rlWechat).setOnClickListener(this);
        view.findViewById(R.id.rlWechatCircle).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        setContentView(view);
        // 设置宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可获取焦点
        this.setFocusable(true);
        // 设置点击外部消失
        this.setBackgroundDrawable(new BitmapDrawable());
        // 设置软键盘弹出时调整布局
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置可以点击
        this.setTouchable(true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The UMWeb is rebuilt on every click, Cancel included, from the current fields.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(getImage(imageUrl));
        web.setDescription(content);
        switch (viewId) {
            case R.id.rlWechat:
                new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener).withMedia(web).share();
                // The popup closes right after share() starts, without waiting for the outcome;
                // the outcome arrives later through umShareListener.
                dismiss();
                break;
            case R.id.rlWechatCircle:
                new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener).withMedia(web).share();
                dismiss();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Any exception from UMImage is swallowed, and null is returned, so setThumb receives null
     * instead of the click failing.
     */
    private UMImage getImage(String url) {
        UMImage image = null;
        try {
            image = new UMImage(mActivity, url);
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Only onResult acts; start, error and cancel are ignored, so the caller's callback runs only
     * after a successful share.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (listener != null) {
                listener.shareCallback();
            }
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Optional; with no listener set, a successful share still shows the toast.
     */
    public void setShareCallbackListener(ShareCallbackListener listener) {
        this.listener = listener;
    }

    public interface ShareCallbackListener {
        void shareCallback();
    }
}
