/*
 * Robolectric tests that drive the account screens as a user would, by typing into fields and
 * clicking views, against a test server started once for the class. Requests go out
 * asynchronously, so a test first waits for something visible, such as a toast, a started intent
 * or a finishing screen, and only then asserts. Effects on the server are read back through the
 * backend object, and the user stored on the device through user(). The helpers at the end wrap
 * the repeated steps of starting a screen, typing, clicking and reading started intents.
 */
package cn.com.selvedex.app;

import static cn.com.selvedex.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.com.selvedex.app.activity.EditPasswordActivity;
import cn.com.selvedex.app.activity.InputCodeActivity;
import cn.com.selvedex.app.activity.InputPasswordActivity;
import cn.com.selvedex.app.activity.InputPhoneActivity;
import cn.com.selvedex.app.activity.LoginActivity;
import cn.com.selvedex.app.activity.MainActivity;
import cn.com.selvedex.app.activity.ManagerInfoActivity;
import cn.com.selvedex.app.activity.ProfileActivity;
import cn.com.selvedex.app.activity.ProfileStoreActivity;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.User;

/** Log in, register, passwords and the profile screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @After
    public void drain() {
        // @After methods run even after a failing test, so this step runs between every pair of
        // tests.
        TestSupport.drain();
    }

    private static Backend backend;

    @BeforeClass
    public static void backend() {
        // Started once for the class, so server data carries over between tests, which may run in
        // any order. The only test that changes a password uses its own number, so the login tests
        // still find their password.
        backend = TestSupport.startBackend();
    }

    // ---- log in

    @Test
    public void loginStoresUserAndOpensMain() {
        LoginActivity login = login("13800000001", "123456");
        // The click only sends the request; the test waits for the screen to finish before
        // checking what it started.
        waitFor(login::isFinishing);
        assertStarted(login, MainActivity.class);
        assertEquals(1, user().getUser_id());
        assertNull(backend.lastQuery("/user/login")); // the password goes in the body, not the URL
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = login("13800000001", "654321");
        // The expected text is the server's own message, not an app string resource.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refused login stores no user.
        assertNull(user());
    }

    @Test
    public void badPhoneOrPasswordShowsItsOwnStringAndSendsNothing() {
        // Each input fails a different local check: an empty phone, ten digits instead of eleven,
        // and a five-character password where the six-character one above is accepted.
        assertRefused(login("", "123456"), R.string.please_input_phone_number);
        assertRefused(login("1380000000", "123456"), R.string.phone_number_illegal);
        assertRefused(login("13800000001", "12345"), R.string.password_illegal);
        assertNull(ShadowDialog.getLatestDialog()); // the loading view of a request never showed
    }

    // ---- register

    @Test
    public void registerWithSmsCodeLogsInAndOpensProfile() {
        String mobile = "13900000001";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The register link starts InputCodeActivity, which the test builds from the captured
        // intent.
        InputCodeActivity code = start(InputCodeActivity.class, clickAndGetStarted(login, R.id.account_register));
        type(code, R.id.mobile, mobile);
        click(code, R.id.input_code_get_code_btn);
        waitFor(() -> code.getString(R.string.send_verify_code_success).equals(ShadowToast.getTextOfLatestToast()));
        String sms = backend.lastCode(mobile);
        // After a successful send, the get-code button is hidden.
        assertEquals(View.GONE, code.findViewById(R.id.input_code_get_code_btn).getVisibility());

        // Picks a code that must differ from the real one: if the server sent 1000, then 1001 is
        // typed, otherwise 1000.
        type(code, R.id.code, sms.equals("1000") ? "1001" : "1000");
        click(code, R.id.over_button);
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was started; reading with get also empties the started-intent queue.
        assertNull(shadowOf(code).getNextStartedActivity());

        type(code, R.id.code, sms);
        click(code, R.id.over_button);
        // peek leaves the intent queued, so waiting does not consume the intent the next line
        // reads.
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        InputPasswordActivity password = start(InputPasswordActivity.class, shadowOf(code).getNextStartedActivity());
        type(password, R.id.password, "abc123");
        type(password, R.id.password_two, "abc123");
        click(password, R.id.over_button);
        waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);
        Intent profile = shadowOf(password).getNextStartedActivity();
        // lastQuery for the register path is null, so the registration, password included, was not
        // sent in the URL.
        assertNull(backend.lastQuery("/user/register"));
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("fromRegister", false));

        ProfileActivity screen = start(ProfileActivity.class, profile);
        assertEquals(mobile, text(screen, R.id.phone));
        // Registration also logged the user in: both the stored user and the server session's user
        // carry the new number.
        assertEquals(mobile, user().getMobile());
        assertEquals(mobile, sessionUser().getMobile());
    }

    @Test
    public void inputPhoneSendsCodeAndOpensInputCode() {
        InputPhoneActivity phone = Robolectric.setupActivity(InputPhoneActivity.class);
        type(phone, R.id.mobile, "13900000002");
        click(phone, R.id.over_button);
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(InputCodeActivity.class.getName(), next.getComponent().getClassName());
        // The code screen is opened without history, so it leaves the back stack once the user
        // moves on.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // The server recorded a code for this number, so the send went through.
        assertTrue(backend.lastCode("13900000002") != null);
    }

    // ---- forgotten and changed passwords

    @Test
    public void forgottenPasswordIsResetByCodeThenChangedWithTheOldOne() {
        String mobile = "13800000004";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditPasswordActivity forgot = start(EditPasswordActivity.class, clickAndGetStarted(login, R.id.account_forget));
        // Opened from the login screen, the password screen asks for the phone number.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.mobile).getVisibility());
        type(forgot, R.id.mobile, mobile);
        // On this screen edt_pwd is the view that sends the reset code.
        click(forgot, R.id.edt_pwd);
        waitFor(() -> backend.lastCode(mobile) != null);
        type(forgot, R.id.code, backend.lastCode(mobile));
        type(forgot, R.id.password, "abcdef");
        type(forgot, R.id.password_two, "abcdef");
        click(forgot, R.id.over_button);
        waitFor(forgot::isFinishing);
        assertEquals(forgot.getString(R.string.change_password_ok), ShadowToast.getTextOfLatestToast());
        LoginActivity again = login(mobile, "abcdef");
        // Logging in with the new password proves the reset worked.
        waitFor(again::isFinishing);

        EditPasswordActivity change = Robolectric.setupActivity(EditPasswordActivity.class);
        // Started directly while logged in, the screen hides the code sender, and the code field
        // takes the old password instead.
        assertEquals(View.GONE, change.findViewById(R.id.send_code_bt_container).getVisibility());
        type(change, R.id.code, "abcdef");
        type(change, R.id.password, "654321");
        type(change, R.id.password_two, "654321");
        click(change, R.id.over_button);
        waitFor(change::isFinishing);
        LoginActivity third = login(mobile, "654321");
        // A third login with the changed password proves the change worked.
        waitFor(third::isFinishing);
    }

    // ---- profiles

    @Test
    public void profileSavesFieldsGenderAndUploadedAvatarThenLogsOut() throws Exception {
        TestSupport.login("13800000003");
        ProfileActivity profile = openProfile(ProfileActivity.class);
        click(profile, R.id.avatar);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the picker as PhotoPickerActivity expects: RESULT_OK, with the picked Uri as the
        // data.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        View avatar = profile.findViewById(R.id.avatar);
        // The avatar's tag is a RemoteImage whose name is filled once the upload finishes; that
        // name must later be the saved avatar.
        waitFor(() -> ((RemoteImage) avatar.getTag()).getName() != null);
        String uploaded = ((RemoteImage) avatar.getTag()).getName();

        type(profile, R.id.name, "骑手小张");
        type(profile, R.id.age, "25");
        type(profile, R.id.height, "180");
        type(profile, R.id.weixin, "zhang_rider");
        ((Spinner) profile.findViewById(R.id.gender_spinner)).setSelection(1);
        // The spinner reports a new selection through queued work, so that work is run before
        // saving.
        TestSupport.idle();
        click(profile, R.id.navi_right_save_edit);
        waitFor(profile::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = backend.user(3);
        assertEquals("骑手小张", saved.get("nick_name").getAsString());
        // Spinner position 1 is stored on the server as gender 2.
        assertEquals(2, saved.get("gender").getAsInt());
        assertEquals(180, saved.get("height").getAsInt());
        assertEquals(uploaded, saved.get("avatar").getAsString());

        ProfileActivity reloaded = openProfile(ProfileActivity.class);
        assertEquals("骑手小张", text(reloaded, R.id.name));
        assertEquals("25", text(reloaded, R.id.age));
        // Gender 2 from the server comes back as spinner position 1.
        assertEquals(1, ((Spinner) reloaded.findViewById(R.id.gender_spinner)).getSelectedItemPosition());

        click(reloaded, R.id.logout);
        // Logout asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(user());
        assertStarted(reloaded, MainActivity.class);
        assertTrue(reloaded.isFinishing());
    }

    @Test
    public void invalidProfileFieldIsRefusedBeforeSaving() {
        TestSupport.login("13800000003");
        ProfileActivity profile = openProfile(ProfileActivity.class);
        // A height of 300 is refused while 180 above was accepted; the toast is checked with no
        // wait, so the refusal happens before any request.
        type(profile, R.id.height, "300");
        click(profile, R.id.navi_right_save_edit);
        assertEquals("身高无效", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void profileStoreSavesItsAlipayAccount() {
        TestSupport.login("13800000002");
        ProfileStoreActivity store = openProfile(ProfileStoreActivity.class);
        // The account field starts filled from the server's first account for user 2.
        assertEquals("13800000002", text(store, R.id.store_zfb));
        type(store, R.id.store_zfb, "13911112222");
        click(store, R.id.navi_right_save_edit);
        waitFor(store::isFinishing);
        // The saved number replaces the first account's account_no on the server, and a reopened
        // screen shows it.
        assertEquals("13911112222", backend.accountsOf(2).get(0).get("account_no").getAsString());
        assertEquals("13911112222", text(openProfile(ProfileStoreActivity.class), R.id.store_zfb));
    }

    @Test
    public void managerInfoShowsTheUserGivenByIdChangesPasswordAndLogsOut() {
        TestSupport.login("13800000002");
        // The id is passed as a long extra; the screen shows that user, not the logged-in one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManagerInfoActivity.class).putExtra("user_id", 1L);
        ManagerInfoActivity info = start(ManagerInfoActivity.class, intent);
        waitFor(() -> "13800000001".equals(text(info, R.id.phone)));
        assertEquals("王小明", text(info, R.id.user_real_name));
        assertEquals("男", text(info, R.id.account_sex));
        // The 18-character ID number appears as its first 8 characters, 8 stars and its last 2.
        assertEquals("11010119********77", text(info, R.id.user_sfz));
        assertEquals(View.VISIBLE, info.findViewById(R.id.pass_certify_image).getVisibility());

        click(info, R.id.account_change_password);
        assertStarted(info, EditPasswordActivity.class);
        click(info, R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(user());
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP returns to the login screen by removing any screens above it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void profileScreensAfterRegistrationKeepTheUserFetchedOnResume() {
        TestSupport.login("13800000002");
        User registered = user();
        // The server's nick name changes after login, so the User passed in the intent is now out
        // of date.
        backend.user(2).addProperty("nick_name", "店长老李二");
        for (Class<? extends Activity> type : java.util.Arrays.asList(ProfileActivity.class, ProfileStoreActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("user", registered).putExtra("fromRegister", true);
            Activity screen = start(type, intent);
            // The fetched name must replace it both on screen and in the stored user.
            TestSupport.drain();
            assertEquals("店长老李二", user().getNick_name());
            assertEquals("店长老李二", text(screen, R.id.name));
        }
    }

    @Test
    public void managerInfoMasksAFifteenCharacterIdNumber() {
        TestSupport.login("13800000002");
        backend.user(4).addProperty("id_no", "310101880101111");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManagerInfoActivity.class).putExtra("user_id", 4L);
        ManagerInfoActivity info = start(ManagerInfoActivity.class, intent);
        waitFor(() -> "13800000004".equals(text(info, R.id.phone)));
        // A 15-character number keeps its first 8 characters and masks the other 7; no tail is
        // kept, unlike the 18-character case.
        assertEquals("31010188*******", text(info, R.id.user_sfz));
    }

    // ---- helpers

    private static LoginActivity login(String mobile, String password) {
        // Builds a new login screen on each call, so every attempt starts from empty fields.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        click(login, R.id.account_login_button);
        return login;
    }

    private static void assertRefused(LoginActivity login, int message) {
        // Checked right after the click, with no wait.
        assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** Opened from the Me tab, after its reload from /user/detail has been shown. */
    private static <T extends Activity> T openProfile(Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("fromUserHome", true);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // age is cleared after create and before resume, so the wait below ends only once the
        // reload has filled the field again.
        EditText age = controller.get().findViewById(R.id.age);
        age.setText("");
        controller.start().resume().visible();
        waitFor(() -> age.length() > 0);
        return controller.get();
    }

    private static Uri picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A small 40 by 30 PNG in the cache directory, returned as a file Uri the content resolver
        // can open.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The user the server's session knows (/user/detail naming no user). */
    private static User sessionUser() {
        return TestSupport.call("/user/detail", cn.com.selvedex.app.net.UserResponse.class).getUser();
    }

    static User user() {
        return Application.getInstance().getUser(User.class);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent clickAndGetStarted(Activity activity, int id) {
        click(activity, id);
        // Takes the intent off the started-intent queue, so a later read sees the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStarted(Activity activity, Class<?> type) {
        // Also takes the started intent off the queue.
        assertEquals(type.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the click listener at once, on the calling thread.
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
