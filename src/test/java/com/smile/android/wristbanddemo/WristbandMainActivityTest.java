package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.band.StandInBand;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.processToKeepAlive.LiveService;
import com.smile.android.wristbanddemo.utility.AudioPlayerUtils;
import com.smile.android.wristbanddemo.utility.FunctionModuleAnalysis;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app as its users reach it, started from the manifest's application with the
 * stand-in band in range.
 */
@RunWith(RobolectricTestRunner.class)
public class WristbandMainActivityTest {
    static final String ADDRESS = "C0:FF:EE:00:00:01";
    Application app;
    StandInBand band;
    /**
     * Atomic because the callback runs on the sync thread while tests read it on the test thread;
     * it counts finished post-login syncs through the whole test and is never reset.
     */
    final AtomicInteger syncs = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Gives every data source a default media info, so the shadow media player can load the
        // sounds the app plays, such as the find-phone alarm.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        band = StandInBand.install(ADDRESS, "Band");
        // The post-login sync runs on its own thread; its last step is the exercise sync end.
        WristbandManager.getInstance().registerCallback(new WristbandManagerCallback() {
            @Override
            public void onExerciseDataSyncEnd() {
                syncs.incrementAndGet();
            }
        });
    }

    /**
     * setup runs create, start and resume; the idle that follows runs whatever those steps posted
     * before the test looks at any views.
     */
    ActivityController<WristbandMainActivity> start() {
        ActivityController<WristbandMainActivity> controller = Robolectric.buildActivity(WristbandMainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The band link answers on its own threads; the UI work they post runs here. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall time because the band's threads run in real time, not on the
        // paused looper.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before each check so that UI updates posted by band threads are applied first;
            // an exception from the condition fails the test.
            idle();
            if (condition.call()) return;
            // Fails only once a check is still false after the deadline; otherwise it sleeps 20 ms
            // to give the band's threads time to run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static TextView findText(View view, String text) {
        // Hidden or gone views and everything under them are skipped, so text on an inactive page
        // or tab is not found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The match is on the full text; the first hit of a depth-first walk is returned, and null
        // if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean shows(Activity activity, Class<?> fragmentClass) {
        for (Fragment f : ((WristbandMainActivity) activity).getSupportFragmentManager().getFragments()) {
            // Every attached fragment must be visible exactly when its class is the given one, so
            // a second visible page fails. A subclass does not match, and an empty fragment list
            // counts as true.
            if (f.isVisible() != (f.getClass() == fragmentClass)) return false;
        }
        return true;
    }

    /** Connects and waits for the post-login sync. */
    void connect() throws Exception {
        // Compares against the count taken before connecting, so syncs from earlier in the same
        // test cannot satisfy the wait.
        int before = syncs.get();
        WristbandManager.getInstance().Connect(ADDRESS);
        waitFor(() -> syncs.get() > before);
    }

    byte[] dataSync() {
        // The last payload the band received for the sport data command's data sync key, or null
        // before any; j3 expects a single 0 byte in the background and a 1 in the foreground.
        return band.lastReceived(ApplicationLayer.CMD_SPORT_DATA, ApplicationLayer.KEY_DATA_SYNC);
    }

    @Test
    public void j1StartsOnHomeTabSwitchesTabsKeepsTabOnRecreateAndAsksOnBack() {
        ActivityController<WristbandMainActivity> controller = start();
        Activity a = controller.get();
        assertTrue(a.findViewById(R.id.llChat).isSelected());
        assertTrue(shows(a, WristbandHomePageFragment.class));
        // Tabs are clicked in this order, each paired with the fragment it must show; the last
        // click returns to the home tab.
        int[] tabs = {R.id.llFriends, R.id.llContacts, R.id.llSettings, R.id.llChat};
        Class<?>[] pages = {WristbandHomeReportFragment.class, WristbandHomeDeviceFragment.class,
                WristbandHomeSettingsFragment.class, WristbandHomePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            idle();
            assertTrue(a.findViewById(tabs[i]).isSelected());
            assertTrue(pages[i].getSimpleName(), shows(a, pages[i]));
        }

        a.findViewById(R.id.llContacts).performClick();
        idle();
        // recreate rebuilds the activity, and the device tab chosen before it must still be
        // selected afterwards.
        a = controller.recreate().get();
        idle();
        assertTrue(a.findViewById(R.id.llContacts).isSelected());
        assertFalse(a.findViewById(R.id.llChat).isSelected());
        assertTrue(shows(a, WristbandHomeDeviceFragment.class));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.common_sure), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(a.getString(R.string.common_cancle), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The neutral button sends the app to the home screen without finishing it; only the
        // positive button, after a second back press, finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void j2HomePagesShowTodaysRecordsAndBpPageComesWithTheBandsReport() throws Exception {
        // Waits past midnight if it is close, so y, m and d name today for the whole test.
        Calendar c = Today.settled();
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        dao.saveSportData(new SportData(null, y, m, d, 0, 0, 1200, 0, 50, 800, new Date()));
        // A row from a year earlier on the same month and day, with 9999 steps, must not count
        // toward today's 1200.
        dao.saveSportData(new SportData(null, y - 1, m, d, 0, 0, 9999, 0, 9, 9, new Date()));
        dao.saveSleepData(new SleepData(null, y, m, d, 60, 2, new Date()));
        // The two sleep rows at minutes 60 and 450 are 450 − 60 = 390 minutes apart, which is the
        // 6 h 30 min expected below.
        dao.saveSleepData(new SleepData(null, y, m, d, 450, 3, new Date()));
        dao.saveHrpData(new HrpData(null, y, m, d, 600, 72, 0L, new Date()));
        Activity a = start().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.vpNoExercise);
        ViewGroup indicator = (ViewGroup) a.findViewById(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, indicator.getChildCount());
        assertNotNull(findText(pager, "Steps today: 1200"));
        assertNotNull(findText(pager, "Sleep today: 6 h 30 min"));
        // The heart-rate text is looked for only after moving to the third page, because findText
        // skips views that are not visible.
        pager.setCurrentItem(2);
        idle();
        assertNotNull(findText(pager, "Heart rate: 72 bpm"));

        // Module flags are set on the band before connecting; after the sync, the pager and its
        // indicator each gain a fourth page.
        band.setModule((byte) (0x01 | 0x02));
        band.addSport(y, m, d, 10, 300, 20, 200);
        connect();
        // The 1200 stored steps plus the band's 300 synced steps give 1500.
        waitFor(() -> findText(pager, "Steps today: 1500") != null);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, indicator.getChildCount());
    }

    @Test
    public void j3BindFromDeviceTabConnectsAndTheNextStartReconnects() throws Exception {
        ActivityController<WristbandMainActivity> controller = start();
        final Activity a = controller.get();
        a.findViewById(R.id.llContacts).performClick();
        idle();
        band.setBattery(80);
        a.findViewById(R.id.btnDeviceBind).performClick();
        // syncs is 1 here because no other connect has run earlier in this test.
        waitFor(() -> syncs.get() == 1 && findText(a.findViewById(R.id.flContainer), "Connected, battery 80 %") != null);
        assertNotNull(findText(a.findViewById(R.id.flContainer), "Band"));
        boolean prompted = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The connecting progress dialog must have been shown at some point, and by now every
            // shown dialog must be closed.
            prompted |= dialog instanceof ProgressDialog
                    && a.getString(R.string.connect_band_connecting).contentEquals(shadowOf((ProgressDialog) dialog).getMessage());
            assertFalse(dialog.isShowing());
        }
        assertTrue(prompted);
        // Binding stores the band's address and clears the first-start flag.
        assertEquals(ADDRESS, SPWristbandConfigInfo.getBondedDevice(app));
        assertFalse(SPWristbandConfigInfo.getFirstAppStartFlag(app));

        // The band's data sync is switched off in the background and on in the foreground.
        controller.pause().stop();
        // Stopping the activity makes the app send data sync off to the band; restarting it sends
        // it on.
        waitFor(() -> Arrays.equals(new byte[]{0}, dataSync()));
        controller.restart();
        waitFor(() -> Arrays.equals(new byte[]{1}, dataSync()));

        // Destroying the activity drops the link; the next start, with the address remembered,
        // reconnects without any click and produces the second sync.
        controller.resume().pause().stop().destroy();
        assertFalse(WristbandManager.getInstance().isConnect());
        start();
        waitFor(() -> syncs.get() == 2);
        assertTrue(WristbandManager.getInstance().isConnect());
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void j3ARememberedBandOutOfRangeEndsWithTheTimeoutMessageAndTheNextResumeTriesAgain() {
        // A remembered address other than the installed band's, with the first-initial flag
        // cleared, makes the start try to reconnect to a band that never answers.
        SPWristbandConfigInfo.setBondedDevice(app, "C0:FF:EE:00:00:02");
        SPWristbandConfigInfo.setFirstInitialFlag(app, false);
        ActivityController<WristbandMainActivity> controller = start();
        ProgressDialog prompt = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.connect_band_connecting), shadowOf(prompt).getMessage().toString());
        // Advances the main looper's clock by 30 s, so the connect timeout fires without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(prompt.isShowing());
        assertEquals(app.getString(R.string.progress_bar_timeout), ShadowToast.getTextOfLatestToast());
        // No scan callbacks left means the scan was stopped together with the prompt.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Pausing and resuming starts a new attempt and shows the prompt again.
        controller.pause().resume();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j3ALostLinkIsReconnectedOnlyWithTheReconnectSwitchOn() throws Exception {
        Activity a = start().get();
        connect();
        // With the reconnect switch off, a dropped link stays down once the band settles.
        band.drop();
        band.settle();
        idle();
        assertFalse(WristbandManager.getInstance().isConnect());

        a.findViewById(R.id.llContacts).performClick();
        idle();
        // With reconnect on, the second connect gives sync 2, and the drop that follows triggers
        // an automatic reconnect that gives sync 3.
        a.findViewById(R.id.cbDeviceReconnect).performClick();
        connect();
        band.drop();
        waitFor(() -> syncs.get() == 3 && WristbandManager.getInstance().isConnect());
    }

    @Test
    public void j3BluetoothOffAsksToEnableItAndRefusingClosesTheScreen() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity a = start().get();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void j7FindPhoneShowsDialogAndAlarmOnlyWithTheSwitchOnAndDismissTellsTheBand() throws Exception {
        Activity a = start().get();
        // Only the find-phone function is reported, so the device tab shows that switch.
        band.setModule(FunctionModuleAnalysis.FUNCTION_FIND_PHONE);
        connect();
        a.findViewById(R.id.llContacts).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cbDeviceFindPhone).getVisibility());
        a.findViewById(R.id.cbDeviceFindPhone).performClick();
        band.findPhoneStart();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the helper's private player by reflection: it is playing while the alarm sounds
        // and null once the alarm is stopped.
        Field player = AudioPlayerUtils.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(AudioPlayerUtils.getInstance(a))).isPlaying());

        dialog.findViewById(R.id.btnFindPhoneFound).performClick();
        // Pressing found both closes the dialog and sends the found key under the control command
        // to the band.
        waitFor(() -> band.lastReceived(ApplicationLayer.CMD_CONTROL, ApplicationLayer.KEY_FIND_PHONE_FINDED) != null);
        assertFalse(dialog.isShowing());
        assertNull(player.get(AudioPlayerUtils.getInstance(a)));

        // The band stops the search: sound and dialog go.
        band.findPhoneStart();
        waitFor(() -> player.get(AudioPlayerUtils.getInstance(a)) != null);
        band.findPhoneStop();
        band.settle();
        idle();
        assertNull(player.get(AudioPlayerUtils.getInstance(a)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Switches find phone off; a new search from the band must then show no extra dialog,
        // which the shown-dialog count checks.
        a.findViewById(R.id.cbDeviceFindPhone).performClick();
        int shown = ShadowDialog.getShownDialogs().size();
        band.findPhoneStart();
        band.settle();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void j8LowBatteryBannerShowsAtConnectAndATapHidesItForLaterChanges() throws Exception {
        final Activity a = start().get();
        final View banner = a.findViewById(R.id.rlEleRemind);
        a.findViewById(R.id.llContacts).performClick();
        idle();
        // 15 % is low enough for the banner to show on connect.
        band.setBattery(15);
        band.addSport(2024, 5, 6, 40, 1200, 50, 800);
        connect();
        // The band's thread reads the battery: the banner and the device tab both get it.
        waitFor(() -> banner.getVisibility() == View.VISIBLE
                && findText(a.findViewById(R.id.flContainer), "Connected, battery 15 %") != null);
        // The single sport row added to the band is stored by the sync.
        assertEquals(1, GlobalGreenDAO.getInstance().loadAllSportData().size());

        // The band reports the change on its own thread; the dismissal holds.
        banner.performClick();
        band.changeBattery(10);
        band.settle();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void j16ReconnectSwitchStartsAndStopsLiveService() {
        Activity a = start().get();
        a.findViewById(R.id.llContacts).performClick();
        idle();
        a.findViewById(R.id.cbDeviceReconnect).performClick();
        // Switching reconnect on starts the keep-alive service and switching it off stops it; both
        // intents are read from the application's shadow.
        assertEquals(LiveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        a.findViewById(R.id.cbDeviceReconnect).performClick();
        assertEquals(LiveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void j18FirstStartGuideGoesFromSportPageToDeviceTabAndIsGoneOnceSetUp() {
        Activity a = start().get();
        View root = a.getWindow().getDecorView();
        View tip = findText(root, a.getString(R.string.guide_home_sport));
        // Non-zero sizes show the tip was laid out on screen and is not just present in the view
        // tree.
        assertTrue(tip.getWidth() > 0 && tip.getHeight() > 0 && ((View) tip.getParent()).getHeight() > 0);
        ((View) tip.getParent()).performClick();
        idle();
        ((View) findText(root, a.getString(R.string.guide_home_setting)).getParent()).performClick();
        idle();
        // Going through both guide steps ends on the device tab.
        assertTrue(a.findViewById(R.id.llContacts).isSelected());
        assertTrue(shows(a, WristbandHomeDeviceFragment.class));

        // With the first-initial flag cleared, a new start shows no guide.
        SPWristbandConfigInfo.setFirstInitialFlag(app, false);
        a = start().get();
        assertNull(findText(a.getWindow().getDecorView(), a.getString(R.string.guide_home_sport)));
    }
}
