/*
 * Binds a list of race entries to RecyclerView cards, each showing a banner image with date,
 * status, place and name. The constructor reads a preferences object from the host activity, so
 * the context must be an MWMainActivity. It also works out one card size from the display width,
 * which every bind reuses. add replaces or extends the backing list and rebinds everything.
 * Tapping a card's frame turns that race into a JSON webview command, sent through UtilsMgr with
 * an "mwapp:" prefix.
 */
package com.miviria.challenge.datas;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterRaceCT extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AdapterRaceCT.class.getSimpleName();

    private LayoutInflater mInflater;
    private ArrayList<RaceCT> mList;
    private Context mContext;
    private MwPref mwPref;

    private int imageW, imageH;

    public AdapterRaceCT(Context context, ArrayList<RaceCT> list) {
        mContext = context;
        mwPref = ((MWMainActivity) mContext).getPref();

        mInflater = LayoutInflater.from(mContext);
        mList = list;

        // The width is the pref's dp-to-pixel conversion of the display width, truncated to int.
        // The height keeps a 0.4 ratio, so a width of 1000 gives a height of 400.
        imageW = (int) mwPref.convertDpToPixel(mwPref.getDisplayWidth());
        imageH = (int) (imageW * 0.4);

        Log.e(TAG, "imageW: " + imageW + ", imageH: " + imageH);
    }

    /**
     * With no list yet, the passed list itself becomes the backing list. Otherwise refresh clears
     * the current rows before the new ones are appended, so refresh with a null list empties the
     * adapter. Either way the whole list is redrawn.
     */
    public void add(ArrayList<RaceCT> list, boolean refresh) {

        if (mList == null) {
            mList = list;

        } else {
            if (refresh) {
                mList.clear();
            }

            if (list != null) {
                mList.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_race_ct, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final RaceCT raceCT = mList.get(i);

        if(raceCT != null){
            Gson gson = new Gson();
            Log.e(TAG, "raceCT: " + gson.toJson(raceCT) );
        }

        if (viewHolder instanceof ViewHolder) {
            // One params object, sized from the constructor's width and height, is applied to the
            // banner, frame and content, so all three cover the same area on every card.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageW, imageH);

            ViewHolder holder = (ViewHolder) viewHolder;
            holder.imageViewBanner.setLayoutParams(layoutParams);
            holder.layoutFrame.setLayoutParams(layoutParams);
            holder.layoutContent.setLayoutParams(layoutParams);

            // Loads the banner URL into the image view, with R.drawable.bg_pic passed in the
            // display options.
            UtilsMgr.getImageLoader(mContext).displayImage(raceCT.getRace_banner(), holder.imageViewBanner, UtilsMgr.getDisplayOptionsWithImgId(R.drawable.bg_pic), null);

            holder.textViewDate.setText(raceCT.getDate_str());
            holder.textViewStatus.setText(raceCT.getStatus());
            holder.textViewPlace.setText(raceCT.getPlace());
            holder.textViewName.setText(raceCT.getName());

            // The listener captures this position's RaceCT, so a recycled holder gets a new
            // listener on each bind.
            holder.layoutFrame.setOnClickListener(v ->
                    toRaceNew(raceCT));


        }
    }

    // Opens the race page in the in-app webview via an "mwapp:" command
    private void toRaceNew(RaceCT raceCT) {
        String url_target = raceCT.getUrl_target();
        Log.e(TAG, "toRace>> " + url_target);

        // The command carries cmd, auth, params and url; params is stored as a JSON string rather
        // than as a nested object.
        JSONObject jobj;
        try {
            jobj = new JSONObject();
            jobj.put("cmd", "webview");
            jobj.put("auth", "1");
            JSONObject pobj = new JSONObject();

            // race_id is added only when getOnline() is 0, while device is added every time.
            if(raceCT.getOnline() == 0 ) {
                pobj.put("race_id", raceCT.getRace_id());
            }
            pobj.put("device", "2");
            jobj.put("params", pobj.toString());
            jobj.put("url", url_target);

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jobj.toString());

        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and no command is sent.
            e.printStackTrace();
        }
    }

    /**
     * Holds the card's views, looked up once when a row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout layoutFrame;
        protected LinearLayout layoutContent;

        protected ImageView imageViewBanner;

        protected TextView textViewDate;
        protected TextView textViewStatus;
        protected TextView textViewPlace;
        protected TextView textViewName;


        public ViewHolder(@NonNull View view) {
            super(view);
            layoutFrame = view.findViewById(R.id.itemRaceCT_frame);
            layoutContent = view.findViewById(R.id.itemRaceCT_content);

            imageViewBanner = view.findViewById(R.id.itemRaceCT_banner);

            textViewDate = view.findViewById(R.id.itemRaceCT_date);
            textViewStatus = view.findViewById(R.id.itemRaceCT_status);
            textViewPlace = view.findViewById(R.id.itemRaceCT_place);
            textViewName = view.findViewById(R.id.itemRaceCT_name);
        }
    }
}
