package com.miviria.challenge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.DialogFragmentMessage;
import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.LoginMwFragment;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.frgs.MoreOptionFragmentNew;
import com.miviria.challenge.frgs.PhoneVerifyCodeFragment;
import com.miviria.challenge.frgs.PhoneVerifyFragment;

import org.junit.Test;

/**
 * Phone verification after login (PHONE_VERIFY, then PhoneVerifyCodeFragment): the server stand-in
 * keeps the code it "texted" on the user, where the test reads it as a user reads the message.
 */
public class PhoneVerifyTest extends AccountTestBase {

    @Test
    public void anUnverifiedUserIsAskedAndVerifiesWithTheTextedCode() {
        startApp();
        waitForScreen(LoginFragment.class);
        view(R.id.loginFrag_mwLoginButton2).performClick();
        waitForScreen(LoginMwFragment.class);
        type(R.id.loginMwFrag_emailEdit, "ben@example.com");
        type(R.id.loginMwFrag_passwordEdit, "ride4fun");
        view(R.id.loginMwFrag_loginButton).performClick();

        waitForScreen(PhoneVerifyFragment.class);
        // An unverified user starts with an empty number field, with nothing filled in from the
        // profile.
        assertEquals("", ((EditText) view(R.id.fragPhoneVerify_phoneNumber)).getText().toString());
        type(R.id.fragPhoneVerify_phoneNumber, "0933 111 222");
        view(R.id.fragPhoneVerify_send).performClick();

        waitForScreen(PhoneVerifyCodeFragment.class);
        // The tip ends with the number exactly as typed, spaces kept.
        assertTrue(((TextView) view(R.id.fragPhoneVerifyCode_tip)).getText().toString().endsWith(" 0933 111 222"));
        JsonObject ben = server().user("2");
        // The code is read only once the code screen is up, by which point the server has stored
        // it on Ben.
        String code = ben.get("phone_code").getAsString();

        // Any other six-digit value is wrong. If the real code is 000000, 111111 is typed instead,
        // so the two never match.
        type(R.id.fragPhoneVerifyCode_val, code.equals("000000") ? "111111" : "000000");
        view(R.id.fragPhoneVerifyCode_send).performClick();
        DialogFragmentMessage refused = waitForDialog(DialogFragmentMessage.class);
        assertTrue(showsText(refused.getView(), "wrong code"));
        refused.getView().findViewById(R.id.DF_messageConfirm).performClick();
        idle();
        assertTrue(topFragment() instanceof PhoneVerifyCodeFragment);
        // ben was fetched before the attempts and is read again after the correct code without
        // fetching again, so these checks rely on this same object being updated.
        assertEquals(0, ben.get("phone_verified").getAsInt());

        type(R.id.fragPhoneVerifyCode_val, code);
        view(R.id.fragPhoneVerifyCode_send).performClick();
        waitForScreen(MainRacesFragment.class);
        assertEquals(1, ben.get("phone_verified").getAsInt());
        // The number is stored without its spaces: "0933 111 222" becomes "0933111222".
        assertEquals("0933111222", ben.get("phone").getAsString());
    }

    @Test
    public void aVerifiedPhoneIsShownAndABadNumberGetsNoCode() {
        // Amy's phone is verified: the More tab's phone row shows it, and sending is off.
        loginAs("amy@example.com", "run4fun");
        startApp();
        view(R.id.mainLayout_moreButton).performClick();
        waitForScreen(MoreOptionFragmentNew.class);
        view(R.id.fragMoreOptionNew_phoneVerify).performClick();
        waitForScreen(PhoneVerifyFragment.class);
        Button send = view(R.id.fragPhoneVerify_send);
        // The disabled button marks the verified state as loaded, so the number and label are
        // checked only after it.
        waitFor("the verified state", () -> !send.isEnabled());
        assertEquals("0912345678", ((EditText) view(R.id.fragPhoneVerify_phoneNumber)).getText().toString());
        assertEquals(string(R.string.item_phone_is_verify), send.getText().toString());

        // Ben sends a number the server refuses: no code comes, he stays.
        loginAs("ben@example.com", "ride4fun");
        startApp();
        view(R.id.mainLayout_moreButton).performClick();
        waitForScreen(MoreOptionFragmentNew.class);
        view(R.id.fragMoreOptionNew_phoneVerify).performClick();
        waitForScreen(PhoneVerifyFragment.class);
        // The server refuses a two-digit number, yet the request is still sent, as the wait on
        // setVerifyPhone.php confirms.
        type(R.id.fragPhoneVerify_phoneNumber, "12");
        view(R.id.fragPhoneVerify_send).performClick();
        waitFor("the request", () -> server().lastCall("setVerifyPhone.php") != null);
        settle();
        assertTrue(topFragment() instanceof PhoneVerifyFragment);
        // With no phone_code on Ben, no code was issued for the refused number.
        assertFalse(server().user("2").has("phone_code"));
    }
}
