/*
 * A three-button judgement bar inflated from a layout. Each button press is forwarded as an index
 * to one OnJudgeClickListener: 0 for the right button, 1 for the middle one and 2 for the wrong
 * one. The listener can be registered or replaced at any time, because each click handler reads
 * the field when the button is pressed.
 */
package slbw.com.goldenleaf.view.widget.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import slbw.com.goldenleaf.R;

public class XJudge extends LinearLayout {

    private Button right;
    private Button middle;
    private Button wrong;

    /**
     * Null until setOnJudgeClickListener is called; presses made while it is null are ignored.
     */
    private OnJudgeClickListener listener;
    private Context context;

    public XJudge(Context context) {
        super(context);
        init(context, null, 0);
    }

    public XJudge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * All three constructors go through init, so the layout is inflated whichever way the view is
     * created.
     */
    public XJudge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The button lookups rely on the layout having just been inflated into this view.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_judge, this);
        right = (Button) findViewById(R.id.tv_judge_right);
        middle = (Button) findViewById(R.id.tv_judge_middle);
        wrong = (Button) findViewById(R.id.tv_judge_wrong);
        this.context = context;
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnJudgeClick(0);
                }
            }
        });
        middle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnJudgeClick(1);
                }
            }
        });
        wrong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnJudgeClick(2);
                }
            }
        });
    }

    /**
     * Only one listener is kept: a second call replaces the first, and passing null stops the
     * forwarding.
     */
    public void setOnJudgeClickListener(OnJudgeClickListener listener) {
        this.listener = listener;
    }

    public interface OnJudgeClickListener {
        void OnJudgeClick(int i);
    }
}
