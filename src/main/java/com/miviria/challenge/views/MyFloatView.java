/*
 * A draggable floating view added to a window through WindowManager, using layout params shared
 * from MWApplication. It is built from a DragIcon: an optional top area with a background image
 * and styled text, stacked above an optional icon area that shows a GIF. Its width is the larger
 * of the two areas' widths and its height is their sum. Dragging moves the window by changing the
 * shared params in place. A press released before a late move counts as a click and sends the
 * DragIcon's action through UtilsMgr.sendMwAppCmd. The GIF is first shown from a cached temp file,
 * then downloaded and shown again once the download succeeds.
 */
package com.miviria.challenge.views;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.miviria.challenge.MWApplication;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.datas.DragIcon;
import com.miviria.challenge.frgs.utils.DownloadImageTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;

import java.io.File;
import java.util.Calendar;

public class MyFloatView extends RelativeLayout {
    static final private String TAG = "MyFloatView";

    private int viewWidth = 0;                      //要計算layoutTop和layoutIcon的最大寬度值
    private int viewHeight = 0;                     //要計算layoutTop和layoutIcon的高度總和
    private WindowManager wm;
    /**
     * This is the application's shared params object, so updateViewPosition changes it in place
     * for any other holder of it.
     */
    private WindowManager.LayoutParams wmParams;
    /**
     * The touch point's offset inside the view at ACTION_DOWN; it is subtracted later so the spot
     * grabbed stays under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private float x;
    private float y;
    /**
     * Set at ACTION_DOWN and cleared by any move event that arrives more than MAX_CLICK_DURATION
     * milliseconds after the press.
     */
    private boolean isClick = false;
    private long startClickTime;
    private static final int MAX_CLICK_DURATION = 200;
    DragIcon.AreaIcon areaIcon = null;
    private RelativeLayout layoutTop, layoutIcon;
    private ImageView imageViewIcon;
    private TextView textViewTop;
    private BezelImageView imageViewTopBg;
    private DragIcon dragIcon;
    private float startX;
    private float startY;
    DragIcon.AreaTop areaTop = null;
    private Context mContext;
    private MwPref mwPref;

    /**
     * The context must be an MWMainActivity, which is also used as the Activity for Glide, and the
     * application context must be an MWApplication, or the casts throw.
     */
    public MyFloatView(Context context, AttributeSet attrs, DragIcon dragIcon) {
        super(context, attrs);
        // Inflates the layout into this view, so the lookups in findViews can find the children.
        inflate(getContext(), R.layout.view_myfloat, this);

        wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = ((MWApplication)getContext().getApplicationContext()).getMywmParams();

        this.mContext = context;
        this.dragIcon = dragIcon;
        this.mwPref = ((MWMainActivity)mContext).getPref();

        findViews();
        initViews();

    }

    private void findViews(){
        layoutTop = (RelativeLayout) findViewById(R.id.viewMyFloat_areaTop);
        layoutIcon = (RelativeLayout) findViewById(R.id.viewMyFloat_areaIcon);
        textViewTop = (TextView) findViewById(R.id.viewMyFloat_topText);
        imageViewTopBg = (BezelImageView) findViewById(R.id.viewMyFloat_topBg);
        imageViewIcon = (ImageView) findViewById(R.id.viewMyFloat_icon);
    }

    /**
     * Both areas' sizes are collected before any layout params are built, because each area takes
     * its width from the combined maximum. For example, a 200x40 top area and a 120x80 icon area
     * give a width of 200 and a height of 120, and both areas are 200 wide.
     */
    private void initViews(){

        if(dragIcon != null){

            areaIcon = dragIcon.getAreaIcon();
            areaTop = dragIcon.getAreaTop();

            //先處理要設定Top和Icon組件寬高問題
            if(areaTop != null){                            //Top組件寬高
                updateViewWidth(areaTop.getWidth());
                updateViewHeight(areaTop.getHeight());
            }

            if(areaIcon != null){                           //Icon組件寬高
                updateViewWidth(areaIcon.getWidth());
                updateViewHeight(areaIcon.getHeight());

            }

            if(areaTop != null) {
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(getViewWidth(), areaTop.getHeight());            //Top組件高度
                layoutTop.setLayoutParams(lp1);

                //set top bg image
                String bgImage = areaTop.getBgImage();
                if(!TextUtils.isEmpty(bgImage)){
                    UtilsMgr.getImageLoader(mContext).displayImage(bgImage, imageViewTopBg, UtilsMgr.getDisplayOptions(), null);
                }

                //set top text with animate
                String text = areaTop.getText();
                String animateText = areaTop.getTextAnimate();

                // For the text "Win 100 coins" with animateText "100", indexOf returns 4, and
                // characters 4 to 7 are drawn 1.75 times larger. Only the first match is enlarged,
                // and none is when indexOf returns -1.
                SpannableString s = new SpannableString(text);
                if(animateText != null){
                    int animateStart = text.indexOf(animateText);
                    if(animateStart >= 0){
                        s.setSpan(new RelativeSizeSpan(1.75f), animateStart, animateStart + animateText.length(), 0);
                    }
                }

                textViewTop.setText(s);

                //set text alpha
                if(Build.VERSION.SDK_INT >= 11){
                    // View.setAlpha exists only from API level 11, so older devices skip it.
                    textViewTop.setAlpha(areaTop.getTextAlpha());
                }

                //set text color
                textViewTop.setTextColor(areaTop.getTextColor());
            }

            if(areaIcon != null){
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getViewWidth(), areaIcon.getHeight());            //Icon組件高度，放在top組件下方
                // The icon area sits below layoutTop even when there is no top area; layoutTop
                // then keeps its size from the layout file.
                lp.addRule(RelativeLayout.BELOW, layoutTop.getId());
                layoutIcon.setLayoutParams(lp);

                prepareGif();
            }
        }

    }

    /**
     * 準備gif檔顯示
     */
    private void prepareGif() {
        // The cached file is shown at once if it exists. After a successful download it is shown
        // again, and a failed download leaves the current image in place.
        if(areaIcon != null){
            refreshIconGif();

            //下載
            String gifUrl = areaIcon.getImageGif();
            DownloadImageTask imageTask = new DownloadImageTask(mContext, gifUrl);
            imageTask.setTaskCallback(new DownloadImageTask.TaskCallback() {
                @Override
                public void onFinish(boolean result) {
                    if(result){
                        refreshIconGif();
                    }
                }
            });
            imageTask.execute();

        }
    }

    private void refreshIconGif(){
        // Glide runs only on the main thread while Consts.isAttached is true. The isDestroy check
        // matters because Glide.with throws on a destroyed activity.
        if(Util.isOnMainThread() && areaIcon != null && Consts.isAttached){
            String gifUrl = areaIcon.getImageGif();
            MwBase base = new MwBase(mwPref);

            File tempImageFile = base.getTempImageFile(gifUrl);
            // Loads only when MwBase returns a temp file for this URL that exists as a regular
            // file.
            if(tempImageFile != null && tempImageFile.isFile()){
                final Uri uri = Uri.fromFile(tempImageFile);
                if(uri!=null){
                    if(Util.isOnMainThread()){
                        if(!MWMainActivity.isDestroy((Activity) mContext)) {
                            // asGif decodes the file as an animated GIF, and
                            // DiskCacheStrategy.SOURCE caches the original data rather than
                            // resized results.
                            Glide.with(mContext).load(uri).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageViewIcon);
                        }
                    }
                }
            }
        }
    }


    /**
     * Adds each area's height; the zero branch gives the same result as adding, so 40 then 80
     * makes 120.
     */
    private void updateViewHeight(int viewHeight) {
        if(this.viewHeight == 0){
            this.viewHeight = viewHeight;
        }else{
            this.viewHeight += viewHeight;
        }

    }

    /**
     * Keeps the widest area seen so far, so 200 then 120 leaves 200.
     */
    private void updateViewWidth(int viewWidth) {
        //自動取最大值的View寬度
        if(viewWidth > this.viewWidth){
            this.viewWidth = viewWidth;
        }

    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY() - 25; // 25是状态栏的高度
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();

                startX = event.getX();
                startY = event.getY();

                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;

            case MotionEvent.ACTION_MOVE:
				// Moves within 200 ms of the press still move the window but keep the click.
				// Press, move at 150 ms, release: the action is sent. A move at 250 ms cancels it.
				if(Calendar.getInstance().getTimeInMillis()-startClickTime > MAX_CLICK_DURATION){
                    isClick = false;
                }
                updateViewPosition();

                break;

            case MotionEvent.ACTION_UP:				//點擊時執行動作
                if(isClick){
                    if(dragIcon != null){
                        UtilsMgr.sendMwAppCmd(mContext, dragIcon.getAction());
                    }
                }

                // The window is moved one last time at release, then the stored offsets are
                // cleared for the next gesture.
                updateViewPosition();
                mTouchStartX = mTouchStartY = 0;
                break;
        }
        // Returning true for every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    private void updateViewPosition() {
        // 更新浮动窗口位置参数
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        wm.updateViewLayout(this, wmParams);
    }




}
