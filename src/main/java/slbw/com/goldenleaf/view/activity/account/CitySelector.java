/*
 * Lets the user pick a city from a fixed list and returns it to the calling activity. The list
 * comes from Constants.CITY_LIST without its first entry, so this screen never offers the
 * no-filter choice. The caller has to start it with startActivityForResult and read "city_name"
 * from the result Intent when the code is RESULT_OK.
 */
package slbw.com.goldenleaf.view.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

import slbw.com.goldenleaf.R;
import slbw.com.goldenleaf.util.Constants;
import slbw.com.goldenleaf.view.widget.NavBar;

/**
 * 城市选择：点击城市后以 "city_name" 返回 RESULT_OK。
 */
public class CitySelector extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_selector);
        NavBar navBar = (NavBar) findViewById(R.id.navBar);
        navBar.setTitle("选择城市");
        navBar.showLeft(true);
        navBar.onLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult returns RESULT_CANCELED and no data, so the caller
                // must keep its old city.
                finish();
            }
        });
        // 去掉第一项“全部”
        final String[] cities = Arrays.copyOfRange(Constants.CITY_LIST, 1, Constants.CITY_LIST.length);
        ListView cityList = (ListView) findViewById(R.id.cityList);
        // The adapter shows the same array, so a row position is a direct index into cities.
        cityList.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_pop_selector, cities));
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // For example position 0 is "北京", the second entry of CITY_LIST.
                intent.putExtra("city_name", cities[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
