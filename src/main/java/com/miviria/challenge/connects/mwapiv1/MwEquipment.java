package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.datas.Bike;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the user's shoes and bikes. Shoes go as multipart so that a picture can travel with
 * them; bikes and defaults go as forms.
 */
public class MwEquipment extends MwBase {

    private static final String ADD_OWNER_BIKES = "addOwnerBikes.php";
    private static final String ADD_OWNER_SHOES = "addOwnerShoes.php";
    private static final String DEL_OWNER_SHOES = "delOwnerShoes.php";
    private static final String EDIT_OWNER_SHOES = "editOwnerShoes.php";
    private static final String GET_OWNER_BIKES = "getOwnerBikes.php";
    private static final String GET_OWNER_SHOES = "getOwnerShoes.php";
    private static final String SET_DEFAULT_BIKE = "setDefaultBike.php";
    private static final String SET_DEFAULT_SHOES = "setDefaultShoes.php";

    public MwEquipment(MwPref pref) {
        super(pref);
    }

    /**
     * Adds a bike, or with is_edit updates the bike with its id. The fields use the keys the bike
     * list answer has (see Bike.getInstances); a new bike's id comes back in "id".
     */
    public RetVal addOwnerBikes(Bike bike, boolean is_edit) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        if (is_edit) {
            pairs.add(new BasicNameValuePair("id", String.valueOf(bike.getId())));
        }
        pairs.add(new BasicNameValuePair("brand_name", bike.getName()));
        pairs.add(new BasicNameValuePair("type", String.valueOf(bike.getType())));
        pairs.add(new BasicNameValuePair("distance", String.valueOf(bike.getDistance())));
        pairs.add(new BasicNameValuePair("isDuty", String.valueOf(bike.getDutyTag())));
        pairs.add(new BasicNameValuePair("buy_date", String.valueOf(bike.getBuyDate())));
        pairs.add(new BasicNameValuePair("defaultBike", String.valueOf(bike.getDefaultBike())));

        return runCommand(ADD_OWNER_BIKES, pairs);
    }

    /**
     * Adds a pair of shoes. The picture part is sent only when img_path names a regular file.
     */
    public RetVal addOwnerShoes(Shoes shoes, String img_path) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        MultipartEntity entity;
        try {
            entity = AuthEntity();
            entity.addPart("brand_name", textBody(shoes.getModel() == null ? null : shoes.getModel().getBrandName()));
            entity.addPart("model_name", textBody(shoes.getModel() == null ? null : shoes.getModel().getName()));
            entity.addPart("init_dist", textBody(shoes.getInitDist()));
            entity.addPart("own_date", textBody(shoes.getOwnDate()));
            entity.addPart("is_duty", textBody(shoes.getIsDuty()));
            entity.addPart("description", textBody(shoes.getDescription()));
            if (img_path != null) {
                File file = new File(img_path);
                if (file.isFile()) {
                    entity.addPart("shoes_img", new FileBody(file));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        return runCommand(ADD_OWNER_SHOES, entity);
    }

    public RetVal delOwnerShoes(Shoes shoes) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("shoes_id", shoes.getId()));

        return runCommand(DEL_OWNER_SHOES, pairs);
    }

    /**
     * Updates the shoes with shoes.getId(), with the same parts as addOwnerShoes.
     */
    public RetVal editOwnerShoes(Shoes shoes, String img_path) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        MultipartEntity entity;
        try {
            entity = AuthEntity();
            entity.addPart("shoes_id", textBody(shoes.getId()));
            entity.addPart("brand_name", textBody(shoes.getModel() == null ? null : shoes.getModel().getBrandName()));
            entity.addPart("model_name", textBody(shoes.getModel() == null ? null : shoes.getModel().getName()));
            entity.addPart("init_dist", textBody(shoes.getInitDist()));
            entity.addPart("own_date", textBody(shoes.getOwnDate()));
            entity.addPart("is_duty", textBody(shoes.getIsDuty()));
            entity.addPart("description", textBody(shoes.getDescription()));
            if (img_path != null) {
                File file = new File(img_path);
                if (file.isFile()) {
                    entity.addPart("shoes_img", new FileBody(file));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        return runCommand(EDIT_OWNER_SHOES, entity);
    }

    /**
     * A null query_uid asks for the current user's bikes.
     */
    public RetVal getOwnerBikes(String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_OWNER_BIKES, pairs);
    }

    /**
     * A null query_uid asks for the current user's shoes.
     */
    public RetVal getOwnerShoes(String query_uid) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        if (query_uid != null)
            pairs.add(new BasicNameValuePair("query_uid", query_uid));
        else
            pairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));

        return runCommand(GET_OWNER_SHOES, pairs);
    }

    /**
     * "-1" clears the default bike.
     */
    public RetVal setDefaultBike(String bike_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("bike_id", bike_id));

        return runCommand(SET_DEFAULT_BIKE, pairs);
    }

    public RetVal setDefaultShoes(Shoes shoes) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("shoes_id", shoes.getId()));

        return runCommand(SET_DEFAULT_SHOES, pairs);
    }

    /**
     * Same script as setDefaultShoes, by id; "-1" clears the default shoes.
     */
    public RetVal setDefaultShoesNew(String shoes_id) {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        pairs.add(new BasicNameValuePair("shoes_id", shoes_id));

        return runCommand(SET_DEFAULT_SHOES, pairs);
    }
}
