package slbw.com.goldenleaf.view.time;

/**
 * 滚轮控件（仅作监听接口的参数类型）
 */
public class WheelView {
}
