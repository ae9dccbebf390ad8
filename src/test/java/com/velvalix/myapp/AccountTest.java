/*
 * Robolectric tests drive the login, registration, SMS and mail code, third-party binding,
 * settings and avatar screens by typing into views, clicking, and waiting for toasts or started
 * activities. Before each test a tee on System.out records the server's log, and it is removed
 * after the test, so sentCode can read back the codes the server issued. Screens are chained by
 * taking the next started intent, checking its target and launching that activity with it.
 * Assertions check toast text, the logged-in User bean and drawable resource ids.
 */
package com.velvalix.myapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalix.myapp.activity.MainActivity;
import com.velvalix.myapp.activity.user.AboutUsActivity;
import com.velvalix.myapp.activity.user.AccountBindActivity;
import com.velvalix.myapp.activity.user.UserSettingActivity;
import com.velvalix.myapp.bean.User;
import com.velvalix.myapp.ui.EmailRegisterActivity;
import com.velvalix.myapp.ui.LoginActivity;
import com.velvalix.myapp.ui.PasswordReceiverActivity;
import com.velvalix.myapp.ui.RegisterActivity;
import com.velvalix.myapp.ui.ShortMsgRegisterActivity;
import com.velvalix.myapp.utils.CodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens against the stand-in server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
    /**
     * Every byte printed during a test, including the server's log lines, builds up here for
     * sentCode to search.
     */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void readServerLog() {
        // The real stream is kept in a field because the tee below writes through to it and
        // restoreOut puts it back.
        stdout = System.out;
        // Autoflush is on, and each byte goes to both the console and serverLog, so output stays
        // visible while it is captured.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                serverLog.write(b);
            }
        }, true));
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /** The code the server "sent" by SMS or mail to that address, as its log shows it. */
    private String sentCode(String to) {
        // The loop keeps the last match, so when one address was sent several codes the newest
        // wins, and null comes back if none was logged. The address is quoted so its dots match
        // literally.
        Matcher m = Pattern.compile("code for " + Pattern.quote(to) + ": (\\d+)").matcher(serverLog.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Opens the activity that the app started next, with the app's intent. */
    private <T extends Activity> T openNext(Class<T> type) {
        // started both waits for the intent and checks its target; the activity is then launched
        // with that exact intent so its extras reach it.
        return launch(type, started(type));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app starts an activity, checks that it is of that type and returns its intent. */
    private static Intent started(Class<?> type) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so once found the intent is kept
        // in next[0] and later polls don't call it again and lose it.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static int iconOf(Activity a, int id) {
        // Compares by the drawable's source resource id rather than by pixels, which is what the
        // binding icon checks rely on.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private LoginActivity loginScreen(String email, String password) {
        LoginActivity a = launch(LoginActivity.class);
        type(a, R.id.et_phone, email);
        type(a, R.id.et_pass, password);
        return a;
    }

    @Test
    public void j2LoginRemembersAccount() {
        LoginActivity a = loginScreen("demo@velvalix.example", "123456");
        // Ticking the remember box before logging in should make a fresh login screen prefill both
        // fields.
        click(a, R.id.etCheckbook);
        click(a, R.id.loginButton);
        started(MainActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("demo@velvalix.example", User.init().getBean().email);
        assertFalse(User.init().getApiKey().isEmpty());

        LoginActivity again = launch(LoginActivity.class);
        assertEquals("demo@velvalix.example", ((EditText) again.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.et_pass)).getText().toString());
    }

    @Test
    public void j2WrongPasswordOrEmptyFieldIsRefused() {
        // An empty password is refused locally with an immediate toast, so no waiting is needed;
        // the wrong password below goes to the server and has to be waited for.
        LoginActivity a = loginScreen("demo@velvalix.example", "");
        click(a, R.id.loginButton);
        assertEquals("账号或密码有错误", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_pass, "654321");
        click(a, R.id.loginButton);
        waitToast("用户登录请求失败");
        assertNull(nextStarted());
        assertFalse(a.isFinishing());
        assertFalse(User.init().isLogin());
    }

    @Test
    public void j3RegisterWithCaptchaThenLogin() {
        click(launch(LoginActivity.class), R.id.toregitser);
        RegisterActivity r = openNext(RegisterActivity.class);
        type(r, R.id.et_phone, "new3@velvalix.example");
        type(r, R.id.et_pass, "pass33");
        type(r, R.id.et_confirm, "pass33");
        // CodeUtils holds the captcha currently in use, so reading it back gives the right answer.
        type(r, R.id.et_cred, CodeUtils.getInstance().getCode());
        click(r, R.id.regist);
        waitToast("注册成功");

        // After registering, the app opens the login screen, where the new account must then work.
        LoginActivity login = openNext(LoginActivity.class);
        type(login, R.id.et_phone, "new3@velvalix.example");
        type(login, R.id.et_pass, "pass33");
        click(login, R.id.loginButton);
        started(MainActivity.class);
        assertEquals("new3@velvalix.example", User.init().getBean().email);
    }

    @Test
    public void j3WrongCaptchaOrMismatchIsRefusedBeforeAnyRequest() {
        RegisterActivity r = launch(RegisterActivity.class);
        type(r, R.id.et_phone, "new3b@velvalix.example");
        type(r, R.id.et_pass, "pass33");
        // The captcha is correct here, so the password mismatch is the only possible cause of the
        // refusal.
        type(r, R.id.et_confirm, "pass34");
        type(r, R.id.et_cred, CodeUtils.getInstance().getCode());
        click(r, R.id.regist);
        assertEquals("再次确认您的密码是否一致", ShadowToast.getTextOfLatestToast());

        type(r, R.id.et_confirm, "pass33");
        // Prefixing the captcha makes it wrong while every other field is valid.
        type(r, R.id.et_cred, "zz" + CodeUtils.getInstance().getCode());
        click(r, R.id.regist);
        // A fixed pause instead of waitFor, because the expected result is that nothing happens; a
        // request let through would show up later as a started activity.
        settle(1500);
        assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void j4PhoneLoginWithIssuedCode() {
        click(launch(LoginActivity.class), R.id.shortmsg_regitser);
        ShortMsgRegisterActivity s = openNext(ShortMsgRegisterActivity.class);
        type(s, R.id.shmsg_et_phone, "13900139004");
        // The image captcha must be right before the server issues an SMS code, which sentCode
        // then reads from the log.
        type(s, R.id.shmsg_et_cred, CodeUtils.getInstance().getCode());
        click(s, R.id.send_phone_msg);
        waitToast("获取短信验证码成功");
        type(s, R.id.short_msg, sentCode("13900139004"));
        click(s, R.id.smr_regist);
        started(MainActivity.class);
        assertEquals("true", User.init().getBean().bindingPhone);
    }

    @Test
    public void j4BadPhoneCaptchaOrSmsCodeIsRefused() {
        ShortMsgRegisterActivity s = launch(ShortMsgRegisterActivity.class);
        // This number fails the phone format check locally, before any captcha or server step.
        type(s, R.id.shmsg_et_phone, "12345678901");
        type(s, R.id.shmsg_et_cred, CodeUtils.getInstance().getCode());
        click(s, R.id.send_phone_msg);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(s, R.id.shmsg_et_phone, "13900139005");
        type(s, R.id.shmsg_et_cred, "zz");
        click(s, R.id.send_phone_msg);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // A null result means no code was logged for that number, so the bad captcha stopped the
        // request.
        assertNull(sentCode("13900139005"));

        type(s, R.id.shmsg_et_cred, CodeUtils.getInstance().getCode());
        click(s, R.id.send_phone_msg);
        waitToast("获取短信验证码成功");
        // Picks a six-digit code that surely differs from the one issued: if the server sent
        // 000000, 111111 is typed, otherwise 000000.
        type(s, R.id.short_msg, "000000".equals(sentCode("13900139005")) ? "111111" : "000000");
        click(s, R.id.smr_regist);
        waitToast("短信验证码错误");
        assertNull(nextStarted());
        assertFalse(User.init().isLogin());
    }

    /** Taps the WeChat icon of the login screen with an identity that no account has. */
    private AlertDialog unboundWechat() {
        // The WeChat identity used here has no bound account, so the app shows a toast and a
        // dialog offering to bind it.
        click(launch(LoginActivity.class), R.id.ivWechatLogin);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该微信 尚未绑定账号，请先账号绑定", ShadowToast.getTextOfLatestToast());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void j5BindEmailToThirdPartyIdentity() {
        // The positive button leads to binding by email, which needs a mailed code before the bind
        // button works.
        unboundWechat().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EmailRegisterActivity e = openNext(EmailRegisterActivity.class);
        type(e, R.id.et_email, "wx5@velvalix.example");
        type(e, R.id.et_pass, "pass55");
        click(e, R.id.send_email_msg);
        waitToast("获取邮箱验证码成功");
        type(e, R.id.email_msg, sentCode("wx5@velvalix.example"));
        click(e, R.id.binging_btn);
        started(MainActivity.class);

        // Logging in again with the new mail and password shows that the binding created a usable
        // account carrying the WeChat flag and name.
        login("wx5@velvalix.example", "pass55");
        assertEquals("true", User.init().getBean().bindingWeiXin);
        assertEquals("WEIXIN", User.init().getBean().name);
    }

    @Test
    public void j6ForgottenPasswordMail() {
        click(launch(LoginActivity.class), R.id.remberPassword);
        PasswordReceiverActivity p = openNext(PasswordReceiverActivity.class);
        type(p, R.id.et_phone, "demo@velvalix.example");
        click(p, R.id.findButton);
        waitToast("请去邮箱查证验证码");
        assertTrue(sentCode("demo@velvalix.example") != null);

        // An unregistered address gets its own toast instead of a mailed code.
        type(p, R.id.et_phone, "nobody@velvalix.example");
        click(p, R.id.findButton);
        waitToast("该邮箱未注册");
    }

    @Test
    public void j7UnboundThirdPartyReachesBindDialogAndSkipLogsIn() {
        // The neutral button skips binding but still logs in, as the WeChat flag on the bean
        // shows.
        unboundWechat().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        started(MainActivity.class);
        assertEquals("true", User.init().getBean().bindingWeiXin);
        assertEquals("WEIXIN", User.init().getBean().name);
    }

    @Test
    public void j8BindingIconsFollowFlags() {
        loginDemo();
        AccountBindActivity a = launch(AccountBindActivity.class);
        // The icons change only after the account data arrives, so this waits; the demo account
        // starts with email bound and QQ unbound.
        waitFor(() -> iconOf(a, R.id.ivBindEmail) == R.drawable.ic_binding_selected);
        assertEquals(R.drawable.ic_binding_default, iconOf(a, R.id.ivBindQQ));

        click(a, R.id.llBindQQ);
        waitToast("绑定成功");
        waitFor(() -> iconOf(a, R.id.ivBindQQ) == R.drawable.ic_binding_selected);
        // Binding QQ must leave the WeChat icon unchanged.
        assertEquals(R.drawable.ic_binding_default, iconOf(a, R.id.ivBindWechat));
    }

    @Test
    public void j9ChangeNicknameAboutAndLogOut() {
        loginDemo();
        UserSettingActivity s = launch(UserSettingActivity.class);
        assertEquals(User.init().getBean().name, ((EditText) s.findViewById(R.id.etNickName)).getText().toString());
        type(s, R.id.etNickName, "新昵称");
        click(s, R.id.title_right_tv);
        waitToast("保存成功");
        waitFor(() -> "新昵称".equals(User.init().getBean().name));

        click(s, R.id.llAboutUs);
        assertEquals("V2.0.0", ((TextView) openNext(AboutUsActivity.class).findViewById(R.id.version)).getText().toString());

        // Exiting clears the login; logging in again then shows that the nickname was stored on
        // the server, not only in the local bean.
        click(s, R.id.tvExitAccount);
        started(LoginActivity.class);
        assertFalse(User.init().isLogin());
        login("demo@velvalix.example", "123456");
        assertEquals("新昵称", User.init().getBean().name);
    }

    /** Whether the image view shows a picture whose centre is mostly green. */
    private static boolean showsGreen(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        // Samples only the centre pixel, and the thresholds accept a strongly green colour such as
        // Color.GREEN.
        int c = ((BitmapDrawable) d).getBitmap().getPixel(d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
        return Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60;
    }

    /** The avatar as a user changes it: picked, cropped, uploaded, stored on the server and shown. */
    @Test
    public void j9AvatarIsPickedCroppedUploadedAndShown() throws Exception {
        loginDemo();
        UserSettingActivity s = launch(UserSettingActivity.class);
        click(s, R.id.llIcon);
        // A solid green photo lets showsGreen recognise the avatar later, however it is scaled or
        // cropped.
        pickAndCrop(s, photo(Color.GREEN));
        // getPathFile becomes non-empty once the cropped image has been written to a file.
        waitFor(() -> !s.getPathFile().isEmpty());
        click(s, R.id.title_right_tv);
        waitFor(() -> User.init().getBean().face.startsWith("https://media.example/files/u"));
        // The bytes served at the stored URL must equal the cropped file exactly, so the upload
        // delivered that file unchanged.
        assertArrayEquals(Files.readAllBytes(new File(s.getPathFile()).toPath()), served(User.init().getBean().face));

        UserSettingActivity again = launch(UserSettingActivity.class);
        // A fresh settings screen must load the avatar from the stored URL and show it green.
        waitFor(() -> showsGreen(again.findViewById(R.id.ivIcon)));
    }
}
