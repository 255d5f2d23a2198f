// Job 7: the question-bank update that 科目一 offers, and how the import reads answers.
package com.galvevik.jp.bank;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.galvevik.jp.R;
import com.galvevik.jp.TestSupport;
import com.galvevik.jp.activity.Fragment_project1;
import com.galvevik.jp.activity.Fragment_project5;
import com.galvevik.jp.activity.MainActivity;
import com.galvevik.jp.dialog.UpdateDbDialog;
import com.galvevik.jp.exam.Question;
import com.galvevik.jp.exam.QuestionActivity;
import com.galvevik.jp.exam.QuestionFragment;
import com.galvevik.jp.exam.Result;
import com.galvevik.jp.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.State;

import static com.galvevik.jp.TestSupport.waitFor;
import static com.galvevik.jp.bank.Screens.hub;
import static com.galvevik.jp.bank.Screens.page;
import static com.galvevik.jp.bank.Screens.pager;
import static com.galvevik.jp.bank.Screens.practise;
import static com.galvevik.jp.bank.Screens.subjectsTab;
import static com.galvevik.jp.bank.Screens.text;
import static com.galvevik.jp.bank.Screens.updateOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BankUpdateTest {

    /**
     * The application context, used to read the preferences and to open the app's data.db directly
     * in count.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stub-server state for the current test; tests change an account's behaviour through it, as
     * with bankRefused.
     */
    private State state;

    @Before
    public void setUp() {
        state = TestSupport.server().state();
    }

    @Test
    public void downloadReplacesPartsOneFourAndFiveAndPracticeShowsThem() {
        // The ready trainee's center number is stored at login; the offer below is measured
        // against it.
        MainActivity main = subjectsTab();
        assertEquals("2024001", SPUtil.getString(context, "MyCenter_number"));
        Fragment_project1 hub = hub(main, R.id.main2_ke1, Fragment_project1.class);
        // The offer appears because no updateNumber has been stored for this center yet.
        final UpdateDbDialog offer = updateOffer();
        View dialog = offer.getWindow().getDecorView();
        assertEquals("题库更新", text(dialog, R.id.title));
        assertEquals("有15道新题可以更新", text(dialog, R.id.subtitle));

        offer.findViewById(R.id.download).performClick();
        final ProgressBar progress = (ProgressBar) offer.findViewById(R.id.progress);
        // The import ends with the progress bar at 100, so the test polls for that instead of
        // idling a fixed time.
        waitFor("the import", () -> progress.getProgress() == 100);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.finishLayout2).getVisibility());
        assertEquals("已更新15道", text(dialog, R.id.tips2));
        // After the import, updateNumber equals the center number, marking this bank as current
        // for the trainee.
        assertEquals("2024001", SPUtil.getString(context, "updateNumber"));
        offer.findViewById(R.id.sure).performClick();
        assertFalse(offer.isShowing());

        // Practice shows the server's questions, answers in option digits, for the trainee's car type.
        QuestionActivity practice = practise(hub, R.id.shunxu, QuestionActivity.class);
        // Multi-choice answers come back as digit strings, e.g. "124" for A, B and D, the form the
        // importer's look produces.
        assertEquals(answers("驾驶机动车在道路上行驶，应当随身携带机动车驾驶证。", "1", "机动车在高速公路上可以倒车。", "2",
                "驾驶人饮酒后驾驶机动车，处多长时间暂扣驾驶证？", "3", "这个标志是何含义？", "1",
                "以下哪些情形不得申请机动车驾驶证？", "124", "机动车在哪些路段不得超车？", "123"), loaded());
        // 这个标志是何含义？ shows the server's picture, faded in or from Glide's cache (load_fail is a BitmapDrawable).
        pager(practice).setCurrentItem(3);
        ImageView picture = (ImageView) page(practice).findViewById(R.id.que_img);
        // Either drawable shows Glide delivered the server's picture: a TransitionDrawable when
        // faded in, a GlideBitmapDrawable when served from cache.
        waitFor("the question's picture", () -> picture.getDrawable() instanceof TransitionDrawable
                || picture.getDrawable() instanceof GlideBitmapDrawable);
        // Practice is closed so the next hub's practice fills Question.result afresh.
        practice.finish();
        Fragment_project5 four = hub(main, R.id.main2_ke4, Fragment_project5.class);
        practise(four, R.id.shunxu, QuestionActivity.class);
        assertEquals(6, loaded().size());
        assertEquals("雨天行车应当降低车速。", Question.result.get(0).getQuestion());
        // Three imported rows are part 4 for car type 1, and all 15 offered questions are in
        // JfProblem.
        assertEquals(3, count("subject_type=4 and car_type=1"));
        assertEquals(15, count("1=1"));
    }

    /** The server refuses part 5 after parts 1 and 4 came in: their rows are still written, none of them lost. */
    @Test
    public void aRefusedPartFiveStillWritesWhatPartsOneAndFourSent() {
        // Part 5 is refused after parts 1 and 4 arrive, so the tip counts 6 + 3 = 9 written rows
        // rather than 15.
        state.account(TestSupport.READY).bankRefused = 5;
        hub(subjectsTab(), R.id.main2_ke1, Fragment_project1.class);
        UpdateDbDialog offer = updateOffer();
        offer.findViewById(R.id.download).performClick();
        final ProgressBar progress = (ProgressBar) offer.findViewById(R.id.progress);
        waitFor("the import", () -> progress.getProgress() == 100);
        assertEquals("已更新9道", text(offer.getWindow().getDecorView(), R.id.tips2));
        assertEquals(6, count("subject_type=1"));
        assertEquals(3, count("subject_type=4"));
    }

    /** Every answer letter group the server may send becomes the digits that the question pages read back. */
    @Test
    public void importTurnsAnswerLettersIntoOptionDigits() {
        // The dialog is only constructed, never shown, so that its look method can be called
        // directly.
        UpdateDbDialog dialog = new UpdateDbDialog(context, R.style.CenterDialogStyle);
        QuestionFragment page = new QuestionFragment();
        for (String letters : new String[]{"A", "B", "C", "D", "AB", "AC", "AD", "BC", "BD", "CD",
                "ABC", "ABD", "ACD", "BCD", "ABCD"}) {
            String digits = dialog.look(letters);
            // Each letter maps to its option digit in order, e.g. "ABD" becomes "124", and
            // QuestionFragment.look turns the digits back into the same letters.
            assertEquals(letters.replace('A', '1').replace('B', '2').replace('C', '3').replace('D', '4'), digits);
            assertEquals(letters, page.look(digits));
        }
        // Lower case, letters out of order, an unknown letter, a non-Latin answer and the empty
        // string all give "".
        for (String other : new String[]{"a", "BA", "DCBA", "E", "对", ""}) {
            assertEquals("", dialog.look(other));
        }
    }

    /**
     * Builds a question-to-answer map from alternating arguments; an odd count would make pairs[i
     * + 1] run past the end.
     */
    private static Map<String, String> answers(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Reads the static Question.result filled by the last question screen opened; a repeated
     * question text would keep only its last answer.
     */
    private static Map<String, String> loaded() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Result r : Question.result) {
            map.put(r.getQuestion(), r.getAnswer());
        }
        return map;
    }

    /**
     * Counts JfProblem rows in the app's data.db that match a raw where clause, closing the cursor
     * and the database on each call.
     */
    private int count(String where) {
        SQLiteDatabase db = context.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("select count(*) from JfProblem where " + where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }
}
