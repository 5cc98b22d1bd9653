/*
 * Shows the about screen: the activity inflates the activity_about layout and adds no behaviour of
 * its own.
 */
package fca.battery.fullchargealert;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MenuAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
    }
}
