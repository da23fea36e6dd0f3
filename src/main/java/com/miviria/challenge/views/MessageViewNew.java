/*
 * Builds or recycles one chat row for a single message and lays it out either as the current
 * user's own message or as someone else's. It makes that choice by comparing the message's user id
 * with the uid held in MwPref. Own messages show only a time and either a thumbnail, taken from a
 * local file when one exists, or text. Other users' messages also show an avatar and a name. Taps
 * on a photo or an avatar go to the ImageClickListener set through onImageClickListener. The click
 * handlers read that field when the tap happens, so the listener can be set after the constructor
 * has bound the row.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.MyMessage;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.ios.GdFile;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.ImageViews.BezelImageView;

public class MessageViewNew {
    private static final String TAG = "MessageViewNew";
    private Context mContext;
    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;
    private MyMessage message;
    private MwPref mwPref;
    /**
     * Stays null until onImageClickListener is called; while it is null, taps on photos and
     * avatars do nothing.
     */
    private ImageClickListener listener = null;

    /**
     * The context must be an MWMainActivity, since its preferences are fetched through a cast. A
     * non-null convertView must be a row made by this class, with a RelativeLayout root and a
     * ViewHolder tag.
     */
    public MessageViewNew(Context mContext, View convertView, MyMessage message){
        this.mContext = mContext;
        this.mwPref = ((MWMainActivity)mContext).getPref();
        this.message = message;
        if (convertView==null){
            View layoutView = LayoutInflater.from(this.mContext).inflate(R.layout.item_message_view, null);
            viewHolder = new ViewHolder();
            this.parentLayout = (RelativeLayout) layoutView;
            findViews();
            layoutView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }
        initViews();
    }

    public void onImageClickListener(ImageClickListener listener){
        this.listener = listener;
    }

    /**
     * onClickMember is fired only by the avatar on other users' messages. onImageClick is fired by
     * the photo in either layout.
     */
    public interface ImageClickListener{
        void onClickMember(MyMessage message);
        void onImageClick(MyMessage message);
    }


    /**
     * Holds the views of both layouts; each bind makes exactly one of the two frames visible.
     */
    class ViewHolder {
        LinearLayout layoutFramePersonal, layoutMessage;
        LinearLayout layoutFrameSelf, layoutMessageSelf;
        BezelImageView imageViewUserIcon, imageViewPhoto, imageViewPhotoSelf;
        TextView textViewUserName, textViewMessage, textViewTimestamp;
        TextView textViewMessageSelf, textViewTimestampSelf;
    }

    public View getView(){
        return this.parentLayout;
    }

    private void findViews(){
        viewHolder.layoutFramePersonal = (LinearLayout) this.parentLayout.findViewById(R.id.itemMessageView_framePersonal);
        viewHolder.layoutMessage = (LinearLayout) this.parentLayout.findViewById(R.id.itemMessageView_frameMessage);
        viewHolder.imageViewPhoto = (BezelImageView) this.parentLayout.findViewById(R.id.itemMessageView_photo);
        viewHolder.imageViewUserIcon = (BezelImageView) this.parentLayout.findViewById(R.id.itemMessageView_personalImage);
        viewHolder.textViewUserName = (TextView) this.parentLayout.findViewById(R.id.itemMessageView_profileName);
        viewHolder.textViewMessage = (TextView) this.parentLayout.findViewById(R.id.itemMessageView_message);
        viewHolder.textViewTimestamp = (TextView) this.parentLayout.findViewById(R.id.itemMessageView_timestamp);

        viewHolder.layoutFrameSelf = (LinearLayout) this.parentLayout.findViewById(R.id.itemMessageView_frameSelf);
        viewHolder.textViewTimestampSelf = (TextView) this.parentLayout.findViewById(R.id.itemMessageView_timestampSelf);

        viewHolder.layoutMessageSelf = (LinearLayout) this.parentLayout.findViewById(R.id.itemMessageView_frameMessageSelf);
        viewHolder.textViewMessageSelf = (TextView) this.parentLayout.findViewById(R.id.itemMessageView_messageSelf);
        viewHolder.imageViewPhotoSelf = (BezelImageView) this.parentLayout.findViewById(R.id.itemMessageView_photoSelf);
    }

    private void initViews(){
        // Both frames are hidden first, so a recycled row shows only the frame chosen below.
        viewHolder.layoutFramePersonal.setVisibility(View.GONE);
        viewHolder.layoutFrameSelf.setVisibility(View.GONE);

        //allow textView links
        viewHolder.textViewMessage.setAutoLinkMask(Linkify.WEB_URLS);
        // With WEB_URLS, web addresses in the message text become tappable links.
        viewHolder.textViewMessageSelf.setAutoLinkMask(Linkify.WEB_URLS);

        String userImage = message.getUserImage();
        long timestamp = message.getCreateTime();
        int type = message.getContentType();        //1:image, otherwise text

        // Long.parseLong throws NumberFormatException when the stored uid is null or not numeric.
        // A uid of "42" and a message userId of 42 select the self layout.
        if(message.getUserId() == Long.parseLong(mwPref.getUid())){
            viewHolder.layoutFrameSelf.setVisibility(View.VISIBLE);
            viewHolder.textViewTimestampSelf.setText(Consts.getDateFormatWithType(timestamp, Consts.DATEFORMAT_HM));

            //reset the layouts
            viewHolder.layoutMessageSelf.setVisibility(View.GONE);
            // A recycled row may still show the other content view, so both are hidden before the
            // type picks one.
            viewHolder.imageViewPhotoSelf.setVisibility(View.GONE);

            //check the message type to move to design layouts
            switch (type) {
                case 1:                                         //image type
                    Drawable d;

                    //如果有本地縮圖，優先載縮圖
                    if( GdFile.isFileExist(message.getThumbnailPath()) ){
                        viewHolder.imageViewPhotoSelf.setVisibility(View.VISIBLE);
                        // The bitmap is applied only when the file decodes to a BitmapDrawable
                        // whose bitmap is non-null and not recycled.
                        d = BitmapDrawable.createFromPath(message.getThumbnailPath());
                        if(viewHolder.imageViewPhotoSelf != null && d != null && ((BitmapDrawable)d).getBitmap() != null) {
                            if(!((BitmapDrawable)d).getBitmap().isRecycled()){
                                viewHolder.imageViewPhotoSelf.setImageBitmap(((BitmapDrawable)d).getBitmap());
                            }
                        }
                    //沒有本地端縮圖，才載遠端縮圖
                    }else{
                        viewHolder.imageViewPhotoSelf.setVisibility(View.VISIBLE);
                        // With no local file, the same thumbnail path string is handed to the
                        // image loader to fetch.
                        UtilsMgr.getImageLoader(mContext).displayImage(message.getThumbnailPath(), viewHolder.imageViewPhotoSelf, UtilsMgr.getDisplayOptions(), null);
                    }

                    // The handler checks the listener when the tap happens, not when the row is
                    // bound.
                    viewHolder.imageViewPhotoSelf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null){
                                listener.onImageClick(message);
                            }

                        }
                    });
                    break;

                default:                                        //Text type
                    viewHolder.layoutMessageSelf.setVisibility(View.VISIBLE);
                    viewHolder.textViewMessageSelf.setText(message.getContent());
                    break;
            }

        }else{
            viewHolder.layoutFramePersonal.setVisibility(View.VISIBLE);
            // The avatar loads only for a non-empty URL. Otherwise any pending load on this view
            // is cancelled and its drawable cleared, so a late result from a recycled row's
            // previous sender cannot appear.
            if(userImage != null && !TextUtils.isEmpty(userImage)){
                UtilsMgr.getImageLoader(mContext).displayImage(userImage, viewHolder.imageViewUserIcon, UtilsMgr.getDisplayOptions(), null);

                //reset the layouts
                viewHolder.layoutMessage.setVisibility(View.GONE);
                viewHolder.imageViewPhoto.setVisibility(View.GONE);

            }else{
                UtilsMgr.getImageLoader(mContext).cancelDisplayTask(viewHolder.imageViewUserIcon);
                viewHolder.imageViewUserIcon.setImageDrawable(null);
            }
            // Attached whether or not there is an avatar image, so the member callback still fires
            // on a blank icon.
            viewHolder.imageViewUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onClickMember(message);
                    }
                }
            });

            //message need to process, cause it might have html tag
            String userName = message.getUserName();
            // A null or empty name becomes ""; otherwise markup is stripped, so "<b>Ann</b>" shows
            // as "Ann".
            if(!TextUtils.isEmpty(userName)){
                userName = Html.fromHtml(userName).toString();
            }else{
                userName = "";
            }

            viewHolder.textViewUserName.setText(userName);
            // Both layouts format the creation time the same way, with DATEFORMAT_HM.
            viewHolder.textViewTimestamp.setText(Consts.getDateFormatWithType(timestamp, Consts.DATEFORMAT_HM));

            //reset the layouts
            viewHolder.layoutMessage.setVisibility(View.GONE);
            // The photo and the text views are hidden without condition here, so only the one
            // picked by the type below becomes visible.
            viewHolder.imageViewPhoto.setVisibility(View.GONE);

            //check the message type to move to design layouts
            switch (type) {
                case 1:                                         //image type
                    viewHolder.imageViewPhoto.setVisibility(View.VISIBLE);

                    // Other users' images always go through the image loader, with no check for a
                    // local file.
                    UtilsMgr.getImageLoader(mContext).displayImage(message.getThumbnailPath(), viewHolder.imageViewPhoto, UtilsMgr.getDisplayOptions(), null);

                    viewHolder.imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null){
                                listener.onImageClick(message);
                            }
                        }
                    });
                    break;

                default:                                        //Text type
                    viewHolder.layoutMessage.setVisibility(View.VISIBLE);
                    // Content is set as plain text, not through Html, and auto-linking still
                    // applies.
                    viewHolder.textViewMessage.setText(message.getContent());
                    break;
            }
        }

    }


}
