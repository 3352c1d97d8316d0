package kankan.wheel.widget.commentresult;

import android.view.View;

import java.util.List;

/**
 * 处理选中Tag回调
 */
public interface OnTagSelectListener {

    /**
     * 当前Tag的点击事件
     *
     * @param parent View
     * @param view View
     * @param selectedList 选中列表
     */
    public void onItemSelect(FlowTagLayout parent, View view, List<Integer> selectedList);

}
