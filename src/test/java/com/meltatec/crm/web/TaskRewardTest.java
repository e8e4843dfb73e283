package com.meltatec.crm.web;

import static com.meltatec.crm.web.WebTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.meltatec.crm.R;
import com.meltatec.crm.TestBackend;
import com.meltatec.crm.activity.WebViewActivity;
import com.meltatec.crm.jswebview.NativeApis;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.network.NetworkConfig;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The browse task: the page counts down in the title bar, then the backend records the task and grants the award. */
@RunWith(RobolectricTestRunner.class)
public class TaskRewardTest {

    private WebViewActivity previous;

    @Before
    public void setUp() {
        TestBackend.restart();
        WebTests.loginMember();
    }

    @After
    public void tearDown() {
        WebTests.cleanUp();
    }

    private static String text(WebViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The previous page opens the task page; its title starts the page's 6 s countdown. */
    private WebViewActivity browseTask() throws Exception {
        previous = Robolectric.buildActivity(WebViewActivity.class, page(WebViewActivity.class, NetworkConfig.homeUrl)).setup().get();
        Thread.sleep(1100); // consultation is taken once a second
        ((NativeApis) web(previous).getJavascriptInterface("NativeApis")).postMessage("{\"func\":\"consultation\",\"callback\":\"taskDone\","
                + "\"params\":{\"url\":\"" + NetworkConfig.homeUrl + "?task=TASK001\",\"title\":\"浏览任务\",\"countTitle\":\"CRM\","
                + "\"countTime\":6,\"completeValue\":10,\"businessId\":\"TASK001\",\"assessmentIndexCode\":\"DAILY_VISIT\"}}");
        waitFor(() -> shadowOf(previous).peekNextStartedActivity() != null);
        WebViewActivity task = Robolectric.buildActivity(WebViewActivity.class, shadowOf(previous).getNextStartedActivity()).setup().get();
        web(task).getWebChromeClient().onReceivedTitle(system(task.findViewById(R.id.webView)), "CRM");
        assertEquals("奖励+10分", text(task, R.id.count_point));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("··再浏览2秒··", text(task, R.id.count_title));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, task.findViewById(R.id.count_view).getVisibility());
        return task;
    }

    @Test
    public void countdownThenTheTaskIsRecordedAndTheAwardShown() throws Exception {
        WebViewActivity task = browseTask();
        waitFor(() -> "taskDone('TASK001')".equals(web(previous).getLastEvaluatedJavascript()));
        assertEquals("B+10", text(task, R.id.point_title));
        assertEquals(View.VISIBLE, task.findViewById(R.id.point_view).getVisibility());
    }

    @Test
    public void aRefusedAwardIsAskedForOnceMoreAfterTwoSeconds() throws Exception {
        // received before: refused (6010), asked once more with the token (without: 401, no toast)
        NetworkConfig.loginType = 1;
        String body = "{\"businessId\":\"TASK001\",\"orgId\":\"ORG001\",\"memberId\":\"M0001\",\"userId\":\"10001\",\"systemTaskId\":\"TASK001\"}";
        for (String path : new String[]{"systemtasklog/charge", "systemtask/receiveAward"}) {
            assertEquals(200, NetworkConfig.getInstance().apiService.submitToUrl("zh_CN", NetworkConfig.apiUrl + "/taskmanagement/api/" + path,
                    RequestBody.create(body, MediaType.get("application/json"))).blockingFirst().code);
        }
        NetworkConfig.loginType = 0;
        WebViewActivity task = browseTask();
        waitFor(() -> NetworkConfig.loginType == 0 && task.findViewById(R.id.uploadProgressBar).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> "请前往系统任务领取任务奖励".equals(ShadowToast.getTextOfLatestToast()));
    }
}
