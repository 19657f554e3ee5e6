/*
 * Drives the login, registration, password-reset and logout flows through the app's real
 * activities against the park server reached via TestEnv. Each test first restores server data and
 * static state. It then types into views, clicks, and waits either for a toast or for the next
 * activity the app starts, which TestEnv.waitForStart then builds and shows. Results are read from
 * the "LOOK" preferences (site, union id, token, account) and from the server's request log. ONE
 * reaches the web shell directly, TWO gets a list of two sites, and NEW is not yet registered.
 */
package com.ralrevik.ledong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevik.ledong.activity.AllSiteActivity;
import com.ralrevik.ledong.activity.ForgetPasswordActivity;
import com.ralrevik.ledong.activity.LoginActivity;
import com.ralrevik.ledong.activity.RegistActivity;
import com.ralrevik.ledong.activity.RegistGetPhoneCodeActivity;
import com.ralrevik.ledong.activity.SetPasswordActivity;
import com.ralrevik.ledong.activity.SiteSelectListActivity;
import com.ralrevik.ledong.activity.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String ONE = "13800000001", TWO = "13800000002", NEW = "13900000009";
    private LoginActivity login;
    private RegistActivity regist;

    @Before
    public void setUp() throws Exception {
        // Runs before the login screen is built, so a number registered or a password changed by
        // an earlier test is restored first.
        TestEnv.reset();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide, so a registration screen left registered would
        // keep receiving events posted in later tests.
        if (regist != null && EventBus.getDefault().isRegistered(regist)) {
            EventBus.getDefault().unregister(regist);
        }
    }

    @Test
    public void loginOneSiteAccount() throws Exception {
        // An empty user name and an empty password give the same local toast; a wrong password
        // gives the server's error; only the right one opens the web shell.
        login("", "Passw0rd1");
        toast("请输入用户名或密码！");
        login(ONE, "");
        toast("请输入用户名或密码！");
        login(ONE, "Passw0rd2");
        toast("用户名或密码错误");
        login(ONE, "Passw0rd1");
        TestEnv.waitForStart(WebViewActivity.class);
        assertSite("1001", "ld-east-0001");
        assertEquals(ONE, look().getString("account", null));
    }

    @Test
    public void loginSeveralSiteAccountThroughSiteList() throws Exception {
        login(TWO, "Passw0rd2");
        // With two sites the app opens the site list instead of the web shell; row 1 is the second
        // site, whose ids are checked after the click.
        ListView list = TestEnv.waitForStart(SiteSelectListActivity.class).findViewById(R.id.site_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("江北运动公园", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        TestEnv.waitForStart(WebViewActivity.class);
        assertSite("2001", "ld-north-0003");
    }

    @Test
    public void passwordShowHideToggle() {
        EditText password = login.findViewById(R.id.et_password);
        ImageView eye = login.findViewById(R.id.imgv_showOrHide);
        // Hidden means text with the password variation; the toggle drops the variation and swaps
        // the eye icon, and a second click restores both.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, password.getInputType());
        click(login, R.id.layou_see);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        assertEquals(R.mipmap.eyesee, shadowOf(eye.getDrawable()).getCreatedFromResId());
        click(login, R.id.layou_see);
        assertEquals(hidden, password.getInputType());
        assertEquals(R.mipmap.eyenosee, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void registerThenLogin() throws Exception {
        click(login, R.id.btn_regist);
        regist = TestEnv.waitForStart(RegistActivity.class);
        type(regist, R.id.ed_phone, NEW);
        // performClick runs the listener even on a disabled view, so the click still reaches the
        // app and yields the select-site toast.
        assertFalse(regist.findViewById(R.id.btn_net).isEnabled());
        click(regist, R.id.btn_net);
        toast("请选择站点");
        click(regist, R.id.layou_select_site);
        AllSiteActivity all = TestEnv.waitForStart(AllSiteActivity.class);
        ListView sites = all.findViewById(R.id.site_lv);
        // The site list loads in the background; waiting for its three rows and then checking the
        // progress view is gone ensures loading ended before a row is picked.
        TestEnv.waitFor(() -> sites.getAdapter().getCount() == 3);
        assertEquals(View.GONE, all.findViewById(R.id.base_progress_view).getVisibility());
        // Picking a row finishes the site picker and fills the site name on the registration
        // screen, which is checked right away.
        shadowOf(sites).performItemClick(0);
        assertTrue(all.isFinishing());
        assertEquals("东城体育中心", this.<TextView>view(regist, R.id.tv_site).getText().toString());
        assertTrue(regist.findViewById(R.id.btn_net).isEnabled());
        // Ten digits are refused as a wrong number, ONE as already registered, and only NEW moves
        // on to the code screen.
        type(regist, R.id.ed_phone, "1390000000");
        click(regist, R.id.btn_net);
        toast("请输入正确的手机号");
        type(regist, R.id.ed_phone, ONE);
        click(regist, R.id.btn_net);
        toast("该手机号已注册");
        type(regist, R.id.ed_phone, NEW);
        click(regist, R.id.btn_net);

        RegistGetPhoneCodeActivity code = TestEnv.waitForStart(RegistGetPhoneCodeActivity.class);
        String sms = sendSms(code, R.id.imgv_code, R.id.et_image_code, R.id.btn_send_code, NEW);
        TextView send = view(code, R.id.btn_send_code);
        // The countdown starts at 60 s, so advancing the main looper clock by 1 s shows 59, and 59
        // s more brings back the send label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("发送验证码", send.getText().toString());
        // A code prefixed with "x" can never match, so the wrong-code toast must come before the
        // right code is accepted.
        type(code, R.id.et_phone_code, "x" + sms);
        click(code, R.id.btn_regist);
        toast("短信验证码错误");
        type(code, R.id.et_phone_code, sms);
        click(code, R.id.btn_regist);

        SetPasswordActivity set = TestEnv.waitForStart(SetPasswordActivity.class);
        // Blank input counts as no password and mismatched fields are refused; matching ones
        // finish registration and store the first listed site for the new account.
        setPassword(set, " ", " ");
        toast("请输入密码");
        setPassword(set, "Newpass1", "Newpass2");
        toast("两次输入的密码不一致");
        setPassword(set, "Newpass1", "Newpass1");
        TestEnv.waitForStart(WebViewActivity.class);
        assertSite("1001", "ld-east-0001");
        assertEquals(NEW, look().getString("account", null));

        // The login link on the code screen finishes both registration screens, after which NEW
        // logs in with the password it just set.
        click(code, R.id.layout_login);
        assertTrue(code.isFinishing());
        assertTrue(regist.isFinishing());
        login(NEW, "Newpass1");
        TestEnv.waitForStart(WebViewActivity.class);
    }

    @Test
    public void resetPasswordOfOneSiteAccount() throws Exception {
        // An unregistered number is refused on step one; ONE reaches step two with its only site
        // filled in and the site field disabled.
        ForgetPasswordActivity forget = forget("13900000000");
        toast("该手机号未注册");
        type(forget, R.id.phone_et, ONE);
        click(forget, R.id.next_btn);
        TestEnv.waitFor(() -> forget.findViewById(R.id.step_two_layout).getVisibility() == View.VISIBLE);
        TextView site = view(forget, R.id.tv_site);
        assertEquals("东城体育中心", site.getText().toString());
        assertFalse(site.isEnabled());
        // Clicking next before an SMS code is typed gives the enter-code toast, then a wrong code
        // and finally the right one are tried.
        String sms = sendSms(forget, R.id.iv_image_code, R.id.et_image_code, R.id.verification_code_btn, ONE);
        click(forget, R.id.next_btn);
        toast("请输入短信验证码");
        type(forget, R.id.msg_code_et, "x" + sms);
        click(forget, R.id.next_btn);
        toast("短信验证码错误");
        type(forget, R.id.msg_code_et, sms);
        click(forget, R.id.next_btn);
        SetPasswordActivity set = TestEnv.waitForStart(SetPasswordActivity.class);
        setPassword(set, "Newpass1", "Newpass1");
        // After a reset the password screen finishes instead of opening the web shell; from then
        // on the old password fails and the new one works.
        TestEnv.waitFor(set::isFinishing);
        login(ONE, "Passw0rd1");
        toast("用户名或密码错误");
        login(ONE, "Newpass1");
        TestEnv.waitForStart(WebViewActivity.class);
    }

    @Test
    public void resetPasswordPicksOneOfSeveralSites() throws Exception {
        // TWO has two sites, so no site is filled in and asking for the SMS code first requests a
        // site choice.
        ForgetPasswordActivity forget = forget(TWO);
        TestEnv.waitFor(() -> forget.findViewById(R.id.step_two_layout).getVisibility() == View.VISIBLE);
        TestEnv.waitFor(() -> this.<ImageView>view(forget, R.id.iv_image_code).getDrawable() != null);
        type(forget, R.id.et_image_code, TestEnv.captcha(TWO));
        click(forget, R.id.verification_code_btn);
        toast("请选择站点");
        click(forget, R.id.tv_site);
        SiteSelectListActivity select = TestEnv.waitForStart(SiteSelectListActivity.class);
        shadowOf(this.<ListView>view(select, R.id.site_lv)).performItemClick(1);
        assertTrue(select.isFinishing());
        // The picker was built by hand from its start intent, so its result is handed to the reset
        // screen explicitly through receiveResult.
        shadowOf(forget).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("江北运动公园", this.<TextView>view(forget, R.id.tv_site).getText().toString());
        click(forget, R.id.verification_code_btn);
        // The 60 s countdown shows the SMS code was requested once a site was chosen.
        TestEnv.waitFor(() -> "60秒".equals(this.<TextView>view(forget, R.id.verification_code_btn).getText().toString()));
    }

    @Test
    public void logoutFromThePageReachesTheServer() throws Exception {
        login(ONE, "Passw0rd1");
        WebViewActivity web = TestEnv.waitForStart(WebViewActivity.class);
        // Plays the page calling the appLogout bridge handler; the answer's success flag and the
        // server log then show the logout request really reached the server.
        JSONObject answer = new JSONObject(TestEnv.callHandler(view(web, R.id.event_wv), "appLogout", ""));
        assertEquals("1", answer.getString("success"));
        // The two lookaheads let account and unionId appear in any order among the non-space
        // characters after "/logout.json ", and (?s) lets .* span the log's lines.
        assertTrue(TestEnv.stub("GET", "log", null)
                .matches("(?s).*/logout\\.json (?=\\S*account=" + ONE + ")(?=\\S*unionId=ld-east-0001).*"));
    }

    /**
     * Sets both fields on every call, so text from an earlier attempt never carries over.
     */
    private void login(String user, String password) {
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_confirm);
    }

    /**
     * Opens the forgot-password screen from the login screen and submits the phone on its first
     * step; callers wait for the outcome themselves.
     */
    private ForgetPasswordActivity forget(String phone) throws Exception {
        click(login, R.id.tv_forget_passord);
        ForgetPasswordActivity forget = TestEnv.waitForStart(ForgetPasswordActivity.class);
        type(forget, R.id.phone_et, phone);
        click(forget, R.id.next_btn);
        return forget;
    }

    /** Waits for the server's image code (a 85 px wide PNG for 4 digits), enters it, sends the SMS code; returns that code. */
    private String sendSms(Activity a, int image, int imageCode, int send, String phone) throws Exception {
        // The 85 px width tells the server's image apart from any other drawable the view holds
        // before that image arrives.
        TestEnv.waitFor(() -> {
            Drawable png = this.<ImageView>view(a, image).getDrawable();
            return png instanceof BitmapDrawable && ((BitmapDrawable) png).getBitmap().getWidth() == 85;
        });
        type(a, imageCode, TestEnv.captcha(phone));
        click(a, send);
        // The countdown shows the app accepted the image code and requested the SMS, so the server
        // now has a code to return.
        TestEnv.waitFor(() -> "60秒".equals(this.<TextView>view(a, send).getText().toString()));
        return TestEnv.sms(phone);
    }

    private void setPassword(SetPasswordActivity set, String password, String again) {
        type(set, R.id.pwd_et, password);
        type(set, R.id.confirm_pwd_et, again);
        click(set, R.id.confirm_btn);
    }

    private void assertSite(String siteId, String unionId) {
        SharedPreferences look = look();
        assertEquals(siteId, look.getString("siteID", null));
        assertEquals(unionId, look.getString("unionId", null));
        // Only the presence of a token is checked, since its value comes from the server.
        assertFalse(look.getString("appToken", "").isEmpty());
    }

    /**
     * The preferences file the app keeps its login state in, read by every assertion about site,
     * token and account.
     */
    private static SharedPreferences look() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LOOK", Context.MODE_PRIVATE);
    }

    /**
     * The generic return lets callers choose the view type, as in this.<TextView>view(...),
     * without a cast.
     */
    private <T extends View> T view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void toast(String text) throws Exception {
        // Clearing toasts after a match keeps a later check from matching a stale one, so a
        // message expected twice must really be shown twice.
        TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }
}
