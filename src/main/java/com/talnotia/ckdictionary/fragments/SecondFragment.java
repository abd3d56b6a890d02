/*
 * Shows the WordItem chosen on the list screen and offers copying, speech and online translation
 * for it. setDetail fills the text views and stores the item, so it must come after onCreateView.
 * For the placeholder row it starts GetTranslate, which fetches a translation page in the
 * background with Jsoup and writes the result into txtSecond and translatedText. Card taps copy
 * item fields to the clipboard. Speaker taps start the TTS data check, and its result in
 * onActivityResult creates a TextToSpeech engine that speaks text chosen by the request code. A
 * banner ad is loaded each time the view is created.
 */
package com.talnotia.ckdictionary.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talnotia.ckdictionary.R;
import com.talnotia.ckdictionary.utils.MyNavigation;
import com.talnotia.ckdictionary.utils.WordItem;

import java.util.Locale;

import talnotia.com.kode4ulib.KUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SecondFragment extends Fragment implements MyNavigation.MyNavigationDetail, View.OnClickListener {


    /**
     * Request codes for the TTS data check: FIRST_CODE (bFirst) speaks S1 in Chinese, SECOND_CODE
     * (bSecond) speaks translatedText in Khmer, and THIRD_CODE (bThird) falls to the English
     * branch.
     */
    private static final int SECOND_CODE = 1;
    private static final int FIRST_CODE = 2;
    private static final int THIRD_CODE = 3;


    TextView txtFirst, txtSecond, txtThird, txtOther;

    /**
     * Text spoken by the bSecond button. setDetail sets it to S3, and a finished GetTranslate
     * overwrites it with the fetched translation.
     */
    String translatedText = "";


    CardView cardFirst, cardSecond, cardThird, cardOther;
    ImageView bSpeakFirst, bSpeakSecond, bSpeakThird;
    /**
     * Starts as an empty WordItem so that clicks before the first setDetail still have an object
     * to read.
     */
    WordItem item = new WordItem();
    private AdView mAdView;
    private TextToSpeech tts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    Typeface khmer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.second_fragment, container, false);


        cardFirst = view.findViewById(R.id.cardFirst);
        cardThird = view.findViewById(R.id.cardThird);
        cardSecond = view.findViewById(R.id.cardSecond);

        cardFirst.setOnClickListener(this);
        cardThird.setOnClickListener(this);
        cardSecond.setOnClickListener(this);


        bSpeakFirst = view.findViewById(R.id.bFirst);
        bSpeakThird = view.findViewById(R.id.bThird);
        bSpeakSecond = view.findViewById(R.id.bSecond);

        bSpeakFirst.setOnClickListener(this);
        bSpeakSecond.setOnClickListener(this);
        bSpeakThird.setOnClickListener(this);


        txtFirst = view.findViewById(R.id.txtFirst);
        txtThird = view.findViewById(R.id.txtThird);
        txtSecond = view.findViewById(R.id.txtSecond);
        txtOther = view.findViewById(R.id.txtOther);

        cardOther = view.findViewById(R.id.cardOther);
        cardOther.setOnClickListener(this);


        txtFirst.setText("");
        txtSecond.setText("");
        txtThird.setText("");

        // The asset typeface is applied to txtFirst and txtOther only; txtSecond and txtThird keep
        // the default font.
        khmer = Typeface.createFromAsset(getActivity().getAssets(), "khmer.ttf");

        txtFirst.setTypeface(khmer);

        txtOther.setTypeface(khmer);


        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // tts exists only after a passed voice data check, hence the null check.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.cardFirst:
                // Each card copies one item field under its own clip label and shows the same
                // toast: cardFirst copies S1, cardSecond S2 and cardThird S4. For the placeholder
                // row, S1 is the search text that setDetail moved into it.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("khmer", item.getS1());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "បានចម្លងទុក", Toast.LENGTH_SHORT).show();
                break;
            case R.id.cardSecond:

                ClipboardManager clipboard1 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip1 = ClipData.newPlainText("chinese", item.getS2());
                clipboard1.setPrimaryClip(clip1);
                Toast.makeText(getActivity(), "បានចម្លងទុក", Toast.LENGTH_SHORT).show();

                break;

            case R.id.cardThird:
                ClipboardManager clipboard2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip2 = ClipData.newPlainText("english", item.getS4());
                clipboard2.setPrimaryClip(clip2);
                Toast.makeText(getActivity(), "បានចម្លងទុក", Toast.LENGTH_SHORT).show();

                break;
            case R.id.cardOther:
                KUtils.moreApp(getActivity());
                break;

            // The speaker buttons do not speak directly. Each starts the system TTS data check
            // with its own request code, and onActivityResult speaks once the result arrives.
            case R.id.bFirst:

                intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(intent, FIRST_CODE);

                break;
            case R.id.bSecond:
                intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(intent, SECOND_CODE);
                break;
            case R.id.bThird:
                intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(intent, THIRD_CODE);
                break;
        }
    }

    @Override
    public void setDetail(WordItem item) {

        // The txtFirst text set below is always overwritten by one of the branches.
        translatedText = item.getS3();
        txtFirst.setText(item.getS1());
        txtSecond.setText(item.getS3());
        // The placeholder row carries the search text in S2. It is moved into S1 so that txtFirst
        // and the bFirst speaker use it, and txtSecond shows a waiting message until GetTranslate
        // finishes. Other rows show S1 followed by S2 in brackets: S1 'A' and S2 'B' give 'A
        // [B]'.
        if (item.getS1().contains("Online")) {
            item.setS1(item.getS2());
            txtFirst.setText(item.getS1());
            txtSecond.setText("កំពុងបកប្រែ សូមមេត្តារង់ចាំ");
            new GetTranslate(item.getS2()).execute();
        } else
            txtFirst.setText(item.getS1() + "  [" + item.getS2() + "]");


        // The item is stored after any change to S1, so later copies and speech use the search
        // text for the placeholder row.
        this.item = item;
    }

    // result of the TTS data check: speak the requested text or ask to install voice data
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled check, opens the system screen for installing
        // voice data.
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            // A new engine is created on every passed check, and the previous one is shut down.
            // speak() is called in onInit because the engine cannot speak before initialization.
            // Codes other than FIRST_CODE and SECOND_CODE speak S3 in English.
            if (tts != null) tts.shutdown();
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // If the engine fails to initialize, nothing is spoken and no message is
                    // shown.
                    if (status != TextToSpeech.ERROR) {
                        if (requestCode == FIRST_CODE) {
                            tts.setLanguage(new Locale("zh", "CN"));
                            tts.speak(item.getS1(), TextToSpeech.QUEUE_FLUSH, null);
                        } else if (requestCode == SECOND_CODE) {
                            tts.setLanguage(new Locale("km", "KH"));
                            tts.speak(translatedText, TextToSpeech.QUEUE_FLUSH, null);
                        } else {
                            tts.setLanguage(new Locale("en", "US"));
                            tts.speak(item.getS3(), TextToSpeech.QUEUE_FLUSH, null);
                        }

                    }
                }
            });
        } else {
            Intent installVoice = new Intent();
            installVoice.setAction(
                    TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(installVoice);
        }
    }

    private class GetTranslate extends AsyncTask<Void, Void, Void> {


        String translated = "", phonetic = "", text;

        public GetTranslate(String text) {
            // Percent-encoded, so spaces and reserved characters such as & and # stay part of
            // the query.
            this.text = Uri.encode(text);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            Document document;
            String link;
            try {
                // Asks for automatic source-language detection with target km. The text was
                // already percent-encoded by the constructor.
                link = "http://translate.google.com/m?hl=en&sl=auto&tl=km&ie=UTF-8&prev=_m&q=" + text;
                System.out.println("link " + link);
                // This is a blocking fetch with a 10-second timeout, which is possible here
                // because doInBackground runs off the UI thread.
                document = Jsoup.connect(link).userAgent("Mozilla").timeout(10 * 1000).get(); // Download Document
                // The translation comes from the div.t0 elements and the phonetic text from
                // div.o1. If either is absent, its text is an empty string.
                Elements words = document.select("div.t0");
                Elements phonetics = document.select("div.o1");

                phonetic = phonetics.text();
                translated = words.text();

            } catch (Exception e) {
                // Any failure, such as a timeout or an unexpected page, is only printed.
                // translated and phonetic then keep their empty defaults.
                System.out.println(e.toString());


            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // text is the encoded input, so an empty search leaves the waiting message in place.
            // Otherwise txtSecond is replaced even when the fetch failed, and then with an empty
            // string.
            if (!"".equals(text)) {
                // A phonetic value is bracketed and placed before the translation: phonetic 'p'
                // and translation 't' give '[ p ] t'.
                if (!"".equals(phonetic))
                    phonetic = "[ " + phonetic + " ] ";

                txtSecond.setText(phonetic + translated);

                // The bSecond speaker reads this field, so after a fetch it speaks the translation
                // rather than S3.
                translatedText = translated;
            }
        }
    }
}
