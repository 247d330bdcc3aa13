/*
 * Draws a draggable square button as a bitmap inside a view that takes its full measured size,
 * with mRect holding the button's bounds. The position is read from the SDK cache under one key
 * and saved there after every snap to a side edge. A release in the normal state schedules a sleep
 * that pushes the button half past the edge. The constructor posts two delayed prompts, card and
 * server, which may switch floatState to another icon unless that prompt's stored time falls
 * today. floatState picks both the icon loaded through Picasso and what a tap opens.
 */
package com.quanonor.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.model.BTSDKDlgModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.BTFloatPositionBean;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSPUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.TimeZone;

public class BTFloatView extends View {
    private Context mContext;
    private View.OnClickListener mClickListener;

    private Rect mRect;
    /**
     * Static, so all instances share one field, and each constructor replaces it with a new Paint.
     */
    private static Paint paint = new Paint();
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Side of the square button in pixels, set to 50dp by the constructor.
     */
    int mWidth;
    /**
     * mStartX and mStartY keep the press point for tap detection, and deltaX and deltaY keep the
     * finger's offset from the button's corner so a drag keeps the grab point.
     */
    private int mStartX, mStartY;
    private int deltaX, deltaY;
    Bitmap mBitmap = null;
    public boolean isAttach = false;
    /**
     * Carries the card, server and sleep runnables, which are all removed together on detach.
     */
    private Handler mHandler = new Handler();
    private Runnable mSleepRunnable = () -> sleep();
    // Picasso holds its target weakly, so the icon's target is kept here until it loads.
    private Target mTarget;


    /**
     * Ten minutes for the server prompt and five minutes for the card prompt, in milliseconds.
     */
    private int DELAY_SERVER = 10 * 60 * 1000;
    private int DELAY_CARD = 5 * 60 * 1000;
    /**
     * 0 normal, 1 card, 2 recharge, 3 server, as read by getSdkFloatRes and onTouchEvent.
     */
    private int floatState = 0;

    public BTFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mWidth = dp2px(50);
        // A cached position is used when one exists, and onMeasure computes the rect again once
        // the size is known.
        Object object = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsObject("BT_SDK_FLOAT_POSITION");
        if (object != null && object instanceof BTFloatPositionBean) {
            BTFloatPositionBean floatPositionBean = (BTFloatPositionBean) object;
            mRect = floatPositionBean.toRect();
        } else {
            mRect = new Rect(0, 120, mWidth, mWidth);
        }
        paint = new Paint();
        floatState = 0;
        // Each prompt runs once after its delay and is not posted again.
        mHandler.postDelayed(mCardRunnable, DELAY_CARD);
        mHandler.postDelayed(mServerRunnable, DELAY_SERVER);
    }

    private int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, so 50dp at density 2.75 gives 137.5 + 0.5, which is 138.
        return (int) (dp * density + .5);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The whole size the parent offers is taken, and it becomes the screen bounds for
        // clamping, snapping and sleeping.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mScreenWidth = width;
        mScreenHeight = height;
        boolean drag_view_align_right = false;
        int topPosition = 120;
        Object object = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsObject("BT_SDK_FLOAT_POSITION");
        if (object != null && object instanceof BTFloatPositionBean) {
            BTFloatPositionBean floatPositionBean = (BTFloatPositionBean) object;
            mRect = floatPositionBean.toRect();
        } else {
            // With the right-align flag false, the default is the left edge at top 120, so an
            // mWidth of 150 gives (0, 120, 150, 270).
            mRect = new Rect(drag_view_align_right ? mScreenWidth - mWidth : 0, topPosition, drag_view_align_right ? mScreenWidth : mWidth, mWidth + topPosition);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            Rect src = new Rect();
            src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, src, mRect, paint);
        }
    }

    /**
     * Snaps to the nearer side by comparing the button's centre with the screen's. With a screen
     * of 1080, mWidth 150 and left 500, 575 is not below 540, so the rect goes to left 930 and
     * right 1080. Only left and right change.
     */
    public void active() {
        Rect old = new Rect(mRect);
        if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
            mRect.left = 0;
            mRect.right = mWidth;
        } else {
            mRect.left = mScreenWidth - mWidth;
            mRect.right = mScreenWidth;
        }
        // The position is stored after snapping, so a later measure restores the button at the edge.
        saveRectPosition(mRect);
        // The union of the old and new rects is invalidated, so both the area left and the area
        // entered are redrawn.
        old.union(mRect);
        this.invalidate(old);
        // Cancels any pending sleep, so a button touched again stays fully visible.
        mHandler.removeCallbacks(mSleepRunnable);
    }

    private void saveRectPosition(Rect rect) {
        BTFloatPositionBean floatPositionBean = new BTFloatPositionBean(rect);
        BTSDKCache.get(BTSDKModel.getInstance().getApp()).put("BT_SDK_FLOAT_POSITION", floatPositionBean);
    }

    /**
     * Half the button goes past the nearer edge, so with mWidth 150 on the left the rect becomes
     * -75 to 75. This rect is not saved, so the cache still holds the snapped position.
     */
    private void sleep() {
        Rect old = new Rect(mRect);
        if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
            mRect.left = -mWidth / 2;
            mRect.right = mWidth / 2;
        } else {
            mRect.left = mScreenWidth - mWidth / 2;
            mRect.right = mScreenWidth + mWidth / 2;
        }
        old.union(mRect);
        this.invalidate(old);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for the down event means this view gets no more events of that
                // gesture.
                if (mRect.contains(x, y)) {
                    mStartX = x;
                    mStartY = y;
                    deltaX = x - mRect.left;
                    deltaY = y - mRect.top;
                    active();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Rect old = new Rect(mRect);
                // Clamps the dragged rect to the screen while keeping its size. With width 1080,
                // mWidth 150 and x - deltaX at 1000, right would be 1150, so left becomes 930.
                mRect.left = x - deltaX;
                if (mRect.left < 0) {
                    mRect.left = 0;
                }
                mRect.top = y - deltaY;
                if (mRect.top < 0) {
                    mRect.top = 0;
                }
                mRect.right = mRect.left + mWidth;
                if (mRect.right > mScreenWidth) {
                    mRect.right = mScreenWidth;
                    mRect.left = mScreenWidth - mWidth;
                }
                mRect.bottom = mRect.top + mWidth;
                if (mRect.bottom > mScreenHeight) {
                    mRect.bottom = mScreenHeight;
                    mRect.top = mScreenHeight - mWidth;
                }
                old.union(mRect);
                this.invalidate(old);
                break;
            case MotionEvent.ACTION_UP:
                // Release snaps and saves the position. Sleep is scheduled only in the normal
                // state, so a prompt icon stays fully shown.
                active();
                if (floatState == 0) {
                    mHandler.postDelayed(mSleepRunnable, 3000);
                }
                // A tap is a release within 10 pixels of the press point on both axes, and
                // floatState then decides which action runs.
                if (Math.abs(mStartX - x) < 10 && Math.abs(y - mStartY) < 10) {
                    if (floatState == 0) {
                        if (mClickListener != null)
                            mClickListener.onClick(this);
                    } else if (floatState == 1) {
                        BTSDKDlgModel.getInstance().showCardDlg(this.mContext);
                    } else if (floatState == 2) {
                        BTSDKDlgModel.getInstance().showRechargeDlg(this.mContext);
                    } else if (floatState == 3) {
                        BTSDKDlgModel.getInstance().showServerDlg(this.mContext);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * State 0 and any unlisted value fall back to the plain icon.
     */
    private int getSdkFloatRes() {
        switch (floatState) {
            case 1:
                return R.mipmap.bt_sdk_float_gift_card;
            case 2:
                return R.mipmap.bt_sdk_float_apply_back;
            case 3:
                return R.mipmap.bt_sdk_float_server_list;

            default:
                return R.mipmap.bt_sdk_float;
        }
    }

    public void setImageResource() {
        BTSDKMainHandler.getInstance().post(() -> {
            active();
            // Assigning the target to mTarget keeps a strong reference to it for the load.
            Picasso.get().load(getSdkFloatRes()).into(mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
                    int bw = bmp.getWidth();
                    int bh = bmp.getHeight();
                    int w = mWidth, h = mWidth;
                    // Crops a region around the centre. A 200x100 image with mWidth 150 is wider
                    // than the square, so the crop is x 50, width 150*100/150 = 100, height 100.
                    if (bw * h >= bh * w) {
                        mBitmap = Bitmap.createBitmap(bmp, (bw - bh) / 2, 0, w * bh / h, bh);
                    } else {
                        mBitmap = Bitmap.createBitmap(bmp, 0, (bh - bw) / 2, bw, h * bw / w);
                    }
                    invalidate();
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            });
        });
    }

    /**
     * Snaps the button, then shakes it sideways by 14% of the view's width in landscape or 22% in
     * portrait, in passes of 400 ms that reverse and repeat. For a button on the right half,
     * factor is -1, so the shake starts inward. A 1920-wide landscape view gives about 269 pixels.
     */
    public void animation() {
        active();
        float x = mRect.left;
        int width = getWidth();
        int height = getHeight();
        boolean isheng = width > height;
        float ratio;
        if (isheng) {
            ratio = 0.14f;
        } else {
            ratio = 0.22f;
        }
        int factor = 1;
        if (x > width / 2) {
            factor = -1;
        }
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, factor * ratio, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        ta.setRepeatCount(12);
        ta.setRepeatMode(Animation.REVERSE);
        ta.setDuration(400);
        set.addAnimation(ta);
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(400);
        set.setRepeatMode(Animation.REVERSE);
        set.setRepeatCount(12);
        startAnimation(set);
    }

    /**
     * Uses the same centre crop as the Picasso path but leaves floatState and the position
     * unchanged.
     */
    public void setBitmap(Bitmap img) {
        int bw = img.getWidth();
        int bh = img.getHeight();
        int w = mWidth, h = mWidth;
        if (bw * h >= bh * w) {
            mBitmap = Bitmap.createBitmap(img, (bw - bh) / 2, 0, w * bh / h, bh);
        } else {
            mBitmap = Bitmap.createBitmap(img, 0, (bh - bw) / 2, bw, h * bw / w);
        }
        this.invalidate();
    }


    /**
     * True when the prompt's stored time is at or after the start of today. Type 1 reads the card
     * key and any other type the server key. "Today" starts at the local midnight of the current date.
     */
    private boolean isShowToday(int type) {
        long lastTime;
        boolean isShow = true;
        if (type == 1) {
            lastTime = BTSPUtils.getLong("MIJU_SHOW_CARD_TIME", 0);
        } else {
            lastTime = BTSPUtils.getLong("MIJU_SHOW_SERVER_TIME", 0);
        }
        long nowTime = System.currentTimeMillis();
        long off = TimeZone.getDefault().getOffset(nowTime);
        // Floors the local-shifted time to a day and shifts it back. With off 28,800,000 and now
        // 93,600,000, the sum 122,400,000 floors to 86,400,000, and today becomes 57,600,000. A
        // missing key reads as 0, which is before today, so the result is false.
        long today = (nowTime + off) / (24 * 60 * 60 * 1000) * (24 * 60 * 60 * 1000) - off;
        if (lastTime < today) {
            isShow = false;
        }
        return isShow;
    }


    /**
     * As field initializers these run before the constructor body, so they are already set when it
     * posts them.
     */
    private Runnable mCardRunnable = () -> showCard();
    private Runnable mServerRunnable = () -> showServer();

    /**
     * Does nothing when a server time is stored for today or the model reports no server.
     * Otherwise it switches to state 3 and reloads the icon, and it shakes the button a second
     * later only when isOpen is true.
     */
    private void showServer() {
        if (isShowToday(2)) {
            return;
        }
        if (BTSDKModel.getInstance().isHasServer()) {
            floatState = 3;
            setImageResource();
            if (BTSDKModel.getInstance().isOpen()) {
                postDelayed(this::animation, 1000);
            }
        }
    }

    private void showCard() {
        if (isShowToday(1)) {
            return;
        }
        if (BTSDKModel.getInstance().isHasCard()) {
            floatState = 1;
            setImageResource();
            if (BTSDKModel.getInstance().isOpen()) {
                postDelayed(this::animation, 1000);
            }
        }
    }

    /**
     * Unlike the card and server prompts, this has no day check, and it needs both isOpen and
     * isRechargeBack.
     */
    public void showRecharge() {
        if (BTSDKModel.getInstance().isOpen()) {
            if (BTSDKModel.getInstance().isRechargeBack()) {
                floatState = 2;
                setImageResource();
                postDelayed(this::animation, 1000);
            }
        }

    }

    /**
     * Type 1 cancels the pending card prompt and type 2 the server prompt, while any other value
     * cancels neither. Every call returns to state 0 and reloads the plain icon.
     */
    public void showNormal(int type) {
        if (type == 1) {
            mHandler.removeCallbacks(mCardRunnable);
        } else if (type == 2) {
            mHandler.removeCallbacks(mServerRunnable);
        }
        floatState = 0;
        setImageResource();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttach = true;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach = false;
        // A detached button is not shown again, so its pending prompts and sleep are dropped.
        mHandler.removeCallbacksAndMessages(null);
    }

}
