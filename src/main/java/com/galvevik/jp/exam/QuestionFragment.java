/*
 * Shows one exam question from Question.result, at the index given by the "position" argument, and
 * grades the user's answer on the spot. Types "1" and "2" use the radio group: the first check
 * grades at once, locks the buttons and paints the correct option and any wrong pick. Type "3"
 * uses check boxes whose ticks a_lister collects in list as the digit strings "1" to "4". The
 * confirm button then compares them with the answer's digits and paints each box through
 * right_list and error_list. Each path writes the outcome into the shared Result and calls
 * QuestionActivity's static helpers. When QuestionActivity.answerShowFlag is set, the view opens
 * with the answer already shown and input locked.
 */
package com.galvevik.jp.exam;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvevik.jp.R;
import com.galvevik.jp.util.UrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one Result per built view. Option digit strings "1" to "4" stand for A to D throughout, as
 * look translates them, and each option has a radio button and a check box that share the same
 * letter drawable.
 */
public class QuestionFragment extends Fragment {
    private TextView title;
    /**
     * Index into Question.result, read from the arguments in onCreate. The title shows it
     * one-based, so index 0 appears as question 1.
     */
    public int position;
    private ImageView titleImg;
    /**
     * Root view inflated in onCreateView. Every findViewById in initView goes through it, so it
     * must be assigned before initView runs.
     */
    View v;
    TextView detail;
    RadioGroup radioGroup;
    RadioButton rb_a, rb_b, rb_c, rb_d;
    /**
     * The answer string parsed as an int and passed to setRightAnswer. A multiple-choice answer
     * such as "134" becomes 134, and an answer with non-digit characters makes parseInt throw
     * inside initView.
     */
    int answer;
    LinearLayout checkbox;
    CheckBox cb_a, cb_b, cb_c, cb_d;
    Button bok;
    /**
     * Question shown by this fragment, fetched once per view in initView and updated through its
     * setters when the user answers.
     */
    Result result;
    /**
     * Ticked options that are not in the answer, filled by compare1. compare1 only appends, so
     * this list and right_list are emptied in onCreateView before each new view.
     */
    List<String> error_list = new ArrayList<>();
    /**
     * Ticked options that are part of the answer, filled by compare1 next to error_list and
     * painted with the right mark.
     */
    List<String> right_list = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when "position" is absent, so the first question would be shown;
        // arguments must be set, since calling getInt on a null Bundle throws.
        position = getArguments().getInt("position");
        super.onCreate(savedInstanceState);
    }


    List<RadioButton> listRadio;
    List<CheckBox> listCheck;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated each time the view is built; the selection and its marks start empty with
        // the new, unticked boxes.
        listRadio = new ArrayList<>();
        listCheck = new ArrayList<>();
        list.clear();
        right_list.clear();
        error_list.clear();
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself; attaching here would add it twice.
        v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_question, container, false);
        initView();
        return v;

    }

    /**
     * Binds the widgets, fills them from the Result and wires the radio and check-box handlers.
     * Item visibility is set before the type switch, so type "1" can still hide options C and D
     * afterwards.
     */
    private void initView() {
        titleImg = (ImageView) v.findViewById(R.id.que_img);
        title = (TextView) v.findViewById(R.id.que_title);
        detail = (TextView) v.findViewById(R.id.detail);
        radioGroup = (RadioGroup) v.findViewById(R.id.rg);

        rb_a = (RadioButton) v.findViewById(R.id.btn_a);
        rb_b = (RadioButton) v.findViewById(R.id.btn_b);
        rb_c = (RadioButton) v.findViewById(R.id.btn_c);
        rb_d = (RadioButton) v.findViewById(R.id.btn_d);

        checkbox = (LinearLayout) v.findViewById(R.id.checkbox);

        cb_a = (CheckBox) v.findViewById(R.id.cb_a);
        cb_b = (CheckBox) v.findViewById(R.id.cb_b);
        cb_c = (CheckBox) v.findViewById(R.id.cb_c);
        cb_d = (CheckBox) v.findViewById(R.id.cb_d);

        // setCompoundDrawables draws a drawable within its own bounds, so each one gets 60 by 60
        // bounds first; without setBounds it would have empty bounds and show nothing. The same
        // rule applies to every setCompoundDrawables call below.
        Drawable drawable = getResources().getDrawable(R.drawable.a);
        drawable.setBounds(0, 0, 60, 60);
        rb_a.setCompoundDrawables(drawable, null, null, null);
        cb_a.setCompoundDrawables(drawable, null, null, null);

        Drawable drawable1 = getResources().getDrawable(R.drawable.b);
        drawable1.setBounds(0, 0, 60, 60);
        rb_b.setCompoundDrawables(drawable1, null, null, null);
        cb_b.setCompoundDrawables(drawable1, null, null, null);

        Drawable drawable2 = getResources().getDrawable(R.drawable.c);
        drawable2.setBounds(0, 0, 60, 60);
        rb_c.setCompoundDrawables(drawable2, null, null, null);
        cb_c.setCompoundDrawables(drawable2, null, null, null);

        Drawable drawable3 = getResources().getDrawable(R.drawable.d);
        drawable3.setBounds(0, 0, 60, 60);
        rb_d.setCompoundDrawables(drawable3, null, null, null);
        cb_d.setCompoundDrawables(drawable3, null, null, null);


        bok = (Button) v.findViewById(R.id.bok);

        // Reads this fragment's question from Question.result at position; everything below
        // depends on it.
        result = Question.result.get(position);
        // Title is the one-based number, the question text and the type label in brackets. For
        // position 0 and type "2" it reads 1、, then the question, then get("2")'s label inside [
        // ].
        title.setText((position + 1) + "、" + result.getQuestion() + "[" + get(result.getType()) + "]");

        answer = Integer.parseInt(result.getAnswer());

        String type = result.getType();

        // TextUtils.isEmpty treats null and "" alike, so with no url the image view is removed
        // from the layout rather than left blank.
        if (!TextUtils.isEmpty(result.getUrl())) {
            Log.e("==url", result.getUrl());
            // The url value is appended to the server's Photo/question path. The loading image
            // shows until the load finishes, and load_fail replaces it on error.
            Glide.with(getContext()).load(UrlUtil.Uri + "Photo/question" + result.getUrl())
                    .placeholder(R.drawable.loading).error(R.drawable.load_fail).into(titleImg);
        } else {
            titleImg.setVisibility(View.GONE);
        }

        // An option whose item text is empty is hidden in both the radio and the check-box form.
        // "".equals(null) is false, so a null item still counts as present and stays visible.
        if (!"".equals(result.getItem1())) {
            rb_a.setVisibility(View.VISIBLE);
            cb_a.setVisibility(View.VISIBLE);
        } else {
            rb_a.setVisibility(View.GONE);
            cb_a.setVisibility(View.GONE);
        }
        if (!"".equals(result.getItem2())) {
            rb_b.setVisibility(View.VISIBLE);
            cb_b.setVisibility(View.VISIBLE);
        } else {
            rb_b.setVisibility(View.GONE);
            cb_b.setVisibility(View.GONE);
        }
        if (!"".equals(result.getItem3())) {
            rb_c.setVisibility(View.VISIBLE);
            cb_c.setVisibility(View.VISIBLE);
        } else {
            rb_c.setVisibility(View.GONE);
            cb_c.setVisibility(View.GONE);
        }
        if (!"".equals(result.getItem4())) {
            rb_d.setVisibility(View.VISIBLE);
            cb_d.setVisibility(View.VISIBLE);
        } else {
            rb_d.setVisibility(View.GONE);
            cb_d.setVisibility(View.GONE);
        }

        // The confirm button starts hidden. For type "3", a_lister shows it once at least one box
        // is ticked and QuestionActivity.showButton is set.
        bok.setVisibility(View.GONE);

        // The type string picks the input form. Strings other than "1", "2" and "3" match no case,
        // so neither group's visibility or texts are changed here.
        switch (type) {
            // True-or-false question: only A and B are used, their texts replaced by fixed labels.
            // C and D are hidden even when their items are non-empty, so only choices "1" and "2"
            // can be picked.
            case "1":
                radioGroup.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                rb_a.setText("正确");
                rb_b.setText("错误");
                rb_c.setVisibility(View.GONE);
                rb_d.setVisibility(View.GONE);
                break;
            // Single choice: all four radio buttons show the item texts, and hidden options keep
            // the visibility set by the item checks above.
            case "2":
                radioGroup.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                rb_a.setText(result.getItem1() + "");
                rb_b.setText(result.getItem2() + "");
                rb_c.setText(result.getItem3() + "");
                rb_d.setText(result.getItem4() + "");

                break;
            // Multiple choice: the check boxes replace the radio group and share a_lister, which
            // tells the boxes apart by view id and tracks the ticks in list.
            case "3":
                radioGroup.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);
                cb_a.setText(result.getItem1() + "");
                cb_b.setText(result.getItem2() + "");
                cb_c.setText(result.getItem3() + "");
                cb_d.setText(result.getItem4() + "");

                cb_a.setOnCheckedChangeListener(a_lister);
                cb_b.setOnCheckedChangeListener(a_lister);
                cb_c.setOnCheckedChangeListener(a_lister);
                cb_d.setOnCheckedChangeListener(a_lister);

                // Grades the ticked set. All boxes and the button are disabled and the button is
                // removed first, so the same view cannot submit a second time.
                bok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cb_a.setEnabled(false);
                        cb_b.setEnabled(false);
                        cb_c.setEnabled(false);
                        cb_d.setEnabled(false);
                        bok.setEnabled(false);
                        bok.setVisibility(View.GONE);
                        // Splits the answer into one-character strings, so "134" becomes [1, 3,
                        // 4]; each character is taken as one option.
                        char[] charA = result.getAnswer().toCharArray();
                        String[] strA = new String[charA.length];
                        List<String> list1 = new ArrayList<String>();
                        for (int i = 0; i < charA.length; i++) {
                            strA[i] = String.valueOf(charA[i]);
                            list1.add(strA[i]);
                        }

                        // compare sorts both lists in place and needs the same size and the same
                        // elements. Ticks [3, 1] match answer "13", while ticks [1] or [1, 2, 3]
                        // do not.
                        if (compare(list, list1)) {
                            // Exact match: every answer option gets the right mark and the right
                            // colour. The other boxes keep whatever a_lister last drew.
                            for (int i = 0; i < list1.size(); i++) {
                                if (list1.get(i).equals("1")) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.right);
                                    drawable.setBounds(0, 0, 60, 60);
                                    cb_a.setCompoundDrawables(drawable, null, null, null);
                                    cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (list1.get(i).equals("2")) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.right);
                                    drawable.setBounds(0, 0, 60, 60);
                                    cb_b.setCompoundDrawables(drawable, null, null, null);
                                    cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (list1.get(i).equals("3")) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.right);
                                    drawable.setBounds(0, 0, 60, 60);
                                    cb_c.setCompoundDrawables(drawable, null, null, null);
                                    cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (list1.get(i).equals("4")) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.right);
                                    drawable.setBounds(0, 0, 60, 60);
                                    cb_d.setCompoundDrawables(drawable, null, null, null);
                                    cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                                }
                            }

                            // Detail shows the answer letters, plus the best-answer text after a
                            // separator when that text is non-empty. look returns "" for digit
                            // strings it does not know, which leaves the letters blank.
                            if (!"".equals(result.getBestanswer())) {
                                detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                            } else {
                                detail.setText("标准答案：" + look(result.getAnswer()));
                            }
                            detail.setVisibility(View.VISIBLE);

                            // isChooseResult is read before setChooseResult(true) below, so
                            // nextQuestion runs only when the stored flag was false before this
                            // answer. Moving the setter above this check would stop the call.
                            if (!result.isChooseResult()) {
                                QuestionActivity.nextQuestion();
                            }

                            // Stores the parsed whole answer, for example 134 for "134", and not
                            // the user's ticks.
                            result.setRightAnswer(answer);
                            result.setChooseResult(true);
                            result.setFinishAnswer(true);
                            QuestionActivity.upDataRightAndError();
                        } else {
                            // compare1 always returns true, so this branch always runs. It first
                            // fills right_list and error_list from the ticks, which the loops
                            // below then read.
                            if (compare1(list, list1)) {
                                // First every answer option gets its a_ drawable and the right
                                // colour. The two loops after it overwrite ticked options, so an
                                // answer option the user missed keeps its a_ mark.
                                for (int i = 0; i < list1.size(); i++) {
                                    if (list1.get(i).equals("1")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.a_a);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_a.setCompoundDrawables(drawable, null, null, null);
                                        cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                                    } else if (list1.get(i).equals("2")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.a_b);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_b.setCompoundDrawables(drawable, null, null, null);
                                        cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                                    } else if (list1.get(i).equals("3")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.a_c);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_c.setCompoundDrawables(drawable, null, null, null);
                                        cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                                    } else if (list1.get(i).equals("4")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.a_d);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_d.setCompoundDrawables(drawable, null, null, null);
                                        cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                                    }
                                }

                                // Ticked options that are in the answer get the right mark,
                                // replacing the a_ mark drawn just above.
                                for (int i = 0; i < right_list.size(); i++) {
                                    if (right_list.get(i).equals("1")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.right);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_a.setCompoundDrawables(drawable, null, null, null);
                                        cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                                    } else if (right_list.get(i).equals("2")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.right);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_b.setCompoundDrawables(drawable, null, null, null);
                                        cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                                    } else if (right_list.get(i).equals("3")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.right);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_c.setCompoundDrawables(drawable, null, null, null);
                                        cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                                    } else if (right_list.get(i).equals("4")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.right);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_d.setCompoundDrawables(drawable, null, null, null);
                                        cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                                    }
                                }

                                // Ticked options that are not in the answer get the error mark in
                                // red. Example: answer "13" with ticks [1, 2] gives right_list [1]
                                // and error_list [2], so A shows right, B shows error and C keeps
                                // a_c.
                                for (int i = 0; i < error_list.size(); i++) {
                                    if (error_list.get(i).equals("1")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.error);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_a.setCompoundDrawables(drawable, null, null, null);
                                        cb_a.setTextColor(Color.RED);
                                    } else if (error_list.get(i).equals("2")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.error);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_b.setCompoundDrawables(drawable, null, null, null);
                                        cb_b.setTextColor(Color.RED);
                                    } else if (error_list.get(i).equals("3")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.error);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_c.setCompoundDrawables(drawable, null, null, null);
                                        cb_c.setTextColor(Color.RED);
                                    } else if (error_list.get(i).equals("4")) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.error);
                                        drawable.setBounds(0, 0, 60, 60);
                                        cb_d.setCompoundDrawables(drawable, null, null, null);
                                        cb_d.setTextColor(Color.RED);
                                    }
                                }
                            }

                            if (!"".equals(result.getBestanswer())) {
                                detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                            } else {
                                detail.setText("标准答案：" + look(result.getAnswer()));
                            }
                            detail.setVisibility(View.VISIBLE);
                            // Records position + 1 as the error answer and marks the result as
                            // answered but not chosen. The question id from getQ_id must be all
                            // digits, or parseInt throws before setInWrongFlag.
                            result.setErrorAnswer(position + 1);
                            result.setChooseResult(false);
                            result.setFinishAnswer(true);
                            QuestionActivity.upDataRightAndError();
                            QuestionActivity.qc.setInWrongFlag(Integer.parseInt(result.getQ_id()));
                        }
                    }
                });

                break;
        }

        // With QuestionActivity.answerShowFlag set, the answer is displayed without user input.
        // Radio options are disabled and the correct one is marked. Type "3" is painted by show()
        // instead, with its boxes and button disabled.
        if (QuestionActivity.answerShowFlag) {
            Log.e("tag", type + "-type");
            // Types other than "3" get the answer marked on disabled radio buttons, so the user
            // cannot pick and no grading runs for this view.
            if (!type.equals("3")) {
                rb_a.setEnabled(false);
                rb_b.setEnabled(false);
                rb_c.setEnabled(false);
                rb_d.setEnabled(false);

                if (!"".equals(result.getBestanswer())) {
                    detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                } else {
                    detail.setText("标准答案：" + look(result.getAnswer()));
                }
                detail.setVisibility(View.VISIBLE);

                // String.valueOf returns a String argument unchanged, so this marks the answer
                // option as right. An answer that is not one of "1" to "4" marks nothing.
                getShowSingle(String.valueOf(result.getAnswer()), true);
            } else {
                // show runs right after onCreateView emptied list, so compare1 finds no ticks.
                // right_list and error_list stay empty, and only the a_ marks for the answer are
                // painted.
                show();
                cb_a.setEnabled(false);
                cb_b.setEnabled(false);
                cb_c.setEnabled(false);
                cb_d.setEnabled(false);
                bok.setEnabled(false);

                if (!"".equals(result.getBestanswer())) {
                    detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                } else {
                    detail.setText("标准答案：" + look(result.getAnswer()));
                }
                detail.setVisibility(View.VISIBLE);
                bok.setBackgroundColor(Color.BLUE);

            }
        }


        // Registered for every type but acts only for types "1" and "2". It fires when the checked
        // id changes, and it disables all four buttons, so the user can grade once per view.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String type = result.getType();
                String choice = "";

                if (type.equals("1") || result.getType().equals("2")) {
                    // Maps the checked button id to its option digit. An id outside the four
                    // buttons leaves choice empty.
                    switch (checkedId) {
                        case R.id.btn_a:
                            choice = "1";
                            break;
                        case R.id.btn_b:
                            choice = "2";
                            break;
                        case R.id.btn_c:
                            choice = "3";
                            break;
                        case R.id.btn_d:
                            choice = "4";
                            break;
                        default:
                            choice = "";
                            break;
                    }

                    rb_a.setEnabled(false);
                    rb_b.setEnabled(false);
                    rb_c.setEnabled(false);
                    rb_d.setEnabled(false);


                    // The whole answer string is compared with a single digit, so answer "2" is
                    // correct only when btn_b is checked.
                    if (choice.equals(result.getAnswer())) {
                        if (!"".equals(result.getBestanswer())) {
                            detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                        } else {
                            detail.setText("标准答案：" + look(result.getAnswer()));
                        }
                        detail.setVisibility(View.VISIBLE);
                        getShowSingle(choice, true);
                        result.setRightAnswer(answer);
                        // Same order as in the type "3" handler: the flag is read before it is
                        // set, so nextQuestion runs only when it was false before this answer.
                        if (!result.isChooseResult()) {
                            QuestionActivity.nextQuestion();
                        }
                        result.setChooseResult(true);
                        result.setFinishAnswer(true);

                        QuestionActivity.upDataRightAndError();
                    } else {
                        if (!"".equals(result.getBestanswer())) {
                            detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                        } else {
                            detail.setText("标准答案：" + look(result.getAnswer()));
                        }
                        detail.setVisibility(View.VISIBLE);
                        // Marks the correct option right, then the picked one wrong. In this
                        // branch they are different buttons, so neither call undoes the other.
                        getShowSingle(String.valueOf(result.getAnswer()), true);
                        getShowSingle(choice, false);
                        Log.e("===tacuo", result.getAnswer() + "==" + choice);
                        // Records the picked option number, for example 3 for btn_c;
                        // Integer.valueOf needs choice to be a digit string.
                        result.setErrorAnswer(Integer.valueOf(choice));
                        result.setChooseResult(false);
                        result.setFinishAnswer(true);
                        QuestionActivity.upDataRightAndError();
                        QuestionActivity.qc.setInWrongFlag(Integer.parseInt(result.getQ_id()));
                    }
                }
            }
        });

    }


    /**
     * Keeps list in step with the four boxes: a tick adds the option digit and shows its s_
     * drawable, and an untick removes the digit and restores the plain letter drawable.
     * CompoundButton calls this only when a box's state actually changes, so one box cannot add
     * its digit twice in a row.
     */
    CompoundButton.OnCheckedChangeListener a_lister = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.cb_a:
                        Drawable drawable = getResources().getDrawable(R.drawable.s_a);
                        drawable.setBounds(0, 0, 60, 60);
                        cb_a.setCompoundDrawables(drawable, null, null, null);
                        list.add("1");
                        break;
                    case R.id.cb_b:
                        Drawable drawable2 = getResources().getDrawable(R.drawable.s_b);
                        drawable2.setBounds(0, 0, 60, 60);
                        cb_b.setCompoundDrawables(drawable2, null, null, null);
                        list.add("2");
                        break;
                    case R.id.cb_c:
                        Drawable drawable3 = getResources().getDrawable(R.drawable.s_c);
                        drawable3.setBounds(0, 0, 60, 60);
                        cb_c.setCompoundDrawables(drawable3, null, null, null);
                        list.add("3");
                        break;
                    case R.id.cb_d:
                        Drawable drawable4 = getResources().getDrawable(R.drawable.s_d);
                        drawable4.setBounds(0, 0, 60, 60);
                        cb_d.setCompoundDrawables(drawable4, null, null, null);
                        list.add("4");
                        break;

                }
            } else {
                switch (buttonView.getId()) {
                    case R.id.cb_a:
                        Drawable drawable = getResources().getDrawable(R.drawable.a);
                        drawable.setBounds(0, 0, 60, 60);
                        cb_a.setCompoundDrawables(drawable, null, null, null);
                        // remove(Object) removes one matching string, not the element at an index,
                        // so "1" is removed by value.
                        list.remove("1");
                        break;
                    case R.id.cb_b:
                        Drawable drawable2 = getResources().getDrawable(R.drawable.b);
                        drawable2.setBounds(0, 0, 60, 60);
                        cb_b.setCompoundDrawables(drawable2, null, null, null);
                        list.remove("2");
                        break;
                    case R.id.cb_c:
                        Drawable drawable3 = getResources().getDrawable(R.drawable.c);
                        drawable3.setBounds(0, 0, 60, 60);
                        cb_c.setCompoundDrawables(drawable3, null, null, null);
                        list.remove("3");
                        break;
                    case R.id.cb_d:
                        Drawable drawable4 = getResources().getDrawable(R.drawable.d);
                        drawable4.setBounds(0, 0, 60, 60);
                        cb_d.setCompoundDrawables(drawable4, null, null, null);
                        list.remove("4");
                        break;
                }
            }

            // The confirm button stays visible only while something is ticked and
            // QuestionActivity.showButton is set; unticking the last box hides it again.
            if (!list.isEmpty() && QuestionActivity.showButton) {
                bok.setVisibility(View.VISIBLE);
            } else {
                bok.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Order-insensitive equality of two lists. Different sizes fail at once; otherwise both lists
     * are sorted in place, so the caller's lists stay sorted afterwards, and compared element by
     * element. For example [3, 1] against [1, 3] returns true, and [1, 1] against [1, 2] returns
     * false.
     */
    public static <T extends Comparable<T>> boolean compare(List<T> list1, List<T> list2) {
        if (list1.size() != list2.size()) {
            return false;
        } else {
            int i;
            Collections.sort(list1);
            Collections.sort(list2);
            for (i = 0; i < list1.size(); i++) {
                if (!list1.get(i).equals(list2.get(i)))
                    return false;
            }
            return true;
        }
    }

    // Sorts the selected options into right_list and error_list against the answer
    public <T extends Comparable<T>> boolean compare1(List<T> list1, List<T> list2) {
        int i;
        Collections.sort(list1);
        Collections.sort(list2);
        // Each element of list1 lands in exactly one of the two lists, in sorted order. Nothing is
        // cleared here, so a second call for the same view adds every entry again.
        for (i = 0; i < list1.size(); i++) {
            if (list2.contains(list1.get(i))) {
                right_list.add(list1.get(i).toString());
            } else {
                error_list.add(list1.get(i).toString());
            }
        }
        return true;
    }

    /**
     * Maps the type digit to the label shown in the title's brackets. Types other than 1, 2 and 3
     * give an empty label, and a non-numeric type makes parseInt throw NumberFormatException.
     */
    public String get(String type) {
        int i = Integer.parseInt(type);
        switch (i) {
            case 1:
                return "判断题";
            case 2:
                return "单选题";
            case 3:
                return "多选题";
        }
        return "";
    }

    /**
     * Paints one radio option. right uses the right drawable with rightColor, and wrong uses the
     * error drawable with the red colour resource. Options other than "1" to "4", including the
     * empty choice, change nothing.
     */
    public void getShowSingle(String option, boolean right) {
        if (option.equals("1")) {
            Drawable drawable;
            if (right) {
                drawable = getResources().getDrawable(R.drawable.right);
                rb_a.setTextColor(getResources().getColor(R.color.rightColor));
            } else {
                drawable = getResources().getDrawable(R.drawable.error);
                rb_a.setTextColor(getResources().getColor(R.color.red));
            }
            drawable.setBounds(0, 0, 60, 60);
            rb_a.setCompoundDrawables(drawable, null, null, null);
        } else if (option.equals("2")) {
            Drawable drawable;
            if (right) {
                drawable = getResources().getDrawable(R.drawable.right);
                rb_b.setTextColor(getResources().getColor(R.color.rightColor));
            } else {
                drawable = getResources().getDrawable(R.drawable.error);
                rb_b.setTextColor(getResources().getColor(R.color.red));
            }
            drawable.setBounds(0, 0, 60, 60);
            rb_b.setCompoundDrawables(drawable, null, null, null);
        } else if (option.equals("3")) {
            Drawable drawable;
            if (right) {
                drawable = getResources().getDrawable(R.drawable.right);
                rb_c.setTextColor(getResources().getColor(R.color.rightColor));
            } else {
                drawable = getResources().getDrawable(R.drawable.error);
                rb_c.setTextColor(getResources().getColor(R.color.red));
            }
            drawable.setBounds(0, 0, 60, 60);
            rb_c.setCompoundDrawables(drawable, null, null, null);
        } else if (option.equals("4")) {
            Drawable drawable;
            if (right) {
                drawable = getResources().getDrawable(R.drawable.right);
                rb_d.setTextColor(getResources().getColor(R.color.rightColor));
            } else {
                drawable = getResources().getDrawable(R.drawable.error);
                rb_d.setTextColor(getResources().getColor(R.color.red));
            }
            drawable.setBounds(0, 0, 60, 60);
            rb_d.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Translates an answer digit string into letters by exact match, from 1 to A through 4 to D.
     * Only single digits and the ascending combinations below are known, so "13" gives "AC" but
     * "31" gives "". Any other input also gives "".
     */
    public String look(String num) {
        if (num.equals("1")) {
            return "A";
        } else if (num.equals("2")) {
            return "B";
        } else if (num.equals("3")) {
            return "C";
        } else if (num.equals("4")) {
            return "D";
        } else if (num.equals("1234")) {
            return "ABCD";
        } else if (num.equals("123")) {
            return "ABC";
        } else if (num.equals("124")) {
            return "ABD";
        } else if (num.equals("134")) {
            return "ACD";
        } else if (num.equals("234")) {
            return "BCD";
        } else if (num.equals("12")) {
            return "AB";
        } else if (num.equals("13")) {
            return "AC";
        } else if (num.equals("14")) {
            return "AD";
        } else if (num.equals("23")) {
            return "BC";
        } else if (num.equals("24")) {
            return "BD";
        } else if (num.equals("34")) {
            return "CD";
        }
        return "";
    }

    /**
     * Paints the multiple-choice boxes when the answer is shown on opening. It runs the same steps
     * as the failed branch of the confirm handler, then fills detail.
     */
    private void show() {
        char[] charA = result.getAnswer().toCharArray();
        String[] strA = new String[charA.length];
        List<String> list1 = new ArrayList<String>();
        for (int i = 0; i < charA.length; i++) {
            strA[i] = String.valueOf(charA[i]);
            list1.add(strA[i]);
        }

        if (compare1(list, list1)) {
            for (int i = 0; i < list1.size(); i++) {
                if (list1.get(i).equals("1")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.a_a);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_a.setCompoundDrawables(drawable, null, null, null);
                    cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (list1.get(i).equals("2")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.a_b);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_b.setCompoundDrawables(drawable, null, null, null);
                    cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (list1.get(i).equals("3")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.a_c);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_c.setCompoundDrawables(drawable, null, null, null);
                    cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (list1.get(i).equals("4")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.a_d);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_d.setCompoundDrawables(drawable, null, null, null);
                    cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                }
            }

            for (int i = 0; i < right_list.size(); i++) {
                if (right_list.get(i).equals("1")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.right);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_a.setCompoundDrawables(drawable, null, null, null);
                    cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (right_list.get(i).equals("2")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.right);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_b.setCompoundDrawables(drawable, null, null, null);
                    cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (right_list.get(i).equals("3")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.right);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_c.setCompoundDrawables(drawable, null, null, null);
                    cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (right_list.get(i).equals("4")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.right);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_d.setCompoundDrawables(drawable, null, null, null);
                    cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                }
            }

            for (int i = 0; i < error_list.size(); i++) {
                if (error_list.get(i).equals("1")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.error);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_a.setCompoundDrawables(drawable, null, null, null);
                    cb_a.setTextColor(Color.RED);
                } else if (error_list.get(i).equals("2")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.error);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_b.setCompoundDrawables(drawable, null, null, null);
                    cb_b.setTextColor(Color.RED);
                } else if (error_list.get(i).equals("3")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.error);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_c.setCompoundDrawables(drawable, null, null, null);
                    cb_c.setTextColor(Color.RED);
                } else if (error_list.get(i).equals("4")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.error);
                    drawable.setBounds(0, 0, 60, 60);
                    cb_d.setCompoundDrawables(drawable, null, null, null);
                    cb_d.setTextColor(Color.RED);
                }
            }

        }

        // Sets the same detail line as the confirm handler: the answer letters, and the
        // best-answer text when it is non-empty.
        if (!"".equals(result.getBestanswer())) {
            detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
        } else {
            detail.setText("标准答案：" + look(result.getAnswer()));
        }
        detail.setVisibility(View.VISIBLE);

    }

    /**
     * Ticked option digits for type "3", held in tick order until compare sorts them. a_lister
     * fills it, onCreateView empties it, and show and the confirm handler read it.
     */
    List<String> list = new ArrayList<>();

}
