/*
 * Main screen that arms and disarms the shake alarm run by MyService. A tap on the start/stop area
 * while idle may show an interstitial ad and posts runnable, which counts down once a second and
 * starts MyService when the count reaches zero. A tap while armed stops the service at once.
 * check_status, counter and whether the tap area is clickable are shared between the click
 * listener and runnable. Volume keys are swallowed, Back asks for a rating before closing, and
 * onDestroy cancels any countdown and stops the service.
 */
package norromex.donottouchmycellphonesecurityprotect;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity{
    /**
     * True while the alarm is off; the tap listener reads it to choose between starting the
     * countdown and stopping MyService, and flips it on each handled tap.
     */
    boolean check_status = true;
    Runnable runnable;
    Handler handler;
    TextView textStart, txt_heading, start_stop_text;
    RelativeLayout relativeLayout, main_layout;
    /**
     * Countdown value; runnable decrements it before showing it, so starting from 4 the screen
     * shows 3, 2, 1, and it is put back to 4 once the service starts.
     */
    int counter = 4;
    int beep[] = {R.raw.beep6};
    int volume_key = 0;
    /**
     * A single interstitial reused for every show; requestNewInterstitial loads into it, both at
     * start and after each close.
     */
    InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Button btnShare =(Button)findViewById(R.id.share);
        Button btnsettings=(Button)findViewById(R.id.settings);
        textStart=(TextView)findViewById(R.id.textStart);

        MobileAds.initialize(this, getResources().getString(R.string.banner_adid));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Create the InterstitialAd and set the adUnitId (defined in values/strings.xml).

        mInterstitialAd = new InterstitialAd(this);

        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertitialads));
        // Reloading on close keeps an ad ready for the next activation tap; a tap that finds no
        // loaded ad simply skips it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        getSupportActionBar().setTitle("Phone Security");

        // The title is rewrapped in a span that colors its whole length white, then set back on
        // the action bar.
        Spannable text = new SpannableString(getSupportActionBar().getTitle());
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(text);
        handler = new Handler();
        relativeLayout = (RelativeLayout)findViewById(R.id.start_stop);
        main_layout = (RelativeLayout)findViewById(R.id.activity_main);
        start_stop_text = (TextView)findViewById(R.id.start_stop_text);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable( Color.parseColor( "#614ff5" ) ) );
        // The listener reads runnable only when tapped, so assigning runnable further down in
        // onCreate is early enough.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

if (check_status == true)
{
check_status = false;

if (mInterstitialAd.isLoaded()) {
    mInterstitialAd.show();
}

    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#614ff5")));
    // start the countdown before the service is activated
    handler.postDelayed(runnable, 0);
}
else if (check_status == false)
{
// Stopping takes effect immediately, with no countdown; stopService on a service that is not
// running does nothing.
check_status = true;
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable( Color.parseColor( "#614ff5" ) ) );
   start_stop_text.setText("ACTIVATE");
    Intent intent = new Intent(MainActivity.this,MyService.class);
    stopService(intent);

}
            }
        });


        runnable = new Runnable() {
            @Override
            public void run() {
                // The next tick is posted before anything else, so every run schedules another
                // until the zero case below removes it.
                handler.postDelayed(runnable, 1000);
               // Taps are ignored for the whole countdown, so a second tap cannot stop or restart
               // it midway; clickability comes back once the service starts.
               relativeLayout.setClickable(false);
                counter--;
                Animation animFadein = AnimationUtils.loadAnimation(MainActivity.this, R.anim.txt_anim);
                // start the animation

                animFadein.reset();
                start_stop_text.clearAnimation();
                start_stop_text.startAnimation(animFadein);
                start_stop_text.setText(String.valueOf(counter));

                // Trace from 4: ticks at 0 s, 1 s, 2 s and 3 s give 3, 2, 1, 0; on the 0 tick the
                // pending post is removed, the service starts and the label switches to
                // DEACTIVATE, so "0" never stays visible.
                if (counter == 0)
                {
                    handler.removeCallbacks(runnable);
                    start_stop_text.clearAnimation();
                    Intent intent = new Intent(MainActivity.this,MyService.class);
                    startService(intent);
                    relativeLayout.setClickable(true);
                    start_stop_text.setText("DEACTIVATE");
                counter = 4;

                }

            }
        };


        // Settings button listener

        btnsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent settingsIntent  = new Intent(MainActivity.this,Settings.class);
                startActivity(settingsIntent);
            }
        });


// share the app listener
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=norromex.donottouchmycellphonesecurityprotect");
                sendIntent.setType("text/plain");
                // A chooser is shown every time, so the user picks the sending app rather than a
                // default one.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

    }
    // volume keys are consumed and only remembered in volume_key
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Release events are consumed as well as presses, so neither half of a volume key reaches
        // the default handling and the volume does not change on this screen; other keys pass
        // through untouched.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    volume_key = 1;

                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    volume_key =2;
                }

                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.my_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item returns true to mark the event handled; the about item opens the store
        // page and then still falls through to the default handling.
        if (id == R.id.settings)
        {
            Intent settings = new Intent(this, Settings.class);
            startActivity(settings);
            return true;

        }
       if (id == R.id.about)
        {
            // move to google play page to rate this app

            Intent details = new Intent(Intent.ACTION_VIEW);
            details.setData(Uri.parse("https://play.google.com/store/apps/details?id=norromex.donottouchmycellphonesecurityprotect"));
            startActivity(details);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call builds a fresh request and loads it into the same mInterstitialAd, replacing
     * whatever it held.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop service
        Intent stop = new Intent(this,MyService.class);
        // A countdown's pending tick is dropped, so that it cannot start the service later.
        handler.removeCallbacks(runnable);
        stopService(stop);
    }
@Override
public void onBackPressed()
{
    // The dialog replaces the default Back action: both buttons end with the normal Back behavior,
    // which finishes this activity, so onDestroy then stops any running alarm; cancelling the
    // dialog without a button leaves the screen open.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Rate App ");
    builder.setMessage("If you enjoy this App, Please take moment to rate it,Thanks for your support");
    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent details = new Intent(Intent.ACTION_VIEW);
            details.setData(Uri.parse("https://play.google.com/store/apps/details?id=norromex.donottouchmycellphonesecurityprotect"));
            startActivity(details);
            MainActivity.super.onBackPressed();
        }
    });
    builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {


            MainActivity.super.onBackPressed();

        }
    });
    builder.show();
}
}
