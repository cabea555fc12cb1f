package com.android.wslibrary.models;

import java.io.Serializable;

/**
 * One question of a quiz: its statement, its answers (the correct one first) and its options,
 * plus the explanation and the index of the correct option.
 */
public class QuizQuestion implements Serializable {
    private final String id;
    private final String name;
    private final String[] answers;
    private final String[] tags;
    private String[] choices;
    private String previewUrl;
    private String note;
    private String answer;
    private String remark;
    private String selectedValue;
    private Integer score = -1;

    /**
     * @param id       the question id
     * @param name     the question statement (HTML)
     * @param answers  the answers, the correct one first
     * @param tags     the option texts
     */
    public QuizQuestion(String id, String name, String[] answers, String[] tags) {
        this.id = id;
        this.name = name;
        this.answers = answers;
        this.tags = tags;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String[] getTags() { return tags; }

    /**
     * The correct answer text, or null when the question has none.
     */
    public String getPrimaryLabel() { return answers != null && answers.length > 0 ? answers[0] : null; }

    public void setChoices(String[] choices) { this.choices = choices; }

    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }

    public void setNote(String note) { this.note = note; }

    /** The explanation (directions) shown with the answer. */
    public String getAnswer() { return answer; }

    public void setAnswer(String answer) { this.answer = answer; }

    public void setRemark(String remark) { this.remark = remark; }

    /** The answer description. */
    public String getSelectedValue() { return selectedValue; }

    public void setSelectedValue(String selectedValue) { this.selectedValue = selectedValue; }

    /**
     * The zero-based index of the correct option, or -1.
     */
    public void setScore(Integer score) { this.score = score; }

    public int getPosition() { return score; }
}
