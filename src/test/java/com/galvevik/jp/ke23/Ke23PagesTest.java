// Issue 7: the 科目二 and 科目三 pages — the grid's articles by flag, the skill videos, the 夜间 video.
package com.galvevik.jp.ke23;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.Fragment_project2;
import com.galvevik.jp.activity.Fragment_project3;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.activity.MyDetailActivity;
import com.galvevik.jp.activity.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galvevik.jp.TestSupport.follow;
import static com.galvevik.jp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that each 科目二/科目三 page entry opens the expected detail or video screen at the expected
 * address on the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class Ke23PagesTest {

    /**
     * The stub server's base URL. It is stripped from loaded URLs so the expected values read as
     * relative paths.
     */
    private String base;

    @Before
    public void setUp() {
        base = TestSupport.server().baseUrl();
    }

    /** Opens 科目二 (tab button main2_ke2) or 科目三 from the 科目考核 tab, logged in. */
    static <T extends Activity> T openSubject(int button, Class<T> page) {
        // Each call logs in again. Ke23CourseTest also uses this to reach a subject page.
        MainActivity main = TestSupport.logIn(TestSupport.READY, TestSupport.READY_PWD);
        main.findViewById(button).performClick();
        return follow(main, page);
    }

    /** Taps row i of a grid or list and returns what the opened screen shows: its title and address. */
    private String open(Activity page, int listId, int i, Class<? extends Activity> target) {
        AdapterView<?> list = page.findViewById(listId);
        // Clicks child i with position and id both set to i, so row i must be laid out.
        list.performItemClick(list.getChildAt(i), i, i);
        Activity opened = follow(page, target);
        String title = ((TextView) opened.findViewById(R.id.title_name)).getText().toString();
        String url = shadowOf((WebView) opened.findViewById(R.id.webView)).getLastLoadedUrl();
        // Returns the title, a space and the path, as in "安全带 page/Safety-belt.html". The loaded
        // URL must start with base.
        return title + " " + url.substring(base.length());
    }

    @Test
    public void project2GridOpensEachPartAndListOpensTheSkillVideos() {
        Fragment_project2 page = openSubject(R.id.main2_ke2, Fragment_project2.class);
        String[] parts = {"安全带 page/Safety-belt.html", "点火开关 page/dianhuo-switch.html",
                "方向盘 page/fangxiangpan.html", "离合器 page/lihe.html", "加速踏板 page/Accelerator-pedal.html",
                "制动踏板 page/Deceleration-pedal.html", "座椅调节 page/Chair-change.html",
                "后视镜 page/Backview-mirror.html"};
        // The child count is checked first, so the loop covers every row shown and no more.
        assertEquals(parts.length, ((AdapterView<?>) page.findViewById(R.id.gridview)).getChildCount());
        for (int i = 0; i < parts.length; i++) {
            assertEquals(parts[i], open(page, R.id.gridview, i, MyDetailActivity.class));
        }
        String[] videos = {"video/s1.html", "video/s2.html", "video/s3.html", "video/s4.html", "video/s5.html"};
        assertEquals(videos.length, ((AdapterView<?>) page.findViewById(R.id.listview1)).getChildCount());
        for (int i = 0; i < videos.length; i++) {
            // Every skill video opens titled 学习.
            assertEquals("学习 " + videos[i], open(page, R.id.listview1, i, VideoActivity.class));
        }
    }

    @Test
    public void aCourseListAnswerWithoutDataSaysNoCourses() {
        // With noData set for DRIVE_GET_LIST, the course list answer is empty and each subject's
        // menu only toasts.
        TestSupport.server().state().noData.add("DRIVE_GET_LIST");
        openSubject(R.id.main2_ke2, Fragment_project2.class).findViewById(R.id.menu1).performClick();
        waitFor("科目二", () -> "暂未分配课件".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toast makes the second wait need a fresh toast from 科目三, not the first one
        // again.
        ShadowToast.reset();
        openSubject(R.id.main2_ke3, Fragment_project3.class).findViewById(R.id.menu2).performClick();
        waitFor("科目三", () -> "暂未分配课件".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void project3GridListAndNightImageOpenTheirPages() {
        Fragment_project3 page = openSubject(R.id.main2_ke3, Fragment_project3.class);
        String[] parts = {"车距判断 page/km3/car-range.html", "档位操作 page/km3/dangwei.html",
                "灯光 page/km3/light-questions.html", "直行 page/goline-questions.html"};
        assertEquals(parts.length, ((AdapterView<?>) page.findViewById(R.id.gridview)).getChildCount());
        for (int i = 0; i < parts.length; i++) {
            assertEquals(parts[i], open(page, R.id.gridview, i, MyDetailActivity.class));
        }
        String[] rows = {"科三 page/km3/drive-jingwei.html", "科三 page/km3/speed-ganzhi.html",
                "科三 page/km3/blind-gainian.html"};
        assertEquals(rows.length, ((AdapterView<?>) page.findViewById(R.id.list_views)).getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], open(page, R.id.list_views, i, MyDetailActivity.class));
        }
        // The 夜间 image opens s6 in a VideoActivity. Its full URL is compared, including base.
        page.findViewById(R.id.yejian).performClick();
        VideoActivity night = follow(page, VideoActivity.class);
        assertEquals(base + "video/s6.html", shadowOf((WebView) night.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
