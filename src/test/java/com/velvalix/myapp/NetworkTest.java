/*
 * Tests for the HTTP layer as the screens use it: RequestPost is given a URL, parameters and a
 * callback, and the request goes to the test server named by the app.server property. Each
 * callback stores its result in got, with success in slot 0 and failure in slot 1, and the test
 * waits for the slot it expects. The last test points app.server at an unreachable port and puts
 * it back afterwards.
 */
package com.velvalix.myapp;

import com.obtemex.utils.AppUtil;
import com.obtemex.utils.net.bean.BaseBean;
import com.velvalix.myapp.bean.BannerBean;
import com.velvalix.myapp.bean.LoginBean;
import com.velvalix.myapp.network.BeanCallback;
import com.velvalix.myapp.network.ListCallback;
import com.velvalix.myapp.network.RequestPost;
import com.velvalix.myapp.network.StrCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The HTTP layer as the screens use it: RequestPost with the app's callbacks, through app.server. */
public class NetworkTest extends AppTest {
    /**
     * JUnit makes a new test instance for each test, so both slots start null in every test.
     */
    private final Object[] got = new Object[2];

    private BeanCallback<LoginBean> userCallback() {
        return new BeanCallback<LoginBean>() {
            @Override
            public void success(LoginBean bean) {
                got[0] = bean;
            }

            @Override
            public void failed(BaseBean bean) {
                got[1] = bean;
            }
        };
    }

    @Test
    public void beanCallbackGetsTheBeanOrTheServersMessage() {
        // The password is sent as its MD5 hash.
        RequestPost.init().url("https://edu.example/api/doLogin.json")
                .param("email", "demo@velvalix.example").param("password", AppUtil.MD5("123456"))
                .callBack(userCallback());
        waitFor(() -> got[0] != null);
        assertEquals("demo@velvalix.example", ((LoginBean) got[0]).email);

        // Cleared so the next wait ends only on this second reply, which must arrive as a failure.
        got[0] = null;
        RequestPost.init().url("https://edu.example/api/doLogin.json")
                .param("email", "demo@velvalix.example").param("password", AppUtil.MD5("wrong"))
                .callBack(userCallback());
        waitFor(() -> got[1] != null);
        // The failure bean carries the server's success flag as the string "false", together with
        // its message.
        assertEquals("false", ((BaseBean) got[1]).success);
        assertEquals("密码错误", ((BaseBean) got[1]).message);
    }

    @Test
    public void listAndStringCallbacks() {
        RequestPost.init().url("https://course-portal.example/api/Edu/bannerDetail.json")
                .callBack(new ListCallback<BannerBean>() {
                    @Override
                    public void success(List<BannerBean> list) {
                        got[0] = list;
                    }
                });
        waitFor(() -> got[0] != null);
        // The list callback delivers an ArrayList of parsed BannerBean items.
        assertTrue(got[0] instanceof ArrayList);
        assertTrue(((List<?>) got[0]).get(0) instanceof BannerBean);

        RequestPost.init().url("https://forum.example/api/ForumTopic/getReply.json")
                .param("forumTopicId", "1").param("start", "0")
                .callBack(new StrCallback() {
                    @Override
                    public void success(String text) {
                        got[1] = text;
                    }
                });
        waitFor(() -> got[1] != null);
        // The string callback delivers the raw body, which contains the entityList key.
        assertTrue(((String) got[1]).contains("entityList"));
    }

    @Test
    public void theLoggedInUsersTokenIsSent() {
        // Without a login, this request ends in failed.
        RequestPost.init().url("https://api.example/api/UserInfo/getUserStdLogAndBounsNew.json").callBack(userCallback());
        waitFor(() -> got[1] != null);

        loginDemo();
        RequestPost.init().url("https://api.example/api/UserInfo/getUserStdLogAndBounsNew.json").callBack(userCallback());
        // After loginDemo the same request succeeds and returns the demo user, so the login token
        // must be sent with it.
        waitFor(() -> got[0] != null);
        assertEquals("demo@velvalix.example", ((LoginBean) got[0]).email);
    }

    @Test
    public void anUnreachableServerEndsInFailed() {
        // Port 1 on the loopback address cannot be reached by the request, so it must end in
        // failed with a message.
        System.setProperty("app.server", "http://127.0.0.1:1");
        try {
            RequestPost.init().url("https://edu.example/api/doLogin.json").callBack(userCallback());
            waitFor(() -> got[1] != null);
            assertNotNull(((BaseBean) got[1]).message);
        } finally {
            // Restored in finally, so later tests reach the test server even when an assertion
            // here fails.
            System.setProperty("app.server", "http://127.0.0.1:" + server.port());
        }
    }
}
