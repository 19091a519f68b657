/*
 * A result panel inflated from a layout, with an icon, a headline, a button and three lines of
 * info text. setOK chooses between two fixed presentations. The host hooks the button through
 * setOnClickListener, which this view passes to its inner button instead of keeping for itself.
 */
package slbw.com.goldenleaf.view.widget.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import slbw.com.goldenleaf.R;

public class XOk extends LinearLayout {
    private Button ok;
    private TextView text;
    private ImageView image;
    private boolean isOk;
    private LinearLayout infoContainer;
    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;

    public XOk(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XOk(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_ok, this);
        ok = (Button) findViewById(R.id.ok);
        text = (TextView) findViewById(R.id.text);
        image = (ImageView) findViewById(R.id.image);
        infoContainer = (LinearLayout) findViewById(R.id.infoContainer);

        infoText1 = (TextView) findViewById(R.id.infoText1);
        infoText2 = (TextView) findViewById(R.id.infoText2);
        infoText3 = (TextView) findViewById(R.id.infoText3);
    }

    public void setOK(boolean isOk) {
        this.isOk = !isOk;
        if (!isOk) {
            ok.setText("我知道了");
            infoText1.setText("建议您参考《医生告诉您》栏目中的《更年须知》做好自我保健");
            infoText3.setText("您可继续以下诊断");
            text.setText("您的月经周期正常");
            image.setImageResource(R.drawable.result_icon_smile);
            infoText2.setVisibility(View.GONE);
        } else {
            image.setImageResource(R.drawable.result_icon_unhappy);
            text.setText("您的月经周期不正常");
            ok.setText("继续自我诊断");
        }
    }

    /**
     * Overridden so that a listener attached to this panel fires only from the button, not from
     * taps on the panel itself.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        ok.setOnClickListener(listener);
    }

    /**
     * Returns the flag stored by setOK, which is false until setOK is first called.
     */
    public boolean isOk() {
        return isOk;
    }
}
