/*
 * Builds a race detail panel from the Race passed to the constructor. The constructor inflates the
 * layout and caches the child views, then initViews fills in the date, description, past-score
 * history, per-item info cards and sign-up deadline. It also shows either the race-item plan chips
 * or an add-record prompt, depending on the race start time. Tapping a chip opens
 * DialogFragmentRacePlan; its callback runs UpdateRacePlanStatusTask, and on success the code
 * updates mRace's planned item and rebuilds the chips. The context must be an MWMainActivity,
 * because it is cast to one for prefs, navigation and the fragment manager.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.PlanedRaceItem;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceItem;
import com.miviria.challenge.datas.RaceItemInfo;
import com.miviria.challenge.frgs.DialogFragmentRacePlan;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetRaceByIdTask;
import com.miviria.challenge.frgs.utils.UpdateRacePlanStatusTask;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.utils.RaceGroupView;
import com.miviria.challenge.views.utils.WarpLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RaceInfoView extends RelativeLayout {

  /**
   * Callback for the add-record status bar; it is called only from that bar's click, and only when
   * a listener has been set.
   */
  public interface RaceViewListener {
    void addRaceRecord(final Race race);
  }

  private static final String TAG = RaceInfoView.class.getSimpleName();

  private Context mContext;
  /**
   * Holds this view itself, so prepareAnalysis can pass its window token when hiding the soft
   * keyboard.
   */
  private View currentView;

  private InputMethodManager inputMethodManager;
  private LinearLayout layoutItemFrame, layoutRaceStatus, layoutRatingFrame,
      layoutIntroduction, layoutIntroductionMore, layoutAppSignUp;
  private LinearLayout layoutAnalysis;
  private WarpLinearLayout layoutForm;
  private WarpLinearLayout layoutWarpItems;
  private TextView textViewRaceDate, textViewRaceSignUp,
      textViewRaceStatus, textViewRaceIntroduction;
  private TextView textViewSignup;
  private EditText editTextAnalysis;
  private Button buttonAnalysis;
  private MwPref mwPref;

  /**
   * The race shown; prepareUpdatePlan changes its planned item so that refreshStatus can redraw
   * the chips from it.
   */
  private Race mRace;
  private RaceViewListener listener = null;
  /**
   * Only the last RatingHistoryView created in initPastScoreHistory stays referenced here; every
   * history view is still added to the frame.
   */
  private RatingHistoryView historyView;

  /**
   * Order matters: the layout must be inflated before findViews, and mRace must be set before
   * initViews, which reads it throughout.
   */
  public RaceInfoView(Context context, AttributeSet attrs, Race race) {
    super(context, attrs);
    inflate(getContext(), R.layout.view_race_info, this);
    mContext = context;
    // Throws ClassCastException if the context is not an MWMainActivity.
    mwPref = ((MWMainActivity) mContext).getPref();
    inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    currentView = this;
    mRace = race;

    findViews();
    initViews();
  }

  public void setRaceViewListener(final RaceViewListener listener) {
    this.listener = listener;
  }

  /**
   * Must run after inflate, because the IDs come from view_race_info.
   */
  private void findViews() {
    layoutWarpItems = (WarpLinearLayout) findViewById(R.id.viewRaceInfo_warpItems);
    layoutItemFrame = (LinearLayout) findViewById(R.id.viewRaceInfo_itemFrame);
    layoutRaceStatus = (LinearLayout) findViewById(R.id.viewRaceInfo_status);
    textViewRaceStatus = (TextView) findViewById(R.id.viewRaceInfo_statusText);
    textViewRaceDate = (TextView) findViewById(R.id.viewRaceInfo_date);
    textViewRaceSignUp = (TextView) findViewById(R.id.viewRaceInfo_signup);
    textViewRaceIntroduction = (TextView) findViewById(R.id.viewRaceInfo_introduction);
    layoutRatingFrame = (LinearLayout) findViewById(R.id.viewRaceInfo_ratingFrame);
    layoutIntroductionMore = (LinearLayout) findViewById(R.id.viewRaceInfo_introductionMore);
    layoutIntroduction = (LinearLayout) findViewById(R.id.viewRaceInfo_infoFrame);
    layoutForm = (WarpLinearLayout) findViewById(R.id.viewRaceInfo_warpForm);
    layoutAppSignUp = (LinearLayout) findViewById(R.id.viewRaceInfo_appSignUp);
    textViewSignup = (TextView) findViewById(R.id.viewRaceInfo_appSignUpText);
    layoutAnalysis = (LinearLayout) findViewById(R.id.viewRaceInfo_analysis);
    editTextAnalysis = (EditText) findViewById(R.id.viewRaceInfo_analysisEditText);
    buttonAnalysis = (Button) findViewById(R.id.viewRaceInfo_analysisButton);
  }

  private void initViews() {
    // Hidden by default; it is shown below only for a race that has started and has no record.
    layoutRaceStatus.setVisibility(View.GONE);


    textViewRaceDate.setText(String.format(mContext.getString(R.string.item_race_date), mRace.getDate()));
    checkDescription();
    initPastScoreHistory();
    initRaceForm();
    // All times are compared in seconds, so each getDateToLong result is divided by 1000 to match
    // nowSec.
    long nowSec = System.currentTimeMillis() / 1000;
    long signUpStart = Consts.getDateToLong(mRace.getSignupDate()) / 1000;
    long signUpEnd = Consts.getDateToLong(mRace.getSignupEnd()) / 1000;
    long raceStart = Consts.getDateToLong(mRace.getDate()) / 1000;
    long hasRecord = mRace.getHasRecord();

    // A non-positive or future raceStart shows the plan chips. A started race with hasRecord 0
    // shows the add-record prompt, and a started race with a record shows neither. For example,
    // raceStart 1000, nowSec 2000 and hasRecord 0 gives the prompt.
    if (raceStart <= 0 || raceStart > nowSec) {
      refreshStatus();
    }
    else if (hasRecord == 0) {
      textViewRaceStatus.setText(mContext.getString(R.string.item_add_new_record));
      layoutRaceStatus.setVisibility(View.VISIBLE);
    }

    textViewRaceSignUp.setVisibility(View.GONE);
    // The deadline line appears only when both the sign-up start and end parsed to positive
    // values; the closed suffix is added once the end has passed.
    if (signUpStart > 0 && signUpEnd > 0) {
      String deadLine = Consts.getDateFormatWithType(signUpEnd, Consts.DATEFORMAT_YMDE);
      if (signUpEnd < nowSec)
        deadLine += mContext.getString(R.string.event_signup_closed);

      textViewRaceSignUp.setText(
          String.format(mContext.getString(R.string.item_race_signup_deadline), deadLine));
      textViewRaceSignUp.setVisibility(View.VISIBLE);
      // The sign-up button depends only on signUpStart having passed; a one-key sign-up id takes
      // precedence over an open online marathon.
      if (signUpStart < nowSec) {
        if (mRace.getOneKeySignUpId() > 0) {
          textViewSignup.setText(mContext.getString(R.string.app_sign_up));
          layoutAppSignUp.setBackgroundColor(mContext.getResources().getColor(R.color.red_sign_up));
          layoutAppSignUp.setVisibility(VISIBLE);
          layoutAppSignUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // Sends a webview command with auth "1"; the race id goes in params, which is stored
              // as a JSON string rather than a nested object.
              JSONObject jsonObject = new JSONObject();
              try {
                jsonObject.put("cmd", "webview");
                jsonObject.put("url", "https://www.race-portal.example/product/event/race_sign_up/introduction.php");
                jsonObject.put("auth", "1");
                JSONObject params = new JSONObject();
                params.put("rid", mRace.getId());
                jsonObject.put("params", params.toString());
                UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
              }
              catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
        }
        else if (mRace.isOnlineMarathonOpen()) {
          textViewSignup.setText(mContext.getString(R.string.online_marathon_sign_up));
          layoutAppSignUp.setBackgroundColor(mContext.getResources().getColor(R.color.om_sign_up));
          layoutAppSignUp.setVisibility(VISIBLE);
          layoutAppSignUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              JSONObject jsonObject = new JSONObject();
              try {
                jsonObject.put("cmd", "webview");
                // Opens the race's own URL, with no params.
                jsonObject.put("url", mRace.getRace_url());
                jsonObject.put("auth", "1");
                UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
              }
              catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
        }
      }
    }

    // Opens the RACE_INFO_MORE fragment for the same race.
    layoutIntroductionMore.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_INFO_MORE, false, true, mRace);
      }
    });


    // The tap does nothing until setRaceViewListener has supplied a listener.
    layoutRaceStatus.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null)
          listener.addRaceRecord(mRace);
      }
    });





    // The analysis block is made visible only when the race has an analysis URL; otherwise it
    // keeps its layout visibility.
    if (mRace.getUrl_analysis() != null) {
      layoutAnalysis.setVisibility(View.VISIBLE);
      buttonAnalysis.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          prepareAnalysis();
        }
      });
    }
  }

  private void prepareAnalysis() {
    // Hides the keyboard before leaving for the web view.
    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    // The typed key is URL-encoded and appended as "&key=", so input "a b" becomes "&key=a%20b".
    String url = mRace.getUrl_analysis() + "&key=" + Uri.encode(editTextAnalysis.getText().toString());
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("cmd", "webview");
      jsonObject.put("url", url);
      jsonObject.put("auth", "0");
      UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * A first pass sets a column flag when any item has a non-empty value for that field. The one
   * control object is shared by every RaceItemInfoView, so all cards hide the same rows. If all
   * four flags stay false, no cards are added.
   */
  private void initRaceForm() {
    ArrayList<RaceItemInfo> infos = mRace.getRaceItemInfos();
    if (infos != null && infos.size() > 0) {
      RaceItemInfoView.ViewDisplayControl control =
          new RaceItemInfoView.ViewDisplayControl();
      for (RaceItemInfo info : infos) {
        String startTime = info.getTimeStart();
        String fee = info.getFare();
        String limitTime = info.getTimeLimit();
        String gift = info.getGift();
        if (startTime != null && !TextUtils.isEmpty(startTime))
          control.flagStartTime = true;

        if (limitTime != null && !TextUtils.isEmpty(limitTime))
          control.flagCuttingTime = true;

        if (fee != null && !TextUtils.isEmpty(fee)) {
          control.flagFee = true;
        }

        if (gift != null && !TextUtils.isEmpty(gift)) {
          control.flagGifts = true;
        }
      }

      if (control.flagGifts || control.flagFee
          || control.flagStartTime || control.flagCuttingTime) {
        // At most three cards per row. For example, with 5 items and a display width of 380, (380
        // - 20) / 3 = 120 is passed to convertDpToPixel as the card width.
        int rowItemCount = infos.size() < 3 ? infos.size() : 3;
        float deltaWidth = 20;
        int itemWidth = (int) mwPref.convertDpToPixel((mwPref.getDisplayWidth() - deltaWidth) / rowItemCount);
        for (RaceItemInfo info : infos) {
          RaceItemInfoView itemInfoView =
              new RaceItemInfoView(mContext, null, info, itemWidth, control);
          layoutForm.addView(itemInfoView);
        }
      }
    }
  }

  /**
   * Clears and rebuilds the chips, so repeated calls after plan updates do not duplicate them. The
   * leading "not participate" chip is selected when there is no planned item. Each item with
   * intervalNo > 0 then gets a chip, selected when its id equals the planned item's id.
   */
  private void refreshStatus() {
    if (layoutWarpItems.getChildCount() > 0)
      layoutWarpItems.removeAllViews();

    List<RaceItem> items = mRace.getRaceItems();
    PlanedRaceItem planedRaceItem =
        mRace.getPlanedRaceItem();
    if (items != null && items.size() > 0) {
      String itemString = mContext.getString(R.string.item_race_not_participate);
      if (planedRaceItem == null)
        layoutWarpItems.addView(createRaceItemView(itemString, true));
      else
        layoutWarpItems.addView(createRaceItemView(itemString, false));
      for (RaceItem item : items) {
        // Integer.parseInt throws NumberFormatException if the type is not numeric.
        int type = Integer.parseInt(item.getType());
        if (item != null && item.intervalNo() > 0) {
          boolean isPlaned = (planedRaceItem != null) &&
              planedRaceItem._race_item_id.equals(item.getId());
          // item types 4 and 5 are labelled by their total distance
          if (type == 4 || type == 5)
            itemString = String.format("%.1fkm", item.getTotalDistance());
          else
            itemString = mRace.getRaceItemString(item.getId());
          layoutWarpItems.addView(createRaceItemView(itemString, isPlaned));
        }
      }
      // The item frame is made visible only when the race has at least one item.
      layoutItemFrame.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Every chip, whether selected or not, passes its label to the plan dialog on click.
   */
  private RaceGroupView createRaceItemView(final String itemString, boolean selected) {
    RaceGroupView raceItemStatus =
        new RaceGroupView(mContext, null, itemString, selected);
    raceItemStatus.setClickable(true);
    raceItemStatus.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        updateRacePlan(itemString);
      }
    });

    return raceItemStatus;
  }

  /**
   * Shows the plan dialog through a new fragment transaction; the dialog's listener then leads to
   * prepareUpdatePlan.
   */
  private void updateRacePlan(final String itemString) {
    FragmentManager fm = ((MWMainActivity) mContext).getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    DialogFragmentRacePlan racePlan =
        new DialogFragmentRacePlan();
    racePlan.setupRace(mContext, mRace, itemString);
    racePlan.setRacePlanListener(new DialogFragmentRacePlan.RacePlanListener() {
      @Override
      public void onPlanUpdate(final boolean addPlan, final String planName,
                               final String itemId, final String comments) {
        prepareUpdatePlan(addPlan, planName, itemId, comments);
      }
    });
    racePlan.show(ft, TAG);
  }

  /**
   * On success, adding stores a new PlanedRaceItem with itemId and comments, and removing clears
   * it; refreshStatus then redraws the chips so the selection matches. On failure, mRace and the
   * chips are left unchanged.
   */
  private void prepareUpdatePlan(final boolean addPlan,
                                 final String planName,
                                 final String itemId,
                                 final String comments) {
    UpdateRacePlanStatusTask task = new UpdateRacePlanStatusTask(mContext, addPlan, planName,
        itemId, comments);
    task.setTaskCallback(new UpdateRacePlanStatusTask.TaskCallback() {
      @Override
      public void onFinish(final boolean success) {
        if (success) {
          if (addPlan) {
            PlanedRaceItem planedRaceItem = new PlanedRaceItem(itemId, comments);
            mRace.setPlaned(planedRaceItem);
          }
          else
            mRace.setPlaned(null);

          refreshStatus();
        }
      }
    });
    // The task runs asynchronously; onFinish is called later, not before execute returns.
    task.execute();
  }

  /**
   * Adds one RatingHistoryView per past-score entry; the frame stays hidden unless there is at
   * least one entry.
   */
  private void initPastScoreHistory() {
    layoutRatingFrame.setVisibility(GONE);

    ArrayList<Race.PastScoreHistory> pastScoreHistories = mRace.getPastScoreHistories();

    if (pastScoreHistories != null && pastScoreHistories.size() > 0) {
      for (Race.PastScoreHistory pastScoreHistory : pastScoreHistories) {
        historyView = new RatingHistoryView(mContext, null, pastScoreHistory);
        historyView.setupListener(new RatingHistoryView.RatingHistoryListener() {
          @Override
          public void onClick(Race.PastScoreHistory pastScoreHistory) {
            prepareRatingList(pastScoreHistory);
          }
        });
        layoutRatingFrame.addView(historyView);
      }
      layoutRatingFrame.setVisibility(VISIBLE);
    }
  }

  /**
   * Fetches the past race by its id and opens the rating list only when a non-null race comes
   * back; a null history entry is ignored.
   */
  private void prepareRatingList(final Race.PastScoreHistory pastScoreHistory) {
    if (pastScoreHistory != null) {
      GetRaceByIdTask task =
          new GetRaceByIdTask(mContext, String.valueOf(pastScoreHistory.getRaceId()));

      task.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
        @Override
        public void onFinish(Race race) {
          if (race != null)
            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_RATING_LIST, false, true, race);
        }
      });

      task.execute();
    }
  }

  private void checkDescription() {
    String description = mRace.getDescription();
    textViewRaceIntroduction.setText(description);
    boolean showIntroduction = true;
    ArrayList<RaceItemInfo> itemInfos = mRace.getRaceItemInfos();
    // The introduction is hidden only when the description is empty and the item info list is
    // null; an empty but non-null list keeps it visible.
    if (TextUtils.isEmpty(description) && itemInfos == null)
      showIntroduction = false;

    if (!showIntroduction)
      layoutIntroduction.setVisibility(GONE);
  }
}
