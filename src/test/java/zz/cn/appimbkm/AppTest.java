/*
 * Robolectric tests that drive the app's screens end to end against the NoticeServer stub HTTP
 * server and shadowed system services. Before each test the server is started, fine location is
 * granted, a user with template status "1" is stored, and a template photo is copied into
 * Config.path. After each test the server stops and the FaceCoreHelper test licence is switched
 * off. Helpers step the main looper while waiting, read the latest toast and the next started
 * activity, open MainActivity and read list rows. The tests cover login, notice listing, pull and
 * resume reloads, permission denial, location checks and face comparison outcomes.
 */
package zz.cn.appimbkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardanex.faceRec.FaceCoreHelper;
import com.gardanex.livingdetect.view.LivingActivity;
import com.gardanex.livingdetect.view.ResultNoActivity;
import com.gardanex.livingdetect.view.ResultYesActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.NoticeServer;
import zz.cn.appimbkm.application.ImbApplication;
import zz.cn.appimbkm.entity.Attendance;
import zz.cn.appimbkm.utils.Config;
import zz.cn.appimbkm.utils.SP;
import zz.cn.appimbkm.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Cert number used both as the signed-in user name and as the template file name.
     */
    static final String USER = "410101200001011234";
    /**
     * setUp copies the template into Config.path, which this application sets when it starts.
     */
    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    ActivityController<MainActivity> controller;
    XListView list;

    @Before
    public void setUp() throws Exception {
        // Started before any screen opens and stopped in tearDown with no delay.
        server = NoticeServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Template status "1" lets a notice tap go on to the location check; the test that sets
        // "0" expects the missing-template toast instead.
        signInAs(USER, "1");
        Files.copy(Paths.get("stubs/server/template.jpg"), Paths.get(Config.path + USER + ".jpg"));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Resets the licence so that only tests which switch it on get a licensed face core.
        FaceCoreHelper.licensedForTest(false);
    }

    // xUtils answers arrive on the main looper
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms (about 5 s), idling the main looper each time so posted
        // xUtils callbacks run; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String started(Activity activity) {
        // Pops the next activity started from the given activity, so calling it twice gives two
        // different results.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    void signInAs(String user, String tempStatus) {
        // Writes the preferences directly, as LoginActivity does after a successful login.
        new SP(app).setUserName(user);
        new SP(app).setTempStatus(tempStatus);
    }

    void open() throws Exception {
        // setup runs create, start and resume; the wait ends when the latest dialog, shown while
        // the notices load, is hidden.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = controller.get().findViewById(R.id.fragment_one_list);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    String header() {
        // Adapter position 0 is XListView's header TextView.
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }

    String status(int row) {
        // Because of the header, row 1 is the first notice.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_status)).getText().toString();
    }

    @Test
    public void launcherLogsInOnlyWithRightPassword() throws Exception {
        assertTrue(app instanceof ImbApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        View button = login.findViewById(R.id.login_btn);
        button.performClick();
        assertEquals("请输入证件号和密码", toast());

        ((EditText) login.findViewById(R.id.login_cert)).setText(USER);
        ((EditText) login.findViewById(R.id.login_password)).setText("000000");
        button.performClick();
        // The first toast was the empty-field message, so a count above 1 means the server's
        // answer has arrived.
        waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("证件号或密码错误", toast());

        // Clears the stored user and deletes the template, so the checks below prove the login
        // wrote them again.
        signInAs("", "");
        new File(Config.path + USER + ".jpg").delete();
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        button.performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(USER, new SP(app).getUserName(null));
        assertEquals("张三", new SP(app).getUserRealName(null));
        // A size above 1000 bytes shows that the decoded photo was written, not an empty file.
        assertTrue(new File(Config.path + USER + ".jpg").length() > 1000);
    }

    @Test
    public void listsTheUsersNoticesOrSaysWhyNot() throws Exception {
        new SP(app).setUserRealName("张三");
        open();
        assertEquals("姓名：张三", ((TextView) controller.get().findViewById(R.id.fragment_one_name)).getText());
        // The count includes the header row as well as the notice rows.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("待抽检", status(1));
        assertEquals("已抽检", status(3));

        // Two more users: one expected to have no notices, and "000", for which the stub answers
        // with a server error; each reopen waits for its load to end.
        signInAs("410101200202022222", "0");
        open();
        assertEquals("没有抽检通知", toast());
        signInAs("000", "1");
        open();
        assertEquals("服务器返回错误，请稍后重试", toast());
    }

    void pull() {
        // Down at y 10, then move and up at y 300: a 290-unit drag, which XListView damps by 1.8
        // to about 161 px before comparing it with mThreshold.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 10 : 300, 0));
        }
        // Advances the main looper clock by 1 s so that delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void pullDownAndReturnAfterSavingReload() throws Exception {
        open();
        // Changes the status field (index 6) of the first stub notice on the server, so only a
        // real reload can make row 1 show 已抽检.
        NoticeServer.notices.get(0)[6] = "01";
        pull();
        waitFor(() -> "已抽检".equals(status(1)));
        // After a refresh the header carries the update time, whose year begins with "20".
        assertTrue(header().contains("最后更新：20"));

        // on return, only after a result was saved
        NoticeServer.notices.get(1)[6] = "01";
        // Without the flag, a resume must not reload, so only the dialog from opening has been
        // shown.
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Sets the flag the way a successful save does; the next resume reloads and row 2 picks up
        // the server change.
        ImbApplication.isRefresh = true;
        controller.pause().resume();
        waitFor(() -> "已抽检".equals(status(2)));

        // a pull without network ends too
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull();
        assertTrue(header().startsWith("下拉刷新"));
    }

    @Test
    public void deniedPermissionGivesToastAndNoReload() throws Exception {
        // With the permission denied, BaseFragment's request shows up as a started-for-result
        // Intent; answering it with -1 (denied) must show the permission toast and open no new
        // loading dialog.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(request, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        assertEquals("请允许程序获取权限，否则程序将无法正常运行!", toast());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Sets a last-known GPS fix, clears earlier started activities and taps a row. It then waits
     * for either a new toast or a started activity and returns that activity, or null if only a
     * toast came.
     */
    Intent tap(int row, double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(app).clearNextStartedActivities();
        int toasts = ShadowToast.shownToastCount();
        // The position passed is the adapter position, so the header offset applies.
        list.performItemClick(null, row, row);
        waitFor(() -> ShadowToast.shownToastCount() > toasts || shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tapChecksTheLocationThenOpensFaceCheck() throws Exception {
        open();
        Intent intent = tap(1, 34.7470, 113.6250);
        assertEquals(LivingActivity.class.getName(), intent.getComponent().getClassName());
        // The notice travels as a Serializable inside a Bundle under the "bundle" extra.
        assertEquals("N20261217001", ((Attendance) intent.getBundleExtra("bundle").getSerializable("attendance")).getNoticeId());
        assertEquals("获取位置信息失败", intent.getStringExtra("address"));
        // the practice notice (type "3") is checked against the practice site
        assertNull(tap(2, 34.7470, 113.6250));
        assertEquals("请在学校内进行抽查操作", toast());
        assertEquals(LivingActivity.class.getName(), tap(2, 34.8010, 113.5400).getComponent().getClassName());
        // no face template: stops before any location work
        signInAs(USER, "0");
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertNull(tap(1, 34.7470, 113.6250));
        assertEquals("请联系老师采集人脸模板！", toast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Opens the list, taps row 1 and builds LivingActivity from the tap's Intent. It then answers
     * that activity's camera request with RESULT_OK and the bitmap under "data", where
     * LivingActivity reads it.
     */
    Activity takePhoto(Bitmap photo) throws Exception {
        open();
        Activity living = Robolectric.buildActivity(LivingActivity.class, tap(1, 34.7470, 113.6250)).setup().get();
        shadowOf(living).receiveResult(shadowOf(living).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return living;
    }

    Activity result(Activity living, Class<? extends Activity> expected) throws Exception {
        // Peeks before started() pops the Intent, so the same Intent can still build the result
        // screen.
        Intent intent = shadowOf(living).peekNextStartedActivity();
        assertEquals(expected.getName(), started(living));
        // Cleared so the wait below succeeds only once this result screen's save reply sets the
        // flag.
        ImbApplication.isRefresh = false;
        Activity result = Robolectric.buildActivity(expected, intent).setup().get();
        waitFor(() -> ImbApplication.isRefresh);
        return result;
    }

    @Test
    public void faceCheckNeedsTheLicenceAndTheTemplate() throws Exception {
        // Uses the template copied in setUp as the photo, so only the licence decides the first
        // outcome.
        Bitmap photo = BitmapFactory.decodeFile(Config.path + USER + ".jpg");
        Activity living = takePhoto(photo);
        // Unlicensed, the comparison must fail to initialize and close LivingActivity.
        assertEquals("初始化对比核心失败，请稍后重试", toast());
        assertTrue(living.isFinishing());

        // Licensed but with the template deleted, feature extraction fails and the user is sent
        // back to LoginActivity.
        FaceCoreHelper.licensedForTest(true);
        new File(Config.path + USER + ".jpg").delete();
        living = takePhoto(photo);
        assertEquals("提取图片特征码失败，请重试或更新模版图片。", toast());
        assertEquals(LoginActivity.class.getName(), started(living));
    }

    @Test
    public void likePhotoPassesUnlikeFailsAndBothAreSaved() throws Exception {
        FaceCoreHelper.licensedForTest(true);
        Bitmap photo = BitmapFactory.decodeFile("stubs/server/template.jpg");
        // A 60x80 copy of the template must pass with a similarity above 70, and the stub then
        // records status "01".
        Activity yes = result(takePhoto(Bitmap.createScaledBitmap(photo, 60, 80, true)), ResultYesActivity.class);
        String value = ((TextView) yes.findViewById(R.id.result_value)).getText().toString();
        // Strips every non-digit from the text, e.g. 相似度：85% becomes 85.
        assertTrue(value, Integer.parseInt(value.replaceAll("\\D", "")) > 70);
        assertEquals("01", NoticeServer.notices.get(0)[6]);

        // Resets the stub status so the second save can be seen changing it.
        NoticeServer.notices.get(0)[6] = "00";
        int[] halves = new int[60 * 80];
        for (int i = 0; i < halves.length; i++) {
            // i % 60 < 30 makes the left 30 of the 60 columns black and the right 30 white, an
            // image unlike any face.
            halves[i] = i % 60 < 30 ? 0xff000000 : 0xffffffff;
        }
        Activity no = result(takePhoto(Bitmap.createBitmap(halves, 60, 80, Bitmap.Config.ARGB_8888)), ResultNoActivity.class);
        assertEquals("抽检未通过：人脸比对不一致", ((TextView) no.findViewById(R.id.result_state)).getText().toString());
        // The failed check is saved too, so the stub records status "02".
        assertEquals("02", NoticeServer.notices.get(0)[6]);
    }
}
