/*
 * A compound view with three tappable text slots and a submit control, inflated from a layout.
 * Tapping a slot reports its index (0, 1 or 2) to one registered OnXDateClickListener. The host
 * can then fill that slot with setText and read it back with getText using the same index. The
 * submit control takes its own plain click listener.
 */
package slbw.com.goldenleaf.view.widget.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import slbw.com.goldenleaf.R;

public class XDate extends LinearLayout {
    TextView text1;
    TextView text2;
    TextView text3;
    private TextView submit;
    private OnXDateClickListener listener;

    public XDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XDate(Context context) {
        super(context);
        init(context, null, 0);
    }


    /**
     * Inflating with this as the root attaches the layout's views to this view, which is why the
     * findViewById lookups below can find the slots.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_date, this);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        submit = (TextView) findViewById(R.id.submit);

        //监听处理
        text1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after construction
                // still receives clicks, and taps made before one is set are dropped.
                if (listener != null) {
                    listener.onClick(0);
                }
            }
        });
        text2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(1);
                }
            }
        });
        text3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(2);
                }
            }
        });
    }

    public void setSubmitListener(OnClickListener listener){
        submit.setOnClickListener(listener);
    }
    public void setOnXDateClickListener(OnXDateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Any type other than 0 or 1 falls to the last branch, so type 5, for example, writes into the
     * third slot.
     */
    public void setText(int type, String text) {
        if (type == 0) {
            text1.setText(text);
        } else if (type == 1) {
            text2.setText(text);
        } else {
            text3.setText(text);
        }
    }

    /**
     * Indexes work as in setText: 0 and 1 pick the first two slots, and every other value returns
     * the third slot's text.
     */
    public String getText(int i){
        return i == 0 ?text1.getText().toString():(i == 1 ?text2.getText().toString():text3.getText().toString());
    }

    public interface OnXDateClickListener {
        void onClick(int type);
    }
}
