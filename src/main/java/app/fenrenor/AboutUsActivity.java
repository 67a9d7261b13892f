/*
 * Shows the about screen. It appends a fixed version number to the version view's text and turns
 * the action bar into an untitled bar with a back arrow. Any exception while setting the bar is
 * printed and otherwise ignored.
 */
package app.fenrenor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutUsActivity extends AppCompatActivity {

    @Override
	@SuppressLint("SetTextI18n")
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
		TextView versionText = (TextView) findViewById(R.id.version_tv);
		// Appends to whatever text the layout puts in the view, so that layout text acts as the
		// label in front of the number.
		versionText.setText(versionText.getText().toString()+" 2.1.10");

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            try {
				actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            } catch (Exception e) {
                System.out.println("Error " + e.getMessage());
            }
        }
    }

	@Override
	public final void onDestroy() {
		super.onDestroy();
		Runtime.getRuntime().gc();
	}
}
