package slbw.com.goldenleaf.view.activity.clinics;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.view.widget.NavBar;

/**
 * 门诊位置。Stand-in for a map screen: no map library is in the tree, so it shows the point it is
 * given (latitude, longitude) as text.
 */
public class ViewMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_map);
        NavBar navBar = (NavBar) findViewById(R.id.navBar);
        navBar.setTitle("门诊位置");
        navBar.showLeft(true);
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        ((TextView) findViewById(R.id.mapPoint)).setText("纬度: " + latitude + "\n经度: " + longitude);
    }
}
