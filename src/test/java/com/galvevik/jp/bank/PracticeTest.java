// Job 5: question-bank practice on the 科目一 and 科目四 hubs (顺序, 随机, 错题本, 收藏本).
package com.galvevik.jp.bank;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.Fragment_project1;
import com.galvevik.jp.activity.Fragment_project5;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.exam.Question;
import com.galvevik.jp.exam.QuestionActivity;
import com.galvevik.jp.exam.Result;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galvevik.jp.TestSupport.waitFor;
import static com.galvevik.jp.bank.Screens.book;
import static com.galvevik.jp.bank.Screens.click;
import static com.galvevik.jp.bank.Screens.colour;
import static com.galvevik.jp.bank.Screens.hub;
import static com.galvevik.jp.bank.Screens.page;
import static com.galvevik.jp.bank.Screens.pager;
import static com.galvevik.jp.bank.Screens.practise;
import static com.galvevik.jp.bank.Screens.subjectsTab;
import static com.galvevik.jp.bank.Screens.text;
import static com.galvevik.jp.bank.Screens.updateOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Resolved once from resources, so the colour checks compare against the exact ints the pages
     * set.
     */
    private final int green = context.getResources().getColor(R.color.rightColor);
    private final int red = context.getResources().getColor(R.color.red);

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** The loaded questions: all six that data.db holds for the subject and car type 1 (小车), q_id first to first + 5. */
    private static void assertLoaded(int first) {
        // The sets ignore order, so random practice passes too; the size check catches repeats
        // that a set would hide. For first 19 the expected ids are "19" to "24".
        Set<String> ids = new TreeSet<>();
        for (Result r : Question.result) {
            ids.add(r.getQ_id());
        }
        Set<String> expected = new TreeSet<>();
        for (int i = first; i < first + 6; i++) {
            expected.add(String.valueOf(i));
        }
        assertEquals(expected, ids);
        assertEquals(6, Question.result.size());
    }

    @Test
    public void subjectOneSequentialPracticeJudgesAnswersAndKeepsTheWrongOnes() {
        MainActivity main = subjectsTab();
        Fragment_project1 hub = hub(main, R.id.main2_ke1, Fragment_project1.class);
        // Closing the offer keeps the shipped bank, whose part 1 questions have q_id 1 to 6.
        updateOffer().findViewById(R.id.close).performClick();

        QuestionActivity practice = practise(hub, R.id.shunxu, QuestionActivity.class);
        assertLoaded(1);
        // A page title is its position, 、, the question text and its kind in brackets.
        assertEquals("1、驾驶机动车在道路上行驶，应当随身携带机动车驾驶证。[判断题]", text(page(practice), R.id.que_title));

        // A right single choice (answer A): marked green, the answer shown, on to the next question.
        pager(practice).setCurrentItem(2);
        View single = page(practice);
        assertEquals("3、饮酒后驾驶机动车的，会受到什么处罚？[单选题]", text(single, R.id.que_title));
        // A right pick moves the pager from 2 to 3 on its own.
        click(single, R.id.btn_a);
        assertEquals(green, colour(single, R.id.btn_a));
        assertEquals("标准答案：A", text(single, R.id.detail));
        assertEquals(3, pager(practice).getCurrentItem());
        assertEquals("对 1", text(practice.getWindow().getDecorView(), R.id.question_right));

        // A wrong one (answer B): the pick red, the right option green, and the page stays.
        View wrong = page(practice);
        // A wrong pick leaves the pager in place and fills detail with the answer letter and its
        // explanation.
        click(wrong, R.id.btn_a);
        assertEquals(red, colour(wrong, R.id.btn_a));
        assertEquals(green, colour(wrong, R.id.btn_b));
        assertEquals("标准答案：B：后车应当与前车保持足以采取紧急制动措施的安全距离。", text(wrong, R.id.detail));
        assertEquals(3, pager(practice).getCurrentItem());
        assertEquals("错 1", text(practice.getWindow().getDecorView(), R.id.question_error));
        // A second of looper time lets delayed UI work run before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.screenshot(practice, "bank_practice_wrong");

        // Multi choice (answer ABD): judged only on 确定.
        pager(practice).setCurrentItem(4);
        View multi = page(practice);
        // 确定 stays hidden until an option is ticked.
        assertEquals(View.GONE, multi.findViewById(R.id.bok).getVisibility());
        click(multi, R.id.cb_a, R.id.cb_b);
        assertEquals(View.VISIBLE, multi.findViewById(R.id.bok).getVisibility());
        click(multi, R.id.cb_d);
        // Further ticks neither judge the question nor move the pager.
        assertEquals(4, pager(practice).getCurrentItem());
        assertEquals(View.GONE, multi.findViewById(R.id.detail).getVisibility());
        // 确定 judges the ticked A, B and D, colours them and moves on from 4 to 5, raising the
        // right count to 2.
        click(multi, R.id.bok);
        assertEquals(green, colour(multi, R.id.cb_d));
        assertEquals(5, pager(practice).getCurrentItem());
        assertEquals("对 2", text(practice.getWindow().getDecorView(), R.id.question_right));
        practice.finish();

        // The wrong book holds the question answered wrongly.
        book(hub, R.id.error, QuestionActivity.class);
        assertEquals(1, Question.result.size());
        // Only the question answered wrongly, the one at index 3, went into the wrong book.
        assertEquals("同车道行驶的机动车，后车应当与前车保持多大的距离？", Question.result.get(0).getQuestion());

        // 科目四's wrong book holds none of them: it says so and takes its loading dialog down.
        final Fragment_project5 four = hub(main, R.id.main2_ke4, Fragment_project5.class);
        four.findViewById(R.id.error).performClick();
        // The empty-book answer comes back later, so the test polls for the toast before checking
        // the dialog and that nothing was started.
        waitFor("the answer", () -> "还没有做错题".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(four).peekNextStartedActivity());
    }

    @Test
    public void subjectOneRandomPracticeAndFavourites() {
        Fragment_project1 hub = hub(subjectsTab(), R.id.main2_ke1, Fragment_project1.class);
        updateOffer().findViewById(R.id.close).performClick();
        hub.findViewById(R.id.error).performClick();
        // With nothing answered yet, both books answer with a toast and open nothing.
        assertEquals("还没有做错题", ShadowToast.getTextOfLatestToast());
        hub.findViewById(R.id.collect).performClick();
        assertEquals("还没有收藏题", ShadowToast.getTextOfLatestToast());

        QuestionActivity practice = practise(hub, R.id.radom, QuestionActivity.class);
        // Random order still loads the same six q_ids as sequential practice.
        assertLoaded(1);
        String kept = Question.result.get(0).getQuestion();
        // Favourites the page on show; the label turning to 已收藏 confirms it.
        practice.findViewById(R.id.question_collect).performClick();
        assertEquals("已收藏", text(practice.getWindow().getDecorView(), R.id.question_collect));
        // 背题: the page shows its answer and takes none.
        practice.findViewById(R.id.question_show).performClick();
        View shown = page(practice);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.detail).getVisibility());
        assertTrue(text(shown, R.id.detail).startsWith("标准答案："));
        practice.finish();

        // The favourites book holds only the one question kept above.
        book(hub, R.id.collect, QuestionActivity.class);
        assertEquals(1, Question.result.size());
        assertEquals(kept, Question.result.get(0).getQuestion());
    }

    @Test
    public void subjectFourHubPractisesItsOwnQuestions() {
        Fragment_project5 hub = hub(subjectsTab(), R.id.main2_ke4, Fragment_project5.class);
        QuestionActivity practice = practise(hub, R.id.shunxu, QuestionActivity.class);
        // Part 4 of the shipped bank holds q_id 19 to 24 for car type 1.
        assertLoaded(19);
        pager(practice).setCurrentItem(1);
        View wrong = page(practice);
        assertEquals("2、遇到校车停车上下学生时，可以从校车旁快速超越。[判断题]", text(wrong, R.id.que_title));
        // A is wrong for this 判断题, so B, the right option, is coloured green.
        click(wrong, R.id.btn_a);
        assertEquals(green, colour(wrong, R.id.btn_b));
        practice.finish();

        practise(hub, R.id.radom, QuestionActivity.class);
        assertLoaded(19);

        // The part 4 wrong book holds the one wrong answer, while its favourites, never used, stay
        // empty.
        book(hub, R.id.error, QuestionActivity.class);
        assertEquals(1, Question.result.size());
        assertEquals("遇到校车停车上下学生时，可以从校车旁快速超越。", Question.result.get(0).getQuestion());
        hub.findViewById(R.id.collect).performClick();
        assertEquals("还没有收藏题", ShadowToast.getTextOfLatestToast());
    }
}
