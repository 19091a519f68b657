/*
 * Builds a fixed symptom questionnaire of twelve Question objects, each holding a question text
 * and four answer texts a to d. Every answer_a is the same "none" text, and the later options
 * describe more frequent or more severe cases. A new list is built on each call, so callers get
 * their own objects to change.
 */
package slbw.com.goldenleaf.util;

import java.util.ArrayList;
import java.util.List;

import slbw.com.goldenleaf.model.Question;

public class QuestionUtil {

	/**
	 * 取得问题列表
	 * @return
	 */
	public static List<Question> getQuestions(){

		// A fresh list per call means edits by one caller never show up in another caller's
		// questionnaire.
		List<Question> questions = new ArrayList<Question>();

		// One variable is reused but gets a new Question before each block, so all twelve list
		// entries are separate objects.
		Question question = null;

		// 1
		question = new Question();
		// Item 1 grades by daily counts rather than words: none, under 3 per day, 3 to 9 per day,
		// and 10 or more per day.
		question.setQuestion("潮热出汗");
		question.setAnswer_a("无");
		question.setAnswer_b("少于3次/日");
		question.setAnswer_c("3-9次/日");
		question.setAnswer_d("大于等于10次/日");
		// Each add appends, so list order follows the numbered blocks; position 0 is item 1 and
		// position 11 is item 12.
		questions.add(question);

		// 2
		question = new Question();
		question.setQuestion("失眠");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("经常用安眠药");
		question.setAnswer_d("影响正常工作");
		questions.add(question);

		// 3
		question = new Question();
		question.setQuestion("烦躁易怒");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("经常，但能控制");
		question.setAnswer_d("经常，不能控制");
		questions.add(question);

		// 4
		question = new Question();
		question.setQuestion("忧郁");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("经常，但能克制");
		question.setAnswer_d("失去生活信念");
		questions.add(question);

		// 5
		question = new Question();
		question.setQuestion("性交痛");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("性交痛");
		question.setAnswer_d("性欲丧失");
		questions.add(question);

		// 6
		question = new Question();
		question.setQuestion("骨关节痛");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("经常，但不影响功能");
		question.setAnswer_d("功能障碍");
		questions.add(question);

		// 7
		question = new Question();
		question.setQuestion("眩晕");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("经常，但不影响生活");
		question.setAnswer_d("影响日常生活");
		questions.add(question);

		// 8
		question = new Question();
		question.setQuestion("乏力");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("上四楼困难");
		question.setAnswer_d("影响日常生活");
		questions.add(question);

		// 9
		question = new Question();
		question.setQuestion("头痛");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("疼痛，但能忍受");
		question.setAnswer_d("需治疗");
		questions.add(question);

		// 10
		question = new Question();
		question.setQuestion("皮肤蚊行感");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("疼痛，但能忍受");
		question.setAnswer_d("需治疗");
		questions.add(question);

		// 11
		question = new Question();
		question.setQuestion("泌尿系统症状");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("多于三次每年");
		question.setAnswer_d("多余每次一月");
		questions.add(question);

		// 12
		question = new Question();
		question.setQuestion("心悸");
		question.setAnswer_a("无");
		question.setAnswer_b("偶尔");
		question.setAnswer_c("经常，但不影响生活");
		question.setAnswer_d("需治疗");
		questions.add(question);

		// The list always holds exactly twelve entries, as this method has no branches.
		return questions;
	}
}
