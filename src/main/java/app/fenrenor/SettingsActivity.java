/*
 * Settings screen whose rows each open another screen, a share sheet, an email chooser, a web
 * page, Instagram or a rating dialog. Each row has its own clicked flag, set on the first tap and
 * cleared in onResume, so repeated taps before the launched screen takes over start nothing more.
 * The rate row builds an AlertDialog whose buttons get listener objects from app.billing, together
 * with the views they act on, and onDestroy dismisses the last dialog built.
 */
package app.fenrenor;

import analytics.EventLogger;
import androidx.preference.PreferenceManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.billing.FeedbackEmailListener;
import app.billing.LoveSettingsListener;
import app.billing.RateAppListener;
import app.billing.SettingsDismissListener;
import app.billing.SettingsImproveListener;

public class SettingsActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public EventLogger eventLogger;
    /**
     * Per-row guards: each stays true from the first tap until onResume clears it, so a fast
     * double tap launches only once.
     */
    public boolean guidelinesClicked = false;
    public boolean contactClicked = false;
    public boolean privacyClicked = false;
    public boolean aboutClicked = false;
    public boolean shareClicked = false;
    public boolean rateClicked = false;
    public boolean followClicked = false;
    /**
     * Holds only the most recently built rate dialog, which onDestroy dismisses.
     */
    public android.app.AlertDialog rateDialog;
    public Context context;
    public Fenrenor fenrenor;

    /**
     * Fades a tapped row from full to 70% opacity as feedback; one instance is shared by every
     * row.
     */
    public AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.7F);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = getApplicationContext();

        setContentView(R.layout.activity_settings);

        eventLogger = new EventLogger(context);

        // Configure the action bar
        ActionBar actionBar = getSupportActionBar();
        // Up navigation is shown without a title; any exception here is printed and the screen
        // carries on.
        if (actionBar != null) {
            try {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);

            } catch (Exception e) {
                String err = "Error ";
                err += e.getMessage();
                System.out.println(err);
            }
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        fenrenor = ((Fenrenor) getApplication());

        // Open Tips activity
        LinearLayout guidelines = (LinearLayout) findViewById(R.id.user_guidelines);
        guidelines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag blocks repeat taps while this screen is in front and is cleared when
                // the user comes back.
                if (!guidelinesClicked) {
                    v.startAnimation(clickAnimation);
                    guidelinesClicked = true;
                    Intent tipsActivityIntent = new Intent(context, TipsActivity.class);
                    tipsActivityIntent.putExtra("isReachedFromStepThree", false);
                    startActivity(tipsActivityIntent);
                }
            }
        });


        // Contact us link
        LinearLayout dhmail = (LinearLayout) findViewById(R.id.contact_us);
        dhmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!contactClicked) {
                    v.startAnimation(clickAnimation);
                    contactClicked = true;
                    sendDhmail();
                }
            }
        });


        // Rate Us link
        LinearLayout rateUs = (LinearLayout) findViewById(R.id.rate_us);
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rateClicked) {
                    v.startAnimation(clickAnimation);
                    rateClicked = true;
                    // retryCount on Fenrenor is reset to 0 before both the rate dialog and
                    // Instagram are opened.
                    fenrenor.retryCount = 0;
                    showRatingDialog();
                }
            }
        });


        // Follow Us link / Instagram
        LinearLayout followUs = (LinearLayout) findViewById(R.id.follow_us);
        followUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!followClicked) {
                    v.startAnimation(clickAnimation);
                    followClicked = true;
                    fenrenor.retryCount = 0;
                    showInstagram();
                }
            }
        });

        // Share the link
        LinearLayout shareLink = (LinearLayout) findViewById(R.id.share_the_app);
        shareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!shareClicked) {
                    v.startAnimation(clickAnimation);
                    shareClicked = true;
                    // The shared text is the share_app_msg string, a colon and a newline, then the
                    // store URL; any exception here is discarded without a message.
                    try {
                        // launch share chooser
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Get Fenrenor Now");
                        String mailMsg = getString(R.string.share_app_msg);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, (mailMsg + ":\n" + getString(R.string.url_to_google_store)));
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            }
        });


        // Open Privacy Policy link in browser
        LinearLayout privacyPolicy = (LinearLayout) findViewById(R.id.privacy_policy);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyClicked) {
                    v.startAnimation(clickAnimation);
                    privacyClicked = true;
                    String url = getString(R.string.url_to_tos_and_privacy_policy);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles web links, as in showInstagram.
                        Toast.makeText(SettingsActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // Open About us activity
        LinearLayout about = (LinearLayout) findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!aboutClicked) {
                    v.startAnimation(clickAnimation);
                    aboutClicked = true;
                    Intent tipsActivityIntent = new Intent(context, AboutUsActivity.class);
                    startActivity(tipsActivityIntent);
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-open rate dialog from outliving the activity window.
        if (rateDialog != null) rateDialog.dismiss();
        Runtime.getRuntime().gc();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // All seven flags are reset, so each row works again once the user returns from what it
        // opened.
        guidelinesClicked = false;
        contactClicked = false;
        rateClicked = false;
        followClicked = false;
        privacyClicked = false;
        shareClicked = false;
        aboutClicked = false;
    }


    private void sendDhmail() {
        try {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the toast covers
            // the case where none is installed.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@contact.example", null));
            startActivity(Intent.createChooser(intent, getString(R.string.dhmail_email_chooser_txt)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.no_email_client_installed), Toast.LENGTH_SHORT).show();
        }
    }


    private void showInstagram()
    {
        // Tries the Instagram app first by fixing the package; if it is not installed the same URL
        // opens in any app that handles it, and if that also fails the outer catch shows
        // connection_error.
        String url = "http://instagram.com/_u/sample.profile";
        try
        {
            Intent uri = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            uri.setPackage("com.instagram.android");
            try
            {
                startActivity(uri);
            }
            catch (ActivityNotFoundException pckgerror)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }
        catch
        (ActivityNotFoundException e)
        {
            Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * isFinishing is checked before building and again before show, so no dialog is shown for an
     * activity on its way out.
     */
    private void showRatingDialog() {
        if (!isFinishing())
        {
            ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
            // Inflated against the content view for layout parameters but not attached, since the
            // dialog holds the view.
            View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_rate_app, container, false);
            AlertDialog.Builder builder =  new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setView(view);
            builder.setCancelable(true);
            rateDialog = builder.create();

            final TextView headline = view.findViewById(R.id.headline);
            Button loveIt = view.findViewById(R.id.love_it_btn);
            Button needImprove = view.findViewById(R.id.could_be_better_btn);
            loveIt.setVisibility(View.VISIBLE);
            needImprove.setVisibility(View.VISIBLE);

            // Initially hidden buttons
            final Button sendFeedback = view.findViewById(R.id.send_feedback_btn);
            final Button dismiss = view.findViewById(R.id.no_thanks_btn);
            // INVISIBLE rather than GONE keeps the hidden buttons' space in the layout, so showing
            // them later does not resize the dialog.
            sendFeedback.setVisibility(View.INVISIBLE);
            dismiss.setVisibility(View.INVISIBLE);
            final Button rate = view.findViewById(R.id.leave_a_review_btn);
            rate.setVisibility(View.INVISIBLE);

            // Set click listeners
            loveIt.setOnClickListener(new LoveSettingsListener(this, headline, rate, dismiss, sendFeedback, loveIt, needImprove));
            needImprove.setOnClickListener(new SettingsImproveListener(this, headline, sendFeedback, dismiss, loveIt, needImprove, rate));
            dismiss.setOnClickListener(new SettingsDismissListener(this));
            rate.setOnClickListener(new RateAppListener(this));
            sendFeedback.setOnClickListener(new FeedbackEmailListener(this));


            // rateClicked is cleared right after the dialog is built, so unlike the other rows the
            // rate row can be tapped again at once; each tap builds a new dialog and rateDialog
            // keeps only the newest.
            rateClicked = false;

            if (!isFinishing())
            {
                rateDialog.show();
            }
        }
    }
}
