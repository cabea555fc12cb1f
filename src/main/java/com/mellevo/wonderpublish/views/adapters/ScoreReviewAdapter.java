/*
 * Shows quiz results one question per row: the numbered question text, what the user chose, the
 * correct answer and an explanation the user can toggle. The user's answers come as an array
 * indexed like the question list, with null or the string "null" meaning the question was skipped.
 * A chosen answer is coloured as right when it matches the question's primary label as plain text,
 * ignoring case. HTML is parsed in legacy mode on Android N and later and with the one-argument
 * call before that.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.QuizQuestion;
import com.mellevo.wonderpublish.R;

import java.util.List;

public class ScoreReviewAdapter extends RecyclerView.Adapter<ScoreReviewAdapter.ViewHolder> {
    private static final String TAG = "ScoreReviewAdapter";

    private final Context mContext;
    private final List<QuizQuestion> challengeList;
    /**
     * Set on each bind and read only within that same bind; the explanation toggle does not use
     * it.
     */
    private QuizQuestion challenge;
    /**
     * Must hold at least one entry per question, since binding indexes it by the row position.
     */
    private final String[] userAnswersArray;

    public ScoreReviewAdapter(Context context, List<QuizQuestion> challengeList, String[] userAnswersArray) {
        this.mContext = context;
        this.challengeList = challengeList;
        this.userAnswersArray = userAnswersArray;
    }



    @Override
    public int getItemCount() {
        return challengeList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (challengeList != null && challengeList.size() > 0) {
            challenge = challengeList.get(position);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The row number and the HTML-parsed name are joined as plain text, so position 0
                // gets the prefix "1) ".
                String question = (""+(position+1)+ ") " + Html.fromHtml(challenge.getName(),Html.FROM_HTML_MODE_LEGACY));
                // Removes a dollar sign, any whitespace after it and the word that follows, so
                // "Find $x here" becomes "Find  here".
                question = question.replaceAll("\\$\\s*(\\w+)","");
                holder.mQuestionName.setText(question);
            }else{
                String question = (""+(position+1)+ ") " + Html.fromHtml(challenge.getName()));
                question = question.replaceAll("\\$\\s*(\\w+)","");
                holder.mQuestionName.setText(question);
            }
            // A real answer shows the selection view, and the label colour shows whether it
            // matches the correct answer.
            if (userAnswersArray[position] != null && !userAnswersArray[position].equalsIgnoreCase("null")) {
                holder.mUserSelection.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Compares against the label's plain text, so markup in the label does not
                    // affect the match, and case is ignored.
                    if (userAnswersArray[position].equalsIgnoreCase(Html.fromHtml(challenge.getPrimaryLabel(),Html.FROM_HTML_MODE_LEGACY).toString()))
                        holder.mUserSelectionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.quiz_right_selection));
                    else
                        holder.mUserSelectionLabel.setTextColor(ContextCompat.getColor(mContext, R.color.quiz_wrong_selection));
                }else{
                    if (userAnswersArray[position].equalsIgnoreCase(Html.fromHtml(challenge.getPrimaryLabel()).toString()))
                        holder.mUserSelectionLabel.setTextColor(mContext.getResources().getColor(R.color.quiz_right_selection));
                    else
                        holder.mUserSelectionLabel.setTextColor(mContext.getResources().getColor(R.color.quiz_wrong_selection));
                }

                // The label gets back the text its layout gave it, while its colour is updated.
                holder.mUserSelectionLabel.setText(holder.mUserSelectionLabelText);
                holder.mUserSelection.setText(userAnswersArray[position]);
            }else if(userAnswersArray[position] == null || userAnswersArray[position].equalsIgnoreCase("null")){
                holder.mUserSelectionLabel.setTextColor(mContext.getResources().getColor(R.color.quiz_wrong_selection));
                holder.mUserSelectionLabel.setText("Skipped");
                holder.mUserSelection.setVisibility(View.GONE);
            }



            // When the correct label is absent, the answer view is cleared.
            if(challenge.getPrimaryLabel()!=null && !challenge.getPrimaryLabel().equalsIgnoreCase("null")){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.mAnswer.setText(Html.fromHtml(challenge.getPrimaryLabel(),Html.FROM_HTML_MODE_LEGACY));
                }else{
                    holder.mAnswer.setText(Html.fromHtml(challenge.getPrimaryLabel()));
                }
            }else{
                holder.mAnswer.setText("");
            }

            // The explanation text comes from getSelectedValue; when it is null, empty or "null",
            // both the toggle and the explanation are hidden.
            if(challenge.getSelectedValue() != null && !challenge.getSelectedValue().equalsIgnoreCase("null")&& !challenge.getSelectedValue().equalsIgnoreCase("")){
                // Only the toggle is shown here; the explanation keeps its current visibility,
                // which is hidden when the holder is created.
                holder.mHideShowExplanation.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.mAnswerExplanation.setText(Html.fromHtml(challenge.getSelectedValue(),Html.FROM_HTML_MODE_LEGACY));
                }else{
                    holder.mAnswerExplanation.setText(Html.fromHtml(challenge.getSelectedValue()));
                }
            }else{
                holder.answerExplanationLayout.setVisibility(View.GONE);
                holder.mHideShowExplanation.setVisibility(View.GONE);
            }
        }

        // Replaced on each bind; flips the explanation's visibility along with the button text and
        // arrow icon, so the text and icon always describe the next tap.
        holder.mHideShowExplanation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.answerExplanationLayout.getVisibility() == View.VISIBLE) {
                    holder.answerExplanationLayout.setVisibility(View.GONE);
                    holder.mHideShowExplanation.setText("SHOW EXPLANATION");
                    holder.mHideShowExplanation.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp), null);
                } else {
                    holder.answerExplanationLayout.setVisibility(View.VISIBLE);
                    holder.mHideShowExplanation.setText("HIDE EXPLANATION");
                    holder.mHideShowExplanation.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_keyboard_arrow_up), null);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.score_review_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView mQuestionName;
        public TextView mAnswer;
        public TextView mAnswerExplanation;
        public TextView mHideShowExplanation;
        public RelativeLayout answerExplanationLayout;
        public TextView mUserSelection;
        public TextView mUserSelectionLabel;
        /**
         * Captured from the layout when the holder is created, so a recycled row that showed
         * Skipped can show its original label again.
         */
        private final CharSequence mUserSelectionLabelText;


        public ViewHolder(View view) {
            super(view);
            mQuestionName = (TextView)view.findViewById(R.id.reviewquestiontext);
            mAnswer = (TextView)view.findViewById(R.id.reviewanswertext);
            mAnswerExplanation = (TextView)view.findViewById(R.id.answerexplanationtext);
            answerExplanationLayout = (RelativeLayout)view.findViewById(R.id.answerexplanationlayout);
            // Explanations start collapsed until the toggle opens them.
            answerExplanationLayout.setVisibility(View.GONE);
            mHideShowExplanation = (TextView)view.findViewById(R.id.hideshowanswer);
            mUserSelection = (TextView) view.findViewById(R.id.useranswertext);
            mUserSelectionLabel = (TextView) view.findViewById(R.id.useranswerlabel);
            mUserSelectionLabelText = mUserSelectionLabel.getText();

        }

    }
}
