/*
 * Drives SDK init against the local test server and checks that init data carrying a notice makes
 * init start BTNoticeActivity, which shows the page's title and content and opens its jump link.
 * It also checks that a page with empty content makes the activity finish at once.
 */
package com.quanonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanonor.sdk.BTTestRunner;
import com.quanonor.sdk.R;
import com.quanonor.sdk.TestEnv;
import com.quanonor.sdk.agent.BTSDKApplicationAgent;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.PageDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BTServer;

@RunWith(BTTestRunner.class)
public class BTNoticeActivityTest {

    private BTServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, plus reset model singletons, keeps the init data of one test
        // out of the next.
        server = TestEnv.startServer();
        TestEnv.resetSingletons(BTSDKApi.class, BTSDKModel.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Init data with a notice opens the page with its title, content and link; empty content closes it. */
    @Test
    public void initOpensNoticeAndEmptyContentClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        Activity game = TestEnv.startGame();
        BTSDKApplicationAgent.init(app);
        assertEquals("true:init ok", TestEnv.initSdk(game));

        // Init itself launches the notice, so the test takes the started intent from the game
        // activity and replays it to build the real activity with the same extras.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BTNoticeActivity.class.getName(), started.getComponent().getClassName());
        BTNoticeActivity notice = Robolectric.buildActivity(BTNoticeActivity.class, started).setup().get();
        PageDataBean page = BTSDKModel.getInstance().getInitDataBean().getPage_data();
        assertEquals(page.getTitle(), ((TextView) notice.findViewById(R.id.sdkTvTitleBrowser)).getText().toString());
        assertEquals(page.getContent(), ((TextView) notice.findViewById(R.id.sdkTextNotice)).getText().toString());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.btnSdkLink).getVisibility());
        notice.findViewById(R.id.btnSdkLink).performClick();
        assertEquals(page.getJump_url(), shadowOf(notice).getNextStartedActivity().getDataString());

        // Blanking content on the page bean the model returned, then building the activity with no
        // intent, shows that the empty-content case closes the page during setup.
        page.content = "";
        assertTrue(Robolectric.buildActivity(BTNoticeActivity.class).setup().get().isFinishing());
    }
}
