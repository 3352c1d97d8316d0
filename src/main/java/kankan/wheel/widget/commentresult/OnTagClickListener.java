package kankan.wheel.widget.commentresult;

import android.view.View;

/**
 * 处理Tag的点击事件
 */
public interface OnTagClickListener {

    /**
     * 当前Tag的点击事件
     *
     * @param parent View
     * @param view View
     * @param position Tag位置
     */
    public void onItemClick(FlowTagLayout parent, View view, int position);

}
