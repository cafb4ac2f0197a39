/*
 * Edits the profile through the edit screen's sub-screens and checks each value on the edit
 * screen, on the server and on the own home page. It then walks the level screen and settings:
 * push toggle, cache clearing, feedback, about, password change and logout. The shadow only
 * records a started activity, so forResult clicks, takes the intent started for a result and
 * starts that screen. back waits until the sub-screen finishes and hands its result code and data
 * to the opener together with that same intent. Nested screens must be handed back innermost
 * first.
 */
package com.selbemex;

import static com.selbemex.GuideBaseTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.view.ActivityCrafterSetting;
import com.selbemex.view.ActivityEditUserInfo;
import com.selbemex.view.ActivityPersonal;
import com.selbemex.view.mainmodule.FragmentsController;
import com.wowsai.crafter4Android.qz.R;

/** Editing the profile; the level screen; settings down to logging out. */
public class UserProfileTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the sub-screen a click starts for a result; returns it and its intent. */
    static Object[] forResult(Activity from, int id) throws Exception {
        // Returns the started screen and the intent that opened it, because back needs the intent
        // for receiveResult.
        from.findViewById(id).performClick();
        Intent in = shadowOf(from).getNextStartedActivityForResult().intent;
        return new Object[]{start(in), in};
    }

    /** Hands the finished sub-screen's result back to the screen that opened it. */
    static void back(Activity from, Object[] sub) throws Exception {
        // The result code and data are read from the sub-screen's shadow after it has finished
        // itself.
        final Activity a = (Activity) sub[0];
        waitFor(a::isFinishing);
        shadowOf(from).receiveResult((Intent) sub[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    @Test
    public void editsFaceNicknameSignatureGenderAndRegion() throws Exception {
        String nick = uniq("pe");
        String[] ck = register(nick);
        login(nick, "123456");
        final ActivityPersonal me = Robolectric.buildActivity(ActivityPersonal.class).setup().get();
        // The page loads the user in the background, so the name is waited for before it is
        // clicked to open the edit screen.
        waitFor(() -> nick.equals(text(me, R.id.tv_personalhome_name)));
        me.findViewById(R.id.tv_personalhome_name).performClick();
        ActivityEditUserInfo edit = start(shadowOf(me).getNextStartedActivity());
        assertEquals(nick + "@test.example", text(edit, R.id.tv_userinfo_account));

        // a nickname left empty is refused before anything is sent
        Object[] name = forResult(edit, R.id.rl_userinfo_nickname);
        Activity nameScreen = (Activity) name[0];
        // The nickname screen opens with the current nickname. A nickname of only spaces is
        // refused with a toast at once, and the screen stays open.
        assertEquals(nick, ((EditText) nameScreen.findViewById(R.id.cet_user_nickname)).getText().toString());
        ((EditText) nameScreen.findViewById(R.id.cet_user_nickname)).setText("  ");
        nameScreen.findViewById(R.id.tv_save).performClick();
        assertEquals("昵称不能为空。", ShadowToast.getTextOfLatestToast());
        assertFalse(nameScreen.isFinishing());
        String renamed = uniq("pn");
        ((EditText) nameScreen.findViewById(R.id.cet_user_nickname)).setText(renamed);
        nameScreen.findViewById(R.id.tv_save).performClick();
        back(edit, name);
        assertEquals(renamed, text(edit, R.id.tv_userinfo_nickname));

        // Signature and gender follow the same round trip, and each new value must be on the edit
        // screen after back.
        Object[] sign = forResult(edit, R.id.rl_userinfo_signature);
        ((EditText) ((Activity) sign[0]).findViewById(R.id.et_user_signature)).setText("爱做布艺");
        ((Activity) sign[0]).findViewById(R.id.tv_save).performClick();
        back(edit, sign);
        assertEquals("爱做布艺", text(edit, R.id.tv_userinfo_personalized_signature));

        Object[] gender = forResult(edit, R.id.rl_userinfo_gender);
        ((Activity) gender[0]).findViewById(R.id.rb_setting_gender_female).performClick();
        back(edit, gender);
        assertEquals(edit.getString(R.string.gender_female), text(edit, R.id.tv_userinfo_gender));

        // region: the country, then a province and a city in it
        Object[] country = forResult(edit, R.id.rl_userinfo_area);
        // The region takes three levels: one country, whose click opens a province screen started
        // for a result from the country screen. Position 3 of the four provinces is picked, then
        // position 0 of the same list, now holding that province's cities.
        final ListView countries = (ListView) ((Activity) country[0]).findViewById(R.id.lv_setting_region);
        waitFor(() -> countries.getAdapter().getCount() == 1);
        countries.performItemClick(null, 0, 0);
        Object[] province = new Object[2];
        province[1] = shadowOf((Activity) country[0]).getNextStartedActivityForResult().intent;
        province[0] = start((Intent) province[1]);
        final ListView provinces = (ListView) ((Activity) province[0]).findViewById(R.id.lv_setting_region);
        waitFor(() -> provinces.getAdapter().getCount() == 4);
        provinces.performItemClick(null, 3, 0); // 浙江
        provinces.performItemClick(null, 0, 0); // 杭州
        // The province result goes to the country screen first so that it can finish, and only
        // then does the country result reach the edit screen.
        back((Activity) country[0], province);
        back(edit, country);
        waitFor(() -> "浙江 杭州".equals(text(edit, R.id.tv_userinfo_area)));

        // a face photo from the album: the picture behind the user's face address changes
        String face = GloableParams.userSimpleInfo.getFace_pic();
        assertNull(HttpClientAdapter.getInstanceClient().sendRequestByGet(face));
        edit.findViewById(R.id.rl_userinfo_header).performClick();
        CreateGuideWizardTest.popup().getContentView().findViewById(R.id.bt_cguide_gallery).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A 320×320 JPEG is written to the picker's output path before RESULT_OK is returned with
        // null data.
        Files.copy(Paths.get(CreateGuideWizardTest.jpeg("face", 320, 320)),
                Paths.get(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, null);
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // All five edits are read back from the server in one profile call. The female choice is
        // stored as gender "0".
        JSONObject saved = api(ck, "Mobq_member", "myinfo");
        assertEquals(renamed, saved.getString("username"));
        assertEquals("爱做布艺", saved.getString("des"));
        assertEquals("0", saved.getString("gender"));
        assertEquals("浙江 杭州", saved.getString("region_name"));
        assertEquals(face, saved.getString("face_pic"));
        assertNotNull(HttpClientAdapter.getInstanceClient().sendRequestByGet(face));
        // the own page shows it back
        waitFor(() -> renamed.equals(text(me, R.id.tv_personalhome_name)));
        assertEquals("爱做布艺", text(me, R.id.tv_personal_signature));
        assertEquals("浙江 杭州", text(me, R.id.tv_personalhome_region));
    }

    @Test
    public void levelAndSettingsDownToLogout() throws Exception {
        String nick = uniq("st");
        String[] ck = register(nick);
        newGuide(ck, nick + "的教程", "", "第一步");
        login(nick, "123456");
        // The main screen is built before settings so its menu label can be checked after logout.
        FragmentsController main = Robolectric.buildActivity(FragmentsController.class).setup().get();
        final ActivityCrafterSetting setting = Robolectric.buildActivity(ActivityCrafterSetting.class).setup().get();
        assertEquals(nick, text(setting, R.id.tv_setting_username));

        setting.findViewById(R.id.ll_mine_level).performClick();
        final Activity level = start(shadowOf(setting).getNextStartedActivity());
        // The level screen fills its score text in the background, hence the wait.
        waitFor(() -> "您当前的成长值是20，升级还需30".equals(text(level, R.id.tv_score)));
        assertEquals(nick, text(level, R.id.tv_user_name));

        // Push starts checked. After the click, the stored flag is false, and the default true in
        // getBoolean makes a missing key fail the check.
        ToggleButton push = (ToggleButton) setting.findViewById(R.id.tb_pushControl);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(setting.getSharedPreferences("moblie", 0).getBoolean("crafter_push", true));
        setting.findViewById(R.id.bt_crafter_clear_pic_cache).performClick();
        waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        setting.findViewById(R.id.bt_crafter_feedback).performClick();
        // The feedback toast is asserted at once, so the click fails without waiting on a request.
        assertEquals("反馈服务暂时无法连接", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.bt_crafter_about_me).performClick();
        Activity readMe = start(shadowOf(setting).getNextStartedActivity());
        assertTrue(text(readMe, R.id.tv_readme_version).startsWith("V "));

        // the password: a wrong current one is refused with the server's message, then changed
        setting.findViewById(R.id.bt_modify_password).performClick();
        // A confirmation that differs from the new password is refused at once. A wrong old
        // password is refused only after a round trip, hence the waitFor. With the right old
        // password the screen finishes, and a login with the new one succeeds on the server.
        final Activity pass = start(shadowOf(setting).getNextStartedActivity());
        ((EditText) pass.findViewById(R.id.et_password_old)).setText("000000");
        ((EditText) pass.findViewById(R.id.et_password_new)).setText("abcdef");
        ((EditText) pass.findViewById(R.id.et_password_confirm)).setText("abcdeg");
        pass.findViewById(R.id.bt_password_submit).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) pass.findViewById(R.id.et_password_confirm)).setText("abcdef");
        pass.findViewById(R.id.bt_password_submit).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) pass.findViewById(R.id.et_password_old)).setText("123456");
        pass.findViewById(R.id.bt_password_submit).performClick();
        waitFor(pass::isFinishing);
        assertTrue(api(new String[1], "Mobq_member", "login", "email", nick, "password", "abcdef").getBooleanValue("status"));

        // logging out: this screen, the menu and the next screens see nobody
        setting.findViewById(R.id.setting_btn_logout).performClick();
        // After logout, settings, the global state and the menu all show nobody, and the menu
        // entry opens the login screen again.
        waitFor(() -> "未登录".equals(text(setting, R.id.tv_setting_username)));
        assertFalse(GloableParams.isOnLine());
        waitFor(() -> "登录/注册".equals(text(main, R.id.tv_menu_username)));
        main.findViewById(R.id.rl_menu_user).performClick();
        UserLoginTest.loginScreen(main);
        // After a restart the user stays logged out, and a fresh settings screen sends its user
        // row to the login screen.
        FragmentsController again = UserLoginTest.restart();
        assertFalse(GloableParams.isOnLine());
        assertEquals("登录/注册", text(again, R.id.tv_menu_username));
        ActivityCrafterSetting next = Robolectric.buildActivity(ActivityCrafterSetting.class).setup().get();
        assertEquals("未登录", text(next, R.id.tv_setting_username));
        next.findViewById(R.id.rl_setting_userinfo).performClick();
        UserLoginTest.loginScreen(next);
    }
}
