/*
 * A single multiple-choice question view bound to a Question model. setData writes the numbered
 * question text, builds selectable rows for answers a to c in a container, and shows answer d in a
 * fixed bottom text. Every tap is reported as an index from 0 to 3 to an OnItemsSelectListener.
 * The host then calls select with that index, which moves the highlight and writes the chosen
 * answer text back into the Question, and isDone reports whether any answer is stored. setData
 * must run before select or isDone, because both use the bound question.
 */
package slbw.com.goldenleaf.view.widget.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.model.Question;
import slbw.com.goldenleaf.util.device.DensityUtil;

public class XOption extends LinearLayout {
    private TextView textQuestion;
    private LinearLayout container;
    private TextView bottomText;
    private Question question;

    public XOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XOption(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_option, this);
        container = (LinearLayout) findViewById(R.id.container);
        textQuestion = (TextView) findViewById(R.id.textView42);
        bottomText = (TextView) findViewById(R.id.bottomText);
    }

    /**
     * Clearing the container first lets the same view be rebound to another question without
     * stacking rows. Position is zero-based, so position 0 is shown as "1. ".
     */
    public void setData(Question question, int position) {
        this.question = question;
        container.removeAllViews();
        textQuestion.setText((position + 1) + ". " + question.getQuestion());
        // The question field is assigned above, before these calls, because addTextView reads its
        // stored selection to restore the highlight.
        addTextView(question.getAnswer_a(), 0);
        addTextView(question.getAnswer_b(), 1);
        addTextView(question.getAnswer_c(), 2);
        bottomText.setText(question.getAnswer_d());
        // The selection is matched by answer text, ignoring case, so if two answers have the same
        // text, every matching row shows as selected.
        if (!TextUtils.isEmpty(question.getSelectedAnswer()) && question.getSelectedAnswer().equalsIgnoreCase(question.getAnswer_d())) {
            bottomText.setSelected(true);
        } else {
            bottomText.setSelected(false);
        }
        bottomText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(3);
                }
            }
        });
    }

    private void addTextView(String text, final int index) {
        TextView tv = new TextView(getContext());
        // Each row is 48dp tall, and its horizontal padding is twice the 5dp vertical padding, all
        // converted to pixels for the device.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 48.0F));
        int padding = DensityUtil.dip2px(getContext(), 5.0F);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(2 * padding, padding, 2 * padding, padding);
        tv.setLayoutParams(lp);
        tv.setText(text);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(index);
                }
            }
        });
        tv.setBackgroundResource(R.drawable.zhenduan_item_selector);
        // The row is only ever set to selected here, because each row is created new and starts
        // unselected.
        if (!TextUtils.isEmpty(question.getSelectedAnswer()) && question.getSelectedAnswer().equalsIgnoreCase(text)) {
            tv.setSelected(true);
        }
        container.addView(tv);
    }

    private OnItemsSelectListener listener;

    public void setOnItemClickListener(OnItemsSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Every row and the bottom text are cleared first, so only one highlight remains. With three
     * answer rows, index 3 equals the child count and highlights the bottom text, while 0 to 2
     * highlight the matching row.
     */
    public void select(int index) {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setSelected(false);
            bottomText.setSelected(false);
        }
        if (index == container.getChildCount()) {
            bottomText.setSelected(true);
        } else {
            container.getChildAt(index).setSelected(true);
        }

        // The stored answer is the answer text itself, which is what setData compares against when
        // the view is rebound.
        if(index == 0){
            question.setSelectedAnswer(question.getAnswer_a());
        }else if(index  == 1){
            question.setSelectedAnswer(question.getAnswer_b());
        }else if(index  == 2){
            question.setSelectedAnswer(question.getAnswer_c());
        }else if(index  == 3){
            question.setSelectedAnswer(question.getAnswer_d());
        }
    }

    /**
     * True once select has stored a non-empty answer, or when the bound question already carried
     * one.
     */
    public boolean isDone() {
        return !TextUtils.isEmpty(question.getSelectedAnswer());
    }

    public interface OnItemsSelectListener {
        void onItemClick(int index);
    }
}
