/*
 * Drives the login, area-code, registration, password-reset and settings screens under Robolectric
 * by typing into fields, clicking views and running the main looper. It then checks toasts,
 * started intents, the current BmobUser and saved preferences. The helpers at the top wrap those
 * steps: start builds and sets up an activity, nextStarted takes the next started intent and
 * checks its target class, and register creates accounts directly through BmobControlManager
 * without any screen. The only field the tests share is mApp.
 */
package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.view.AreaCode.AreaCodeAdapter;
import com.smile.android.wristbanddemo.view.AreaCode.IndexView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rx.observers.TestSubscriber;

/**
 * Accounts, and the log-off when the account is logged in elsewhere, through the real
 * screens and BmobControlManager, with the sign-in and SMS stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private Application mApp;

    @Before
    public void setUp() {
        // Robolectric's application for this test. str and nextStarted read resources and started
        // intents through it.
        mApp = RuntimeEnvironment.getApplication();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, so tasks posted with delays of up to that many seconds
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String toast() {
        // Only the latest toast is returned, so each check must follow the click that shows it. A
        // click that shows no toast leaves the previous text in place.
        return ShadowToast.getTextOfLatestToast();
    }

    private String str(int resId, Object... args) {
        return mApp.getString(resId, args);
    }

    private Intent nextStarted(Class<?> expected) {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        // getNextStartedActivity removes the intent from the queue, so successive calls check
        // screens in start order. If no screen was started, the intent is null and getComponent
        // throws.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T start(Class<T> clazz, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so views exist and their
        // listeners are attached before the test touches them.
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    private static void register(String userName, String email, String psw) {
        TestSubscriber<MyUser> subscriber = new TestSubscriber<>();
        // A null email registers by user name, otherwise by email. assertNoErrors checks only
        // errors that arrived by the time the call returned.
        if (email == null) {
            BmobControlManager.getInstance().register(userName, psw, subscriber);
        } else {
            BmobControlManager.getInstance().registerByEmail(email, psw, subscriber);
        }
        subscriber.assertNoErrors();
    }

    private static String currentUserName() {
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        // This is null when nobody is logged in, so tests assert a logout or a failed login with
        // assertNull.
        return user == null ? null : user.getUsername();
    }

    @Test
    public void areaCodeIndexScrollsToGroupAndPickReturnsCode() {
        Activity activity = start(WristbandAreaCodeActivity.class, null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        IndexView index = (IndexView) activity.findViewById(R.id.indexView);
        AreaCodeAdapter adapter = (AreaCodeAdapter) list.getAdapter();
        int groups = 0;
        int group = -1;
        int first = -1;
        // Counts the groups and records two values for group "T": its index among the groups and
        // the adapter position of its first row. Both stay -1 if there is no "T".
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).isTop()) {
                if (adapter.getItem(i).getGroupName().equals("T")) {
                    group = groups;
                    first = i;
                }
                groups++;
            }
        }
        // Aims at the middle of T's slot, assuming IndexView lists one letter per group in list
        // order. With 20 groups, T at index 15 and a height of 400, y = 15.5*400/20 = 310, which
        // onTouchEvent maps back to 310*20/400 = 15.
        float y = (group + 0.5f) * index.getHeight() / groups;
        long now = SystemClock.uptimeMillis();
        // Only y chooses the letter; x=5 just lies inside the view.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Three seconds on the fake clock lets the smooth scroll finish before the first visible
        // row is read.
        idleFor(3);
        // The group's first row must end at the very top, not merely be visible somewhere.
        assertEquals(first, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // Clicking that row must return its area and code as "name" and "code" and finish the
        // picker.
        list.findViewHolderForAdapterPosition(first).itemView.performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(adapter.getItem(first).getArea(), result.getStringExtra("name"));
        assertEquals(adapter.getItem(first).getCode(), result.getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerByPhone() throws Exception {
        WristbandLoginActivity login = start(WristbandLoginActivity.class, null);
        login.findViewById(R.id.tvAreaCode).performClick();
        // The area-code screen is started for a result. receiveResult then delivers code 66 and
        // its name as if the user had picked them.
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(WristbandAreaCodeActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("code", "66").putExtra("name", "Thailand"));
        type(login, R.id.etAccount, "812345678");
        login.findViewById(R.id.tvRegister).performClick();

        Intent intent = nextStarted(WristbandRegisterStep2Activity.class);
        assertEquals("66", intent.getStringExtra(WristbandRegisterStep2Activity.EXTRA_AREA_CODE));
        assertEquals("812345678", intent.getStringExtra(WristbandRegisterStep2Activity.EXTRA_PHONE_NUM));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // The code is the text after the last space of the newest SMSSDK log line. A line ending
        // in " 4821" yields "4821".
        String sent = logs.get(logs.size() - 1).msg;
        String code = sent.substring(sent.lastIndexOf(' ') + 1);

        WristbandRegisterStep2Activity step2 = start(WristbandRegisterStep2Activity.class, intent);
        TextView countdown = (TextView) step2.findViewById(R.id.tvVerifyToast);
        // Waits up to 400 × 50 ms = 20 s of real time for the countdown text, running main-looper
        // tasks between sleeps.
        for (int i = 0; i < 400 && countdown.getText().length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(countdown.getText().toString().matches("Send again in \\d+ s"));
        // Chooses a value certain to differ from the real code: "1111" if the real code is "0000",
        // otherwise "0000".
        type(step2, R.id.etVerify, code.equals("0000") ? "1111" : "0000");
        step2.findViewById(R.id.tvNext).performClick();
        idle();
        assertEquals("Wrong verification code", toast());
        type(step2, R.id.etVerify, code);
        step2.findViewById(R.id.tvNext).performClick();
        idle();

        WristbandRegisterStep3Activity step3 = start(WristbandRegisterStep3Activity.class, nextStarted(WristbandRegisterStep3Activity.class));
        // Each row holds a password, its repeat and the expected toast, covering a mismatch, empty
        // fields and a too-short password.
        String[][] wrong = {{"secret1", "secret2", str(R.string.psw_not_same)},
                {"", "", str(R.string.login_psw_should_not_null)},
                {"abc", "abc", str(R.string.psw_length_not_right)}};
        for (String[] c : wrong) {
            type(step3, R.id.etPsw, c[0]);
            type(step3, R.id.etPswRepeat, c[1]);
            step3.findViewById(R.id.tvNext).performClick();
            assertEquals(c[2], toast());
        }
        // None of the rejected attempts may have created or logged in a user.
        assertNull(currentUserName());
        type(step3, R.id.etPsw, "secret1");
        type(step3, R.id.etPswRepeat, "secret1");
        step3.findViewById(R.id.tvNext).performClick();
        nextStarted(WristbandMainActivity.class);
        // The user name is the area code joined to the number: "66" + "812345678".
        assertEquals("66812345678", currentUserName());
        assertEquals("66812345678", BmobUser.getCurrentUser(MyUser.class).getMobilePhoneNumber());
        SharedPreferences sp = mApp.getSharedPreferences("WristbandConfigInfo", Context.MODE_PRIVATE);
        // The entered password is kept in the WristbandConfigInfo preferences under SPKeyUserPsw,
        // and the user id is the full number.
        assertEquals("secret1", sp.getString("SPKeyUserPsw", null));
        assertEquals("66812345678", SPWristbandConfigInfo.getUserId(mApp));
    }

    @Test
    public void registerByEmail() {
        WristbandLoginActivity login = start(WristbandLoginActivity.class, null);
        login.findViewById(R.id.tvEmailRegister).performClick();
        Intent intent = nextStarted(WristbandEmailRegisterStep1Activity.class);
        WristbandEmailRegisterStep1Activity step1 = start(WristbandEmailRegisterStep1Activity.class, intent);
        // Each row holds an email, a password, its repeat and the expected toast. They cover an
        // empty address, an address with no domain suffix, a too-short password and a mismatch.
        String[][] wrong = {{"", "secret1", "secret1", str(R.string.email_address_should_not_null)},
                {"ann@example", "secret1", "secret1", str(R.string.email_address_is_error)},
                {"ann@example.com", "abc", "abc", str(R.string.psw_length_not_right)},
                {"ann@example.com", "secret1", "secret2", str(R.string.psw_not_same)}};
        for (String[] c : wrong) {
            type(step1, R.id.etEmail, c[0]);
            type(step1, R.id.etEmailPsw, c[1]);
            type(step1, R.id.etEmailPswRepeat, c[2]);
            step1.findViewById(R.id.tvEmailComplete).performClick();
            assertEquals(c[3], toast());
        }
        type(step1, R.id.etEmail, "ann@example.com");
        type(step1, R.id.etEmailPsw, "secret1");
        type(step1, R.id.etEmailPswRepeat, "secret1");
        step1.findViewById(R.id.tvEmailComplete).performClick();
        nextStarted(WristbandMainActivity.class);
        assertEquals("ann@example.com", BmobUser.getCurrentUser(MyUser.class).getEmail());

        // Reusing the first intent, a second sign-up with the same address must fail, showing the
        // server's message inside register_error_info.
        WristbandEmailRegisterStep1Activity again = start(WristbandEmailRegisterStep1Activity.class, intent);
        type(again, R.id.etEmail, "ann@example.com");
        type(again, R.id.etEmailPsw, "secret1");
        type(again, R.id.etEmailPswRepeat, "secret1");
        again.findViewById(R.id.tvEmailComplete).performClick();
        assertEquals(str(R.string.register_error_info, "user name ann@example.com is taken"), toast());
    }

    @Test
    public void logInWrongPasswordLogOutAndTourist() {
        // Creates one phone account (area code 86 plus the number) and one email account, both
        // without going through the screens.
        register("86898765432", null, "secret1");
        register(null, "bob@example.com", "secret2");

        WristbandLoginActivity login = start(WristbandLoginActivity.class, null);
        type(login, R.id.etAccount, "bob@example.com");
        type(login, R.id.etPsw, "wrong12");
        login.findViewById(R.id.tvLogin).performClick();
        // The server's message is wrapped in login_error_info, and no user may remain logged in.
        assertEquals(str(R.string.login_error_info, "wrong user name or password"), toast());
        assertNull(currentUserName());
        type(login, R.id.etPsw, "secret2");
        login.findViewById(R.id.tvLogin).performClick();
        nextStarted(WristbandMainActivity.class);
        assertEquals("bob@example.com", currentUserName());

        login = start(WristbandLoginActivity.class, null);
        // Only the number is typed, yet the session belongs to 86898765432, so the screen joins
        // its area code to the input.
        type(login, R.id.etAccount, "898765432");
        type(login, R.id.etPsw, "secret1");
        login.findViewById(R.id.tvLogin).performClick();
        nextStarted(WristbandMainActivity.class);
        assertEquals("86898765432", currentUserName());

        // A bare FragmentActivity hosts the settings fragment. commitNow attaches it immediately,
        // so getView is ready on the next line.
        FragmentActivity host = start(FragmentActivity.class, null);
        WristbandHomeSettingsFragment settings = new WristbandHomeSettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        TextView account = (TextView) settings.getView().findViewById(R.id.tvSettingsAccount);
        assertEquals("86898765432", account.getText().toString());
        // Logging out clears the current user and resets the account row to the login title.
        // Clicking that row then opens the login screen.
        settings.getView().findViewById(R.id.tvSettingsLogOut).performClick();
        assertNull(currentUserName());
        assertEquals(str(R.string.login_title), account.getText().toString());
        account.performClick();
        nextStarted(WristbandLoginActivity.class);

        login = start(WristbandLoginActivity.class, null);
        // Tourist mode opens the main screen with no user logged in.
        login.findViewById(R.id.tvTourist).performClick();
        nextStarted(WristbandMainActivity.class);
        assertTrue(BmobControlManager.getInstance().checkTouristMode());
        assertNull(currentUserName());
    }

    @Test
    public void resetPasswordByEmail() {
        register(null, "cat@example.com", "secret1");
        WristbandEmailFindPswStep1Activity find = start(WristbandEmailFindPswStep1Activity.class, null);
        TextView next = (TextView) find.findViewById(R.id.tvEmailFindPswNext);
        type(find, R.id.etEmailAddress, "cat@example");
        // A malformed address shows email_address_is_error and leaves the button enabled for
        // another try.
        next.performClick();
        assertEquals(str(R.string.email_address_is_error), toast());
        assertTrue(next.isEnabled());

        type(find, R.id.etEmailAddress, "cat@example.com");
        next.performClick();
        assertEquals(str(R.string.send_email_success), toast());
        // After the success toast the screen waits before opening login and finishing itself, and
        // four seconds covers that wait.
        idleFor(4);
        nextStarted(WristbandLoginActivity.class);
        assertTrue(find.isFinishing());
    }

    @Test
    public void logOffWhenLoggedInElsewhere() {
        register("86811112222", null, "secret1");
        TestSubscriber<MyUser> here = new TestSubscriber<>();
        BmobControlManager.getInstance().login("86811112222", "secret1", here);
        here.assertNoErrors();
        // the same account logs in on another phone; this phone keeps its own session
        SharedPreferences cache = mApp.getSharedPreferences("bmob_user", Context.MODE_PRIVATE);
        String session = cache.getString("current_user", null);
        BmobControlManager.getInstance().login("86811112222", "secret1", new TestSubscriber<MyUser>());
        // commit writes synchronously, so the older session is back in place before the validity
        // check below.
        cache.edit().putString("current_user", session).commit();

        final BmobException[] error = new BmobException[1];
        // The update made with the older session must fail with code 401. error[0] is read right
        // after the call, so the listener has to run before checkUserValidByUpdate returns.
        BmobControlManager.getInstance().checkUserValidByUpdate(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                error[0] = e;
            }
        });
        assertEquals(401, error[0].getErrorCode());

        // Opens a screen so that a foreground activity exists when the log-off dialog appears.
        start(WristbandEmailRegisterStep2Activity.class, null);
        BmobControlManager.getInstance().startLoginListen();
        assertFalse(BmobControlManager.getInstance().isLogOff);
        // Waits one listen period plus a second, in whole seconds. A period of 30000 ms gives a
        // wait of 31 s, which covers at least one check.
        idleFor((int) (BmobControlManager.LOGIN_LISTEN_PERIOD / 1000) + 1);
        assertTrue(BmobControlManager.getInstance().isLogOff);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog logs the user out, clears isLogOff and opens the login screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertNull(currentUserName());
        assertFalse(BmobControlManager.getInstance().isLogOff);
        nextStarted(WristbandLoginActivity.class);
    }
}
