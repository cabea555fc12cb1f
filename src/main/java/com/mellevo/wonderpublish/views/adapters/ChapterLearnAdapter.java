/*
 * Binds each QuizQuestion into a learn-mode row that shows the question with its answer, the
 * primary label and an optional collapsible explanation. For each of the three parts,
 * onBindViewHolder checks whether the question name contains "math-tex". If it does, the part is
 * wrapped by getOfflineKatexConfig into an HTML page that loads KaTeX from the app assets, and
 * that page is shown in a WebView set up by configureWebView. Otherwise the HTML is converted with
 * Html.fromHtml and shown in a TextView. Each part has a TextView/WebView pair, and the binder
 * shows one view of the pair and hides the other. The API-level branches differ only in which
 * Html.fromHtml overload they call.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.QuizQuestion;
import com.mellevo.wonderpublish.R;

import java.util.List;

public class ChapterLearnAdapter extends RecyclerView.Adapter<ChapterLearnAdapter.ViewHolder> {


    private static final String TAG = "LearnAdapter";
    private final Context mContext;
    /**
     * Reassigned to the row being bound on each onBindViewHolder call and read only during that
     * call, so it never holds state between rows.
     */
    private QuizQuestion challenge;
    private String[] answersArray;
    /**
     * Kept as the caller's list reference, not a copy; getItemCount reads its size and
     * onBindViewHolder indexes it by adapter position.
     */
    private final List<QuizQuestion> challengeList;

    /**
     * Each row holds three TextView/WebView pairs, for question, answer and explanation; the
     * binder makes one view of each pair visible.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mQuestionName;
        public TextView mAnswer;
        public TextView mAnswerExplanation;
        public RelativeLayout answerExplanationLayout;
        public TextView mHideShowExplanation;
        public WebView mQuesionNameWeb;
        public WebView mAnswerWeb;
        public WebView mAnswerExplanationWeb;

        public ViewHolder(View v) {
            super(v);
            mQuestionName = (TextView) v.findViewById(R.id.learnquestiontext);
            mAnswer = (TextView) v.findViewById(R.id.learnanswertext);
            mAnswerExplanation = (TextView) v.findViewById(R.id.answerexplanationtext);
            answerExplanationLayout = (RelativeLayout) v.findViewById(R.id.answerexplanationlayout);
            // Hidden when the holder is created, so every new row starts with its explanation
            // collapsed; only the toggle's click listener opens it.
            answerExplanationLayout.setVisibility(View.GONE);
            mHideShowExplanation = (TextView) v.findViewById(R.id.hideshowanswer);
            mQuesionNameWeb=(WebView) v.findViewById(R.id.learnquestionweb);
            mAnswerWeb=(WebView) v.findViewById(R.id.learnanswerweb);
            mAnswerExplanationWeb=(WebView) v.findViewById(R.id.answerexplanationweb);
        }
    }

    /**
     * JavaScript is enabled because the page built by getOfflineKatexConfig calls
     * renderMathInElement; without it formulas would stay as raw markup. The binder calls this on
     * every formula bind, so a recycled WebView gets the settings again.
     */
    private void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setClickable(false);

        // Returning true marks the long press as handled, so the WebView's default long-press
        // handling, such as text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View selectedView) {
                return true;
            }
        });

        webView.getSettings().setLoadsImagesAutomatically(true);
    }
    public ChapterLearnAdapter(Context context, List<QuizQuestion> chapterList) {
       this.mContext = context;
       this.challengeList = chapterList;
    }

    @NonNull
    @Override
    public ChapterLearnAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the layout use the parent's layout
        // params while RecyclerView attaches the view itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.learn_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
       return challengeList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterLearnAdapter.ViewHolder holder, int position) {
       if(challengeList!=null && challengeList.size()>0){
          challenge = challengeList.get(position);

          // Html.fromHtml(String, int) exists from API 24 (N), so newer devices use
          // FROM_HTML_MODE_LEGACY and older ones fall back to the single-argument form.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             // The question name alone decides the rendering mode, and the answer-label and
             // explanation blocks below use the same test.
             if (challenge.getName().contains("math-tex")) {
                 configureWebView(holder.mQuesionNameWeb);
                 holder.mQuestionName.setVisibility(View.GONE);
                 holder.mQuesionNameWeb.setVisibility(View.VISIBLE);
                 // A null answer or the literal text "null" (any case) counts as no answer,
                 // leaving an empty prefix.
                 String answer = "";
                 if (challenge.getAnswer() != null) {
                     if (!challenge.getAnswer().equalsIgnoreCase("null")) {
                         answer = challenge.getAnswer();
                     }
                 }
                 // The answer goes before the numbered question. For example, answer "x=2" at
                 // position 0 gives "x=2\n1) " followed by the name; inside HTML the newline
                 // collapses to a space.
                 String content = answer+"\n"+(position + 1) + ") " + challenge.getName();
                 String questionContent = getOfflineKatexConfig(content, "question");
                 holder.mQuesionNameWeb.loadDataWithBaseURL("null", questionContent, "text/html", "UTF-8", "about:blank");

             } else {
                 // The WebView is hidden and the TextView is set back to VISIBLE here, so a
                 // recycled holder that last showed a formula row shows its TextView again.
                 holder.mQuesionNameWeb.setVisibility(View.GONE);
                 holder.mQuestionName.setVisibility(View.VISIBLE);
                 String answer = "";
                 if (challenge.getAnswer() != null) {
                     if (!challenge.getAnswer().equalsIgnoreCase("null")) {
                        // In the text path the answer becomes plain text followed by a blank line,
                        // whereas the formula path keeps the raw HTML answer and a single newline.
                        answer = String.valueOf(Html.fromHtml(challenge.getAnswer(), Html.FROM_HTML_MODE_LEGACY))+"\n\n";
                     }
                 }
                 // Adding 1 numbers rows from 1, so position 0 is shown as "1) ".
                 String questionText = (position + 1) + ") " + Html.fromHtml(challenge.getName(), Html.FROM_HTML_MODE_LEGACY);
                 // The regex removes a dollar sign plus any whitespace and the word that follows
                 // it. For example, "1) Price $ 50 total" becomes "1) Price  total".
                 String questionNameBuilder = answer + questionText.replaceAll("\\$\\s*(\\w+)","");
                 holder.mQuestionName.setText(questionNameBuilder);
             }
         } else {
             // Same handling as the branch above for devices below API 24, apart from the
             // Html.fromHtml overload used.
             if (challenge.getName().contains("math-tex")) {
                 configureWebView(holder.mQuesionNameWeb);
                 holder.mQuestionName.setVisibility(View.GONE);
                 holder.mQuesionNameWeb.setVisibility(View.VISIBLE);
                 String answer = "";
                 if (challenge.getAnswer() != null) {
                     if (!challenge.getAnswer().equalsIgnoreCase("null")) {
                         answer = challenge.getAnswer();
                     }
                 }
                 String content = answer+"\n"+(position + 1) + ") " + challenge.getName();
                 String questionContent = getOfflineKatexConfig(content, "question");
                 holder.mQuesionNameWeb.loadDataWithBaseURL("null", questionContent, "text/html", "UTF-8", "about:blank");
             } else {
                 holder.mQuesionNameWeb.setVisibility(View.GONE);
                 holder.mQuestionName.setVisibility(View.VISIBLE);
                 String answer = "";
                 if (challenge.getAnswer() != null) {
                     if (!challenge.getAnswer().equalsIgnoreCase("null")) {
                         answer = String.valueOf(Html.fromHtml(challenge.getAnswer()))+"\n\n";
                     }
                 }
                 String questionText = (position + 1) + ") " + Html.fromHtml(challenge.getName());
                 String questionNameBuilder = answer + questionText.replaceAll("\\$\\s*(\\w+)","");
                 holder.mQuestionName.setText(questionNameBuilder);
             }
         }
          // The primary label is skipped when it is null or "null". The answer views are cleared
          // first so a recycled holder does not keep the previous row's answer.
          holder.mAnswer.setText("");
          holder.mAnswerWeb.setVisibility(View.GONE);
          // A null primary label or the text "null" leaves the answer views in the cleared, hidden
          // state set just above.
          if(challenge.getPrimaryLabel()!=null){
             if(!challenge.getPrimaryLabel().equalsIgnoreCase("null")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                   if (challenge.getName().contains("math-tex")) {
                       configureWebView(holder.mAnswerWeb);
                      holder.mAnswer.setVisibility(View.GONE);
                      holder.mAnswerWeb.setVisibility(View.VISIBLE);

                     // The primary label uses the "answer" template, which has a smaller font and
                     // more padding than the question page.
                     String answerContent =  getOfflineKatexConfig(challenge.getPrimaryLabel(),"answer");
                     holder.mAnswerWeb.loadDataWithBaseURL("null",answerContent , "text/html", "UTF-8", "about:blank");

                   } else {
                       holder.mAnswerWeb.setVisibility(View.GONE);
                      holder.mAnswer.setVisibility(View.VISIBLE);
                      // toString drops any styling spans, so the answer label shows plain text,
                      // while the explanation below keeps its Spanned formatting.
                      holder.mAnswer.setText(Html.fromHtml(challenge.getPrimaryLabel(),Html.FROM_HTML_MODE_LEGACY).toString());
                   }
                } else {
                   if (challenge.getName().contains("math-tex")) {
                       configureWebView(holder.mAnswerWeb);
                      holder.mAnswer.setVisibility(View.GONE);
                      holder.mAnswerWeb.setVisibility(View.VISIBLE);
                       String answerContent =   getOfflineKatexConfig(challenge.getPrimaryLabel(),"answer");
                       holder.mAnswerWeb.loadDataWithBaseURL("null",answerContent, "text/html", "UTF-8", "about:blank");

                   } else {
                       holder.mAnswerWeb.setVisibility(View.GONE);
                      holder.mAnswer.setVisibility(View.VISIBLE);
                      holder.mAnswer.setText(Html.fromHtml(challenge.getPrimaryLabel()).toString());
                   }
                }
             }
          }
          // An explanation exists only when the selected value is non-null, not "null" and not
          // empty; this branch shows the toggle label but does not change whether the explanation
          // layout is open.
          if(challenge.getSelectedValue()!=null && !challenge.getSelectedValue().equalsIgnoreCase("null")
          && !challenge.getSelectedValue().equalsIgnoreCase("")){
              holder.mHideShowExplanation.setVisibility(View.VISIBLE);

             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (challenge.getName().contains("math-tex")) {
                    configureWebView(holder.mAnswerExplanationWeb);
                    holder.mAnswerExplanationWeb.setVisibility(View.VISIBLE);
                   holder.mAnswerExplanation.setVisibility(View.GONE);

                    // The explanation is rendered with the same "answer" template as the primary
                    // label.
                    String answerExplanationContent = getOfflineKatexConfig(challenge.getSelectedValue(),"answer");
                    holder.mAnswerExplanationWeb.loadDataWithBaseURL("null", answerExplanationContent, "text/html", "UTF-8", "about:blank");

                } else {
                    holder.mAnswerExplanationWeb.setVisibility(View.GONE);
                   holder.mAnswerExplanation.setVisibility(View.VISIBLE);
                   holder.mAnswerExplanation.setText(Html.fromHtml(challenge.getSelectedValue(),  Html.FROM_HTML_MODE_LEGACY));
                }
             } else {
                if (challenge.getName().contains("math-tex")) {
                    configureWebView(holder.mAnswerExplanationWeb);
                    holder.mAnswerExplanationWeb.setVisibility(View.VISIBLE);
                   holder.mAnswerExplanation.setVisibility(View.GONE);

                    String answerExplanationContent = getOfflineKatexConfig(challenge.getSelectedValue(),"answer");
                    holder.mAnswerExplanationWeb.loadDataWithBaseURL("null", answerExplanationContent, "text/html", "UTF-8", "about:blank");


                } else {
                    holder.mAnswerExplanationWeb.setVisibility(View.GONE);
                   holder.mAnswerExplanation.setVisibility(View.VISIBLE);
                   holder.mAnswerExplanation.setText(Html.fromHtml(challenge.getSelectedValue()));
                }
             }
          }else{
             // With no explanation, the row is reset to its collapsed look: layout hidden, toggle
             // hidden, label "SHOW EXPLANATION" and the down arrow.
             holder.answerExplanationLayout.setVisibility(View.GONE);
              holder.mHideShowExplanation.setVisibility(View.GONE);
              holder.mHideShowExplanation.setText("SHOW EXPLANATION");
              holder.mHideShowExplanation.setCompoundDrawablesWithIntrinsicBounds(null,null,mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp),null);
          }
       }
        // A new listener is set on every bind, replacing the one from the row previously bound to
        // this holder. It reads the layout's current visibility, so each tap flips between open
        // (up arrow, "HIDE EXPLANATION") and closed (down arrow, "SHOW EXPLANATION").
        holder.mHideShowExplanation.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
              if(holder.answerExplanationLayout.getVisibility()==View.VISIBLE){
                 holder.mHideShowExplanation.setText("SHOW EXPLANATION");
                 holder.mHideShowExplanation.setCompoundDrawablesWithIntrinsicBounds(null,null,mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp),null);
                 holder.answerExplanationLayout.setVisibility(View.GONE);
              }else{
                 holder.answerExplanationLayout.setVisibility(View.VISIBLE);
                 holder.mHideShowExplanation.setText("HIDE EXPLANATION");
                 holder.mHideShowExplanation.setCompoundDrawablesWithIntrinsicBounds(null,null,mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up),null);
              }
           }
        });
    }

    /**
     * Builds a complete HTML page that loads KaTeX and its auto-render script from the assets and
     * calls renderMathInElement on the body. A type equal to "question" (any case) gives a 16px
     * font with 12px padding; any other type gives 14px with 15px padding. The content replaces
     * the {formula} placeholder as is.
     */
    private String getOfflineKatexConfig(String content, String type) {
        String res = "";
        if(type.equalsIgnoreCase("question")) {
            if (content != null) {
                res = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "    <head>\n" +
                        "        <meta charset=\"UTF-8\">\n" +
                        "        <title>Auto-render test</title>\n" +
                        "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/katex/katex.min.css\">\n" +
                        "        <script type=\"text/javascript\" src=\"file:///android_asset/katex/katex.min.js\"></script>\n" +
                        "        <script type=\"text/javascript\" src=\"file:///android_asset/katex/contrib/auto-render.min.js\"></script>\n" +
                        " <style type='text/css'>body {font-size:16px;" + "color:#444444" + ";padding:12px } </style>" +
                        "    </head>\n" +
                        "    <body>\n" +
                        "        {formula}\n" +
                        "        <script>\n" +
                        "          renderMathInElement(\n" +
                        "              document.body\n" +
                        "          );\n" +
                        "        </script>\n" +
                        "    </body>\n" +
                        "</html>";
                // The whole generated page, including the content, is written to the debug log.
                Log.d(TAG, "katex response: " + res.replace("{formula}", content));
            } else {
                Log.e(TAG, "Content To Be Rendered: null");
                // Null content returns res without the template filled in, so the WebView loads a
                // page with nothing in it.
                return res;
            }
            // String.replace substitutes every literal occurrence of {formula}; the template
            // contains exactly one.
            return res.replace("{formula}", content);

        }else{
            if (content != null) {
                res = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "    <head>\n" +
                        "        <meta charset=\"UTF-8\">\n" +
                        "        <title>Auto-render test</title>\n" +
                        "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/katex/katex.min.css\">\n" +
                        "        <script type=\"text/javascript\" src=\"file:///android_asset/katex/katex.min.js\"></script>\n" +
                        "        <script type=\"text/javascript\" src=\"file:///android_asset/katex/contrib/auto-render.min.js\"></script>\n" +
                        " <style type='text/css'>body {font-size:14px;" + "color:#444444" + ";padding:15px } </style>" +
                        "    </head>\n" +
                        "    <body>\n" +
                        "        {formula}\n" +
                        "        <script>\n" +
                        "          renderMathInElement(\n" +
                        "              document.body\n" +
                        "          );\n" +
                        "        </script>\n" +
                        "    </body>\n" +
                        "</html>";
                Log.d(TAG, "katex response: " + res.replace("{formula}", content));
            } else {
                Log.e(TAG, "Content To Be Rendered: null");
                return res;
            }
            return res.replace("{formula}", content);
        }

    }

}
