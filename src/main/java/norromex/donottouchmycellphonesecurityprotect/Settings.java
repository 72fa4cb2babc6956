/*
 * Settings screen that shows the stored alarm tone and lets the user replace it. On creation it
 * loads a banner ad and writes the label for the stored index 0 to 5; tapping the tone row opens a
 * centered popup of six radio buttons with the stored choice pre-checked. Picking a button saves
 * its index under the key "tone" with YourPreference, updates the label, shows a toast and closes
 * the popup. MyService reads the same key to pick its sound, so the index order ties the two
 * together.
 */
package norromex.donottouchmycellphonesecurityprotect;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Settings extends AppCompatActivity {
    LinearLayout tone_layout;
    PopupWindow tone_window;
YourPreference get_tone;
    TextView sugg_tones;
    int get_tone_number;
        YourPreference save_tone;
    /**
     * Labels in index order, used by the selection listener; the checks in onCreate spell out the
     * same names.
     */
    String[] tones_names = {"Tone1","Tone2","Tone3","Tone4","Tone5","Tone6",};
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

      MobileAds.initialize(this, getResources().getString(R.string.banner_adid));
      AdView mAdView = (AdView) findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder()
              .build();
      mAdView.loadAd(adRequest);

        tone_layout = (LinearLayout)findViewById(R.id.tones_layout);
        sugg_tones = (TextView)findViewById(R.id.sugg_tones);

        ////// get tones function /////
        get_tone = YourPreference.getInstance(this);
        get_tone_number = get_tone.get_tone("tone");

        // A stored value outside 0 to 5 matches no branch and leaves the label as the layout
        // defines it.
        if (get_tone_number == 0)
        {
            sugg_tones.setText("Tone1");
        }
        else if (get_tone_number == 1)
        {
            sugg_tones.setText("Tone2");
        }
        else if (get_tone_number == 2)
        {
            sugg_tones.setText("Tone3");
        }
        else if (get_tone_number == 3)
        {
            sugg_tones.setText("Tone4");
        }
        else if (get_tone_number == 4)
        {
            sugg_tones.setText("Tone5");
        }
        else if (get_tone_number == 5)
        {
            sugg_tones.setText("Tone6");
        }

        tone_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater layoutInflater = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, since the popup window itself hosts the view.
                View popupView = layoutInflater.inflate(R.layout.tone_popup, null);

               final RadioGroup group = (RadioGroup)popupView.findViewById(R.id.radio_group);

                ///////////// PopupWindow settings
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;


                // The popup is the screen size minus fixed pixel margins; on a 1080 by 1920 screen
                // it is 880 by 1620.
                tone_window = new PopupWindow(popupView, width-200, height-300);
                tone_window.setBackgroundDrawable(new ColorDrawable());
                tone_window.setOutsideTouchable(false);
                // With a background set and focus enabled, Back closes the popup rather than the
                // screen.
                tone_window.setFocusable(true);

                /////// animation function//////
                Animation animFadein = AnimationUtils.loadAnimation(Settings.this,
                        R.anim.tone_anim);
                // start the animation
                animFadein.reset();
                popupView.clearAnimation();
                popupView.startAnimation(animFadein);


                ////// get tones function /////
                get_tone = YourPreference.getInstance(Settings.this);
                // Reading again on each open makes the pre-check reflect a tone saved from an
                // earlier popup during this same visit.
                get_tone_number = get_tone.get_tone("tone");

                // The stored choice is checked before the change listener is attached further
                // down, so pre-selecting does not save again or show the toast.
                if (get_tone_number == 0)
                {
                    group.check(R.id.a1);
                }
                else if (get_tone_number == 1)
                {
                    group.check(R.id.a2);
                }
                else if (get_tone_number == 2)
                {
                    group.check(R.id.a3);
                }
                else if (get_tone_number == 3)
                {
                    group.check(R.id.a4);
                }
                else if (get_tone_number == 4)
                {
                    group.check(R.id.a5);
                }
                else if (get_tone_number == 5)
                {
                    group.check(R.id.a6);
                }

                // Centered over the whole window; popupView only supplies the window for the popup
                // to attach to.
                tone_window.showAtLocation(popupView, Gravity.CENTER, 0, 0);


                // Fires only on a real change of the checked button; tapping the one already
                // checked does nothing and leaves the popup open.
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        save_tone = YourPreference.getInstance(Settings.this);
                        // Each case saves its index and shows the label at that index, for example
                        // the third button saves 2 and shows "Tone3".
                        switch (checkedId)
                        {
                            case R.id.a1:
                             save_tone.save_tone("tone",0);
                                sugg_tones.setText(tones_names[0]);

                                break;
                            case R.id.a2:
                                save_tone.save_tone("tone",1);
                                sugg_tones.setText(tones_names[1]);

                                break;
                            case R.id.a3:
                                save_tone.save_tone("tone",2);
                                sugg_tones.setText(tones_names[2]);

                                break;
                            case R.id.a4:
                                save_tone.save_tone("tone",3);
                                sugg_tones.setText(tones_names[3]);

                                break;
                            case R.id.a5:
                                save_tone.save_tone("tone",4);
                                sugg_tones.setText(tones_names[4]);

                                break;
                            case R.id.a6:
                                save_tone.save_tone("tone",5);
                                sugg_tones.setText(tones_names[5]);

                                break;
                            // An unknown id saves nothing, yet the toast and dismissal below still
                            // run.
                            default:
                                break;
                        }

                        // dismiss the popupwindow and toast message
                        Toast.makeText(Settings.this,"Tone Saved",Toast.LENGTH_SHORT).show();

                        if (tone_window != null && tone_window.isShowing())
                        {
                            tone_window.dismiss();
                        }
                    }
                });
            }
        });
    }
    public void SelectTone(View v)
    {
    }
}
