package com.android.wslibrary.processing;

import android.util.Log;

import com.android.wslibrary.Mellevo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The HTML pages the web views fill with data: each getter returns one page from the app's
 * assets (folder "templates"), or "" when the page is missing.
 */
public class HtmlTemplates {

    public String getQuizTemplate() { return read("quiz.html"); }

    public String getQaTemplate() { return read("qa.html"); }

    public String getFlashCardTemplate() { return read("flash_cards.html"); }

    public String getScoreReviewHtml() { return read("score_review.html"); }

    public String getVideoPlayerHtml() { return read("video_player.html"); }

    /** The test rank page. */
    public String getHtml() { return read("rank.html"); }

    public String getTestTemplate() { return read("test_series.html"); }

    private String read(String name) {
        try (InputStream in = Mellevo.getInstance().getContext().getAssets().open("templates/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("WSLib Templates", "template " + name, e);
            return "";
        }
    }
}
