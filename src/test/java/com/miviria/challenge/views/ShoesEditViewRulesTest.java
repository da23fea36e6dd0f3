/*
 * Opens ShoesEditView for a new or existing pair, types into its fields and calls updateShoes,
 * then reads what was written into the Shoes object. A missing brand refuses the update with a
 * toast and leaves the pair untouched. The distance already run is typed in the user's unit,
 * stored in km with one decimal, and read as 0 when unreadable or negative. Other checks cover the
 * purchase day, the in-use flag and the default choice, for both a metric and an imperial user.
 */
package com.miviria.challenge.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.RulesTestBase;
import com.miviria.challenge.datas.Shoes;
import com.miviria.challenge.frgs.MainRacesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * What the shoes form (ShoesEditView) writes into a pair: nothing without a brand; the distance
 * already run, typed in the user's unit, kept in km (unreadable or negative as 0); the purchase
 * day, in use or retired, and the default choice.
 */
public class ShoesEditViewRulesTest extends RulesTestBase {

    /**
     * The view of the last open call; type looks fields up here.
     */
    private View form;

    /**
     * A null pair opens the form for a new pair.
     */
    private ShoesEditView open(Shoes shoes) {
        ShoesEditView view = new ShoesEditView(activity, activity.getPref(), shoes, null);
        form = view.getView();
        return view;
    }

    private void type(int id, String text) {
        ((EditText) in(form, id)).setText(text);
    }

    @Test
    public void aNewPairNeedsABrandAndKeepsKm() {
        startAsAmy();
        ShoesEditView edit = open(null);
        assertTrue(edit.isNew());
        assertEquals("0.0", ((EditText) in(form, R.id.shoesEdit_initDist)).getText().toString());
        assertTrue("new shoes are in use", ((CheckBox) in(form, R.id.shoesEdit_duty)).isChecked());
        type(R.id.shoesEdit_model, "Gel Trail");
        // With the brand empty, updateShoes returns false, shows the toast and writes nothing:
        // init_dist stays "0".
        assertFalse(edit.updateShoes());
        assertEquals("Please enter the brand.", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing written", "0", edit.getShoes().getInitDist());

        // Spaces around the brand are trimmed, and "abc" as a distance is stored as 0.0, as is
        // "-5" below.
        type(R.id.shoesEdit_brand, " Asics ");
        type(R.id.shoesEdit_initDist, "abc");
        assertTrue(edit.updateShoes());
        assertEquals("Asics", edit.getShoes().getModel().getBrandName());
        assertEquals("Gel Trail", edit.getShoes().getModel().getName());
        assertEquals("0.0", edit.getShoes().getInitDist());
        type(R.id.shoesEdit_initDist, "-5");
        edit.updateShoes();
        assertEquals("0.0", edit.getShoes().getInitDist());
        type(R.id.shoesEdit_initDist, "120.46");
        ((CheckBox) in(form, R.id.shoesEdit_duty)).setChecked(false);
        ((CheckBox) in(form, R.id.shoesEdit_default)).setChecked(true);
        edit.updateShoes();
        // 120.46 is kept to one decimal as "120.5". The unchecked in-use box writes is_duty "0",
        // the checked default box makes setDefault return true, and a new pair's purchase day is
        // today.
        assertEquals("120.5", edit.getShoes().getInitDist());
        assertEquals("retired", "0", edit.getShoes().getIsDuty());
        assertTrue(edit.setDefault());
        assertEquals("bought today", day(0, "yyyy-MM-dd"), edit.getShoes().getOwnDate());
    }

    @Test
    public void anImperialUserTypesMilesAndAnOldPairKeepsItsDay() {
        // Signs in as a user whose distances show in miles, as the mi label below confirms.
        loginAs("eve@example.com", "eve12345");
        startApp();
        waitForScreen(MainRacesFragment.class);
        Shoes pair = Shoes.getInstances("{\"shoes\":[{\"id\":\"31\",\"brand_name\":\"Hoka\",\"model_name\":\"Clifton\","
                + "\"init_dist\":\"160.9344\",\"own_date\":\"2023-05-01\",\"is_duty\":\"1\",\"is_default\":1}]}").get(0);
        ShoesEditView edit = open(pair);
        assertFalse(edit.isNew());
        assertEquals(activity.getString(R.string.mi), ((TextView) in(form, R.id.shoesEdit_distUnit)).getText().toString());
        // 160.9344 km is 100 miles (160.9344 / 1.609344), shown as "100.0"; the stored day is
        // shown with slashes in place of dashes.
        assertEquals("km shown as miles", "100.0", ((EditText) in(form, R.id.shoesEdit_initDist)).getText().toString());
        assertEquals("Bought on 2023/05/01", ((TextView) in(form, R.id.shoesEdit_date)).getText().toString());
        assertTrue(((CheckBox) in(form, R.id.shoesEdit_default)).isChecked());

        type(R.id.shoesEdit_initDist, "50");
        assertTrue(edit.updateShoes());
        // 50 miles is 50 × 1.609344 = 80.4672 km, stored to one decimal as "80.5". The purchase
        // day, brand and in-use flag stay as loaded.
        assertEquals("50 miles kept as km", "80.5", pair.getInitDist());
        assertEquals("2023-05-01", pair.getOwnDate());
        assertEquals("Hoka", pair.getModel().getBrandName());
        assertEquals("1", pair.getIsDuty());
    }
}
