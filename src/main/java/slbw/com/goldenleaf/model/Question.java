/*
 * Holds one multiple-choice quiz item: the question text, four option texts, the choice the user
 * made and the expected answer. Every field has a setter, so a screen can build items and record a
 * choice on the same object. The class does no checking; grading is left to its caller.
 */
package slbw.com.goldenleaf.model;

public class Question {
    private String question;
    private String answer_a;
    private String answer_b;
    private String answer_c;
    private String answer_d;
    /**
     * The user's choice is text while the expected answer is an int, so comparing the two needs a
     * conversion that this class does not do; it stays null until setSelectedAnswer is called.
     */
    private String selectedAnswer;
    /**
     * Defaults to 0 until setAnswer is called.
     */
    private int answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer_a() {
        return answer_a;
    }

    public void setAnswer_a(String answer_a) {
        this.answer_a = answer_a;
    }

    public String getAnswer_b() {
        return answer_b;
    }

    public void setAnswer_b(String answer_b) {
        this.answer_b = answer_b;
    }

    public String getAnswer_c() {
        return answer_c;
    }

    public void setAnswer_c(String answer_c) {
        this.answer_c = answer_c;
    }

    public String getAnswer_d() {
        return answer_d;
    }

    public void setAnswer_d(String answer_d) {
        this.answer_d = answer_d;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(String selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
