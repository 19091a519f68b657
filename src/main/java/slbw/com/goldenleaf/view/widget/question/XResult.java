/*
 * A read-only result card. setData shows a result text, displays the rating in a disabled
 * RatingBar, and picks a fixed advice message for the info line based on the rating. A click
 * listener set on the card goes to its inner button.
 */
package slbw.com.goldenleaf.view.widget.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import slbw.com.goldenleaf.R;

public class XResult extends LinearLayout {
    private TextView text;
    private RatingBar ratingBar;
    private Button ok;
    private TextView info;

    public XResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XResult(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_result, this);
        ok = (Button) findViewById(R.id.ok);
        text = (TextView) findViewById(R.id.text);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // Disabled so the bar only shows what setData passes in and cannot be changed by touch.
        ratingBar.setEnabled(false);
        info = (TextView) findViewById(R.id.info);
    }

    public void setData(String resultText, float rate) {
        text.setText(resultText);
        ratingBar.setRating(rate);
        // Ratings are compared exactly against the whole numbers 1 to 5, and 5 and 4 share the
        // same message. Any other value, such as 2.5 or 0, leaves the info line as it was before.
        if (rate == 5f) {
            info.setText("建议您参考《更年期门诊》栏目，尽快就医做相应检查。同时可以参考《医生告诉您》栏目中的《更年须知》做好自我保健");
        } else if (rate == 4f) {
            info.setText("建议您参考《更年期门诊》栏目，尽快就医做相应检查。同时可以参考《医生告诉您》栏目中的《更年须知》做好自我保健");
        } else if (rate == 3f) {
            info.setText("虽然诊断结果为轻度，但某项指标过高。建议您参考《医生告诉您》栏目中的《更年须知》做好自我保健。必要时参考《更年期门诊》尽早就医。");
        } else if (rate == 2f) {
            info.setText("建议您参考《医生告诉您》栏目中的更年须知做好自我保健");
        } else if (rate == 1f) {
            info.setText("您目前的测试结果尚属正常。建议您定期测试。同时可以参考《医生告诉您》栏目中的《更年须知》做好自我保健");
        }
    }

    /**
     * Routes the listener to the button so that only the button triggers it, not the whole card.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        ok.setOnClickListener(listener);
    }
}
