/*
 * Scores a list of answered questions by adding up each getAnswer value and maps the total to a
 * level from HEALTHY_LEVEL (1) to BAD_LEVEL (5). A null or empty list scores HEALTHY_LEVEL.
 */
package slbw.com.goldenleaf.util.diagnosis;

import java.util.List;

import slbw.com.goldenleaf.model.Question;

public class BusniessLogic {

	public final static int HEALTHY_LEVEL = 1;
	public final static int LITTLE_LEVEL = 2;
	public final static int LITTLE_LEVEL_2 = 3;
	public final static int MID_LEVEL = 4;
	public final static int BAD_LEVEL = 5;


	public static int result = HEALTHY_LEVEL;

	private BusniessLogic() {
	}

	public static boolean isNormal(String[] dates){
		return false;
	}

	public static int analysisResult(List<Question> questionList){

		// This local hides the static field, so analysisResult never changes BusniessLogic.result.
		int result = HEALTHY_LEVEL;
		if(questionList == null || questionList.size() == 0){
			return HEALTHY_LEVEL;
		}

		// 计算测评得分
		int total = 0;

		int count = questionList.size();

		// 是否有一项达到2分
		boolean hasTwoPoint = false;;

		for(Question question : questionList){
			total += question.getAnswer();

			if(question.getAnswer() >= 2){
				hasTwoPoint = true;
			}
		}

		// 严重：超过35分
		if(total > 35){
			result = BAD_LEVEL;

		// 中度：21-35分
		}else if(total <= 35 && total >= 21){
			result = MID_LEVEL;

		// 轻度：15-20分，且无一项超过2分
		}else if(total <= 20 && total >= 15){
			// Any answer of 2 or more raises the level: a total of 18 with one such answer gives
			// LITTLE_LEVEL_2 (3), and without one gives LITTLE_LEVEL (2).
			if(hasTwoPoint){
				result = LITTLE_LEVEL_2;
			}else{
				result = LITTLE_LEVEL;
			}

		// 正常：小于15分，且无一项超过2分
		}else if(total < 15){
			// Here a total of 10 with one answer of 2 or more gives LITTLE_LEVEL_2 instead of
			// HEALTHY_LEVEL.
			if(hasTwoPoint){
				result = LITTLE_LEVEL_2;
			}else{
				result = HEALTHY_LEVEL;
			}

		}else{
			result = HEALTHY_LEVEL;
		}

		return result;

	}

}
