/*
 * Adapts a list of quiz questions for a RecyclerView. Each row shows one question and four or five
 * answer options. Any question or option text holding the "math-tex" marker is wrapped in a local
 * KaTeX page and shown in a WebView; any other text goes through Html.fromHtml into a TextView.
 * Taps on an option row, its radio button or its WebView check that radio and clear the others.
 * Checked-change listeners record the chosen option number per adapter position, and
 * onRequestUserSelection turns those numbers back into option texts. The two-argument constructor
 * must run before any bind, because binding uses the context and the shared holder list it sets.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.QuizQuestion;
import com.mellevo.wonderpublish.R;

import java.util.ArrayList;
import java.util.List;

// Shows a list of quiz questions, each with up to five selectable options
public class QuizListAdapter extends RecyclerView.Adapter<QuizListAdapter.ViewHolder>  {
    // View lookup cache
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Exactly one of each WebView/TextView pair is left visible by a bind: the WebView when
         * the text carries the "math-tex" marker, the TextView otherwise.
         */
        public WebView mQuestionweb;
        public RelativeLayout optionLayout1,optionLayout2,optionLayout3,optionLayout4,optionLayout5;
        public RadioButton radioOption1,radioOption2,radioOption3,radioOption4,radioOption5;
        public WebView mAnswer1web,mAnswer2web,mAnswer3web,mAnswer4web,mAnswer5web;
        /**
         * The mAnswer fields receive the plain-text form of each option during a bind, taken from
         * Html.fromHtml whichever view is shown; they start empty so they are never null before
         * the first bind.
         */
        public String mAnswer1,mAnswer2,mAnswer3,mAnswer4,mAnswer5,mQuestion;
        public TextView mQuestionText, mAnswer1Text, mAnswer2Text, mAnswer3Text, mAnswer4Text, mAnswer5Text;
        /**
         * All view lookups happen once per inflated row here, so a bind reuses the references
         * instead of searching the layout again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mQuestionweb = itemView.findViewById(R.id.questiontext);
            optionLayout1 = itemView.findViewById(R.id.answerchoice1);
            optionLayout2 = itemView.findViewById(R.id.answerchoice2);
            optionLayout3 = itemView.findViewById(R.id.answerchoice3);
            optionLayout4 = itemView.findViewById(R.id.answerchoice4);
            optionLayout5 = itemView.findViewById(R.id.answerchoice5);
            radioOption1 = itemView.findViewById(R.id.answerselector);
            radioOption2 = itemView.findViewById(R.id.answerselector2);
            radioOption3 = itemView.findViewById(R.id.answerselector3);
            radioOption4 = itemView.findViewById(R.id.answerselector4);
            radioOption5 = itemView.findViewById(R.id.answerselector5);
            mAnswer1web = itemView.findViewById(R.id.answer1);
            mAnswer2web = itemView.findViewById(R.id.answer2);
            mAnswer3web = itemView.findViewById(R.id.answer3);
            mAnswer4web = itemView.findViewById(R.id.answer4);
            mAnswer5web = itemView.findViewById(R.id.answer5);
            mQuestionText = itemView.findViewById(R.id.questiontextview);
            mAnswer1Text = itemView.findViewById(R.id.answer1textview);
            mAnswer2Text = itemView.findViewById(R.id.answer2textview);
            mAnswer3Text = itemView.findViewById(R.id.answer3textview);
            mAnswer4Text = itemView.findViewById(R.id.answer4textview);
            mAnswer5Text = itemView.findViewById(R.id.answer5textview);
            mAnswer1 = "";
            mAnswer2 = "";
            mAnswer3 = "";
            mAnswer4 = "";
            mAnswer5 = "";
        }
    }
    private final String IMAGE_URL_BASE = "https://www.quizhost.example";
    /**
     * Held by reference from the constructor; adapter positions index straight into it, and
     * getItemCount and onRequestUserSelection both call size() on it.
     */
    private List<QuizQuestion> challengeList;
    // Store the context for easy access
    private Context mContext;
    /**
     * Scratch state that onBindViewHolder overwrites with the item being bound, so after any bind
     * these fields describe the last position bound, not a particular row.
     */
    private QuizQuestion challenge;
    private String challengeId;
    private String[] optionsArray;
    /**
     * Filled fresh by each onRequestUserSelection call; the array returned to a caller is this
     * same object until the next call replaces it.
     */
    private String[] userChoiceArray;
    // Selected option (1 to 5) for each question position; 0 means none.
    private final SparseIntArray selectedOptions = new SparseIntArray();
    /**
     * Shared across all adapter instances. It records each bound holder once.
     */
    private static List<ViewHolder> viewHolderList;
    /**
     * Log tag for the null-content error and the image-path debug lines.
     */
    private static final String TAG = "QuizAdapter";

    /**
     * Default Constructor
     */
    public QuizListAdapter() {
    }

    /**
     * Constructor for {@link QuizListAdapter}
     * @param c context used to inflate the item views
     * @param challenges questions to show
     */
    public QuizListAdapter(Context c, List<QuizQuestion> challenges) {
        // The context is kept for LayoutInflater.from in onCreateViewHolder.
        this.mContext = c;
        this.challengeList = challenges;
        // Replaces the static holder list, so creating a new adapter drops every holder recorded
        // by earlier ones.
        viewHolderList = new ArrayList<ViewHolder>();
    }


    @Override
    public QuizListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
        // attachToRoot is false because RecyclerView adds the returned item view to the parent
        // itself; the parent is passed only so the item's layout parameters are resolved against
        // it.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.practice_list_item, parent, false);
        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }


    /**
     * Prepares a WebView for a KaTeX page: it is called before each loadDataWithBaseURL on a
     * question or option WebView, so a recycled holder gets the same settings again.
     */
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, or the renderMathInElement script in the generated page never
        // runs and the raw TeX source stays on screen.
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setClickable(true);
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webSettings.setLoadsImagesAutomatically(true);
    }

    /**
     * Builds a full HTML page that loads KaTeX and its auto-render extension from the app's assets
     * and runs renderMathInElement over the body once the content is in place.
     */
    private String getOfflineKatexConfig(String contentToBeRendered, String type) {
        // The type is compared ignoring case; any value other than "question" gets the answer
        // style, so callers pass only "question" or "answer".
        if (type.equalsIgnoreCase("question")) {
            if (contentToBeRendered != null) {
                String unformattedConfig = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "    <head>\n" +
                        "        <meta charset=\"UTF-8\">\n" +
                        "        <title>Auto-render test</title>\n" +
                        "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/katex/katex.min.css\">\n" +
                        "        <script type=\"text/javascript\" src=\"file:///android_asset/katex/katex.min.js\"></script>\n" +
                        "        <script type=\"text/javascript\" src=\"file:///android_asset/katex/contrib/auto-render.min.js\"></script>\n" +
                        " <style type='text/css'>body {font-size:16px;" +
                        "color:#444444; } </style>" +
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

                // String.replace puts the content in place of the placeholder in the template; the
                // inserted content is not scanned again, so braces inside the content are left
                // alone.
                return unformattedConfig.replace("{formula}", contentToBeRendered);
            } else {
                // A null content yields an empty string, which makes the WebView load an empty
                // page instead of throwing.
                Log.e(TAG, "Content To Be Rendered: " + contentToBeRendered);
                return "";
            }
        } else {
            if (contentToBeRendered != null) {
                // Answer pages differ from question pages only in the body style: 14px text with
                // 15px padding instead of 16px with none.
                String unformattedConfig = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "    <head>\n" +
                        "        <meta charset=\"UTF-8\">\n" +
                        "        <title>Auto-render test</title>\n" +
                        "        <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/katex/katex.min.css\">\n" +
                        "        <script type=\"text/javascript\" src=\"file:///android_asset/katex/katex.min.js\"></script>\n" +
                        "        <script type=\"text/javascript\" src=\"file:///android_asset/katex/contrib/auto-render.min.js\"></script>\n" +
                        " <style type='text/css'>body {font-size:14px;" +
                        "color:#444444;padding:15px } </style>" +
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

                return unformattedConfig.replace("{formula}", contentToBeRendered);
            } else {
                Log.e(TAG, "Content To Be Rendered: "+contentToBeRendered);
                return "";
            }
        }
    }
    /**
     * Fills one row in four stages: question text, option texts, listeners that link option rows
     * and WebViews to the radio buttons, and finally the saved selection for this position.
     */
    @Override
    public void onBindViewHolder(final QuizListAdapter.ViewHolder holder, final int position) {

        //Question Caption Setter
        if(!viewHolderList.contains(holder)) viewHolderList.add(holder);
        // Content is filled only for a non-null, non-empty list; the listeners and selection
        // restore further down run in every case.
        if(challengeList!=null&&challengeList.size()>0){
            // Get the data model based on position
            challenge = challengeList.get(position);
            // challengeId is taken from the item but nothing later in this method reads it.
            challengeId = challenge.getId();
            optionsArray = new String[challenge.getTags().length];
            optionsArray = challenge.getTags();
            // Every view starts visible; each branch below hides the one it does not use.
            holder.mQuestionweb.setVisibility(View.VISIBLE);
            holder.mQuestionText.setVisibility(View.VISIBLE);
            holder.mAnswer1web.setVisibility(View.VISIBLE);
            holder.mAnswer1Text.setVisibility(View.VISIBLE);
            holder.mAnswer2web.setVisibility(View.VISIBLE);
            holder.mAnswer2Text.setVisibility(View.VISIBLE);
            holder.mAnswer3web.setVisibility(View.VISIBLE);
            holder.mAnswer3Text.setVisibility(View.VISIBLE);
            holder.mAnswer4web.setVisibility(View.VISIBLE);
            holder.mAnswer4Text.setVisibility(View.VISIBLE);
            holder.mAnswer5web.setVisibility(View.VISIBLE);
            holder.mAnswer5Text.setVisibility(View.VISIBLE);
            // The question is rendered by KaTeX only when its raw name carries the "math-tex"
            // marker; otherwise it goes to the TextView branch below.
            if(challenge.getName().contains("math-tex")){
                holder.mQuestionText.setVisibility(View.GONE);
                configureWebView(holder.mQuestionweb);
                String mathJaxCompatibleString="";
                String answerExplanation="";
                // On API 24 and up, the math path also rewrites image paths; apart from that both
                // API branches build the same page from the raw HTML of the answer and name.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    // An answer that is null or equals the text "null" in any case counts as
                    // absent, leaving the explanation empty.
                    if(challenge.getAnswer()!=null&&!challenge.getAnswer().equalsIgnoreCase("null"))
                        answerExplanation = challenge.getAnswer();
                    // For example, answer "Hint" and name "x^2" at position 2 give "Hint\n3) x^2";
                    // with no answer the text starts with the newline.
                    mathJaxCompatibleString = answerExplanation+"\n"
                            +String.valueOf(position+1)+") "
                            +challenge.getName();
                    String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"question");
                    // The check looks for "img" anywhere in the finished page; when found, every
                    // "funlearn" occurrence is prefixed with the quiz host, so relative image
                    // paths become absolute. The index is only logged.
                    if(htmlString.contains("img")){
                        int index = htmlString.indexOf("src=");
                        Log.d(TAG,"img src = "+index);
                        htmlString = htmlString.replace("funlearn","https://www.quizhost.example/funlearn");
                        Log.d(TAG,"img src = "+htmlString);
                    }
                    holder.mQuestionweb.loadDataWithBaseURL("null", htmlString,
                            "text/html", "UTF-8", "about:blank");
                } else {
                    // Below API 24 the same text is built but image paths are not rewritten.
                    if(challenge.getAnswer()!=null&&!challenge.getAnswer().equalsIgnoreCase("null"))
                        answerExplanation = challenge.getAnswer();
                    mathJaxCompatibleString += answerExplanation+"\n"
                            +String.valueOf(position+1)+") "+challenge.getName();

                    String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"question");
                    holder.mQuestionweb.loadDataWithBaseURL("null", htmlString,
                            "text/html", "UTF-8", "about:blank");
                }
            }
            else {
                // Plain-text path: HTML tags are turned into styled text by Html.fromHtml and
                // shown in the TextView, so no page load is needed.
                holder.mQuestionweb.setVisibility(View.GONE);
                String mathJaxCompatibleString="";


                String answerExplanation="";
                // FROM_HTML_MODE_LEGACY on API 24 and up matches the behaviour of the older
                // single-argument fromHtml used below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if(challenge.getAnswer()!=null&&!challenge.getAnswer().equalsIgnoreCase("null"))
                        answerExplanation = String.valueOf(Html.fromHtml(challenge.getAnswer(),Html.FROM_HTML_MODE_LEGACY))+"\n\n";
                    // The regex removes a dollar sign together with any spaces and the word after
                    // it, only in the numbered question part: "1) Pay $ 20 now" becomes "1) Pay
                    // now". The explanation is left untouched.
                    mathJaxCompatibleString = answerExplanation
                            +(String.valueOf(position+1)+") "+String.valueOf(Html.fromHtml(challenge.getName(),Html.FROM_HTML_MODE_LEGACY))).replaceAll("\\$\\s*(\\w+)","");
                    holder.mQuestionText.setText(mathJaxCompatibleString);
                } else {
                    if(challenge.getAnswer()!=null&&!challenge.getAnswer().equalsIgnoreCase("null"))
                        answerExplanation = Html.fromHtml(challenge.getAnswer())+"\n\n";
                    mathJaxCompatibleString += answerExplanation
                            +(String.valueOf(position+1)+") "+Html.fromHtml(challenge.getName())).replaceAll("\\$\\s*(\\w+)","");
                    holder.mQuestionText.setText(mathJaxCompatibleString);
                }
            }


            // OPTIONS setter
            if(challenge.getTags().length>4){
                // Five options are shown only when the tags array has more than four entries and
                // the fifth is neither null, empty nor "null" in any case. Every path reads tags 0
                // to 3 directly, so each question needs at least four non-null tags.
                if(optionsArray[4] != null && !optionsArray[4].equalsIgnoreCase("") && !optionsArray[4].equalsIgnoreCase("null")){
                    // The fifth row is made visible again here because a recycled holder may have
                    // had it hidden by a four-option question.
                    holder.optionLayout5.setVisibility(View.VISIBLE);
                    //Option 1
                    if(optionsArray[0].contains("math-tex")){
                        // The TextView is hidden so only the KaTeX page shows; its visibility was
                        // reset to VISIBLE at the start of this bind.
                        holder.mAnswer1Text.setVisibility(View.GONE);
                        configureWebView(holder.mAnswer1web);
                        String mathJaxCompatibleString="";
                        mathJaxCompatibleString= optionsArray[0];
                        // Option pages use the answer style: smaller text with padding.
                        String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                        holder.mAnswer1web.loadDataWithBaseURL("null", htmlString,
                                "text/html", "UTF-8", "about:blank");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            // mAnswer1 keeps the text form of the raw HTML, so it holds the
                            // option's words even while the WebView shows the rendered math.
                            holder.mAnswer1 = String.valueOf(Html.fromHtml(optionsArray[0],Html.FROM_HTML_MODE_LEGACY));
                        } else{
                            holder.mAnswer1 = String.valueOf(Html.fromHtml(optionsArray[0]));
                        }
                    }else{
                        // Only the unused view is hidden. Both views were set visible at the start
                        // of the bind, so the other view shows.
                        holder.mAnswer1web.setVisibility(View.GONE);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer1Text.setText(Html.fromHtml(optionsArray[0], Html.FROM_HTML_MODE_LEGACY));
                        }
                        else{
                            holder.mAnswer1Text.setText(Html.fromHtml(optionsArray[0]));
                        }
                        // Read back from the TextView, so mAnswer1 equals the displayed text, for
                        // example "<b>Yes</b>" gives "Yes".
                        holder.mAnswer1 = holder.mAnswer1Text.getText().toString();
                    }
                    //Option 2
                    if(optionsArray[1].contains("math-tex")){
                        // Options 2 to 5 repeat option 1's steps with their own tag index,
                        // WebView, TextView and mAnswer field.
                        holder.mAnswer2Text.setVisibility(View.GONE);
                        configureWebView(holder.mAnswer2web);
                        String mathJaxCompatibleString="";
                        mathJaxCompatibleString = optionsArray[1];
                        String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                        holder.mAnswer2web.loadDataWithBaseURL("null", htmlString,
                                "text/html", "UTF-8", "about:blank");

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            // Same conversion as option 1, applied to tags[1] for mAnswer2.
                            holder.mAnswer2 = String.valueOf(Html.fromHtml(optionsArray[1],Html.FROM_HTML_MODE_LEGACY));
                        } else{
                            holder.mAnswer2 = String.valueOf(Html.fromHtml(optionsArray[1]));
                        }

                    }else{
                        holder.mAnswer2web.setVisibility(View.GONE);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer2Text.setText(Html.fromHtml(optionsArray[1],Html.FROM_HTML_MODE_LEGACY));
                        }
                        else{
                            holder.mAnswer2Text.setText(Html.fromHtml(optionsArray[1]));
                        }
                        // mAnswer2 is taken from the displayed text, with tags already turned into
                        // styling.
                        holder.mAnswer2 = holder.mAnswer2Text.getText().toString();

                    }
                    //Option 3
                    if(optionsArray[2].contains("math-tex")){
                        // Option 3 uses tags[2]; its steps match option 1.
                        holder.mAnswer3Text.setVisibility(View.GONE);
                        configureWebView(holder.mAnswer3web);
                        String mathJaxCompatibleString="";
                        mathJaxCompatibleString=(optionsArray[2]);
                        String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                        holder.mAnswer3web.loadDataWithBaseURL("null", htmlString,
                                "text/html", "UTF-8", "about:blank");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer3  = String.valueOf(Html.fromHtml(optionsArray[2],Html.FROM_HTML_MODE_LEGACY));;

                        } else{
                            holder.mAnswer3  = String.valueOf(Html.fromHtml(optionsArray[2]));;
                        }

                    }else{
                        holder.mAnswer3web.setVisibility(View.GONE);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer3Text.setText(Html.fromHtml(optionsArray[2],Html.FROM_HTML_MODE_LEGACY));;
                        }
                        else{
                            holder.mAnswer3Text.setText(Html.fromHtml(optionsArray[2]));;
                        }
                        // mAnswer3 reflects the text now shown in the third TextView.
                        holder.mAnswer3 = holder.mAnswer3Text.getText().toString();
                    }
                    //Option 4
                    if(optionsArray[3].contains("math-tex")){
                        // Option 4 uses tags[3] and otherwise follows option 1.
                        holder.mAnswer4Text.setVisibility(View.GONE);
                        configureWebView(holder.mAnswer4web);

                        String mathJaxCompatibleString="";
                        mathJaxCompatibleString=optionsArray[3];
                        String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                        holder.mAnswer4web.loadDataWithBaseURL("null", htmlString,
                                "text/html", "UTF-8", "about:blank");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer4 = String.valueOf(Html.fromHtml(optionsArray[3],Html.FROM_HTML_MODE_LEGACY));

                        } else{
                            holder.mAnswer4 =String.valueOf(Html.fromHtml(optionsArray[3]));


                        }

                    }else{
                        holder.mAnswer4web.setVisibility(View.GONE);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer4Text.setText(Html.fromHtml(optionsArray[3],Html.FROM_HTML_MODE_LEGACY));
                        }
                        else{
                            holder.mAnswer4Text.setText(Html.fromHtml(optionsArray[3]));
                        }
                        // mAnswer4 reflects the text now shown in the fourth TextView.
                        holder.mAnswer4 = holder.mAnswer4Text.getText().toString();
                    }
                    //Option 5
                    if(optionsArray[4].contains("math-tex")){
                        // The fifth option is reached only when the fifth tag passed the check
                        // above, so tags[4] is non-null here.
                        holder.mAnswer5Text.setVisibility(View.GONE);
                        configureWebView(holder.mAnswer5web);
                        String mathJaxCompatibleString="";
                        mathJaxCompatibleString= optionsArray[4];
                        String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                        holder.mAnswer5web.loadDataWithBaseURL("null", htmlString,
                                "text/html", "UTF-8", "about:blank");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer5 = String.valueOf(Html.fromHtml(optionsArray[4],Html.FROM_HTML_MODE_LEGACY));;
                        } else{
                            holder.mAnswer5 = String.valueOf(Html.fromHtml(optionsArray[4]));;
                        }

                    }else{
                        holder.mAnswer5web.setVisibility(View.GONE);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer5Text.setText(Html.fromHtml(optionsArray[4],Html.FROM_HTML_MODE_LEGACY));
                        }
                        else{
                            holder.mAnswer5Text.setText(Html.fromHtml(optionsArray[4]));
                        }
                        // mAnswer5 reflects the text now shown in the fifth TextView.
                        holder.mAnswer5 = holder.mAnswer5Text.getText().toString();

                    }
                }
                else{
                    // The question has a fifth tag that is null, empty or "null", so the fifth row
                    // is hidden and only options 1 to 4 are filled.
                    holder.optionLayout5.setVisibility(View.GONE);
                    //Option 1
                    if(optionsArray[0].contains("math-tex")){
                        holder.mAnswer1Text.setVisibility(View.GONE);
                        configureWebView(holder.mAnswer1web);
                        String mathJaxCompatibleString="";
                        mathJaxCompatibleString= optionsArray[0];
                        String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                        holder.mAnswer1web.loadDataWithBaseURL("null", htmlString,
                                "text/html", "UTF-8", "about:blank");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer1 = String.valueOf(Html.fromHtml(optionsArray[0],Html.FROM_HTML_MODE_LEGACY));
                        } else{
                            holder.mAnswer1 = String.valueOf(Html.fromHtml(optionsArray[0]));
                        }
                    }else{
                        // Only the WebView is hidden; the TextView keeps the VISIBLE state set
                        // earlier in this bind.
                        holder.mAnswer1web.setVisibility(View.GONE);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer1Text.setText(Html.fromHtml(optionsArray[0], Html.FROM_HTML_MODE_LEGACY));
                        }
                        else{
                            holder.mAnswer1Text.setText(Html.fromHtml(optionsArray[0]));
                        }
                        holder.mAnswer1 = holder.mAnswer1Text.getText().toString();
                    }
                    //Option 2
                    if(optionsArray[1].contains("math-tex")){
                        holder.mAnswer2Text.setVisibility(View.GONE);
                        configureWebView(holder.mAnswer2web);
                        String mathJaxCompatibleString="";
                        mathJaxCompatibleString = optionsArray[1];
                        String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                        holder.mAnswer2web.loadDataWithBaseURL("null", htmlString,
                                "text/html", "UTF-8", "about:blank");

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer2 = String.valueOf(Html.fromHtml(optionsArray[1],Html.FROM_HTML_MODE_LEGACY));
                        } else{
                            holder.mAnswer2 = String.valueOf(Html.fromHtml(optionsArray[1]));
                        }


                    }else{
                        // Text path for option 2 in the four-option layout.
                        holder.mAnswer2web.setVisibility(View.GONE);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer2Text.setText(Html.fromHtml(optionsArray[1],Html.FROM_HTML_MODE_LEGACY));
                        }
                        else{
                            holder.mAnswer2Text.setText(Html.fromHtml(optionsArray[1]));
                        }
                        holder.mAnswer2 = holder.mAnswer2Text.getText().toString();

                    }
                    //Option 3
                    if(optionsArray[2].contains("math-tex")){
                        holder.mAnswer3Text.setVisibility(View.GONE);
                        configureWebView(holder.mAnswer3web);
                        String mathJaxCompatibleString="";
                        mathJaxCompatibleString=(optionsArray[2]);
                        String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                        holder.mAnswer3web.loadDataWithBaseURL("null", htmlString,
                                "text/html", "UTF-8", "about:blank");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer3  = String.valueOf(Html.fromHtml(optionsArray[2],Html.FROM_HTML_MODE_LEGACY));;

                        } else{
                            holder.mAnswer3  = String.valueOf(Html.fromHtml(optionsArray[2]));;


                        }


                    }else{
                        // Text path for option 3 in the four-option layout.
                        holder.mAnswer3web.setVisibility(View.GONE);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer3Text.setText(Html.fromHtml(optionsArray[2],Html.FROM_HTML_MODE_LEGACY));;
                        }
                        else{
                            holder.mAnswer3Text.setText(Html.fromHtml(optionsArray[2]));;
                        }
                        holder.mAnswer3 = holder.mAnswer3Text.getText().toString();
                    }
                    //Option 4
                    if(optionsArray[3].contains("math-tex")){
                        holder.mAnswer4Text.setVisibility(View.GONE);
                        configureWebView(holder.mAnswer4web);

                        String mathJaxCompatibleString="";
                        mathJaxCompatibleString=optionsArray[3];
                        String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                        holder.mAnswer4web.loadDataWithBaseURL("null", htmlString,
                                "text/html", "UTF-8", "about:blank");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer4 = String.valueOf(Html.fromHtml(optionsArray[3],Html.FROM_HTML_MODE_LEGACY));

                        } else{
                            holder.mAnswer4 =String.valueOf(Html.fromHtml(optionsArray[3]));


                        }
                    }else{
                        // Text path for option 4 in the four-option layout.
                        holder.mAnswer4web.setVisibility(View.GONE);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            holder.mAnswer4Text.setText(Html.fromHtml(optionsArray[3],Html.FROM_HTML_MODE_LEGACY));
                        }
                        else{
                            holder.mAnswer4Text.setText(Html.fromHtml(optionsArray[3]));
                        }
                        holder.mAnswer4 = holder.mAnswer4Text.getText().toString();
                    }
                }
            }
            else{
                // Four or fewer tags: the fifth row is hidden and options 1 to 4 are filled as in
                // the branch above, so at least four tags must exist.
                holder.optionLayout5.setVisibility(View.GONE);
                //Option 1
                if(optionsArray[0].contains("math-tex")){
                    holder.mAnswer1Text.setVisibility(View.GONE);
                    configureWebView(holder.mAnswer1web);
                    String mathJaxCompatibleString="";
                    mathJaxCompatibleString= optionsArray[0];
                    String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                    holder.mAnswer1web.loadDataWithBaseURL("null", htmlString,
                            "text/html", "UTF-8", "about:blank");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        holder.mAnswer1 = String.valueOf(Html.fromHtml(optionsArray[0],Html.FROM_HTML_MODE_LEGACY));
                    } else{
                        holder.mAnswer1 = String.valueOf(Html.fromHtml(optionsArray[0]));
                    }
                }else{
                    // Text path for option 1 when the question has no fifth tag.
                    holder.mAnswer1web.setVisibility(View.GONE);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        holder.mAnswer1Text.setText(Html.fromHtml(optionsArray[0], Html.FROM_HTML_MODE_LEGACY));
                    }
                    else{
                        holder.mAnswer1Text.setText(Html.fromHtml(optionsArray[0]));
                    }
                    holder.mAnswer1 = holder.mAnswer1Text.getText().toString();
                }
                //Option 2
                if(optionsArray[1].contains("math-tex")){
                    holder.mAnswer2Text.setVisibility(View.GONE);
                    configureWebView(holder.mAnswer2web);
                    String mathJaxCompatibleString="";
                    mathJaxCompatibleString = optionsArray[1];
                    String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                    holder.mAnswer2web.loadDataWithBaseURL("null", htmlString,
                            "text/html", "UTF-8", "about:blank");

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        holder.mAnswer2 = String.valueOf(Html.fromHtml(optionsArray[1],Html.FROM_HTML_MODE_LEGACY));
                    } else{
                        holder.mAnswer2 = String.valueOf(Html.fromHtml(optionsArray[1]));
                    }


                }else{
                    // Text path for option 2 when the question has no fifth tag.
                    holder.mAnswer2web.setVisibility(View.GONE);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        holder.mAnswer2Text.setText(Html.fromHtml(optionsArray[1],Html.FROM_HTML_MODE_LEGACY));
                    }
                    else{
                        holder.mAnswer2Text.setText(Html.fromHtml(optionsArray[1]));
                    }
                    holder.mAnswer2 = holder.mAnswer2Text.getText().toString();

                }
                //Option 3
                if(optionsArray[2].contains("math-tex")){
                    holder.mAnswer3Text.setVisibility(View.GONE);
                    configureWebView(holder.mAnswer3web);
                    String mathJaxCompatibleString="";
                    mathJaxCompatibleString=(optionsArray[2]);
                    String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                    holder.mAnswer3web.loadDataWithBaseURL("null", htmlString,
                            "text/html", "UTF-8", "about:blank");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        holder.mAnswer3  = String.valueOf(Html.fromHtml(optionsArray[2],Html.FROM_HTML_MODE_LEGACY));;

                    } else{
                        holder.mAnswer3  = String.valueOf(Html.fromHtml(optionsArray[2]));;


                    }


                }else{
                    // Text path for option 3 when the question has no fifth tag.
                    holder.mAnswer3web.setVisibility(View.GONE);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        holder.mAnswer3Text.setText(Html.fromHtml(optionsArray[2],Html.FROM_HTML_MODE_LEGACY));;
                    }
                    else{
                        holder.mAnswer3Text.setText(Html.fromHtml(optionsArray[2]));;
                    }
                    holder.mAnswer3 = holder.mAnswer3Text.getText().toString();
                }
                //Option 4
                if(optionsArray[3].contains("math-tex")){
                    holder.mAnswer4Text.setVisibility(View.GONE);
                    configureWebView(holder.mAnswer4web);

                    String mathJaxCompatibleString="";
                    mathJaxCompatibleString=optionsArray[3];
                    String htmlString = getOfflineKatexConfig(mathJaxCompatibleString,"answer");
                    holder.mAnswer4web.loadDataWithBaseURL("null", htmlString,
                            "text/html", "UTF-8", "about:blank");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        holder.mAnswer4 = String.valueOf(Html.fromHtml(optionsArray[3],Html.FROM_HTML_MODE_LEGACY));

                    } else{
                        holder.mAnswer4 =String.valueOf(Html.fromHtml(optionsArray[3]));


                    }
                }else{
                    // Text path for option 4 when the question has no fifth tag.
                    holder.mAnswer4web.setVisibility(View.GONE);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        holder.mAnswer4Text.setText(Html.fromHtml(optionsArray[3],Html.FROM_HTML_MODE_LEGACY));
                    }
                    else{
                        holder.mAnswer4Text.setText(Html.fromHtml(optionsArray[3]));
                    }
                    holder.mAnswer4 = holder.mAnswer4Text.getText().toString();
                }
            }
        }
        // The radios sit in separate row layouts, not one RadioGroup, so each handler clears the
        // other four itself to keep a single choice. Checking the tapped radio fires its
        // recordSelection listener, storing the option for this position.
        holder.optionLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(true);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
            }
        });
        // Tapping the second row checks option 2 and clears the others.
        holder.optionLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(true);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
            }
        });
        // Tapping the third row checks option 3 and clears the others.
        holder.optionLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(true);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
            }
        });
        // Tapping the fourth row checks option 4 and clears the others.
        holder.optionLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(true);
                holder.radioOption5.setChecked(false);
            }
        });
        // Tapping the fifth row checks option 5; the row can only be tapped while it is visible.
        holder.optionLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(true);
            }
        });
        // A tap on the radio itself also clears the other four, because the radios share no group.
        holder.radioOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(true);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
            }
        });
        // Same exclusive check for the second radio.
        holder.radioOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(true);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
            }
        });
        // Same exclusive check for the third radio.
        holder.radioOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(true);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
            }
        });
        // Same exclusive check for the fourth radio.
        holder.radioOption4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(true);
                holder.radioOption5.setChecked(false);
            }
        });
        // Same exclusive check for the fifth radio.
        holder.radioOption5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(true);
            }
        });
        // The question WebView gets a click listener with an empty body.
        holder.mQuestionweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Returning true consumes every touch on the question page, so the WebView gets no touch
        // events.
        holder.mQuestionweb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // A touch on the first option's page selects that option, like the other options.
        holder.mAnswer1web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs for every touch event, including down and move, so starting a scroll
                // on the page also selects option 1.
                holder.radioOption1.setChecked(true);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
                // Returning false passes the touch on, so the WebView still handles it.
                return false;
            }
        });
        // The long-click listener set here is replaced by the next call, since a view keeps only
        // one long-click listener.
        holder.mAnswer1web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.radioOption1.setChecked(true);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
                return false;
            }
        });
        // This listener is the one that stays on the first option's WebView: it consumes the long
        // press and changes no selection.
        holder.mAnswer1web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Touching the second option's page checks option 2 and still lets the WebView handle the
        // event.
        holder.mAnswer2web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(true);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
                return false;
            }
        });
        // Long presses on the second option's page are consumed without changing the selection.
        holder.mAnswer2web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Touching the third option's page checks option 3 and still lets the WebView handle the
        // event.
        holder.mAnswer3web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(true);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(false);
                return false;
            }
        });
        // Long presses on the third option's page are consumed.
        holder.mAnswer3web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Touching the fourth option's page checks option 4 and still lets the WebView handle the
        // event.
        holder.mAnswer4web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(true);
                holder.radioOption5.setChecked(false);
                return false;
            }
        });
        // Long presses on the fourth option's page are consumed.
        holder.mAnswer4web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Touching the fifth option's page checks option 5 and still lets the WebView handle the
        // event.
        holder.mAnswer5web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                holder.radioOption1.setChecked(false);
                holder.radioOption2.setChecked(false);
                holder.radioOption3.setChecked(false);
                holder.radioOption4.setChecked(false);
                holder.radioOption5.setChecked(true);
                return false;
            }
        });
        // Long presses on the fifth option's page are consumed.
        holder.mAnswer5web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Selections are kept per position, so a recycled holder shows the state of the question
        // it is now bound to.
        holder.radioOption1.setOnCheckedChangeListener(recordSelection(position, 1));
        // Each listener closes over this bind's position, so a holder reused for another row
        // writes into that row's entry.
        holder.radioOption2.setOnCheckedChangeListener(recordSelection(position, 2));
        holder.radioOption3.setOnCheckedChangeListener(recordSelection(position, 3));
        holder.radioOption4.setOnCheckedChangeListener(recordSelection(position, 4));
        holder.radioOption5.setOnCheckedChangeListener(recordSelection(position, 5));
        // The new listeners must be attached before this restore: with the old ones still
        // attached, setChecked(true) would record the option under the holder's previous position.
        // For example, a holder moving from position 2 to position 7, where 7 has option 3 saved,
        // writes 3 only to key 7.
        int selected = selectedOptions.get(position, 0);
        holder.radioOption1.setChecked(selected == 1);
        holder.radioOption2.setChecked(selected == 2);
        holder.radioOption3.setChecked(selected == 3);
        holder.radioOption4.setChecked(selected == 4);
        holder.radioOption5.setChecked(selected == 5);
    }

    /**
     * Builds the checked-change listener for one radio: option is 1 to 5 and position is the
     * adapter position it belongs to.
     */
    private CompoundButton.OnCheckedChangeListener recordSelection(final int position, final int option) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked is stored; unchecking writes nothing, so once a
                // position has a choice it can be changed but never cleared back to 0.
                if(isChecked){
                    selectedOptions.put(position, option);
                }
            }
        };
    }

    /**
     * Gives the plain text of an option's HTML, using the same API-level split as the bind code,
     * so the returned answers match what mAnswer fields hold.
     */
    private String optionText(String option) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return String.valueOf(Html.fromHtml(option, Html.FROM_HTML_MODE_LEGACY));
        }
        return String.valueOf(Html.fromHtml(option));
    }

    /**
     * The row count is the size of the list from the constructor.
     */
    @Override
    public int getItemCount() {
        return challengeList.size();
    }

    /**
     * Builds one answer string per question, indexed by adapter position. A question with no
     * selected option gives the literal string "null", not a Java null.
     */
    public String[] onRequestUserSelection(){
        // One slot per question, so the result's indexes line up with adapter positions even for
        // rows never bound.
        userChoiceArray = new String[challengeList.size()];
        for(int i=0;i<userChoiceArray.length;i++){
            int selected = selectedOptions.get(i, 0);
            // A saved option number maps to the tag one below it: a stored 3 returns the text of
            // tags[2] for that question.
            if(selected > 0){
                userChoiceArray[i]=optionText(challengeList.get(i).getTags()[selected-1]);
            }
            else{
                // Unanswered questions get the four-letter text "null", as the method comment
                // warns.
                userChoiceArray[i]="null";
            }
        }
        return userChoiceArray;
    }

}
