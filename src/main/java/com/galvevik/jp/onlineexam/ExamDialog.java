/*
 * Shows an answer card as a bottom sheet: a six-column grid numbered 1..total, with answered
 * questions and the current one highlighted. Tapping a number reports its index to the listener
 * and closes the sheet, and the submit button forwards to listener.submit. The static show method
 * sets the listener, map, current and total before showDialog, and onCreate builds the content
 * from those fields.
 */
package com.galvevik.jp.onlineexam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvevik.jp.R;
import com.galvevik.jp.base.RBaseAdapter;
import com.galvevik.jp.base.RViewHolder;
import com.galvevik.jp.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamDialog extends Dialog {
    private Context mContext;
    private OnDialogClickListener listener;

    public ExamDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        init();
    }

    /**
     * Builds the content view. The constructor calls it while map is still null, so that call
     * returns early and its view is not used. The call from onCreate, made after show's setters,
     * is the view set as content.
     */
    private View init() {
        View view = View.inflate(mContext, R.layout.dialog_exam, null);
        final TextView submit = (TextView) view.findViewById(R.id.submit);
        final TextView no = (TextView) view.findViewById(R.id.no);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting and closing only happen when a listener has been set.
                if (listener != null) {
                    listener.submit();
                    dismiss();
                }
            }
        });
        // Shows the current position 1-based over the total, e.g. "4/20".
        no.setText((current + 1) + "/" + total);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        if (map == null)
            return view;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            list.add(i + "");
        }

        final RBaseAdapter<String> adapter = new RBaseAdapter<String>(mContext, R.layout.item_exam_dialog, list) {
            @Override
            protected void fillItem(RViewHolder holder, String o, int position) {
                TextView number = (TextView) holder.getView(R.id.n);
                number.setText((position + 1) + "");
                int textColor = Color.parseColor("#A7A7A7");
                // The current question is drawn in orange with its own circle, answered ones in
                // green with the answered circle, and the rest in grey.
                if (map.containsKey(position)) {
                    textColor = Color.parseColor("#23C48F");
//                        不为空
                }
                number.setTextColor(current == position ? Color.parseColor("#FA6649") : textColor);

                int resId = R.drawable.circle_n;
                if (map.containsKey(position)) {
                    resId = R.drawable.circle_a;
                }
                number.setBackgroundResource(current == position ? R.drawable.circle_current : resId);
            }

            @Override
            protected int getViewType(String o, int position) {
                return 0;
            }
        };
        adapter.setOnItemClickListener(new RBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RViewHolder holder, View view, int position) {
                // Moves the highlight, then reports the index and closes when a listener is set.
                current = position;
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.click(position);
                    dismiss();
                }
            }
        });

        // Six numbers per row; 20 questions give four rows, the last holding two.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 6));
        recyclerView.setAdapter(adapter);
        return view;
    }

    public OnDialogClickListener getListener() {
        return listener;
    }

    public void setListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(init());
    }

    /**
     * Does nothing if already showing. The size is set after show() so it applies to the dialog's
     * window: full display width, half the display height, anchored at the bottom.
     */
    public void showDialog() {
        if (!isShowing()) {
            show();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = DisplayUtils.getDisplayWidth(mContext);
            params.height = DisplayUtils.getDisplayHeight(mContext) * 1 / 2;
            getWindow().setAttributes(params);
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public static ExamDialog show(Context context, int total, int current, Map<Integer, Integer> map, OnDialogClickListener listener) {
        ExamDialog dialog = new ExamDialog(context, R.style.BottomDialogStyle);
        dialog.setListener(listener);
        dialog.setMap(map);
        dialog.setCurrent(current);
        dialog.setTotal(total);
        dialog.showDialog();
        return dialog;
    }

    int current;
    int total;
    /**
     * Keys are the answered question indexes; only containsKey is used here, so the values do not
     * matter.
     */
    Map<Integer, Integer> map;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setMap(Map<Integer, Integer> map) {
        this.map = map;
    }

    /**
     * Callbacks for a grid tap (a zero-based question index) and for the submit button.
     */
    public interface OnDialogClickListener {

        void click(int position);

        void submit();
    }
}
