package com.miviria.challenge.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web banner slot: the page URL, its height in dp and whether the URL needs the user's auth
 * added. The _2nd fields describe the second slot of the same page. Cached in MwPref through Gson.
 */
public class AdsBoard {
    private String boardUrl;
    /**
     * In dp; zero or less counts as no board.
     */
    private int boardHeight;
    private int needAuth;
    private String boardUrl_2nd;
    private int boardHeight_2nd;
    private int needAuth_2nd;
    private String store_entry_slogan;

    public AdsBoard() {
    }

    public void setBoardUrl(String boardUrl) {
        this.boardUrl = boardUrl;
    }

    public String getBoardUrl() {
        return boardUrl;
    }

    public void setBoardHeight(int boardHeight) {
        this.boardHeight = boardHeight;
    }

    public int getBoardHeight() {
        return boardHeight;
    }

    public void setNeedAuth(int needAuth) {
        this.needAuth = needAuth;
    }

    public int getNeedAuth() {
        return needAuth;
    }

    public String getBoardUrl_2nd() {
        return boardUrl_2nd;
    }

    public int getBoardHeight_2nd() {
        return boardHeight_2nd;
    }

    public int getNeedAuth_2nd() {
        return needAuth_2nd;
    }

    public String getStore_entry_slogan() {
        return store_entry_slogan;
    }

    /**
     * Reads the board from the root object of showAdsBoard.php. Returns null for empty input or
     * invalid JSON; missing keys leave null URLs and zero numbers.
     */
    public static AdsBoard getInstances(String json) {
        AdsBoard board = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                board = new AdsBoard();
                if (!object.isNull("board_url"))
                    board.setBoardUrl(object.getString("board_url"));
                board.setBoardHeight(object.optInt("board_height", 0));
                board.setNeedAuth(object.optInt("need_auth", 0));
                if (!object.isNull("board_url_2nd"))
                    board.boardUrl_2nd = object.getString("board_url_2nd");
                board.boardHeight_2nd = object.optInt("board_height_2nd", 0);
                board.needAuth_2nd = object.optInt("need_auth_2nd", 0);
                if (!object.isNull("store_entry_slogan"))
                    board.store_entry_slogan = object.getString("store_entry_slogan");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return board;
    }
}
