/*
 * Shows one exam question from the shared Question.result list at the index given by the
 * "position" argument, and grades the user's answer in place. onCreateView empties the
 * multi-choice selection state, inflates the layout and calls initView. initView fills the title,
 * image and options and wires listeners by question type: "1" (true/false) and "2" (single choice)
 * use the radio group, and "3" (multi-choice) uses check boxes plus a confirm button. Options are
 * coded "1" to "4" for A to D, and a multi-choice answer is a string of such codes, such as "13".
 * Grading marks options with icons and colours, shows the standard answer, writes the outcome into
 * the Result record and calls QuestionActivitys.upDataRightAndError. When
 * QuestionActivitys.answerShowFlag is set, the answer is shown at once and the options are
 * disabled.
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
import com.galvevik.jp.activity.QuestionActivitys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionFragments extends Fragment {
    private TextView title;
    /**
     * Integer form of the answer string, passed to setRightAnswer on a correct answer. For a
     * multi-choice answer "13" it holds 13, not a single option.
     */
    int answer;
    private ImageView titleImg;
    RadioGroup radioGroup;
    /**
     * Zero-based index into Question.result. The title shows it plus one, so index 0 is shown as
     * question 1.
     */
    public int position;
    RadioButton rb_a, rb_b, rb_c, rb_d;
    CheckBox cb_a, cb_b, cb_c, cb_d;
    Button bok;
    View v;
    TextView detail;
    LinearLayout checkbox;
    List<CheckBox> listCheck;
    List<RadioButton> listRadio;
    /**
     * Record of the shown question. Both answer listeners read its answer and write the outcome
     * back to it, so the activity sees the result through the shared list.
     */
    Result result;
    /**
     * Filled by compare1 and read by the multi-choice painting loops. Emptied when the view is
     * built; entries from earlier calls on that view are kept.
     */
    List<String> error_list = new ArrayList<>();
    /**
     * Ticked options found in the answer. Same life cycle as error_list, and painted with the
     * right icon after the a_ icons.
     */
    List<String> right_list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getInt returns 0 when the key is absent, so a missing argument shows the first question.
        // A null arguments bundle throws here.
        position = getArguments().getInt("position");
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listRadio = new ArrayList<>();
        listCheck = new ArrayList<>();
        // The selection and its marks start empty with the new, unticked boxes.
        list.clear();
        right_list.clear();
        error_list.clear();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_question, container, false);
        // initView looks every widget up in v, so v must be inflated first.
        initView();
        return v;
    }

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

        //选项文本前添加ABCD图标
        Drawable drawable_a = getResources().getDrawable(R.drawable.a);
        // setCompoundDrawables draws with the bounds already set on the drawable, unlike the
        // WithIntrinsicBounds variant, so each icon gets a fixed 60 by 60 pixel box. The same
        // instance is shared by the radio button and the check box for that letter.
        drawable_a.setBounds(0, 0, 60, 60);
        rb_a.setCompoundDrawables(drawable_a, null, null, null);
        cb_a.setCompoundDrawables(drawable_a, null, null, null);
        Drawable drawable_b = getResources().getDrawable(R.drawable.b);
        drawable_b.setBounds(0, 0, 60, 60);
        rb_b.setCompoundDrawables(drawable_b, null, null, null);
        cb_b.setCompoundDrawables(drawable_b, null, null, null);
        Drawable drawable_c = getResources().getDrawable(R.drawable.c);
        drawable_c.setBounds(0, 0, 60, 60);
        rb_c.setCompoundDrawables(drawable_c, null, null, null);
        cb_c.setCompoundDrawables(drawable_c, null, null, null);
        Drawable drawable_d = getResources().getDrawable(R.drawable.d);
        drawable_d.setBounds(0, 0, 60, 60);
        rb_d.setCompoundDrawables(drawable_d, null, null, null);
        cb_d.setCompoundDrawables(drawable_d, null, null, null);

        //确定按钮
        bok = (Button) v.findViewById(R.id.bok);

        //获取所有题目数据的集合中的第i个题目的数据
        result = Question.result.get(position);
        //标题：序号、题干[题型]
        title.setText((position + 1) + "、" + result.getQuestion() + "[" + get(result.getType()) + "]");
        // parseInt throws NumberFormatException if the answer holds anything but digits, so the
        // data must use bare codes such as "2" or "134".
        answer = Integer.parseInt(result.getAnswer());
        String type = result.getType();
        // An empty or null url hides the image. Otherwise the url is appended as-is to the server's
        // Photo/question path.
        if (!TextUtils.isEmpty(result.getUrl())){
            // Logs the raw url at error level on every view build.
            Log.e("==url",result.getUrl());
            // The loading drawable shows until the image arrives, and load_fail replaces it if the
            // request fails.
            Glide.with(getContext())
                    .load(UrlUtil.Uri + "Photo/question" + result.getUrl())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.load_fail)
                    .into(titleImg);
        }else{
            titleImg.setVisibility(View.GONE);
        }

        //控制ABCD显示多少
        if (!"".equals(result.getItem1())) {
            rb_a.setVisibility(View.VISIBLE);
            cb_a.setVisibility(View.VISIBLE);
        } else {
            rb_a.setVisibility(View.GONE);
            cb_a.setVisibility(View.GONE);
        }
        // These four checks only hide an option whose text is exactly empty. A null item passes
        // the check and stays visible.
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
        //默认隐藏确定按钮
        bok.setVisibility(View.GONE);
        //控制选择题和判断的显示及内容
        switch (type) {
            case "1":
                //判断(显示Radio,隐藏C、D)
                radioGroup.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                // For true/false the labels are fixed, so "1" means correct and "2" means wrong. C
                // and D are hidden even when their items have text, overriding the visibility set
                // above.
                rb_a.setText("正确");
                rb_b.setText("错误");
                rb_c.setVisibility(View.GONE);
                rb_d.setVisibility(View.GONE);
                break;
            case "2":
                //单选(显示Radio)
                radioGroup.setVisibility(View.VISIBLE);
                checkbox.setVisibility(View.GONE);
                // Concatenating with "" turns a null item into the text "null" rather than
                // throwing.
                rb_a.setText("" + result.getItem1());
                rb_b.setText("" + result.getItem2());
                rb_c.setText("" + result.getItem3());
                rb_d.setText("" + result.getItem4());
                break;
            case "3":
                //多选(显示Checkbox,允许多选)
                radioGroup.setVisibility(View.GONE);
                checkbox.setVisibility(View.VISIBLE);
                cb_a.setText(result.getItem1() + "");
                cb_b.setText(result.getItem2() + "");
                cb_c.setText(result.getItem3() + "");
                cb_d.setText(result.getItem4() + "");
                // Only multi-choice check boxes get a_lister, which keeps list in step with the
                // ticks and shows or hides bok.
                cb_a.setOnCheckedChangeListener(a_lister);
                cb_b.setOnCheckedChangeListener(a_lister);
                cb_c.setOnCheckedChangeListener(a_lister);
                cb_d.setOnCheckedChangeListener(a_lister);
                // bok only becomes visible through a_lister, so this handler runs after at least
                // one box is ticked.
                bok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the boxes and the button first makes grading one-shot for this
                        // view: no tick can change list and no second click can grade again.
                        cb_a.setEnabled(false);
                        cb_b.setEnabled(false);
                        cb_c.setEnabled(false);
                        cb_d.setEnabled(false);
                        bok.setEnabled(false);
                        bok.setVisibility(View.GONE);
                        //answer答案为多项：如13、234...
                        char[] ch = result.getAnswer().toCharArray();
                        // Splits the answer into one-character codes. For example, "134" gives li
                        // ["1","3","4"].
                        String[] str = new String[ch.length];
                        List<String> li = new ArrayList<>();
                        //把answer的结果保存到li里，有多少个答案，遍历
                        for (int i = 0; i < ch.length; i++) {
                            str[i] = String.valueOf(ch[i]);
                            li.add(str[i]);
                        }
                        // compare sorts both list and li in place and needs equal sizes, so only
                        // an exact match of the ticked set counts. For example, ticks "3" then "1"
                        // against answer "13" sort to ["1","3"] on both sides and match.
                        if (compare(list, li)) {
                            // On an exact match every answer option gets the right icon and
                            // colour. No other box is ticked, so nothing else is marked.
                            for (int i = 0; i < li.size(); i++) {
                                if (li.get(i).equals("1")) {
                                    Drawable drawable_a = getResources().getDrawable(R.drawable.right);
                                    drawable_a.setBounds(0, 0, 60, 60);
                                    cb_a.setCompoundDrawables(drawable_a, null, null, null);
                                    cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (li.get(i).equals("2")) {
                                    Drawable drawable_b = getResources().getDrawable(R.drawable.right);
                                    drawable_b.setBounds(0, 0, 60, 60);
                                    cb_b.setCompoundDrawables(drawable_b, null, null, null);
                                    cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (li.get(i).equals("3")) {
                                    Drawable drawable_c = getResources().getDrawable(R.drawable.right);
                                    drawable_c.setBounds(0, 0, 60, 60);
                                    cb_c.setCompoundDrawables(drawable_c, null, null, null);
                                    cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (li.get(i).equals("4")) {
                                    Drawable drawable_d = getResources().getDrawable(R.drawable.right);
                                    drawable_d.setBounds(0, 0, 60, 60);
                                    cb_d.setCompoundDrawables(drawable_d, null, null, null);
                                    cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                                }


                            }
                            if (!"".equals(result.getBestanswer())) {
                                detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                            } else {
                                detail.setText("标准答案：" + look(result.getAnswer()));
                            }
                            detail.setVisibility(View.VISIBLE);
                            // Reads the flag before setChooseResult(true) below. The move to the
                            // next question happens only if the record was not already marked
                            // correct, so answering a question correctly twice does not advance
                            // twice.
                            if (!result.isChooseResult()) {
                                QuestionActivitys.nextQuestion();
                            }
                            // Stores the integer form of the whole answer, for example 13 for
                            // "13".
                            result.setRightAnswer(answer);
                            result.setChooseResult(true);
                            result.setFinishAnswer(true);
                            QuestionActivitys.upDataRightAndError();

                        } else if (compare1(list, li)) {
                            // First marks every correct option with its a_ letter icon. The two
                            // loops below overwrite those marks where the user ticked, so their
                            // order matters.
                            for (int i = 0; i < li.size(); i++) {
                                if (li.get(i).equals("1")) {
                                    Drawable drawable_a = getResources().getDrawable(R.drawable.a_a);
                                    drawable_a.setBounds(0, 0, 60, 60);
                                    cb_a.setCompoundDrawables(drawable_a, null, null, null);
                                    cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (li.get(i).equals("2")) {
                                    Drawable drawable_b = getResources().getDrawable(R.drawable.a_b);
                                    drawable_b.setBounds(0, 0, 60, 60);
                                    cb_b.setCompoundDrawables(drawable_b, null, null, null);
                                    cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (li.get(i).equals("3")) {
                                    Drawable drawable_c = getResources().getDrawable(R.drawable.a_c);
                                    drawable_c.setBounds(0, 0, 60, 60);
                                    cb_c.setCompoundDrawables(drawable_c, null, null, null);
                                    cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (li.get(i).equals("4")) {
                                    Drawable drawable_d = getResources().getDrawable(R.drawable.a_d);
                                    drawable_d.setBounds(0, 0, 60, 60);
                                    cb_d.setCompoundDrawables(drawable_d, null, null, null);
                                    cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                                }

                            }
                            // Ticked codes that are in the answer get the right icon. For example,
                            // with answer "13" and ticks "1" and "2", A gets the right icon, C
                            // keeps a_c, and B is marked red by the next loop.
                            for (int i = 0; i < right_list.size(); i++) {
                                if (right_list.get(i).equals("1")) {
                                    Drawable drawable_a = getResources().getDrawable(R.drawable.right);
                                    drawable_a.setBounds(0, 0, 60, 60);
                                    cb_a.setCompoundDrawables(drawable_a, null, null, null);
                                    cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (right_list.get(i).equals("2")) {
                                    Drawable drawable_b = getResources().getDrawable(R.drawable.right);
                                    drawable_b.setBounds(0, 0, 60, 60);
                                    cb_b.setCompoundDrawables(drawable_b, null, null, null);
                                    cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (right_list.get(i).equals("3")) {
                                    Drawable drawable_c = getResources().getDrawable(R.drawable.right);
                                    drawable_c.setBounds(0, 0, 60, 60);
                                    cb_c.setCompoundDrawables(drawable_c, null, null, null);
                                    cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                                } else if (right_list.get(i).equals("4")) {
                                    Drawable drawable_d = getResources().getDrawable(R.drawable.right);
                                    drawable_d.setBounds(0, 0, 60, 60);
                                    cb_d.setCompoundDrawables(drawable_d, null, null, null);
                                    cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                                }

                            }
                            // Ticked codes missing from the answer get the error icon and red
                            // text, so a wrong tick stays visibly different from an untaken
                            // correct option.
                            for (int i = 0; i < error_list.size(); i++) {
                                if (error_list.get(i).equals("1")) {
                                    Drawable drawable_a = getResources().getDrawable(R.drawable.error);
                                    drawable_a.setBounds(0, 0, 60, 60);
                                    cb_a.setCompoundDrawables(drawable_a, null, null, null);
                                    cb_a.setTextColor(Color.RED);
                                } else if (error_list.get(i).equals("2")) {
                                    Drawable drawable_b = getResources().getDrawable(R.drawable.error);
                                    drawable_b.setBounds(0, 0, 60, 60);
                                    cb_b.setCompoundDrawables(drawable_b, null, null, null);
                                    cb_b.setTextColor(Color.RED);
                                } else if (error_list.get(i).equals("3")) {
                                    Drawable drawable_c = getResources().getDrawable(R.drawable.error);
                                    drawable_c.setBounds(0, 0, 60, 60);
                                    cb_c.setCompoundDrawables(drawable_c, null, null, null);
                                    cb_c.setTextColor(Color.RED);
                                } else if (error_list.get(i).equals("4")) {
                                    Drawable drawable_d = getResources().getDrawable(R.drawable.error);
                                    drawable_d.setBounds(0, 0, 60, 60);
                                    cb_d.setCompoundDrawables(drawable_d, null, null, null);
                                    cb_d.setTextColor(Color.RED);
                                }

                            }
                            if (!"".equals(result.getBestanswer())) {
                                detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                            } else {
                                detail.setText("标准答案：" + look(result.getAnswer()));
                            }
                            detail.setVisibility(View.VISIBLE);
                            // Records position + 1 as the error answer, whereas the single-choice
                            // path records the chosen option number.
                            result.setErrorAnswer(position + 1);
                            result.setChooseResult(false);
                            result.setFinishAnswer(true);
                            QuestionActivitys.upDataRightAndError();
                            // The question id must be numeric; parseInt throws on anything else.
                            QuestionActivitys.qc.setInWrongFlag(Integer.parseInt(result.getQ_id()));
                        }


                    }
                });
                break;
        }
        //显示答案
        if (QuestionActivitys.answerShowFlag == true) {
            // Logs the type at error level each time answer-show mode builds the view.
            Log.e("tag", type + "-type");
            // Type "3" is the only multi-choice code; every other type is handled through the
            // radio buttons.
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
                // Marks the correct option only. Nothing is selected and the buttons are disabled,
                // so the radio listener never grades in this mode.
                getShowSingle(result.getAnswer() + "", true);
            } else {

                // Called from initView just after onCreateView emptied list, so this marks the
                // correct options with their a_ icons and finds no ticked entries to sort into
                // right or wrong.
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
        // Set for every type, but the body only acts for "1" and "2". Multi-choice views hide the
        // radio group, so it stays silent there.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String type1 = result.getType();
                String check = "";
                if (type1.equals("1") || result.getType().equals("2")) {
                    //单选和判断
                    switch (checkedId) {
                        // Maps each radio button id to its option code. An id outside the four
                        // leaves check empty.
                        case R.id.btn_a:
                            check = "1";
                            break;
                        case R.id.btn_b:
                            check = "2";
                            break;
                        case R.id.btn_c:
                            check = "3";
                            break;
                        case R.id.btn_d:
                            check = "4";
                            break;
                    }
                    // Disabling all four buttons makes the first pick final for this view.
                    rb_a.setEnabled(false);
                    rb_b.setEnabled(false);
                    rb_c.setEnabled(false);
                    rb_d.setEnabled(false);
                    // Compared as strings, so an answer such as "02" would never match the code
                    // "2".
                    if (check.equals(result.getAnswer())) {
                        if (!"".equals(result.getBestanswer())) {
                            detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                        } else {
                            detail.setText("标准答案：" + look(result.getAnswer()));
                        }
                        detail.setVisibility(View.VISIBLE);
                        getShowSingle(check, true);
                        // Same one-step advance rule as the multi-choice path: it only advances
                        // when the record was not already correct.
                        if (!result.isChooseResult()) {
                            QuestionActivitys.nextQuestion();
                        }
                        result.setRightAnswer(answer);
                        result.setChooseResult(true);
                        result.setFinishAnswer(true);
                        QuestionActivitys.upDataRightAndError();
                    } else {
                        if (!"".equals(result.getBestanswer())) {
                            detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
                        } else {
                            detail.setText("标准答案：" + look(result.getAnswer()));
                        }
                        detail.setVisibility(View.VISIBLE);

                        // The correct option is marked first, then the chosen one is marked red.
                        // The two never coincide here, because check differs from the answer in
                        // this branch.
                        getShowSingle(result.getAnswer() + "", true);
                        getShowSingle(check, false);
                        Log.e("===tacuo", result.getAnswer() + "==" + check);
                        // Stores the chosen option number, for example 3 when C was picked.
                        result.setErrorAnswer(Integer.valueOf(check));
                        result.setChooseResult(false);
                        result.setFinishAnswer(true);
                        QuestionActivitys.upDataRightAndError();
                        QuestionActivitys.qc.setInWrongFlag(Integer.parseInt(result.getQ_id()));

                    }
                }
            }
        });
    }

    /**
     * 泛型表示list中的元素是继承自Comparable接口
     */
    public static <T extends Comparable<T>> boolean compare(List<T> l1, List<T> l2) {
        //首先检查两集合的长度是否相等
        if (l1.size() != l2.size()) {
            // Returns before sorting, so on a size mismatch neither list is reordered.
            return false;
        }
        //先排序然后再依次比较集合中的元素
        Collections.sort(l1);
        // Both sorts work in place, so the caller's lists, including the list field, stay sorted
        // afterwards.
        Collections.sort(l2);
        for (int i = 0; i < l1.size(); i++) {
            // String codes compare with equals, so "1" and "01" are different entries.
            if (!l1.get(i).equals(l2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns true. It only sorts both lists in place and splits the entries of l1 into
     * right_list (also in l2) and error_list (not in l2). Both are fields and are only appended to
     * here, so entries from earlier calls on the same view stay. For l1 ["1","2"] and l2
     * ["1","3"], "1" goes to right_list and "2" to error_list.
     */
    public <T extends Comparable<T>> boolean compare1(List<T> l1, List<T> l2) {
        Collections.sort(l1);
        Collections.sort(l2);
        for (int i = 0; i < l1.size(); i++) {
            // contains uses equals, so a ticked code is right only if the same one-character
            // string is in the answer.
            if (l2.contains(l1.get(i))) {
                right_list.add(l1.get(i).toString());
            } else {
                error_list.add(l1.get(i).toString());
            }
        }
        return true;
    }

    /**
     * Turns the type code into the label shown in square brackets after the question text.
     */
    public String get(String str) {
        String tp = "";
        // parseInt throws on a non-numeric type; any number other than 1, 2 or 3 gives an empty
        // label.
        switch (Integer.parseInt(str)) {
            case 1:
                tp = "判断题";
                break;
            case 2:
                tp = "单选题";
                break;
            case 3:
                tp = "多选题";
                break;
        }
        return tp;
    }

    /**
     * 试题选项设置图标和文字颜色  right 是否正确
     */
    public void getShowSingle(String option, boolean right) {
        // Only acts on the codes "1" to "4". Any other string, such as a multi-digit answer,
        // leaves every button unchanged.
        if (option.equals("1")) {
            Drawable drawable_a;
            if (right) {
                drawable_a = getResources().getDrawable(R.drawable.right);//"√"
                rb_a.setTextColor(getResources().getColor(R.color.rightColor));//绿色
            } else {
                drawable_a = getResources().getDrawable(R.drawable.error);//"×"
                rb_a.setTextColor(getResources().getColor(R.color.red));//红色
            }
            // Bounds are set after choosing the icon because setCompoundDrawables uses them as
            // given.
            drawable_a.setBounds(0, 0, 60, 60);
            rb_a.setCompoundDrawables(drawable_a, null, null, null);
        } else if (option.equals("2")) {
            Drawable drawable_b;
            if (right) {
                drawable_b = getResources().getDrawable(R.drawable.right);//"√"
                rb_b.setTextColor(getResources().getColor(R.color.rightColor));//绿色
            } else {
                drawable_b = getResources().getDrawable(R.drawable.error);//"×"
                rb_b.setTextColor(getResources().getColor(R.color.red));//红色
            }
            drawable_b.setBounds(0, 0, 60, 60);
            rb_b.setCompoundDrawables(drawable_b, null, null, null);
        } else if (option.equals("3")) {
            Drawable drawable_c;
            if (right) {
                drawable_c = getResources().getDrawable(R.drawable.right);//"√"
                rb_c.setTextColor(getResources().getColor(R.color.rightColor));//绿色
            } else {
                drawable_c = getResources().getDrawable(R.drawable.error);//"×"
                rb_c.setTextColor(getResources().getColor(R.color.red));//红色
            }
            drawable_c.setBounds(0, 0, 60, 60);
            rb_c.setCompoundDrawables(drawable_c, null, null, null);
        } else if (option.equals("4")) {
            Drawable drawable_d;
            if (right) {
                drawable_d = getResources().getDrawable(R.drawable.right);//"√"
                rb_d.setTextColor(getResources().getColor(R.color.rightColor));//绿色
            } else {
                drawable_d = getResources().getDrawable(R.drawable.error);//"×"
                rb_d.setTextColor(getResources().getColor(R.color.red));//红色
            }
            drawable_d.setBounds(0, 0, 60, 60);
            rb_d.setCompoundDrawables(drawable_d, null, null, null);
        }
    }

    /**
     * Converts an answer code string into option letters for the standard-answer text. For
     * example, "134" becomes "ACD".
     */
    public String look(String k) {
        String gk = "";
        if (k.equals("1")) {
            gk = "A";
        } else if (k.equals("2")) {
            gk = "B";
        } else if (k.equals("3")) {
            gk = "C";
        } else if (k.equals("4")) {
            gk = "D";
        } else if (k.equals("1234")) {
            gk = "ABCD";
        } else if (k.equals("123")) {
            gk = "ABC";
        } else if (k.equals("124")) {
            gk = "ABD";
        } else if (k.equals("134")) {
            gk = "ACD";
        } else if (k.equals("234")) {
            gk = "BCD";
        } else if (k.equals("12")) {
            gk = "AB";
        } else if (k.equals("13")) {
            gk = "AC";
        } else if (k.equals("14")) {
            gk = "AD";
        } else if (k.equals("23")) {
            gk = "BC";
        } else if (k.equals("24")) {
            gk = "BD";
        } else if (k.equals("34")) {
            gk = "CD";
        }
        return gk;
    }

    /**
     * Tracks the multi-choice selection: each tick or untick swaps the box icon and adds or
     * removes its code in list, then shows bok only when something is ticked.
     */
    CompoundButton.OnCheckedChangeListener a_lister = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Ticking swaps the plain letter icon for its s_ variant; unticking restores the plain
            // one.
            if (isChecked) {
                //按钮监听
                switch (buttonView.getId()) {
                    case R.id.cb_a:
                        //获取drawable
                        Drawable drawable_a = getResources().getDrawable(R.drawable.s_a);
                        //对drawable进行大小设置
                        drawable_a.setBounds(0, 0, 60, 60);
                        //设置图片
                        cb_a.setCompoundDrawables(drawable_a, null, null, null);
                        // A box fires once per real state change, so each ticked code appears in
                        // list once.
                        list.add("1");
                        break;
                    case R.id.cb_b:
                        Drawable drawable_b = getResources().getDrawable(R.drawable.s_b);
                        drawable_b.setBounds(0, 0, 60, 60);
                        cb_b.setCompoundDrawables(drawable_b, null, null, null);
                        list.add("2");
                        break;
                    case R.id.cb_c:
                        Drawable drawable_c = getResources().getDrawable(R.drawable.s_c);
                        drawable_c.setBounds(0, 0, 60, 60);
                        cb_c.setCompoundDrawables(drawable_c, null, null, null);
                        list.add("3");
                        break;
                    case R.id.cb_d:
                        Drawable drawable_d = getResources().getDrawable(R.drawable.s_d);
                        drawable_d.setBounds(0, 0, 60, 60);
                        cb_d.setCompoundDrawables(drawable_d, null, null, null);
                        list.add("4");
                        break;
                }
            } else {
                switch (buttonView.getId()) {
                    case R.id.cb_a:
                        Drawable drawab_a = getResources().getDrawable(R.drawable.a);
                        drawab_a.setBounds(0, 0, 60, 60);
                        cb_a.setCompoundDrawables(drawab_a, null, null, null);
                        // A String argument selects List.remove(Object), which removes the first
                        // matching entry rather than an index.
                        list.remove("1");
                        break;
                    case R.id.cb_b:
                        Drawable drawab_b = getResources().getDrawable(R.drawable.b);
                        drawab_b.setBounds(0, 0, 60, 60);
                        cb_b.setCompoundDrawables(drawab_b, null, null, null);
                        list.remove("2");
                        break;
                    case R.id.cb_c:
                        Drawable drawab_c = getResources().getDrawable(R.drawable.c);
                        drawab_c.setBounds(0, 0, 60, 60);
                        cb_c.setCompoundDrawables(drawab_c, null, null, null);
                        list.remove("3");
                        break;
                    case R.id.cb_d:
                        Drawable drawab_d = getResources().getDrawable(R.drawable.d);
                        drawab_d.setBounds(0, 0, 60, 60);
                        cb_d.setCompoundDrawables(drawab_d, null, null, null);
                        list.remove("4");
                        break;

                }
            }

            // Even with ticks, the confirm button stays hidden unless QuestionActivity.showButton
            // is true.
            if (!list.isEmpty() && QuestionActivity.showButton) {
                bok.setVisibility(View.VISIBLE);
            } else {
                bok.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Ticked option codes for the multi-choice question, in tick order until compare or compare1
     * sorts them in place.
     */
    List<String> list = new ArrayList<>();

    /**
     * Paints the multi-choice answer without grading: it leaves the Result record, the counters
     * and the wrong flag untouched. The steps follow the mismatch branch of the bok handler: a_
     * icons on correct options, then right and error icons from the lists compare1 fills.
     */
    private void show() {
        // Splits the answer into codes the same way as the bok handler, so "24" gives ["2","4"].
        char[] ch = result.getAnswer().toCharArray();
        String[] str = new String[ch.length];
        List<String> li = new ArrayList<>();
        for (int i = 0; i < ch.length; i++) {
            str[i] = String.valueOf(ch[i]);
            li.add(str[i]);
        }
        // compare1 always returns true, so the painting always runs, and the call appends any
        // ticked codes to right_list and error_list.
        if (compare1(list, li)) {
            for (int i = 0; i < li.size(); i++) {
                if (li.get(i).equals("1")) {
                    Drawable drawable_a = getResources().getDrawable(R.drawable.a_a);
                    drawable_a.setBounds(0, 0, 60, 60);
                    cb_a.setCompoundDrawables(drawable_a, null, null, null);
                    cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (li.get(i).equals("2")) {
                    Drawable drawable_b = getResources().getDrawable(R.drawable.a_b);
                    drawable_b.setBounds(0, 0, 60, 60);
                    cb_b.setCompoundDrawables(drawable_b, null, null, null);
                    cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (li.get(i).equals("3")) {
                    Drawable drawable_c = getResources().getDrawable(R.drawable.a_c);
                    drawable_c.setBounds(0, 0, 60, 60);
                    cb_c.setCompoundDrawables(drawable_c, null, null, null);
                    cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (li.get(i).equals("4")) {
                    Drawable drawable_d = getResources().getDrawable(R.drawable.a_d);
                    drawable_d.setBounds(0, 0, 60, 60);
                    cb_d.setCompoundDrawables(drawable_d, null, null, null);
                    cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                }

            }
            for (int i = 0; i < right_list.size(); i++) {
                if (right_list.get(i).equals("1")) {
                    Drawable drawable_a = getResources().getDrawable(R.drawable.right);
                    drawable_a.setBounds(0, 0, 60, 60);
                    cb_a.setCompoundDrawables(drawable_a, null, null, null);
                    cb_a.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (right_list.get(i).equals("2")) {
                    Drawable drawable_b = getResources().getDrawable(R.drawable.right);
                    drawable_b.setBounds(0, 0, 60, 60);
                    cb_b.setCompoundDrawables(drawable_b, null, null, null);
                    cb_b.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (right_list.get(i).equals("3")) {
                    Drawable drawable_c = getResources().getDrawable(R.drawable.right);
                    drawable_c.setBounds(0, 0, 60, 60);
                    cb_c.setCompoundDrawables(drawable_c, null, null, null);
                    cb_c.setTextColor(getResources().getColor(R.color.rightColor));
                } else if (right_list.get(i).equals("4")) {
                    Drawable drawable_d = getResources().getDrawable(R.drawable.right);
                    drawable_d.setBounds(0, 0, 60, 60);
                    cb_d.setCompoundDrawables(drawable_d, null, null, null);
                    cb_d.setTextColor(getResources().getColor(R.color.rightColor));
                }

            }
            for (int i = 0; i < error_list.size(); i++) {
                if (error_list.get(i).equals("1")) {
                    Drawable drawable_a = getResources().getDrawable(R.drawable.error);
                    drawable_a.setBounds(0, 0, 60, 60);
                    cb_a.setCompoundDrawables(drawable_a, null, null, null);
                    cb_a.setTextColor(Color.RED);
                } else if (error_list.get(i).equals("2")) {
                    Drawable drawable_b = getResources().getDrawable(R.drawable.error);
                    drawable_b.setBounds(0, 0, 60, 60);
                    cb_b.setCompoundDrawables(drawable_b, null, null, null);
                    cb_b.setTextColor(Color.RED);
                } else if (error_list.get(i).equals("3")) {
                    Drawable drawable_c = getResources().getDrawable(R.drawable.error);
                    drawable_c.setBounds(0, 0, 60, 60);
                    cb_c.setCompoundDrawables(drawable_c, null, null, null);
                    cb_c.setTextColor(Color.RED);
                } else if (error_list.get(i).equals("4")) {
                    Drawable drawable_d = getResources().getDrawable(R.drawable.error);
                    drawable_d.setBounds(0, 0, 60, 60);
                    cb_d.setCompoundDrawables(drawable_d, null, null, null);
                    cb_d.setTextColor(Color.RED);
                }

            }
        }
        // The standard answer text is shown whether or not anything was ticked.
        if (!"".equals(result.getBestanswer())) {
            detail.setText("标准答案：" + look(result.getAnswer()) + "：" + result.getBestanswer());
        } else {
            detail.setText("标准答案：" + look(result.getAnswer()));
        }
        detail.setVisibility(View.VISIBLE);
    }
}
